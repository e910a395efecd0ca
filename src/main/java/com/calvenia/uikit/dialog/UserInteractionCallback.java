package com.calvenia.uikit.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.view.WindowCallbackWrapper;

/**
 * Window callback of a dialog that tells the host activity about every touch and key, as the
 * activity's own window does. Dialog input thus counts as user interaction too (see
 * UIPreferenceActivity.onUserInteraction). Everything else goes to the original callback.
 */
public final class UserInteractionCallback extends WindowCallbackWrapper {
    public final Activity activity;

    public UserInteractionCallback(Activity activity, Window.Callback original) {
        super(original);
        this.activity = activity;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            notifyInteraction();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            notifyInteraction();
        }
        return super.dispatchKeyEvent(event);
    }

    private void notifyInteraction() {
        if (activity != null && !activity.isDestroyed()) {
            activity.onUserInteraction();
        }
    }
}
