package com.calvenia.vpn.manager;

import io.reactivex.functions.Action;

/**
 * Runs when an upgrade step (0 resolving the URL, 1 downloading) is disposed with its dialog:
 * the progress notification of that step goes away.
 */
public final class UpgradeDisposeAction implements Action {
    public final int step;
    public final boolean notify;

    public UpgradeDisposeAction(int step, boolean notify) {
        this.step = step;
        this.notify = notify;
    }

    @Override
    public void run() {
        if (notify) {
            LocalNotificationManager.cancelNotification();
        }
    }
}
