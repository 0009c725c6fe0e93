/*
 * Turns a failed Result into an IllegalStateException whose message is the Result's text.
 */
package com.peldano.util;

import com.peldano.util.functional.Result;

public class ResultGuard {
    public static void AssertResultIsSuccessful(Result result) {
        Guard.AssertIsNotNull(result);
        Guard.AssertIsTrue(result.isSuccess(), result.toString());
    }
}
