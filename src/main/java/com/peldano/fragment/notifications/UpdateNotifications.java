/*
 * Sets one stored notification's state to true, as a Runnable meant for a worker thread. The
 * constructor opens its own database handle and run closes it after the update, so the handle
 * lives from construction until run finishes.
 */
package com.peldano.fragment.notifications;

import android.content.Context;

import com.peldano.model.persistance.NotificationsEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;

public class UpdateNotifications implements Runnable {

    public static final String FEATURE_TAG = "Notifications";
    private SQLPersistenceDatabase notificationsDatabase;
    private String IDToUpdate;

    public UpdateNotifications(Context context, String IDToUpdate) {
        this.notificationsDatabase = NotificationDbToolbox.getNotificationDb(context);
        this.IDToUpdate = IDToUpdate;
    }

    @Override
    public void run() {
        NotificationsEntity notificationEntity = new NotificationsEntity();
        // updateNotification receives a fresh entity that holds only the id and TRUE.
        notificationEntity.setNotificationId(IDToUpdate);
        notificationEntity.setNotificationState(Boolean.TRUE);
        notificationsDatabase.databaseAccess().updateNotification(notificationEntity);
        notificationsDatabase.close();
    }

}
