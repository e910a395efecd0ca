package com.calvenia.vpn.ui.order;

import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.stridedrift.silver.R;

/**
 * Restyles the tabs for the selected page. The active tab gets primary colour, bold text and a
 * visible indicator; the other gets grey normal text and a hidden indicator.
 */
class OrderActivity$2 extends ViewPager2.OnPageChangeCallback {
    public final OrderActivity activity;

    public OrderActivity$2(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        OrderActivity activity = this.activity;
        // Positions other than 0 and 1 leave both tabs unchanged, so a new page needs its own case
        // here.
        switch (position) {
            case 0x0 -> {
                activity.normalTabText.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_light_primary));
                activity.normalTabText.setTypeface(null, Typeface.BOLD);
                activity.normalIndicator.setVisibility(View.VISIBLE);
                // This is an opaque ARGB literal rather than a colour resource, so theme resources
                // do not change it.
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
