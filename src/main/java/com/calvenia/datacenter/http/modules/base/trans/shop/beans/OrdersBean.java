/*
 * Holds the user's shop orders, each with its trade number, shop, plan, prices, invoice status,
 * status and times. Each order nests the name and price of its plan. All values are read through
 * getters.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import java.util.ArrayList;
import java.util.List;

/** The user's shop orders. */
public class OrdersBean {
    /**
     * Starts as an empty list, so a new instance has no orders rather than null.
     */
    public List<OrderBean> orders = new ArrayList<>();

    public List<OrderBean> getOrders() {
        return orders;
    }

    /** invoice_status: unpaid, paid_admin, paid_balance, paid_gateway or cancelled; status carried once the plan is applied. Times are epoch ms. */
    public static class OrderBean {
        public String trade_no;
        public String shop;
        public PlanBean plan;
        /**
         * Kept apart from coupon_pay_price and balance_pay_price, which hold the coupon and
         * balance parts as separate doubles.
         */
        public double price;
        public double coupon_pay_price;
        public double balance_pay_price;
        public String invoice_status;
        public String status;
        public long create_time;
        /**
         * Boxed Long rather than long, so it can be null, unlike create_time, which is always a
         * number.
         */
        public Long invoice_pay_time;

        public String getTrade_no() {
            return trade_no;
        }

        public String getShop() {
            return shop;
        }

        public PlanBean getPlan() {
            return plan;
        }

        public double getPrice() {
            return price;
        }

        public double getCoupon_pay_price() {
            return coupon_pay_price;
        }

        public double getBalance_pay_price() {
            return balance_pay_price;
        }

        public String getInvoice_status() {
            return invoice_status;
        }

        public String getStatus() {
            return status;
        }

        public long getCreate_time() {
            return create_time;
        }

        public Long getInvoice_pay_time() {
            return invoice_pay_time;
        }

        /** The plan an order is for. */
        public static class PlanBean {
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
