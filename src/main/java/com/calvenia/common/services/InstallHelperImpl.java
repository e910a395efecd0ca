package com.calvenia.common.services;

import androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.centralhub.services.IInstallHelper;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs one-off jobs once per app version. The version last installed is kept in the "common"
 * store as installed_version_code: while it differs from this version, scheduled jobs are queued
 * and the splash step's install() runs them and then records this version.
 */
public class InstallHelperImpl implements IInstallHelper {
    public static InstallHelperImpl instance;

    public static final String KEY_INSTALLED_VERSION_CODE = "installed_version_code";

    /** The jobs waiting for install(), in the order they were scheduled. */
    public final List<Single<?>> pendingJobs = Collections.synchronizedList(new ArrayList<>());

    /**
     * The check-and-queue step is DispatchCallback kind 4. It runs on the single scheduler, like
     * install(), so a job scheduled at start-up is queued before the splash step can install.
     */
    @Override
    public SingleSubscribeOn schedule(Single job) {
        return (SingleSubscribeOn) new SingleCreate<>(new DispatchCallback(4, this, job))
                .subscribeOn(Schedulers.single());
    }

    /**
     * The jobs run one after another; each leaves the queue once it succeeded, so after a failure
     * a retry runs only what is left. The version is recorded only when all succeeded.
     */
    @Override
    public Single install() {
        return Single.defer(() -> {
            List<Single<?>> jobs;
            synchronized (pendingJobs) {
                jobs = new ArrayList<>(pendingJobs);
            }
            return Flowable.fromIterable(jobs)
                    .concatMapSingle(job -> job.doOnSuccess(result -> {
                        synchronized (pendingJobs) {
                            pendingJobs.remove(job);
                        }
                    }))
                    .ignoreElements()
                    .andThen(Single.fromCallable(() -> {
                        MMKV.mmkvWithID("common").putInt(KEY_INSTALLED_VERSION_CODE, AppUtils.getAppVersionCode()).apply();
                        return Boolean.TRUE;
                    }));
        }).subscribeOn(Schedulers.single());
    }
}
