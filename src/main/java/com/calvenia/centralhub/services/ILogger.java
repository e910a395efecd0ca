package com.calvenia.centralhub.services;

/** The app's log sink; each call names the tag (usually the class) the line comes from. */
public interface ILogger {
    void info(String tag, String message);

    void e(String tag, String message);

    void error(String tag, String message, Throwable throwable);
}
