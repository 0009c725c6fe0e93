/*
 * Concrete Room database for the three entity tables that creates, validates and clears their
 * SQLite tables and hands out one DataPersistanceAccess_Impl. createOpenHelper sets up a
 * RoomOpenHelper delegate that creates the tables on a fresh database, drops them when asked, and
 * checks their shape after migrations. The helper itself is built from the factory in the supplied
 * DatabaseConfiguration. The invalidation tracker watches the same three tables, and onOpen
 * initialises it on the opened database before notifying registered callbacks. The DAO is created
 * on first request and then reused.
 */
package com.peldano.model.persistance;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SQLPersistenceDatabase_Impl extends SQLPersistenceDatabase {
    // Volatile so that a DAO published under the lock in databaseAccess is seen fully built by
    // threads that read it without locking.
    private volatile DataPersistanceAccess _dataPersistanceAccess;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 5 matches the @Database version; RoomOpenHelper compares the
        // trailing hash strings with the one stored in the database to detect a schema mismatch.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags here must agree with the TableInfo expectations
                // in validateMigration, or opening after a migration throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `OccupanciesEntity` (`facilityId` TEXT NOT NULL, PRIMARY KEY(`facilityId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationsEntity` (`notificationId` TEXT NOT NULL, `notificationState` INTEGER, PRIMARY KEY(`notificationId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CampusEntity` (`campusId` INTEGER NOT NULL, PRIMARY KEY(`campusId`))");
                // room_master_table keeps the schema hash so a later open can detect a database
                // built from a different schema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a24d49fc21cf4bf549d988fb637dbb68\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity tables are dropped; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `OccupanciesEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `NotificationsEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `CampusEntity`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null-checked because no callbacks may have been registered.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the opened database and initialises the invalidation tracker on it, then
                // notifies each registered callback in order.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Compares the structure of each entity with the structure of its table in the database

                // Occupancy table validation
                final HashMap<String, TableInfo.Column> _columnsOccupanciesEntity = new HashMap<String, TableInfo.Column>(1);
                // Column arguments are the name, declared type, not-null flag and primary-key
                // position; position 1 marks the first key column and 0 a non-key column, as for
                // notificationState.
                _columnsOccupanciesEntity.put("facilityId", new TableInfo.Column("facilityId", "TEXT", true, 1));

                final HashSet<TableInfo.ForeignKey> _foreignKeysOccupanciesEntity = new HashSet<TableInfo.ForeignKey>(0);

                final HashSet<TableInfo.Index> _indicesOccupanciesEntity = new HashSet<TableInfo.Index>(0);

                final TableInfo _infoOccupanciesEntity = new TableInfo("OccupanciesEntity", _columnsOccupanciesEntity, _foreignKeysOccupanciesEntity, _indicesOccupanciesEntity);

                // TableInfo.read inspects the live table; any difference in columns, foreign keys
                // or indices makes equals fail and aborts the open with an IllegalStateException.
                final TableInfo _existingOccupanciesEntity = TableInfo.read(_db, "OccupanciesEntity");

                if (! _infoOccupanciesEntity.equals(_existingOccupanciesEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle OccupanciesEntity(com.peldano.model.persistance.OccupanciesEntity).\n"
                            + " Expected:\n" + _infoOccupanciesEntity + "\n"
                            + " Found:\n" + _existingOccupanciesEntity);
                }

                // Notifications table validation
                final HashMap<String, TableInfo.Column> _columnsNotificationsEntity = new HashMap<String, TableInfo.Column>(2);
                _columnsNotificationsEntity.put("notificationId", new TableInfo.Column("notificationId", "TEXT", true, 1));
                _columnsNotificationsEntity.put("notificationState", new TableInfo.Column("notificationState", "INTEGER", false, 0));

                final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationsEntity = new HashSet<TableInfo.ForeignKey>(0);

                final HashSet<TableInfo.Index> _indicesNotificationsEntity = new HashSet<TableInfo.Index>(0);

                final TableInfo _infoNotificationsEntity = new TableInfo("NotificationsEntity", _columnsNotificationsEntity, _foreignKeysNotificationsEntity, _indicesNotificationsEntity);

                final TableInfo _existingNotificationsEntity = TableInfo.read(_db, "NotificationsEntity");

                if (! _infoNotificationsEntity.equals(_existingNotificationsEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle NotificationsEntity(com.peldano.model.persistance.NotificationsEntity).\n"
                            + " Expected:\n" + _infoNotificationsEntity + "\n"
                            + " Found:\n" + _existingNotificationsEntity);
                }

                // Campus table validation
                final HashMap<String, TableInfo.Column> _columnsCampusEntity = new HashMap<String, TableInfo.Column>(1);
                _columnsCampusEntity.put("campusId", new TableInfo.Column("campusId", "INTEGER", true, 1));

                final HashSet<TableInfo.ForeignKey> _foreignKeysCampusEntity = new HashSet<TableInfo.ForeignKey>(0);

                final HashSet<TableInfo.Index> _indicesCampusEntity = new HashSet<TableInfo.Index>(0);

                final TableInfo _infoCampusEntity = new TableInfo("CampusEntity", _columnsCampusEntity, _foreignKeysCampusEntity, _indicesCampusEntity);

                final TableInfo _existingCampusEntity = TableInfo.read(_db, "CampusEntity");

                if (! _infoCampusEntity.equals(_existingCampusEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle CampusEntity(com.peldano.model.persistance.CampusEntity).\n"
                            + " Expected:\n" + _infoCampusEntity + "\n"
                            + " Found:\n" + _existingCampusEntity);
                }
            }
        }, "a24d49fc21cf4bf549d988fb637dbb68", "fe4b4e420a595324d8ada88720204784");

        // The SQLite helper uses the configured database name and this callback, so creation,
        // upgrades and validation all go through the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();

        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers are notified of changes to these three tables only.
        return new InvalidationTracker(this, "OccupanciesEntity", "NotificationsEntity", "CampusEntity");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread unless the configuration allows main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction, so a failure leaves every table unchanged.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `OccupanciesEntity`");
            _db.execSQL("DELETE FROM `NotificationsEntity`");
            _db.execSQL("DELETE FROM `CampusEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint and a VACUUM reclaim the freed
            // space; VACUUM is skipped while an outer transaction is still open because SQLite
            // will not run it inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public DataPersistanceAccess databaseAccess() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // null check under the lock stops two threads from each building one.
        if (_dataPersistanceAccess != null) {
            return _dataPersistanceAccess;
        } else {
            synchronized (this) {
                if(_dataPersistanceAccess == null) {
                    _dataPersistanceAccess = new DataPersistanceAccess_Impl(this);
                }
                return _dataPersistanceAccess;
            }
        }
    }
}
