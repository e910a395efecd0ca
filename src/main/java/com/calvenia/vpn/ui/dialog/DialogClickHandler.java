/*
 * Routes item clicks and success results from several dialogs through one handler, with the
 * integer dialogType deciding which concrete dialog class the stored BaseDialog is cast to, so the
 * type must match the dialog passed in or the cast fails. Item clicks cover access control mode,
 * proxy mode, route, server list label and payment type choices, and each branch reads the
 * selected row from the dialog's adapter by position. When the dialog's callback field is null,
 * branches skip their work; only the label branch still dismisses the dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import callbacks.PayDialogData;
import callbacks.ToastErrorConsumer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;
import com.calvenia.vpn.manager.CheckLoginManager;
import com.calvenia.vpn.manager.PayManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashSettingManager;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.clash.ClashStartFlatMapper;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.SettingResultHandler;
import com.calvenia.vpn.ui.main.HomeCallbacks;
import com.calvenia.vpn.ui.main.LoginCheckedAction;
import com.calvenia.vpn.ui.serverlist.LoadResultConsumer;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;
import com.calvenia.vpn.ui.serverlist.ServerListViewModel;
import com.github.kr328.clash.common.store.SharedPreferenceProvider;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.github.kr328.clash.service.store.ServiceStore;
import com.stridedrift.silver.R;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFlatMap;

/**
 * Item click and result handler shared by several dialogs;
 * {@code dialogType} selects which dialog it serves.
 */

public final class DialogClickHandler implements ThrottleOnItemClickListener, Consumer {

    /**
     * The dialog this handler serves, cast per branch to the class that dialogType selects.
     */
    public final BaseDialog dialog;
    /**
     * Branch selector: 0 access control, 1 proxy mode, 2 route, 3 server list label, 4 bind
     * result, any other value payment type for clicks or exchange for results.
     */
    public final int dialogType;

    public DialogClickHandler(BaseDialog dialog, int dialogType){
        this.dialogType = dialogType;
        this.dialog = dialog;
    }

    /**
     * Receives a bind or exchange result and ignores the value itself; type 4 is the bind dialog,
     * and every other type falls to the exchange branch.
     */
    @Override public void accept(Object o) {
        switch (dialogType) {
            case 4: {
                BindDialog dialog = (BindDialog) DialogClickHandler.this.dialog;
                CentralHub.getService(IToast.class).show(R.string.app_bind_success);
                dialog.dismiss();
                return;
            }
            default: {
                ExchangeDialog dialog = (ExchangeDialog) DialogClickHandler.this.dialog;
                CentralHub.getService(IToast.class).show(R.string.app_exchange_dialog_exchange_success);
                dialog.dismiss();
                return;
            }
        }
    }

