/*
 * Base activity that lays the window out edge to edge behind transparent system bars and hands the
 * bar insets to chosen views and registered callbacks. onCreate asks shouldContinueCreate first.
 * If it refuses, nothing else runs, and onDestroy later skips onDestroyView through the
 * skipViewCreation flag. Otherwise it sets the layout from getLayoutId, then runs setupWindow and
 * initViews, logging stage costs through the logger service. setupWindow registers the activity as
 * the decor view's insets listener, so onApplyWindowInsets pads the views named by
 * getTopInsetViewId and getBottomInsetViewId and notifies insetsCallbacks; touches may also hide
 * the keyboard, and user interactions are reported to the interaction service.
 */
package com.calvenia.uikit.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IInteraction;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.uikit.components.WindowInsetsCallback;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.MethodCostCollector;
import com.calvenia.uikit.util.ViewUtils;
import com.stridedrift.silver.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * App的基础{@link androidx.appcompat.app.AppCompatActivity}
 */
public abstract class UIPreferenceActivity extends AppCompatActivity implements OnApplyWindowInsetsListener {
    // region Logger
    public ILogger logger;
    // endregion
    // region View
    public interface KeyboardHideChecker {
    }

    /**
     * Each callback gets the full, unfiltered insets whenever they change; the list is copied
     * before dispatch, so a callback may add or remove entries while being notified.
     */
    public final LinkedList<WindowInsetsCallback> insetsCallbacks = new LinkedList<>();
    /**
     * Created in setupWindow; it stays null until then, and also when creation is skipped.
     */
    public WindowInsetsControllerCompat insetsController;

    /**
     * Read once in setupWindow, so a subclass must set them before that call; true asks for bars
     * with a light appearance, that is dark icons.
     */
    public boolean lightStatusBar = true,
            lightNavigationBar = true;
    // endregion
    // region Life cycle
    public boolean skipViewCreation;
    // endregion
    public WindowInsetsCompat lastInsets;

    /**
     * 获取需要贴合顶部Insets的{@link View}的View id
     */
    public int getTopInsetViewId() {
        // Zero, the default, means no view; only positive ids are looked up and padded.
        return 0;
    }

    /**
     * 获取需要贴合底部Insets的{@link View}的View id
     */
    public int getBottomInsetViewId() {
        // Same rule as the top id: zero turns bottom padding off and leaves navigation bars out of
        // the mask.
        return 0;
    }

    public int getBackgroundColorRes() {
        // Returning 0 leaves the window background untouched.
        return R.color.uikit_window_background_color;
    }

    /**
     * 返回为False时，将跳过后续的View创建
     */
    public boolean shouldContinueCreate(@Nullable Bundle savedInstanceState) {
        // Runs before any layout exists; returning false leaves the activity without content.
        return true;
    }

    /**
     * 初始化Window，包括初始化状态栏的颜色等
     */
    public void setupWindow(@Nullable Bundle savedInstanceState) {
        final Window w = getWindow();

        // Fitting inset windows
        WindowCompat.setDecorFitsSystemWindows(w, false);

        // Window flags
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 content may also extend into display cutout areas.
            w.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }

        // Status bar background
        w.setStatusBarColor(Color.TRANSPARENT);

        // Navigation bar background
        w.setNavigationBarColor(Color.TRANSPARENT);

