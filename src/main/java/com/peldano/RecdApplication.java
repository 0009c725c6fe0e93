/*
 * Creates the process-wide Configuration, REST client, app context and user settings in onCreate
 * and serves them through static getters. isGlobalDataLoaded checks, in order, that the
 * configuration exists, that its data is loaded, that the selected school id is at least 2, and
 * that GlobalData has config for that id. waitForGlobalDataToLoad repeats that check until it
 * succeeds.
 */
package com.peldano;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.peldano.mutable_shell.GlobalData;
import com.peldano.retro.RestClient;
import com.peldano.retro.service.ApiService;
import com.peldano.retro.service.NotificationService;
import com.peldano.service.UserSettings;
import com.peldano.service.implementation.SharedPreferencesUserSettings;
import com.peldano.util.Guard;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

public class RecdApplication extends Application {

    private static final String TAG = RecdApplication.class.getSimpleName();

    private static Configuration configuration;
    private static RestClient restClient;
    private static Context context;
    private static SharedPreferencesUserSettings userSettings;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "RecdApplication.onCreate()");
        // Asserts that onCreate runs only once per process, since the Configuration is held in a
        // static field.
        Guard.AssertIsTrue(this.configuration == null);
        this.configuration = new Configuration();

        restClient = new RestClient(getApplicationContext());

        context = getApplicationContext();
        userSettings = new SharedPreferencesUserSettings(context);
    }

    public static UserSettings getUserSettings() {
        Guard.AssertIsNotNull(userSettings);
        return userSettings;
    }

    public static int currentSchoolId() {
        return getCurrentSchoolId();
    }

    public static int getCurrentSchoolId() {
        // Parses the selected school's string id; getSelectedSchool asserts that the configuration
        // data is loaded, so it must be loaded before this is called.
        return Integer.parseInt(getConfiguration().getSelectedSchool().school_id);
    }

    public static Configuration getConfiguration() {
        Guard.AssertIsNotNull(configuration);
        return configuration;
    }

    public static boolean isSchoolAppConfigDataLoaded() {
        if (configuration == null) {
            return false;
        }
        return configuration.isSchoolAppConfigDataLoaded();
    }

    public static void waitForGlobalDataToLoad() {
        long start_time_in_nanoseconds = System.nanoTime();
        // Blocks the calling thread, polling every 10 ms, and calls Guard.Fail after more than
        // 30000 ms.
        while (!RecdApplication.isGlobalDataLoaded().isSuccess()) {
            long wait_time_in_milliseconds = (System.nanoTime() - start_time_in_nanoseconds) / 1000000;
            Log.i(TAG, "School data has not yet loaded. Wait time so far in ms: " + wait_time_in_milliseconds);
            if (30000 < wait_time_in_milliseconds) {
                Guard.Fail("Timeout waiting for configuration data to load.");
            }

            try {
                Thread.sleep(10, 0);
            } catch (java.lang.InterruptedException e) {
                Log.i(TAG, e.toString());
            }
        }
    }

    public static Result<String> isGlobalDataLoaded() {
        Configuration config = RecdApplication.getConfiguration();

        if (config == null) {
            return new Failure<String>("app config is null");
        }

        if (!config.isSchoolAppConfigDataLoaded()) {
            return new Failure<String>("app config data not loaded");
        }

        int currentSchoolId = Integer.parseInt(RecdApplication.getConfiguration().getSelectedSchool().school_id);
        // Ids below 2 count as not set, e.g. an id of "0" or "1" yields the "school id not set"
        // failure.
        if (currentSchoolId < 2) {
            return new Failure<String>("school id not set");
        }

        if (GlobalData.getConfigDataForSchool(currentSchoolId) == null) {
            return new Failure<String>("Data for school id is null");
        }

        return new Success<String>("Success");
    }

    public static ApiService getRestAPIService() {
        // The client is shared, so each service getter switches its base URL right before fetching
        // its service; callers do not set the URL themselves.
        restClient.setRECDBaseUrl();
        return restClient.getApiService();
    }

    public static NotificationService getNotificationAPIService() {
        restClient.setNotificationBaseUrl();
        return restClient.getNotificationService();
    }

    //
    // Allow task to get app level context
    //
    public static Context getAppContext() {
        // Null until onCreate has run.
        return context;
    }
}
