/*
 * Carries a single event's nearest date, start and end time, location and cancellation flag, all
 * as strings. It can be filled through the setters after the no-arg constructor or rebuilt from a
 * Parcel through CREATOR, and writeToParcel writes the five fields in the same order the Parcel
 * constructor reads them.
 */
package com.peldano.model.schedule;

import android.os.Parcel;
import android.os.Parcelable;

public class NearestEventTimes implements Parcelable {
    private String TimeAndPlaceDate;
    private String nearestStartTime;
    private String nearestEndTime;
    private String location;
    private String isCancelled;

    /**
     * Leaves every field null until the setters are called.
     */
    public NearestEventTimes() {
    }

    /**
     * The read order must stay in step with writeToParcel; a mismatch shifts each later value into
     * the wrong field.
     */
    public NearestEventTimes(Parcel in) {
        TimeAndPlaceDate = in.readString();
        nearestStartTime = in.readString();
        nearestEndTime = in.readString();
        location = in.readString();
        isCancelled = in.readString();
    }

    /**
     * Android calls this creator to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<NearestEventTimes> CREATOR = new Creator<NearestEventTimes>() {
        @Override
        public NearestEventTimes createFromParcel(Parcel in) {
            return new NearestEventTimes(in);
        }

        @Override
        public NearestEventTimes[] newArray(int size) {
            return new NearestEventTimes[size];
        }
    };

    public String getTimeAndPlaceDate() {
        return TimeAndPlaceDate;
    }

    public void setTimeAndPlaceDate(String timeAndPlaceDate) {
        TimeAndPlaceDate = timeAndPlaceDate;
    }

    public String getNearestStartTime() {
        return nearestStartTime;
    }

    public void setNearestStartTime(String nearestStartTime) {
        this.nearestStartTime = nearestStartTime;
    }

    public String getNearestEndTime() {
        return nearestEndTime;
    }

    public void setNearestEndTime(String nearestEndTime) {
        this.nearestEndTime = nearestEndTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIsCancelled() {
        return isCancelled;
    }

    public void setIsCancelled(String isCancelled) {
        this.isCancelled = isCancelled;
    }

    /**
     * Zero signals no file descriptors among the contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(TimeAndPlaceDate);
        parcel.writeString(nearestStartTime);
        parcel.writeString(nearestEndTime);
        parcel.writeString(location);
        parcel.writeString(isCancelled);
    }
}
