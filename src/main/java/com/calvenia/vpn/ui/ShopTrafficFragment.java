package com.calvenia.vpn.ui;

/**
 * The shop page of traffic plans (an amount of data).
 */
public class ShopTrafficFragment extends ShopPlansFragment {
    @Override
    public String getShop() {
        return "traffic";
    }
}
