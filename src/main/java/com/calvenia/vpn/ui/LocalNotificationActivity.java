package com.calvenia.vpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on the local notification (LocalNotificationManager). It shows nothing: it
 * brings the app's task to the front, or starts the app when it is not running, and closes.
 */
public class LocalNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // The launcher intent with RESET_TASK_IF_NEEDED resumes an existing task as it was
            // instead of stacking a new splash on it.
            launch.setPackage(null);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(launch);
        }
        finish();
    }
}
