/*
 * Reads one notification's stored state from the notification database, as a Runnable that can run
 * on a separate thread. The constructor opens the database, and run stores the query result and
 * then closes it. getNotificationState returns false until run has completed.
 */
package com.peldano.fragment.notifications;

import android.content.Context;

import com.peldano.model.persistance.SQLPersistenceDatabase;

public class QueryNotifications implements Runnable {

    public static final String FEATURE_TAG = "Notifications";
    private SQLPersistenceDatabase notificationsDatabase;
    private String IDToQuery;
    private Boolean notificationState;

    public QueryNotifications(Context context, String IDToQuery) {
        this.notificationState = false;
        this.notificationsDatabase = NotificationDbToolbox.getNotificationDb(context);
        this.IDToQuery = IDToQuery;
    }

    @Override
    public void run() {
        this.notificationState = NotificationDbToolbox.runQuery(notificationsDatabase,
                IDToQuery);
        this.notificationsDatabase.close();
    }

    public Boolean getNotificationState() {
        return this.notificationState;
    }

}
