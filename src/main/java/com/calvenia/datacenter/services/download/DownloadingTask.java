package com.calvenia.datacenter.services.download;

import com.calvenia.centralhub.services.IDownloader;

import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.HashMap;

/**
 * One running transfer of a URL, shared by every caller that asked for it: each caller is a
 * block with its own listeners, and the transfer is disposed when the last block is cancelled.
 * Guarded by DownloaderImpl.tasksByUrl.
 */
public class DownloadingTask {

    public final ConsumerSingleObserver observer;
    public final int contentType;
    public long nextBlockId;
    public final HashMap<Long, DownloadingTaskBlock> blocks = new HashMap<>();

    public DownloadingTask(ConsumerSingleObserver observer, int contentType) {
        this.observer = observer;
        this.contentType = contentType;
    }

    public static class DownloadingTaskBlock {
        public final IDownloader.ProgressListener progressListener;
        public final IDownloader.CompletionListener completionListener;

        public DownloadingTaskBlock(IDownloader.ProgressListener progressListener, IDownloader.CompletionListener completionListener) {
            this.progressListener = progressListener;
            this.completionListener = completionListener;
        }
    }
}
