package com.calvenia.centralhub.services;

import com.calvenia.datacenter.repository.DownloadProgressListener;

import io.reactivex.internal.operators.single.SingleSubscribeOn;

/** Downloads files into the app's download folder and remembers them, so a URL is fetched once. */
public interface IDownloader {
    /** The local path of an already downloaded file for the URL, or null. */
    String getDownloadedFilePath(String url);

    /** Looks up the stored download record of the URL. */
    SingleSubscribeOn findRecord(String url);

    /** Starts a download and returns its id; the listener hears the local path or the error. */
    long download(String url, String fileName, int mediaType, DownloadProgressListener progressListener, CompletionListener listener);

    interface ProgressListener {
        void onProgress(long current, long total);
    }

    interface CompletionListener {
        void onSuccess(IDownloader downloader, String path);

        void onFailure(IDownloader downloader, Throwable throwable);
    }
}
