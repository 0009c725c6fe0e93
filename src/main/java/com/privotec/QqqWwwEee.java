package com.privotec;

import android.content.Context;

import org.junit.Assert;
import org.junit.Test;

public class QqqWwwEee
{
    public static void Test( Context context )
    {
        qwerty2();
        qwerty();
    }

    @Test
    public static void qwerty2()
    {
        Assert.assertEquals( 6, 2 + 4 );
    }

    @Test
    public static void qwerty()
    {
        Assert.assertEquals( 6, 2 + 4 );
    }

}
