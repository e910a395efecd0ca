package com.calvenia.datacenter.http.modules.base.hall.activity.beans;

import java.util.ArrayList;
import java.util.List;

/** The buy-VIP promotion (a hall activity): whether it runs, and the goods it offers. */
public class BuyVipActivityBean {
    public boolean status;
    public List<ContentBean> content = new ArrayList<>();

    public boolean isStatus() {
        return status;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    /** One offered item; target is the goods (product) id, reward what buying it adds (or null). */
    public static class ContentBean {
        public String target;
        public String reward;

        public String getTarget() {
            return target;
        }
    }
}
