/*
 * Checks the More tile, a menu whose entries each open their own screen, both on a fresh start and
 * after the activity is rebuilt from saved state. The first test reads the entry titles, taps the
 * second entry and checks the web screen it opens, including its title and URL. The second test
 * saves the activity's state and sends it through a Parcel as the system would. It then builds a
 * new activity from that state and checks that a tap on the restored menu still opens a
 * WebviewFragment.
 */
package com.peldano.fragment.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldano.AppRun;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.webpage.WebviewFragment;
import com.peldano.util.FragmentToolbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NestedMenuTest {
    @Test
    public void theMoreTileListsItsEntriesAndEachOpensItsOwnScreen() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment screen = AppRun.openTile(activity, "More");

        assertEquals("More", ((TextView) screen.getView().findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = screen.getView().findViewById(R.id.options_list_view);
        List<String> shown = new ArrayList<>();
        // Rows are built straight from the adapter with a null convertView, so the titles can be
        // read whether or not the list has laid them out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_name)).getText().toString());
        }
        assertEquals(List.of("Group Fitness", "Facility Hours"), shown);

        // Clicks entry 1, Facility Hours, whose id is also 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The lambda yields the screen only once a WebviewFragment is the visible fragment, and
        // null before that.
        Fragment hours = AppRun.waitFor(() -> {
            Fragment visible = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
            return visible instanceof WebviewFragment ? visible : null;
        });
        assertEquals("Facility Hours", ((TextView) hours.getView().findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = hours.getView().findViewById(R.id.online_reg);
        assertEquals("https://localhost:8443/pages/hours.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theMoreEntriesStillOpenTheirScreensWhenTheMenuComesBackFromItsSavedParcel() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        AppRun.openTile(activity, "More");
        // in the background the system keeps the screen's state as a parcel, and brings the screen back from it
        Bundle state = new Bundle();
        // performSaveInstanceState is not public, so it is called by reflection to fill the bundle
        // the way the system does when the activity goes to the background.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performSaveInstanceState", ClassParameter.from(Bundle.class, state));
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // The parcel must be rewound to its start before readBundle, which reads from the current
        // position.
        parcel.setDataPosition(0);
        // The rebuilt activity gets the same intent and the bundle read back from the parcel, so
        // it restores from data that went through parceling rather than from the original objects.
        MainMenuActivity restored = Robolectric.buildActivity(MainMenuActivity.class, activity.getIntent()).setup(parcel.readBundle(getClass().getClassLoader())).get();

        ListView list = AppRun.waitForScreen(restored, MultiOptionsFragment.class).getView().findViewById(R.id.options_list_view);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppRun.waitForScreen(restored, WebviewFragment.class);
    }
}
