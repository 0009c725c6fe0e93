/*
 * Test runs smokeTest2 then smokeTest; both assert only that 2 + 4 equals 6, and the context
 * argument is not passed on.
 */
package com.privotec;

import android.content.Context;

import org.junit.Assert;
import org.junit.Test;

public class SmokeTest
{
    public static void Test( Context context )
    {
        smokeTest2();
        smokeTest();
    }

    @Test
    public static void smokeTest2()
    {
        Assert.assertEquals( 6, 2 + 4 );
    }

    @Test
    public static void smokeTest()
    {
        Assert.assertEquals( 6, 2 + 4 );
    }

}
