/*
 * Tests the downloader service against the APK served by the stub server, with an upgrade offered
 * before each test. Each download call gets its own Result listener, and the test polls that
 * listener through the base class's waitFor, which runs the main looper. The hold helper parks a
 * latch-waiting task on RxJava's single scheduler, so work queued after it there stays blocked
 * until the test releases it. This lets the tests pin down when callers join a transfer and when
 * its answer arrives. Assertions compare the saved bytes and stored hash, count the stub server's
 * APK requests, and inspect DownloaderImpl's tasksByUrl map.
 */
package com.calvenia.vpn.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.services.download.DownloaderImpl;
import com.calvenia.datacenter.services.download.db.entity.TRecord;
import com.stridedrift.silver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;

import io.reactivex.schedulers.Schedulers;
import stubserver.Upgrades;

/** The downloader service (IDownloader) against the stub server's APK. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest extends UpgradeTestBase {
    /**
     * Built in offerApk before every test from the running server's base address plus
     * Upgrades.APK_PATH, so it points at whatever port the server picked.
     */
    private String url;

    /** One caller's answer. */
    static class Result implements IDownloader.CompletionListener {
        /**
         * Both fields are volatile so that a write from whichever thread delivers the answer is
         * seen by the test thread polling done().
         */
        volatile String path;
        volatile Throwable error;

        public void onSuccess(IDownloader downloader, String path) {
            this.path = path;
        }

        public void onFailure(IDownloader downloader, Throwable throwable) {
            this.error = throwable;
        }

        /**
         * True once either callback has fired, which makes it usable directly as a waitFor
         * condition.
         */
        boolean done() {
            return path != null || error != null;
        }
    }

    @Before
    public void offerApk() {
        // The offer is made before the URL is built, so each test finds the APK ready to fetch.
        server.state.upgrades.offer("2.0.0", "notes", false, false, null);
        url = server.url() + Upgrades.APK_PATH;
    }

    /**
     * Looks the service up on every call, and the tests cast the result to DownloaderImpl to reach
     * tasksByUrl and cancelById.
     */
    private static IDownloader downloader() {
        return CentralHub.getService(IDownloader.class);
    }

    /** Holds the downloader's scheduler (its database work and its answers) until released. */
    private static CountDownLatch hold() {
        CountDownLatch latch = new CountDownLatch(1);
        // The lambda occupies the single scheduler's one thread until the latch is counted down,
        // so anything scheduled there afterwards queues behind it.
        Schedulers.single().scheduleDirect(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, so the scheduler thread still sees the
                // interruption.
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    @Test
    public void downloadSavesCheckedFileAndReusesItAfterRestart() throws Exception {
        Result first = new Result();
        // A positive return is the caller's id, and the same call's result later serves for
        // cancelById. The third argument, 6 here, is checked against the file's content type, as
        // wrongContentTypeFails shows with 4.
        assertTrue(downloader().download(url, "app.apk", 6, null, first) > 0);
        waitFor(first::done);
        assertNull(first.error);
        // The saved file sits under the app's download/apk folder and keeps an .apk suffix.
        assertTrue(first.path.endsWith(".apk") && first.path.contains("/app/download/apk/"));
        byte[] bytes = Files.readAllBytes(Paths.get(first.path));
        assertArrayEquals(server.state.upgrades.apk, bytes);
        // findRecord yields a single holding an Optional, and blockingGet waits for the database
        // read.
        Optional<TRecord> record = (Optional<TRecord>) downloader().findRecord(url).blockingGet();
        StringBuilder sha = new StringBuilder();
        // Lowercase hex with two digits per byte, so byte 0x0a becomes "0a" and the 32-byte
        // SHA-256 digest becomes 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            sha.append(String.format("%02x", b));
        }
        assertEquals(sha.toString(), record.value.hash);

        // A new process opens the same database ("download") and finds the file without fetching.
        IDownloader restarted = new DownloaderImpl();
        Result again = new Result();
        restarted.download(url, "app.apk", 6, null, again);
        waitFor(again::done);
        assertEquals(first.path, again.path);
        assertEquals(first.path, restarted.getDownloadedFilePath(url));
        // A request count still at 1 proves the second instance answered from the stored record
        // and file without touching the network.
        assertEquals(1, server.state.upgrades.apkRequests);
    }

    @Test
    public void fileNameRecordWhoseFileWasDeletedIsFetchedAgain() throws Exception {
        Result first = new Result();
        downloader().download(url, null, 6, null, first);
        waitFor(first::done);
        // The record's file_name is what a later caller can pass to ask for the same file by name.
        String name = ((Optional<TRecord>) downloader().findRecord(url).blockingGet()).value.file_name;
        Files.delete(Paths.get(first.path));
        // The same file at another address, asked for by its name.
        Result again = new Result();
        // Swapping the host gives a different URL string for the same server, so only the name can
        // match the old record. Its file is gone, so the bytes are fetched again and the request
        // count reaches 2.
        downloader().download(url.replace("127.0.0.1", "localhost"), name, 6, null, again);
        waitFor(again::done);
        assertNull(again.error);
        assertTrue(Files.exists(Paths.get(again.path)));
        assertEquals(2, server.state.upgrades.apkRequests);
    }

    @Test
    public void callersOfOneUrlShareTheTransferAndEachCancelsItsOwn() throws Exception {
        // Held before both calls, so neither caller's database work can run until start is
        // released.
        CountDownLatch start = hold();
        Result a = new Result();
        Result b = new Result();
        long idA = downloader().download(url, null, 6, null, a);
        downloader().download(url, null, 6, null, b);
        // Both join before the transfer's answer can be delivered.
        CountDownLatch answer = hold();
        start.countDown();
        // Waits until the single task for this URL holds two caller blocks.
        waitFor(() -> ((DownloaderImpl) downloader()).tasksByUrl.get(url) != null
                && ((DownloaderImpl) downloader()).tasksByUrl.get(url).blocks.size() == 2);
        ((DownloaderImpl) downloader()).cancelById(idA);
        // Cancelling answers the cancelled caller at once with code -1, before the held answer is
        // released.
        assertEquals(-1, ((ApiException) a.error).code);
        answer.countDown();
        waitFor(b::done);
        assertTrue(Files.exists(Paths.get(b.path)));
        // The cancelled caller never receives a path, even though the shared transfer finishes for
        // the other caller with one request.
        assertNull(a.path);
        assertEquals(1, server.state.upgrades.apkRequests);
    }

    @Test
    public void cancellingTheLastCallerDropsTheTransfer() throws Exception {
        Result a = new Result();
        long id = downloader().download(url, null, 6, null, a);
        // Holds the answer so the cancellation lands while the transfer is still in flight.
        CountDownLatch answer = hold();
        waitFor(() -> !((DownloaderImpl) downloader()).tasksByUrl.isEmpty());
        ((DownloaderImpl) downloader()).cancelById(id);
        assertEquals(-1, ((ApiException) a.error).code);
        // With its last caller gone, the URL's task leaves tasksByUrl immediately.
        assertTrue(((DownloaderImpl) downloader()).tasksByUrl.isEmpty());
        answer.countDown();
        // After the answer is released, no record exists, so the dropped transfer stored nothing.
        assertNull(((Optional<TRecord>) downloader().findRecord(url).blockingGet()).value);
        assertNull(a.path);
    }

    @Test
    public void wrongContentTypeFails() throws Exception {
        Result apk = new Result();
        downloader().download(url, null, 6, null, apk);
        waitFor(apk::done);
        Result asFile = new Result();
        // The same URL, already saved by the first call, is now asked for with 4 instead of 6 and
        // ends in a failure carrying the wrong-content-type string.
        downloader().download(url, null, 4, null, asFile);
        waitFor(asFile::done);
        assertEquals(app.getString(R.string.datacenter_download_wrong_content_type), asFile.error.getMessage());
    }
}
