/*
 * Checks unread marks for notifications: the red dot on each list row and on the Notifications
 * menu tile. It checks how opening a notification clears its row's mark, and how the tile's mark
 * clears once all are read. The helpers find the tile, format a row, open the list, open one
 * notification and go back, and each waits for the screen it leads to. The second test checks the
 * stored read state directly through NotificationDot and UpdateNotifications.
 */
package com.peldano.fragment.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.MenuFragment;
import com.peldano.model.Menu;
import com.peldano.util.FragmentToolbox;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notifications (5): the list from the CMS, unread marks on the rows and on the menu tile, details mark them read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Matches the tile by the adapter item's title and takes grid children to line up with adapter
     * positions. Returns null if the grid is absent or has no such tile, for example while another
     * screen is shown.
     */
    static View menuDot(MainMenuActivity activity) {
        GridView grid = activity.findViewById(R.id.menuList);
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            if (((Menu) grid.getAdapter().getItem(i)).title.equals("Notifications")) {
                return grid.getChildAt(i).findViewById(R.id.unreadRedDot);
            }
        }
        return null;
    }

    /**
     * Gives one row as "text | sent time | read" or "... | unread", so a test can check all three
     * parts in one string.
     */
    static String row(ListView list, int i) {
        View row = list.getChildAt(i);
        return ((TextView) row.findViewById(R.id.text_name)).getText() + " | "
                + ((TextView) row.findViewById(R.id.notification_sent_time)).getText() + " | "
                + (row.findViewById(R.id.unreadRedDot).getVisibility() == View.VISIBLE ? "unread" : "read");
    }

    static ListView openList(MainMenuActivity activity) throws Exception {
        ListView list = AppRun.openTile(activity, "Notifications").getView().findViewById(R.id.notifications_list_view);
        // The list holds three notifications once the CMS answer is shown.
        AppRun.waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    static void read(MainMenuActivity activity, ListView list, int i) throws Exception {
        list.performItemClick(list.getChildAt(i), i, 0);
        AppRun.waitFor(() -> FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) instanceof NotificationDetailsFragment);
    }

    static void back(MainMenuActivity activity, Class<?> screen) throws Exception {
        activity.onBackPressed();
        AppRun.waitFor(() -> screen.isInstance(FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager())));
    }

    @Test
    public void theUnreadAreMarkedOnTheRowsAndTheTileAndOpeningOneMarksItRead() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        // The tile's dot must show on start, before any notification is read.
        AppRun.waitFor(() -> menuDot(activity).getVisibility() == View.VISIBLE);

        ListView list = openList(activity);
        // The .* stands for the part of the sent time before the clock time, which the test leaves
        // open.
        assertTrue(row(list, 0), row(list, 0).matches("The AFC pool closes at 2 PM tomorrow for maintenance\\. \\| .* 8:15 AM \\| unread"));
        assertTrue(row(list, 1), row(list, 1).matches("Intramural basketball registration opens Monday\\. \\| .* 4:40 PM \\| unread"));
        assertTrue(row(list, 2), row(list, 2).endsWith("unread"));

        read(activity, list, 1);
        View details = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()).getView();
        assertEquals("Notification", ((TextView) details.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Intramural basketball registration opens Monday.", ((TextView) details.findViewById(R.id.notification_text)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.notification_sent_time)).getText().toString().endsWith("4:40 PM"));

        back(activity, NotificationsFragment.class);
        // The list is looked up again from the visible fragment and waited on until it has its
        // three rows once more.
        ListView listAgain = AppRun.waitFor(() -> {
            ListView l = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()).getView().findViewById(R.id.notifications_list_view);
            return l.getChildCount() == 3 ? l : null;
        });
        assertTrue(row(listAgain, 0).endsWith("unread"));
        assertTrue(row(listAgain, 1).endsWith("| read"));
        back(activity, MenuFragment.class);
        // Two notifications are still unread, so the tile's dot stays visible.
        AppRun.waitFor(() -> menuDot(activity) != null && menuDot(activity).getVisibility() == View.VISIBLE);

        list = openList(activity);
        read(activity, list, 0);
        back(activity, NotificationsFragment.class);
        read(activity, list, 2);
        back(activity, NotificationsFragment.class);
        // Counts the notifications requests made so far, so the wait below can see the menu's next
        // one.
        int asked = dotRequests();
        back(activity, MenuFragment.class);
        AppRun.waitFor(() -> dotRequests() > asked && menuDot(activity) != null);
        Thread.sleep(1000); // the answer's callback, posted right after the stand-in answered
        AppRun.waitFor(() -> true);
        assertEquals("all read", View.GONE, menuDot(activity).getVisibility());
    }

    static int dotRequests() throws IOException {
        // Splitting with limit -1 keeps trailing empty pieces, so k occurrences always give k + 1
        // pieces; for example, "x file=notifications y file=notifications" splits into 3 pieces
        // and counts as 2.
        return CmsStandInProcess.received().split("file=notifications", -1).length - 1;
    }

    @Test
    public void aNewIdIsStoredAsUnreadAndStaysReadOnceMarked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An id never seen is unread, and asking about it does not mark it read.
        assertFalse(NotificationDot.queryNotificationState(context, "41"));
        assertFalse("asked again, still unread", NotificationDot.queryNotificationState(context, "41"));
        // UpdateNotifications runs on its own thread and is joined, so its write is done before
        // the next query.
        Thread update = new Thread(new UpdateNotifications(context, "41"));
        update.start();
        update.join();
        assertTrue(NotificationDot.queryNotificationState(context, "41"));
        // Marking one id read leaves the others unread.
        assertFalse("others stay unread", NotificationDot.queryNotificationState(context, "42"));
    }
}
