package com.calvenia.vpn.ui;

/**
 * The shop page of time plans (a period of service).
 */
public class ShopTimeFragment extends ShopPlansFragment {
    @Override
    public String getShop() {
        return "time";
    }
}
