/*
 * One scheduled time slot of a program: date, start and end time, venue, cancellation flag and
 * open spots, all kept as strings and parcelable.
 */
package com.peldano.model.programs;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramTimes implements Parcelable {
    public String date;
    public String startTime;
    public String endTime;
    public String venue;
    /**
     * Kept as a string, so callers must compare the text rather than test a boolean.
     */
    public String isCancelled;
    public String availableSpots;

    /**
     * Field read order must match writeToParcel exactly, since a Parcel carries values by
     * position, not by name.
     */
    protected ProgramTimes(Parcel in) {
        date = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        venue = in.readString();
        isCancelled = in.readString();
        availableSpots = in.readString();
    }

    public static final Creator<ProgramTimes> CREATOR = new Creator<ProgramTimes>() {
        @Override
        public ProgramTimes createFromParcel(Parcel in) {
            return new ProgramTimes(in);
        }

        @Override
        public ProgramTimes[] newArray(int size) {
            return new ProgramTimes[size];
        }
    };

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(date);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeString(venue);
        parcel.writeString(isCancelled);
        parcel.writeString(availableSpots);
    }
}
