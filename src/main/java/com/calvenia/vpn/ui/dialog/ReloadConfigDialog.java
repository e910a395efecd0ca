/*
 * Asks for an address in a text field. On confirm it passes the address to the CheckConfigTask in
 * taskHolder, after resetting that task and closing the dialogs it holds. The soft keyboard opens
 * as soon as the window is set up. The confirm button is enabled only while ConfigManager.isBlank
 * reports the field as not blank. Both buttons use this dialog as their click listener: onClick
 * passes the click to ThrottleClickListener's default, and the per-button actions sit in
 * onThrottleClick.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.manager.init.tasks.CheckConfigTask;
import com.calvenia.vpn.manager.init.tasks.CheckConfigTaskHolder;
import com.stridedrift.silver.R;

public class ReloadConfigDialog extends BaseDialog implements ThrottleClickListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Must be set before confirm is pressed; while it is null, confirm does nothing and the dialog
     * stays open.
     */
    public CheckConfigTaskHolder taskHolder;

    public ImageView closeIcon;
    public EditText addressInput;
    public Button confirmButton;

    public ReloadConfigDialog(Activity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_reload_config;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        closeIcon = findViewById(R.id.iv_close);
        addressInput = findViewById(R.id.et_address);
        confirmButton = findViewById(R.id.btn_confirm);

        KeyboardUtils.showSoftInput(addressInput);

        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setEnabled(!ConfigManager.isBlank(addressInput));
            }
        });

        closeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Touches outside the window do not close it, which leaves the close icon as the on-screen
        // way out.
        setCanceledOnTouchOutside(false);

        // Sets the initial enabled state, because afterTextChanged runs only once the text
        // changes. This way the button matches whatever the field holds when the dialog opens.
        confirmButton.setEnabled(!ConfigManager.isBlank(addressInput));
    }

    @Override
    public final void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.btn_confirm) {
            if (taskHolder != null) {
                String address = ConfigManager.getText(addressInput);
                CheckConfigTask task = taskHolder.task;
                // Resets the task before reuse: showOnAttach is turned off and the retry counter
                // restarts at zero. Any error or reload dialog is removed from the task's field
                // before it is dismissed, so the task no longer refers to a closed dialog. Only
                // then is the address passed on through addressConsumer.
                task.showOnAttach = false;
                task.retryCount = 0;
                AppCompatDialog errorDialog = task.dialog;
                if (errorDialog != null) {
                    task.dialog = null;
                    errorDialog.dismiss();
                }
                AppCompatDialog reloadDialog = task.reloadDialog;
                if (reloadDialog != null) {
                    task.reloadDialog = null;
                    reloadDialog.dismiss();
                }
                task.addressConsumer.accept(address);
            }
        }
    }

    public interface Listener {

    }
}
