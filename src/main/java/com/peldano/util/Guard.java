/*
 * Precondition checks that throw IllegalStateException, with the given or a default message, when
 * an object is null or a condition is false, or whenever Fail is called.
 */
package com.peldano.util;

public class Guard {
    public static void AssertIsNotNull(Object objectToCheck) {
        AssertIsNotNull(objectToCheck, "Guard.AssertIsNotNull failed.");
    }

    public static void AssertIsNotNull(Object objectToCheck, String throwMsg) {
        if (objectToCheck == null) {
            throw new IllegalStateException(throwMsg);
        }
    }

    public static void AssertIsTrue(boolean value) {
        AssertIsTrue(value, "Guard.AssertIsTrue failed.");
    }

    public static void AssertIsTrue(boolean value, String throwMsg) {
        if (!value) {
            throw new IllegalStateException(throwMsg);
        }
    }

    public static void Fail() {
        Fail("Guard.Fail called.");
    }

    /**
     * Throws every time, for paths that must not be reached.
     */
    public static void Fail(String throwMsg) {
        throw new IllegalStateException(throwMsg);
    }
}
