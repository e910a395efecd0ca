package com.calvenia.vpn.ui.dialog;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.VerifyCouponBean;
import com.calvenia.uikit.util.IMEUtil;

import io.reactivex.functions.Consumer;

/**
 * PayConfirmDialog helpers by kind: 0 the keyboard listener (the sheet is lifted by the keyboard
 * height so the coupon field stays visible), 1 a verified coupon (its discount is applied),
 * 2 a failed coupon check (no discount, error toast).
 */
public final class ImeListenerAdapter implements IMEUtil.ImeListener, Consumer<Object> {

    public final PayConfirmDialog dialog;
    public final int kind;

    public ImeListenerAdapter(PayConfirmDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onImeVisibilityChanged(boolean visible, int imeHeight) {
        dialog.rootLayout.setTranslationY(visible ? -imeHeight : 0);
    }

    @Override
    public void accept(Object value) {
        if (kind == 1) {
            dialog.applyDiscount(((VerifyCouponBean) value).getDiscount());
        } else {
            dialog.applyDiscount(PayConfirmDialog.DEFAULT_VALUE);
            CentralHub.getService(IToast.class).showError((Throwable) value);
        }
    }
}
