/*
 * Gson-mapped schedule day: the date from "date", kept as a string, and that day's activities from
 * "scheduled_activities".
 */
package com.peldano.model.schedulev2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Day {

    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("scheduled_activities")
    @Expose
    private List<ScheduledActivity> scheduledActivities;

    public String getDate() {
        return date;
    }

    public List<ScheduledActivity> getScheduledActivities() {
        return scheduledActivities;
    }
}
