/*
 * Dismisses the dialog on either button; only confirm saves the route type through VPNRepository
 * and, if the VPN is running, chains a stop and then a start.
 */
package com.calvenia.vpn.ui.main;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.manager.clash.ClashStartFlatMapper;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import callbacks.ToastErrorConsumer;

/**
 * Confirms a route change picked in RouteDialog: the route is saved, and a running VPN is stopped
 * and started again so the new route applies.
 */
public final class RouteChangeConfirmListener implements CommonWhiteDialog.CommonWhiteDialogListener {

    public final int routeType;

    public RouteChangeConfirmListener(int routeType) {
        this.routeType = routeType;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        VPNRepository.getInstance().setRouteType(routeType);
        // A stopped VPN is left alone; only the saved value changes.
        if (ClashStateManager.getInstance().started) {
            // The stop result moves to the main thread before the start mapper runs; success is
            // ignored, errors are toasted, and no lifecycle binds the chain, so it outlives the
            // dialog.
            Single single = ClashStateManager.getInstance().stop().observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new ClashStartFlatMapper(5));
            ConfigManager.subscribeIo(single).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Functions.emptyConsumer(), new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
        }
    }
}
