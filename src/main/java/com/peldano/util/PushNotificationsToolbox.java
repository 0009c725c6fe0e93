/*
 * Handles Firebase Cloud Messaging for the app. An incoming message becomes a system notification
 * plus an in-app popup, and the device token is posted to the notification service and saved once
 * the post succeeds. A message's text comes from its notification body or, for data-only messages,
 * from the "message" data key. The saved token sits in the private preferences file "BaseActivity"
 * next to the app version code it was saved under, and getRegistrationId treats a version mismatch
 * as no token. Two checks report, as Result values, whether the manifest icon meta-data and the
 * notification icon image are set up as notifications need.
 */
package com.peldano.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.peldano.R;
import com.peldano.fragment.MenuFragment;
import com.peldano.mutable_shell.CmsDataCache;
import com.peldano.mutable_shell.CoreDataSupplier;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushNotificationsToolbox {
    private static final String TAG = "PushNotificationsToolbox";
    /**
     * Preference key for the saved token; it is public so other classes can read the same entry.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Preference key for the version code saved with the token.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Used both for the builder and for the channel created on Android 8 and newer, so the two
     * must stay the same.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "notifications";
    /*
*  To use the following method:
*
*  Add these lines to the Android manifest, just after the application
*  declaration:
*
*    <meta-data
*        android:name="com.google.firebase.messaging.default_notification_icon"
*        android:value="@drawable/ic_notification_image" />
* */

    public static Result<String> areNotificationsConfiguredCorrectlyInAndroidManifest(Context ctx) {
        // Bundle.getInt returns 0 for a missing key, which is reported apart from an icon that
        // points at another resource. A manifest with no meta-data leaves metaData null, and the
        // resulting NullPointerException becomes a Failure.
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            int resourceValue = bundle.getInt("com.google.firebase.messaging.default_notification_icon");

            if (0 == resourceValue) {
                return new Failure<String>("AndroidManifest.xml is missing the meta-value key [com.google.firebase.messaging.default_notification_icon]");
            } else if (resourceValue != R.drawable.ic_notification_image) {
                return new Failure<String>("AndroidManifest.xml meta-value key [com.google.firebase.messaging.default_notification_icon] must be set to [@drawable/ic_notification_image]");
            }
        } catch (PackageManager.NameNotFoundException e) {
            return new Failure<String>("Failed to load meta-data, NameNotFound", e);
        } catch (NullPointerException e) {
            return new Failure<String>("Failed to load meta-data, NullPointer", e);
        }

        return new Success<String>("Success");
    }

    /**
     * Check that the default notification image ic_notification_image.png has a transparent background
     * by looking at its top-left pixel.
     *
     * @param context
     */
    public static Result<String> isNotificationImageConfiguredCorrectly(Context context) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_image);
        int nTopLeftPixel = icon.getPixel(0, 0);

        // getPixel returns packed ARGB, so 0 means alpha 0 with all colour channels 0; a
        // transparent pixel with any colour bits set still fails.
        if (0 == nTopLeftPixel) {
            return new Success<String>("Success");
        }

        return new Failure<String>("The file /res/drawable/ic_notification_image.png needs to be adjusted to have a transparent background.");
    }

    /**
     * Data-only messages use the "message" value, which is null when that key is absent, while any
     * message with a notification part uses its body. The two conditions exclude each other, so a
     * message triggers at most one update, and a message with no notification part and empty data
     * triggers none.
     */
    public static void handleIncomingMessage(Class menuActivityClass, Context context, RemoteMessage remoteMessage) {
        Guard.AssertIsNotNull(menuActivityClass);
        Guard.AssertIsNotNull(context);

        // Log data to Log Cat
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() == null) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Map<String, String> messageData = remoteMessage.getData();
            Log.d(TAG, "the mesage data" +messageData );
            String messageContent = messageData.get("message");
            updateUiWithNewNotification(menuActivityClass, context, messageContent);
        }

        if (remoteMessage.getNotification() != null) {
            updateUiWithNewNotification(menuActivityClass, context, remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Refreshes the cached notifications for the current school first, then posts the system
     * notification and shows a popup on the current MenuFragment instance.
     */
    private static void updateUiWithNewNotification(final Class menuActivityClass, final Context currentContext, String message) {
        Log.d(TAG, "Notification: " + message);

        final int schoolId = GlobalData.getCurrentSchoolId();
        CmsDataCache.getNotifications(currentContext, GlobalData.getCmsDataCache(), schoolId, true);

        sendNotification(menuActivityClass, currentContext, message);
        UiToolbox.displayPopupContainingPushNotificationMessage(MenuFragment.getMenuFragmentInstance(), "Notification: " + message);
    }

    private static void sendNotification(Class menuActivityClass, Context context, String messageBody) {
        Guard.AssertIsNotNull(menuActivityClass);
        Guard.AssertIsNotNull(context);

        Intent intent = new Intent(context, menuActivityClass);
        // CLEAR_TOP brings an existing menu activity to the front and closes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        String title = context.getResources().getString(R.string.app_name);

        // In debug builds, an icon whose top-left pixel is not fully transparent throws
        // IllegalStateException here, before anything is posted.
        if (Util.isDebugBuild(context)) {
            Result<String> verifyResult = isNotificationImageConfiguredCorrectly(context);
            ResultGuard.AssertResultIsSuccessful(verifyResult);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification_image)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling createNotificationChannel with an existing ID does not reset the settings the
        // user changed, so doing it for every message does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and newer show a notification only in a channel of the app
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The fixed ID of 0 makes each new notification replace the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Returns the current token held by FirebaseInstanceId.
     */
    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Posts the token to the notification service together with the school ID, app name and
     * version, the platform text "Android", and the build display label, model and OS release. The
     * call is asynchronous, and only a successful HTTP response stores the token locally, so a
     * failed post leaves the previously stored value in place.
     */
    public static void sendRegistrationToServer(CoreDataSupplier dataSupplier, final Context context, final String refreshedToken) {
        Guard.AssertIsNotNull(dataSupplier);

        // Concatenating with "" turns the numeric school ID into the string the endpoint call
        // takes.
        final String schoolKey = "" + dataSupplier.getCurrentSchoolId();
        final String appName = context.getResources().getString(R.string.app_name);
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String appVersion = pInfo.versionName;
        String osBuildLabel = Build.DISPLAY;
        String deviceName = Build.MODEL;
        String osBuildNumber = Build.VERSION.RELEASE;

        Call<ResponseBody> registrationCall = dataSupplier.getNotificationService().postRegistrationID(schoolKey, appName, appVersion, "Android",
                refreshedToken, osBuildLabel, deviceName, osBuildNumber);

        registrationCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, "Message register Response Body" + response);
                if (response.isSuccessful()) {
                    storeRegistrationId(context, refreshedToken);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "message " + t.getMessage());
                // Network failures throw from the callback only in development environments;
                // everywhere else they are just logged.
                if (Util.isDevelopmentEnvironment(context)) {
                    Guard.Fail(t.getMessage());
                }
            }
        });
    }

    /**
     * PackageInfoCompat gives a long whose upper 32 bits are the version code major; the int cast
     * keeps only the lower 32 bits, and that int is what is stored and compared.
     */
    private static int getAppVersion(Context context) {
        Guard.AssertIsNotNull(context);
        long versionCode;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }

        return (int) versionCode;
    }

    /**
     * Saves the token and the current version code together. commit writes synchronously, so both
     * values are persisted when this returns.
     */
    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Both the token and its version code live in this private file named "BaseActivity".
     */
    public static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences("BaseActivity", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored token, or the fixed placeholder text when none was saved. Unlike
     * getRegistrationId, it ignores the stored version.
     */
    public static String getStoredRegistrationId(Context context) {
        return getGcmPreferences(context).getString(PROPERTY_REG_ID, "THIS VALUE NOT YET SET");
    }

    /**
     * Gets the stored registration ID, if there is one for the current app version.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID or it was stored by another app version.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A registration stored by another app version counts as missing.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
}
