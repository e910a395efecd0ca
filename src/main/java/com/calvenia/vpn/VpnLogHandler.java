package com.calvenia.vpn;

import com.calvenia.vpn.manager.clash.ClashLogManager;
import com.github.kr328.clash.common.log.Log;
import com.github.kr328.clash.core.model.LogMessage;

import java.util.Date;

/**
 * Receives the Clash modules' own log lines and hands them to ClashLogManager, so they show in the
 * app's Clash log next to the core's lines.
 */
public class VpnLogHandler implements Log.Handler {

    @Override
    public void handle(LogMessage.Level level, String message, Throwable throwable) {
        String text = throwable == null ? message : message + ": " + throwable;
        ClashLogManager.getInstance().add(new LogMessage(level, text, new Date()));
    }
}
