/*
 * Holds the user's card key redemptions, each with a trade number, a plan name and price, a status
 * string and a creation time.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.card.beans;

import java.util.ArrayList;
import java.util.List;

/** The card keys the user redeemed. */
public class ExchangeLogsBean {
    /**
     * Starts as an empty list, so a new instance has no entries rather than null.
     */
    public List<LogBean> logs = new ArrayList<>();

    public List<LogBean> getLogs() {
        return logs;
    }

    /**
     * One redemption; status is kept as the server's string and not mapped to fixed values here.
     */
    public static class LogBean {
        public String trade_no;
        public PlanBean plan;
        public String status;
        public long create_time;

        public String getTrade_no() {
            return trade_no;
        }

        public PlanBean getPlan() {
            return plan;
        }

        public String getStatus() {
            return status;
        }

        public long getCreate_time() {
            return create_time;
        }

        /** The plan an order is for. */
        public static class PlanBean {
            /**
             * The plan's name and price as the log reports them, kept in a separate nested type
             * from OrdersBean's plan.
             */
            public String name;
            public double price;

            public String getName() {
                return name;
            }

            public double getPrice() {
                return price;
            }
        }
    }
}
