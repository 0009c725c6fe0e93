package com.peldano.fragment.notifications;

import android.content.Context;

import androidx.room.Room;

import com.peldano.model.persistance.NotificationsEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;
import com.peldano.util.Guard;

import java.util.Collections;

public class NotificationDbToolbox {

    private static final String DATABASE_NAME = "SQLPersistenceDatabase";

    /**
     * Opens the app's Room database (notification read states, saved occupancies); the caller closes it.
     * Queries must run off the UI thread.
     */
    public static SQLPersistenceDatabase getNotificationDb(Context context) {
        Guard.AssertIsNotNull(context);
        return Room.databaseBuilder(context.getApplicationContext(), SQLPersistenceDatabase.class, DATABASE_NAME).build();
    }

    /**
     * Returns true when the notification has been read. A notification not yet in the database is stored as unread.
     */
    public static Boolean runQuery(SQLPersistenceDatabase db, String notificationId) {
        Guard.AssertIsNotNull(db);
        NotificationsEntity entity = db.databaseAccess().fetchOneNotificationsEntitybyNotificationId(notificationId);
        if (entity == null) {
            new SaveNotifications(Collections.singletonList(notificationId), db).run();
            return Boolean.FALSE;
        }
        return entity.getNotificationState();
    }
}
