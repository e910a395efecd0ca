/*
 * Holds one page of rebate entries. Each entry has the paying account, the amount paid, the rebate
 * amount, the rebate ratio and a time, all read through getters.
 */
package com.calvenia.datacenter.http.modules.base.user.agent.beans;

import java.util.ArrayList;
import java.util.List;

/** A page of the rebates earned from invited users' payments. */
public class RebateLogsBean {
    /**
     * Starts as an empty list, so a new page has no entries rather than null.
     */
    public List<LogBean> logs = new ArrayList<>();

    public List<LogBean> getLogs() {
        return logs;
    }

    public static class LogBean {
        public long id;
        public String account;
        public double amount;
        public double rebate_amount;
        /**
         * Stored as the server sends it, next to rebate_amount; nothing in this class computes one
         * from the other.
         */
        public double rebate_ratio;
        public long create_time;

        public long getId() {
            return id;
        }

        public String getAccount() {
            return account;
        }

        public double getAmount() {
            return amount;
        }

        public double getRebate_amount() {
            return rebate_amount;
        }

        public double getRebate_ratio() {
            return rebate_ratio;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
