/*
 * Room entity whose table holds one column, the facility id, which is also the non-null primary
 * key.
 */
package com.peldano.model.persistance;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class OccupanciesEntity {

    /**
     * Room needs a non-null primary key, so every stored row must have a facilityId.
     */
    @PrimaryKey
    @NonNull
    private String facilityId;

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {this.facilityId = facilityId;}
}
