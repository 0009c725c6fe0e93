/*
 * Carries one notification category's settings for a school: name, code, opt-in flag, whether
 * opting out is allowed, and school id. It can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * with both Booleans packed as ints.
 */
package com.peldano.fragment.drawerfragments;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationDataReceiveModel implements Parcelable {

    private String notification_category_name;
    private String notification_category_code;
    private Boolean accept_notifications;
    private Boolean can_opt_out_yesno;
    private String school_id ;

    public NotificationDataReceiveModel(String notification_category_name, String notification_category_code, Boolean accept_notifications, Boolean can_opt_out_yesno, String school_id){
        this.notification_category_name = notification_category_name;
        this.notification_category_code = notification_category_code;
        this.accept_notifications = accept_notifications;
        this.can_opt_out_yesno = can_opt_out_yesno;
        this.school_id = school_id;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any int other than 1 becomes
     * false, so true goes out as 1 and comes back as true.
     */
    public NotificationDataReceiveModel(Parcel in){
        notification_category_name = in.readString();
        notification_category_code = in.readString();
        accept_notifications = in.readInt() == 1;
        can_opt_out_yesno = in.readInt() == 1;
        school_id = in.readString();
    }


    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<NotificationDataReceiveModel> CREATOR = new Parcelable.Creator<NotificationDataReceiveModel>() {

        public NotificationDataReceiveModel createFromParcel(Parcel in) {
            return new NotificationDataReceiveModel(in);
        }

        public NotificationDataReceiveModel[] newArray(int size) {
            return new NotificationDataReceiveModel[size];
        }
    };

    public String getNotificationName() {
        return notification_category_name;
    }

    public String getCategoryCode() {
        return notification_category_code;
    }

    public Boolean getAcceptNotificationStatus() {
        return accept_notifications;
    }

    public Boolean getOptStatus() {
        return can_opt_out_yesno;
    }

    public String getSchoolId() {
        return school_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notification_category_name);
        dest.writeString(notification_category_code);
        // The ternaries unbox the Booleans, so both must be non-null before writing or a
        // NullPointerException is thrown.
        dest.writeInt(accept_notifications?1:0);
        dest.writeInt(can_opt_out_yesno?1:0);
        dest.writeString(school_id);
    }
}
