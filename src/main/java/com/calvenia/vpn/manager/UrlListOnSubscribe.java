/*
 * Probes the candidate URLs one by one on an io-scheduler thread, so subscribe returns at once and
 * the Single completes later from that thread. answers sends a HEAD request with 5-second connect
 * and read timeouts. Any status from 200 to 399 counts as answering, redirects included, and any
 * exception counts as no answer. An empty list fails at once.
 */
package com.calvenia.vpn.manager;

import com.calvenia.datacenter.http.exceptions.ApiException;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Picks the first download URL that answers a HEAD request with a success status, trying them in
 * order off the main thread. Fails with ApiException code 0 when none answers.
 */
public final class UrlListOnSubscribe implements SingleOnSubscribe<String> {
    private static final int TIMEOUT_MILLIS = 5000;

    public final List<String> urls;

    public UrlListOnSubscribe(List<String> urls) {
        this.urls = urls;
    }

    @Override
    public void subscribe(SingleEmitter<String> emitter) {
        Schedulers.io().scheduleDirect(() -> {
            for (String url : urls) {
                // Checked before each probe, so a disposed subscriber stops the walk at the next
                // URL, though a probe already in flight still runs until its timeout.
                if (emitter.isDisposed()) {
                    return;
                }
                if (answers(url)) {
                    emitter.onSuccess(url);
                    return;
                }
            }
            emitter.onError(new ApiException("No download url answers", 0, null));
        });
    }

    private static boolean answers(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            return code >= 200 && code < 400;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
