package com.calvenia.datacenter.services.download.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.calvenia.datacenter.services.download.db.entity.TRecord;

/**
 * The downloads' records, in the database file "download".
 */
@Database(entities = {TRecord.class}, version = 1, exportSchema = false)
public abstract class DownloadDatabase extends RoomDatabase {
    public abstract RecordDao recordDao();
}
