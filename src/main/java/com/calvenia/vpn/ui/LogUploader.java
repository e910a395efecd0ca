/*
 * Builds the log upload as an RxJava Single, so nothing runs until it is subscribed. It then
 * assembles the whole body in memory and posts it once with OkHttp. The Single succeeds with
 * Optional.EMPTY, or fails with the read or HTTP error. The work blocks on whatever thread the
 * subscriber chooses.
 */
package com.calvenia.vpn.ui;

import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.core.Optional;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's log files (files/log and cache/log) as one plain-text body to the upload
 * address from the API config, with a short header naming the app version and device.
 */
public final class LogUploader {

    private LogUploader() {
    }

    public static Single<Optional> upload(Context context, String url) {
        return Single.fromCallable(() -> {
            StringBuilder body = new StringBuilder();
            body.append("app: ").append(AppUtils.getAppVersionName()).append(" (")
                    .append(AppUtils.getAppVersionCode()).append(")\n");
            body.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                    .append(", sdk ").append(Build.VERSION.SDK_INT).append("\n\n");
            append(body, new File(context.getFilesDir(), "log"));
            append(body, new File(context.getCacheDir(), "log"));
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(body.toString(), MediaType.get("text/plain; charset=utf-8")))
                    .build();
            // Try-with-resources closes the response. A status outside 2xx, such as 404, becomes
            // an IOException, so the Single fails instead of reporting success.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("upload failed: HTTP " + response.code());
                }
            }
            return Optional.EMPTY;
        });
    }

    private static void append(StringBuilder body, File dir) throws IOException {
        // listFiles returns null when the directory is missing or unreadable, so an absent log
        // folder adds nothing to the body.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only plain files are read, and subdirectories are skipped. Files come in listFiles
            // order, which is unspecified, and each is read whole into memory.
            if (file.isFile()) {
                body.append("== ").append(file.getName()).append('\n');
                body.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).append('\n');
            }
        }
    }
}
