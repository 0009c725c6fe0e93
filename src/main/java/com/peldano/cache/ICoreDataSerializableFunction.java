/*
 * Produces a Serializable value on demand, taking no arguments.
 */
package com.peldano.cache;

import java.io.Serializable;

public interface ICoreDataSerializableFunction {
    Serializable getSerializable();
}
