/*
 * Collects an invite code, optional or required by server config, for an account identified by
 * phone code, Dypns or Google, and sends a verification request that carries it. The launching
 * Intent holds one of three Parcelable beans built by the static newXxxArgs helpers.
 * parseRegisterBean picks that bean during creation and again on each new Intent, and
 * sendVerifyCode later switches on its type to choose the request and result codes. The config
 * read in initViews decides whether skip is shown and, through updateSubmitEnabled, when the
 * register button is enabled. Clicks pass through the throttle listener, and the first window
 * focus pre-fills the input from the clipboard.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyCodeRequest;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.util.ClipboardUtil;
import com.stridedrift.silver.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import callbacks.ToastErrorConsumer;

public class RegisterByThirdActivity extends BaseActivity implements ThrottleClickListener {

    /**
     * Keys are prefixed with the class name, and each key holds a different bean type;
     * parseRegisterBean checks them in the order phone code, Google, Dypns.
     */
    public static final String PHONE_CODE_EXTRA = RegisterByThirdActivity.class.getName() + ".phonecode";
    public static final String DYPNS_EXTRA = RegisterByThirdActivity.class.getName() + ".dypns";
    public static final String GOOGLE_EXTRA = RegisterByThirdActivity.class.getName() + ".google";
    public TextView skipView;
    public EditText inviteCodeInput;
    public Button registerButton;

    /**
     * Set by parseRegisterBean and non-null once creation continues, because a failed parse
     * finishes the activity and stops creation.
     */
    public BaseRegisterBean registerBean;

    /**
     * True only when a config is present and reports the invite as forced; a null config counts as
     * optional.
     */
    public boolean inviteForced;
    /**
     * Makes the clipboard prefill run once per activity instance instead of on every focus regain.
     */
    public boolean clipboardChecked = false;

    /**
     * Returns a Bundle meant to be the Intent extras; it sets only one key, so parseRegisterBean
     * selects this bean.
     */
    public static Bundle newPhoneCodeArgs(String phone) {
        Bundle args = new Bundle();
        args.putParcelable(PHONE_CODE_EXTRA, new PhoneCodeRegisterBean(phone));
        return args;
    }

    public static Bundle newDypnsArgs(String account) {
        Bundle args = new Bundle();
        args.putParcelable(DYPNS_EXTRA, new DypnsRegisterBean(account));
        return args;
    }

    public static Bundle newGoogleArgs(String account) {
        Bundle args = new Bundle();
        args.putParcelable(GOOGLE_EXTRA, new GoogleRegisterBean(account));
        return args;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_register_by_third;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final boolean shouldContinueCreate(Bundle bundle) {
        // Bean parsing runs only if the base check passes; a false result from parseRegisterBean
        // comes after it has already called finish.
        if (!super.shouldContinueCreate(bundle)) {
            return false;
        }

        return parseRegisterBean();
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        skipView = findViewById(R.id.tv_skip);
        inviteCodeInput = findViewById(R.id.et_invite_code);
        registerButton = findViewById(R.id.btn_register);


        // Back presses are consumed so the user has to register or skip.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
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
                updateSubmitEnabled();
            }
        });

        CommonRepository.getInstance();
        ConfigBean config = ApiConfigProxy.getInstance().config;
        // A missing config is treated as not forced, so the skip link shows and the button starts
        // enabled.
        inviteForced = config != null && config.isIs_invite_force();
        skipView.setVisibility(inviteForced ? View.GONE : View.VISIBLE);
        inviteCodeInput.setHint(inviteForced ? R.string.app_register_invite_code_prompt : R.string.app_register_invite_code_prompt_optional);

        skipView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // Sets the initial button state before any text change; for example, forced mode with
        // empty input starts disabled.
        updateSubmitEnabled();
    }

    /**
     * The first non-null bean in the order phone code, Google, Dypns wins. With no extras or none
     * of the three keys, it finishes the activity, returns false and leaves registerBean as it
     * was.
     */
    public final boolean parseRegisterBean() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return false;
        }

        PhoneCodeRegisterBean phoneCodeBean = bundle.getParcelable(PHONE_CODE_EXTRA);
        if (phoneCodeBean == null) {
            GoogleRegisterBean googleBean = bundle.getParcelable(GOOGLE_EXTRA);
            if (googleBean == null) {
                DypnsRegisterBean dypnsBean = bundle.getParcelable(DYPNS_EXTRA);
                if (dypnsBean == null) {
                    finish();
                    return false;
                } else {
                    registerBean = dypnsBean;
                }
            } else {
                registerBean = googleBean;
            }
        } else {
            registerBean = phoneCodeBean;
        }

        return true;
    }

    /**
     * inviteCode is null when the user skips, or the trimmed input, possibly empty, when they press
     * register. The code passed to VerifyCodeRequest and the RegisterResultHandler mode go by bean
     * type: phone code is 0 and 0, Dypns 1 and 1, Google 3 and 2. If registerBean matches none of
     * these, nothing is sent. Each request is disposed on ON_DESTROY, and its result is delivered
     * on the main thread.
     */
    public final void sendVerifyCode(String inviteCode) {
        BaseRegisterBean base = registerBean;

        if (base instanceof PhoneCodeRegisterBean) {
            PhoneCodeRegisterBean phoneCodeBean = (PhoneCodeRegisterBean) base;
            VerifyRepository repository = VerifyRepository.getInstance();
            ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                    ConfigManager.subscribeIo(repository.apiClient.request(new VerifyCodeRequest(repository, phoneCodeBean.account, inviteCode, 0)))
                            .observeOn(AndroidSchedulers.mainThread()))
                    .subscribe(new RegisterResultHandler(this, 0), new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
        } else if (base instanceof DypnsRegisterBean) {
            DypnsRegisterBean dypnsBean = (DypnsRegisterBean) base;
            VerifyRepository repository = VerifyRepository.getInstance();
            ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                    ConfigManager.subscribeIo(repository.apiClient.request(new VerifyCodeRequest(repository, dypnsBean.account, inviteCode, 1)))
                            .observeOn(AndroidSchedulers.mainThread()))
                    .subscribe(new RegisterResultHandler(this, 1), new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
        } else if (base instanceof GoogleRegisterBean) {
            GoogleRegisterBean googleBean = (GoogleRegisterBean) base;
            VerifyRepository repository = VerifyRepository.getInstance();
            ConfigManager.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                    ConfigManager.subscribeIo(repository.apiClient.request(new VerifyCodeRequest(repository, googleBean.account, inviteCode, 3)))
                            .observeOn(AndroidSchedulers.mainThread()))
                    .subscribe(new RegisterResultHandler(this, 2), new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
        }

    }


    public final void updateSubmitEnabled() {
        // Enabled when the invite is optional, or when forced and the input is not empty by
        // ConfigManager.isEmpty.
        registerButton.setEnabled(!inviteForced || !ConfigManager.isEmpty(inviteCodeInput));
    }

    @Override
    public void onClick(View view) {
        // Routes the click through ThrottleClickListener's default onClick rather than handling it
        // here.
        ThrottleClickListener.super.onClick(view);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored first because parseRegisterBean reads getIntent; the parse result
        // is ignored, so an intent without a bean finishes the activity but keeps the previous
        // registerBean.
        setIntent(intent);
        parseRegisterBean();
    }

    @Override
    public void onThrottleClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_skip) {
            // Skipping sends null, which differs from the register button's trimmed string, which
            // may be empty.
            sendVerifyCode(null);
        } else if (id == R.id.btn_register) {
            // May be empty when the invite is optional, since the button is enabled then even with
            // no text.
            String inviteCode = inviteCodeInput.getText().toString().trim();
            sendVerifyCode(inviteCode);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The clipboard is read on focus rather than in initViews because recent Android versions
        // let only the focused app read it.
        if (hasFocus && !clipboardChecked) {
            clipboardChecked = true;

            String clipboardText = ClipboardUtil.readClipboardText();
            if (clipboardText != null) {
                // setText fires afterTextChanged, so the register button state follows the pasted
                // text.
                inviteCodeInput.setText(clipboardText);
            }
        }
    }


    /**
     * Empty common supertype that lets registerBean hold any of the three beans and lets
     * sendVerifyCode dispatch by instanceof.
     */
    public abstract static class BaseRegisterBean {}

    /**
     * Holds only the account string; writeToParcel writes it as a single string, and the Parcel
     * constructor must read it back in the same order.
     */
    public static class PhoneCodeRegisterBean extends BaseRegisterBean implements Parcelable {
        public final String account;

        public static final Parcelable.Creator<PhoneCodeRegisterBean> CREATOR = new Parcelable.Creator<PhoneCodeRegisterBean>() {
            @Override
            public PhoneCodeRegisterBean createFromParcel(Parcel source) {
                return new PhoneCodeRegisterBean(source);
            }

            @Override
            public PhoneCodeRegisterBean[] newArray(int size) {
                return new PhoneCodeRegisterBean[size];
            }
        };

        public PhoneCodeRegisterBean(String account) {
            this.account = account;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.account);
        }

        public PhoneCodeRegisterBean(Parcel in) {
            this.account = in.readString();
        }
    }

    /**
     * Same parcel layout as the phone code bean, a single account string, but a distinct type so
     * sendVerifyCode sends code 3 and mode 2.
     */
    public static class GoogleRegisterBean extends BaseRegisterBean implements Parcelable {
        public final String account;

        public static final Parcelable.Creator<GoogleRegisterBean> CREATOR = new Parcelable.Creator<GoogleRegisterBean>() {
            @Override
            public GoogleRegisterBean createFromParcel(Parcel source) {
                return new GoogleRegisterBean(source);
            }

            @Override
            public GoogleRegisterBean[] newArray(int size) {
                return new GoogleRegisterBean[size];
            }
        };

        public GoogleRegisterBean(String account) {
            this.account = account;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.account);
        }

        public GoogleRegisterBean(Parcel in) {
            this.account = in.readString();
        }
    }

    /**
     * Same single-string parcel layout; its type selects request code 1 and result mode 1.
     */
    public static class DypnsRegisterBean extends BaseRegisterBean implements Parcelable {
        public final String account;

        public static final Parcelable.Creator<DypnsRegisterBean> CREATOR = new Parcelable.Creator<DypnsRegisterBean>() {
            @Override
            public DypnsRegisterBean createFromParcel(Parcel source) {
                return new DypnsRegisterBean(source);
            }

            @Override
            public DypnsRegisterBean[] newArray(int size) {
                return new DypnsRegisterBean[size];
            }
        };

        public DypnsRegisterBean(String account) {
            this.account = account;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.account);
        }

        public DypnsRegisterBean(Parcel in) {
            this.account = in.readString();
        }
    }
}
