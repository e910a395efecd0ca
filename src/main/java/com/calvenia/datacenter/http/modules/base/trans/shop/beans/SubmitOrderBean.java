package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

/** A submitted order: what is left to pay through a gateway after balance and coupon. */
public class SubmitOrderBean {
    public long invoice_id;
    public double gateway_pay_price;

    public long getInvoice_id() {
        return invoice_id;
    }

    public double getGateway_pay_price() {
        return gateway_pay_price;
    }
}
