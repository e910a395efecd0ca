package com.calvenia.vpn.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.stridedrift.silver.R;

/**
 * Hosts the two order pages in a ViewPager2, which can be switched by tab click or by swipe.
 */
public class OrderActivity extends BaseActivity implements ThrottleClickListener {
    public ConstraintLayout normalTab;
    public TextView normalTabText;
    public View normalIndicator;

    public ConstraintLayout cardKeyTab;
    public TextView cardKeyTabText;
    public View cardKeyIndicator;
    public ViewPager2 viewPager;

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
        super.initViews(savedInstanceState);

        normalTab = findViewById(R.id.cl_normal);
        normalTabText = findViewById(R.id.tv_normal);
        normalIndicator = findViewById(R.id.vw_normal);

        cardKeyTab = findViewById(R.id.cl_card_key);
        cardKeyTabText = findViewById(R.id.tv_card_key);
        cardKeyIndicator = findViewById(R.id.vw_card_key);

        viewPager = findViewById(R.id.vp_content);
        viewPager.setAdapter(new OrderActivity$1(this));

        // Tab styling follows page selection, so a swipe and a tab click end with the same look.
        viewPager.registerOnPageChangeCallback(new OrderActivity$2(this));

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
        // OrderActivity$2.
        if (id == R.id.cl_normal) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.cl_card_key) {
            viewPager.setCurrentItem(1);
        }
    }
}
