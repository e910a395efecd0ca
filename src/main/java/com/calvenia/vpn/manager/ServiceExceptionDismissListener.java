package com.calvenia.vpn.manager;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Forgets an activity's service-exception dialog once it is closed, so a later error shows again.
 */
public final class ServiceExceptionDismissListener implements DialogInterface.OnDismissListener {
    public final ServiceExceptionManager manager;
    public final Activity activity;

    public ServiceExceptionDismissListener(ServiceExceptionManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (manager.dialogs.get(activity) == dialog) {
            manager.dialogs.remove(activity);
        }
    }
}
