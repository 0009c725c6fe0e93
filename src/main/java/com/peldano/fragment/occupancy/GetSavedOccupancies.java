/*
 * Reads every saved facility id from the database on a worker thread for OccupancyFragment, which
 * starts the thread, joins it and then calls getFacilityId.
 */
package com.peldano.fragment.occupancy;

import com.peldano.model.persistance.OccupanciesEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;

import java.util.ArrayList;
import java.util.List;

public class GetSavedOccupancies implements Runnable {

    private SQLPersistenceDatabase occupancyDatabase;
    /**
     * Null until run finishes. After that it holds a fresh list, which is empty when the fetch
     * returns no rows.
     */
    private List<String> savedOccupancies;

    GetSavedOccupancies(SQLPersistenceDatabase occupancyDatabase) {
        this.occupancyDatabase = occupancyDatabase;
    }

    @Override
    public void run() {
        List<OccupanciesEntity> occupanciesEntities = occupancyDatabase.databaseAccess().fetchAllSavedOccupancies();
        List<String> savedData = new ArrayList<>();
        for (OccupanciesEntity occupanciesEntity : occupanciesEntities) {
            savedData.add(occupanciesEntity.getFacilityId());
        }
        this.savedOccupancies =  savedData;
    }

    /**
     * Call this only after the thread running run has been joined.
     */
    public List<String> getFacilityId() {
        return this.savedOccupancies;
    }

}
