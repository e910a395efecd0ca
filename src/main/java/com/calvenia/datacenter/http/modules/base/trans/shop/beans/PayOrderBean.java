package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

/** How to pay an order outside the app: open_pay_type 2 opens pay_session as a URL, 4 and 5 show it as a QR code. */
public class PayOrderBean {
    public boolean need_out_pay;
    public int open_pay_type;
    public String pay_session;

    public boolean isNeed_out_pay() {
        return need_out_pay;
    }

    public int getOpen_pay_type() {
        return open_pay_type;
    }

    public String getPay_session() {
        return pay_session;
    }
}
