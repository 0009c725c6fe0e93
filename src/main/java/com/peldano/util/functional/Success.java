/*
 * Successful Result that wraps a value; isSuccess is always true and the value is returned as
 * given, which may itself be null.
 */
package com.peldano.util.functional;

public class Success<T> implements Result<T> {
    private final T result;

    public Success(T result) {
        this.result = result;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Override
    public T getResult() {
        return result;
    }

    @Override
    public String getErrorMessage() {
        // A success carries no error, so this returns an empty message instead of null.
        return "";
    }

    @Override
    public String toString() {
        return "Success: " + result;
    }
}
