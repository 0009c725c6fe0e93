/*
 * Opens the Closures tile and checks the shown text of its list, grouped by reason, in the first
 * and second groups.
 */
package com.peldano.fragment.closures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.peldano.AppRun;
import com.peldano.MainMenuActivity;
import com.peldano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClosuresTest {
    @Test
    public void theClosuresTileShowsTheCmsClosuresGroupedByReasonAndExpanded() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        ClosuresFragment closures = (ClosuresFragment) AppRun.openTile(activity, "Closures");
        ExpandableListView list = closures.getView().findViewById(R.id.closures_list_view);
        // Waiting for rows and for no pending layout ensures shownText reads laid-out rows.
        AppRun.waitFor(() -> list.getChildCount() > 0 && !list.isLayoutRequested());
        assertEquals(View.GONE, closures.getView().findViewById(R.id.custom_progress).getVisibility());
        String shown = AppRun.shownText(list);
        assertTrue(shown, shown.startsWith("Pool Maintenance\nAFC Pool\nFull closure\n"));
        assertTrue(shown, shown.contains("\n06:00 AM - 02:00 PM\n@\nAquatic & Fitness Center\nAFC Pool\nFull closure\n"));

        // The second group is already expanded; selecting it scrolls it into view so its rows and
        // the list's end are drawn.
        assertTrue(list.isGroupExpanded(1));
        list.setSelectedGroup(1);
        AppRun.waitFor(() -> !list.isLayoutRequested());
        shown = AppRun.shownText(list);
        assertTrue(shown, shown.contains("\nHoliday Hours\nNorth Grounds Recreation Center\nEarly close\n"));
        // The list ends with the last closure's time, location and facility lines.
        assertTrue(shown, shown.endsWith("\n04:00 PM - 11:00 PM\n@\nNGRC\n"));
    }
}
