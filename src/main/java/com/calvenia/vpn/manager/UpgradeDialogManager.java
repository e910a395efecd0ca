/*
 * Shows app-upgrade dialogs and drives the upgrade steps behind them. It registers on the
 * repository's event bus, and each NeedUpgradeEvent is handed to the top activity through
 * NeedUpgradeAction. showUpgradeDialog keeps the dialog for an activity while the bean is
 * unchanged and replaces it when the bean differs. Confirming either resolves a download URL for
 * the browser path or, after the notification permission request, hands a Task to
 * PermissionResultConsumer. Task.performStep runs one step of a small state machine (0 resolves
 * URLs, 1 runs a repository job on filePath with progress, 2 installs the file), with its
 * subscriptions disposed when the dialog's host reaches ON_DESTROY.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.NeedUpgradeEvent;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VipContentMapper;
import com.calvenia.uikit.util.ActivityUtil;
import com.calvenia.uikit.util.StartActivityUtil;
import com.calvenia.vpn.manager.init.tasks.UpgradeCallback;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.calvenia.vpn.util.ClipboardUtil;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleDoOnDispose;

import java.util.Objects;

import java.io.File;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds at most one upgrade dialog per activity, until the dialog is cancelled or its activity is
 * destroyed.
 */
public class UpgradeDialogManager {
    public static UpgradeDialogManager instance;
    /**
     * Keyed by activity, valued by its AppUpgradeDialog; entries are removed on cancel, on a bean
     * change and on the host's ON_DESTROY.
     */
    public final WeakHashMap dialogs = new WeakHashMap();

    public interface UpgradeDialogListener {
        void onDismissed();
    }

    public UpgradeDialogManager() {
        // Registration makes onNeedUpgrade receive NeedUpgradeEvent on the main thread.
        CommonRepository.getInstance().getEventBus().register(this);
    }

