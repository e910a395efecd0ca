package com.calvenia.centralhub.services;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

/**
 * Runs one-off jobs the first time a new app version starts ("install"). Jobs are scheduled at
 * start-up and run when the splash step calls {@link #install()}.
 */
public interface IInstallHelper {
    /**
     * The returned Single emits true when the job was queued for the next install, false when
     * this version is already installed and the job is skipped.
     */
    SingleSubscribeOn schedule(Single job);

    /** Runs the queued jobs, then records this version as installed. Emits true when done. */
    Single install();
}
