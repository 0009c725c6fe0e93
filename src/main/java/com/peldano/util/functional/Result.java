package com.peldano.util.functional;

/**
 * The outcome of an operation: either a Success holding its value or a Failure holding the reason.
 */
public interface Result<T> {
    boolean isSuccess();

    T getResult();

    String getErrorMessage();
}
