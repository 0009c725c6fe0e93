package com.peldano.util.functional;

public class FunctionalToolbox {
    /**
     * The result's value when it succeeded, else the fallback.
     */
    public static <T> T coalesceResult(Result<T> result, T fallback) {
        return result.isSuccess() ? result.getResult() : fallback;
    }
}
