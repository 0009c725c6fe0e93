/*
 * A single program with its descriptive text, type and semester ids and names, and its list of
 * time slots, parcelable for passing between Android components.
 */
package com.peldano.model.programs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Programs implements Parcelable {
    public String id;
    public String program;
    public String description;
    public String detailLink;
    public String programTypeId;
    public String programTypeName;
    public String semesterId;
    public String semesterName;
    public List<ProgramTimes> times;

    /**
     * Reads eight strings then the typed time list, the same sequence writeToParcel writes; adding
     * a field means adding it at the same spot in both methods.
     */
    protected Programs(Parcel in) {
        id = in.readString();
        program = in.readString();
        description = in.readString();
        detailLink = in.readString();
        programTypeId = in.readString();
        programTypeName = in.readString();
        semesterId = in.readString();
        semesterName = in.readString();
        // Nested slots are rebuilt through ProgramTimes.CREATOR; a null list comes back as null.
        times = in.createTypedArrayList(ProgramTimes.CREATOR);
    }

    /**
     * Android uses this creator to rebuild Programs instances and arrays from a Parcel.
     */
    public static final Creator<Programs> CREATOR = new Creator<Programs>() {
        @Override
        public Programs createFromParcel(Parcel in) {
            return new Programs(in);
        }

        @Override
        public Programs[] newArray(int size) {
            return new Programs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(program);
        parcel.writeString(description);
        parcel.writeString(detailLink);
        parcel.writeString(programTypeId);
        parcel.writeString(programTypeName);
        parcel.writeString(semesterId);
        parcel.writeString(semesterName);
        parcel.writeTypedList(times);
    }
}
