/*
 * Settings screen that shows or hides its rows from the API config and the user's own info, and
 * sends each row tap through onThrottleClick to another screen, a system dialog or a confirmation
 * dialog. initViews binds the views and fills the fake-ip toggle, the access-control mode label
 * and row visibility from the current proxies. It then registers on three repository event buses,
 * so later config, enhanced-mode and self-info changes redraw the same rows, and onDestroyView
 * unregisters from the same three. initViews reads serviceStore, which shouldContinueCreate
 * creates once the base class lets creation go on. The log upload, the account cancellation and
 * the clear action run as Singles bound to the activity lifecycle up to ON_DESTROY.
 */
package com.calvenia.vpn.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.IosLikeToggleButton;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.AccessControlModeDialog;
import com.calvenia.vpn.ui.dialog.CancelAccountDialog;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.github.kr328.clash.service.store.ServiceStore;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import callbacks.ToastErrorConsumer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能说明：用于显示设置
 */
public class SettingActivity extends BaseActivity implements ThrottleClickListener {
    public static final int DEFAULT_VALUE = 0;

    public ConstraintLayout setPasswordLayout;
    public ConstraintLayout changePasswordLayout;
    public ConstraintLayout batteryLayout;
    public IosLikeToggleButton fakeIpToggle;
    public ConstraintLayout accessControlModeLayout;
    public TextView accessControlModeValue;
    public ConstraintLayout accessControlPackageLayout;
    public ConstraintLayout clearLayout;
    public ConstraintLayout uploadLogLayout;
    public ConstraintLayout cancelAccountLayout;
    /**
     * Created in shouldContinueCreate, so it is null until then; initViews and the access-control row both
     * read it.
     */
    public ServiceStore serviceStore;
    /**
     * Whether the API config turns on account login, and false when there is no config. It is set
     * once in initViews and onApiConfigChanged does not refresh it, so updatePasswordItems keeps
     * the value read at startup.
     */
    public boolean isAccountLogin;

