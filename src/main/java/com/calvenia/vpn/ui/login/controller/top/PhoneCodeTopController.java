/*
 * Drives the top form that has only phone and SMS code. The login button is enabled once both
 * fields have text. Tapping send-code or login first checks the phone number. Send-code then
 * requests a code and starts the countdown. Login verifies the phone and code, and its success or
 * failure goes to LoginCallback. The register link opens the registration screen through the
 * host's login launcher.
 */
package com.calvenia.vpn.ui.login.controller.top;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyCodeRequest;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.third.login.compat.DatabaseLookup;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.RegisterByThirdActivity;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.login.LoginCallback;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import callbacks.ToastErrorConsumer;

/**
 * Top form with phone and SMS code only, for configs that verify by phone but have no account
 * login. Same checks as the phone tab of AccountPhoneCodeTopController.
 */
public class PhoneCodeTopController extends BaseTopController implements ThrottleClickListener {

    public PhoneCodeTopController(LoginActivity host, LoginActivity activity, ConfigBean config, InfoBean user) {
        super(host, activity, config, user);
    }

    @Override
    public final void updateLoginButton() {
        // This only tests that the fields are non-empty; the phone number's format is checked on
        // tap.
        loginButton.setEnabled(!ConfigManager.isEmpty(phoneInput) && !ConfigManager.isEmpty(codeInput));
    }

    @Override
    public final void onClick(View v) {
        // The click is passed on to the interface's default onClick rather than handled here, and
        // it is final so subclasses cannot go around it.
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.ctv_code || id == R.id.btn_login) {
            // Spaces are dropped first, so "138 0013 8000" becomes "13800138000": a 1 followed by
            // ten digits passes. A number like "12345" fails, shows the wrong-phone toast and
            // sends no request, for both buttons.
            String phone = phoneInput.getText().toString().replace(" ", "");
            if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                CentralHub.getService(IToast.class).show(R.string.app_forget_password_wrong_phone);
                return;
            }
            if (id == R.id.ctv_code) {
                // The success callback starts the countdown on codeView, so results are observed
                // on the main thread.
                Single single = ConfigManager.withLoading(CommonRepository.getInstance().sendPhoneCode(phone))
                        .observeOn(AndroidSchedulers.mainThread());
                // The request is tied to the controller's activity and is disposed on ON_DESTROY.
                SingleSubscribeProxy proxy = AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(single);
                // Kind 7 starts the countdown on codeView once the code is sent.
                proxy.subscribe(new DatabaseLookup(this, 7),
                        new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
            } else {
                // The code is used as typed; the only check on it is the non-empty test for the
                // button.
                String code = ConfigManager.getText(codeInput);
                VerifyRepository repository = VerifyRepository.getInstance();
                // Mode 2 is the phone-code login; the Google login in LoginCallback uses mode 5
                // with a null code.
                Single single = ConfigManager.subscribeIo(
                        repository.apiClient.request(new VerifyCodeRequest(repository, phone, code, 2)))
                        .observeOn(AndroidSchedulers.mainThread());
                // On success, LoginCallback kind 2 finishes the login. On failure, kind 3 opens
                // the third-party sign-up with this phone's args when the server returns
                // CODE_NO_ACCOUNT, and otherwise shows the error.
                ConfigManager.bindLifecycle(host.getLifecycle(), Lifecycle.Event.ON_DESTROY, single)
                        .subscribe(new LoginCallback(host, 2), new LoginCallback(host, 3, RegisterByThirdActivity.newPhoneCodeArgs(phone)));
            }
        } else if (id == R.id.tv_register) {
            // The screen is started from the top activity, and its result goes back to the host
            // through loginLauncher.
            Intent intent = new Intent(Utils.getApp(), RegisterActivity.class);
            RouterImpl.getInstance().startWithInterceptors(ActivityUtils.getTopActivity(), intent, host.loginLauncher);
        }
    }
}
