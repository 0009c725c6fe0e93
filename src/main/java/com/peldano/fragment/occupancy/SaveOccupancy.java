/*
 * Stores one facility id as a saved occupancy, as a Runnable that OccupancyFragment runs on a
 * thread and joins. The caller owns the database handle, which stays open.
 */
package com.peldano.fragment.occupancy;

import com.peldano.model.persistance.OccupanciesEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;

import java.util.ArrayList;
import java.util.List;

public class SaveOccupancy implements Runnable {

    private SQLPersistenceDatabase occupancyDatabase;
    private String facilityId;

    SaveOccupancy(String facilityId, SQLPersistenceDatabase occupancyDatabase) {
        this.occupancyDatabase = occupancyDatabase;
        this.facilityId = facilityId;
    }

    @Override
    public void run() {
        // The single entity is wrapped in a one-element list because the insert call takes a list.
        List<OccupanciesEntity> occupanciesToSave = new ArrayList<>();
        OccupanciesEntity occupanciesEntity = new OccupanciesEntity();
        occupanciesEntity.setFacilityId(facilityId);
        occupanciesToSave.add(occupanciesEntity);
        occupancyDatabase.databaseAccess().insertMultipleOccupancyEntities(occupanciesToSave);
    }

}
