/*
 * Shows a top login panel with only account and password inputs. updateLoginButton enables login
 * once both fields have text. onThrottleClick dispatches on view id to toggling password
 * visibility, opening registration or password reset, and submitting the login. The login request
 * runs through subscribeIo, is observed on the main thread and is bound to ON_DESTROY of the
 * host's lifecycle.
 */
package com.calvenia.vpn.ui.login.controller.top;

import callbacks.ToastErrorConsumer;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.VerifyCodeRequest;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.ForgetPasswordActivity;
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.login.LoginCallback;
import com.calvenia.vpn.util.ValidUtil;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AccountTopController extends BaseTopController implements ThrottleClickListener {

    public AccountTopController(LoginActivity host, LoginActivity activity,
                                ConfigBean config, InfoBean user) {
        super(host, activity, config, user);
    }

    /**
     * Only checks emptiness; the account and password rules are applied when login is clicked.
     */
    public final void updateLoginButton() {
        loginButton.setEnabled(
                !ConfigManager.isEmpty(accountInput) && !ConfigManager.isEmpty(passwordInput));
    }

    @Override
    public final void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_password_visible) {
            // A selected toggle shows the password as plain text. The caret is then moved to the
            // end because the transformation is swapped.
            passwordToggle.setSelected(!passwordToggle.isSelected());
            if (passwordToggle.isSelected()) {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            Editable text = passwordInput.getText();
            if (text != null) {
                Selection.setSelection(text, text.length());
            }
        } else if (id == R.id.tv_register) {
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), RegisterActivity.class);
            // Passes the activity's loginLauncher so the registration result returns to
            // LoginActivity; password reset passes null and returns nothing.
            router.startWithInterceptors(ActivityUtils.getTopActivity(), intent, host.loginLauncher);
        } else if (id == R.id.tv_forget_password) {
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), ForgetPasswordActivity.class);
            router.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
        } else if (id == R.id.btn_login) {
            // Spaces are removed from the account only, so " ab c " is sent as "abc". An empty
            // result shows the account prompt and stops.
            String account = accountInput.getText().toString().replace(" ", "");
            if (TextUtils.isEmpty(account)) {
                CentralHub.getService(IToast.class).show(R.string.app_login_account_prompt);
                return;
            }
            String password = ConfigManager.getText(passwordInput);
            // The password is read without stripping spaces and must pass ValidUtil, or the
            // register password prompt is shown.
            if (!ValidUtil.isValidPassword(password)) {
                CentralHub.getService(IToast.class).show(R.string.app_register_password_prompt);
                return;
            }

            // Uses the same request type 4 and LoginCallback 9 as account mode in
            // AccountPhoneCodeTopController.
            VerifyRepository repository = VerifyRepository.getInstance();
            Single single = ConfigManager.subscribeIo(
                    repository.apiClient.request(new VerifyCodeRequest(repository, account, password, 4)))
                    .observeOn(AndroidSchedulers.mainThread());
            Lifecycle lifecycle = host.getLifecycle();
            SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(lifecycle, Lifecycle.Event.ON_DESTROY, single);
            LoginCallback callback = new LoginCallback(host, 9);
            IToast toast = CentralHub.getService(IToast.class);
            proxy.subscribe(callback, new ToastErrorConsumer(toast, 13));
        }
    }

}
