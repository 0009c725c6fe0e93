/*
 * Inserts a batch of notification ids into a database the caller supplies, each marked with state
 * false, in a single insert call. As a Runnable it suits a worker thread. It leaves the database
 * open, because the caller owns that handle.
 */
package com.peldano.fragment.notifications;

import com.peldano.model.persistance.NotificationsEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;

import java.util.ArrayList;
import java.util.List;

public class SaveNotifications implements Runnable {

    private List<String> IDsToSave;
    private SQLPersistenceDatabase notificationsDatabase;

    SaveNotifications(List<String> IDsToSave, SQLPersistenceDatabase notificationsDatabase) {
        this.notificationsDatabase = notificationsDatabase;
        this.IDsToSave = IDsToSave;
    }

    @Override
    public void run() {
        List<NotificationsEntity> notificationsEntitiesToSave = new ArrayList<>();
        // An empty id list still reaches the insert call, as an empty batch.
        for (String notificationID : IDsToSave) {
            NotificationsEntity notificationEntity = new NotificationsEntity();
            notificationEntity.setNotificationId(notificationID);
            notificationEntity.setNotificationState(Boolean.FALSE);
            notificationsEntitiesToSave.add(notificationEntity);
        }
        notificationsDatabase.databaseAccess().insertMultipleNotificationEntitys(notificationsEntitiesToSave);
    }

}
