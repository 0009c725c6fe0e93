/*
 * One scheduled activity, with numeric ids and its name, place, times, description and
 * cancellation flag as strings.
 */
package com.peldano.model.schedule;

public class ScheduledActivities {
    public long _id;
    public long scheduleId;
    public String activityID;
    public String activity;
    public String location;
    public String startTime;
    public String endTime;
    public String description;
    public String isCancelled;
}
