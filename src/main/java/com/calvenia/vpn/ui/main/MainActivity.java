/*
 * Keeps one HomeFragment and one MineFragment in the same container, tagged home and mine, and
 * switches tabs by showing one and hiding the other, so neither view is rebuilt on a switch.
 * initViews finds or adds the fragments before the first selectTab, and the tab comes from the
 * EXTRA_TAB intent extra, both at launch and when onNewIntent delivers a new one.
 */
package com.calvenia.vpn.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvenia.uikit.activity.BaseActivity;
import com.stridedrift.silver.R;

/**
 * Home screen with two tabs, Home (connect, server, route, mode, banners) and Mine (profile and
 * account rows). Both fragments stay added; switching only shows one and hides the other.
 */
public class MainActivity extends BaseActivity {

    public static final String EXTRA_TAB = MainActivity.class.getName() + ".tab";
    public static final int TAB_HOME = 0;
    public static final int TAB_MINE = 1;

    public TextView homeTab;
    public TextView mineTab;
    public HomeFragment homeFragment;
    public MineFragment mineFragment;
    /**
     * -1 matches no tab, so the first selectTab call always runs.
     */
    public int currentTab = -1;

    /** Arguments that bring the app back to the Home tab (RouterImpl.navigateToMainWithArgs). */
    public static Bundle createArgs() {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TAB, TAB_HOME);
        return args;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_main;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        homeTab = findViewById(R.id.tv_tab_home);
        mineTab = findViewById(R.id.tv_tab_mine);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has restored both fragments; reuse them.
        homeFragment = (HomeFragment) fm.findFragmentByTag("home");
        mineFragment = (MineFragment) fm.findFragmentByTag("mine");
        if (homeFragment == null || mineFragment == null) {
            homeFragment = new HomeFragment();
            mineFragment = new MineFragment();
            // commitNow adds both fragments synchronously, so selectTab below can show and hide
            // them in the same pass.
            fm.beginTransaction()
                    .add(R.id.fl_content, homeFragment, "home")
                    .add(R.id.fl_content, mineFragment, "mine")
                    .commitNow();
        }

        homeTab.setOnClickListener(v -> selectTab(TAB_HOME));
        mineTab.setOnClickListener(v -> selectTab(TAB_MINE));
        selectTab(getIntent().getIntExtra(EXTRA_TAB, TAB_HOME));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent; without the extra the current tab
        // stays.
        setIntent(intent);
        if (intent.hasExtra(EXTRA_TAB)) {
            selectTab(intent.getIntExtra(EXTRA_TAB, TAB_HOME));
        }
    }

    public final void selectTab(int tab) {
        // Repeated taps on the current tab do nothing.
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        Fragment show = tab == TAB_MINE ? mineFragment : homeFragment;
        Fragment hide = tab == TAB_MINE ? homeFragment : mineFragment;
        // AllowingStateLoss lets a switch from onNewIntent or a tap after the state was saved go
        // through instead of throwing; any value other than TAB_MINE shows Home.
        getSupportFragmentManager().beginTransaction().show(show).hide(hide).commitNowAllowingStateLoss();
        homeTab.setSelected(tab == TAB_HOME);
        mineTab.setSelected(tab == TAB_MINE);
    }
}