    /**
     * Registered while the field is initialised, during construction, because activity-result
     * launchers must be registered before the activity starts. Results from the package-selection
     * screen go to a SettingResultHandler that holds this activity.
     */
    public final ActivityResultLauncher<Intent> accessControlPackageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new SettingResultHandler(this));

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_setting;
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
    public final boolean shouldContinueCreate(Bundle savedInstanceState) {
        // When the base class declines creation, the method returns here and serviceStore stays
        // null.
        if (!super.shouldContinueCreate(savedInstanceState)) {
            return false;
        }
        serviceStore = new ServiceStore(this);
        return true;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // These three calls mirror the register calls at the end of initViews. An activity left
        // registered would still get events after its views are gone.
        CommonRepository.getInstance().getEventBus().unregister(this);
        SelfRepository.getInstance().getEventBus().unregister(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setPasswordLayout = findViewById(R.id.cl_set_password);
        changePasswordLayout = findViewById(R.id.cl_change_password);
        batteryLayout = findViewById(R.id.cl_battery);
        fakeIpToggle = findViewById(R.id.tb_fake_ip);
        accessControlModeLayout = findViewById(R.id.cl_access_control_mode);
        accessControlModeValue = findViewById(R.id.tv_access_control_mode_value);
        accessControlPackageLayout = findViewById(R.id.cl_access_control_package);
        clearLayout = findViewById(R.id.cl_clear);
        uploadLogLayout = findViewById(R.id.cl_upload_log);
        cancelAccountLayout = findViewById(R.id.cl_cancel_account);

        // The battery row is always shown. What a tap does depends on the current exemption state
        // checked in onThrottleClick.
        batteryLayout.setVisibility(View.VISIBLE);

        setPasswordLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        batteryLayout.setOnClickListener(this);
        // Each user flip writes the new state straight to VPNRepository.
        fakeIpToggle.setToggleChangedListener(isOn -> VPNRepository.getInstance().setFakeIp(isOn));
        accessControlModeLayout.setOnClickListener(this);
        accessControlPackageLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        uploadLogLayout.setOnClickListener(this);
        cancelAccountLayout.setOnClickListener(this);

        // isAccountLogin and the upload-row test both read this one config snapshot. A null config
        // hides the password rows and the upload row.
        ConfigBean config = ApiConfigProxy.getInstance().config;
        isAccountLogin = (config != null && config.isIs_account_login());

        // This call must come after isAccountLogin is set, because updatePasswordItems reads that
        // field.
        updatePasswordItems(SelfInfoProxy.getInstance().info);

        // Only the exact value "fake-ip" turns the toggle on, and any other mode turns it off.
        // checked is compared first so the toggle animates only on a real change. For example,
        // "fake-ip" with checked already true does nothing.
        String enhancedMode = AppProxy.getInstance().appConfig.getEnhancedMode();
        if (enhancedMode.equals("fake-ip")) {
            if (!fakeIpToggle.checked) {
                fakeIpToggle.checked = true;
                fakeIpToggle.animateToggle(true);
            }
        } else {
            if (fakeIpToggle.checked) {
                fakeIpToggle.checked = false;
                fakeIpToggle.animateToggle(false);
            }
        }

        // The mode is read from ServiceStore, the same source the mode dialog uses for its
        // preselection, so the label and the dialog agree.
        AccessControlMode accessControlMode = serviceStore.getAccessControlMode();
        updateAccessControlModeText(accessControlMode);

        // The upload row appears only when the config carries a non-empty upload URL.
        // onApiConfigChanged repeats this test for later configs.
        if (config != null && !TextUtils.isEmpty(config.getUpload_url())) {
            uploadLogLayout.setVisibility(View.VISIBLE);
        } else {
            uploadLogLayout.setVisibility(View.GONE);
        }

        cancelAccountLayout.setVisibility(View.GONE);

        // Registration comes last, after every view the subscribers touch is bound.
        CommonRepository.getInstance().getEventBus().register(this);
        SelfRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        // Branches on the tapped row's id. Ids not listed here are ignored.
        int viewId = v.getId();
        if (viewId == R.id.cl_set_password) {
            // Screens are opened through RouterImpl's interceptors. The Intent is built on the
            // application context and started from the current top activity.
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), SetPasswordActivity.class);
            router.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
        } else if (viewId == R.id.cl_change_password) {
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), ChangePasswordActivity.class);
            router.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
        } else if (viewId == R.id.cl_battery) {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            // A missing PowerManager is treated like an exemption already granted: the user gets
            // only the "ignored" toast and no system screen opens.
            if (pm == null || pm.isIgnoringBatteryOptimizations(getPackageName())) {
                CentralHub.getService(IToast.class).show(R.string.app_setting_battery_ignored);
                return;
            }

            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:"+getPackageName()));
            // The request screen starts only if some activity resolves the intent. On devices
            // without one nothing happens, instead of an ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (viewId == R.id.cl_access_control_mode) {
            // The dialog opens on the mode stored in serviceStore, and its choice goes to a
            // SettingResultHandler for this activity.
            AccessControlModeDialog dialog =
                    new AccessControlModeDialog(this, serviceStore.getAccessControlMode());
            dialog.listener = new SettingResultHandler(this);
            dialog.show();
        } else if (viewId == R.id.cl_access_control_package) {
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), AccessControlPackageActivity.class);
            // Unlike the other router calls, this one passes accessControlPackageLauncher instead
            // of null.
            router.startWithInterceptors(ActivityUtils.getTopActivity(), intent, accessControlPackageLauncher);
        } else if (viewId == R.id.cl_clear) {
            // The clear action is a fixed 1500 ms timer wrapped in the loading transformer and
            // observed on the main thread. When it completes, SettingResultHandler receives the
            // result, and any error goes to IToast.showError. Binding to ON_DESTROY drops the
            // subscription if the activity dies before the timer fires.
            Single<Long> single = Single.timer(1500L, TimeUnit.MILLISECONDS)
                    .compose(new LoadingSingleTransformer<>())
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy<Long> proxy =
                    ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            IToast toast = CentralHub.getService(IToast.class);
            proxy.subscribe(new SettingResultHandler(this), toast::showError);
        } else if (viewId == R.id.cl_upload_log) {
            // The question is made non-cancelable, so it closes only through its buttons. Confirm
            // reaches uploadLog through UploadLogListener.
            CommonWhiteDialog confirmDialog = new CommonWhiteDialog(this);
            confirmDialog.setContent(getString(R.string.app_upload_log_confirm_dialog_content));
            confirmDialog.setConfirmText(getString(R.string.app_setting_upload_log));
            confirmDialog.setCancelable(false);
            confirmDialog.listener = new UploadLogListener(this);
            confirmDialog.show();
        } else if (viewId == R.id.cl_cancel_account) {
            // The dialog's buttons go to CancelAccountListener, whose confirm calls cancelAccount.
            CancelAccountDialog cancelAccountDialog = new CancelAccountDialog(this);
            cancelAccountDialog.listener = new CancelAccountListener(this);
            cancelAccountDialog.show();
        }
    }

    /**
     * The rows show only when account login is on, selfInfo is non-null and its user name is
     * non-empty. In that case exactly one of set and change is visible, chosen by isSet_password.
     * Any failed check hides both, for example a null info.
     */
    public final void updatePasswordItems(InfoBean selfInfo) {
        if (isAccountLogin && selfInfo != null &&
                !TextUtils.isEmpty(selfInfo.getUser_name())) {
            if (selfInfo.isSet_password()) {
                setPasswordLayout.setVisibility(View.GONE);
                changePasswordLayout.setVisibility(View.VISIBLE);
            } else {
                setPasswordLayout.setVisibility(View.VISIBLE);
                changePasswordLayout.setVisibility(View.GONE);
            }
        } else {
            setPasswordLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps by ordinal, not by constant. Ordinal 1 gives the allow-selected label, 2 gives the
     * deny-selected label, and every other ordinal, including 0, gives allow-all. Reordering
     * AccessControlMode's constants would change which label shows.
     */
    public final void updateAccessControlModeText(AccessControlMode mode) {
        String value;
        switch (mode.ordinal()) {
            case 1:
                value = getString(R.string.app_setting_access_control_mode_allow_selected_apps);
                break;
            case 2:
                value = getString(R.string.app_setting_access_control_mode_deny_selected_apps);
                break;
            default:
                value = getString(R.string.app_setting_access_control_mode_allow_all_apps);
                break;
        }
        accessControlModeValue.setText(value);
    }

    public final void uploadLog() {
        // The log goes to the upload address from the API config; the result dialog is shown by
        // ActivityResultConsumer kind 0.
        ConfigBean config = ApiConfigProxy.getInstance().config;
        // The URL is checked again because the config can change between opening the confirm
        // dialog and confirming it. Without a URL the method does nothing.
        if (config == null || TextUtils.isEmpty(config.getUpload_url())) {
            return;
        }
        // The LogUploader Single passes through ConfigManager.subscribeIo and the loading
        // transformer and is observed on the main thread, so both consumers run on the UI thread.
        Single single = ConfigManager.subscribeIo(LogUploader.upload(this, config.getUpload_url()))
                .compose(new LoadingSingleTransformer<>())
                .observeOn(AndroidSchedulers.mainThread());
        SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
        proxy.subscribe(new ActivityResultConsumer(new UploadLogListener(this), 0), new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
    }

    /** The server deletes the account; the app then drops the session (logout code 3, quiet) and says so. */
    public final void cancelAccount() {
        // The request posts to the fixed path and maps the reply to a plain Object, since only
        // success or failure matters here.
        Single single = new HttpBuilder("/api/user/cancel").submit(Object.class)
                .compose(new LoadingSingleTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(o -> VerifyRepository.getInstance().logout(3));
        // The two ResultToastConsumer instances differ only in their argument: 1 on the success
        // path and 0 on the error path.
        ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single)
                .subscribe(new ResultToastConsumer(1), new ResultToastConsumer(0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        // The event's config may be null. A null config or an empty upload URL hides the row.
        ConfigBean config = event.config;
        if (config != null && !TextUtils.isEmpty(config.getUpload_url())) {
            uploadLogLayout.setVisibility(View.VISIBLE);
        } else {
            uploadLogLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnhancedModeChanged(EnhancedModeChangedEvent event) {
        // Same transition as in initViews: the toggle moves only when the new mode disagrees with
        // its current checked state.
        if (event.enhancedMode.equals("fake-ip")) {
            if (!fakeIpToggle.checked) {
                fakeIpToggle.checked = true;
                fakeIpToggle.animateToggle(true);
            }
        } else {
            if (fakeIpToggle.checked) {
                fakeIpToggle.checked = false;
                fakeIpToggle.animateToggle(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfInfoChanged(SelfInfoChangedEvent event) {
        // The event info is passed straight through, while isAccountLogin keeps its value from
        // initViews.
        updatePasswordItems(event.info);
    }

    /**
     * Confirm of the "cache cleared" dialog (SettingResultHandler). The cached API config was removed,
     * so the app is relaunched to load it again from the server.
     */
    public static final class CacheClearedListener implements CommonWhiteDialog.CommonWhiteDialogListener {

        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            dialog.dismiss();
            // The true argument asks AppUtils to kill the current process after relaunching, so no
            // in-memory state carries over.
            AppUtils.relaunchApp(true);
        }
    }

    /**
     * Confirm of the "upload log" question in SettingActivity; also the target of
     * ActivityResultConsumer kind 0, which reads the activity from {@link #activity}.
     */
    public static final class UploadLogListener implements CommonWhiteDialog.CommonWhiteDialogListener {

        /**
         * Held so onConfirm can start the upload on the activity that asked the question.
         */
        public final SettingActivity activity;

        public UploadLogListener(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            dialog.dismiss();
            activity.uploadLog();
        }
    }

    /**
     * Buttons of the "log uploaded" dialog: its confirm button reads "customer service" and opens it,
     * its cancel button reads "confirm" and only closes.
     */
    public static final class LogUploadedListener implements CommonWhiteDialog.CommonWhiteDialogListener {

        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            dialog.dismiss();
            RouterImpl.getInstance().handleServiceAction();
        }
    }

    /**
     * Buttons of the cancel-account dialog, which leaves dismissing to its listener.
     */
    public static final class CancelAccountListener implements CancelAccountDialog.Listener {

        /**
         * Held so the confirm button can call cancelAccount on the activity that opened the
         * dialog.
         */
        public final SettingActivity activity;

        public CancelAccountListener(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancelClick(CancelAccountDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onConfirmClick(CancelAccountDialog dialog) {
            dialog.dismiss();
            activity.cancelAccount();
        }
    }
}
