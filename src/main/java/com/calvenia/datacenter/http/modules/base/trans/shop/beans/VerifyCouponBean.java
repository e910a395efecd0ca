/*
 * Holds the discount that checking a coupon returns, as one double.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

/** A valid coupon's discount. */
public class VerifyCouponBean {
    public double discount;

    public double getDiscount() {
        return discount;
    }
}
