/*
 * Holds one page of balance changes, each with an id, a description, an amount and a creation
 * time.
 */
package com.calvenia.datacenter.http.modules.base.user.account.beans;

import java.util.ArrayList;
import java.util.List;

/** A page of balance changes, newest first. */
public class LogsBean {
    public List<LogBean> logs = new ArrayList<>();

    public List<LogBean> getLogs() {
        return logs;
    }

    /**
     * One balance change; amount is a plain double, and its sign is not checked here.
     */
    public static class LogBean {
        public long id;
        public String desc;
        public double amount;
        public long create_time;

        public long getId() {
            return id;
        }

        public String getDesc() {
            return desc;
        }

        public double getAmount() {
            return amount;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
