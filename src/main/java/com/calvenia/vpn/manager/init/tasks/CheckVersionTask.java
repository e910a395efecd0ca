/*
 * Splash step that asks a version-check endpoint for upgrade info. execute uses a URL passed under
 * "check_version_url" in the shared data map. Otherwise it uses the server config's endpoint list,
 * starting at the endpoint that last succeeded. The reply is mapped on the main thread, an error
 * is turned into a fallback value and mapped again, and then UpgradeCallback instances take both
 * errors and the final flat-map. attach shows the error dialog again while showOnAttach is set, or
 * otherwise the upgrade dialog while upgradeInfo is held. detach dismisses both the error dialog
 * and the upgrade dialog stored for that activity.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.manager.ConfigMapper;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.manager.UpgradeDialogManager;
import com.calvenia.vpn.manager.init.TaskController;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.stridedrift.silver.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoOnError;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleOnErrorReturn;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckVersionTask extends Task {

    public final TaskController taskController;

    public CommonWhiteDialog dialog;
    public SingleEmitter emitter;
    /**
     * Kept so that a later attach can show the upgrade dialog again on the new activity.
     */
    public AndroidBean upgradeInfo;

    /**
     * When true, attach shows the error dialog and skips the upgrade dialog; confirm clears it.
     */
    public boolean showOnAttach = false;
    public int retryCount = 0;

    public CheckVersionTask(TaskController taskController) {
        this.taskController = taskController;
    }

    @Override
    public final void attach(SplashActivity activity) {
        this.activity = activity;

        if (showOnAttach) {
            showErrorDialog(activity);
            return;
        }
        AndroidBean upgradeInfo = this.upgradeInfo;
        if (upgradeInfo != null) {
            // The shared manager is created lazily here and in detach, whichever runs first.
            if (UpgradeDialogManager.instance == null) {
                UpgradeDialogManager.instance = new UpgradeDialogManager();
            }
            UpgradeDialogManager.instance.showUpgradeDialog(activity, upgradeInfo, new UpgradeCallback(this));
        }
    }

    @Override
    public final void detach(ComponentActivity activity) {
        this.activity = null;

        if (dialog != null) {
            CommonWhiteDialog prevDialog = dialog;
            this.dialog = null;
            prevDialog.dismiss();
        }

        if (UpgradeDialogManager.instance == null) {
            UpgradeDialogManager.instance = new UpgradeDialogManager();
        }
        // Upgrade dialogs are kept per activity in a WeakHashMap, so an entry does not keep its
        // activity alive.
        WeakHashMap upgradeDialogs = UpgradeDialogManager.instance.dialogs;
        AppUpgradeDialog upgradeDialog = (AppUpgradeDialog) upgradeDialogs.get(activity);
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            // The entry is removed after dismiss, so a later lookup for the same activity finds
            // nothing.
            upgradeDialogs.remove(activity);
        }
    }

    @Override
    public final Single execute(HashMap data) {
        String checkVersionUrl = null;
        Object checkVersionValue = data.get("check_version_url");
        // Only a String value counts; a missing key or any other type falls back to the endpoint
        // list.
        if (checkVersionValue instanceof String) {
            checkVersionUrl = (String) checkVersionValue;
        }

        CommonRepository.getInstance();
        AtomicInteger requestCounter = Api.requestCounter;
        int top = 0;
        Single singleCheckVersion;
        if (checkVersionUrl != null) {
            // A single given URL is tried from index 0.
            singleCheckVersion = Api.checkVersion(0, 0, Collections.singletonList(checkVersionUrl));
        } else {
            CommonRepository.getInstance();
            List<String> urls = ServerConfigProxy.getInstance().config.getData().getEndpoints2();
            // start with the endpoint that answered last time
            String topUrl = AppProxy.getInstance().appConfig.getLastSuccessServerConfigUrl();
            // Example: endpoints [a, b, c] with b last successful gives top = 1; an empty or
            // unmatched value keeps top at 0.
            if (!TextUtils.isEmpty(topUrl)) {
                for (int i=0; i<urls.size(); i++) {
                    if (topUrl.equals(urls.get(i))) {
                        top = i;
                        break;
                    }
                }
            }
            // The chosen index is passed as both leading arguments, as the single-URL call passes
            // 0 and 0.
            singleCheckVersion = Api.checkVersion(top, top, urls);
        }

        Single onMain = singleCheckVersion.observeOn(AndroidSchedulers.mainThread());
        Single mapped = new SingleMap<>(onMain, new ConfigMapper(15))
                .observeOn(AndroidSchedulers.mainThread());
        // Turns an error from the request or the first mapping into a value, so the later stages
        // still run.
        Single recovered = new SingleOnErrorReturn<>(mapped, new ConfigMapper(13), null);
        Single converted = new SingleMap<>(recovered, new ConfigMapper(14))
                .observeOn(AndroidSchedulers.mainThread());
        Single withErrorHandler = new SingleDoOnError<>(converted, new UpgradeCallback(this));
        // The error hook and the flat-map each get their own UpgradeCallback bound to this task.
        return new SingleFlatMap(withErrorHandler, new UpgradeCallback(this));
    }


    /**
     * Same build as the config step's error dialog, with the version-error text. A retryCount of 2
     * or more adds the customer-service button, and the dialog is stored for detach.
     */
    public final void showErrorDialog(ComponentActivity activity) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContent(activity.getString(R.string.app_splash_edition_error));
        dialog.setConfirmText(activity.getString(R.string.app_common_retry));
        dialog.setCancelable(false);

        if (retryCount > 1) {
            dialog.setCancelText(activity.getString(R.string.app_common_service));
        } else {
            dialog.hideCancelButton();
        }

        dialog.listener = new ErrorDialogListener(this);
        dialog.show();
        dialog.setOnDismissListener(new DismissListener(this, 0));
        this.dialog = dialog;
    }

    /**
     * Buttons of CheckVersionTask's error dialog: confirm retries the step, cancel (shown after repeated
     * failures) opens customer service and leaves the dialog up.
     */
    static final class ErrorDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
        public final CheckVersionTask task;

        public ErrorDialogListener(CheckVersionTask task) {
            this.task = task;
        }

        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            RouterImpl.getInstance().handleServiceAction();
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            // Clearing state before dismiss and retry keeps detach from dismissing this dialog
            // again and keeps attach from reopening it.
            task.showOnAttach = false;
            task.dialog = null;
            dialog.dismiss();
            task.taskController.retry(task);
        }
    }
}
