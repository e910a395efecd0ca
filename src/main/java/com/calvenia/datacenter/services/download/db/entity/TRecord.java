package com.calvenia.datacenter.services.download.db.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A finished download: the URL, the file name it was asked for (lower case), where the file lies
 * under the download folder and its media type.
 */
@Entity(tableName = "record", indices = {@Index(value = "url", unique = true), @Index("file_name")})
public class TRecord {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String url;
    public String file_name;
    /** Relative to the download folder. */
    public String path;
    public int content_type;
    /** The file's SHA-256 hex. */
    public String hash;
    public long create_time;

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public int getContentType() {
        return content_type;
    }
}
