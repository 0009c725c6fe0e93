/*
 * Holds a club's five text fields and moves them through a Parcel. writeToParcel and the Parcel
 * constructor must use the same field order, because the values are read back by position.
 */
package com.peldano.model.clubs;

import android.os.Parcel;
import android.os.Parcelable;

public class Club implements Parcelable {
    public String name;
    public String description;
    public String contact;
    public String practice_times;
    public String fee;

    protected Club(Parcel in) {
        name = in.readString();
        description = in.readString();
        contact = in.readString();
        practice_times = in.readString();
        fee = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild Club objects and arrays from a
     * Parcel.
     */
    public static final Creator<Club> CREATOR = new Creator<Club>() {
        @Override
        public Club createFromParcel(Parcel in) {
            return new Club(in);
        }

        @Override
        public Club[] newArray(int size) {
            return new Club[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(contact);
        parcel.writeString(practice_times);
        parcel.writeString(fee);
    }
}
