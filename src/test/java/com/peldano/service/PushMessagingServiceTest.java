/*
 * Sends push messages to PushMessagingService on a background thread and checks the system
 * notification it posts, the alert it pops up over the main menu and the reloaded notifications
 * list. deliver joins that thread and rethrows anything it threw as an AssertionError on the test
 * thread, so a crash inside the service fails the test. The first test adds a notification to the
 * shared notifications.json before delivery and restores the file in finally.
 */
package com.peldano.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.MenuFragment;
import com.peldano.util.FragmentToolbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** A push message as the device delivers it: to the app's messaging service, on a background thread. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void deliver(Bundle message) throws Exception {
        // Robolectric creates the service and runs its creation before the message is handed over.
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Anything thrown on this thread would not reach JUnit, so it is kept in failure and
        // checked after join.
        Thread device = new Thread(() -> {
            try {
                service.onMessageReceived(new RemoteMessage(message));
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        device.start();
        device.join();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    private Notification systemNotification() {
        // Reads the notification posted with id 0, the id the test expects the service to use.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static ListView notificationList(MainMenuActivity activity, int rows) throws Exception {
        ListView list = AppRun.openTile(activity, "Notifications").getView().findViewById(R.id.notifications_list_view);
        // The rows load after the screen opens, so the list is polled until it has the expected
        // count.
        AppRun.waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void aMessageIsNotifiedRefreshesTheNotificationsAndPopsUpOnTheMenu() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        // Opening Notifications first loads the three sample rows; the test then goes back so the
        // popup can appear over the menu.
        notificationList(activity, 3);
        activity.onBackPressed();
        AppRun.waitFor(() -> FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) instanceof MenuFragment);

        File file = new File(CmsStandInProcess.DATA, "117/download/notifications.json");
        String sample = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        try {
            // replaceFirst puts the new entry at the front of the first JSON array in the file.
            Files.write(file.toPath(), sample.replaceFirst("\\[", "[{\"id\": \"9004\", \"notification\": \"Pool reopens at noon\", "
                    + "\"datetime_sent\": \"{{today}} 10:00:00\"},").getBytes("UTF-8"));
            Bundle message = new Bundle();
            message.putString("from", "123456789");
            message.putString("message", "Pool reopens at noon");
            deliver(message);

            Notification notification = systemNotification();
            // The posted notification must carry the app name as title and the message as text, on
            // a channel that is registered.
            assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Pool reopens at noon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertNotNull("no channel", ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotificationChannel(notification.getChannelId()));

            // The popup is shown after delivery, so the latest dialog is polled for.
            AlertDialog popup = AppRun.waitFor(ShadowAlertDialog::getLatestAlertDialog);
            assertTrue(popup.isShowing());
            assertEquals("Notification: Pool reopens at noon", shadowOf(popup).getMessage().toString());
            popup.dismiss();

            // Reopening the list must show four rows, with the new message first.
            ListView list = notificationList(activity, 4);
            assertEquals("Pool reopens at noon", ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
        } finally {
            Files.write(file.toPath(), sample.getBytes("UTF-8"));
        }
    }

    @Test
    public void aNotificationBodyIsNotifiedTooButPopsUpOnlyOverTheMenu() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        notificationList(activity, 3);
        Bundle message = new Bundle();
        // These keys follow the Firebase notification-message form, with the text in gcm.n.body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Courts 3 and 4 are closed today.");
        deliver(message);

        assertEquals("Courts 3 and 4 are closed today.", systemNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        AppRun.waitFor(() -> true);
        // The activity is still on the Notifications screen, not the menu, so no popup may show.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
