package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.services.IDownloader;

/**
 * What a caller of IDownloader.download hands in besides the completion listener: it hears the
 * download's progress.
 */
public interface DownloadProgressListener extends IDownloader.ProgressListener {
}
