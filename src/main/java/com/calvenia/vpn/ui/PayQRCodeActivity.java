/*
 * Reads the pay type, its title, a pay session and an image URL from the intent, then shows the QR
 * code, the tip and a save button. A non-null session takes priority and is resolved off the main
 * thread by a PayQrCodeTask; otherwise the image URL is loaded with Glide straight into the code
 * image. A lifecycle observer shows the finish dialog on each stop, and finishDialog is the state
 * it shares with showFinishDialog. Tapping save first gets write-storage permission where the
 * platform needs it, then chains further PayQrCodeTask steps, all tied to ON_DESTROY.
 */
package com.calvenia.vpn.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.schedulers.Schedulers;

import callbacks.ToastErrorConsumer;

/**
 * Shows a payment QR code and a tip naming the payment method. The code comes either from the pay
 * session or from an image URL. Each time the screen stops, unless it is finishing or already
 * asking, the user is asked whether to end the payment.
 */
public class PayQRCodeActivity extends BaseActivity implements ThrottleClickListener {
	/**
	 * Keys are prefixed with the class name so they cannot clash with other extras in the same
	 * intent.
	 */
	public static final String EXTRA_PAY_TYPE = PayQRCodeActivity.class.getName() + ".payType";
	public static final String EXTRA_PAY_TYPE_TITLE = PayQRCodeActivity.class.getName() + ".payTypeTitle";
	public static final String EXTRA_PAY_SESSION = PayQRCodeActivity.class.getName() + ".paySession";
	public static final String EXTRA_IMG = PayQRCodeActivity.class.getName() + ".img";

	/**
	 * 支付方式
	 */
	public String payType;
	/**
	 * 支付方式标题
	 */
	public String payTypeTitle;
	/**
	 * 支付后续依赖session
	 */
	public String paySession;
	/**
	 * 二维码链接
	 */
	public String imgUrl;
	public CommonNavView navView;
	public ConstraintLayout codeLayout;
	public ImageView codeImage;
	public ImageView logoImage;
	public TextView tipView;
	public Button saveButton;
	/**
	 * The finish dialog last shown, so a stop while it is open shows no second one.
	 */
	public CommonWhiteDialog finishDialog;

	@Override
	public final int getLayoutId() {
		return R.layout.app_activity_pay_qr_code;
	}

	@Override
	public final int getTopInsetViewId() {
		return R.id.vw_status;
	}

