/*
 * Room entity for a single campus row whose only column, campusId, is also its integer primary
 * key.
 */
package com.peldano.model.persistance;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class CampusEntity {

    @PrimaryKey
    public int campusId;

    public int getCampusId() {
        return campusId;
    }

    public void setCampusId(int campusId) {
        this.campusId = campusId;
    }
}
