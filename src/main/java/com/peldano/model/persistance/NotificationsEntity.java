/*
 * Room entity for one notification row, keyed by a required string id and carrying a nullable
 * on/off state.
 */
package com.peldano.model.persistance;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class NotificationsEntity {

    @PrimaryKey
    @NonNull
    private String notificationId;
    /**
     * Null, true or false; stored as NULL, 1 or 0.
     */
    private Boolean notificationState;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {this.notificationId = notificationId;}

    public Boolean getNotificationState() {
        return notificationState;
    }

    public void setNotificationState(Boolean notificationState) {this.notificationState = notificationState;}
}
