/*
 * Holds the user's withdrawals, each with a trade number, an amount, a numeric state and a time.
 */
package com.calvenia.datacenter.http.modules.base.user.account.beans;

import java.util.ArrayList;
import java.util.List;

/** The user's withdrawals. */
public class WithdrawOrdersBean {
    /**
     * Starts as an empty list, so a new instance has no withdrawals rather than null.
     */
    public List<OrderBean> orders = new ArrayList<>();

    public List<OrderBean> getOrders() {
        return orders;
    }

    /** state 0 pending, 1 paid, 2 rejected; time epoch ms. */
    public static class OrderBean {
        public String trade_no;
        public double amount;
        /**
         * Kept as the server's int; only the codes the class comment lists have a stated meaning.
         */
        public int state;
        public long time;

        public String getTrade_no() {
            return trade_no;
        }

        public double getAmount() {
            return amount;
        }

        public int getState() {
            return state;
        }

        public long getTime() {
            return time;
        }
    }
}
