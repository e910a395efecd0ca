/*
 * Runs RecordDao's queries over the RoomDatabase it is given. Both lookups go through findOne,
 * which binds one string, reads the first row and maps each column by name onto a new TRecord.
 * insert and deleteById go through write, which binds arguments by type inside a transaction and
 * returns what the statement reports.
 */
package com.calvenia.datacenter.services.download.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calvenia.datacenter.services.download.db.entity.TRecord;

/** RecordDao's queries, as room-compiler would write them (see DownloadDatabase_Impl). */
final class RecordDao_Impl implements RecordDao {
    private final RoomDatabase db;

    RecordDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public TRecord findByFileName(String fileName) {
        return findOne("SELECT * FROM record WHERE file_name = ? LIMIT 1", fileName);
    }

    @Override
    public TRecord findByUrl(String url) {
        return findOne("SELECT * FROM record WHERE url = ? LIMIT 1", url);
    }

    @Override
    public void deleteById(long id) {
        write("DELETE FROM record WHERE id = ?", id);
    }

    @Override
    public long insert(TRecord record) {
        // nullif turns an id of 0, the default of a new TRecord, into NULL so AUTOINCREMENT picks
        // the next id. content_type is widened to long because write binds only a Long, a String
        // or null.
        return write("INSERT OR REPLACE INTO `record` (`id`,`url`,`file_name`,`path`,`content_type`,`hash`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?)",
                record.id, record.url, record.file_name, record.path, (long) record.content_type, record.hash, record.create_time);
    }

    private TRecord findOne(String sql, String arg) {
        try (Cursor cursor = db.query(sql, new Object[]{arg})) {
            // With no matching row, or a null argument (url = NULL is never true), the result is
            // null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            TRecord record = new TRecord();
            record.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            record.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            record.file_name = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
            record.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
            record.content_type = cursor.getInt(cursor.getColumnIndexOrThrow("content_type"));
            record.hash = cursor.getString(cursor.getColumnIndexOrThrow("hash"));
            record.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
            return record;
        }
    }

    /** Runs an insert or delete with its arguments bound, in a transaction; returns the row id. */
    private long write(String sql, Object... args) {
        db.beginTransaction();
        try {
            SupportSQLiteStatement statement = db.compileStatement(sql);
            // Parameters are 1-based, so args[0] fills the first ?.
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    statement.bindNull(i + 1);
                } else if (args[i] instanceof Long) {
                    statement.bindLong(i + 1, (Long) args[i]);
                } else {
                    statement.bindString(i + 1, (String) args[i]);
                }
            }
            // An insert returns the new row id, or -1 if none was inserted. A delete returns the
            // number of rows removed, such as 1 for an existing id and 0 otherwise.
            long id = sql.startsWith("INSERT") ? statement.executeInsert() : statement.executeUpdateDelete();
            db.setTransactionSuccessful();
            return id;
        } finally {
            // If setTransactionSuccessful has not run, for example because a bind or execute
            // threw, this rolls the write back.
            db.endTransaction();
        }
    }
}
