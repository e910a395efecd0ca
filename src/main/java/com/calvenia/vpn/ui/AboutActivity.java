/*
 * Builds the About screen: it shows the app version, shows or hides the website row and the
 * agreement and privacy links from the cached server config, and sends taps to the router. The
 * activity registers on the repository event bus at the end of initViews and unregisters in
 * onDestroyView. In between, each ServerConfigChangedEvent re-runs updateWebsiteVisibility. Only
 * the website row follows later config changes; the two legal links keep the visibility chosen in
 * initViews.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.service.RouterImpl;
import com.stridedrift.silver.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends BaseActivity implements ThrottleClickListener {

    public ImageView ivLogo;
    public ConstraintLayout websiteLayout;
    public TextView versionText;
    public TextView agreementText;
    public TextView splitText;
    public TextView privacyText;

    public static final int INITIAL_STATE = 0;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_about;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    // Stops receiving server config change events.
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        com.calvenia.datacenter.repository.CommonRepository.getInstance().getEventBus().unregister(this);
    }

    @Override
    public final void initViews(Bundle bundle) {
        super.initViews(bundle);
        ivLogo = findViewById(R.id.iv_logo);
        websiteLayout = findViewById(R.id.cl_website);
        versionText = findViewById(R.id.tv_version);
        agreementText = findViewById(R.id.tv_agreement);
        splitText = findViewById(R.id.tv_split);
        privacyText = findViewById(R.id.tv_privacy);

        // Fills the version format string with the version name and then the version code, through
        // I18nUtil.format.
        versionText.setText(I18nUtil.format(getString(R.string.app_about_version_value), AppUtils.getAppVersionName(), AppUtils.getAppVersionCode()));

        String userAgreement = ServerConfigProxy.getInstance().config.getData().getUserAgreement();
        String privacyPolicy = ServerConfigProxy.getInstance().config.getData().getPrivacyPolicy();
        // The three views move together and are hidden only when both URLs are empty. If just one
        // is set, both links show, and a tap on the empty one does nothing because onThrottleClick
        // checks the URL again.
        if (TextUtils.isEmpty(userAgreement) && TextUtils.isEmpty(privacyPolicy)) {
            agreementText.setVisibility(View.GONE);
            splitText.setVisibility(View.GONE);
            privacyText.setVisibility(View.GONE);
        } else {
            agreementText.setVisibility(View.VISIBLE);
            splitText.setVisibility(View.VISIBLE);
            privacyText.setVisibility(View.VISIBLE);
        }

        // The logo and the version text each get their own TapListener, told apart by the 0 or 1
        // argument. The website row and the two links share this activity's onThrottleClick.
        ivLogo.setOnClickListener(new TapListener(0));
        versionText.setOnClickListener(new TapListener(1));
        websiteLayout.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        // Sets the website row from the current config before registering, so the row is right
        // even if no change event ever arrives.
        updateWebsiteVisibility();
        com.calvenia.datacenter.repository.CommonRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Reads the config again on each call; a null or empty URL hides the row.
     */
    public final void updateWebsiteVisibility() {
        String officialWebsite = ServerConfigProxy.getInstance().config.getData().getOfficialWebsite();
        if (TextUtils.isEmpty(officialWebsite)) {
            websiteLayout.setVisibility(View.GONE);
        } else {
            websiteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * MAIN thread mode runs the visibility change on the main thread, whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        updateWebsiteVisibility();
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.cl_website) {
            // Each branch reads its URL at tap time rather than reusing the initViews values, so a
            // config change after the screen opened is used and an empty value makes the tap a
            // no-op.
            String officialWebsite = ServerConfigProxy.getInstance().config.getData().getOfficialWebsite();
            if (!TextUtils.isEmpty(officialWebsite)) {
                // The website opens through openUrl, while the agreement and privacy pages go
                // through navigateToWeb with a localized title.
                RouterImpl.getInstance().openUrl(officialWebsite);
            }
        } else if (id == R.id.tv_agreement) {
            String userAgreement = ServerConfigProxy.getInstance().config.getData().getUserAgreement();
            if (!TextUtils.isEmpty(userAgreement)) {
                RouterImpl.getInstance().navigateToWeb(userAgreement, getString(R.string.app_common_user_agreement));
            }
        } else if (id == R.id.tv_privacy) {
            String privacyPolicy = ServerConfigProxy.getInstance().config.getData().getPrivacyPolicy();
            if (!TextUtils.isEmpty(privacyPolicy)) {
                RouterImpl.getInstance().navigateToWeb(privacyPolicy, getString(R.string.app_common_privacy_policy));
            }
        }
    }
}
