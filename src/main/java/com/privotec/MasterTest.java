/*
 * Runs each test entry point in a fixed order on the given context, between start and finish log
 * markers. The first Exception to escape stops the remaining steps and is reported through
 * Guard.Fail with its text and stack trace.
 */
package com.privotec;

import android.content.Context;
import android.util.Log;

import com.peldano.util.Guard;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MasterTest
{
    private static final String TAG = "MasterTest";

    public static void Test( Context context )
    {
        Log.i( TAG, "Test - Start" );

        try
        {
            PersistentCacheTest.smokeTest( context );
            CmsDataDownloader_Test.runTestsOnBackgroundThread( context );
            Notifications_Test.Test( context );
            SharedPreferencesUserSettings_Test.Test( context );
            FusionRestClient_Test.Test( context );
            RestClient_Test.Test( context );
            SampleUnitTest.Test( context );
            SmokeTest.Test( context );
        }
        catch( Exception e )
        {
            // printStackTrace writes into the StringWriter so the trace can be joined with
            // e.toString() into one string for Guard.Fail.
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            String stackTrace = writer.toString();
            Guard.Fail( (e.toString() + "\n" + stackTrace) );
        }
        Log.i( TAG, "Test - Finish" );
    }
}
