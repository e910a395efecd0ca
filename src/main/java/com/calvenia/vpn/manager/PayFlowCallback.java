/*
 * Handles the steps of the shop payment flow, with kind choosing the step and three generic fields
 * holding that step's context. Kind 2 takes a submitted order: a free order is completed at once,
 * while a priced one triggers a payTypesV2 request tied to the activity's lifecycle. Kind 0 takes
 * the created payment order and sends the user to the outside payment: a browser URL with a queued
 * finish dialog and activity lifecycle callbacks, or one of two QR-code screens. Any other kind
 * ends a pending Single by emitting a pre-bound String and disposing a CompositeDisposable.
 */
package com.calvenia.vpn.manager;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayOrderBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.Objects;

import java.util.HashMap;

import callbacks.PayDialogData;
import callbacks.ToastErrorConsumer;

public final class PayFlowCallback implements Consumer, PayConfirmDialog.Listener {
    /**
     * The field contents depend on kind. Kind 0 holds the manager, activity and pay method; kind 2
     * holds the manager, activity and PayConfirmDialog; other kinds hold the emitter, result
     * String and CompositeDisposable.
     */
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object extra;

    public PayFlowCallback(int kind, Object primary, Object secondary, Object extra) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
    }

    @Override
    public void accept(Object value) {

        switch (kind) {
            case 0:{
                PayManager payManager = (PayManager) primary;
                FragmentActivity activity = (FragmentActivity) secondary;
                PayTypesV2Bean.PayMethodBean bean = (PayTypesV2Bean.PayMethodBean) extra;
                PayOrderBean order = (PayOrderBean) value;
                // When no outside payment is needed, the order is treated as paid and only the
                // success toast is shown.
                if (!order.isNeed_out_pay()) {
                    CentralHub.getService(IToast.class).showSuccess(R.string.app_common_pay_success);
                    return;
                }
                switch (order.getOpen_pay_type()) {
                    case 2:{
                        RouterImpl.getInstance().openUrl(order.getPay_session());
                        // The finish dialog task is enqueued first, so the lifecycle callbacks can
                        // be built around it. The listener added to the task receives the
                        // application and the same callbacks object that is registered afterwards.
                        DialogManager.DialogTask task = DialogManager.getInstance().enqueue(payManager.finishDialogBuilder);
                        PayManager.ReturnCallbacks activityCallbacks = new PayManager.ReturnCallbacks(activity.getClass(), task);
                        Application application = activity.getApplication();
                        PayManager.UnregisterCallbacksListener taskListener = new PayManager.UnregisterCallbacksListener(application, activityCallbacks);
                        ((DialogManager.DialogTaskImpl) task).listeners.add(taskListener);
                        application.registerActivityLifecycleCallbacks(activityCallbacks);
                        return;
                    }
                    case 4:{
                        // Both QR types need the chosen pay method for the screen's type and
                        // title, so a null bean stops here with a toast.
                        if (bean == null) {
                            CentralHub.getService(IToast.class).showMessage("Unexpected error pay_method null");
                            return;
                        }
                        // Type 4 passes the session as the third argument and type 5 as the
                        // fourth; the other argument is null.
                        RouterImpl.getInstance().navigateToPayQRCode(bean.getPay_type(), bean.getPay_type_title(), order.getPay_session(), null);
                        return;
                    }
                    case 5: {
                        if (bean == null) {
                            CentralHub.getService(IToast.class).showMessage("Unexpected error pay_method null");
                            return;
                        }
                        RouterImpl.getInstance().navigateToPayQRCode(bean.getPay_type(), bean.getPay_type_title(), null, order.getPay_session());
                        return;
                    }
                    default:{
                        CentralHub.getService(IToast.class).showFailure(R.string.app_shop_wrong_open_pay_type);
                        return;
                    }
                }
            }
            case 2:{
                PayManager payManager = (PayManager) primary;
                PayConfirmDialog dialog = (PayConfirmDialog) extra;
                FragmentActivity activity = (FragmentActivity) secondary;
                SubmitOrderBean bean = (SubmitOrderBean) value;
                // A gateway price of 0.0 or less skips payment-type selection: the confirm dialog
                // closes and the order completes with a null first id.
                if (bean.getGateway_pay_price() <= 0.0D) {
                    dialog.dismiss();
                    payManager.completeOrder(activity, (Long)null, bean.getInvoice_id());
                    return;
                }
                ShopRepository repository = ShopRepository.getInstance();
                double amount = bean.getGateway_pay_price();
                HashMap map = new HashMap();
                // The gateway amount is sent as a request parameter, so the pay types that come
                // back match the price to be paid.
                map.put("amount", amount);
                HttpBuilder builder = new HttpBuilder("/api/trans/shop/payTypesV2");
                builder.params = map;
                // The request runs through ConfigManager.subscribeIo and is delivered on the main
                // thread. AutoDispose drops the subscription at the activity's ON_DESTROY, so
                // neither result handler runs after the activity is gone.
                SingleSubscribeProxy proxy = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(ConfigManager.subscribeIo(builder.request(PayTypesV2Bean.class)).observeOn(AndroidSchedulers.mainThread()));
                PayDialogData data = new PayDialogData(payManager, dialog, activity, bean, 2);
                IToast toast = CentralHub.getService(IToast.class);
                // Fails here with NullPointerException if no toast service is registered, before
                // the request is subscribed.
                Objects.requireNonNull(toast);
                proxy.subscribe(data, new ToastErrorConsumer(toast, 13));
                return;
            }
            default: {
                SingleEmitter emitter = (SingleEmitter) primary;
                String result = (String) secondary;
                CompositeDisposable disposable = (CompositeDisposable) extra;
                // The Optional's content is not inspected; the emitter always succeeds with the
                // String bound at construction, and only then is the composite disposed.
                Optional optional = (Optional) value;
                emitter.onSuccess(result);
                disposable.dispose();
                return;
            }
        }
    }

    /**
     * The parameter order differs from the four-argument constructor: extra comes before the
     * activity, which is stored as secondary.
     */
    public PayFlowCallback(PayManager manager, Object extra, FragmentActivity activity, int kind) {
        this.kind = kind;
        this.primary = manager;
        this.extra = extra;
        this.secondary = activity;
    }
}
