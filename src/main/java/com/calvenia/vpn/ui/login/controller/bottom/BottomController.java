/*
 * Wires the guest, phone-auth and Google buttons at the bottom of the login screen. The
 * constructor chooses each button's visibility from the config, the user and Play Services
 * availability, and exposes phoneAuthVisible, which LoginActivity reads right after construction
 * to lay out the screen. Throttled clicks start the matching login flow. Each flow delivers its
 * result on the main thread and is bound to the activity lifecycle until ON_DESTROY.
 */
package com.calvenia.vpn.ui.login.controller.bottom;

import callbacks.ToastErrorConsumer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.ApiRequest;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.third.login.Login;
import com.calvenia.third.login.LoginException;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.login.LoginCallback;
import com.calvenia.vpn.ui.login.LoginErrorHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class BottomController implements ThrottleClickListener {

    public interface Listener {
    }

    public final LoginActivity activity;

    // Set when no bottom login option is offered
    public final boolean phoneAuthVisible;

    /**
     * host is used only to find the buttons; activity is kept for callbacks and for its lifecycle.
     */
    public BottomController(
            LoginActivity host, LoginActivity activity,
            ConfigBean config, InfoBean user) {
        this.activity = activity;

        Button guestButton = host.findViewById(R.id.btn_guest);
        ImageView phoneAuthButton = host.findViewById(R.id.iv_phone_auth);
        ImageView googleButton = host.findViewById(R.id.iv_google);

        guestButton.setOnClickListener(this);
        phoneAuthButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);

        // Guest login is offered only when no user info exists and the config allows guest
        // registration. For example, a signed-in user never sees it. Google is offered only when
        // the config flag is set and Play Services reports SUCCESS, and a null config hides both
        // buttons.
        boolean guestVisible = user == null && config != null && config.isIs_guest_register();
        boolean googleVisible = config != null && config.isIs_google_login() &&
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Utils.getApp()) == ConnectionResult.SUCCESS;
        guestButton.setVisibility(guestVisible ? View.VISIBLE : View.GONE);
        // The phone-auth button is hidden in every case here, although its click branch is still
        // wired below.
        phoneAuthButton.setVisibility(View.GONE);
        googleButton.setVisibility(googleVisible ? View.VISIBLE : View.GONE);
        ViewUtils.applyStyle(googleButton, 0);

        // For example, with guest false and Google true this is false, so LoginActivity shows the
        // bottom row. If both are false it is true, and LoginActivity hides the row.
        phoneAuthVisible = !guestVisible && !googleVisible;
    }

    @Override
    public final void onClick(View v) {
        // Sends the click through the interface's default method instead of acting on it here; the
        // actual handling is in onThrottleClick.
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onThrottleClick(View v) {
        LoginActivity activity = this.activity;
        Lifecycle lifecycle = activity.getLifecycle();

        int id = v.getId();
        if (id == R.id.btn_guest) {
            VerifyRepository repository = VerifyRepository.getInstance();
            // The guest request runs through subscribeIo and is observed on the main thread.
            // LoginCallback handles success and a toast consumer handles errors.
            Single single = ConfigManager.subscribeIo(repository.apiClient.request(new ApiRequest(repository, 2)))
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(lifecycle, Lifecycle.Event.ON_DESTROY, single);
            LoginCallback callback = new LoginCallback(activity, 13);
            IToast toast = CentralHub.getService(IToast.class);
            proxy.subscribe(callback, new ToastErrorConsumer(toast, 13));
        } else if (id == R.id.iv_phone_auth) {
            // Built from Single.error, so only LoginErrorHandler runs for this button; the
            // LoginCallback success path is never reached.
            Single single = Single.error(new LoginException()).observeOn(AndroidSchedulers.mainThread());
            ConfigManager.bindLifecycle(lifecycle, Lifecycle.Event.ON_DESTROY, single)
                    .subscribe(new LoginCallback(activity, 8),
                            new LoginErrorHandler(0));
        } else if (id == R.id.iv_google) {
            // Google sign-in is wrapped with withLoading instead of subscribeIo, and its errors go
            // to the same toast consumer as the guest flow.
            Single single = ConfigManager.withLoading(Login.signIn(activity)).observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(lifecycle, Lifecycle.Event.ON_DESTROY, single);
            LoginCallback callback = new LoginCallback(activity, 12);
            IToast toast = CentralHub.getService(IToast.class);
            proxy.subscribe(callback, new ToastErrorConsumer(toast, 13));
        }
    }

}
