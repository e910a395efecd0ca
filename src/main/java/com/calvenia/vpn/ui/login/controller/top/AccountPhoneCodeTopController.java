/*
 * Shows a top login panel with two tabs: account with password, and phone with SMS code.
 * setPhoneCodeMode swaps the tab styles and which input rows are visible, then recomputes whether
 * the login button is enabled. onThrottleClick dispatches on view id to tab switching, password
 * visibility, sending a code, opening registration or password reset, and submitting the login for
 * the current mode. Requests are observed on the main thread and bound to ON_DESTROY, so no
 * callback arrives after the activity is destroyed.
 */
package com.calvenia.vpn.ui.login.controller.top;

import callbacks.ToastErrorConsumer;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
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
import com.calvenia.vpn.ui.ForgetPasswordActivity;
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.RegisterByThirdActivity;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.login.LoginCallback;
import com.calvenia.vpn.util.ValidUtil;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AccountPhoneCodeTopController extends BaseTopController implements ThrottleClickListener {

    /**
     * Starts false, the account tab. setPhoneCodeMode changes nothing when it is given the current
     * value unless force is set.
     */
    public boolean phoneCodeMode;

    public AccountPhoneCodeTopController(LoginActivity host, LoginActivity activity, ConfigBean config, InfoBean user) {
        super(host, activity, config, user);

    }

    /**
     * force reapplies styling when the mode is unchanged. For example, with phoneCodeMode false,
     * the call (false, false) does nothing, while (false, true) styles the account tab at 22dp
     * black and hides the phone-code views.
     */
    public final void setPhoneCodeMode(boolean phoneCodeMode, boolean force) {
        if (this.phoneCodeMode != phoneCodeMode || force) {
            this.phoneCodeMode = phoneCodeMode;
            LoginActivity context = activity;

            if (phoneCodeMode) {
                // The active tab is drawn at 22dp in black and the inactive one at 18dp in the
                // third text color; the else branch mirrors this.
                accountTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                accountTab.setTextColor(ContextCompat.getColor(context, R.color.uikit_color_third_text));

                accountRow.setVisibility(View.GONE);
                accountInput.setVisibility(View.GONE);
                accountOnly.setVisibility(View.GONE);

                phoneCodeTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                phoneCodeTab.setTextColor(Color.BLACK);

                phoneCodeRow.setVisibility(View.VISIBLE);
                phoneInput.setVisibility(View.VISIBLE);
                phoneCodeExtra.setVisibility(View.VISIBLE);
            } else {
                accountTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                accountTab.setTextColor(Color.BLACK);

                accountRow.setVisibility(View.VISIBLE);
                accountInput.setVisibility(View.VISIBLE);
                accountOnly.setVisibility(View.VISIBLE);

                phoneCodeTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                phoneCodeTab.setTextColor(ContextCompat.getColor(context, R.color.uikit_color_third_text));

                phoneCodeRow.setVisibility(View.GONE);
                phoneInput.setVisibility(View.GONE);
                phoneCodeExtra.setVisibility(View.GONE);
            }
            // Needed after each switch because the two modes require different fields before login
            // is allowed.
            updateLoginButton();
        }
    }

    /**
     * Only checks that both fields of the current mode are non-empty; phone format and password
     * rules are checked when login is clicked.
     */
    public final void updateLoginButton() {
        if (phoneCodeMode) {
            loginButton.setEnabled(!ConfigManager.isEmpty(phoneInput) && !ConfigManager.isEmpty(codeInput));
        } else {
            loginButton.setEnabled(!ConfigManager.isEmpty(accountInput) && !ConfigManager.isEmpty(passwordInput));
        }
    }

    @Override
    public final void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_account) {
            setPhoneCodeMode(false, false);
        } else if (id == R.id.tv_phone_code) {
            setPhoneCodeMode(true, false);
        } else if (id == R.id.iv_password_visible) {
            // A selected toggle means the password is shown as plain text; otherwise it is masked.
            passwordToggle.setSelected(!passwordToggle.isSelected());
            if (passwordToggle.isSelected()) {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Moves the caret back to the end of the password after the transformation method is
            // swapped.
            Editable text = passwordInput.getText();
            if (text != null) {
                Selection.setSelection(text, text.length());
            }
        } else if (id == R.id.ctv_code) {
            // Spaces are removed before matching. The pattern needs exactly 11 digits starting
            // with 1: "123 4567 8901" becomes "12345678901" and passes, while 10 digits or a
            // leading 2 fails and shows a toast.
            String phone = phoneInput.getText().toString().replace(" ", "");
            if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                CentralHub.getService(IToast.class).show(R.string.app_forget_password_wrong_phone);
                return;
            }

            CommonRepository.getInstance();
            Single single = ConfigManager.withLoading(CommonRepository.getInstance().sendPhoneCode(phone))
                    .observeOn(AndroidSchedulers.mainThread());
            // Binds to ON_DESTROY through AutoDispose directly, using the activity's lifecycle,
            // where the login branches use ConfigManager.bindLifecycle on the host's lifecycle.
            SingleSubscribeProxy proxy = AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(single);
            DatabaseLookup callback = new DatabaseLookup(this, 6);
            IToast toast = CentralHub.getService(IToast.class);
            proxy.subscribe(callback, new ToastErrorConsumer(toast, 13));
        } else if (id == R.id.tv_register) {
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), RegisterActivity.class);
            // Registration is launched with the activity's loginLauncher so its result returns to
            // LoginActivity; the password-reset screen below gets null and returns no result.
            router.startWithInterceptors(ActivityUtils.getTopActivity(), intent, host.loginLauncher);
        } else if (id == R.id.tv_forget_password) {
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), ForgetPasswordActivity.class);
            router.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
        } else if (id == R.id.btn_login) {
            if (phoneCodeMode) {
                // Repeats the send-code phone check because the login button can be enabled with
                // any non-empty phone text.
                String phone = phoneInput.getText().toString().replace(" ", "");
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.getService(IToast.class).show(R.string.app_forget_password_wrong_phone);
                    return;
                }
                // The code itself is not checked here beyond the button's non-empty rule.
                String code = ConfigManager.getText(codeInput);

                VerifyRepository repository = VerifyRepository.getInstance();
                Single single = ConfigManager.subscribeIo(
                        repository.apiClient.request(new VerifyCodeRequest(repository, phone, code, 2)))
                        .observeOn(AndroidSchedulers.mainThread());
                // A failed verification goes to a LoginCallback built with RegisterByThirdActivity
                // phone-code arguments for this phone, not to a toast.
                ConfigManager.bindLifecycle(host.getLifecycle(), Lifecycle.Event.ON_DESTROY, single)
                        .subscribe(
                                new LoginCallback(host, 2),
                                new LoginCallback(host, 3, RegisterByThirdActivity.newPhoneCodeArgs(phone)));
            } else {
                // Account mode strips spaces from the account but reads the password unchanged,
                // then rejects it when ValidUtil's password rule fails.
                String account = accountInput.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(account)) {
                    CentralHub.getService(IToast.class).show(R.string.app_login_account_prompt);
                    return;
                }
                String password = ConfigManager.getText(passwordInput);
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.getService(IToast.class).show(R.string.app_register_password_prompt);
                    return;
                }

                // Sends the account and password in a VerifyCodeRequest with type 4. Success goes
                // to LoginCallback 9 and errors to a toast.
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

}
