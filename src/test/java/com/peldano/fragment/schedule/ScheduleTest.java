/*
 * Tests the schedule tiles, all reading one schedule file. Drop-In Rec lists a day's activities
 * under a 62-tab date strip, Favorites lists the day's activities whose ids are stored under the
 * "favourites" preference, and tapping a row opens a ScheduleDetailsFragment. rows() flattens each
 * list row into activity, place and times, plus " | cancelled" when the cancelled marker is
 * visible. tap() clicks a row and waits for the details screen, so tests compare whole days of
 * rows and then the details, favourite toggling and calendar intent.
 */
package com.peldano.fragment.schedule;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.util.FragmentToolbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Schedule (1) and Bookmarks (6) on stubs/cms/data/117/download/Schedule.json. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private static final int TODAY = 30;   // the date strip starts 30 days back (calendar_lower_days_limit)

    @Test
    public void dropInShowsTheChosenDaysActivitiesAndTheDetailsOfOne() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        View screen = AppRun.openTile(activity, "Drop-In Rec").getView();
        assertEquals("Drop-In Rec", text(screen, R.id.toolbar_title));
        ListView events = screen.findViewById(R.id.events_list_view);
        List<String> today = asList("Open Basketball | AFC Court 1 | 07:00 AM - 09:00 AM",
                "Lap Swim | AFC Pool | 12:00 PM - 01:30 PM", "Indoor Soccer | Slaughter Gym | 06:00 PM - 08:00 PM | cancelled");
        // The list is empty while the schedule loads, so the wait lasts until it has any rows.
        assertEquals(today, AppRun.waitFor(() -> rows(events).isEmpty() ? null : rows(events)));

        ViewGroup dateStrip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.frag_view_slidingtab)).getChildAt(0);
        // 62 tabs: index 0 is 30 days back, index 30 is today, and 31 tabs follow today.
        assertEquals(62, dateStrip.getChildCount());
        Calendar day = Calendar.getInstance();
        // The tab texts are compared with the same formats applied to the current date, so the
        // test holds on whatever day it runs.
        assertEquals(new SimpleDateFormat("MMM d").format(day.getTime()), text(dateStrip.getChildAt(TODAY), R.id.date_title));
        assertEquals(new SimpleDateFormat("EEEE").format(day.getTime()), text(dateStrip.getChildAt(TODAY), R.id.day_of_week));
        assertTrue(dateStrip.getChildAt(TODAY).isSelected());

        dateStrip.getChildAt(TODAY + 1).performClick();
        assertEquals(asList("Open Basketball | AFC Court 2 | 08:00 AM - 10:00 AM", "Lap Swim | AFC Pool | 12:00 PM - 01:30 PM"), rows(events));
        // scrollToToday both reselects the today tab and puts today's rows back.
        screen.findViewById(R.id.scrollToToday).performClick();
        assertEquals(today, rows(events));
        assertTrue(dateStrip.getChildAt(TODAY).isSelected());

        screen.findViewById(R.id.calendarBtn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // day still holds today here, so adding 2 aims the picker at the tab at TODAY + 2.
        day.add(Calendar.DAY_OF_MONTH, 2);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the picker's OK before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Open Basketball | AFC Court 1 | 07:00 AM - 09:00 AM"), rows(events));
        assertTrue(dateStrip.getChildAt(TODAY + 2).isSelected());
        // Back to today, so the row tapped below is today's Lap Swim at position 1.
        screen.findViewById(R.id.scrollToToday).performClick();

        ResolveInfo calendarApp = new ResolveInfo();   // the device's calendar app
        calendarApp.activityInfo = new ActivityInfo();
        calendarApp.activityInfo.packageName = "com.android.calendar";
        calendarApp.activityInfo.name = "EditEventActivity";
        // Registers an activity for the calendar insert intent in the shadow package manager, so
        // that intent resolves in this run.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI), calendarApp);
        View details = tap(activity, events, 1);
        assertEquals("TODAY", text(details, R.id.toolbar_title));
        assertEquals("Lap Swim", text(details, R.id.event_activity_name));
        assertEquals("AFC Pool", text(details, R.id.location_name));
        assertEquals("12:00 PM - 01:30 PM", text(details, R.id.duration));
        assertEquals("Lap lanes open; bring your own goggles.", text(details, R.id.event_activity_description));
        assertEquals(2, ((ListView) details.findViewById(R.id.upcoming_event_times)).getAdapter().getCount());

        details.findViewById(R.id.add_to_favourite).performClick();
        // The first tap stores the activity's id, 5002, in the "favourites" set and the second
        // removes it, leaving a stored empty set rather than no set.
        assertEquals(new HashSet<>(asList("5002")), favourites());
        details.findViewById(R.id.add_to_favourite).performClick();
        assertEquals(new HashSet<>(), favourites());

        details.findViewById(R.id.add_to_calendar_event).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Lap Swim", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("AFC Pool", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        Calendar now = Calendar.getInstance();
        // Lap Swim runs from 12:00 PM to 01:30 PM today, so the begin time is today at noon and
        // the end is 90 * 60000 = 5,400,000 ms later.
        Calendar noon = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 12, 0);
        assertEquals(noon.getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(noon.getTimeInMillis() + 90 * 60000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void favoritesShowsTheDaysStoredFavouritesOfAllCategories() throws Exception {
        // The ids are stored before the app starts so the Favorites screen reads them when it
        // loads; only two of the three show on today's list.
        preferences().edit().putStringSet("favourites", new HashSet<>(asList("5002", "6001", "6003"))).commit();
        MainMenuActivity activity = AppRun.startToMainMenu();
        View screen = AppRun.openTile(activity, "Favorites").getView();
        assertEquals("Favorites", text(screen, R.id.toolbar_title));
        ListView events = screen.findViewById(R.id.events_list_view);
        assertEquals(asList("Lap Swim | AFC Pool | 12:00 PM - 01:30 PM", "Sunrise Yoga | NGRC Studio A | 06:30 AM - 07:30 AM"),
                AppRun.waitFor(() -> rows(events).isEmpty() ? null : rows(events)));

        View details = tap(activity, events, 1);   // upcoming times come from the activity's own category
        assertEquals("Sunrise Yoga", text(details, R.id.event_activity_name));
        assertEquals(2, ((ListView) details.findViewById(R.id.upcoming_event_times)).getAdapter().getCount());
    }

    @Test
    public void aFailedLoadHidesTheProgress() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        File schedule = new File(CmsStandInProcess.DATA, "117/download/Schedule.json");
        byte[] original = Files.readAllBytes(schedule.toPath());
        try {
            // An empty schedule file makes the load fail; the tile is opened inside the try so the
            // file is still empty when the screen loads it.
            Files.write(schedule.toPath(), new byte[0]);
            View screen = AppRun.openTile(activity, "Drop-In Rec").getView();
            AppRun.waitFor(() -> screen.findViewById(R.id.custom_progress).getVisibility() == View.GONE);
        } finally {
            Files.write(schedule.toPath(), original);
        }
    }

    private static View tap(MainMenuActivity activity, ListView list, int position) throws Exception {
        // The position doubles as the row id passed to the click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Fragment details = AppRun.waitFor(() -> {
            // Only the fragment currently in front is checked, so the wait ends when the details
            // screen is visible.
            Fragment visible = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
            return visible instanceof ScheduleDetailsFragment ? visible : null;
        });
        return details.getView();
    }

    /** The rows as the list draws them: activity | place | times [| cancelled]. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.txt_schedule_activity_name) + " | " + text(row, R.id.txt_schedule_activity_location)
                    + " | " + text(row, R.id.txt_schedule_activity_timings)
                    + (row.findViewById(R.id.img_schedule_cancelled).getVisibility() == View.VISIBLE ? " | cancelled" : ""));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static SharedPreferences preferences() {
        // Favourites live in the app's default shared preferences, which favourites() reads and
        // the Favorites test seeds.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Set<String> favourites() {
        // Null when the set was never stored, so an empty set here means it was stored and then
        // emptied.
        return preferences().getStringSet("favourites", null);
    }
}
