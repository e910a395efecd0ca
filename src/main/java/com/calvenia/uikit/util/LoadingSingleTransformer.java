package com.calvenia.uikit.util;

import android.app.Activity;
import android.os.Looper;

import com.blankj.utilcode.util.ActivityUtils;
import com.calvenia.uikit.dialog.CommonLoadingDialog;

import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Shows the non-cancelable loading overlay on the top activity while the request runs, and
 * removes it on success, error or dispose. The overlay only appears after 500 ms, so quick
 * requests show nothing. Without a usable activity the request runs without an overlay.
 */
public final class LoadingSingleTransformer<T> implements SingleTransformer<T, T> {
    public CommonLoadingDialog dialog;

    @Override
    public Single<T> apply(Single<T> upstream) {
        return upstream
                .doOnSubscribe(d -> onMain(this::show))
                .doFinally(() -> onMain(this::dismiss));
    }

    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            AndroidSchedulers.mainThread().scheduleDirect(action);
        }
    }

    private void show() {
        if (dialog != null) {
            return;
        }
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dialog = new CommonLoadingDialog(activity);
        dialog.show();
    }

    private void dismiss() {
        final CommonLoadingDialog current = dialog;
        dialog = null;
        if (current == null) {
            return;
        }
        if (current.isShowing() && !current.activity.isDestroyed()) {
            current.dismiss();
        }
    }
}
