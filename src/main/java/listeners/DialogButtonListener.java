package listeners;

import android.view.View;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * The two buttons of CommonWhiteDialog: kind 0 is cancel, kind 1 confirm. The dialog's listener
 * decides what happens (and dismisses it); without a listener a button just closes the dialog.
 */
public class DialogButtonListener implements View.OnClickListener {
    public final CommonWhiteDialog dialog;
    public final int kind;

    public DialogButtonListener(CommonWhiteDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        CommonWhiteDialog.CommonWhiteDialogListener listener = dialog.listener;
        if (listener == null) {
            dialog.dismiss();
        } else if (kind == 0) {
            listener.onCancel(dialog);
        } else {
            listener.onConfirm(dialog);
        }
    }
}
