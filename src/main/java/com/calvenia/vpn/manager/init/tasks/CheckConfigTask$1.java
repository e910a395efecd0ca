package com.calvenia.vpn.manager.init.tasks;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.ReloadConfigDialog;

/**
 * The config error dialog. A long press on its text opens the reload dialog, where a config
 * address can be typed by hand (for networks that block the built-in ones).
 */
final class CheckConfigTask$1 extends CommonWhiteDialog {
    public final CheckConfigTask task;
    public final ComponentActivity host;

    public CheckConfigTask$1(CheckConfigTask task, ComponentActivity host) {
        super(host);
        this.task = task;
        this.host = host;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        contentView.setOnLongClickListener(v -> {
            if (task.reloadDialog == null) {
                ReloadConfigDialog reload = new ReloadConfigDialog(host);
                reload.taskHolder = new CheckConfigTaskHolder(task);
                reload.setOnDismissListener(new RetryDismissListener(task, 1));
                task.reloadDialog = reload;
                reload.show();
            }
            return true;
        });
    }
}
