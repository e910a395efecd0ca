package com.calvenia.vpn.manager.init.tasks;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;

import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.service.RouterImpl;
import com.stridedrift.silver.R;

/**
 * Link span over the user agreement phrase that opens the configured URL in a web page.
 */
class PrivacyTask$1 extends ClickableSpan {

    public final ComponentActivity activity;

    public PrivacyTask$1(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CommonRepository.getInstance();
        // Requires the server config to be loaded. An empty URL makes the click do nothing.
        String userAgreement = ServerConfigProxy.getInstance().config.getData().getUserAgreement();
        if (!TextUtils.isEmpty(userAgreement)) {
            RouterImpl.getInstance().navigateToWeb(userAgreement, activity.getString(R.string.app_common_user_agreement));
        }
    }

    @Override
    public final void updateDrawState(TextPaint textpaint) {
        // Primary colour with no underline, replacing the default link look.
        textpaint.setColor(ContextCompat.getColor(activity, R.color.uikit_color_light_primary));
        textpaint.setUnderlineText(false);
    }
}
