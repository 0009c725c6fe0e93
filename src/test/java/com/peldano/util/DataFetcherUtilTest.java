/*
 * Checks DataFetcherUtil's day, favourite and upcoming-time filters on a small Schedules tree that
 * Gson builds from single-quoted JSON, which its lenient reader accepts. The placeholders Y, T and
 * N are replaced with yesterday's, today's and tomorrow's dates, so the data always sits around
 * the day the test runs. Favourites are read from the default shared preferences under
 * "favourites".
 */
package com.peldano.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.peldano.model.schedule.NearestEventTimes;
import com.peldano.model.schedulev2.ScheduledActivity;
import com.peldano.model.schedulev2.Schedules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/** The day, favourite and upcoming-times filters that the Schedule and Bookmarks screens show. */
@RunWith(RobolectricTestRunner.class)
public class DataFetcherUtilTest {
    private final String yesterday = day(-1), today = day(0), tomorrow = day(1);
    /**
     * Drop-In Rec has id 1 yesterday, ids 2 and 3 today and id 4 tomorrow, named in capitals and
     * cancelled; Group Fitness has only id 5 today, also called Lap Swim.
     */
    private final Schedules schedules = new Gson().fromJson(("{'categories': ["
            + "{'category': 'Drop-In Rec', 'days': ["
            + " {'date': 'Y', 'scheduled_activities': [" + activity("1", "Lap Swim", "Pool A", "0") + "]},"
            + " {'date': 'T', 'scheduled_activities': [" + activity("2", "Lap Swim", "Pool B", "0") + ","
            + activity("3", "Open Gym", "Court", "0") + "]},"
            + " {'date': 'N', 'scheduled_activities': [" + activity("4", "LAP SWIM", "Pool C", "1") + "]}]},"
            + "{'category': 'Group Fitness', 'days': ["
            + " {'date': 'T', 'scheduled_activities': [" + activity("5", "Lap Swim", "Studio", "0") + "]}]}]}")
            .replace("'Y'", "'" + yesterday + "'").replace("'T'", "'" + today + "'").replace("'N'", "'" + tomorrow + "'"),
            Schedules.class);

    @Test
    public void aDaysActivitiesAreThoseOfTheCategoryNamedInAnyCaseOnThatDate() {
        // The category name matches in any case, and the activities keep their order in the data.
        assertEquals(asList("2", "3"), ids(DataFetcherUtil.getListScheduleDays(schedules, today, "drop-in rec")));
        assertEquals(asList("5"), ids(DataFetcherUtil.getListScheduleDays(schedules, today, "Group Fitness")));
        // A category with no entry for that date, or a category that does not exist, gives an
        // empty list.
        assertEquals(asList(), ids(DataFetcherUtil.getListScheduleDays(schedules, tomorrow, "Group Fitness")));
        assertEquals(asList(), ids(DataFetcherUtil.getListScheduleDays(schedules, today, "Aquatics")));
    }

    @Test
    public void favouritesAreTheStoredIdsOfThatDateInAllCategoriesAndNoneWhenNoneAreStored() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is stored yet, so there are no favourites.
        assertEquals(asList(), ids(DataFetcherUtil.getFavouriteSchedules(context, schedules, today)));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("favourites", new HashSet<>(asList("1", "3", "5"))).commit();
        // Stored ids count only on their own date, across both categories: 3 and 5 today, 1
        // yesterday, and none tomorrow, since 4 is not stored.
        assertEquals(asList("3", "5"), ids(DataFetcherUtil.getFavouriteSchedules(context, schedules, today)));
        assertEquals(asList("1"), ids(DataFetcherUtil.getFavouriteSchedules(context, schedules, yesterday)));
        assertEquals(asList(), ids(DataFetcherUtil.getFavouriteSchedules(context, schedules, tomorrow)));
    }

    @Test
    public void upcomingTimesAreTheSameNamedActivitiesOfTheCategoryFromTodayOn() {
        // Today's first Drop-In Rec activity is id 2, Lap Swim at Pool B.
        ScheduledActivity lapSwim = DataFetcherUtil.getListScheduleDays(schedules, today, "Drop-In Rec").get(0);
        List<String> times = new ArrayList<>();
        for (NearestEventTimes time : DataFetcherUtil.getActivitiesAfterThisDay(schedules, lapSwim, "Drop-In Rec")) {
            times.add(time.getTimeAndPlaceDate() + " " + time.getLocation() + " " + time.getIsCancelled());
        }
        // Yesterday's Pool A and Group Fitness's Studio are left out, while tomorrow's LAP SWIM is
        // kept, so the name compares in any case; its cancelled flag comes through as 1.
        assertEquals(asList(today + " Pool B 0", tomorrow + " Pool C 1"), times);

        assertEquals("Group Fitness", DataFetcherUtil.getCategoryForID(schedules, "5"));   // a bookmark's category
        // An id that is in no category gives an empty string.
        assertEquals("", DataFetcherUtil.getCategoryForID(schedules, "99"));
    }

    private static String activity(String id, String name, String place, String cancelled) {
        return "{'activityID': '" + id + "', 'activity': '" + name + "', 'location': '" + place
                + "', 'startTime': '07:00:00', 'endTime': '08:00:00', 'isCancelled': '" + cancelled + "'}";
    }

    /**
     * Formats in the default zone and the same yyyy-MM-dd layout the filters compare against.
     */
    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static List<String> ids(List<ScheduledActivity> activities) {
        List<String> ids = new ArrayList<>();
        for (ScheduledActivity activity : activities) {
            ids.add(activity.getActivityID());
        }
        return ids;
    }
}
