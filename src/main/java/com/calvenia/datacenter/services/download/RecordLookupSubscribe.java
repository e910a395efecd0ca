package com.calvenia.datacenter.services.download;

import androidx.room.RoomDatabase;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.db.BaseDatabaseHelper;
import com.calvenia.datacenter.db.DatabaseException;
import com.calvenia.datacenter.services.download.db.DownloadDatabase;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;
import com.calvenia.datacenter.services.download.db.entity.TRecord;

import java.util.ArrayList;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * Bound to one URL of the downloader. As a SingleOnSubscribe it looks up the URL's record and
 * emits it as an Optional (empty when there is none). As a Consumer of Throwable it ends a failed
 * transfer: the task is dropped and every caller sharing it hears the failure. progress
 * .ProgressNotifier reads downloader and url to reach the task's blocks.
 */
public final class RecordLookupSubscribe implements SingleOnSubscribe<Optional<TRecord>>, Consumer<Throwable> {

    public final DownloaderImpl downloader;
    public final String url;

    public RecordLookupSubscribe(DownloaderImpl downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override
    public void subscribe(SingleEmitter<Optional<TRecord>> emitter) throws Exception {
        BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
        RoomDatabase db = helper.database;
        if (db == null) {
            throw new DatabaseException("DB not open!");
        }
        TRecord record;
        helper.useCount.getAndIncrement();
        try {
            record = ((DownloadDatabase) db).recordDao().findByUrl(url);
        } finally {
            helper.useCount.getAndDecrement();
        }
        emitter.onSuccess(new Optional<>(record));
    }

    @Override
    public void accept(Throwable throwable) {
        DownloadingTask task;
        synchronized (downloader.tasksByUrl) {
            task = downloader.tasksByUrl.remove(url);
        }
        if (task == null) {
            return;
        }
        for (DownloadingTask.DownloadingTaskBlock block : new ArrayList<>(task.blocks.values())) {
            block.completionListener.onFailure(downloader, throwable);
        }
    }
}
