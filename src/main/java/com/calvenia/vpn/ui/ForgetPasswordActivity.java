/*
 * Screen for resetting a forgotten password by email or by phone. The single emailMode flag
 * controls several things: which tab is highlighted, which address field is shown, which fields
 * must be filled before confirm is enabled, and which endpoints the code and confirm clicks call.
 * initViews looks up the views, attaches text watchers that recompute the button state on every
 * edit, and routes clicks to onThrottleClick. It then forces phone mode. Each request is built
 * through ConfigManager, observed on the main thread and bound to ON_DESTROY. Success goes to a
 * PasswordResultConsumer and failure to the toast service.
 */
package com.calvenia.vpn.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.RegexUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.FindPasswordBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.FindPasswordByPhoneBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.countdowntext.CountdownTextView;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.util.ValidUtil;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

public class ForgetPasswordActivity extends BaseActivity implements ThrottleClickListener {
    public static final int DEFAULT_MODE = 0;

    public TextView tvEmail;
    public View vwEmailSelect;
    public TextView tvPhone;
    public View vwPhoneSelect;
    public EditText etEmail;
    public EditText etPhone;
    public EditText etCode;
    public EditText etPassword;
    public CountdownTextView ctvCode;
    public TextView tvLogin;
    public Button btnConfirm;
    public TextView tvService;

    /**
     * True while the email tab is active. It starts false and is first applied by the forced
     * switchMode call at the end of initViews.
     */
    public boolean emailMode;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_forget_password;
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
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        tvEmail = findViewById(R.id.tv_email);
        vwEmailSelect = findViewById(R.id.vw_email_select);
        tvPhone = findViewById(R.id.tv_phone);
        vwPhoneSelect = findViewById(R.id.vw_phone_select);
        etEmail = findViewById(R.id.et_email);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        ctvCode = findViewById(R.id.ctv_code);
        tvLogin = findViewById(R.id.tv_login);
        btnConfirm = findViewById(R.id.btn_confirm);
        tvService = findViewById(R.id.tv_service);

        // The tab width is only known after layout, so the phone underline is sized here to two
        // thirds of it. For example, a 120 px tab gets an 80 px line. The listener removes itself
        // so this runs once; otherwise every requestLayout would trigger it again.
        tvPhone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = tvPhone.getWidth();
                ViewGroup.LayoutParams lp = vwPhoneSelect.getLayoutParams();
                lp.width = width * 2 / 3;
                vwPhoneSelect.requestLayout();

                tvPhone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Each of the four watchers uses only afterTextChanged, so the button state is recomputed
        // after every edit to any field.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });

        tvEmail.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        ctvCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        tvService.setOnClickListener(this);

