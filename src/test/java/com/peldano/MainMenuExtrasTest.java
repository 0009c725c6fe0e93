/*
 * Checks that MainMenuActivity, built straight from an intent carrying extras, opens the screen
 * those extras name. It also checks that when the school data is not yet loaded, the activity
 * finishes and hands its extras through the launcher. The helper screen builds a fresh activity
 * and polls until the visible fragment has the expected type. The first test runs the full
 * launcher start beforehand so the data is present, and the second deliberately does not.
 */
package com.peldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldano.fragment.MenuFragment;
import com.peldano.fragment.closures.ClosuresFragment;
import com.peldano.fragment.message.MessageFragment;
import com.peldano.fragment.notifications.NotificationsFragment;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.IntentExtra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainMenuActivity started with extras (as a notification would start it) opens their screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuExtrasTest {
    /**
     * Returns the first visible fragment of the expected type; null from the lambda means keep
     * waiting until waitFor times out.
     */
    private static Fragment screen(String extra, String value, Class<?> expected) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class).putExtra(extra, value);
        // EXTRA_INFO_SCHOOL needs the message text as a second extra, which the last assertion of
        // the first test reads back.
        if (extra.equals(IntentExtra.EXTRA_INFO_SCHOOL)) {
            intent.putExtra(IntentExtra.EXTRA_INFO_SCHOOL_MESSAGE, "The AFC opens at 10 AM today.");
        }
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
        return AppRun.waitFor(() -> {
            Fragment visible = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
            return expected.isInstance(visible) ? visible : null;
        });
    }

    @Test
    public void theExtrasOpenTheNotificationsTheClosuresOrTheMessage() throws Exception {
        // Run only for its side effect: loading the school data into static state so that directly
        // built activities find it.
        AppRun.startToMainMenu();

        Fragment notifications = screen(IntentExtra.EXTRA_NOTIFICATION_ID, "9002", NotificationsFragment.class);
        assertEquals("9002", notifications.getArguments().getString(IntentExtra.EXTRA_NOTIFICATION_ID));
        ListView list = notifications.getView().findViewById(R.id.notifications_list_view);
        // waitFor treats false as not ready, so this polls until exactly three rows are laid out.
        AppRun.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Intramural basketball registration opens Monday.",
                ((TextView) list.getChildAt(1).findViewById(R.id.text_name)).getText().toString());
        MainMenuActivity activity = (MainMenuActivity) notifications.getActivity();
        // Back on this same activity must return to the menu before the next screen is built.
        activity.onBackPressed();
        AppRun.waitForScreen(activity, MenuFragment.class);

        Fragment closures = screen(IntentExtra.EXTRA_CLOSURE_ID, "71", ClosuresFragment.class);
        ExpandableListView groups = closures.getView().findViewById(R.id.closures_list_view);
        // The adapter is set only once the closures have loaded, so it stays null until then.
        AppRun.waitFor(() -> groups.getExpandableListAdapter() != null);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        // Opening with closure id 71 leaves the first group expanded.
        assertTrue(groups.isGroupExpanded(0));

        Fragment message = screen(IntentExtra.EXTRA_INFO_SCHOOL, "Campus news", MessageFragment.class);
        assertEquals("Campus news", ((TextView) message.getView().findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("The AFC opens at 10 AM today.", ((TextView) message.getView().findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void openedBeforeTheSchoolDataIsLoadedItHandsOverToTheSplashScreen() throws Exception {
        // No launcher start here, so the school data is still unloaded and the activity has to
        // hand over.
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainMenuActivity.class).putExtra(IntentExtra.EXTRA_NOTIFICATION_ID, "9002")).setup().get();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, splash).setup().get();
        // The launcher's next activity must carry the original notification id, proving the extra
        // survived the round trip.
        Intent menu = AppRun.waitFor(() -> shadowOf(launcher).getNextStartedActivity());
        assertEquals("9002", menu.getStringExtra(IntentExtra.EXTRA_NOTIFICATION_ID));
    }
}
