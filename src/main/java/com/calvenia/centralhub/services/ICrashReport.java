package com.calvenia.centralhub.services;

/** Crash reporting: crashes are reported with the user id set here. */
public interface ICrashReport {
    void setUserId(String userId);
}
