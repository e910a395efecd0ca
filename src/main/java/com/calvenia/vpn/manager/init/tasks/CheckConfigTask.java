/*
 * Splash step that makes sure the API config and the test config are both on hand before startup
 * goes on. execute fetches only the configs that are not cached and takes cached ones at once;
 * each cached config is also refreshed in a separate subscription whose result is dropped. The two
 * configs are zipped, mapped and flat-mapped, with results on the main thread, and an error
 * callback holding this task comes last. attach and detach manage the activity and the error
 * dialog, and showOnAttach makes a newly attached activity show the error dialog again. The
 * TaskController reruns the task after a confirm or a typed address.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.manager.ConfigMapper;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.TestConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.util.TaskScheduler;
import com.calvenia.vpn.manager.init.TaskController;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.ReloadConfigDialog;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleDoOnError;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;

public class CheckConfigTask extends Task {

    /**
     * Asked to rerun this task after the error dialog's confirm or after an address is typed in
     * the reload dialog.
     */
    public final TaskController taskController;
    public final TaskScheduler scheduler;

    /**
     * The error dialog now on screen, or null; detach dismisses it and confirm clears it.
     */
    public CommonWhiteDialog dialog;
    /**
     * While non-null, further long presses on the error text open no second reload dialog.
     */
    public ReloadConfigDialog reloadDialog;

    /**
     * When true, attach shows the error dialog again for the new activity; it is cleared on
     * confirm and when an address is typed.
     */
    public boolean showOnAttach = false;
    /**
     * Read by showErrorDialog: 0 or 1 hides the customer-service button, 2 or more shows it.
     */
    public int retryCount = 0;

    /** Retries the check against a config address the user typed in the reload dialog. */
    public final androidx.core.util.Consumer<String> addressConsumer;

    public CheckConfigTask(TaskController taskController, TaskScheduler scheduler) {
        this.taskController = taskController;
        this.scheduler = scheduler;
        // The address is stored and showOnAttach cleared before the retry, so a newly attached
        // activity does not put the old error dialog over the rerun.
        addressConsumer = address -> {
            AppProxy.getInstance().setServerConfigUrl(address);
            showOnAttach = false;
            taskController.retry(this);
        };
    }

    @Override
    public final void attach(SplashActivity activity) {
        this.activity = activity;

        if (showOnAttach) {
            showErrorDialog(activity);
        }
    }

    @Override
    public final void detach(ComponentActivity activity) {
        // The reload dialog is not touched here; only the error dialog is dismissed.
        this.activity = null;

        if (dialog != null) {
            // The field is nulled before dismiss, so the task never holds a dialog that is being
            // torn down.
            CommonWhiteDialog prevDialog = dialog;
            this.dialog = null;
            prevDialog.dismiss();
        }
    }

    @Override
    public final Single execute(HashMap data) {
        CommonRepository.getInstance();

        // Drops the success value of each background refresh; failures go to the given error
        // callback.
        Consumer ignoreResult = Functions.emptyConsumer();

        // configs that are already cached get refreshed in the background
        boolean refreshApiConfig = ApiConfigProxy.getInstance().config != null;
        // With a cached API config this refresh runs in addition to the Single.just below, and its
        // result never feeds this step's Single. ScopeProvider.UNBOUND ties the subscription to no
        // lifecycle, so it keeps running after detach.
        if (refreshApiConfig) {
            Single refresh = CommonRepository.fetchApiConfig();
            AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(refresh)
                    .subscribe(ignoreResult, new ConfigMapper(16));
        }

        boolean refreshTestConfig = TestConfigProxy.getInstance().config != null;
        if (refreshTestConfig) {
            Single refresh = CommonRepository.fetchTestConfig();
            AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(refresh)
                    .subscribe(ignoreResult, new ConfigMapper(17));
        }

        ConfigBean apiConfig = ApiConfigProxy.getInstance().config;
        // Only missing configs cost a request: with a cached API config and no test config, only
        // the test config is fetched here.
        Single getApiConfig = apiConfig == null
                ? CommonRepository.fetchApiConfig() : Single.just(apiConfig);
        com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean testConfig = TestConfigProxy.getInstance().config;
        Single getTestConfig = testConfig == null
                ? CommonRepository.fetchTestConfig() : Single.just(testConfig);

        // zip waits for both sources; if either fails, the zip fails and the error reaches the
        // callback added last.
        Single zipped = Single.zip(getApiConfig, getTestConfig, new ConfigMapper(6));
        Single mapped = new SingleMap<>(zipped, new ConfigMapper(7))
                .observeOn(AndroidSchedulers.mainThread());
        Single flatMapped = new SingleFlatMap(mapped, new ConfigMapper(12))
                .observeOn(AndroidSchedulers.mainThread());
        // doOnError runs the callback and still passes the error downstream to the caller.
        return new SingleDoOnError<>(flatMapped, new CheckConfigTaskHolder(this));
    }

    /**
     * Builds a non-cancelable retry dialog, so back presses and outside taps do not close it. The
     * retryCount check picks between one and two buttons, and the dialog is stored so detach can
     * dismiss it.
     */
    public final void showErrorDialog(ComponentActivity activity) {
        CommonWhiteDialog dialog = new ConfigErrorDialog(this, activity);
        dialog.setContent(activity.getString(R.string.app_splash_configure_error));
        dialog.setConfirmText(activity.getString(R.string.app_common_retry));
        dialog.setCancelable(false);

        if (retryCount > 1) {
            dialog.setCancelText(activity.getString(R.string.app_common_service));
        } else {
            dialog.hideCancelButton();
        }
        dialog.listener = new ErrorDialogListener(this);
        dialog.show();
        dialog.setOnDismissListener(new RetryDismissListener(this, 0));
        this.dialog = dialog;
    }

    /**
     * The config error dialog. A long press on its text opens the reload dialog, where a config
     * address can be typed by hand (for networks that block the built-in ones).
     */
    static final class ConfigErrorDialog extends CommonWhiteDialog {
        public final CheckConfigTask task;
        public final ComponentActivity host;

        public ConfigErrorDialog(CheckConfigTask task, ComponentActivity host) {
            super(host);
            this.task = task;
            this.host = host;
        }

        @Override
        public void setupWindow(Bundle savedInstanceState) {
            super.setupWindow(savedInstanceState);
            // Returning true consumes the long press, so it does not also count as a click.
            contentView.setOnLongClickListener(v -> {
                if (task.reloadDialog == null) {
                    ReloadConfigDialog reload = new ReloadConfigDialog(host);
                    // Gives the reload dialog the same kind of holder that execute uses as its
                    // error callback.
                    reload.taskHolder = new CheckConfigTaskHolder(task);
                    reload.setOnDismissListener(new RetryDismissListener(task, 1));
                    task.reloadDialog = reload;
                    reload.show();
                }
                return true;
            });
        }
    }

    /**
     * Buttons of CheckConfigTask's error dialog: confirm retries the step, cancel (shown after repeated
     * failures) opens customer service and leaves the dialog up.
     */
    static final class ErrorDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
        public final CheckConfigTask task;

        public ErrorDialogListener(CheckConfigTask task) {
            this.task = task;
        }

        @Override
        public void onCancel(CommonWhiteDialog dialog) {
            RouterImpl.getInstance().handleServiceAction();
        }

        @Override
        public void onConfirm(CommonWhiteDialog dialog) {
            // State is cleared before dismiss and retry, so a later detach does not dismiss this
            // dialog again and attach does not reopen it.
            task.showOnAttach = false;
            task.dialog = null;
            dialog.dismiss();
            task.taskController.retry(task);
        }
    }
}
