package com.calvenia.uikit.dialog;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Bottom panel dialog that keeps the host's status bar icon colour. The navigation bar is the
 * panel's own: subclasses set it with setLightNavigationBar and give the spacer view under the
 * content as getBottomInsetViewId.
 */
public abstract class KeepStatusBarDialog extends BaseDialog {
    public KeepStatusBarDialog(Activity activity) {
        super(activity);
        final Window hostWindow = activity == null ? null : activity.getWindow();
        if (hostWindow != null) {
            lightStatusBar = new WindowInsetsControllerCompat(hostWindow, hostWindow.getDecorView())
                    .isAppearanceLightStatusBars();
        }
    }
}
