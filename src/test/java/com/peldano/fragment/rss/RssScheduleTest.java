/*
 * Tests the two RSS schedule tiles: Athletics opens an RssScheduleFragment and Events a
 * TextRssScheduleFragment, each listing the selected day's items in events_list_view under a date
 * strip. rows() renders each adapter row fresh and joins the chosen text views with " | ".
 * tapDay() clicks a strip tab counted from today, so tests can compare a day's rows before and
 * after moving.
 */
package com.peldano.fragment.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.textrss.TextRssScheduleFragment;
import com.peldano.util.CalendarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RssScheduleTest {
    /** The texts of the given views of each row the schedule's list shows. */
    static List<String> rows(Fragment screen, int... fields) {
        ListView list = screen.getView().findViewById(R.id.events_list_view);
        List<String> rows = new ArrayList<>();
        // The null check makes rows() return an empty list before the adapter is set, which the
        // waits below treat as not loaded yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Passing no recycled view makes the adapter build a new row, so each row's text
            // reflects only its own item.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int field : fields) {
                text.append(text.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(field)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** Taps the date strip's tab of today + days. */
    static void tapDay(Fragment screen, int days) {
        // The tabs are the children of the sliding tab view's first child, not of the sliding tab
        // view itself.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.getView().findViewById(R.id.frag_view_slidingtab)).getChildAt(0);
        // Today's index in the date list plus the offset picks the tab; e.g. days = -1 clicks the
        // tab just before today.
        strip.getChildAt(CalendarUtil.getCurrentDayIndexOfDateList(CalendarUtil.generateDateList(screen.getContext())) + days).performClick();
    }

    @Test
    public void theAthleticsTileShowsTheDaysGamesWithTimesPlacesAndLogos() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment screen = AppRun.openTile(activity, "Athletics");

        assertTrue(screen instanceof RssScheduleFragment);
        int[] fields = {R.id.schedule_description, R.id.time_location_text};
        // The lambda returns null while the list is empty, so the wait ends only once rows have
        // loaded.
        assertEquals(List.of("Men's Soccer vs. Duke | 7:00 PM @ Klöckner Stadium"), AppRun.waitFor(() -> {
            List<String> rows = rows(screen, fields);
            return rows.isEmpty() ? null : rows;
        }));
        // The logo requests arrive after the rows, so the test waits until the CMS has received
        // the opponent logo request.
        AppRun.waitFor(() -> CmsStandInProcess.received().contains("getimage.php?guid=opponent-logo"));
        assertTrue(CmsStandInProcess.received().contains("getimage.php?guid=team-logo"));

        ListView list = screen.getView().findViewById(R.id.events_list_view);
        list.getAdapter().getView(0, null, list).findViewById(R.id.schedule_description).performClick();
        assertEquals("https://www.example.edu/athletics/soccer", shadowOf(activity).getNextStartedActivity().getDataString());

        tapDay(screen, 1);
        assertEquals(List.of("Women's Lacrosse vs. Maryland | 1:00 PM @ Klöckner Stadium"), rows(screen, fields));
        tapDay(screen, 2);
        // Two days ahead has no game, so the list is empty and the empty view is shown instead.
        assertEquals(List.of(), rows(screen, fields));
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aRowReusedForAGameWithoutALinkOpensNoOtherGamesLink() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment screen = AppRun.openTile(activity, "Athletics");
        ListView list = screen.getView().findViewById(R.id.events_list_view);
        // The row built for today's game, which has a link, is kept to be recycled below.
        View row = AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                ? list.getAdapter().getView(0, null, list) : null);
        tapDay(screen, 1);
        // Today's row is handed back as the recycled view for the next day's game, which has no
        // link, so the click must not open the earlier link.
        list.getAdapter().getView(0, row, list).findViewById(R.id.schedule_description).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadHidesTheProgress() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        File schedule = new File(CmsStandInProcess.DATA, "117/schedule-rss.json");
        byte[] original = Files.readAllBytes(schedule.toPath());
        try {
            // An empty schedule file makes the load fail; the file stays empty until the progress
            // is gone, and the finally block puts the original back.
            Files.write(schedule.toPath(), new byte[0]);
            Fragment screen = AppRun.openTile(activity, "Athletics");
            AppRun.waitFor(() -> screen.getView().findViewById(R.id.custom_progress).getVisibility() == View.GONE);
        } finally {
            Files.write(schedule.toPath(), original);
        }
    }

    @Test
    public void theEventsTileShowsTheTextScheduleOfTheDay() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment screen = AppRun.openTile(activity, "Events");

        assertTrue(screen instanceof TextRssScheduleFragment);
        int[] fields = {R.id.schedule_title, R.id.schedule_category};
        // The expected category text holds a backslash followed by n, not a line break, as the
        // Java literal "\\n" shows.
        assertEquals(List.of("Men's Soccer vs. Duke | Men's Soccer vs. Duke\\n https://www.example.edu/athletics/soccer"),
                AppRun.waitFor(() -> {
                    List<String> rows = rows(screen, fields);
                    return rows.isEmpty() ? null : rows;
                }));
        assertEquals(View.GONE, screen.getView().findViewById(R.id.empty_view).getVisibility());

        tapDay(screen, -1);
        assertEquals(List.of("Baseball vs. Virginia Tech | Baseball vs. Virginia Tech"), rows(screen, fields));
        ListView list = screen.getView().findViewById(R.id.events_list_view);
        list.getAdapter().getView(0, null, list).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.example.edu/athletics/baseball", game.getDataString());
    }
}
