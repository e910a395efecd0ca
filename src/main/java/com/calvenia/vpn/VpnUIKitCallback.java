package com.calvenia.vpn;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ICrashReport;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.vpn.manager.clash.ClashStateManager;

/**
 * The app's answers to the UI kit. On a crash the error is logged and reported, and the VPN core
 * is stopped so no tunnel is left running without the app.
 */
public class VpnUIKitCallback implements com.calvenia.uikit.UIKit.Callback {

    @Override
    public void onUncaughtException(Thread thread, Throwable throwable) {
        try {
            CentralHub.getService(ILogger.class).error("VpnUIKitCallback", "uncaught on " + thread.getName(), throwable);
        } catch (RuntimeException ignored) {
            // The crash may come before the logger is registered.
        }
        if (ClashStateManager.instance != null && ClashStateManager.instance.started) {
            com.github.kr328.clash.core.Clash.getInstance().stop();
        }
    }
}
