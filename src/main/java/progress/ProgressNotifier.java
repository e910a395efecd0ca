package progress;

import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.datacenter.services.download.DownloaderImpl;
import com.calvenia.datacenter.services.download.DownloadingTask;
import com.calvenia.datacenter.services.download.RecordLookupSubscribe;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One download progress update, run on the main thread: every caller sharing the download (each
 * block of its DownloadingTask) hears it. Nothing is told once the download has ended (the flag
 * is up), so a late update cannot follow the completion.
 */
public class ProgressNotifier implements Runnable {
    public final AtomicBoolean ended;
    public final RecordLookupSubscribe lookup;
    public final long current;
    public final long total;

    public ProgressNotifier(AtomicBoolean ended, RecordLookupSubscribe lookup, long current, long total) {
        this.ended = ended;
        this.lookup = lookup;
        this.current = current;
        this.total = total;
    }

    @Override
    public void run() {
        if (ended.get()) {
            return;
        }
        DownloaderImpl downloader = lookup.downloader;
        ArrayList<DownloadingTask.DownloadingTaskBlock> blocks;
        synchronized (downloader.tasksByUrl) {
            DownloadingTask task = downloader.tasksByUrl.get(lookup.url);
            if (task == null) {
                return;
            }
            // Copied so a listener may cancel (and so change the blocks) while being told.
            blocks = new ArrayList<>(task.blocks.values());
        }
        for (DownloadingTask.DownloadingTaskBlock block : blocks) {
            IDownloader.ProgressListener listener = block.progressListener;
            if (listener != null) {
                listener.onProgress(current, total);
            }
        }
    }
}
