package com.peldano.model.persistance;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DataPersistanceAccess {

    /** Inserting multiple notification entities
     * @param NotificationsEntityList  notification entity list
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertMultipleNotificationEntitys(List<NotificationsEntity> NotificationsEntityList);

    /** Inserting multiple occupancy entities
     * @param OccupancyEntityList  occupancy entity list
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertMultipleOccupancyEntities(List<OccupanciesEntity> OccupancyEntityList);

    /** Inserting a single campus
     * @param campusEntity  campus entity to be inserted into the Database
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertCampusEntity(CampusEntity campusEntity);

    /** Deleting one notification
     * @param notificationsEntity  notification to be deleted from the Database
     */
    @Delete
    void deleteNotification(NotificationsEntity notificationsEntity);

    /**
     * Rows are matched by primary key only. A key with no stored row deletes nothing and is not an
     * error.
     */
    @Delete
    void deleteOccupancy(OccupanciesEntity occupanciesEntity);

    @Delete
    void deleteCampus(CampusEntity campusEntity);

    /**
     * The row is matched by notificationId, so this call cannot change a notification's id; it
     * only rewrites the other columns.
     */
    @Update
    void updateNotification(NotificationsEntity notificationsEntity);

    @Query("SELECT * FROM NotificationsEntity WHERE notificationId = :notificationId")
    NotificationsEntity fetchOneNotificationsEntitybyNotificationId(String notificationId);

    @Query("SELECT * FROM NotificationsEntity")
    List<NotificationsEntity> fetchAllNotificationEntitys();

    @Query("SELECT * FROM OccupanciesEntity")
    List<OccupanciesEntity> fetchAllSavedOccupancies();

    /**
     * Only the first row is returned. The result is null when no campus is stored.
     */
    @Query("SELECT * FROM CampusEntity")
    CampusEntity fetchSavedCampusId();
}
