/*
 * Controls the unread dot on the notifications tile. The constructor hides the dot and then
 * fetches the selected school's notifications asynchronously. When a body with a list arrives,
 * each notification's read state is checked in turn, and the dot appears at the first unread one.
 * Every check starts a worker thread and joins it, so the database lookups run one after another.
 * A failed request is only logged, and the dot stays hidden.
 */
package com.peldano.fragment.notifications;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.notifications.Notification;
import com.peldano.model.notifications.Notifications;
import com.peldano.retro.CmsDataDownloader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The red dot on the menu's notifications tile: shown while any of the school's notifications is unread.
 */
public class NotificationDot {

    private static final String TAG = NotificationDot.class.getSimpleName();

    private final Context context;
    private final View unreadRedDot;

    public NotificationDot(Context context, String appVersion, View menuTile) {
        this.context = context;
        this.unreadRedDot = menuTile.findViewById(R.id.unreadRedDot);
        // The dot is hidden first, so it stays hidden when the request fails or every notification
        // has been read.
        unreadRedDot.setVisibility(View.GONE);

        String schoolId = RecdApplication.getConfiguration().getSelectedSchool().school_id;
        Call<Notifications> call = RecdApplication.getRestAPIService().getNotifications(schoolId, appVersion,
                CmsDataDownloader.DeviceType, CmsDataDownloader.CmsDataFileType.Notifications);
        // Retrofit's enqueue returns at once. On Android it delivers the callback later on the
        // main thread, where the dot's visibility can be changed.
        call.enqueue(new Callback<Notifications>() {
            @Override
            public void onResponse(Call<Notifications> call, Response<Notifications> response) {
                Notifications notifications = response.body();
                // A null body, as on an HTTP error response, or a missing list leaves the dot
                // hidden.
                if (notifications != null && notifications.notifications != null) {
                    showIfAnyUnread(notifications);
                }
            }

            @Override
            public void onFailure(Call<Notifications> call, Throwable t) {
                Log.d(TAG, "Could not load notifications: " + t.getMessage());
            }
        });
    }

    private void showIfAnyUnread(Notifications notifications) {
        try {
            for (Notification notification : notifications.notifications) {
                // The loop returns at the first unread notification. For example, states [read,
                // unread, read] stop after the second query.
                if (!queryNotificationState(context, notification.id)) {
                    unreadRedDot.setVisibility(View.VISIBLE);
                    return;
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "showIfAnyUnread: ", e);
        }
    }

    /**
     * Returns true when the notification has been read; the database is read on a worker thread.
     */
    public static Boolean queryNotificationState(Context context, String notificationId) throws InterruptedException {
        QueryNotifications query = new QueryNotifications(context, notificationId);
        Thread thread = new Thread(query);
        thread.start();
        thread.join();
        // join guarantees the query thread has finished before its result is read.
        return query.getNotificationState();
    }
}
