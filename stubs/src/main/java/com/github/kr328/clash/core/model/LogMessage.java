// Stand-in for Clash for Android's core.model.LogMessage: one line of the Clash log, with its
// level, text and time.
package com.github.kr328.clash.core.model;

import java.util.Date;

public class LogMessage {
    public enum Level {
        Debug, Info, Warning, Error, Silent, Unknown
    }

    private final Level level;
    private final String message;
    private final Date time;

    public LogMessage(Level level, String message, Date time) {
        this.level = level;
        this.message = message;
        this.time = time;
    }

    public Level getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public Date getTime() {
        return time;
    }

    @Override
    public String toString() {
        return level + " " + message;
    }
}
