package com.calvenia.vpn.manager.init.tasks;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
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
        PrivacyTask.openPage(activity, ServerConfigBean.DataBean::getUserAgreement, R.string.app_common_user_agreement);
    }

    @Override
    public final void updateDrawState(TextPaint textpaint) {
        // Primary colour with no underline, replacing the default link look.
        textpaint.setColor(ContextCompat.getColor(activity, R.color.uikit_color_light_primary));
        textpaint.setUnderlineText(false);
    }
}