        // forcibly is true because emailMode already defaults to false, so a non-forced call would
        // return early and never apply the phone styling.
        switchMode(false, true);
    }

    /**
     * Returns early when the requested mode is already active, unless forcibly is set. The active
     * tab gets 22dip black text plus its underline and input field. The inactive tab gets 18dip
     * third-text colour, and its views become GONE so they take no space. The button state is then
     * recomputed because the required fields differ per mode.
     */
    public final void switchMode(boolean emailMode, boolean forcibly) {
        if (this.emailMode == emailMode && !forcibly) {
            return;
        }
        this.emailMode = emailMode;

        if (emailMode) {
            tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tvEmail.setTextColor(Color.BLACK);
            vwEmailSelect.setVisibility(View.VISIBLE);
            etEmail.setVisibility(View.VISIBLE);

            tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tvPhone.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
            vwPhoneSelect.setVisibility(View.GONE);
            etPhone.setVisibility(View.GONE);
        } else {
            tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tvEmail.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
            vwEmailSelect.setVisibility(View.GONE);
            etEmail.setVisibility(View.GONE);

            tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tvPhone.setTextColor(Color.BLACK);
            vwPhoneSelect.setVisibility(View.VISIBLE);
            etPhone.setVisibility(View.VISIBLE);
        }

        updateConfirmButton();
    }

    /**
     * Checks only that the fields are non-empty according to ConfigManager.isEmpty; the address,
     * code and password formats are validated later on click. The hidden address field of the
     * other mode is ignored, so leftover text there cannot enable the button.
     */
    public final void updateConfirmButton() {
        if (emailMode) {
            btnConfirm.setEnabled(!ConfigManager.isEmpty(etEmail) && !ConfigManager.isEmpty(etCode)
                    && !ConfigManager.isEmpty(etPassword));
        } else {
            btnConfirm.setEnabled(!ConfigManager.isEmpty(etPhone) && !ConfigManager.isEmpty(etCode)
                    && !ConfigManager.isEmpty(etPassword));
        }
    }

    @Override
    public void onThrottleClick(View v) {
        // The tab clicks call switchMode non-forcibly, so tapping the already active tab does
        // nothing.
        int id = v.getId();
        if (id == R.id.tv_email) {
            switchMode(true, false);
        } else if (id == R.id.tv_phone) {
            switchMode(false, false);
        } else if (id == R.id.ctv_code) {
            // The address is validated before any request is sent. On a mismatch a toast is shown
            // and the method returns without calling the server.
            if (emailMode) {
                String email = ConfigManager.getText(etEmail);
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
                    CentralHub.getService(IToast.class).show(R.string.app_forget_password_wrong_email);
                    return;
                }

                Single request = ConfigManager.subscribeIo(CommonRepository.getInstance().sendEmailCode(email))
                        .observeOn(AndroidSchedulers.mainThread());
                SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(getLifecycle(),
                        Lifecycle.Event.ON_DESTROY, request);
                IToast toast = CentralHub.getService(IToast.class);
                // Success goes to PasswordResultConsumer with 0. The same consumer type receives
                // 1, 2 and 3 for the phone-code, email-reset and phone-reset requests.
                proxy.subscribe(new PasswordResultConsumer(this, 0), (Consumer<Throwable>) toast::showError);
            } else {
                // Spaces are stripped first, so 123 4567 8901 becomes 12345678901. That value
                // passes the pattern, which requires exactly 11 digits starting with 1.
                String phone = etPhone.getText().toString().replace(" ", "");
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.getService(IToast.class).show(R.string.app_forget_password_wrong_phone);
                    return;
                }

                Single request = ConfigManager.subscribeIo(CommonRepository.getInstance().sendPhoneCode(phone))
                        .observeOn(AndroidSchedulers.mainThread());
                SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(getLifecycle(),
                        Lifecycle.Event.ON_DESTROY, request);
                IToast toast = CentralHub.getService(IToast.class);
                proxy.subscribe(new PasswordResultConsumer(this, 1), (Consumer<Throwable>) toast::showError);
            }
        } else if (id == R.id.tv_login) {
            // Finishing the activity returns to whatever screen is below it in the back stack.
            finish();
        } else if (id == R.id.btn_confirm) {
            // The email is checked before the password, so an invalid email message takes
            // precedence over a password message.
            if (emailMode) {
                String email = ConfigManager.getText(etEmail);
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
                    CentralHub.getService(IToast.class).show(R.string.app_forget_password_wrong_email);
                    return;
                }

                String emailCode = ConfigManager.getText(etCode);
                String password = ConfigManager.getText(etPassword);
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.getService(IToast.class).show(R.string.app_register_password_prompt);
                    return;
                }

                VerifyRepository.getInstance();
                // verify_code is added only when the code is non-null; email and password are
                // always sent. The map becomes the body of a findPassword submission whose
                // response is parsed as FindPasswordBean.
                HashMap<String, Object> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                if (emailCode != null) {
                    params.put("verify_code", emailCode);
                }
                HttpBuilder builder = new HttpBuilder("/api/user/passport/findPassword");
                builder.params = params;
                Single request = ConfigManager.subscribeIo(builder.submit(FindPasswordBean.class))
                        .observeOn(AndroidSchedulers.mainThread());
                SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(getLifecycle(),
                        Lifecycle.Event.ON_DESTROY, request);
                IToast toast = CentralHub.getService(IToast.class);
                proxy.subscribe(new PasswordResultConsumer(this, 2), (Consumer<Throwable>) toast::showError);
            } else {
                // Mirrors the email branch: the same space stripping and 11-digit check, a phone
                // key in place of email, the findPasswordByPhone endpoint, and result 3 in place
                // of 2.
                String phone = etPhone.getText().toString().replace(" ", "");
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.getService(IToast.class).show(R.string.app_forget_password_wrong_phone);
                    return;
                }

                String phoneCode = ConfigManager.getText(etCode);
                String password = ConfigManager.getText(etPassword);
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.getService(IToast.class).show(R.string.app_register_password_prompt);
                    return;
                }

                VerifyRepository.getInstance();
                HashMap<String, Object> params = new HashMap<>();
                params.put("phone", phone);
                params.put("password", password);
                if (phoneCode != null) {
                    params.put("verify_code", phoneCode);
                }
                HttpBuilder builder = new HttpBuilder("/api/user/passport/findPasswordByPhone");
                builder.params = params;
                Single request = ConfigManager.subscribeIo(builder.submit(FindPasswordByPhoneBean.class))
                        .observeOn(AndroidSchedulers.mainThread());
                SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(getLifecycle(),
                        Lifecycle.Event.ON_DESTROY, request);
                IToast toast = CentralHub.getService(IToast.class);
                proxy.subscribe(new PasswordResultConsumer(this, 3), (Consumer<Throwable>) toast::showError);
            }
        } else if (id == R.id.tv_service) {
            // The customer-service link is handed entirely to RouterImpl; nothing on this screen
            // changes.
            RouterImpl.getInstance().handleServiceAction();
        }
    }
}
