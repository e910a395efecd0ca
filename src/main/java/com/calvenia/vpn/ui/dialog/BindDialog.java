/*
 * Collects an invite code and submits it for binding. setupWindow opens the soft keyboard on the
 * code field and keeps the bind button enabled only while the field has text, and onThrottleClick
 * either dismisses the dialog or builds the request chain. That chain sends invite_code to the
 * invite bind path and parses a BindBean. It then passes the result through a ConfigMapper holding
 * the SelfRepository instance, wraps it in a loading transformer and ties its lifetime to the bind
 * button. Success goes to a DialogClickHandler built with this dialog, and errors go to a
 * ToastErrorConsumer holding the IToast service.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.BindBean;
import com.calvenia.datacenter.manager.ConfigMapper;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.ViewScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Objects;

import callbacks.ToastErrorConsumer;

public class BindDialog extends BaseDialog implements ThrottleClickListener {

    public static final int TYPE_DEFAULT = 0;

    public ImageView closeView;

    public EditText codeInput;

    public Button bindButton;

    public BindDialog(Activity host) {
        super(host);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_bind;
    }

    @Override
    public final void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        closeView = findViewById(R.id.iv_close);
        codeInput = findViewById(R.id.et_code);
        bindButton = findViewById(R.id.btn_bind);

        KeyboardUtils.showSoftInput(codeInput);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so clearing the field disables the button again;
                // TextUtils.isEmpty treats both null and an empty sequence as empty.
                bindButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        closeView.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // The watcher reacts only to later changes, so the initial enabled state is set here from
        // whatever the field already holds.
        bindButton.setEnabled(!ConfigManager.isEmpty(codeInput));
    }

    @Override
    public final void onThrottleClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.btn_bind) {
            final String code = ConfigManager.getText(codeInput);
            final SelfRepository repository = SelfRepository.getInstance();
            final HashMap map = new HashMap<>();
            map.put("invite_code", code);
            final HttpBuilder builder = new HttpBuilder("/api/user/invite/bind");
            builder.params = map;
            // The first observeOn moves the parsed response to the main thread before the mapper
            // runs, and the second does the same again after the loading transformer.
            final Single response = builder.request(BindBean.class).observeOn(AndroidSchedulers.mainThread());
            final SingleFlatMap mapped = new SingleFlatMap<>(response, new ConfigMapper(repository, 21));
            final Single loading = new LoadingSingleTransformer<>().apply(mapped).observeOn(AndroidSchedulers.mainThread());
            // ViewScopeProvider ties disposal to bindButton, so AutoDispose disposes the
            // subscription when that view is detached from its window and a dismissed dialog no
            // longer receives the result.
            final SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ViewScopeProvider.from(bindButton)).apply(loading);
            final IToast toast = CentralHub.getService(IToast.class);
            // If no IToast service is registered, this throws NullPointerException before
            // subscribe is called, so neither consumer is attached.
            Objects.requireNonNull(toast);
            proxy.subscribe(new DialogClickHandler(this, 4), new ToastErrorConsumer(toast, 13));
        }
    }
}
