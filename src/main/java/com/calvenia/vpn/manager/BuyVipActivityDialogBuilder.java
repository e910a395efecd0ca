/*
 * Creates the promotion dialog for DialogManager each time its task is shown on an activity. It
 * passes the promotion's activity list into the dialog and wires both buttons through a listener.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.BuyVipActivityDialog;

import java.util.LinkedList;

/**
 * Builds the buy-VIP promotion dialog: close just closes it, confirm closes it and opens the shop.
 */
public final class BuyVipActivityDialogBuilder implements DialogManager.DialogBuilder {
    public final BuyVipActivityManager manager;
    public final LinkedList activities;

    public BuyVipActivityDialogBuilder(BuyVipActivityManager manager, LinkedList activities) {
        this.manager = manager;
        this.activities = activities;
    }

    @Override
    public Dialog build(Activity activity) {
        // A fresh dialog is built per call, because DialogManager calls build again when a task is
        // requeued after its activity is destroyed.
        BuyVipActivityDialog dialog = new BuyVipActivityDialog(activity, activities);
        dialog.listener = new BuyVipActivityDialog.Listener() {
            @Override
            public void onCloseClick(BuyVipActivityDialog d) {
                d.dismiss();
            }

            @Override
            public void onConfirmClick(BuyVipActivityDialog d) {
                // Dismissing lets the dialog's dismiss listener end the queued task, so the next
                // dialog can show.
                d.dismiss();
                RouterImpl.getInstance().navigateToShop();
            }
        };
        return dialog;
    }
}
