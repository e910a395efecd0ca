package com.calvenia.uikit.dialog;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Dialog that keeps the host activity's status and navigation bar icon colours, so showing it
 * does not flip the bars from dark to light icons (used by the loading overlays).
 */
public class KeepBarDialog extends BaseDialog {
    public KeepBarDialog(Activity activity) {
        super(activity);
        final Window hostWindow = activity == null ? null : activity.getWindow();
        if (hostWindow != null) {
            WindowInsetsControllerCompat host = new WindowInsetsControllerCompat(hostWindow, hostWindow.getDecorView());
            lightStatusBar = host.isAppearanceLightStatusBars();
            lightNavigationBar = host.isAppearanceLightNavigationBars();
        }
    }
}
