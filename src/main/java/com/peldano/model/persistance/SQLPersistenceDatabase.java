/*
 * Declares the Room database of occupancy, notification and campus tables at schema version 5,
 * exposing one DAO.
 */
package com.peldano.model.persistance;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {OccupanciesEntity.class, NotificationsEntity.class, CampusEntity.class}, version = 5)
public abstract class SQLPersistenceDatabase extends RoomDatabase {
    public abstract DataPersistanceAccess databaseAccess();
}
