/*
 * Base full-screen dialog whose window is drawn edge to edge, transparent, dimmed behind and sized
 * to match the screen. onCreate sets the layout from getLayoutId and then runs setupWindow, which
 * registers the dialog as the decor view's insets listener and wires taps on the content
 * container. onApplyWindowInsets pads the view named by getBottomInsetViewId for the navigation
 * bar and passes each new insets value to insetsCallbacks. The cancelable fields mirror what was
 * last given to the framework, and touches may hide the keyboard.
 */
package com.calvenia.uikit.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.calvenia.uikit.components.WindowInsetsCallback;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.ViewUtils;
import com.stridedrift.silver.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

public abstract class BaseDialog extends AppCompatDialog implements OnApplyWindowInsetsListener {
    /**
     * The host passed to the constructor; getHostLifecycle reads its lifecycle from it.
     */
    public final Activity activity;

    /**
     * Mirrors of the values last passed to setCancelable and setCanceledOnTouchOutside.
     */
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    public WindowInsetsControllerCompat insetsController;
    /**
     * Default false here, unlike the activity; setupWindow reads them, so set them before the
     * dialog is created or use setLightNavigationBar afterwards.
     */
    public boolean lightStatusBar,
            lightNavigationBar;

    public final LinkedList<WindowInsetsCallback> insetsCallbacks = new LinkedList<>();

    /**
     * Last insets handled; equal insets afterwards are ignored.
     */
    public WindowInsetsCompat lastInsets;

    public BaseDialog(Activity context) {
        super(context, R.style.uikit_base);
        activity = context;

        if (getWindow() != null) {
            // The window's existing callback is handed to the wrapper together with the host
            // activity.
            getWindow().setCallback(new UserInteractionCallback(context, getWindow().getCallback()));
        }
    }

    public int getLayoutId() {
        // 0 means onCreate sets no content view.
        return 0;
    }

    // region setupWindow

    public int getWindowAnimationStyle() {
        // Any value above 0 is applied as the window animation; 0 skips it.
        return R.style.uikit_dialog_animation;
    }

    public void setupWindow(Bundle savedInstanceState) {
        final Window w = getWindow();
        // A dialog without a window gets no setup at all.
        if (w == null) {
            return;
        }

        ViewCompat.setOnApplyWindowInsetsListener(w.getDecorView(), this);

        // fit system windows
        WindowCompat.setDecorFitsSystemWindows(w, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            w.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }

        // status bar background
        w.setStatusBarColor(Color.TRANSPARENT);

        // navigation bar background
        w.setNavigationBarColor(Color.TRANSPARENT);

        // remove the black translucent bar for api 29+
        // this will NOT remove the Status and Navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            w.setStatusBarContrastEnforced(false);
            w.setNavigationBarContrastEnforced(false);
        }

        if (getWindowAnimationStyle() > 0) {
            w.setWindowAnimations(getWindowAnimationStyle());
        }
        // The dialog window itself is transparent, so only the layout's own views are drawn over
        // the dim.
        w.setBackgroundDrawableResource(android.R.color.transparent);

        // full screen dialog: width/height match_parent
        final WindowManager.LayoutParams wl = w.getAttributes();
        // Match-parent in both directions makes the window cover the screen; the 0.5 dim takes
        // effect through FLAG_DIM_BEHIND below.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.dimAmount = 0.5f;
        w.setAttributes(wl);

        // dim behind
        w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        insetsController = new WindowInsetsControllerCompat(w, w.getDecorView());
        insetsController.setAppearanceLightStatusBars(lightStatusBar);
        if (insetsController != null) {
            insetsController.setAppearanceLightNavigationBars(lightNavigationBar);
        }

        // clicks on the background area go to the content container
        final ViewGroup contentContainer = findViewById(android.R.id.content);
        contentContainer.setOnClickListener(new ToggleClickListener(this, 0));

        // the dialog content consumes its own clicks, so they don't reach the container
        final View v = contentContainer.getChildAt(0);
        if (v != null) {
            v.setFocusable(true);
            v.setClickable(true);
        }
    }

    // endregion

    public int getBottomInsetViewId() {
        // Zero turns bottom padding off; only positive ids are used.
        return 0;
    }

    /**
     * The host activity's lifecycle, for requests that must stop when the host is destroyed.
     * Null when the host is not a LifecycleOwner.
     */
    public Lifecycle getHostLifecycle() {
        return activity instanceof LifecycleOwner ? ((LifecycleOwner) activity).getLifecycle() : null;
    }

    @CallSuper
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // The first call always proceeds since lastInsets starts null.
        if (Objects.equals(lastInsets, insets)) {
            // Insets没有变化时直接返回
            return WindowInsetsCompat.CONSUMED;
        } else {
            lastInsets = insets;
        }

        // Only navigation bars can enter the mask; with no bottom id it stays 0 and insetsMain
        // goes unused.
        int typeMask = 0;

        final int bottom = getBottomInsetViewId();
        if (bottom > 0) {
            typeMask |= WindowInsetsCompat.Type.navigationBars();
        }

        Insets insetsMain = insets.getInsets(typeMask);

        // 贴合层处理，把Insets应用到需要贴合的View上
        if (bottom > 0) {
            ViewUtils.applyInset(findViewById(bottom), insetsMain.bottom);
        }

        if (!insetsCallbacks.isEmpty()) {
            // Iterating a copy keeps a callback that edits the list from breaking the loop.
            ArrayList<WindowInsetsCallback> callbacks = new ArrayList<>(insetsCallbacks);
            for (WindowInsetsCallback callback : callbacks) {
                callback.onInsetsChanged(insets);
            }
        }

        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupWindow, which looks up the content child to make it
        // clickable.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }

        setupWindow(savedInstanceState);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window w = getWindow();

        // request a layout if the decor view has not been measured yet
        if (hasFocus && w != null) {
            View contentView = w.getDecorView();
            // A zero width or height once focused means the decor view has no size yet, so a new
            // layout pass is requested.
            if (contentView.getHeight() == 0 || contentView.getWidth() == 0) {
                contentView.requestLayout();
            }
        }
    }

    @Override
    public final void setCancelable(boolean flag) {
        // The field is updated first so setCanceledOnTouchOutside sees the current value.
        this.cancelable = flag;
        super.setCancelable(cancelable);
    }

    @Override
    public final void setCanceledOnTouchOutside(boolean cancel) {
        // Outside cancelling implies cancelable: setCancelable(false) then
        // setCanceledOnTouchOutside(true) leaves both true, while passing false leaves cancelable
        // as it was.
        if (cancel && !cancelable) {
            cancelable = true;
        }
        this.canceledOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    public final void setLightNavigationBar(boolean value) {
        // Stored so a later setupWindow uses it, and applied at once when the controller already
        // exists.
        lightNavigationBar = value;
        if (insetsController != null) {
            insetsController.setAppearanceLightNavigationBars(value);
        }
    }

    // region 重写Touch事件，KeyboardUtils

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is always dispatched afterwards, so hiding the keyboard never swallows it.
        if (KeyboardUtils.shouldHideKeyboard(getCurrentFocus(), ev)) {
            com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(getWindow());
            View v = getCurrentFocus();
            if (v != null) {
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // endregion
}
