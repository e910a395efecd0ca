/*
 * Runs a sign-up screen where the user registers with either an email address or a phone number,
 * plus a password, an optional or required invite code and, when the server config asks for it, a
 * verification code. initViews reads the server config once into the flags, wires listeners and
 * picks the starting mode through switchMode. Every text edit calls updateRegisterButton, which
 * enables the register button only when the required fields are filled. Taps go to
 * onThrottleClick, which validates input, then sends either a code request or a register request
 * on an IO thread and handles the result on the main thread.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.RegexUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.repository.VerifyRequest;
import com.calvenia.datacenter.repository.beans.LoginBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.countdowntext.CountdownTextView;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.util.ClipboardUtil;
import com.calvenia.vpn.util.ValidUtil;
import com.calvenia.vpn.ui.main.MainActivity;
import com.stridedrift.silver.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Serves as its own click listener for the tabs, the send-code view, the login link and the
 * register button, so every tap goes through onThrottleClick.
 */
public class RegisterActivity extends BaseActivity implements ThrottleClickListener {

    /**
     * Picks the email or phone path in both click handling and button gating; it changes only in
     * switchMode.
     */
    public boolean isEmailMode;

    public TextView emailTab;
    public View emailSelectLine;
    public TextView phoneTab;
    public View phoneSelectLine;
    public EditText emailInput;
    public EditText phoneInput;
    public ConstraintLayout codeLayout;
    public EditText codeInput;
    public EditText passwordInput;
    public EditText inviteCodeInput;
    public TextView loginLink;
    
    public CountdownTextView sendCodeView;
    public Button registerButton;

    /**
     * Copied from the server config once in initViews; false when no config is loaded, so
     * verification codes and forced invite codes are then not required.
     */
    public boolean isEmailVerify;
    public boolean isPhoneVerify;
    public boolean isInviteForced;

    /**
     * Set on first window focus so the clipboard is read at most once per activity instance.
     */
    public boolean clipboardChecked = false;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_register;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    /**
     * Must run before anything else here, because the fields are bound from the layout first and
     * the later listener and mode setup all read them.
     */
    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        emailTab = findViewById(R.id.tv_email);
        emailSelectLine = findViewById(R.id.vw_email_select);
        phoneTab = findViewById(R.id.tv_phone);
        phoneSelectLine = findViewById(R.id.vw_phone_select);
        emailInput = findViewById(R.id.et_email);
        phoneInput = findViewById(R.id.et_phone);
        codeLayout = findViewById(R.id.cl_code);
        codeInput = findViewById(R.id.et_code);
        sendCodeView = findViewById(R.id.ctv_code);
        passwordInput = findViewById(R.id.et_password);
        inviteCodeInput = findViewById(R.id.et_invite_code);
        loginLink = findViewById(R.id.tv_login);
        registerButton = findViewById(R.id.btn_register);

        // A missing config is treated as every feature being off here, but below it still shows
        // both tabs.
        ConfigBean config = ConfigManager.getApiConfigProxy().config;
        isEmailVerify = config != null && config.isIs_email_verify();
        isPhoneVerify = config != null && config.isIs_phone_verify();
        isInviteForced = config != null && config.isIs_invite_force();

        // Only the hint changes here; the forced rule itself is applied in updateRegisterButton.
        inviteCodeInput.setHint(isInviteForced ?
                R.string.app_register_invite_code_prompt : R.string.app_register_invite_code_prompt_optional);
        