    /**
     * Position indexes the dialog adapter's data list, and the payment branch also uses it to
     * index the pay methods list.
     */
    @Override public void onThrottleItemClick(int position) {
        switch (dialogType) {
            case 0: {
                AccessControlModeDialog dialog = (AccessControlModeDialog) DialogClickHandler.this.dialog;
                SettingResultHandler callback = dialog.listener;
                if (callback != null) {
                    AccessControlMode mode = dialog.adapter.getData().get(position).mode;
                    dialog.dismiss();
                    // The settings screen text is updated before the store write and any restart,
                    // so the label changes even if the later chain fails.
                    SettingActivity act = callback.activity;
                    act.updateAccessControlModeText(mode);
                    // Lazily creates the shared settings manager before its serviceStore is read.
                    if (ClashSettingManager.instance == null) {
                        ClashSettingManager.instance = new ClashSettingManager();
                    }
                    ServiceStore serviceStore = ClashSettingManager.instance.serviceStore;
                    Single single;
                    // Choosing the mode that is already stored writes nothing and completes at
                    // once with TRUE.
                    if (serviceStore.getAccessControlMode() == mode) {
                        single = Single.just(Boolean.TRUE);
                    } else {
                        // Persist the new access control mode
                        // The mode is stored under its enum name, so renaming a constant breaks
                        // reading saved values.
                        serviceStore.setAccessControlMode(mode);
                        // When the service is not running, the stored mode is enough; when it is
                        // running, stop() is chained into ClashStartFlatMapper(5), so the start
                        // step only runs after stop emits.
                        if (!ClashStateManager.getInstance().started) {
                            single = Single.just(Boolean.TRUE);
                        } else {
                            single = new SingleFlatMap<>(
                                    ClashStateManager.getInstance().stop().observeOn(AndroidSchedulers.mainThread()),
                                    new ClashStartFlatMapper(5));
                        }
                    }
                    // Work is subscribed via ConfigManager.subscribeIo, results come back on the
                    // main thread, and the subscription is bound to the settings activity's
                    // ON_DESTROY; errors are shown through ToastErrorConsumer(13), and successes
                    // are ignored.
                    Single result = ConfigManager.subscribeIo(single).observeOn(AndroidSchedulers.mainThread());
                    SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(
                            act.getLifecycle(), Lifecycle.Event.ON_DESTROY, result);
                    proxy.subscribe(Functions.emptyConsumer(),
                            new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
                }
                return;
            }
            case 1: {
                ProxyModeDialog dialog = (ProxyModeDialog) DialogClickHandler.this.dialog;
                HomeCallbacks navListener = dialog.mainNavigator;
                if (navListener != null) {
                    // The chosen item's key is read before dismissal and wrapped in a
                    // LoginCheckedAction that CheckLoginManager receives, scoped to the fragment's
                    // ON_DESTROY.
                    String key = ((ProxyModeDialog.ItemBean) dialog.adapter.getData().get(position)).key;
                    Fragment fragment = navListener.fragment;
                    dialog.dismiss();
                    LoginCheckedAction action = new LoginCheckedAction(key, 0);
                    CheckLoginManager.getInstance().checkLogin(
                            AndroidLifecycleScopeProvider.from(fragment.getLifecycle(), Lifecycle.Event.ON_DESTROY), action);
                }
                return;
            }
            case 2: {
                RouteDialog dialog = (RouteDialog) DialogClickHandler.this.dialog;
                HomeCallbacks listener = dialog.mainNavigator;
                if (listener != null) {
                    RouteDialog.ItemBean item = (RouteDialog.ItemBean) dialog.adapter.getData().get(position);
                    // The route dialog is not dismissed here; it is handed with the chosen
                    // routeType to the home callbacks, which show the route change dialog.
                    listener.showRouteChangeDialog(dialog, item.routeType);
                }
                return;
            }
            case 3: {
                ServerListLabelDialog dialog = (ServerListLabelDialog) DialogClickHandler.this.dialog;
                // Dismissed before the null check, so the dialog closes even without a callback.
                dialog.dismiss();
                LoadResultConsumer callback = dialog.serverListCallback;

                if (callback != null) {
                    ClashServerManager.AppServersBean.LabelBean selectedLabel = ((ServerListLabelDialog.LabelBean) dialog.adapter.getData().get(position)).label;
                    // The callback target is cast to ServerListActivity to reach its view model.
                    ServerListActivity activity = (ServerListActivity) callback.target;
                    ServerListViewModel model = activity.viewModel;
                    LiveData selectedLabelLiveData = model.selectedLabel;
                    // Only a new label triggers a reload: with no label selected or a different
                    // id, the value is set and refreshServers(false) runs; picking the label whose
                    // id equals the current one does nothing.
                    if (selectedLabelLiveData.getValue() == null
                            || !((ClashServerManager.AppServersBean.LabelBean) selectedLabelLiveData.getValue()).id.equals(selectedLabel.id)) {
                        ((MutableLiveData) selectedLabelLiveData).setValue(selectedLabel);
                        model.refreshServers(false);
                    }
                }
                return;
            }
            default: {
                PayTypeDialog dialog = (PayTypeDialog) DialogClickHandler.this.dialog;
                PayDialogData data = dialog.itemClickListener;

                if (data != null) {
                    PayManager payManager = data.payManager;
                    FragmentActivity activity = data.activity;
                    PayTypesV2Bean payTypes = data.payTypes;
                    SubmitOrderBean order = data.order;
                    dialog.dismiss();
                    // The payment method at the clicked position is paid for against the submitted
                    // order's invoice id, so the dialog rows must follow the order of
                    // getPay_methods.
                    payManager.pay(activity,
                            payTypes.getPay_methods().get(position), order.getInvoice_id());
                }
                return;
            }
        }
    }

    @Override public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Shared item-click handling for throttled listeners
        ThrottleOnItemClickListener.super.onItemClick(baseQuickAdapter, view, position);
    }
}
