/*
 * Serves SettingActivity in two flows. accept() receives a Long it does not read, removes one
 * stored entry from the data_center MMKV store and shows a confirmation dialog. onActivityResult()
 * takes the package list returned by AccessControlPackageActivity and stores it as the access
 * control packages. If the set changed while Clash is started, it restarts Clash by stopping and
 * then starting it. The resulting Single reports on the main thread, is disposed when the activity
 * is destroyed, and only its errors reach the user, as toasts.
 */
package com.calvenia.vpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.manager.clash.ClashSettingManager;
import com.calvenia.vpn.manager.clash.ClashStartFlatMapper;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.AccessControlModeDialog;
import com.github.kr328.clash.service.store.ServiceStore;
import com.stridedrift.silver.R;
import com.tencent.mmkv.MMKV;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashSet;

import kotlin.reflect.KProperty;

import callbacks.ToastErrorConsumer;

public final class SettingResultHandler implements Consumer, ActivityResultCallback, AccessControlModeDialog.Listener {
    public final SettingActivity activity;

    public SettingResultHandler(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) {
        // The Long value is never used; its arrival is only the signal to finish clearing.
        Long tick = (Long) obj;
        SettingActivity activity = this.activity;
        activity.getClass();
        CommonRepository.getInstance().getClass();
        ApiConfigProxy.getInstance().getClass();

        // Deletes one key from the data_center MMKV instance; other keys in that store are left as
        // they are.
        MMKV.mmkvWithID("data_center").removeValueForKey("data_center_api_config_8");

        // The dialog cannot be dismissed by back or outside touch, so the user must press the
        // confirm button handled by SettingActivity.CacheClearedListener.
        CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(activity);
        commonWhiteDialog.setContent(activity.getString(R.string.app_clear_cache_success_dialog_content));
        commonWhiteDialog.setConfirmText(activity.getString(R.string.app_service_exception_dialog_confirm));
        commonWhiteDialog.setCancelable(false);
        commonWhiteDialog.listener = new SettingActivity.CacheClearedListener();
        commonWhiteDialog.show();
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        // A cancelled result, a missing Intent or a missing list each end here with no change.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent data = activityResult.getData();
            if (data != null) {
                ArrayList packages = data.getStringArrayListExtra(AccessControlPackageActivity.resultExtraKey);
                if (packages != null) {
                    // Creates the shared ClashSettingManager lazily if none exists yet.
                    if (ClashSettingManager.instance == null) {
                        ClashSettingManager.instance = new ClashSettingManager();
                    }
                    ClashSettingManager settingManager = ClashSettingManager.instance;
                    // Converting to a HashSet drops duplicates and order before the comparison
                    // with the stored packages.
                    HashSet hashSet = new HashSet(packages);
                    ServiceStore serviceStore = settingManager.serviceStore;
                    Single single;
                    if (serviceStore.getAccessControlPackages().equals(hashSet)) {
                        // Unchanged selection: nothing is stored or restarted, and the chain still
                        // emits TRUE.
                        single = Single.just(Boolean.TRUE);
                    } else {
                        // Persist the chosen packages in the store
                        // The write is applied asynchronously; the restart below does not wait
                        // for the disk write to finish.
                        serviceStore.setAccessControlPackages(hashSet);
                        // When Clash is not started, the new list is only stored and no restart
                        // happens.
                        if (!ClashStateManager.getInstance().started) {
                            single = Single.just(Boolean.TRUE);
                        } else {
                            // The stop result moves to the main thread before the start mapper
                            // runs, so the restart happens as stop, then start.
                            Single stopped = ClashStateManager.getInstance().stop().observeOn(AndroidSchedulers.mainThread());
                            ClashStartFlatMapper startMapper = new ClashStartFlatMapper(3);
                            single = new SingleFlatMap(stopped, startMapper);
                        }
                    }

                    // ConfigManager.subscribeIo and the main-thread observeOn apply to every
                    // branch alike, including the Single.just cases.
                    Single observeOn = ConfigManager.subscribeIo(single).observeOn(AndroidSchedulers.mainThread());

                    Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;

                    // Binding to ON_DESTROY disposes the chain if the settings screen is destroyed
                    // first.
                    SingleSubscribeProxy proxy = ConfigManager.bindLifecycle(this.activity.getLifecycle(), event, observeOn);
                    IToast iToast = CentralHub.getService(IToast.class);
                    Objects.requireNonNull(iToast);
                    ToastErrorConsumer toastErrorConsumer = new ToastErrorConsumer(iToast, 13);
                    // Success is ignored; only errors reach the user, through ToastErrorConsumer.
                    proxy.subscribe(Functions.emptyConsumer(), toastErrorConsumer);
                }
            }
        }
    }
}
