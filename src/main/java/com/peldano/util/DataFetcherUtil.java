/*
 * Filters and groups parsed schedule and RSS feed data for screens. Schedule queries walk from
 * Category to Day to ScheduledActivity. They match category codes, day dates and activity names or
 * IDs ignoring case. RSS items are grouped into date-keyed LinkedHashMaps that keep the order in
 * which each date first appears, with getRssChildrenLocalDate or CalendarUtil turning each item's
 * date text into its key. Favourites come from the "favourites" string set in the default
 * SharedPreferences, and the methods share no state between calls.
 */
package com.peldano.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.peldano.model.model.Children_;
import com.peldano.model.response.RssSchedule;
import com.peldano.model.schedule.Days;
import com.peldano.model.schedule.NearestEventTimes;
import com.peldano.model.schedulev2.Category;
import com.peldano.model.schedulev2.Day;
import com.peldano.model.schedulev2.ScheduledActivity;
import com.peldano.model.schedulev2.Schedules;
import com.peldano.model.textrss.TextRSS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataFetcherUtil {
    public static final String TAG = "DataFetcherUtil";

    /**
     * Returns the activities of the day whose date text equals comparingDate, within the category
     * whose code equals categoryCode, both compared ignoring case. Each match replaces
     * dateActivity, so if several days match, the last one found wins. With no match, or with no
     * categories at all, the result is a fresh empty list. A null schedules throws
     * IllegalStateException from Guard.
     */
    public static List<ScheduledActivity> getListScheduleDays(Schedules schedules, String comparingDate, String categoryCode) {
        Guard.AssertIsNotNull(schedules);
        List<ScheduledActivity> dateActivity = new ArrayList<>();

        if (schedules.getCategories() != null && schedules.getCategories().size() > 0) {
            for (Category category : schedules.getCategories()) {
                if (category.getCategory().equalsIgnoreCase(categoryCode)) {
                    for (Day day : category.getDays()) {
                        if (day.getDate().equalsIgnoreCase(comparingDate)) {
                            dateActivity = day.getScheduledActivities();
                        }
                    }
                }
            }
        }
        return dateActivity;
    }

    /**
     * Collects every occurrence, on today or a later day, of the activity whose name matches
     * scheduledActivity's name ignoring case in the given category. Each occurrence's times,
     * location, day date and cancelled flag are copied into a NearestEventTimes, in schedule
     * order.
     */
    public static ArrayList<NearestEventTimes> getActivitiesAfterThisDay(Schedules schedule, ScheduledActivity scheduledActivity, String categoryCode) {
        ArrayList<NearestEventTimes> nearestActivities = new ArrayList<>();

        // The cut-off is now minus 86,400,000 ms (24 hours). Day dates parse to local midnight, so
        // at 10:00 today's midnight falls after yesterday 10:00 and is kept, while yesterday's
        // midnight is not: only today and later days pass.
        Date oneDayAgo = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        try {
            for (Category category : schedule.getCategories()) {
                if (category.getCategory().equalsIgnoreCase(categoryCode)) {
                    for (Day day : category.getDays()) {
                        Date convertedDate = formatter.parse(day.getDate());
                        if (convertedDate.after(oneDayAgo)) {
                            for (ScheduledActivity thisActivity : day.getScheduledActivities()) {
                                if (thisActivity.getActivity().equalsIgnoreCase(scheduledActivity.getActivity())) {
                                    NearestEventTimes activity = new NearestEventTimes();
                                    activity.setNearestStartTime(thisActivity.getStartTime());
                                    activity.setNearestEndTime(thisActivity.getEndTime());
                                    activity.setLocation(thisActivity.getLocation());
                                    activity.setTimeAndPlaceDate(day.getDate());
                                    activity.setIsCancelled(thisActivity.getIsCancelled());
                                    nearestActivities.add(activity);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a day date not in yyyy-MM-dd form, stops the whole walk, yet
            // the occurrences gathered before it are still returned.
            e.printStackTrace();
        }

        return nearestActivities;
    }

    /**
     * Gathers, across all categories, the activities on the given date whose IDs are in the stored
     * favourites set. An activity listed under two categories that day is added twice. Returns an
     * empty list when no favourites set was ever saved.
     */
    public static List<ScheduledActivity> getFavouriteSchedules(Context context, Schedules schedule, String date) {
        List<ScheduledActivity> dateActivity = new ArrayList<>();
        Set<String> favourites = getFavouriteActivityIds(context);

        if (favourites == null) {
            return dateActivity;
        }

        for (Category category : schedule.getCategories()) {
            for (Day day : category.getDays()) {
                if (day.getDate().equalsIgnoreCase(date)) {
                    for (ScheduledActivity activity : day.getScheduledActivities()) {
                        if (favourites.contains(activity.getActivityID())) {
                            dateActivity.add(activity);
                        }
                    }
                }
            }
        }

        return dateActivity;
    }

    /**
     * Gives null when the "favourites" key was never written, which callers treat as no
     * favourites.
     */
    private static Set<String> getFavouriteActivityIds(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getStringSet("favourites", null);
    }

    /**
     * Returns the code of the first category holding an activity whose ID matches ignoring case,
     * or an empty string when none does.
     */
    public static String getCategoryForID(Schedules schedule, String scheduledActivityID) {
        for (Category category : schedule.getCategories()) {
            for (Day day : category.getDays()) {
                for (ScheduledActivity activity : day.getScheduledActivities()) {
                    if (activity.getActivityID().equalsIgnoreCase(scheduledActivityID)) {
                        return category.getCategory();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Buckets RSS items by the local calendar day of their start date, written as an ISO 8601 date
     * string by CalendarUtil. Days keep the order in which their first item appears, and the items
     * within a day keep feed order. A null schedule or channel throws IllegalStateException.
     */
    public static Map<String, List<com.peldano.model.model.Item>> getListScheduleDays(RssSchedule rssSchedule) {
        Guard.AssertIsNotNull(rssSchedule);
        Guard.AssertIsNotNull(rssSchedule.channel);

        Map<String, List<com.peldano.model.model.Item>> items = new LinkedHashMap<>();

        for (com.peldano.model.model.Item item : rssSchedule.channel.getChildren().getItem()) {
            Date date = DataFetcherUtil.getRssChildrenLocalDate(item.getChildren());
            String dateString = CalendarUtil.convertDateToIso8601DateString(date);

            List<com.peldano.model.model.Item> itemsForDay = items.get(dateString);
            if (itemsForDay == null) {
                itemsForDay = new ArrayList<>();
            }
            itemsForDay.add(item);
            // The put stores a newly created list; for an existing list it just stores the same
            // reference again.
            items.put(dateString, itemsForDay);
        }

        return items;
    }

    /**
     * Does the same bucketing for the text feed, keyed by CalendarUtil.getTimeZoneDateTime of each
     * item's date text. A null feed or null channel yields an empty map.
     */
    public static Map<String, List<com.peldano.model.textrss.Item>> getTextRssListScheduleDays(TextRSS rssSchedule) {
        List<Days> daysObject = new ArrayList<>();
        Map<String, List<com.peldano.model.textrss.Item>> items = new LinkedHashMap<String, List<com.peldano.model.textrss.Item>>();
        if (rssSchedule != null && rssSchedule.getChannel() != null) {
            for (com.peldano.model.textrss.Item item : rssSchedule.getChannel().getChildren().getItem()) {

                Log.d(TAG, "Start Date" + item.getChildren().getDate().getText());
                String dateString = CalendarUtil.getTimeZoneDateTime(item.getChildren().getDate().getText());
                Days day = new Days();
                day.date = dateString;
                daysObject.add(day);

                List<com.peldano.model.textrss.Item> itemsForDay = items.get(dateString);
                if (itemsForDay == null) {
                    itemsForDay = new ArrayList<>();
                }
                itemsForDay.add(item);
                items.put(dateString, itemsForDay);

            }
        }
        Log.d(TAG, "the items HashMap" + items);
        return items;

    }


    /**
     * Uses localstartdate when present, else date. Text ending in Z or z is read as UTC and
     * converted to a local Date; any other text goes to CalendarUtil.getDate unchanged. Text
     * rejected by Util.isNonEmptyString throws IllegalStateException.
     */
    public static Date getRssChildrenLocalDate(Children_ children) {
        Guard.AssertIsNotNull(children);

        String dateString;
        if (children.getLocalstartdate() != null)
            dateString = children.getLocalstartdate().getText();
        else
            dateString = children.getDate().getText();

        Guard.AssertIsTrue(Util.isNonEmptyString(dateString));
        Date date;
        if (dateString.toUpperCase().endsWith("Z"))
            date = CalendarUtil.convertUtcDateTimeStringToLocalDate(dateString);
        else
            date = CalendarUtil.getDate(dateString);

        return date;
    }
}