        // Each of the five watchers re-checks the button after any edit, including text set in
        // code such as the clipboard prefill.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        inviteCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        
        emailTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // Chooses which tabs show and where the phone tab sits. With both tabs, the phone tab is
        // chained below the email tab. With the phone tab alone, it is pinned above the gl_anchor
        // guideline instead.
        if (config != null) {
            if (config.isIs_phone_register()) {
                phoneTab.setVisibility(View.VISIBLE);
                if (config.isIs_email_register()) {
                    emailTab.setVisibility(View.VISIBLE);
                    // The margin is reapplied on every layout pass, so the 18 offset under the
                    // email tab persists after relayouts.
                    phoneTab.getViewTreeObserver().addOnGlobalLayoutListener(() -> ViewUtils.setTopMargin(phoneTab, 18));
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) phoneTab.getLayoutParams();
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                    layoutParams.topToBottom = R.id.tv_email;
                    layoutParams.bottomMargin = 0;
                    phoneTab.setLayoutParams(layoutParams);
                } else {
                    // For phone-only setups, clearing topToBottom and anchoring the bottom keeps
                    // the tab from dangling under a GONE email tab; 106 is converted from dp to
                    // pixels for the bottom margin.
                    emailTab.setVisibility(View.GONE);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) phoneTab.getLayoutParams();
                    layoutParams.bottomToBottom = R.id.gl_anchor;
                    layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                    layoutParams.bottomMargin = SizeUtils.dp2px(106.0F);
                    phoneTab.setLayoutParams(layoutParams);
                }
                // The force flag is needed because isEmailMode starts false, so switchMode(false,
                // false) would skip the styling and visibility setup on first display.
                switchMode(false, true);
            } else {
                // If phone registration is off, email mode is forced, whether or not the email
                // flag is set.
                phoneTab.setVisibility(View.GONE);
                emailTab.setVisibility(View.VISIBLE);
                ViewUtils.setTopMargin(emailTab, 28.0F);
                switchMode(true, true);
            }
        } else {
            // With no config the screen falls back to both tabs and starts in phone mode, matching
            // the two-tab layout above.
            phoneTab.setVisibility(View.VISIBLE);
            emailTab.setVisibility(View.VISIBLE);
            phoneTab.getViewTreeObserver().addOnGlobalLayoutListener(() -> ViewUtils.setTopMargin(phoneTab, 18));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) phoneTab.getLayoutParams();
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.topToBottom = R.id.tv_email;
            layoutParams.bottomMargin = 0;
            phoneTab.setLayoutParams(layoutParams);
            switchMode(false, true);
        }
    }

    /**
     * Dispatches by view id; unknown ids fall through and do nothing.
     */
    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_email) {
            switchMode(true, false);
        } else if (id == R.id.tv_phone) {
            switchMode(false, false);
        } else if (id == R.id.ctv_code) {
            // The code request uses the current mode's input only, so switching tabs after sending
            // leaves the countdown running for the other identifier.
            if (isEmailMode) {
                String email = ConfigManager.getText(emailInput);
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
                    CentralHub.getService(IToast.class).showMessage(R.string.app_forget_password_wrong_email);
                    return;
                }
                // The request runs on an IO scheduler, results are observed on the main thread,
                // and the stream is bound to this activity's ON_DESTROY event. The countdown
                // starts only after the server accepts the request.
                ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                                ConfigManager.subscribeIo(CommonRepository.getInstance().sendEmailCode(email))
                                        .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(jsonObject -> {
                                    CentralHub.getService(IToast.class).showMessage(R.string.ui_send_verify_code_complete);
                                    sendCodeView.startCountdown();
                                },
                                (Consumer<Throwable>) CentralHub.getService(IToast.class)::showError);
            } else {
                // Spaces are stripped first, so "1 2345 678 901" becomes "12345678901", which then
                // matches the 11-digit, leading-1 pattern.
                String phone = phoneInput.getText().toString().replace(" ", "");
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.getService(IToast.class).showMessage(R.string.app_forget_password_wrong_phone);
                    return;
                }
                ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                                ConfigManager.subscribeIo(CommonRepository.getInstance().sendPhoneCode(phone))
                                        .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(jsonObject -> {
                                    CentralHub.getService(IToast.class).showMessage(R.string.ui_send_verify_code_complete);
                                    sendCodeView.startCountdown();
                                },
                                (Consumer<Throwable>) CentralHub.getService(IToast.class)::showError);
            }
        } else if (id == R.id.tv_login) {
            // Only closes this screen and returns to whatever started it, with no result set.
            finish();
        } else if (id == R.id.btn_register) {
            // Checks run in a fixed order (identifier, password, then domain filter for email),
            // and the first failure shows a toast and stops before any network call.
            if (isEmailMode) {
                String email = ConfigManager.getText(emailInput);
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
                    CentralHub.getService(IToast.class).showMessage(R.string.app_forget_password_wrong_email);
                    return;
                }
                // Passes null rather than empty text when verification is off, so a stray code in
                // a hidden field is never sent.
                String code = isEmailVerify ? ConfigManager.getText(codeInput) : null;
                String password = ConfigManager.getText(passwordInput);
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.getService(IToast.class).showMessage(R.string.app_register_password_prompt);
                    return;
                }
                // Read even when optional; an empty value is passed through as it is.
                String inviteCode = ConfigManager.getText(inviteCodeInput);

                ConfigBean config = ConfigManager.getApiConfigProxy().config;
                if (config != null) {
                    // Mode 1 only allows listed domains, mode 2 rejects listed domains.
                    switch (config.getMail_filter_mode()) {
                        case 1: {
                            String domain = email.split("@", 2)[1];
                            boolean valid = false;
                            for (String domainFilter : config.getMail_filter_list()) {
                                if (domainFilter.equalsIgnoreCase(domain)) {
                                    valid = true;
                                    break;
                                }
                            }
                            if (!valid) {
                                CentralHub.getService(IToast.class).showText(I18nUtil.format(
                                        getString(R.string.app_register_invalid_email_filter),domain));
                                return;
                            }
                            break;
                        }
                        // Mode 2 stops at the first listed domain that matches; any other mode
                        // value, such as 0, skips domain filtering.
                        case 2: {
                            String domain = email.split("@", 2)[1];
                            for (String domainFilter : config.getMail_filter_list()) {
                                if (domainFilter.equalsIgnoreCase(domain)) {
                                    CentralHub.getService(IToast.class).showText(I18nUtil.format(
                                            getString(R.string.app_register_invalid_email_filter),domain));
                                    return;
                                }
                            }
                            break;
                        }
                    }
                }

                // The email path passes 1 and the phone path passes 0 as the last VerifyRequest
                // argument; the other arguments differ only in the identifier and code.
                VerifyRepository repository = VerifyRepository.getInstance();
                ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                                ConfigManager.subscribeIo(repository.apiClient.request(
                                                new VerifyRequest(repository, email, password, code, inviteCode, 1)))
                                        .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(verifyBean -> {
                                    // The result is cast to LoginBean, and login info is saved
                                    // before MainActivity starts so the next screen can use it.
                                    // RESULT_OK lets the caller learn that registration succeeded.
                                    ConfigManager.saveLoginInfo((LoginBean) verifyBean);
                                    setResult(RESULT_OK);
                                    startActivity(new Intent(this, MainActivity.class));
                                    finish();
                                },
                                (Consumer<Throwable>) CentralHub.getService(IToast.class)::showError);
            } else {
                // Phone registration skips the email domain filter; only the regex, password and
                // invite code apply.
                String phone = phoneInput.getText().toString().replace(" ", "");
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.getService(IToast.class).showMessage(R.string.app_forget_password_wrong_phone);
                    return;
                }
                // The code comes from the shared codeInput, which switchMode hides when
                // isPhoneVerify is false.
                String code = isPhoneVerify ? ConfigManager.getText(codeInput) : null;
                String password = ConfigManager.getText(passwordInput);
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.getService(IToast.class).showMessage(R.string.app_register_password_prompt);
                    return;
                }
                String inviteCode = ConfigManager.getText(inviteCodeInput);

                VerifyRepository repository = VerifyRepository.getInstance();
                ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                                ConfigManager.subscribeIo(repository.apiClient.request(
                                                new VerifyRequest(repository, phone, password, code, inviteCode, 0)))
                                        .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(verifyBean -> {
                                    ConfigManager.saveLoginInfo((LoginBean) verifyBean);
                                    setResult(RESULT_OK);
                                    startActivity(new Intent(this, MainActivity.class));
                                    finish();
                                },
                                (Consumer<Throwable>) CentralHub.getService(IToast.class)::showError);
            }
        }
    }

    /**
     * Runs after the window can take focus, which is when the clipboard is read here.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Prefill the invite code from the clipboard once, on first focus.
        if (hasFocus && !clipboardChecked) {
            // The flag is set before reading, so an empty or null clipboard is not retried on
            // later focus changes.
            clipboardChecked = true;
            String url = ClipboardUtil.readClipboardText();
            if (url != null) {
                // Overwrites anything already typed in the invite field, and the watcher then
                // re-checks the button.
                inviteCodeInput.setText(url);
            }
        }
    }

    /**
     * Styles the selected tab larger and black and the other smaller and muted, shows only the
     * matching input and underline, and shows the code row per that mode's verify flag. The call
     * does nothing if the mode is unchanged and force is false.
     */
    public final void switchMode(boolean useEmail, boolean force) {
        if (isEmailMode != useEmail || force) {
            isEmailMode = useEmail;

            if (useEmail) {
                emailTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                emailTab.setTextColor(Color.BLACK);
                emailSelectLine.setVisibility(View.VISIBLE);
                emailInput.setVisibility(View.VISIBLE);
                phoneTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                phoneTab.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
                phoneSelectLine.setVisibility(View.GONE);
                phoneInput.setVisibility(View.GONE);
                // The code field is shared by both modes, so its text survives tab switches; only
                // its visibility follows the flag of the new mode.
                codeLayout.setVisibility(isEmailVerify ? View.VISIBLE : View.GONE);
            } else {
                emailTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                emailTab.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
                emailSelectLine.setVisibility(View.GONE);
                emailInput.setVisibility(View.GONE);
                phoneTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                phoneTab.setTextColor(Color.BLACK);
                phoneSelectLine.setVisibility(View.VISIBLE);
                phoneInput.setVisibility(View.VISIBLE);
                codeLayout.setVisibility(isPhoneVerify ? View.VISIBLE : View.GONE);
            }

            // Re-checks the button because the required fields differ between modes, such as when
            // the code row appears or disappears.
            updateRegisterButton();
        }
    }

    /**
     * The button becomes enabled only when the identifier and password are non-empty, the code is
     * present if verification is on, and the invite code is present if forced. For example, in
     * email mode with isEmailVerify true and an empty code, the button stays disabled.
     */
    public final void updateRegisterButton() {
        boolean enable;
        if (isEmailMode) {
            enable = !ConfigManager.isEmpty(emailInput) &&
                            (!isEmailVerify || !ConfigManager.isEmpty(codeInput)) &&
                            (!ConfigManager.isEmpty(passwordInput)) &&
                            (!isInviteForced || !ConfigManager.isEmpty(inviteCodeInput));
        } else {
            enable = !ConfigManager.isEmpty(phoneInput) &&
                            (!isPhoneVerify || !ConfigManager.isEmpty(codeInput)) &&
                            (!ConfigManager.isEmpty(passwordInput)) &&
                            (!isInviteForced || !ConfigManager.isEmpty(inviteCodeInput));
        }
        // This gates only emptiness; format checks on email, phone and password happen later in
        // onThrottleClick.
        registerButton.setEnabled(enable);
    }
}