    public final void showUpgradeDialog(final Activity activity, final AndroidBean androidBean, final UpgradeCallback callback) {
        AppUpgradeDialog ret = (AppUpgradeDialog) this.dialogs.get(activity);
        // Objects.equals also matches two null beans; for an equal bean the existing dialog is
        // kept and nothing new is shown.
        if (ret != null && !Objects.equals(ret.bean, androidBean)) {
            AppUpgradeDialog appUpgradeDialog = (AppUpgradeDialog) this.dialogs.get(activity);
            if (appUpgradeDialog != null) {
                appUpgradeDialog.dismiss();
                this.dialogs.remove(activity);
            }
            ret = null;
        }
        if (ret == null) {
            final AppUpgradeDialog dialog = new AppUpgradeDialog(activity, androidBean);
            final Task task = new Task(dialog, androidBean);
            dialog.listener = new AppUpgradeDialog.AppUpgradeDialogListener() {

                @Override
                public final void onConfirm(AppUpgradeDialog appUpgradeDialog) {
                    // On the browser path, URLs are resolved on the io scheduler, observed on the
                    // main thread, and dropped at the host's ON_DESTROY.
                    if (androidBean.isOpenByBrowser()) {
                        Single urls = ConfigManager.subscribeIo(Task.resolveDownloadUrls(androidBean.getDownloadUrls())).observeOn(AndroidSchedulers.mainThread());
                        ConfigManager.bindLifecycle(appUpgradeDialog.getHostLifecycle(), Lifecycle.Event.ON_DESTROY, urls).subscribe(new PayFinishDialogBuilder(4), new ManagerCallback(androidBean, 5));
                        return;
                    }
                    IPermissionApplyManager.PermissionDialogInfo info = new IPermissionApplyManager.PermissionDialogInfo(appUpgradeDialog.getContext().getString(R.string.app_notification_permission_rationale_content), appUpgradeDialog.getContext().getString(R.string.app_notification_permission_rationale_cancel), appUpgradeDialog.getContext().getString(R.string.app_notification_permission_rationale_confirm));
                    // The POST_NOTIFICATIONS runtime permission exists only from API 33; earlier
                    // versions emit Optional.EMPTY at once, so both paths reach the same
                    // consumers, with 0 for success and 1 for error.
                    Single permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? CentralHub.getService(IPermissionApplyManager.class).requestPermission("android.permission.POST_NOTIFICATIONS", info, null)
                            : Single.just(Optional.EMPTY)).observeOn(AndroidSchedulers.mainThread());
                    AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(appUpgradeDialog.getHostLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(permission).subscribe(new PermissionResultConsumer(task, 0), new PermissionResultConsumer(task, 1));
                }

                @Override
                public final void onCancel() {
                    // Cancel dismisses and forgets the stored dialog for this activity, then tells
                    // the optional callback.
                    AppCompatDialog appCompatDialog = (AppUpgradeDialog) UpgradeDialogManager.this.dialogs.get(activity);
                    if (appCompatDialog != null) {
                        appCompatDialog.dismiss();
                        UpgradeDialogManager.this.dialogs.remove(activity);
                    }
                    UpgradeDialogListener upgradeCallback = callback;
                    if (upgradeCallback != null) {
                        upgradeCallback.onDismissed();
                    }
                }
            };
            // The dialog is shown before it is stored, so the map holds only dialogs that were
            // shown.
            dialog.show();
            this.dialogs.put(activity, dialog);
            // The dialog holds its activity, so the weak key alone never lets the entry go: it
            // goes when the activity is destroyed.
            dialog.getHostLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    this.dialogs.remove(activity);
                }
            });
        }
    }

    public static class Task {
        /**
         * A Task starts at step 0 with a null filePath; performStep reads both on every call.
         */
        public final AppUpgradeDialog dialog;
        public final AndroidBean bean;
        public int step;
        public String filePath;

        public Task(AppUpgradeDialog appUpgradeDialog, AndroidBean androidBean) {
            this.dialog = appUpgradeDialog;
            this.bean = androidBean;
        }

        public static Single<String> resolveDownloadUrls(List<String> list) {
            // An empty list fails with an ApiException, a single URL is emitted as is, and two or
            // more go to UrlListOnSubscribe on the main thread.
            if (list.isEmpty()) {
                return Single.error(new ApiException("Urls is empty", 0, null));
            }
            if (list.size() == 1) {
                return Single.just(list.get(0));
            }
            return new SingleCreate(new UrlListOnSubscribe(list)).subscribeOn(AndroidSchedulers.mainThread());
        }

        public final void performStep(boolean notify) {
            // Boxed 0 is the percentage shown in the first notification body.
            Integer num = 0;
            int step = this.step;
            AndroidBean bean = this.bean;
            AppUpgradeDialog appUpgradeDialog = this.dialog;
            if (step != 0) {
                if (step == 1) {
                    // When getMust() is false the cancel control is hidden; in both cases the
                    // confirm button is disabled and reads 0% as the step starts.
                    if (!bean.getMust()) {
                        appUpgradeDialog.setCancelVisible(false);
                    }
                    appUpgradeDialog.confirmButton.setEnabled(false);
                    appUpgradeDialog.setConfirmText("0%");
                    if (notify) {
                        // getInstance runs first so the notification channel and the resume hook
                        // exist before anything is posted.
                        LocalNotificationManager.getInstance();
                        String title = Utils.getApp().getString(R.string.app_name);
                        String body = I18nUtil.format(Utils.getApp().getString(R.string.app_notification_body_upgrade), num);
                        LocalNotificationManager.showNotification(title, body);
                    }
                    String filePath = this.filePath;
                    UpgradeProgressCallback upgradeProgressCallback = new UpgradeProgressCallback(this, notify);
                    CommonRepository repository = CommonRepository.getInstance();
                    ManagerCallback mapper = new ManagerCallback(upgradeProgressCallback, 6);
                    // The repository job is built and observed on the main thread.
                    // UpgradeDisposeAction(1, notify) runs if the subscription is disposed, which
                    // happens at the host's ON_DESTROY. Its result goes to UpgradeResultCallback
                    // with code 2 on success and 3 on error.
                    AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(appUpgradeDialog.getHostLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(new SingleDoOnDispose(new SingleCreate(new VipContentMapper(repository, filePath, mapper)).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()), new UpgradeDisposeAction(1, notify))).subscribe(new UpgradeResultCallback(this, notify, 2), new UpgradeResultCallback(this, notify, 3));
                } else if (step != 2) {
                    // An unknown step is only logged; the dialog and the Task are left as they
                    // are.
                    CommonUtil.logError("Wrong step: " + this.step);
                } else {
                    String filePath = this.filePath;
                    // A missing or deleted file shows a toast, resets the Task to step 0 with no
                    // path, and runs again, so it starts over from resolving URLs.
                    if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                        CentralHub.getService(IToast.class).show(Utils.getApp().getString(R.string.app_upgrade_file_not_exist));
                        this.step = 0;
                        this.filePath = null;
                        performStep(notify);
                        return;
                    }
                    // The package name is copied to the clipboard before the installer is started.
                    ClipboardUtil.copyText(Utils.getApp().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Context context = Utils.getApp();
                    // The authority is the package name plus ".provider", so a FileProvider with
                    // that authority must cover the file's directory.
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filePath)), "application/vnd.android.package-archive");
                    // The first flag grants read access to the content URI. NEW_TASK is required
                    // because the start uses the application context.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // With no activity able to handle the install intent, only a toast is shown
                    // and the step stays at 2.
                    if (intent.resolveActivity(context.getPackageManager()) == null) {
                        CentralHub.getService(IToast.class).show(Utils.getApp().getString(R.string.app_upgrade_install_failed));
                        return;
                    }
                    StartActivityUtil.getInstance();
                    StartActivityUtil.startActivity(intent);
                }
            } else {
                if (!bean.getMust()) {
                    appUpgradeDialog.setCancelVisible(false);
                }
                appUpgradeDialog.confirmButton.setEnabled(false);
                appUpgradeDialog.setConfirmText("0%");
                if (notify) {
                    LocalNotificationManager.getInstance();
                    String title = Utils.getApp().getString(R.string.app_name);
                    String body = I18nUtil.format(Utils.getApp().getString(R.string.app_notification_body_upgrade), num);
                    LocalNotificationManager.showNotification(title, body);
                }
                // Step 0 resolves the URLs on the main thread. UpgradeDisposeAction(0, notify)
                // runs on disposal, and the result goes to UpgradeResultCallback with code 0 on
                // success and 1 on error.
                AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(appUpgradeDialog.getHostLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(new SingleDoOnDispose(resolveDownloadUrls(bean.getDownloadUrls()).observeOn(AndroidSchedulers.mainThread()), new UpgradeDisposeAction(0, notify))).subscribe(new UpgradeResultCallback(this, notify, 0), new UpgradeResultCallback(this, notify, 1));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedUpgrade(NeedUpgradeEvent needUpgradeEvent) {
        // The event is handled against whichever activity ActivityUtil reports as the top one.
        ActivityUtil.runWithTopActivity(new NeedUpgradeAction(this, needUpgradeEvent));
    }
}
