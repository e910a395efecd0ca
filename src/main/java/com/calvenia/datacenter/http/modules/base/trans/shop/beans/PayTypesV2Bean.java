/*
 * Holds the pay methods offered for an amount. Each method has a type code, a name, a title and an
 * icon, all strings read through getters.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import java.util.ArrayList;
import java.util.List;

/** The pay methods for an amount. */
public class PayTypesV2Bean {
    public List<PayMethodBean> pay_methods = new ArrayList<>();

    public List<PayMethodBean> getPay_methods() {
        return pay_methods;
    }

    /**
     * One pay method, whose pay_type is the code a caller can pass on when it pays and whose other
     * fields are for display.
     */
    public static class PayMethodBean {
        public String pay_type;
        public String pay_type_name;
        public String pay_type_title;
        public String pay_type_icon;

        public String getPay_type() {
            return pay_type;
        }

        public String getPay_type_name() {
            return pay_type_name;
        }

        public String getPay_type_title() {
            return pay_type_title;
        }

        public String getPay_type_icon() {
            return pay_type_icon;
        }
    }
}
