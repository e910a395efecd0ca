package com.calvenia.vpn.manager.init.tasks;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.stridedrift.silver.R;

/**
 * Link span over the privacy policy phrase that opens the configured URL in a web page.
 */
class PrivacyTask$2 extends ClickableSpan {

    public final ComponentActivity activity;

    public PrivacyTask$2(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PrivacyTask.openPage(activity, ServerConfigBean.DataBean::getPrivacyPolicy, R.string.app_common_privacy_policy);
    }

    @Override
    public final void updateDrawState(TextPaint textpaint) {
        // Primary colour with no underline, replacing the default link look.
        textpaint.setColor(ContextCompat.getColor(activity, R.color.uikit_color_light_primary));
        textpaint.setUnderlineText(false);
    }
}
