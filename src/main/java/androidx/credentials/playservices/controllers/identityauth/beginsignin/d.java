package androidx.credentials.playservices.controllers.identityauth.beginsignin;

import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.ui.SplashActivity;

/**
 * Posted by SplashActivity when the init steps had already finished (the app was started again):
 * there is nothing left to wait for, so the splash goes on to the main screen.
 */
public final class d implements Runnable {

    public final InitManager manager;
    public final SplashActivity activity;

    public d(InitManager manager, SplashActivity activity) {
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
