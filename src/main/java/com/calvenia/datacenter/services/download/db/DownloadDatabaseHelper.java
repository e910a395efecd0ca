/*
 * Gives one shared helper for the download database, created on first use by double-checked
 * locking on the class, with the volatile field publishing it to other threads.
 */
package com.calvenia.datacenter.services.download.db;

import com.calvenia.datacenter.db.BaseDatabaseHelper;

/**
 * Keeps the download records' database ("download"); DownloaderImpl opens it at start.
 */
public class DownloadDatabaseHelper extends BaseDatabaseHelper {

    public static volatile DownloadDatabaseHelper instance;

    public static DownloadDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadDatabaseHelper.class) {
                if (instance == null) {
                    instance = new DownloadDatabaseHelper();
                }
            }
        }
        return instance;
    }

    public DownloadDatabaseHelper() {
        // Hands the Room database class and the file name to the base helper.
        super(DownloadDatabase.class, "download");
    }
}
