package com.peldano.mutable_shell;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peldano.util.Guard;

/**
 * This code supports the "runtime" permissions introduced in Android Marshmallow.
 * It is used to ask for permission to read from external storage.
 */
public class RuntimePermissionsToolbox {

    /**
     * Request code handed back to onRequestPermissionsResult. A callback that filters by request
     * code must match 20.
     */
    private static final int REQUEST_PERMISSIONS = 20;

    public static boolean isPermissionGrantedToReadExternalStorage(Activity act) {
        return isPermissionGranted(act, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Check if the given permission has been granted.
     * For example: Manifest.permission.READ_EXTERNAL_STORAGE.
     */
    public static boolean isPermissionGranted(Activity act, String permissionName) {
        Guard.AssertIsNotNull(act);

        // Before Marshmallow, permissions are granted at install time, so there is nothing to
        // check at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Report the permission state as a boolean so callers can check it directly
        // instead of relying on the onRequestPermissionsResult callback.
        int result = ContextCompat.checkSelfPermission(act, permissionName);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    public static void requestPermissionToReadExternalStorage(Activity act) {
        requestPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The outcome of the request is delivered to the activity's
     * onRequestPermissionsResult callback.
     */
    public static void requestPermission(Activity act, String permissionName) {
        Guard.AssertIsNotNull(act);
        // One permission per request. Every request shares the same code, so the callback can tell
        // requests apart only by the returned permission names.
        String[] permissions = new String[]{permissionName};
        ActivityCompat.requestPermissions(act, permissions, REQUEST_PERMISSIONS);
    }

}
