package com.calvenia.vpn.ui.order;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The two order pages: 0 is the shop orders, 1 the card-key exchanges. The indices match the tabs
 * in OrderActivity and the cases in OrderActivity$2.
 */
class OrderActivity$1 extends FragmentStateAdapter {

    public OrderActivity$1(OrderActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return new NormalOrderFragment();
        }
        return new CardKeyOrderFragment();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
