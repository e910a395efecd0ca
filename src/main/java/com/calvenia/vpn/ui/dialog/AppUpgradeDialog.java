/*
 * Presents an app upgrade prompt built from an AndroidBean: a version label, the release notes, an
 * optional cancel link, a confirm button, a customer service line with a tappable span and, when
 * SelfInfoProxy holds user info, a row with either the username or the account. The dialog is made
 * non-cancelable in the constructor. setupWindow looks up every view first, because
 * onThrottleClick, setConfirmText and setCancelVisible all read those fields later. Clicks are
 * routed by view id through onThrottleClick, which either forwards to the listener or copies the
 * shown identifier to the clipboard.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ThrottleClickSpan;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.manager.ConfigManager;
import com.stridedrift.silver.R;

import java.util.WeakHashMap;

public class AppUpgradeDialog extends BaseDialog implements ThrottleClickListener {

    public interface AppUpgradeDialogListener {
        void onCancel();

        void onConfirm(AppUpgradeDialog dialog);
    }

    public final AndroidBean bean;

    public AppUpgradeDialogListener listener;

    public TextView versionView;

    public TextView contentView;

    public TextView cancelView;

    public TextView serviceView;

    public Button confirmButton;

    public LinearLayout accountInfoLayout;

    public ConstraintLayout idLayout;

    public TextView idValueView;

    public ConstraintLayout usernameLayout;

    public TextView usernameValueView;

    public AppUpgradeDialog(Activity host, AndroidBean bean) {
        super(host);
        this.bean = bean;
        setCancelable(false);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_app_upgrade;
    }

    @Override
    public final void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        contentView = findViewById(R.id.tv_content);
        versionView = findViewById(R.id.tv_version_code);
        cancelView = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        serviceView = findViewById(R.id.tv_service);
        accountInfoLayout = findViewById(R.id.ll_account_info);
        idLayout = findViewById(R.id.cl_id);
        idValueView = findViewById(R.id.tv_id_value);
        usernameLayout = findViewById(R.id.cl_username);
        usernameValueView = findViewById(R.id.tv_username_value);

        // For example, a versionName of 2.3.1 gives the label V2.3.1.
        versionView.setText(I18nUtil.format("V%s", bean.getVersionName()));
        contentView.setText(bean.getContent());
        // A mandatory upgrade hides the cancel link and gives the confirm button a top margin of
        // 27 instead of 53, so the button's spacing follows whether the link is present.
        if (bean.getMust()) {
            cancelView.setVisibility(View.GONE);
            ViewUtils.setTopMargin(confirmButton, 27f);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            ViewUtils.setTopMargin(confirmButton, 53f);
        }

        // The service line is the upgrade dialog service string followed by the home service
        // string, and the click span calls ConfigManager.openService with the tapped view.
        final SpanUtils spanUtils = SpanUtils.with(serviceView);
        spanUtils.append(getContext().getString(R.string.app_upgrade_dialog_service));
        spanUtils.append(getContext().getString(R.string.app_home_service));
        final ThrottleClickSpan span = new ThrottleClickSpan() {
            @Override
            protected void onSpanClick(View widget) {
                ConfigManager.openService(widget);
            }
        };
        span.lastClickTimes = new WeakHashMap<>();
        // Links only react to taps once the text view has a movement method
        final TextView spanTextView = spanUtils.textView;
        if (spanTextView != null && spanTextView.getMovementMethod() == null) {
            spanTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        spanUtils.clickSpan = span;
        spanUtils.create();

        SelfRepository.getInstance();
        final InfoBean info = SelfInfoProxy.getInstance().info;
        // With no info, the whole account block is hidden. Otherwise exactly one row shows: a
        // non-empty username such as "abc" selects the username row, while a null or empty
        // username falls back to the id row filled from getAccount().
        if (info == null) {
            accountInfoLayout.setVisibility(View.GONE);
        } else {
            accountInfoLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(info.getUser_name())) {
                idLayout.setVisibility(View.GONE);
                usernameLayout.setVisibility(View.VISIBLE);
                usernameValueView.setText(info.getUser_name());
            } else {
                idLayout.setVisibility(View.VISIBLE);
                usernameLayout.setVisibility(View.GONE);
                idValueView.setText(info.getAccount()
                );
            }
        }
        // Both value views start at WRAP_CONTENT so their first layout reflects the text's own
        // width, and the listeners below widen a view only when that width does not fit.
        final ViewGroup.LayoutParams idParams = idValueView.getLayoutParams();
        idParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        idValueView.setLayoutParams(idParams);
        final ViewGroup.LayoutParams usernameParams = usernameValueView.getLayoutParams();
        usernameParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        usernameValueView.setLayoutParams(usernameParams);
        // Runs once, because the listener removes itself on the first layout pass. If the laid-out
        // width is smaller than the measured width, for example 300px measured but 240px given,
        // the text does not fit and the view switches to MATCH_PARENT. If both widths are 120px,
        // it returns unchanged.
        idValueView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public final void onGlobalLayout() {
                idValueView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if (idValueView.getWidth() >= idValueView.getMeasuredWidth()) {
                    return;
                }

                final ViewGroup.LayoutParams params = idValueView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                idValueView.setLayoutParams(params);
            }
        });
        // This is the same one-shot width check as for the id value, applied to the username
        // value.
        usernameValueView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public final void onGlobalLayout() {
                usernameValueView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if (usernameValueView.getWidth() >= usernameValueView.getMeasuredWidth()) {
                    return;
                }

                final ViewGroup.LayoutParams params = usernameValueView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                usernameValueView.setLayoutParams(params);
            }
        });

        // serviceView has no branch in onThrottleClick, so taps on the view outside the span have
        // no effect there, and the span handles the service link itself.
        serviceView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        idLayout.setOnClickListener(this);
        usernameLayout.setOnClickListener(this);
    }

    /**
     * Cancel and confirm do nothing while listener is null. Tapping the id or username row copies
     * the text currently shown in its value view and shows a toast about the copy.
     */
    @Override
    public final void onThrottleClick(View v) {
        final int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        } else if (id == R.id.cl_id) {
            ClipboardUtils.copyText(idValueView.getText());
            CentralHub.getService(IToast.class).show(R.string.app_upgrade_dialog_id_copied);
        } else if (id == R.id.cl_username) {
            ClipboardUtils.copyText(usernameValueView.getText());
            CentralHub.getService(IToast.class).show(R.string.app_upgrade_dialog_username_copied);
        }
    }

    /**
     * Needs setupWindow to have run, since confirmButton is assigned there, and setCancelVisible
     * below has the same need for cancelView.
     */
    public final void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public final void setCancelVisible(boolean visible) {
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
