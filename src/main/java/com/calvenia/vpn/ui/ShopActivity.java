/*
 * Shop screen that shows one or two plan pages, time and traffic, in a ViewPager2 whose page count
 * and contents follow shopType. initViews builds the adapter, a page-change callback that restyles
 * the two tab headers, and the click handlers. It then derives shopType from the API config's shop
 * flags through setShopType, which toggles the tab bar and the pager and makes the adapter
 * refresh. Swiping is disabled, so the page changes only when a tab is tapped. The order button
 * opens OrderActivity through RouterImpl.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.order.OrderActivity;
import com.stridedrift.silver.R;

/**
 * 功能说明：用于显示套餐信息
 */
public class ShopActivity extends BaseActivity implements ThrottleClickListener {
    public TextView orderButton;
    public ConstraintLayout tabLayout;
    public FrameLayout timeTab;
    public FrameLayout trafficTab;
    public TextView timeTitle;
    public TextView timeSubTitle;
    public TextView trafficTitle;
    public TextView trafficSubTitle;
    public ViewPager2 contentPager;
    public FragmentStateAdapter pagerAdapter;
    /**
     * Shop layout code: 0 means no plans, 1 time and traffic, 2 time only, 3 traffic only. It
     * starts at 1, which matches the adapter's two-page default, so a first setShopType(1) returns
     * at once and changes nothing.
     */
    public int shopType = 1;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_shop;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        orderButton = findViewById(R.id.tv_order);
        tabLayout = findViewById(R.id.cl_tab);
        timeTab = findViewById(R.id.fl_time);
        trafficTab = findViewById(R.id.fl_traffic);
        timeTitle = findViewById(R.id.tv_time_title);
        timeSubTitle = findViewById(R.id.tv_time_sub_title);
        trafficTitle = findViewById(R.id.tv_traffic_title);
        trafficSubTitle = findViewById(R.id.tv_traffic_sub_title);
        contentPager = findViewById(R.id.vp_content);

        // Position 0 is ShopTimeFragment (ShopTrafficFragment in a traffic-only shop) and position 1
        // is ShopTrafficFragment.
        pagerAdapter = new FragmentStateAdapter(this) {
            private final int ITEM_COUNT = 2;
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                Fragment fragment;
                switch (position) {
                    case 0:
                        // A traffic-only shop (type 3) has a single page, so its traffic fragment
                        // has to sit at position 0.
                        fragment = shopType == 3 ? new ShopTrafficFragment() : new ShopTimeFragment();
                        break;
                    case 1:
                        fragment = new ShopTrafficFragment();
                        break;
                    default:
                        // 不可能到这里
                        fragment = new Fragment();
                        break;
                }
                return fragment;
            }

            @Override
            public int getItemCount() {
                // Types 2 and 3 give one page. Types 0 and 1, and any other value, give two,
                // although type 0 hides the pager.
                switch (shopType) {
                    case 2:
                        return 1;
                    case 3:
                        return 1;
                    default:
                        return ITEM_COUNT;
                }
            }
        };
        // Swiping is off, so pages change only through the tab clicks handled in onThrottleClick.
        contentPager.setUserInputEnabled(false);
        contentPager.setAdapter(pagerAdapter);
        // Each selection restyles both headers. The selected tab gets height 39, the tab
        // background and white bold text. The other tab gets height 36, the light grey rounded
        // background and grey normal text.
        contentPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int selectedPos) {
                super.onPageSelected(selectedPos);
                switch (selectedPos) {
                    case 0:
                        ViewUtils.setHeight(timeTab, 39.0F);
                        timeTab.setBackgroundResource(R.drawable.app_shop_tab_bg);
                        timeTitle.setTextColor(Color.WHITE);
                        timeTitle.setTypeface(null, Typeface.BOLD);
                        timeSubTitle.setTextColor(Color.WHITE);

                        ViewUtils.setHeight(trafficTab, 36.0F);
                        trafficTab.setBackgroundResource(R.drawable.app_solid_fff5f5f5_corner_36dp);
                        trafficTitle.setTextColor(0xff666666);
                        trafficTitle.setTypeface(null, Typeface.NORMAL);
                        trafficSubTitle.setTextColor(0xff666666);
                        break;
                    case 1:
                        ViewUtils.setHeight(timeTab, 36.0F);
                        timeTab.setBackgroundResource(R.drawable.app_solid_fff5f5f5_corner_36dp);
                        timeTitle.setTextColor(0xff666666);
                        timeTitle.setTypeface(null, Typeface.NORMAL);
                        timeSubTitle.setTextColor(0xff666666);

                        ViewUtils.setHeight(trafficTab, 39.0F);
                        trafficTab.setBackgroundResource(R.drawable.app_shop_tab_bg);
                        trafficTitle.setTextColor(Color.WHITE);
                        trafficTitle.setTypeface(null, Typeface.BOLD);
                        trafficSubTitle.setTextColor(Color.WHITE);
                        break;
                    default:
                        // Positions above 1 are only logged, and the tab styling stays as it was.
                        CommonUtil.logError("Wrong position: " + selectedPos);
                }
            }
        });

        orderButton.setOnClickListener(this);
        timeTab.setOnClickListener(this);
        trafficTab.setOnClickListener(this);

        ConfigBean config = ApiConfigProxy.getInstance().config;
        // With no config, no plans are shown.
        if (config == null) {
            setShopType(0);
            return;
        }

        ConfigBean.ShopBean shopInfo = config.getShop();
        // Flags map to types: neither gives 0, both give 1, time only gives 2, traffic only gives
        // 3. For example, time=false and traffic=true falls through to 3.
        if (!shopInfo.isTime() && !shopInfo.isTraffic()) {
            setShopType(0);
        } else if (shopInfo.isTime() && shopInfo.isTraffic()) {
            setShopType(1);
        } else if (shopInfo.isTime()) {
            setShopType(2);
        } else {
            setShopType(3);
        }
    }

    @Override
    public void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_order) {
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), OrderActivity.class);
            router.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
        } else if (viewId == R.id.fl_time) {
            // The pager jumps without animation. When there is only one page, ViewPager2 clamps
            // index 1 down to the last page.
            contentPager.setCurrentItem(0, false);
        } else if (viewId == R.id.fl_traffic) {
            contentPager.setCurrentItem(1, false);
        }
    }

    public final void setShopType(int shopType) {
        // A repeated type is ignored, with no visibility change and no adapter refresh.
        if (this.shopType == shopType) {
            return;
        }

        this.shopType = shopType;
        switch (this.shopType) {
            case 0:
                tabLayout.setVisibility(View.GONE);
                contentPager.setVisibility(View.GONE);
                break;
            case 1:
                tabLayout.setVisibility(View.VISIBLE);
                contentPager.setVisibility(View.VISIBLE);
                // The pager's top margin is 11 below the visible tab bar and 12 when the bar is
                // hidden.
                ViewUtils.setTopMargin(contentPager, 11.0F);
                break;
            case 2:
            case 3:
                tabLayout.setVisibility(View.GONE);
                contentPager.setVisibility(View.VISIBLE);
                ViewUtils.setTopMargin(contentPager, 12.0F);
                break;
            default:
                CommonUtil.logError("Wrong shop type: " + this.shopType);
        }

        // Called after every change so the pager re-reads the item count for the new type. For
        // example, going from 1 to 3 drops the pager to one page.
        pagerAdapter.notifyDataSetChanged();
    }
}
