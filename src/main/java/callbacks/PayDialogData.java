package callbacks;

import androidx.fragment.app.FragmentActivity;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.vpn.manager.PayManager;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;
import com.stridedrift.silver.R;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The pay step after an order is submitted. It receives the pay methods offered for the order's
 * amount and lets the user pick one in PayTypeDialog; the pick starts the payment through
 * PayManager. Kind 2 is the only kind the app uses.
 */
public class PayDialogData implements Consumer<PayTypesV2Bean> {
    public final PayManager payManager;
    public final PayConfirmDialog dialog;
    public final FragmentActivity activity;
    public final SubmitOrderBean order;
    public final int kind;
    /** Set once the pay methods have arrived. */
    public PayTypesV2Bean payTypes;

    public PayDialogData(PayManager payManager, PayConfirmDialog dialog, FragmentActivity activity,
                         SubmitOrderBean order, int kind) {
        this.payManager = payManager;
        this.dialog = dialog;
        this.activity = activity;
        this.order = order;
        this.kind = kind;
    }

    @Override
    public void accept(PayTypesV2Bean bean) {
        payTypes = bean;
        List methods = bean.getPay_methods();
        if (methods == null || methods.isEmpty()) {
            CentralHub.getService(IToast.class).showFailure(R.string.app_shop_no_pay_method);
            return;
        }
        // The activity may have gone while the methods loaded; nothing can be shown then.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        PayTypeDialog payTypeDialog = new PayTypeDialog(activity, methods);
        payTypeDialog.itemClickListener = this;
        payTypeDialog.show();
    }

    /** The user picked a method: the order is paid with it, and the confirm dialog is done. */
    public void onPayTypeSelected(PayTypesV2Bean.PayMethodBean method) {
        dialog.dismiss();
        payManager.pay(activity, method, order.getInvoice_id());
    }
}
