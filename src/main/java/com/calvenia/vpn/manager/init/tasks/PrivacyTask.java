/*
 * Splash step that waits until the user agrees to the privacy policy. execute returns a Single
 * whose creation runs on the main thread. While emitter is set, attach shows the consent dialog
 * again; agree saves consent and completes the Single with Optional.EMPTY, and refuse finishes the
 * activity. The dialog text has clickable spans over the user-agreement and privacy-policy
 * phrases. Each span opens its page from the server config, and loads that config first when the
 * cached one has no address for the page.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.third.login.compat.DatabaseLookup;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.stridedrift.silver.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleCreate;

import java.util.HashMap;
import java.util.function.Function;

public class PrivacyTask extends Task {

    /**
     * Non-null while the step waits for consent; confirm takes it and nulls it, so success fires
     * at most once.
     */
    public SingleEmitter emitter;
    public CommonWhiteDialog dialog;

    @Override
    public final void attach(SplashActivity activity) {
        this.activity = activity;

        // The dialog is shown again only while consent is still pending.
        if (emitter != null) {
            showPrivacyDialog(activity);
        }
    }

    @Override
    public final void detach(ComponentActivity activity) {
        this.activity = null;
        if (dialog != null) {
            CommonWhiteDialog prevDialog = dialog;
            this.dialog = null;
            prevDialog.dismiss();
        }
    }

    @Override
    public final Single execute(HashMap data) {
        // subscribeOn the main thread runs the create callback on the UI thread, where dialogs can
        // be shown.
        return new SingleCreate<>(new DatabaseLookup(this, 4)).subscribeOn(AndroidSchedulers.mainThread());
    }

    public final void showPrivacyDialog(ComponentActivity activity) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setTitle(activity.getString(R.string.app_privacy_policy_dialog_title));
        dialog.setCancelText(activity.getString(R.string.app_common_refuse));
        dialog.setConfirmText(activity.getString(R.string.app_common_agree));

        String content = activity.getString(R.string.app_privacy_policy_dialog_content);
        SpannableString spannableString = new SpannableString(content);
        String agreementText = activity.getString(R.string.app_login_user_agreement);
        // indexOf finds the first match or -1 when the text lacks the phrase; -1 adds no link.
        // Example: with "Read the User Agreement" and "User Agreement", the span covers 9 to 23.
        int start1 = content.indexOf(agreementText);
        if (start1 != -1) {
            spannableString.setSpan(new UserAgreementSpan(activity), start1, start1 + agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String policyText = activity.getString(R.string.app_login_privacy_policy);
        int start2 = content.indexOf(policyText);
        if (start2 != -1) {
            spannableString.setSpan(new PrivacyPolicySpan(activity), start2, start2 + policyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        dialog.setContent(spannableString);
        dialog.setContentStartGravity();
        // Not cancelable, so only agree or refuse closes the dialog.
        dialog.setCancelable(false);
        dialog.listener = new ConsentListener(this);
        dialog.show();
        dialog.setOnDismissListener(new DismissListener(this, 2));
        this.dialog = dialog;
    }

    /**
     * Opens a page the server config names (url picks it) in the in-app web page. On a fresh
     * install the server config is not loaded before the version step, so it is loaded first.
     */
    static void openPage(ComponentActivity activity, Function<ServerConfigBean.DataBean, String> url, int title) {
        ServerConfigBean.DataBean cached = ServerConfigProxy.getInstance().config.getData();
        // TextUtils.isEmpty covers null too. With a non-empty address, the cached data is used as
        // is. Otherwise the version check runs over the cached endpoints from index 0, the loaded
        // config goes to onServerConfigLoaded, and its data is used.
        Single<ServerConfigBean.DataBean> data = !TextUtils.isEmpty(url.apply(cached))
                ? Single.just(cached)
                : Api.checkVersion(0, 0, cached.getEndpoints2())
                        .doOnSuccess(CommonRepository.getInstance()::onServerConfigLoaded).map(ServerConfigBean::getData);
        // Load errors go to an empty consumer, so a failed load opens nothing.
        data.observeOn(AndroidSchedulers.mainThread()).subscribe(loaded -> {
            // If the loaded config still has no address for this page, nothing is opened.
            if (!TextUtils.isEmpty(url.apply(loaded))) {
                RouterImpl.getInstance().navigateToWeb(url.apply(loaded), activity.getString(title));
            }
        }, Functions.emptyConsumer());
    }

    static class UserAgreementSpan extends ClickableSpan {

        public final ComponentActivity activity;

        public UserAgreementSpan(ComponentActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            PrivacyTask.openPage(activity, ServerConfigBean.DataBean::getUserAgreement, R.string.app_common_user_agreement);
        }

        @Override
        public final void updateDrawState(TextPaint textpaint) {
            // Colors the link with the primary color and drops the underline.
            textpaint.setColor(ContextCompat.getColor(activity, R.color.uikit_color_light_primary));
            textpaint.setUnderlineText(false);
        }
    }

    static class PrivacyPolicySpan extends ClickableSpan {

        public final ComponentActivity activity;

        public PrivacyPolicySpan(ComponentActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            PrivacyTask.openPage(activity, ServerConfigBean.DataBean::getPrivacyPolicy, R.string.app_common_privacy_policy);
        }

        @Override
        public final void updateDrawState(TextPaint textpaint) {
            textpaint.setColor(ContextCompat.getColor(activity, R.color.uikit_color_light_primary));
            textpaint.setUnderlineText(false);
        }
    }

    /**
     * Buttons of the privacy dialog: agree saves the consent and lets the splash go on; refuse closes
     * the app's screen, as nothing may run without consent.
     */
    static final class ConsentListener implements CommonWhiteDialog.CommonWhiteDialogListener {
        public final PrivacyTask task;

        public ConsentListener(PrivacyTask task) {
            this.task = task;
        }

        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            // The activity may be null after detach, in which case nothing is finished and the
            // emitter stays pending.
            task.dialog = null;
            dialog.dismiss();
            Activity activity = task.activity;
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            task.dialog = null;
            dialog.dismiss();
            CommonRepository.getInstance().onPrivacyChecked();
            // The emitter is taken and cleared before success, so a second tap cannot complete the
            // Single again.
            SingleEmitter emitter = task.emitter;
            task.emitter = null;
            if (emitter != null) {
                // Optional.EMPTY stands in for "no value", since a Single cannot emit null.
                emitter.onSuccess(Optional.EMPTY);
            }
        }
    }
}
