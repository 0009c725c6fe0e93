/*
 * Holds one notification: its id, its text and the time it was sent, all as strings. It can travel
 * between Android components as a Parcelable and also be written with Java serialization. The
 * parcel format is the three strings in the fixed order shared by the Parcel constructor and
 * writeToParcel.
 */
package com.peldano.model.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Notification implements Parcelable, Serializable {
    public String id;
    public String notification;
    public String datetime_sent;

    /**
     * The read order must match writeToParcel: id, text, then send time.
     */
    protected Notification(Parcel in) {
        id = in.readString();
        notification = in.readString();
        datetime_sent = in.readString();
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three fields in the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(notification);
        parcel.writeString(datetime_sent);
    }
}
