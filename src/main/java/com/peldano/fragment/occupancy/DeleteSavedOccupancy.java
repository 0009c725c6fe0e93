/*
 * Removes one saved facility from the occupancy table, as a Runnable that OccupancyFragment runs
 * on a thread and joins. The caller owns the database handle, and it is not closed here.
 */
package com.peldano.fragment.occupancy;

import com.peldano.model.persistance.OccupanciesEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;

public class DeleteSavedOccupancy implements Runnable {

    private SQLPersistenceDatabase occupancyDatabase;
    private String id;

    DeleteSavedOccupancy(String id, SQLPersistenceDatabase occupancyDatabase) {
        this.occupancyDatabase = occupancyDatabase;
        this.id = id;
    }

    @Override
    public void run() {
        OccupanciesEntity occupanciesEntity = new OccupanciesEntity();
        occupanciesEntity.setFacilityId(id);
        occupancyDatabase.databaseAccess().deleteOccupancy(occupanciesEntity);
    }

}
