/*
 * Holds one facility's name, id, current count and maximum occupancy, and implements Parcelable so
 * lists of it can be nested in OccupancyStats.
 */
package com.peldano.model.occupancy;

import android.os.Parcel;
import android.os.Parcelable;

public class Occupancy implements Parcelable {

    public String facilityName;

    public String facilityId;

    public Integer count;

    public Integer maximumOccupancy;

    /**
     * Strings and then ints are read in the exact order writeToParcel writes them; the ints are
     * boxed into the Integer fields on assignment.
     */
    protected Occupancy(Parcel in) {
        facilityName = in.readString();
        facilityId = in.readString();
        count = in.readInt();
        maximumOccupancy = in.readInt();
    }

    public static final Creator<Occupancy> CREATOR = new Creator<Occupancy>() {
        @Override
        public Occupancy createFromParcel(Parcel in) {
            return new Occupancy(in);
        }

        @Override
        public Occupancy[] newArray(int size) {
            return new Occupancy[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(facilityName);
        dest.writeString(facilityId);
        dest.writeInt(count);
        dest.writeInt(maximumOccupancy);
    }
}
