package com.calvenia.vpn.ui.dialog;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.stridedrift.silver.R;

import io.reactivex.functions.Consumer;

/**
 * Success of a dialog's request. Kind 5: the card code was exchanged; say so and close the
 * exchange dialog.
 */
public final class DialogConsumer implements Consumer<Object> {

    public final ExchangeDialog dialog;
    public final int kind;

    public DialogConsumer(ExchangeDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        CentralHub.getService(IToast.class).show(R.string.app_exchange_dialog_exchange_success);
        dialog.dismiss();
    }
}
