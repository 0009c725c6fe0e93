package com.peldano.mutable_shell;

import android.content.Context;
import android.content.pm.PackageManager;

import com.peldano.util.Guard;

/**
 * Settings of the environment the app runs in.
 */
public class EnvironmentSettings {
    private static final String TAG = EnvironmentSettings.class.getSimpleName();

    /**
     * The installed app's version name (android:versionName), e.g. "5.14.0".
     */
    public static String getCurrentVersionString(Context context) {
        Guard.AssertIsNotNull(context);
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
