/*
 * Test logs start and finish markers under TAG around smokeTest, whose only assertion is that 2 +
 * 4 equals 6.
 */
package com.privotec;

import android.content.Context;
import android.util.Log;

import org.junit.Assert;
import org.junit.Test;

public class SampleUnitTest
{
    private static final String TAG = "SampleUnitTest";

    public static void Test( Context context )
    {
        Log.i( TAG, "Test - Start" );

        smokeTest( context );

        Log.i( TAG, "Test - Finish" );
    }

    @Test
    public static void smokeTest( Context context )
    {
        Assert.assertEquals(6, 2 + 4);
    }

}
