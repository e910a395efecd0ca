package com.calvenia.vpn.manager;

/**
 * Forgets the promotion task once its dialog is closed.
 */
final class BuyVipActivityManager$2 implements DialogManager.TaskListener {
    public final BuyVipActivityManager manager;

    public BuyVipActivityManager$2(BuyVipActivityManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTaskFinished(DialogManager.DialogTask task) {
        if (manager.dialogTask == task) {
            manager.dialogTask = null;
        }
    }
}
