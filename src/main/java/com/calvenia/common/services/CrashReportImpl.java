package com.calvenia.common.services;

import com.calvenia.centralhub.services.ICrashReport;

/** Keeps the signed-in user's id, so a crash report can say whose app crashed. */
public class CrashReportImpl implements ICrashReport {
    public static CrashReportImpl instance;

    public volatile String userId;

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
