/*
 * Describes one intramural with its id, name text, description and IntramuralTimes slots, and
 * flattens the whole tree into a Parcel by writing its own strings and then handing the list to
 * each slot's writeToParcel.
 */
package com.peldano.model.Intramural;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Intramurals implements Parcelable {

    public String id;

    public String intramural;

    public String description;

    public List<IntramuralTimes> times;

    protected Intramurals(Parcel in) {
        id = in.readString();
        intramural = in.readString();
        description = in.readString();
        // Rebuilds the list with IntramuralTimes.CREATOR to match writeTypedList below; the read
        // order must mirror the write order.
        times = in.createTypedArrayList(IntramuralTimes.CREATOR);
    }

    public static final Creator<Intramurals> CREATOR = new Creator<Intramurals>() {
        @Override
        public Intramurals createFromParcel(Parcel in) {
            return new Intramurals(in);
        }

        @Override
        public Intramurals[] newArray(int size) {
            return new Intramurals[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(intramural);
        dest.writeString(description);
        dest.writeTypedList(times);
    }
}
