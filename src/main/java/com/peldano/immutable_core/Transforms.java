/*
 * Reports whether an array holds a value, compared with equals through a List view.
 */
package com.peldano.immutable_core;

import java.util.Arrays;

public class Transforms {

    public static <T> boolean arrayContains(T[] array, T value) {
        return Arrays.asList(array).contains(value);
    }
}
