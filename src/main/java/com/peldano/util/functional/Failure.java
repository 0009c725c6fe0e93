/*
 * Failed Result that carries an error message and, optionally, the exception that caused it. The
 * third constructor copies another failed result's reason into a Failure of a different value
 * type; the exception comes along only when that result is itself a Failure.
 */
package com.peldano.util.functional;

import com.peldano.util.Guard;

public class Failure<T> implements Result<T> {
    private final String errorMessage;
    private final Exception exception;

    public Failure(String errorMessage) {
        this(errorMessage, null);
    }

    public Failure(String errorMessage, Exception exception) {
        this.errorMessage = errorMessage;
        this.exception = exception;
    }

    /**
     * Carries the reason of another failed result over to a result of another type.
     */
    public Failure(Result<?> failedResult) {
        // Reads the message from any Result, but can take the exception only from a Failure, since
        // the Result interface has no exception accessor.
        this(failedResult.getErrorMessage(), failedResult instanceof Failure ? ((Failure<?>) failedResult).getException() : null);
        Guard.AssertIsTrue(!failedResult.isSuccess());
    }

    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public T getResult() {
        // A failure holds no value, so callers must check isSuccess before using the result.
        return null;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        // Appends the exception in parentheses only when there is one, for example "Failure: No
        // asset named x.png (" followed by the exception's text and ")".
        return "Failure: " + errorMessage + (exception == null ? "" : " (" + exception + ")");
    }
}
