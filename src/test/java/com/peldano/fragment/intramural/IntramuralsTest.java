/*
 * Opens the Intramurals tile under Robolectric and checks the CMS categories and their entries in
 * the expandable list. It then taps one entry and checks its details screen: the title, a time and
 * place, and the description loaded into a WebView.
 */
package com.peldano.fragment.intramural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.peldano.AppRun;
import com.peldano.MainMenuActivity;
import com.peldano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntramuralsTest {
    @Test
    public void theIntramuralsTileShowsTheCmsCategoriesAndATapOnOneShowsItsDetails() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        IntramuralsFragment intramurals = (IntramuralsFragment) AppRun.openTile(activity, "Intramurals");
        ExpandableListView list = intramurals.getView().findViewById(R.id.intramurals_list_view);
        // Waits for rows and for layout to finish, so shownText reads a settled list.
        AppRun.waitFor(() -> list.getChildCount() > 0 && !list.isLayoutRequested());
        assertEquals("Intramurals\nTeam Sports\n5v5 Basketball League\nFlag Football\nTournaments\nTable Tennis Singles\n",
                AppRun.shownText(intramurals.getView()));

        // Group 0, child 1 maps to flat position 2 (header 0, first child 1), which is Flag
        // Football. Subtracting the first visible position turns that into an index for
        // getChildAt.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        IntramuralsDetailsFragment details = AppRun.waitForScreen(activity, IntramuralsDetailsFragment.class);
        AppRun.waitFor(() -> !details.getView().isLayoutRequested());
        String shown = AppRun.shownText(details.getView());
        assertTrue(shown, shown.startsWith("Flag Football\nTimes and Places\n"));
        assertTrue(shown, shown.contains("\n05:00 PM - 09:00 PM\nCarr's Hill Field\n"));
        WebView description = details.getView().findViewById(R.id.intramural_info_description_text);
        // The description is passed as data rather than as a URL, so the shadow's last loaded data
        // holds the text.
        assertEquals("7v7 flag football on the turf fields.", shadowOf(description).getLastLoadData().data);
    }
}
