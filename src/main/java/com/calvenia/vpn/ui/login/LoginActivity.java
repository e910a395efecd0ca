/*
 * Runs the login screen. It builds a top controller from the factory and a bottom controller from
 * the current API config and self info, then shows or hides the top area, the "other" text and the
 * bottom area to match them. The activity registers on the common repository's event bus at the
 * end of initViews and unregisters in onDestroyView, so config changes delivered on the main
 * thread rebuild both controllers. cancelLogin and finishLogin both clear LoginManager.loggingIn,
 * drain its pending emitters and finish the activity, so callers waiting on a login Single get a
 * result before the screen closes.
 */
package com.calvenia.vpn.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.login.controller.bottom.BottomController;
import com.calvenia.vpn.ui.login.controller.top.BaseTopController;
import com.calvenia.vpn.ui.login.controller.top.NoneTopController;
import com.calvenia.vpn.ui.login.controller.top.TopControllerFactory;
import com.stridedrift.silver.R;

import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements BaseTopController.Listener, BottomController.Listener {

    /**
     * Created in a field initializer so it is registered before the activity reaches STARTED, as
     * registerForActivityResult requires. The top controllers pass it to the router when they open
     * registration, so that screen's result comes back here.
     */
    public final ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new LoginCallback(this, 0));
    
    public CommonNavView navView;

    public ConstraintLayout topContainer;
    public TextView otherText;
    public LinearLayout bottomContainer;
    /**
     * Kept between rebuilds because updateControllers hands the previous controller back to the
     * factory as its last argument.
     */
    public BaseTopController topController;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_login;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        CommonRepository.getInstance().getEventBus().unregister(this);
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        navView = findViewById(R.id.cnv_nav);
        topContainer = findViewById(R.id.cl_top_login);
        otherText = findViewById(R.id.tv_other);
        bottomContainer = findViewById(R.id.ll_bottom_login);

        navView.setListener(new LoginCallback(this, 7));
        // Back press goes through cancelLogin, so pending login requests fail with an error
        // instead of staying unresolved after the screen closes.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                cancelLogin();
            }
        });

        CommonRepository.getInstance();
        ConfigBean config = ApiConfigProxy.getInstance().config;
        SelfRepository.getInstance();
        InfoBean user = SelfInfoProxy.getInstance().info;
        updateControllers(config, user);
        // Registration comes after the first updateControllers, so the initial layout uses the
        // proxies' current values and later changes arrive through onApiConfigChanged.
        CommonRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Fails every waiting emitter with an ApiException that carries the canceled message and code
     * -1, then returns RESULT_CANCELED to the caller.
     */
    public final void cancelLogin() {
        LoginManager manager = LoginManager.getInstance();
        ApiException error = new ApiException(getString(R.string.app_login_canceled), -1, null);
        manager.loggingIn = false;
        // Take over the pending login requests before resolving them
        LinkedList pending = manager.pendingEmitters;
        // Loops over a copy so that a handler which queues a new emitter during onError does not
        // modify the LinkedList while it is being iterated.
        ArrayList list = new ArrayList<>(pending);
        pending.clear();
        for (Object emitter : list) {
            ((SingleEmitter) emitter).onError(error);
        }
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Both branches resolve the emitters with success, emitting 1 when loggedIn and 0 otherwise,
     * and the result code is RESULT_OK either way. Callers must therefore read the emitted value,
     * not the activity result, to learn whether login happened.
     */
    public final void finishLogin(boolean loggedIn) {
        if (loggedIn) {
            LoginManager manager = LoginManager.getInstance();
            manager.loggingIn = false;
            LinkedList pending = manager.pendingEmitters;
            ArrayList list = new ArrayList<>(pending);
            pending.clear();
            for (Object emitter : list) {
                ((SingleEmitter) emitter).onSuccess(1);
            }
        } else {
            LoginManager manager = LoginManager.getInstance();
            manager.loggingIn = false;
            LinkedList pending = manager.pendingEmitters;
            ArrayList list = new ArrayList<>(pending);
            pending.clear();
            for (Object emitter : list) {
                ((SingleEmitter) emitter).onSuccess(0);
            }
        }
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Sets the visibility of the three areas. With a NoneTopController, the top area and the other
     * text are hidden and the bottom area is shown. With any other top controller the top area
     * shows, and the other text and bottom area are hidden when the bottom controller reports
     * phoneAuthVisible, which means neither guest nor Google login is offered.
     */
    public final void updateControllers(ConfigBean config,
                                   InfoBean user) {
        topController = TopControllerFactory.create(this, this, config, user, topController);

        // A new BottomController is built on every call; it rebinds the same buttons' click
        // listeners, replacing those of the previous instance.
        BottomController bottomController = new BottomController(this, this, config, user);

        if (topController instanceof NoneTopController) {
            topContainer.setVisibility(View.GONE);
            otherText.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            topContainer.setVisibility(View.VISIBLE);

            if (bottomController.phoneAuthVisible) {
                otherText.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
            } else {
                otherText.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        // Takes the config from the event rather than from ApiConfigProxy; the user info is still
        // read from SelfInfoProxy.
        ConfigBean config = event.config;
        SelfRepository.getInstance();
        InfoBean user = SelfInfoProxy.getInstance().info;
        updateControllers(config, user);
    }

}