        // Remove the black translucent bar for API 29+.
        // This will NOT remove the Status and Navigation bar!!!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            w.setStatusBarContrastEnforced(false);
            w.setNavigationBarContrastEnforced(false);
        }

        // 监听Window Insets的分配
        ViewCompat.setOnApplyWindowInsetsListener(w.getDecorView(), this);

        // 如果需要设置背景色
        final int backgroundColorRes = getBackgroundColorRes();
        // Zero from getBackgroundColorRes skips setting a background.
        if (backgroundColorRes != 0) {
            w.setBackgroundDrawableResource(backgroundColorRes);
        }

        // Both appearance flags are applied here from the current field values.
        insetsController = new WindowInsetsControllerCompat(w, w.getDecorView());

        insetsController.setAppearanceLightStatusBars(lightStatusBar);
        if (insetsController != null) {
            insetsController.setAppearanceLightNavigationBars(lightNavigationBar);
        }
    }

    /**
     * Finds and sets up the views. Runs in onCreate right after setupWindow, so the layout and
     * the window are ready; skipped like setupWindow when shouldContinueCreate returns false.
     */
    @CallSuper
    public void initViews(@Nullable Bundle savedInstanceState) {
    }

    @CallSuper
    public void onDestroyView() {
    }
    // endregion
    // region Override: Activity life cycle

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MethodCostCollector.getInstance().start();
        String activityName = UIPreferenceActivity.this.getClass().getSimpleName();
        logger = CentralHub.getService(ILogger.class);
        MethodCostCollector.getInstance().start();
        // Runs after logger is assigned, since the log call right after it needs the service.
        boolean shouldContinueCreate = shouldContinueCreate(savedInstanceState);
        logger.e("UIPreferenceActivityLifecycle", activityName + " initBeforeView cost: "
                + MethodCostCollector.getInstance().getCost());
        // Returning here also skips setContentView and setupWindow, so no insets listener is
        // registered and insetsController stays null.
        if (!shouldContinueCreate) {
            // 跳过后续的创建流程
            skipViewCreation = true;
            return;
        }
        // setContentView
        if (getLayoutId() > 0) {
            MethodCostCollector.getInstance().start();
            setContentView(getLayoutId());
            logger.e("UIPreferenceActivityLifecycle", activityName + " setContentView cost: "
                    + MethodCostCollector.getInstance().getCost());
        }
        // setupWindow()
        MethodCostCollector.getInstance().start();
        // setupWindow runs after setContentView, so the inset views exist when insets arrive, and
        // before initViews.
        setupWindow(savedInstanceState);
        initViews(savedInstanceState);
        logger.e("UIPreferenceActivityLifecycle", activityName + " onViewCreated cost: "
                + MethodCostCollector.getInstance().getCost());

        logger.e("UIPreferenceActivityLifecycle", activityName + " create cost: "
                + MethodCostCollector.getInstance().getCost());
    }

    @CallSuper
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

        // The first call always proceeds because lastInsets starts null; a repeat of equal insets
        // skips padding and callbacks.
        if (Objects.equals(lastInsets, insets)) {
            // Insets没有变化时直接返回
            return WindowInsetsCompat.CONSUMED;
        } else {
            lastInsets = insets;
        }

        // Only bar types whose view id is set enter the mask; for example a top id with bottom 0
        // gives a status-bar-only mask, so insetsMain.top is the status bar height.
        int typeMask = 0;

        final int top = getTopInsetViewId();
        final int bottom = getBottomInsetViewId();
        if (top > 0) {
            typeMask |= WindowInsetsCompat.Type.statusBars();
        }
        if (bottom > 0) {
            typeMask |= WindowInsetsCompat.Type.navigationBars();
        }

        Insets insetsMain = insets.getInsets(typeMask);

        // 贴合层处理，把Insets应用到需要贴合的View上

        if (top > 0) {
            ViewUtils.applyInset(findViewById(top), insetsMain.top);
        }
        if (bottom > 0) {
            ViewUtils.applyInset(findViewById(bottom), insetsMain.bottom);
        }

        if (!insetsCallbacks.isEmpty()) {
            // Iterating a copy keeps a callback that edits insetsCallbacks from breaking the loop.
            ArrayList<WindowInsetsCallback> callbacks = new ArrayList<>(insetsCallbacks);
            for (WindowInsetsCallback callback : callbacks) {
                callback.onInsetsChanged(insets);
            }
        }

        // Returning CONSUMED stops these insets from being dispatched on to child views.
        return WindowInsetsCompat.CONSUMED;
    }

    @CallSuper
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // onDestroyView pairs with initViews and runs only when view creation was not skipped.
        if (!skipViewCreation) {
            MethodCostCollector.getInstance().start();
            onDestroyView();
            logger.e("UIPreferenceActivityLifecycle", UIPreferenceActivity.this.getClass().getSimpleName() +
                    " onDestroyView cost: " +
                    MethodCostCollector.getInstance().getCost());
        }
    }

    /**
     * 返回本页面对应的布局xml Id，若无则不设置本页面的xml
     */
    @LayoutRes
    public int getLayoutId() {
        return 0;
    }

    // endregion

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is still dispatched afterwards, so hiding the keyboard never swallows the
        // touch.
        if (KeyboardUtils.shouldHideKeyboard(getCurrentFocus(), ev)) {
            com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(getWindow());
            // Clearing focus keeps the field from holding focus once the keyboard is gone.
            View v = getCurrentFocus();
            if (v != null) {
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final Resources getResources() {
        // 仅在主线程适配屏幕密度
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Density is adapted only on the main thread; calls from other threads get the
            // resources unchanged.
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        }
        return super.getResources();
    }

    @CallSuper
    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();
        // Looked up on each call, so every interaction reaches the current service.
        CentralHub.getService(IInteraction.class).onInteraction();
    }
}
