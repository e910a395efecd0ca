/*
 * Shows a service-exception alert on an activity it is given, keeping at most one per activity in
 * the manager's shared WeakHashMap. The alert cannot be cancelled and has only a confirm button.
 * The map entry is removed when the dialog's host lifecycle reaches ON_DESTROY.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.blankj.utilcode.util.Utils;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.stridedrift.silver.R;

import java.util.WeakHashMap;

public final class ServiceExceptionDialogCallback implements Consumer {
    /**
     * Owns the dialogs map shared by every callback built with it, which is what lets a second
     * call for the same activity find the first dialog.
     */
    public final ServiceExceptionManager manager;

    public ServiceExceptionDialogCallback(ServiceExceptionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void accept(Object value) {
        Activity activity = (Activity) value;
        WeakHashMap dialogs = manager.dialogs;
        // one dialog per activity
        if ((CommonWhiteDialog) dialogs.get(activity) == null) {
            CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
            dialog.setContent(Utils.getApp().getString(R.string.app_service_exception_dialog_content));
            dialog.setConfirmText(Utils.getApp().getString(R.string.app_service_exception_dialog_confirm));
            dialog.hideCancelButton();
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new ServiceExceptionDismissListener(manager, activity));
            dialog.listener = new ServiceExceptionManager.CloseAlertListener();
            dialog.show();
            // The entry is recorded only after show returns, so it exists only for a dialog that
            // has been shown.
            dialogs.put(activity, dialog);
            // The dialog holds its activity, so the weak key alone never lets the entry go: it
            // goes when the activity is destroyed.
            dialog.getHostLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dialogs.remove(activity);
                }
            });
        }

    }
}
