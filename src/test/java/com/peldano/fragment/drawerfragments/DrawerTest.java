/*
 * Drives the navigation drawer from each screen's hamburger button. One entry leads to
 * AccessibilitySettings, whose button starts the system accessibility settings, and the Home entry
 * returns to MenuFragment. The helper choose opens the drawer, steps its slide with animate and
 * picks an entry; visible reads the current screen from the fragment manager.
 */
package com.peldano.fragment.drawerfragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.peldano.AppRun;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.MenuFragment;
import com.peldano.util.FragmentToolbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Test
    public void theHamburgerOpensTheDrawerWhoseEntriesLeadToAccessibilitySettingsAndHome() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        Fragment settings = choose(activity, R.id.accessibility_icon);
        assertEquals(AccessibilitySettings.class, settings.getClass());
        // Steps the closing slide until the drawer reports closed before the screen's button is
        // used.
        animate(drawer, () -> !drawer.isDrawerOpen(GravityCompat.START));
        settings.getView().findViewById(R.id.setting_btn).performClick();
        // The button starts an activity with the accessibility settings action, which the shadow
        // captures instead of launching.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.onBackPressed();                                   // the back button
        AppRun.waitFor(() -> visible(activity) instanceof MenuFragment);

        // Opening the accessibility screen again means the Home entry is chosen from a screen
        // other than the menu.
        choose(activity, R.id.accessibility_icon);
        assertEquals(MenuFragment.class, choose(activity, R.id.menu_icon).getClass());   // Home
    }

    /** Opens the drawer with the visible screen's hamburger and taps the entry; returns the screen it leads to. */
    private static Fragment choose(MainMenuActivity activity, int entry) throws Exception {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Fragment before = visible(activity);
        before.getView().findViewById(R.id.hamburgerBtn).performClick();
        // The menu entry is performed only once the drawer is fully open.
        animate(drawer, () -> drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        // Returns once the visible screen is a different fragment from the one shown before the
        // tap.
        return AppRun.waitFor(() -> visible(activity) != before ? visible(activity) : null);
    }

    /** Runs the drawer's slide: Robolectric draws no frames, so it moves the clock on and steps it as a frame would. */
    private static void animate(DrawerLayout drawer, Callable<Boolean> done) throws Exception {
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
            return done.call();
        });
    }

    private static Fragment visible(MainMenuActivity activity) {
        return FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
    }
}
