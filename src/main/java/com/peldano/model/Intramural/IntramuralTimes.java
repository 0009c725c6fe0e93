/*
 * Carries one dated time slot (date, start and end time, venue and a string cancellation flag) and
 * implements Parcelable so it can travel inside an Android Parcel, including nested in the list
 * that Intramurals writes.
 */
package com.peldano.model.Intramural;

import android.os.Parcel;
import android.os.Parcelable;

public class IntramuralTimes implements Parcelable{

    public String date;

    public String startTime;

    public String endTime;

    public String venue;

    public String isCancelled;

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side shifts
     * every later string into the wrong field.
     */
    protected IntramuralTimes(Parcel in) {
        date = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        venue = in.readString();
        isCancelled = in.readString();
    }

    public static final Creator<IntramuralTimes> CREATOR = new Creator<IntramuralTimes>() {
        @Override
        public IntramuralTimes createFromParcel(Parcel in) {
            return new IntramuralTimes(in);
        }

        @Override
        public IntramuralTimes[] newArray(int size) {
            return new IntramuralTimes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(venue);
        dest.writeString(isCancelled);
    }
}
