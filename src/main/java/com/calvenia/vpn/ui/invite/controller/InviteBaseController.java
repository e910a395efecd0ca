package com.calvenia.vpn.ui.invite.controller;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.uikit.util.AlbumImageSaver;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.ui.InviteDetailActivity;
import com.calvenia.vpn.ui.RebateDetailActivity;
import com.calvenia.vpn.ui.ResultToastConsumer;
import com.calvenia.vpn.ui.dialog.BindDialog;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The invite page body: the user's invite code with copy and share, and the entries to the invited
 * users, the rebate records and binding an inviter. Sharing renders a poster with the code and
 * saves it to the album.
 */
public abstract class InviteBaseController implements ThrottleClickListener {
    public final InviteActivity activity;
    public final InfoBean info;

    public View contentView;
    public TextView codeView;
    public TextView ruleView;
    /**
     * The last poster rendered for sharing (set by DispatchCallback kind 12).
     */
    public Bitmap snapshot;

    public InviteBaseController(InviteActivity activity, InfoBean info) {
        this.activity = activity;
        this.info = info;
    }

    /**
     * Puts the body into the screen's content frame and binds the invite info.
     */
    @CallSuper
    public void attach() {
        ViewGroup container = activity.findViewById(R.id.fl_content);
        container.removeAllViews();
        contentView = LayoutInflater.from(activity).inflate(R.layout.app_layout_invite_content, container, false);
        container.addView(contentView);

        codeView = contentView.findViewById(R.id.tv_invite_code);
        ruleView = contentView.findViewById(R.id.tv_rule);
        codeView.setText(info.getInvite_code());

        contentView.findViewById(R.id.btn_copy).setOnClickListener(this);
        contentView.findViewById(R.id.btn_share).setOnClickListener(this);
        contentView.findViewById(R.id.tv_invite_detail).setOnClickListener(this);
        contentView.findViewById(R.id.tv_rebate_detail).setOnClickListener(this);
        contentView.findViewById(R.id.tv_bind).setOnClickListener(this);
        ruleView.setOnClickListener(this);
    }

    /**
     * Taps on the rules entry; only a page with a promotion shows that entry.
     */
    public void onRuleClicked() {
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_copy) {
            ClipboardUtils.copyText(info.getInvite_code());
            CentralHub.getService(IToast.class).show(R.string.app_common_copied);
        } else if (id == R.id.btn_share) {
            sharePoster();
        } else if (id == R.id.tv_invite_detail) {
            activity.startActivity(new Intent(activity, InviteDetailActivity.class));
        } else if (id == R.id.tv_rebate_detail) {
            activity.startActivity(new Intent(activity, RebateDetailActivity.class));
        } else if (id == R.id.tv_bind) {
            new BindDialog(activity).show();
        } else if (id == R.id.tv_rule) {
            onRuleClicked();
        }
    }

    /**
     * Renders the poster and saves it to the album. Below Android 10 writing there needs the
     * storage permission, which is asked for first; a refusal ends the flow without a toast.
     */
    public void sharePoster() {
        ViewGroup container = activity.findViewById(R.id.fl_content);
        View poster = LayoutInflater.from(activity).inflate(R.layout.app_layout_invite_poster, container, false);
        ((TextView) poster.findViewById(R.id.tv_poster_code)).setText(info.getInvite_code());
        // The poster is attached but never seen: it only has to be laid out for the snapshot.
        poster.setVisibility(View.INVISIBLE);
        container.addView(poster);

        Single granted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            granted = Single.just(Optional.EMPTY);
        } else {
            IPermissionApplyManager.PermissionDialogInfo rationale = new IPermissionApplyManager.PermissionDialogInfo(
                    activity.getString(R.string.app_invite_share_permission_rationale_content),
                    activity.getString(R.string.app_pay_qr_code_save_permission_rationale_cancel),
                    activity.getString(R.string.app_invite_share_permission_rationale_confirm));
            IPermissionApplyManager.PermissionDialogInfo setting = new IPermissionApplyManager.PermissionDialogInfo(
                    activity.getString(R.string.app_pay_qr_code_save_permission_setting_content),
                    activity.getString(R.string.app_pay_qr_code_save_permission_rationale_cancel),
                    activity.getString(R.string.app_invite_share_permission_setting_confirm));
            granted = CentralHub.getService(IPermissionApplyManager.class)
                    .requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale, setting);
        }
        SingleSubscribeProxy proxy = (SingleSubscribeProxy) granted
                .observeOn(AndroidSchedulers.mainThread())
                // The snapshot takes the poster out of the screen again.
                .map(new DispatchCallback(12, this, poster))
                .flatMap(bitmap -> Single.create(new AlbumImageSaver(Bitmap.CompressFormat.PNG, (Bitmap) bitmap))
                        .subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> ViewUtils.removeFromParent(poster))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)));
        proxy.subscribe(uri -> CentralHub.getService(IToast.class).show(R.string.app_common_save_success),
                new ResultToastConsumer(0));
    }
}
