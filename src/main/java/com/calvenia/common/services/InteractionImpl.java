package com.calvenia.common.services;

import android.os.SystemClock;

import com.calvenia.centralhub.services.IInteraction;

/** Remembers when the user last touched the app (for idle checks). */
public class InteractionImpl implements IInteraction {
    public static InteractionImpl instance;

    /** SystemClock.elapsedRealtime() of the last interaction; 0 before the first. */
    public volatile long lastInteractionAt;

    @Override
    public void onInteraction() {
        lastInteractionAt = SystemClock.elapsedRealtime();
    }
}
