package com.calvenia.core.utils;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.functions.Action;

/**
 * Runs when a piece of work ends (doFinally) and flips its shared flag. Kind 3 marks a download
 * as ended, so progress updates still queued for the main thread are dropped
 * (progress.ProgressNotifier checks the flag).
 */
public class FlagResetAction implements Action {
    public final AtomicBoolean flag;
    public final int kind;

    public FlagResetAction(AtomicBoolean flag, int kind) {
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 3 exists: the flag goes up once the download has ended.
        flag.set(true);
    }
}
