/*
 * Runs one permission request as a Single on the main thread. start checks the current grant,
 * picks the top activity and may show the rationale dialog first; ask then registers a one-shot
 * result callback and launches the system prompt. Each branch of start and of that callback ends
 * the Single with exactly one success or error, and the dialogs report through the same emitter.
 * nextKey gives each registration its own registry key, so requests that overlap do not collide.
 */
package com.calvenia.vpn.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.centralhub.services.permission.PermissionException;
import com.calvenia.core.Optional;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for one runtime permission on the top activity. When the system says the user should be
 * told why, the rationale dialog comes first; when the permission is refused for good, the
 * setting dialog offers the app's system settings. Succeeds with Optional.EMPTY when granted, and
 * fails with PermissionException otherwise.
 */
public final class PermissionApplyManagerImpl implements IPermissionApplyManager {
    public static PermissionApplyManagerImpl instance;

    /**
     * incrementAndGet yields 1, 2, 3 and so on, so the first key is permission_1.
     */
    private final AtomicInteger nextKey = new AtomicInteger();

    @Override
    public Single requestPermission(String permission, PermissionDialogInfo rationale, PermissionDialogInfo setting) {
        // Subscribing on the main thread makes start, and the dialogs and registration it does,
        // run on the UI thread whatever thread subscribes.
        return Single.create(emitter -> start(emitter, permission, rationale, setting))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private void start(SingleEmitter emitter, String permission, PermissionDialogInfo rationale, PermissionDialogInfo setting) {
        // A permission that is already granted succeeds with no activity and no dialog.
        if (ContextCompat.checkSelfPermission(Utils.getApp(), permission) == PackageManager.PERMISSION_GRANTED) {
            emitter.onSuccess(Optional.EMPTY);
            return;
        }
        Activity activity = ActivityUtils.getTopActivity();
        // Registration needs a ComponentActivity's result registry and the dialogs need a live
        // window, so a missing, plain or finishing top activity fails at once.
        if (!(activity instanceof ComponentActivity) || activity.isFinishing()) {
            emitter.onError(new PermissionException(permission));
            return;
        }
        // The rationale shows only when its info was passed and the system asks for an
        // explanation; cancelling it fails without asking.
        if (rationale != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            showDialog(activity, rationale, () -> ask(emitter, (ComponentActivity) activity, permission, setting),
                    () -> emitter.onError(new PermissionException(permission)));
        } else {
            ask(emitter, (ComponentActivity) activity, permission, setting);
        }
    }

    private void ask(SingleEmitter emitter, ComponentActivity activity, String permission, PermissionDialogInfo setting) {
        // The registry is used without a lifecycle owner, so the request can start after the
        // activity is created; the launcher is unregistered once it answers.
        String key = "permission_" + nextKey.incrementAndGet();
        // A one-element array lets the callback, created before register returns, reach the
        // launcher it has to unregister.
        ActivityResultLauncher<String>[] holder = new ActivityResultLauncher[1];
        holder[0] = activity.getActivityResultRegistry().register(key, new ActivityResultContracts.RequestPermission(), granted -> {
            // Unregistering first, whatever the answer, means each key serves a single request.
            holder[0].unregister();
            if (Boolean.TRUE.equals(granted)) {
                emitter.onSuccess(Optional.EMPTY);
                return;
            }
            // Refused without a rationale to show means "don't ask again": only settings help.
            if (setting != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                showDialog(activity, setting, () -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                    // Opening settings still fails the Single: a grant made there is not awaited,
                    // so the caller has to ask again.
                    emitter.onError(new PermissionException(permission));
                }, () -> emitter.onError(new PermissionException(permission)));
            } else {
                emitter.onError(new PermissionException(permission));
            }
        });
        holder[0].launch(permission);
    }

    private static void showDialog(Activity activity, PermissionDialogInfo info, Runnable onConfirm, Runnable onCancel) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContent(info.content);
        dialog.setCancelText(info.cancel);
        dialog.setConfirmText(info.confirm);
        // Not cancelable, so the dialog is left only through its two buttons, and each button runs
        // one of the callbacks.
        dialog.setCancelable(false);
        dialog.listener = new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                // Dismissing before running the callback lets the settings screen or the system
                // prompt open with this dialog already gone.
                dialog.dismiss();
                onCancel.run();
            }

            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                onConfirm.run();
            }
        };
        dialog.show();
    }
}
