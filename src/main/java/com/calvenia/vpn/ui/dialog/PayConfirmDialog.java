/*
 * Presents a confirmation panel for buying one plan and works out the amount left to pay after a
 * coupon and the account balance. setupWindow binds the views, shows the price and an optional
 * struck original price, and calls applyDiscount(DEFAULT_VALUE) for the first totals. The Check
 * button sends the entered code to the verifyCoupon endpoint. Its success and error consumers and
 * its finally action are ImeListenerAdapter and CouponCheckFinallyAction objects given this
 * dialog. Confirm submits an order only once pendingPayment is set, using the manager, host and
 * goods carried in it. couponRequest and appliedDiscount are the state shared between these steps.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.VerifyCouponBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.repository.ShopCardMapper;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.IMEUtil;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.StrikeTextView;
import com.calvenia.vpn.manager.ConfigManager;
import com.calvenia.vpn.manager.PayFlowCallback;
import com.calvenia.vpn.manager.PayManager;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import callbacks.ToastErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Objects;

public class PayConfirmDialog extends KeepStatusBarDialog implements ThrottleClickListener {

    /**
     * Zero means "no discount": applyDiscount treats any value at or below zero that way.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * plan supplies the price and product id, codeEnabled toggles the code row, and balance is
     * subtracted after the discount.
     */
    public final PlansBean.PlanGoodsBean plan;
    public final boolean codeEnabled;
    public final BalanceBean balance;

    public ConstraintLayout rootLayout;
    public TextView nameText;
    public TextView priceText;
    public StrikeTextView originPriceText;
    public ConstraintLayout codeLayout;
    public EditText codeInput;
    public Button checkButton;
    public ConstraintLayout discountLayout;
    public TextView discountCountText;
    public ConstraintLayout balanceLayout;
    public TextView balanceCountText;
    public Space planSpace;
    public TextView finalPriceText;
    public Button confirmButton;

    /**
     * The in-flight coupon verification; Check disposes and clears it before starting another, so
     * an earlier response is not delivered.
     */
    public Disposable couponRequest;
    /**
     * Starting at -1 makes it differ from DEFAULT_VALUE, so the first applyDiscount call passes
     * the equality check and renders every row.
     */
    public double appliedDiscount = -1;
    /**
     * Nothing in this class assigns it; while it is null, the confirm button does nothing.
     */
    public PayFlowCallback pendingPayment;

    public PayConfirmDialog(FragmentActivity host, PlansBean.PlanGoodsBean item, boolean codeEnabled, BalanceBean balance) {
        super(host);
        plan = item;
        this.codeEnabled = codeEnabled;
        this.balance = balance;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_pay_confirm;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        setLightNavigationBar(true);
        rootLayout = findViewById(R.id.cl_root);
        nameText = findViewById(R.id.tv_name);
        priceText = findViewById(R.id.tv_price);
        originPriceText = findViewById(R.id.stv_origin_price);
        codeLayout = findViewById(R.id.cl_code);
        codeInput = findViewById(R.id.et_code);
        checkButton = findViewById(R.id.btn_check);
        discountLayout = findViewById(R.id.cl_discount);
        discountCountText = findViewById(R.id.tv_discount_count);
        balanceLayout = findViewById(R.id.cl_balance);
        balanceCountText = findViewById(R.id.tv_balance_count);
        planSpace = findViewById(R.id.sp_plan);
        finalPriceText = findViewById(R.id.tv_final_price);
        confirmButton = findViewById(R.id.btn_confirm);

        nameText.setText(plan.getName());
        priceText.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, plan.getPrice()));
        // A visible original price sits beside the price, which then gets a 5dp end margin;
        // without one, the price gets 15dp.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) priceText.getLayoutParams();
        if (plan.getOriginal_price() == null) {
            originPriceText.setVisibility(View.GONE);
            params.setMarginEnd(SizeUtils.dp2px(15));
        } else {
            originPriceText.setVisibility(View.VISIBLE);
            originPriceText.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, plan.getOriginal_price()));
            params.setMarginEnd(SizeUtils.dp2px(5));
        }
        // Setting the params back applies the margin that was changed in place.
        priceText.setLayoutParams(params);

        codeLayout.setVisibility(codeEnabled ? View.VISIBLE : View.GONE);
        checkButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Renders the no-discount state: final price equals the plan price minus any usable
        // balance.
        applyDiscount(DEFAULT_VALUE);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = getWindow();
        // The IME listener exists only between onStart and onStop, and onStop clears it again.
        if (window != null)
            IMEUtil.setImeListener(window, new ImeListenerAdapter(this, 0));
    }

    @Override
    public final void onStop() {
        super.onStop();
        Window window = getWindow();
        if (window != null)
            IMEUtil.setImeListener(window, null);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            String code = ConfigManager.getText(codeInput);
            if (pendingPayment != null) {
                // An empty code becomes null so that coupon_code is left out of the request
                // entirely.
                if (TextUtils.isEmpty(code))
                    code = null;
                // pendingPayment holds untyped slots; a value of another type here throws
                // ClassCastException. The product id comes from its goods, not from plan.
                PayManager payManager = (PayManager) pendingPayment.primary;
                PlansBean.PlanGoodsBean goods = (PlansBean.PlanGoodsBean) pendingPayment.extra;
                FragmentActivity host = (FragmentActivity) pendingPayment.secondary;

                ShopRepository repository = ShopRepository.getInstance();
                HashMap<String, Object> requestParams = new HashMap<>();
                requestParams.put("product_id", goods.getProduct_id());
                if (code != null)
                    requestParams.put("coupon_code", code);
                HttpBuilder builder = new HttpBuilder("/api/trans/shop/submitOrder");
                builder.params = requestParams;

                // The submit response is mapped by ShopCardMapper on the main thread, shows
                // loading while pending, and is auto-disposed when the host reaches ON_DESTROY.
                SingleSubscribeProxy proxy = builder.request(SubmitOrderBean.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new ShopCardMapper(repository, 1))
                        .compose(new LoadingSingleTransformer<>())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(host.getLifecycle(), Lifecycle.Event.ON_DESTROY)));
                PayFlowCallback onSubmitted = new PayFlowCallback(payManager, this, host, 2);
                IToast toast = CentralHub.getService(IToast.class);
                // With no toast service, this throws NullPointerException before subscribing, so
                // no error consumer exists without one.
                Objects.requireNonNull(toast);
                // The mapped result goes to a PayFlowCallback holding the manager, this dialog and
                // the host; errors go to a ToastErrorConsumer.
                proxy.subscribe(onSubmitted, new ToastErrorConsumer(toast, 13));
            }
        } else if (id == R.id.btn_check) {
            if (couponRequest != null) {
                couponRequest.dispose();
                couponRequest = null;
            }
            String code = ConfigManager.getText(codeInput);
            // With no code, no coupon is sent on confirm, so the discount is cleared too.
            if (TextUtils.isEmpty(code)) {
                applyDiscount(DEFAULT_VALUE);
                return;
            }

            // Verification uses this dialog's own plan product id together with the entered code.
            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("product_id", plan.getProduct_id());
            requestParams.put("coupon_code", code);
            HttpBuilder builder = new HttpBuilder("/api/trans/shop/verifyCoupon");
            builder.params = requestParams;

            // doFinally runs after success, error or disposal, and the subscription ends when the
            // host lifecycle reaches ON_DESTROY.
            couponRequest = builder.request(VerifyCouponBean.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new CouponCheckFinallyAction(this))
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getHostLifecycle(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(
                            new ImeListenerAdapter(this, 1),
                            new ImeListenerAdapter(this, 2)
                    );
        }
    }

    /**
     * Recomputes the discount row, the balance row and the final price from value, and skips all
     * work when value equals the last one applied. Example: price 30, discount 10, balance 25
     * gives a discount row of 10, 20 left, a balance row of min(25, 20) = 20, and a final 0. A
     * discount of 40 caps the row at 30 and the final price at 0, so the balance row is hidden.
     */
    public final void applyDiscount(double value) {
        // BigDecimal.valueOf compares the decimal form of each double, so repeating the same
        // discount returns early without touching views.
        if (BigDecimal.valueOf(appliedDiscount).equals(BigDecimal.valueOf(value)))
            return;
        appliedDiscount = value;
        double finalPrice;
        if (BigDecimal.valueOf(value).compareTo(BigDecimal.ZERO) <= 0) {
            discountLayout.setVisibility(View.GONE);
            // With no discount, the spacer is shown only when the code row is.
            planSpace.setVisibility(codeEnabled ? View.VISIBLE : View.GONE);
            finalPrice = plan.getPrice();
        } else {
            discountLayout.setVisibility(View.VISIBLE);
            planSpace.setVisibility(View.GONE);
            discountCountText.setText('-' + getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, Math.min(plan.getPrice(), value)));
            // Subtracting in BigDecimal avoids binary rounding, e.g. 0.3 minus 0.1 yields 0.2
            // rather than 0.19999999999999998; Math.max stops a coupon larger than the price going
            // negative.
            finalPrice = Math.max(0, BigDecimal.valueOf(plan.getPrice()).subtract(BigDecimal.valueOf(value)).doubleValue());
        }

        // The balance row is hidden when there is no balance or nothing left to pay.
        if (balance.getBalance() <= 0 || finalPrice <= 0)
            balanceLayout.setVisibility(View.GONE);
        else {
            balanceLayout.setVisibility(View.VISIBLE);
            balanceCountText.setText('-' + getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, Math.min(balance.getBalance(), finalPrice)));
            finalPrice = Math.max(0, BigDecimal.valueOf(finalPrice).subtract(BigDecimal.valueOf(balance.getBalance())).doubleValue());
        }

        // Unlike the other amounts, the final price is shown without the currency-symbol prefix.
        finalPriceText.setText(StringUtil.formatDecimal(2, finalPrice));
    }

    public interface Listener {
    }
}
