package com.calvenia.vpn.manager;

import android.app.Activity;

import com.calvenia.core.utils.AppUtils;

/**
 * Holds the pay-finish dialog until the user comes back from the external payment page: it is
 * released when the paying screen resumes after having been paused.
 */
final class PayManager$2 extends AppUtils.LifecycleCallbacks {
    public final Class<? extends Activity> activityClass;
    public final DialogManager.DialogTask task;
    public boolean left;

    public PayManager$2(Class<? extends Activity> activityClass, DialogManager.DialogTask task) {
        this.activityClass = activityClass;
        this.task = task;
        ((DialogManager.DialogTaskImpl) task).held = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.getClass() == activityClass) {
            left = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (left && activity.getClass() == activityClass) {
            ((DialogManager.DialogTaskImpl) task).release();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The paying screen is gone for good: show the dialog on whatever screen is in front.
        if (activity.getClass() == activityClass && activity.isFinishing()) {
            ((DialogManager.DialogTaskImpl) task).release();
        }
    }
}
