package com.calvenia.datacenter.repository.beans;

import java.util.LinkedList;

/**
 * The buy-VIP promotion as the app shows it: whether it runs (status), whether the dialog should
 * appear (shouldShow: it runs and offers goods) and one row per offered goods.
 */
public class BuyVipActivityBean {
    public boolean status;
    public boolean shouldShow;
    public LinkedList<ContentBean> activities = new LinkedList<>();

    public static class ContentBean {
        /** The goods' name, put into the "buy ..." text. */
        public String buyText;
        /** What buying it adds; null or empty shows the buy text alone. */
        public String rewardText;
    }
}
