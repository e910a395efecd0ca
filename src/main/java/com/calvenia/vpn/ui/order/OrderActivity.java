/*
 * Hosts the order screen: two tabs above a ViewPager2 whose pages are NormalOrderFragment and
 * CardKeyOrderFragment. A tab tap only moves the pager. TabStyleCallback restyles both tabs
 * whenever a page is selected, so tapping a tab and swiping give the same look.
 */
package com.calvenia.vpn.ui.order;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.stridedrift.silver.R;

public class OrderActivity extends BaseActivity implements ThrottleClickListener {
    public ConstraintLayout normalTab;
    public TextView normalTabText;
    public View normalIndicator;

    public ConstraintLayout cardKeyTab;
    public TextView cardKeyTabText;
    public View cardKeyIndicator;
    public ViewPager2 viewPager;

    /**
     * This method and getTopInsetViewId give BaseActivity the ids of the views that take the
     * bottom and top insets.
     */
    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_order;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        // The tab views are looked up before the page callback is registered, because
        // TabStyleCallback reads them through these fields.
        super.initViews(savedInstanceState);

        normalTab = findViewById(R.id.cl_normal);
        normalTabText = findViewById(R.id.tv_normal);
        normalIndicator = findViewById(R.id.vw_normal);

        cardKeyTab = findViewById(R.id.cl_card_key);
        cardKeyTabText = findViewById(R.id.tv_card_key);
        cardKeyIndicator = findViewById(R.id.vw_card_key);

        viewPager = findViewById(R.id.vp_content);
        // FragmentStateAdapter creates each page's fragment when the pager needs it and keeps that
        // fragment's saved state, so the fragments are not held in fields.
        viewPager.setAdapter(new OrderPagerAdapter(this));

        viewPager.registerOnPageChangeCallback(new TabStyleCallback(this));

        // Both tabs use this activity as their listener, and onThrottleClick tells them apart by
        // view id.
        normalTab.setOnClickListener(this);
        cardKeyTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        // Tab indices are 0 for normal and 1 for card key; they must match the cases in
        // TabStyleCallback.
        if (id == R.id.cl_normal) {
            // Only the page changes here; the tab colors follow through
            // TabStyleCallback.onPageSelected.
            viewPager.setCurrentItem(0);
        } else if (id == R.id.cl_card_key) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * The two order pages: 0 is the shop orders, 1 the card-key exchanges. The indices match the tabs
     * in OrderActivity and the cases in TabStyleCallback.
     */
    static class OrderPagerAdapter extends FragmentStateAdapter {

        public OrderPagerAdapter(OrderActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Any position other than 0 gives the card-key page; getItemCount limits positions to
            // 0 and 1.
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

    /**
     * Restyles both tabs for the selected page. The selected tab gets the primary color, bold text
     * and a visible indicator. The other tab gets the fixed color 0xFF7C7D80, normal text and a
     * gone indicator.
     */
    static class TabStyleCallback extends ViewPager2.OnPageChangeCallback {
        public final OrderActivity activity;

        public TabStyleCallback(OrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onPageSelected(int position) {
            super.onPageSelected(position);
            OrderActivity activity = this.activity;
            // A position other than 0 or 1 leaves both tabs as they were.
            switch (position) {
                case 0x0 -> {
                    activity.normalTabText.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_light_primary));
                    activity.normalTabText.setTypeface(null, Typeface.BOLD);
                    activity.normalIndicator.setVisibility(View.VISIBLE);
                    activity.cardKeyTabText.setTextColor(0xFF7C7D80);
                    activity.cardKeyTabText.setTypeface(null, Typeface.NORMAL);
                    activity.cardKeyIndicator.setVisibility(View.GONE);
                }
                case 0x1 -> {
                    activity.normalTabText.setTextColor(0xFF7C7D80);
                    activity.normalTabText.setTypeface(null, Typeface.NORMAL);
                    activity.normalIndicator.setVisibility(View.GONE);
                    activity.cardKeyTabText.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_light_primary));
                    activity.cardKeyTabText.setTypeface(null, Typeface.BOLD);
                    activity.cardKeyIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
