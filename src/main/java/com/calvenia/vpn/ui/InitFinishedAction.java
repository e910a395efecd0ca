package com.calvenia.vpn.ui;

import com.calvenia.vpn.manager.init.InitManager;

/**
 * Posted by SplashActivity when the init steps had already finished (the app was started again):
 * there is nothing left to wait for, so the splash goes on to the main screen.
 */
public final class InitFinishedAction implements Runnable {

    public final InitManager manager;
    public final SplashActivity activity;

    public InitFinishedAction(InitManager manager, SplashActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The splash may have been closed while this waited in the queue.
        if (manager.finished && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.navigateToMain();
        }
    }
}
