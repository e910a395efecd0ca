/*
 * Lets the user set a password: the confirm button is enabled only while the field is non-empty,
 * and a throttled click checks the text before posting it. The request to /api/user/setPassword is
 * flat-mapped through ConfigMapper and wrapped by a loading transformer. It is disposed on
 * ON_DESTROY, and its result goes to ActivityResultConsumer, or to a toast on error.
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
import com.calvenia.datacenter.http.modules.base.user.beans.SetPasswordBean;
import com.calvenia.datacenter.manager.ConfigMapper;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.util.ValidUtil;
import com.stridedrift.silver.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.HashMap;

import callbacks.ToastErrorConsumer;

public class SetPasswordActivity extends BaseActivity implements ThrottleClickListener {

    public static final int DEFAULT_FLAG = 0;
    public EditText passwordInput;
    public Button confirmButton;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_set_password;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        passwordInput = findViewById(R.id.et_password);
        confirmButton = findViewById(R.id.btn_confirm);


        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only on text changes, so the button's state before any typing comes from
                // the layout.
                confirmButton.setEnabled(!ConfigManager.isEmpty(passwordInput));
            }
        });

        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickListener.super.onClick(view);
    }

    @Override
    public void onThrottleClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_confirm) {
            String password = ConfigManager.getText(passwordInput);
            // A password that fails ValidUtil shows the prompt toast and sends no request.
            if (!ValidUtil.isValidPassword(password)) {
                CentralHub.getService(IToast.class).show(R.string.app_register_password_prompt);
            } else {
                SelfRepository repository = SelfRepository.getInstance();
                HashMap params = new HashMap<>();
                params.put("password", password);
                HttpBuilder builder = new HttpBuilder("/api/user/setPassword");
                builder.params = params;
                // The raw SetPasswordBean response, observed on the main thread, is passed through
                // ConfigMapper with code 19 before it reaches any subscriber.
                SingleFlatMap request = new SingleFlatMap<>(
                        builder.request(SetPasswordBean.class).observeOn(AndroidSchedulers.mainThread()),
                        new ConfigMapper(repository, 19));
                // The loading transformer wraps the whole chain, and binding to ON_DESTROY
                // disposes it with the activity. Success goes to ActivityResultConsumer with code
                // 4, and errors are toasted with code 13.
                ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        new LoadingSingleTransformer<>().apply(request).observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new ActivityResultConsumer(this, 4), new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
            }
        }
    }
}
