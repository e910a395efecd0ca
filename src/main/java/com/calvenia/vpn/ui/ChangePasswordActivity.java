/*
 * Runs the change-password form. Two text watchers keep the confirm button enabled only while both
 * fields hold text. A tap on the button checks the new password with ValidUtil before sending both
 * passwords to /api/user/updatePassword. The result reaches ActivityResultConsumer on the main
 * thread, failures are shown as a toast, and the subscription is tied to ON_DESTROY so it ends
 * with the activity.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.UpdatePasswordBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.util.ValidUtil;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Objects;

import callbacks.ToastErrorConsumer;

public class ChangePasswordActivity extends BaseActivity implements ThrottleClickListener {

    public EditText oldPasswordInput;
    public EditText newPasswordInput;
    public Button confirmButton;

    public static final int INITIAL_STATE = 0;

    // Enables the confirm button only when both password fields have text.
    public static void updateConfirmState(ChangePasswordActivity activity) {
        activity.confirmButton.setEnabled(!ConfigManager.isEmpty(activity.oldPasswordInput)
                && !ConfigManager.isEmpty(activity.newPasswordInput));
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_change_password;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initViews(Bundle bundle) {
        super.initViews(bundle);
        oldPasswordInput = findViewById(R.id.et_password_old);
        newPasswordInput = findViewById(R.id.et_password_new);
        confirmButton = findViewById(R.id.btn_confirm);
        // Both watchers recheck after every edit. updateConfirmState is not called in initViews, so
        // the button keeps its layout state until the first edit.
        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmState(ChangePasswordActivity.this);
            }
        });
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmState(ChangePasswordActivity.this);
            }
        });
        // Confirm taps are handled in onThrottleClick.
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onThrottleClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            String oldPassword = ConfigManager.getText(oldPasswordInput);
            String newPassword = ConfigManager.getText(newPasswordInput);
            // Only the new password is checked locally; the old one just has to be non-empty for
            // the button to be enabled. A failed check shows the prompt and sends nothing.
            if (!ValidUtil.isValidPassword(newPassword)) {
                CentralHub.getService(IToast.class).show(R.string.app_change_password_password_new_prompt);
                return;
            }

            // The form fields new_password and old_password carry the entered text as read by
            // ConfigManager.getText.
            HashMap map = new HashMap<>();
            map.put("new_password", newPassword);
            map.put("old_password", oldPassword);
            HttpBuilder builder = new HttpBuilder("/api/user/updatePassword");
            builder.params = map;
            // submit sends the form, ConfigManager.subscribeIo sets where that work runs, and
            // observeOn brings the result back to the main thread for the views.
            Single on = ConfigManager.subscribeIo(builder.submit(UpdatePasswordBean.class))
                    .observeOn(AndroidSchedulers.mainThread());
            Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
            // Binding to ON_DESTROY drops the request if the user leaves before it answers.
            SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(getLifecycle(), event, on);
            // On success the response goes to ActivityResultConsumer, built with this activity;
            // errors go to ToastErrorConsumer.
            ActivityResultConsumer resultConsumer = new ActivityResultConsumer(this, 1);
            IToast toast = CentralHub.getService(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(resultConsumer, new ToastErrorConsumer(toast, 13));
        }
    }
}
