/*
 * Calls the downloader's startDownload with the arguments it was built with. It then stores the
 * key that call returns on the wrapper registered under id, locking wrappersById for the lookup
 * and the write.
 */
package com.calvenia.datacenter.services.download;

import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.datacenter.repository.DownloadProgressListener;

import io.reactivex.functions.Action;

/**
 * The scheduled half of DownloaderImpl.download: starts (or joins) the transfer and keeps the
 * returned key on the call's wrapper, so cancelById can reach the caller's block.
 */
public final class ScheduledDownloadAction implements Action {

    public final DownloaderImpl downloader;
    public final long id;
    public final String url;
    public final String fileName;
    public final int mediaType;
    public final DownloadProgressListener progressListener;
    public final IDownloader.CompletionListener completionListener;

    public ScheduledDownloadAction(DownloaderImpl downloader, long id, String url, String fileName, int mediaType,
            DownloadProgressListener progressListener, IDownloader.CompletionListener completionListener) {
        this.downloader = downloader;
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.mediaType = mediaType;
        this.progressListener = progressListener;
        this.completionListener = completionListener;
    }

    @Override
    public void run() {
        // This runs outside the wrappersById lock, so a cancel can slip in before the key is
        // stored.
        String key = downloader.startDownload(url, fileName, mediaType, progressListener, completionListener);
        synchronized (downloader.wrappersById) {
            DownloaderImpl.DownloadWrapper wrapper = downloader.wrappersById.get(id);
            // When no wrapper is registered under id, the key is not kept anywhere.
            if (wrapper != null) {
                wrapper.taskKey = key;
            }
        }
    }
}
