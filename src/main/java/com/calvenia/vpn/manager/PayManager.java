package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.AppUtils;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayOrderBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

import callbacks.ToastErrorConsumer;

/**
 * Pays a submitted order. The pay order the server creates says how: nothing more (paid from the
 * balance), an external page, or a QR code screen (PayFlowCallback kind 0). After an external
 * page the "did you finish paying?" dialog (finishDialogBuilder) waits for the user's return.
 */
public final class PayManager {
    public static final String PATH_PAY = "/api/trans/shop/pay";

    public static PayManager instance;

    public final DialogManager.DialogBuilder finishDialogBuilder = new PayFinishDialogBuilder(this);

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /** Pays the order with the chosen method. */
    public void pay(FragmentActivity activity, PayTypesV2Bean.PayMethodBean method, Object invoiceId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("invoice_id", invoiceId);
        params.put("pay_type", method.getPay_type());
        request(activity, params, method);
    }

    /**
     * Completes an order that costs nothing at the gateway (the balance or a coupon covers it),
     * optionally naming a pay type.
     */
    public void completeOrder(FragmentActivity activity, Long payTypeId, Object invoiceId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("invoice_id", invoiceId);
        if (payTypeId != null) {
            params.put("pay_type", payTypeId);
        }
        request(activity, params, null);
    }

    private void request(FragmentActivity activity, HashMap<String, Object> params, PayTypesV2Bean.PayMethodBean method) {
        HttpBuilder builder = new HttpBuilder(PATH_PAY);
        builder.params = params;
        Single<Object> order = ConfigManager.withLoading(builder.request(PayOrderBean.class))
                .observeOn(AndroidSchedulers.mainThread());
        order.as(AutoDispose.<Object>autoDisposable(AndroidLifecycleScopeProvider.from(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new PayFlowCallback(0, this, activity, method),
                        new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
    }

    /**
     * Buttons of the "did you finish paying?" dialog. Either answer closes it: the order's state is
     * read from the server whenever the order and account screens show again.
     */
    static final class FinishDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Holds the pay-finish dialog until the user comes back from the external payment page: it is
     * released when the paying screen resumes after having been paused.
     */
    static final class ReturnCallbacks extends AppUtils.LifecycleCallbacks {
        public final Class<? extends Activity> activityClass;
        public final DialogManager.DialogTask task;
        public boolean left;

        public ReturnCallbacks(Class<? extends Activity> activityClass, DialogManager.DialogTask task) {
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

    /**
     * Stops watching for the user's return once the pay-finish dialog is done.
     */
    static final class UnregisterCallbacksListener implements DialogManager.TaskListener {
        public final Application application;
        public final ReturnCallbacks callbacks;

        public UnregisterCallbacksListener(Application application, ReturnCallbacks callbacks) {
            this.application = application;
            this.callbacks = callbacks;
        }

        @Override
        public void onTaskFinished(DialogManager.DialogTask task) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
    }
}
