/*
 * One day of a schedule: weekday, date and its activities.
 */
package com.peldano.model.schedule;

import java.util.List;

public class Days {
    public String dayOfTheWeek;
    public String date;
    public List<ScheduledActivities> scheduled_activities;
}
