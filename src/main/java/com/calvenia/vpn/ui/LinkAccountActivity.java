/*
 * Links an account name and password to the current user. The link button is enabled only while
 * both fields are non-empty. A click validates the account against ValidUtil.ACCOUNT_PATTERN and
 * the password against ValidUtil.isValidPassword, then submits both to bindAccount. The response
 * is flat-mapped through a DispatchCallback built from the account and SelfRepository, wrapped by
 * LoadingSingleTransformer and bound to ON_DESTROY. The final value goes to an
 * ActivityResultConsumer with 2, and errors go to the toast service.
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
import com.calvenia.datacenter.http.modules.base.user.beans.BindAccountBean;
import com.calvenia.datacenter.repository.DispatchCallback;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.util.ValidUtil;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.HashMap;
import java.util.regex.Pattern;

public class LinkAccountActivity extends BaseActivity implements ThrottleClickListener {
    public static final int DEFAULT_MODE = 0;

    public EditText etUsername;
    public EditText etPassword;
    public Button btnLink;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_link_account;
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

        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        btnLink = findViewById(R.id.btn_link);

        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState(LinkAccountActivity.this);
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState(LinkAccountActivity.this);
            }
        });

        btnLink.setOnClickListener(this);
    }

    /**
     * Static and given the activity explicitly; both text watchers call it after each edit. It
     * checks only for empty fields, not their formats.
     */
    public static void updateButtonState(LinkAccountActivity activity) {
        activity.btnLink.setEnabled(!ConfigManager.isEmpty(activity.etUsername)
                && !ConfigManager.isEmpty(activity.etPassword));
    }

    @Override
    public void onThrottleClick(View v) {
        if (v.getId() == R.id.btn_link) {
            // Spaces are removed before matching, and the stripped account is also the value that
            // gets submitted.
            String account = etUsername.getText().toString().replace(" ", "");
            Pattern accountPattern = ValidUtil.ACCOUNT_PATTERN;
            if (account == null || accountPattern == null || !accountPattern.matcher(account).matches()) {
                CentralHub.getService(IToast.class).show(R.string.app_register_wrong_account);
                return;
            }

            String password = ConfigManager.getText(etPassword);
            // The password is read without stripping spaces, unlike the account.
            if (!ValidUtil.isValidPassword(password)) {
                CentralHub.getService(IToast.class).show(R.string.app_register_password_prompt);
                return;
            }

            SelfRepository repository = SelfRepository.getInstance();
            HashMap<String, Object> params = new HashMap<>();
            params.put("account", account);
            params.put("password", password);
            HttpBuilder builder = new HttpBuilder("/api/user/bindAccount");
            builder.params = params;
            Single request = builder.submit(BindAccountBean.class).observeOn(AndroidSchedulers.mainThread());
            // The callback receives the account, 0 and the repository. The flat map then replaces
            // the bind response with the Single that this callback returns.
            DispatchCallback callback = new DispatchCallback(account, 0, repository);
            SingleFlatMap flatMapped = new SingleFlatMap<>(request, callback);
            // The transformer is applied after the flat map, so whatever it adds spans both the
            // bind call and the follow-up Single.
            Single loading = new LoadingSingleTransformer<>().apply(flatMapped)
                    .observeOn(AndroidSchedulers.mainThread());
            Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
            SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(getLifecycle(), event,
                    loading);
            IToast toast = CentralHub.getService(IToast.class);
            proxy.subscribe(new ActivityResultConsumer(this, 2), (Consumer<Throwable>) toast::showError);
        }
    }
}
