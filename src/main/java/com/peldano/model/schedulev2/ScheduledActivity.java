/*
 * Describes one scheduled activity: id, name, location, start and end times, description,
 * cancellation flag and a detail link. Gson fills it from the JSON keys in the annotations. It can
 * also travel between Android components as a Parcelable. Every field is a string, and the getters
 * return it as received, with no parsing of the times or the flag. The parcel format is the eight
 * strings in the fixed order that the Parcel constructor and writeToParcel share. Gson reads it as
 * one element of a Day's "scheduled_activities" list.
 */
package com.peldano.model.schedulev2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScheduledActivity implements Parcelable {

    @SerializedName("activityID")
    @Expose
    private String activityID;
    @SerializedName("activity")
    @Expose
    private String activity;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("startTime")
    @Expose
    private String startTime;
    @SerializedName("endTime")
    @Expose
    private String endTime;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * A string, not a boolean, so callers must compare its text themselves; Gson does no
     * conversion.
     */
    @SerializedName("isCancelled")
    @Expose
    private String isCancelled;
    @SerializedName("detailUrl")
    @Expose
    private String detailUrl;

    /**
     * Reads the eight fields in the same order writeToParcel writes them; a mismatch silently puts
     * values in the wrong fields.
     */
    protected ScheduledActivity(Parcel in) {
        activityID = in.readString();
        activity = in.readString();
        location = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        description = in.readString();
        isCancelled = in.readString();
        detailUrl = in.readString();
    }

    /**
     * Used by Android to rebuild instances, and arrays of them, from a parcel.
     */
    public static final Creator<ScheduledActivity> CREATOR = new Creator<ScheduledActivity>() {
        @Override
        public ScheduledActivity createFromParcel(Parcel in) {
            return new ScheduledActivity(in);
        }

        @Override
        public ScheduledActivity[] newArray(int size) {
            return new ScheduledActivity[size];
        }
    };

    public String getActivityID() {
        return activityID;
    }

    public String getActivity() {
        return activity;
    }

    public String getLocation() {
        return location;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDescription() {
        return description;
    }

    public String getIsCancelled() {
        return isCancelled;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the parcel layout; change it only together with the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(activityID);
        parcel.writeString(activity);
        parcel.writeString(location);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeString(description);
        parcel.writeString(isCancelled);
        parcel.writeString(detailUrl);
    }
}
