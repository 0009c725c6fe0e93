/*
 * Stores a three-string array in a PersistentCache under key a1, reads it back, casts it to
 * String[] and asserts the first element is apple. a1 is removed before adding and again
 * afterwards; the other get results are ignored.
 */
package com.privotec;

import android.content.Context;

import com.peldano.cache.ICache;
import com.peldano.cache.PersistentCache;
import com.peldano.util.Guard;

public class PersistentCacheTest
{
    public static void smokeTest( Context context )
    {
        final String[] testArray = new String[]{"apple","banana","cherry"};

        PersistentCache pc = new PersistentCache(context, "test-cache" );
        pc.remove("a1");

        pc.get("a1");

        pc.add( "a1", testArray );

        ICache.CachedValue cachedValue = pc.get("a1").getResult();
        String[] result = (String[])cachedValue.getValue();

        Guard.AssertIsTrue( result[0].equals("apple") );

        pc.remove("a1");

        pc.get("a1");

    }

}
