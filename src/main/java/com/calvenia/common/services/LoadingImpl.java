package com.calvenia.common.services;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.calvenia.centralhub.services.ILoading;

import java.util.WeakHashMap;

/**
 * A spinner over the activity that blocks it while work runs. Calls nest: the spinner goes when
 * every show has had its dismiss. Main thread only.
 */
public class LoadingImpl implements ILoading {
    public static LoadingImpl instance;

    public final WeakHashMap<Activity, Dialog> dialogs = new WeakHashMap<>();
    public final WeakHashMap<Activity, Integer> counts = new WeakHashMap<>();

    @Override
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Integer count = counts.get(activity);
        counts.put(activity, count == null ? 1 : count + 1);
        if (dialogs.get(activity) != null) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The work decides when it ends, so the user cannot close the spinner.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialogs.put(activity, dialog);
    }

    @Override
    public void dismiss(Activity activity) {
        Integer count = counts.get(activity);
        if (count == null) {
            return;
        }
        if (count > 1) {
            counts.put(activity, count - 1);
            return;
        }
        counts.remove(activity);
        Dialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
