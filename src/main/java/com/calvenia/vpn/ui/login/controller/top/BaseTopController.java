/*
 * Builds the shared top login form: it clears the host's top container, inflates the form layout
 * into it and looks up every field of every form kind. Subclasses decide which rows are visible
 * and when the login button is enabled. Each edit to any of the four inputs calls
 * updateLoginButton. TopControllerFactory builds the controller, may call showRows, and then calls
 * applyForm once.
 */
package com.calvenia.vpn.ui.login.controller.top;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.uikit.view.countdowntext.CountdownTextView;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.stridedrift.silver.R;

/**
 * Top login form. The form layout holds every field of every form kind; it is inflated into the
 * activity's top container, and each subclass (through TopControllerFactory) shows the fields it
 * uses. Text changes recompute the login button.
 */
public abstract class BaseTopController implements TextWatcher {

    /** Marker for the screen that hosts a top form. */
    public interface Listener {
    }

    public final LoginActivity host;
    public final LoginActivity activity;
    public final ConfigBean config;
    public final InfoBean user;

    public View root;
    public View tabs;
    public TextView accountTab;
    public TextView phoneCodeTab;
    public View accountRow;
    public EditText accountInput;
    public View accountOnly;
    public EditText passwordInput;
    public View passwordToggle;
    public View phoneCodeRow;
    public EditText phoneInput;
    public View phoneCodeExtra;
    public EditText codeInput;
    public CountdownTextView codeView;
    public TextView registerText;
    public TextView forgetPasswordText;
    public Button loginButton;

    public BaseTopController(LoginActivity host, LoginActivity activity, ConfigBean config, InfoBean user) {
        this.host = host;
        this.activity = activity;
        this.config = config;
        this.user = user;

        // The layout is attached to this container, so without clearing it, a previous form's
        // views would stay beside the new one when the factory builds a controller of another
        // kind.
        host.topContainer.removeAllViews();
        // With attachToRoot true, inflate returns the container itself, not the inflated layout,
        // so the lookups below search the container, which now holds the form.
        root = LayoutInflater.from(activity).inflate(R.layout.app_layout_login_top, host.topContainer, true);
        tabs = root.findViewById(R.id.ll_tabs);
        accountTab = root.findViewById(R.id.tv_account);
        phoneCodeTab = root.findViewById(R.id.tv_phone_code);
        accountRow = root.findViewById(R.id.ll_account);
        accountInput = root.findViewById(R.id.et_account);
        accountOnly = root.findViewById(R.id.ll_password);
        passwordInput = root.findViewById(R.id.et_password);
        passwordToggle = root.findViewById(R.id.iv_password_visible);
        phoneCodeRow = root.findViewById(R.id.ll_phone);
        phoneInput = root.findViewById(R.id.et_phone);
        phoneCodeExtra = root.findViewById(R.id.ll_code);
        codeInput = root.findViewById(R.id.et_code);
        codeView = root.findViewById(R.id.ctv_code);
        registerText = root.findViewById(R.id.tv_register);
        forgetPasswordText = root.findViewById(R.id.tv_forget_password);
        loginButton = root.findViewById(R.id.btn_login);

        // Clicks are wired only for subclasses that are click listeners. NoneTopController is not
        // one, so none of its views get a click listener.
        if (this instanceof View.OnClickListener) {
            View.OnClickListener listener = (View.OnClickListener) this;
            accountTab.setOnClickListener(listener);
            phoneCodeTab.setOnClickListener(listener);
            passwordToggle.setOnClickListener(listener);
            codeView.setOnClickListener(listener);
            registerText.setOnClickListener(listener);
            forgetPasswordText.setOnClickListener(listener);
            loginButton.setOnClickListener(listener);
        }
        // All four inputs are watched even when their row is hidden, so typing in any of them runs
        // updateLoginButton.
        accountInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
    }

    /** Enables the login button when the fields of the shown form are filled. */
    public abstract void updateLoginButton();

    /** Shows only the rows of this form kind; called once by the factory after construction. */
    public void applyForm() {
        // The watchers fire only on edits, so this call sets the button's first state; on fresh,
        // empty inputs every shown form starts disabled.
        updateLoginButton();
    }

    /** Shows or hides the account + password rows and the phone + code rows. */
    public final void showRows(boolean account, boolean phoneCode) {
        // For example, showRows(false, true) hides the account row, account input, password block
        // and forget-password link, and shows the phone row, phone input and code block.
        // codeInput, codeView and registerText are not changed here.
        int accountVisibility = account ? View.VISIBLE : View.GONE;
        int phoneCodeVisibility = phoneCode ? View.VISIBLE : View.GONE;
        accountRow.setVisibility(accountVisibility);
        accountInput.setVisibility(accountVisibility);
        accountOnly.setVisibility(accountVisibility);
        forgetPasswordText.setVisibility(accountVisibility);
        phoneCodeRow.setVisibility(phoneCodeVisibility);
        phoneInput.setVisibility(phoneCodeVisibility);
        phoneCodeExtra.setVisibility(phoneCodeVisibility);
    }

    /**
     * Only the finished text matters for the button, so the two earlier callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit of any watched input, so the button follows each keystroke.
        updateLoginButton();
    }
}
