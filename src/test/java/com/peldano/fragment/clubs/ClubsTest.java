/*
 * Opens the Club Sports tile, checks the three clubs listed from the CMS and that a tap opens that
 * club's details.
 */
package com.peldano.fragment.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.peldano.AppRun;
import com.peldano.MainMenuActivity;
import com.peldano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClubsTest {
    @Test
    public void theClubSportsTileListsTheCmsClubsAndATapShowsTheClubsDetails() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment clubs = AppRun.openTile(activity, "Club Sports");
        ListView list = clubs.getView().findViewById(R.id.clubs_list_view);
        // Three children means every club is laid out; shownText of the whole view also puts the
        // screen's title first.
        AppRun.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Club Sports\nClimbing Club\nUltimate Frisbee\nRowing Club\n", AppRun.shownText(clubs.getView()));
        // The spinner must be hidden once the list is filled.
        assertEquals(View.GONE, clubs.getView().findViewById(R.id.custom_progress).getVisibility());

        // Position 1 is the second club, whose details are checked below.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Fragment details = AppRun.waitForScreen(activity, RecClubDetailsFragment.class);
        String shown = AppRun.shownText(details.getView());
        for (String expected : new String[]{"Ultimate Frisbee", "Competitive men's and women's ultimate teams.",
                "Monday, Wednesday, Friday 5-7 PM", "$60 per semester", "ultimate@example.edu"}) {
            assertTrue(shown, shown.contains(expected));
        }
    }
}
