/*
 * Runs once the transfer succeeds, receiving the file's hash. It first writes the record and keeps
 * any failure instead of throwing it. It then removes the task from the downloader's map under
 * that map's lock and calls every block's listener outside the lock, choosing success or failure
 * for all of them alike.
 */
package com.calvenia.datacenter.services.download;

import androidx.room.RoomDatabase;

import com.calvenia.datacenter.db.BaseDatabaseHelper;
import com.calvenia.datacenter.db.DatabaseException;
import com.calvenia.datacenter.services.download.db.DownloadDatabase;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;
import com.calvenia.datacenter.services.download.db.entity.TRecord;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

/**
 * Ends a finished transfer: the file's record is stored (under the file's hash as its name), the
 * task is dropped and every caller sharing it hears the file's path. A record that cannot be
 * stored fails the callers instead.
 */
public final class DownloadSuccessConsumer implements Consumer<String> {

    public final DownloaderImpl downloader;
    public final String url;
    public final int contentType;
    public final String relativePath;
    public final String absolutePath;

    public DownloadSuccessConsumer(DownloaderImpl downloader, String url, int contentType, String relativePath, String absolutePath) {
        this.downloader = downloader;
        this.url = url;
        this.contentType = contentType;
        this.relativePath = relativePath;
        this.absolutePath = absolutePath;
    }

    @Override
    public void accept(String hash) {
        // Catching here lets the task still be removed and its callers still hear an outcome when
        // the insert fails.
        Throwable failure = null;
        try {
            insertRecord(hash);
        } catch (DatabaseException | RuntimeException e) {
            failure = e;
        }
        DownloadingTask task;
        synchronized (downloader.tasksByUrl) {
            // Once removed, a later request for this url can no longer join the finished task.
            task = downloader.tasksByUrl.remove(url);
        }
        // Null when the task was already removed elsewhere, so there is nobody to notify.
        if (task == null) {
            return;
        }
        // A copy lets listeners change the task's blocks while the loop runs.
        for (DownloadingTask.DownloadingTaskBlock block : new ArrayList<>(task.blocks.values())) {
            if (failure == null) {
                block.completionListener.onSuccess(downloader, absolutePath);
            } else {
                block.completionListener.onFailure(downloader, failure);
            }
        }
    }

    private void insertRecord(String hash) throws DatabaseException {
        BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
        RoomDatabase db = helper.database;
        if (db == null) {
            throw new DatabaseException("DB not open!");
        }
        TRecord record = new TRecord();
        record.url = url;
        // The stored name is the hash in lower case, and a null hash stays null.
        record.file_name = hash == null ? null : hash.toLowerCase();
        record.hash = hash;
        record.path = relativePath;
        record.content_type = contentType;
        record.create_time = System.currentTimeMillis();
        // The count is raised around the insert and lowered in finally, even when the insert
        // throws.
        helper.useCount.getAndIncrement();
        try {
            ((DownloadDatabase) db).recordDao().insert(record);
        } finally {
            helper.useCount.getAndDecrement();
        }
    }
}
