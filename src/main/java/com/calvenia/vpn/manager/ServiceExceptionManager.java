package com.calvenia.vpn.manager;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.calvenia.datacenter.event.ServiceExceptionEvent;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.WeakHashMap;

/**
 * Tells the user the service is failing (the server answered with a service error) with one
 * non-cancelable dialog per activity.
 */
public final class ServiceExceptionManager {
    public static ServiceExceptionManager instance;

    /** Activity to the dialog shown on it, until the dialog closes or the activity is destroyed. */
    public final WeakHashMap<Activity, Object> dialogs = new WeakHashMap<>();

    public static ServiceExceptionManager getInstance() {
        if (instance == null) {
            instance = new ServiceExceptionManager();
        }
        return instance;
    }

    public ServiceExceptionManager() {
        CommonRepository.getInstance().getEventBus().register(this);
    }

    /** The server answered with a service error. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceException(ServiceExceptionEvent event) {
        show();
    }

    /** Shows the alert on the activity in front, unless it already shows one. */
    public void show() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            new ServiceExceptionDialogCallback(this).accept(activity);
        }
    }

    /**
     * The service-exception alert has only a confirm button, which closes it.
     */
    static final class CloseAlertListener implements CommonWhiteDialog.CommonWhiteDialogListener {
        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            dialog.dismiss();
        }
    }
}
