/*
 * Declares the lookups, delete and insert on the record table. RecordDao_Impl runs each one with
 * the same SQL and binds the parameters by position.
 */
package com.calvenia.datacenter.services.download.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.calvenia.datacenter.services.download.db.entity.TRecord;

@Dao
public interface RecordDao {
    /**
     * file_name has a non-unique index, so several rows may match; LIMIT 1 returns one of them, or
     * null when none match.
     */
    @Query("SELECT * FROM record WHERE file_name = :fileName LIMIT 1")
    TRecord findByFileName(String fileName);

    @Query("SELECT * FROM record WHERE url = :url LIMIT 1")
    TRecord findByUrl(String url);

    @Query("DELETE FROM record WHERE id = :id")
    void deleteById(long id);

    /** A record for the same URL is replaced. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(TRecord record);
}
