package com.peldano.service;

import android.util.Log;

import com.peldano.MainMenuActivity;
import com.peldano.RecdApplication;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.PushNotificationsToolbox;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the push messages and this device's refreshed push token.
 */
public class PushMessagingService extends FirebaseMessagingService {
    private static final String TAG = PushMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages arrive on a background thread, possibly while the splash screen is still loading the school data
        RecdApplication.waitForGlobalDataToLoad();
        PushNotificationsToolbox.handleIncomingMessage(MainMenuActivity.class, this, remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Before the app is initialized, the splash screen registers the token itself
        if (GlobalData.isCoreDataSupplierInitialized()) {
            PushNotificationsToolbox.sendRegistrationToServer(GlobalData.getCoreDataSupplier(), this, token);
        }
    }
}
