/*
 * Implements the DataPersistanceAccess queries against a RoomDatabase for the NotificationsEntity,
 * OccupanciesEntity and CampusEntity tables. The constructor builds one statement adapter per
 * write operation. Each adapter pairs a SQL string with a bind method that copies entity fields
 * into numbered placeholders, and each write method wraps its adapter call in a database
 * transaction. Read methods bind their arguments into a pooled RoomSQLiteQuery, run it, and turn
 * cursor rows into entities with the private convert methods. Every read closes its cursor and
 * releases its query in a finally block, so both happen even if conversion throws.
 */
package com.peldano.model.persistance;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataPersistanceAccess_Impl implements DataPersistanceAccess {
    // Database that every adapter and query runs against; it also owns the transactions the write
    // methods begin and end.
    private final RoomDatabase __db;

    // Insertion adapters, one per table, each built once in the constructor and reused for every
    // insert call.
    private final EntityInsertionAdapter __insertionAdapterOfNotificationsEntity;

    private final EntityInsertionAdapter __insertionAdapterOfOccupanciesEntity;

    private final EntityInsertionAdapter __insertionAdapterOfCampusEntity;

    // Deletion adapters bind only the primary key of the entity they are given.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNotificationsEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOccupanciesEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCampusEntity;

    // Single update adapter; only notifications support updates.
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfNotificationsEntity;

    public DataPersistanceAccess_Impl(RoomDatabase __db) {
        this.__db = __db;
        // With OR ABORT, inserting a notificationId that already exists raises a constraint error
        // instead of replacing the stored row.
        this.__insertionAdapterOfNotificationsEntity = new EntityInsertionAdapter<NotificationsEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `NotificationsEntity`(`notificationId`,`notificationState`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NotificationsEntity value) {
                // A null id is bound as SQL NULL; the table declares notificationId NOT NULL, so
                // the database rejects such a row.
                if (value.getNotificationId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getNotificationId());
                }
                // The nullable Boolean state is stored as INTEGER: true binds 1, false binds 0 and
                // null stays NULL, e.g. Boolean.FALSE binds 0.
                final Integer _tmp;
                if (value.getNotificationState() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getNotificationState() ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
            }
        };
        // Occupancy rows hold only facilityId, which is also their primary key.
        this.__insertionAdapterOfOccupanciesEntity = new EntityInsertionAdapter<OccupanciesEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `OccupanciesEntity`(`facilityId`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OccupanciesEntity value) {
                if (value.getFacilityId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFacilityId());
                }
            }
        };
        this.__insertionAdapterOfCampusEntity = new EntityInsertionAdapter<CampusEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `CampusEntity`(`campusId`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CampusEntity value) {
                // campusId is a primitive int, so it is always bound as a number; an entity whose
                // id was never set binds 0.
                stmt.bindLong(1, value.getCampusId());
            }
        };
        // Deletes match on the primary key alone, so the entity's other fields are ignored, and a
        // key with no matching row deletes nothing.
        this.__deletionAdapterOfNotificationsEntity = new EntityDeletionOrUpdateAdapter<NotificationsEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `NotificationsEntity` WHERE `notificationId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NotificationsEntity value) {
                if (value.getNotificationId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getNotificationId());
                }
            }
        };
        this.__deletionAdapterOfOccupanciesEntity = new EntityDeletionOrUpdateAdapter<OccupanciesEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `OccupanciesEntity` WHERE `facilityId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OccupanciesEntity value) {
                if (value.getFacilityId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFacilityId());
                }
            }
        };
        this.__deletionAdapterOfCampusEntity = new EntityDeletionOrUpdateAdapter<CampusEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `CampusEntity` WHERE `campusId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CampusEntity value) {
                stmt.bindLong(1, value.getCampusId());
            }
        };
        // The update writes both columns and finds the row by its current notificationId, so slots
        // 1 and 3 get the same value and this statement never changes the key.
        this.__updateAdapterOfNotificationsEntity = new EntityDeletionOrUpdateAdapter<NotificationsEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `NotificationsEntity` SET `notificationId` = ?,`notificationState` = ? WHERE `notificationId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NotificationsEntity value) {
                if (value.getNotificationId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getNotificationId());
                }
                final Integer _tmp;
                if (value.getNotificationState() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getNotificationState() ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                // Placeholder 3 feeds the WHERE clause; an entity whose id matches no row updates
                // nothing.
                if (value.getNotificationId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getNotificationId());
                }
            }
        };
    }

    @Override
    public void insertMultipleNotificationEntitys(
            List<NotificationsEntity> NotificationsEntityList) {
        // The whole list goes in one transaction: if any element aborts on a duplicate key, the
        // exception skips setTransactionSuccessful, endTransaction rolls back, and no element of
        // the list is kept.
        __db.beginTransaction();
        try {
            __insertionAdapterOfNotificationsEntity.insert(NotificationsEntityList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertMultipleOccupancyEntities(List<OccupanciesEntity> OccupancyEntityList) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfOccupanciesEntity.insert(OccupancyEntityList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertCampusEntity(CampusEntity campusEntity) {
        __db.beginTransaction();
        try {
            // A campusId already present aborts the insert and throws, and the transaction is
            // rolled back in the finally block.
            __insertionAdapterOfCampusEntity.insert(campusEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteNotification(NotificationsEntity notificationsEntity) {
        __db.beginTransaction();
        try {
            // handle binds the entity and runs the DELETE; the affected-row count it returns is
            // discarded here.
            __deletionAdapterOfNotificationsEntity.handle(notificationsEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteOccupancy(OccupanciesEntity occupanciesEntity) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfOccupanciesEntity.handle(occupanciesEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteCampus(CampusEntity campusEntity) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfCampusEntity.handle(campusEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateNotification(NotificationsEntity notificationsEntity) {
        __db.beginTransaction();
        try {
            // The row count from the update is discarded, so a missing row gives no signal to the
            // caller.
            __updateAdapterOfNotificationsEntity.handle(notificationsEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public NotificationsEntity fetchOneNotificationsEntitybyNotificationId(String notificationId) {
        final String _sql = "SELECT * FROM NotificationsEntity WHERE notificationId = ?";
        // acquire takes a pooled query sized for one argument; the release in the finally block
        // returns it to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (notificationId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, notificationId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Only the first row is read, since notificationId is the primary key; with no match
            // the method returns null.
            if(_cursor.moveToFirst()) {
                return convertNotificationsEntity(_cursor);
            }
            return null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<NotificationsEntity> fetchAllNotificationEntitys() {
        final String _sql = "SELECT * FROM NotificationsEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // The cursor count presizes the list; an empty table yields an empty list, not null.
            final List<NotificationsEntity> _result = new ArrayList<NotificationsEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final NotificationsEntity _item;
                _item = convertNotificationsEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<OccupanciesEntity> fetchAllSavedOccupancies() {
        final String _sql = "SELECT * FROM OccupanciesEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<OccupanciesEntity> _result = new ArrayList<OccupanciesEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final OccupanciesEntity _item;
                _item = convertOccupanciesEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public CampusEntity fetchSavedCampusId() {
        final String _sql = "SELECT * FROM CampusEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Only the first campus row is converted, and an empty table gives null; any further
            // rows in CampusEntity are not read.
            if(_cursor.moveToFirst()) {
                return convertCampusEntity(_cursor);
            }
            return null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Builds one NotificationsEntity from the cursor's current row without moving the cursor, so
    // callers must position it first.
    private NotificationsEntity convertNotificationsEntity(Cursor _cursor) {
        // Retrieve index of the column
        final int _cursorIndexOfNotificationId = _cursor.getColumnIndex("notificationId");
        final int _cursorIndexOfNotificationState = _cursor.getColumnIndex("notificationState");

        // Converts data from the database into an actual object
        final NotificationsEntity _item;
        _item = new NotificationsEntity();
        // getColumnIndex returns -1 for a column missing from the result, and the field then keeps
        // its default null.
        if (_cursorIndexOfNotificationId != -1) {
            _item.setNotificationId(_cursor.getString(_cursorIndexOfNotificationId));
        }
        if (_cursorIndexOfNotificationState != -1) {
            final Boolean _tmpNotificationState;
            final Integer _tmp;
            // A stored NULL reads back as null; any other integer becomes true when non-zero, so 1
            // gives true and 0 gives false.
            if (_cursor.isNull(_cursorIndexOfNotificationState)) {
                _tmp = null;
            } else {
                _tmp = _cursor.getInt(_cursorIndexOfNotificationState);
            }
            _tmpNotificationState = _tmp == null ? null : _tmp != 0;
            _item.setNotificationState(_tmpNotificationState);
        }
        return _item;
    }

    // Reads facilityId from the current row, leaving it null if the column is absent.
    private OccupanciesEntity convertOccupanciesEntity(Cursor _cursor) {
        // Retrieves index of the column
        final int _cursorIndexOfFacilityId = _cursor.getColumnIndex("facilityId");

        // Converts data from the database into an actual object
        final OccupanciesEntity _item;
        _item = new OccupanciesEntity();
        if (_cursorIndexOfFacilityId != -1) {
            _item.setFacilityId(_cursor.getString(_cursorIndexOfFacilityId));
        }
        return _item;
    }

    // Reads campusId from the current row; if the column is absent, the entity keeps campusId 0.
    private CampusEntity convertCampusEntity(Cursor _cursor) {
        final int _cursorIndexOfCampusId = _cursor.getColumnIndex("campusId");
        final CampusEntity _item;
        _item = new CampusEntity();
        if (_cursorIndexOfCampusId != -1) {
            _item.setCampusId(_cursor.getInt(_cursorIndexOfCampusId));
        }
        return _item;
    }
}
