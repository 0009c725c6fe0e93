/*
 * Bundles three display-mode flags with the per-facility Occupancy list, and makes the whole set
 * Parcelable by writing the flags as ints followed by the typed list.
 */
package com.peldano.model.occupancy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OccupancyStats implements Parcelable {
    public Boolean isDisplayPercentage;

    public Boolean isDisplayNumeric;

    public Boolean isDisplayVisual;

    public List<Occupancy> facilityOccupancyStats;


    protected OccupancyStats(Parcel in) {
        // Each flag comes back true only for 1, matching the writer's 1 for true and 0 for false;
        // for example, writes of 1, 0, 1 read back as percentage on, numeric off, visual on.
        isDisplayPercentage = in.readInt() == 1;
        isDisplayNumeric = in.readInt() == 1;
        isDisplayVisual = in.readInt() == 1;
        facilityOccupancyStats = in.createTypedArrayList(Occupancy.CREATOR);
    }

    public static final Parcelable.Creator<OccupancyStats> CREATOR = new Parcelable.Creator<OccupancyStats>() {
        @Override
        public OccupancyStats createFromParcel(Parcel in) {
            return new OccupancyStats(in);
        }

        @Override
        public OccupancyStats[] newArray(int size) {
            return new OccupancyStats[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isDisplayPercentage ? 1 : 0);
        dest.writeInt(isDisplayNumeric ? 1 : 0);
        dest.writeInt(isDisplayVisual ? 1 : 0);
        dest.writeTypedList(facilityOccupancyStats);
    }
}
