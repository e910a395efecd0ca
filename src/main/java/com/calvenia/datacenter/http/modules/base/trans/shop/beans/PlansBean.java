/*
 * Holds a shop's plans, each with a product id, a name, the price and an optional original price.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import java.util.ArrayList;
import java.util.List;

/** A shop's plans. */
public class PlansBean {
    public List<PlanGoodsBean> plans = new ArrayList<>();

    public List<PlanGoodsBean> getPlans() {
        return plans;
    }

    /** original_price is null when the plan is not discounted. */
    public static class PlanGoodsBean {
        public long product_id;
        public String name;
        public double price;
        /**
         * Boxed Double, so it can hold null, which a primitive double could not.
         */
        public Double original_price;

        public long getProduct_id() {
            return product_id;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public Double getOriginal_price() {
            return original_price;
        }
    }
}
