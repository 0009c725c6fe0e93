/*
 * Test logs start and finish markers under TAG around smokeTest, whose single assertion compares 6
 * with 2 + 4.
 */
package com.privotec;

import android.content.Context;
import android.util.Log;

import org.junit.Assert;
import org.junit.Test;

public class FusionRestClient_Test
{
    private static final String TAG = "FusionRestClient_Test";

    private static final String fusionURL = "http://qa.campus-service.example";

    public static void Test( Context context )
    {
        Log.i( TAG, "Test - Start" );

        smokeTest( context );

        Log.i( TAG, "Test - Finish" );
    }

    @Test
    public static void smokeTest( Context context )
    {
        // Assert.assertEquals throws AssertionError when the two values differ.
        Assert.assertEquals(6, 2 + 4);
    }
}
