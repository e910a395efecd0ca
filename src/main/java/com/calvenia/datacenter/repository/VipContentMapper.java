/*
 * Holds two unrelated roles whose fields are set by whichever constructor was used; each
 * constructor nulls the other role's fields. The Function role reads content and bean only, while
 * the download role reads url and listener and hands the transfer to the io scheduler. The
 * transfer writes into a temporary file beside the target and renames it only after the stream has
 * been read to its end. Progress goes from that worker thread to the main thread, and a shared
 * cancellation flag is checked once per buffer read.
 */
package com.calvenia.datacenter.repository;

import com.blankj.utilcode.util.Utils;
import com.calvenia.datacenter.http.DownloadResponseBody;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean.ContentBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.repository.beans.BuyVipActivityBean;
import com.calvenia.datacenter.services.download.DownloaderImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Two roles, by constructor.
 * <ul>
 * <li>(content, bean, kind 1), a Function: fills the promotion bean with one row per loaded goods
 * (already in the order of content) and decides whether its dialog should appear.</li>
 * <li>(repository, url, listener), a SingleOnSubscribe: downloads the app's upgrade package from
 * url into the download folder, reporting progress to listener on the main thread, and emits the
 * file's path. Disposing stops the transfer.</li>
 * </ul>
 */
public final class VipContentMapper implements Function<List<PlansBean.PlanGoodsBean>, BuyVipActivityBean>, SingleOnSubscribe<String> {

    /**
     * Only the first constructor sets it from its argument; the download constructor fixes it at
     * 0, and neither role reads it.
     */
    public final int kind;
    public final List<ContentBean> content;
    public final BuyVipActivityBean bean;
    public final CommonRepository repository;
    public final String url;
    public final DownloadResponseBody.Listener listener;

    /**
     * Builds the Function role; url and listener stay null, so this instance is meant only for
     * apply.
     */
    public VipContentMapper(List<ContentBean> content, BuyVipActivityBean bean, int kind) {
        this.kind = kind;
        this.content = content;
        this.bean = bean;
        this.repository = null;
        this.url = null;
        this.listener = null;
    }

    public VipContentMapper(CommonRepository repository, String url, DownloadResponseBody.Listener listener) {
        this.kind = 0;
        this.content = null;
        this.bean = null;
        this.repository = repository;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public BuyVipActivityBean apply(List<PlansBean.PlanGoodsBean> goods) {
        // The bean is filled in place, so clearing first keeps a second apply from adding the same
        // rows twice.
        bean.activities.clear();
        for (PlansBean.PlanGoodsBean item : goods) {
            BuyVipActivityBean.ContentBean row = new BuyVipActivityBean.ContentBean();
            row.buyText = item.getName();
            // The loop does not break, so when several entries target the same goods the last
            // one's reward wins; with no match rewardText stays null.
            for (ContentBean entry : content) {
                // Compares the product id as decimal text, so id 42 matches a target of "42" only.
                if (String.valueOf(item.getProduct_id()).equals(entry.getTarget())) {
                    row.rewardText = entry.reward;
                }
            }
            bean.activities.add(row);
        }
        // False when the promotion is off or no goods were loaded, even if content had entries.
        bean.shouldShow = bean.status && !bean.activities.isEmpty();
        return bean;
    }

    @Override
    public void subscribe(SingleEmitter<String> emitter) {
        AtomicBoolean cancelled = new AtomicBoolean(false);
        // Disposing only raises the flag; the read loop sees it at its next buffer and aborts.
        emitter.setCancellable(() -> cancelled.set(true));
        // The caller subscribes on the main thread; the transfer itself must not run there.
        Schedulers.io().scheduleDirect(() -> {
            try {
                String path = downloadApk(cancelled);
                // A cancel that lands after the last read emits nothing, though the file is
                // already saved.
                if (!cancelled.get()) {
                    emitter.onSuccess(path);
                }
            } catch (Throwable e) {
                // I/O failures, including the "canceled" abort, become ApiException with code -2;
                // tryOnError drops the error when the emitter is already disposed.
                emitter.tryOnError(e instanceof IOException
                        ? new ApiException(String.valueOf(e.getMessage()), -2, e) : e);
            }
        });
    }

    private String downloadApk(AtomicBoolean cancelled) throws IOException {
        // For example, the target is the app's files folder, then app/download, then the name
        // DownloaderImpl builds from type 6 and the url.
        File target = new File(new File(Utils.getApp().getFilesDir(), "app/download"), DownloaderImpl.buildFilePath(6, url));
        // A partial download only ever sits in the .tmp file, never at the target path.
        File tmp = new File(target.getPath() + ".tmp");
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                // A non-2xx answer fails with the HTTP status as the error code and the url in the
                // message.
                throw new ApiException(connection.getResponseMessage() + "[" + url + "]", status, null);
            }
            // This is -1 when the server sends no length; then current never equals total, and
            // only the 100 ms rule triggers reports.
            long total = connection.getContentLengthLong();
            long current = 0;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled.get()) {
                        throw new IOException("canceled");
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    // At most one report per 100 ms, plus the last one.
                    long now = System.currentTimeMillis();
                    // lastReport starts at 0, so the first chunk is always reported.
                    if (now - lastReport >= 100 || current == total) {
                        lastReport = now;
                        report(current, total);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
        // && binds tighter than ||, so this fails when an old target cannot be deleted or when the
        // rename fails.
        if (target.exists() && !target.delete() || !tmp.renameTo(target)) {
            throw new IOException("Cannot save " + target);
        }
        return target.getAbsolutePath();
    }

    private void report(long current, long total) {
        if (listener != null) {
            // current and total are captured per call, so each posted report keeps its own values.
            AndroidSchedulers.mainThread().scheduleDirect(() -> listener.onProgress(current, total));
        }
    }
}
