/*
 * Holds a notification category code paired with an accept-notifications flag, both settable after
 * construction.
 */
package com.peldano.fragment.drawerfragments;

public class PushNotificationDataSendModel {
    private String notification_category_code;
    private Boolean accept_notifications;

    /**
     * Stores the arguments as given; the flag is a boxed Boolean, so null is kept as null rather
     * than becoming false.
     */
    public PushNotificationDataSendModel(String category_code,Boolean notification_receive_status ){
        this.notification_category_code = category_code;
        this.accept_notifications = notification_receive_status;
    }

    public String getCategoryCode() { return notification_category_code; }
    public void setCategoryCode(String categoryCode) { notification_category_code = categoryCode; }

    public Boolean getNotificationState() { return accept_notifications; }
    public void setNotificationState(Boolean updatedState) { accept_notifications = updatedState; }
}
