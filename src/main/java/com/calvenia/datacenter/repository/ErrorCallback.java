package com.calvenia.datacenter.repository;

import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.tencent.mmkv.MMKV;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

/**
 * Which role is played depends on kind. As a Consumer of Throwable: 11 logs a failure to open
 * the download database, 19 is the global RxJava error handler (errors that reach no subscriber
 * are logged instead of crashing the app). As a SingleOnSubscribe, 20 is the job that runs once
 * per installed version: it records the version as installed and emits true.
 */
public final class ErrorCallback implements Consumer<Throwable>, SingleOnSubscribe<Boolean> {

    public static final String TAG = "com.calvenia.datacenter.repository.ErrorCallback";

    public final int kind;

    public ErrorCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable throwable) {
        switch (kind) {
            case 11:
                log("open download database failed", throwable);
                return;
            case 19:
            default:
                // The wrappers RxJava adds carry no information of their own.
                Throwable cause = throwable;
                if ((cause instanceof UndeliverableException || cause instanceof OnErrorNotImplementedException)
                        && cause.getCause() != null) {
                    cause = cause.getCause();
                }
                log("undeliverable rx error", cause);
        }
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) {
        MMKV.mmkvWithID("common").putInt("installed_version_code", AppUtils.getAppVersionCode());
        emitter.onSuccess(Boolean.TRUE);
    }

    static void log(String message, Throwable throwable) {
        try {
            CentralHub.getService(ILogger.class).error(TAG, message, throwable);
        } catch (IllegalStateException e) {
            // Errors can arrive before the logger is registered.
            Log.e(TAG, message, throwable);
        }
    }
}
