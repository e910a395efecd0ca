/*
 * Builds the SQLite database behind DownloadDatabase: one table, record, with a unique index on
 * url and a plain index on file_name. createOpenHelper wraps a schema delegate in a RoomOpenHelper
 * and hands it to the configured open-helper factory. The invalidation tracker watches the same
 * table, and recordDao lazily makes the one DAO that reads and writes it.
 */
package com.calvenia.datacenter.services.download.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * What room-compiler generates for DownloadDatabase (Room.databaseBuilder finds it by this name),
 * written by hand: room-compiler 2.7.0, the version of the runtime, is not served here. Room 2.7
 * runs it in its compatibility mode (an open helper of its own).
 */
public final class DownloadDatabase_Impl extends DownloadDatabase {
    private volatile RecordDao recordDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1. Room keeps the identity hash given below in the database and compares
        // it on each open.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `file_name` TEXT, `path` TEXT, `content_type` INTEGER NOT NULL, `hash` TEXT, `create_time` INTEGER NOT NULL)");
                // Because url is unique, inserting a url already present conflicts, and the
                // REPLACE insert then removes the older row.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_record_url` ON `record` (`url`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_record_file_name` ON `record` (`file_name`)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `record`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Sets up change tracking on every opened connection, so observers of record learn
                // about writes.
                internalInitInvalidationTracker(db);
            }
        }, "download-record-1");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "record");
    }

    @Override
    public void clearAllTables() {
        performClear(true, "record");
    }

    @Override
    public RecordDao recordDao() {
        // Double-checked locking on a volatile field makes at most one RecordDao_Impl per
        // database, and takes the lock only until it exists.
        if (recordDao == null) {
            synchronized (this) {
                if (recordDao == null) {
                    recordDao = new RecordDao_Impl(this);
                }
            }
        }
        return recordDao;
    }
}
