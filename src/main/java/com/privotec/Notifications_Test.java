/*
 * Exercises push registration twice against the same server: smokeTest requests a fully built
 * registration URL through RestToolbox.readStringFromUrl, and postRegistrationID_Test sends the
 * same values through the Retrofit notification service. Test runs smokeTest first, then the
 * Retrofit call. Each method does its network work on a new thread and joins it, so it returns
 * only after that thread ends.
 */
package com.privotec;

import android.content.Context;
import android.util.Log;

import com.peldano.retro.RestClient;
import com.peldano.util.RestToolbox;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class Notifications_Test
{
    private static final String TAG = "Notifications_Test";

    public static void Test( Context context )
    {
        Log.i( TAG, "Test - Start" );

        smokeTest( context );

        postRegistrationID_Test( context );

        Log.i( TAG, "Test - Finish" );
    }

    public static void postRegistrationID_Test(final Context context)
    {
        final String Url="https://dev.campus-service.example";
        final String regID="YOUR_DEVICE_TOKEN";
        Runnable runnable =
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        RestClient restClient = new RestClient(context, Url);
                        // The arguments follow, in order, the query parameters of the URL in
                        // smokeTest: school id, app name, app version, platform, device token,
                        // device name, device model and device version.
                        Call<ResponseBody> notificationCall = restClient.getNotificationService().postRegistrationID("47", "Demo College Gym", "5.0.0", "Android", regID,
                                "NPD26.48-24-1", "Moto X Play", "7.1.1");
                        try
                        {
                            // execute sends the request synchronously on this worker thread; the
                            // body text is read and dropped. Retrofit's body() is null for an
                            // unsuccessful response, which would throw NullPointerException here
                            // rather than the IOException caught below.
                            notificationCall.execute().body().string();

                        }
                        catch( IOException e )
                        {
                            throw new RuntimeException(e);
                        }
                    }

                };

        try
        {
            Thread thread = new Thread(runnable);
            thread.start();
            // join blocks until the worker ends; InterruptedException is rethrown unchecked
            // because the method declares no checked exceptions.
            thread.join();
        }
        catch( InterruptedException e )
        {
            throw new RuntimeException(e);
        }

    }

    public static void smokeTest( Context context )
    {
        String[] mReminderList = {
                "https://dev.campus-service.example/api/push/register-android?schoolid=47&appname=Demo%20College%20Gym&appversion=5.0.0&appplatform=Android&devicetoken=YOUR_DEVICE_TOKEN&devicename=NPD26.48-24-1&devicemodel=Moto%20X%20Play&deviceversion=7.1.1"
        };

        Runnable runnable =
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            RestToolbox.readStringFromUrl( mReminderList[0] );
                        }
                        catch( Exception e )
                        {
                            throw new RuntimeException(e);
                        }
                    }

                };

        try
        {
            Thread thread = new Thread(runnable);
            thread.start();
            thread.join();
        }
        catch( InterruptedException e )
        {
            throw new RuntimeException(e);
        }

    }

}
