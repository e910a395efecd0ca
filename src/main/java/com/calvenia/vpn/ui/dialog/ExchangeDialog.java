/*
 * Collects a card code and submits it to the shop card exchange endpoint from inside a dialog.
 * setupWindow opens the keyboard on the input and keeps the bind button enabled only while the
 * input has text. A bind tap builds an RxJava chain: request, map through ShopCardMapper, loading
 * wrapper, and disposal tied to the host lifecycle. Success goes to a DialogConsumer bound to this
 * dialog, and errors go to a toast consumer.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeBean;
import com.calvenia.datacenter.repository.ShopCardMapper;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import callbacks.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;

public class ExchangeDialog extends BaseDialog implements ThrottleClickListener {

    public static final int DEFAULT_CODE = 0;

    public ImageView closeIcon;
    public EditText codeInput;
    public Button bindButton;

    public ExchangeDialog(Activity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_exchange;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        closeIcon = findViewById(R.id.iv_close);
        codeInput = findViewById(R.id.et_code);
        bindButton = findViewById(R.id.btn_bind);

        KeyboardUtils.showSoftInput(codeInput);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after each edit, so clearing the field turns the button off again.
                bindButton.setEnabled(!ConfigManager.isEmpty(codeInput));
            }
        });
        closeIcon.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // The watcher only fires on later edits, so the state for the starting text is set once
        // here.
        bindButton.setEnabled(!ConfigManager.isEmpty(codeInput));
    }

    @Override
    public final void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
            return;
        }
        if (id == R.id.btn_bind) {
            String cardNo = ConfigManager.getText(codeInput);
            ShopRepository repository = ShopRepository.getInstance();
            HashMap params = new HashMap<>();
            params.put("card_no", cardNo);
            HttpBuilder builder = new HttpBuilder("/api/trans/shop/card/exchange");
            builder.params = params;
            // Observing on the main thread before the mapper means ShopCardMapper runs on the UI
            // thread.
            Single response = builder.request(ExchangeBean.class).observeOn(AndroidSchedulers.mainThread());
            ShopCardMapper mapper = new ShopCardMapper(repository, 0);
            SingleMap mapped = new SingleMap<>(response, mapper);
            // The loading wrapper goes around the mapped Single, so the loading state covers both
            // the request and the mapping.
            Single withLoading = new LoadingSingleTransformer<>().apply(mapped).observeOn(AndroidSchedulers.mainThread());
            Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
            // Disposes the subscription when the host lifecycle reaches ON_DESTROY. A request
            // still running when the host is destroyed delivers neither success nor error.
            SingleSubscribeProxy proxy = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getHostLifecycle(),
                    event)).apply(withLoading);
            DialogConsumer onSuccess = new DialogConsumer(this, 5);
            IToast toastService = CentralHub.getService(IToast.class);
            proxy.subscribe(onSuccess, new ToastErrorConsumer(toastService, 13));
        }
    }
}
