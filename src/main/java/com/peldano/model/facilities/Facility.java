/*
 * Holds one facility's name, address, phone number, email, coordinates and seven daily
 * opening-hours strings, and lets Android pass it between components as a Parcelable. The only
 * constructor reads from a Parcel, so instances come from CREATOR rebuilding a parcel that
 * writeToParcel produced. Both methods handle the thirteen strings in one fixed order, and that
 * order is the whole parcel format. The coordinates are plain strings.
 */
package com.peldano.model.facilities;

import android.os.Parcel;
import android.os.Parcelable;

public class Facility implements Parcelable {
    public String facilityname;
    public String facilityaddress;
    public String phonecall;
    public String email;
    public String latitude;
    public String longitude;
    // Opening hours, hours1 = Sunday ... hours7 = Saturday (read by name from Calendar.DAY_OF_WEEK)
    public String hours1;
    public String hours2;
    public String hours3;
    public String hours4;
    public String hours5;
    public String hours6;
    public String hours7;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * swapping a field in one method but not the other shifts every later value into the wrong
     * field.
     */
    protected Facility(Parcel in) {
        facilityname = in.readString();
        facilityaddress = in.readString();
        phonecall = in.readString();
        email = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        hours1 = in.readString();
        hours2 = in.readString();
        hours3 = in.readString();
        hours4 = in.readString();
        hours5 = in.readString();
        hours6 = in.readString();
        hours7 = in.readString();
    }

    /**
     * Android uses this to rebuild a Facility from a parcel, and to size arrays when a parcel
     * holds several.
     */
    public static final Creator<Facility> CREATOR = new Creator<Facility>() {
        @Override
        public Facility createFromParcel(Parcel in) {
            return new Facility(in);
        }

        @Override
        public Facility[] newArray(int size) {
            return new Facility[size];
        }
    };

    /**
     * Zero because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(facilityname);
        parcel.writeString(facilityaddress);
        parcel.writeString(phonecall);
        parcel.writeString(email);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeString(hours1);
        parcel.writeString(hours2);
        parcel.writeString(hours3);
        parcel.writeString(hours4);
        parcel.writeString(hours5);
        parcel.writeString(hours6);
        parcel.writeString(hours7);
    }
}