	/**
	 * Each extra is read with getString, so a missing key leaves its field null rather than
	 * failing.
	 */
	@Override
	public final boolean shouldContinueCreate(Bundle savedInstanceState) {
		if (!super.shouldContinueCreate(savedInstanceState)) {
			return false;
		}
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return false;
		}
		payType = extras.getString(EXTRA_PAY_TYPE);
		payTypeTitle = extras.getString(EXTRA_PAY_TYPE_TITLE);
		paySession = extras.getString(EXTRA_PAY_SESSION);
		imgUrl = extras.getString(EXTRA_IMG);
		return true;
	}

	@Override
	public final void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		navView = findViewById(R.id.cnv_nav);
		codeLayout = findViewById(R.id.cl_code);
		codeImage = findViewById(R.id.iv_code);
		logoImage = findViewById(R.id.iv_logo);
		tipView = findViewById(R.id.tv_tip);
		saveButton = findViewById(R.id.btn_save);

		// The nav view and every Rx step below get PayQrCodeTask instances that differ only in the
		// number passed with this activity.
		navView.setListener(new PayQrCodeTask(this, 2));
		// onStop fires every time the screen leaves the foreground. A finishing screen asks
		// nothing, and a dialog still open is not stacked with another.
		getLifecycle().addObserver(new DefaultLifecycleObserver() {
			@Override
			public void onStop(@NonNull LifecycleOwner owner) {
				//在进入后台时，显示结束支付弹窗
				if (!isFinishing() && (finishDialog == null || !finishDialog.isShowing())) {
					showFinishDialog();
				}
			}
		});
		// The save button is hidden before either load path starts.
		saveButton.setVisibility(View.GONE);
		// When neither a session nor an image URL is given, no code image is loaded.
		if (paySession != null) {
			PayQrCodeTask sessionTask = new PayQrCodeTask(this, 3);
			// SingleCreate makes sessionTask the emitter of the Single; it runs on the IO
			// scheduler and its result is delivered on the main thread.
			Single on = new SingleCreate<>(sessionTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
			// Binding to ON_DESTROY keeps the request from delivering into a destroyed screen.
			SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(this, Lifecycle.Event.ON_DESTROY, on);
			PayQrCodeTask onSuccess = new PayQrCodeTask(this, 4);
			IToast toast = CentralHub.getService(IToast.class);
			proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));
		} else if (imgUrl != null) {
			ImageUtil util = ImageUtil.getInstance();
			// onLoadCleared does nothing, so the last bitmap stays on the code image.
			CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
				@Override
				public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
					codeImage.setImageBitmap(resource);
				}

				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {
				}
			};
			// An empty URL or an invalid context skips the load and leaves the image blank.
			if (ImageUtil.isContextValid(this) && !TextUtils.isEmpty(imgUrl)) {
				RequestManager manager = Glide.with(this);
				manager.asBitmap()
						.load(util.urlFactory.create(imgUrl))
						.into(target);
			}
		}
		// The tip is three pieces: prefix, method name and suffix; the style fields set after each
		// append apply to that piece, so only the method name gets the important color.
		SpanUtils su = SpanUtils.with(tipView);
		su.append(getString(R.string.app_pay_qr_code_tip_prefix));
		su.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_text);
		su.fontSize = SizeUtils.dp2px(16);
		// Only the exact value "union_pay" swaps in the localized union pay title; any other type
		// shows the title passed in the intent.
		boolean isUnionPav = payType.equals("union_pay");
		su.append(isUnionPav ? getString(R.string.app_pay_qr_code_pay_type_title_union_pay) : payTypeTitle);
		su.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_important);
		su.fontSize = SizeUtils.dp2px(16);
		su.append(getString(R.string.app_pay_qr_code_tip_suffix));
		su.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_text);
		su.fontSize = SizeUtils.dp2px(16);
		su.create();
		saveButton.setOnClickListener(this);
	}

	/**
	 * 显示带付款的弹窗
	 */
	public final void showFinishDialog() {
		// The dialog is stored before it is shown, so the onStop check sees it as open and does
		// not stack a second one.
		CommonWhiteDialog dialog = new CommonWhiteDialog(PayQRCodeActivity.this);
		finishDialog = dialog;
		// The body is four pieces: a first line at 14dp followed by a blank line, then three 12dp
		// tips, the first two naming the confirm and cancel button labels.
		SpanUtils su = new SpanUtils();
		su.append(getString(R.string.app_pay_finish_dialog_content2) + "\n\n");
		su.foregroundColor = ContextCompat.getColor(PayQRCodeActivity.this, R.color.uikit_color_third_text);
		su.fontSize = SizeUtils.dp2px(14);
		su.append(I18nUtil.format(getString(R.string.app_pay_finish_dialog_tip1), getString(R.string.app_pay_finish_dialog_content_confirm)) + "\n");
		su.foregroundColor = ContextCompat.getColor(PayQRCodeActivity.this, R.color.uikit_color_third_text);
		su.fontSize = SizeUtils.dp2px(12);
		su.append(I18nUtil.format(getString(R.string.app_pay_finish_dialog_tip2), getString(R.string.app_pay_finish_dialog_content_cancel)) + "\n");
		su.foregroundColor = ContextCompat.getColor(PayQRCodeActivity.this, R.color.uikit_color_third_text);
		su.fontSize = SizeUtils.dp2px(12);
		su.append(getString(R.string.app_pay_finish_dialog_tip3));
		su.foregroundColor = ContextCompat.getColor(PayQRCodeActivity.this, R.color.uikit_color_third_text);
		su.fontSize = SizeUtils.dp2px(12);
		dialog.setContent(su.create());
		dialog.setContentStartGravity();
		dialog.setCancelText(getString(R.string.app_pay_finish_dialog_content_cancel));
		dialog.setConfirmText(getString(R.string.app_pay_finish_dialog_content_confirm));
		// Back and outside taps cannot close it, so the user must pick one of the two buttons.
		dialog.setCancelable(false);
		dialog.listener = new CommonWhiteDialog.CommonWhiteDialogListener() {
			@Override
			public void onCancel(CommonWhiteDialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onConfirm(CommonWhiteDialog dialog) {
				dialog.dismiss();
				PayQRCodeActivity.this.finish();
			}
		};
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Passes the click on to the interface's default onClick rather than handling it here.
		ThrottleClickListener.super.onClick(v);
	}

	@Override
	@SuppressLint("MissingPermission")
	public void onThrottleClick(View v) {
		// The save button is the only view handled here.
		if (v.getId() == R.id.btn_save) {
			// The rationale dialog reuses the invite share texts for its content and confirm, with
			// a pay-specific cancel text.
			IPermissionApplyManager.PermissionDialogInfo rationaleDialogInfo = new IPermissionApplyManager.PermissionDialogInfo(
					getString(R.string.app_invite_share_permission_rationale_content),
					getString(R.string.app_pay_qr_code_save_permission_rationale_cancel),
					getString(R.string.app_invite_share_permission_rationale_confirm));
			IPermissionApplyManager.PermissionDialogInfo settingDialogInfo = new IPermissionApplyManager.PermissionDialogInfo(
					getString(R.string.app_pay_qr_code_save_permission_setting_content),
					getString(R.string.app_pay_qr_code_save_permission_rationale_cancel),
					getString(R.string.app_invite_share_permission_setting_confirm));
			// From Android 10 (Q) on, no storage permission is requested and an empty value is
			// emitted at once; below that, the permission manager asks with both dialogs.
			Single externalStorageGranted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
					? Single.just(Optional.EMPTY)
					: CentralHub.getService(IPermissionApplyManager.class)
					.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, rationaleDialogInfo, settingDialogInfo))
					.observeOn(AndroidSchedulers.mainThread());
			// Once permission is through, the PayQrCodeTask built with 0 maps the result to the
			// next Single, which is observed on the main thread.
			Single afterPermissionGranted = new SingleFlatMap<>(externalStorageGranted, new PayQrCodeTask(this, 0))
					.observeOn(AndroidSchedulers.mainThread());
			// Success goes to the PayQrCodeTask built with 1 and errors to ResultToastConsumer,
			// both dropped at ON_DESTROY.
			ConfigManager.bindLifecycle(this, Lifecycle.Event.ON_DESTROY, afterPermissionGranted)
					.subscribe(new PayQrCodeTask(this, 1), new ResultToastConsumer(0));
		}
	}
}
