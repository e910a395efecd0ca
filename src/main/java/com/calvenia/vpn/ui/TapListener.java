package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.uikit.util.ClipboardUtils;

/**
 * Hidden taps on the About screen: five quick taps (each within 600 ms of the last) on the logo
 * (kind 0) open the Clash log screen, on the version text (kind 1) copy the package and version
 * for a support request.
 */
public final class TapListener implements View.OnClickListener {

    public static final int TAPS = 5;
    public static final long INTERVAL_MS = 600;

    public final int kind;
    public int count;
    public long lastTap;

    public TapListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        count = now - lastTap <= INTERVAL_MS ? count + 1 : 1;
        lastTap = now;
        if (count < TAPS) {
            return;
        }
        count = 0;
        if (kind == 0) {
            v.getContext().startActivity(new Intent(v.getContext(), LogcatActivity.class));
            return;
        }
        String info = AppUtils.getAppPackageName() + " " + AppUtils.getAppVersionName()
                + " (" + AppUtils.getAppVersionCode() + ")";
        ClipboardUtils.copyText(info);
        Toast.makeText(v.getContext(), info, Toast.LENGTH_SHORT).show();
    }
}
