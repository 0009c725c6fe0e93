/*
 * Test runs a live facilities request and then a constant assertion. getFacilities_SmokeTest
 * builds a RestClient for a fixed server, calls getFacilities for school id 63 with the running
 * app's version, and asserts the reply holds at least one facility whose address and phone fields
 * are non-empty. The network work runs on a new thread that the method joins, so it returns only
 * after the request and its checks finish.
 */
package com.privotec;

import android.content.Context;
import android.util.Log;

import com.peldano.model.facilities.Facilities;
import com.peldano.model.facilities.Facility;
import com.peldano.retro.RestClient;
import com.peldano.retro.service.ApiService;
import com.peldano.util.Guard;
import com.peldano.util.Util;

import java.io.IOException;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;

public class RestClient_Test
{
    private static final String TAG = "RestClient_Test";

    public static void Test( Context context )
    {
        Log.i( TAG, "Test - Start" );

        getFacilities_SmokeTest( context );

        smokeTest();

        Log.i( TAG, "Test - Finish" );
    }

    @Test
    public static void getFacilities_SmokeTest( final Context context )
    {
        Guard.AssertIsNotNull( context );

        Runnable runnable =
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        System.out.println( "Runnable running - start" );

                        final String url = "https://dev.campus-service.example";
                        RestClient restClient = new RestClient( context, url );
                        ApiService apiService = restClient.getApiService();
                        Guard.AssertIsNotNull( apiService );

                        final String schoolId = "63";
                        // The version is read from the context, so the request reports whatever
                        // version the installed app has.
                        final String appversion = Util.getAppVersion( context );
                        final String appplatform = "Android";
                        final String json = "Facilities";

                        Call<Facilities> call =
                                apiService.getFacilities( schoolId, appversion, appplatform, json );

                        Response<Facilities> response = null;
                        try
                        {
                            // execute sends the request synchronously on this worker thread; an
                            // IOException such as a connection failure is rethrown unchecked
                            // because run cannot throw checked exceptions.
                            response = call.execute();
                        }
                        catch( IOException e )
                        {
                            throw new RuntimeException(e);
                        }

                        // Retrofit's body() is null for an unsuccessful response, so the not-null
                        // check below also trips on error status codes.
                        Facilities facilities = response.body();
                        Guard.AssertIsNotNull( facilities );

                        List<Facility> array = facilities.facilities;
                        Guard.AssertIsNotNull( array );

                        final int expectedMinimumEntryCount = 1;
                        Guard.AssertIsTrue( expectedMinimumEntryCount <= array.size() );

                        Facility facility = array.get( 0 );

                        // isEmpty needs both fields to be non-null; a null one throws
                        // NullPointerException before the assertion runs.
                        Guard.AssertIsTrue( ! facility.facilityaddress.isEmpty() );
                        Guard.AssertIsTrue( ! facility.phonecall.isEmpty() );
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

    @Test
    public static void smokeTest()
    {
        Assert.assertEquals(6, 2 + 4);
    }
}
