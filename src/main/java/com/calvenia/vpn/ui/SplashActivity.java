/*
 * Launch screen that installs the AndroidX splash screen and drives the app's InitManager tasks.
 * As the manager's listener, it opens MainActivity in a fresh task when navigateToMain is called.
 * shouldContinueCreate does one of three things: it reuses a manager that has already finished,
 * reattaches a task that is still running, or starts the task list at the first task. It also
 * hooks the manager's lifecycle observer to this activity. CancelAdapt opts this screen out of
 * AndroidAutoSize adaptation.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.WindowInsetsControllerCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.uikit.activity.UIPreferenceActivity;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.main.MainActivity;
import com.stridedrift.silver.R;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 功能说明：用于显示闪屏和初始化
 */
public class SplashActivity extends UIPreferenceActivity implements CancelAdapt,
        InitManager.Listener {
    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_splash;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getBackgroundColorRes() {
        return 0;
    }

    @Override
    public final boolean shouldContinueCreate(Bundle savedInstanceState) {
        // 应用已在运行时从桌面再次启动，直接关闭
        if (!isTaskRoot()) {
            // Only a plain launcher start (MAIN action with the LAUNCHER category) of a non-root
            // instance finishes here. Other intents that reach a non-root splash carry on.
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return false;
            }
        }

        InitManager manager = InitManager.getInstance();
        if (manager.finished) {
            // With init already finished, the finished action is posted to the UI thread instead
            // of running inline, so it runs after this create call returns.
            ThreadUtils.runOnUiThreadDelayed(new InitFinishedAction(manager, this), 0L);
        } else {
            manager.prepare();
            // The listener and the lifecycle observer are attached only if prepare left this
            // activity alive.
            if (!isFinishing() && !isDestroyed()) {
                manager.listener = this;
                getLifecycle().addObserver(manager.lifecycleObserver);
                int currentIndex = manager.currentIndex;
                // A currentIndex of -1 is treated as no task started, so the list begins at task
                // 0. Otherwise the running task is attached to this new activity.
                if (currentIndex != -1) {
                    manager.tasks.get(currentIndex).attach(this);
                } else {
                    manager.runTask(0);
                }
            }
        }
        return true;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // An enabled callback with an empty body swallows back presses while the splash is shown.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        });
        // Both system bars get light icons (the light appearance is off). The flags are stored
        // even when insetsController is null.
        lightStatusBar = false;
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(false);
        }
        lightNavigationBar = false;
        if (insetsController != null) {
            insetsController.setAppearanceLightNavigationBars(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // AndroidX requires installSplashScreen to be called before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void navigateToMain() {
        RouterImpl router = RouterImpl.getInstance();
        Intent intent = new Intent(Utils.getApp(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the splash and everything else in the task, so
        // pressing back in MainActivity does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        router.startWithInterceptors(ActivityUtils.getTopActivity(), intent, null);
    }
}
