/*
 * Supplies fresh data on demand, reporting success or failure through a Result.
 */
package com.peldano.cache;

import com.peldano.util.functional.Result;

import java.io.Serializable;

public interface ICoreDataNetworkCallFunction {
    public Result<Serializable> makeNetworkCall();
}
