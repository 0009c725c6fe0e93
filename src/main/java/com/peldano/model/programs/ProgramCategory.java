/*
 * A program category with its id, name and programs, parcelable so it can be passed between
 * Android components.
 */
package com.peldano.model.programs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProgramCategory implements Parcelable {
    public String id;
    public String category;
    public List<Programs> programs;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side
     * misaligns every later field.
     */
    protected ProgramCategory(Parcel in) {
        id = in.readString();
        category = in.readString();
        // A null program list written by writeTypedList comes back as null.
        programs = in.createTypedArrayList(Programs.CREATOR);
    }

    public static final Creator<ProgramCategory> CREATOR = new Creator<ProgramCategory>() {
        @Override
        public ProgramCategory createFromParcel(Parcel in) {
            return new ProgramCategory(in);
        }

        @Override
        public ProgramCategory[] newArray(int size) {
            return new ProgramCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(category);
        parcel.writeTypedList(programs);
    }
}
