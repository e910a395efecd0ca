/*
 * Lists the available payment methods in a dialog and reports which one the user picks. The
 * constructor stores the list. setupWindow sizes the list view by item count, builds an adapter
 * that binds each method's icon and name, and supplies the data. An icon comes from the method's
 * remote URL when it has one, and otherwise from a bundled drawable chosen by its pay type.
 * Tapping a row hands that method to itemClickListener, if set, and then always closes the dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.ViewUtils;
import com.stridedrift.silver.R;

import callbacks.PayDialogData;

import java.util.List;

public class PayTypeDialog extends KeepStatusBarDialog {

    /**
     * Raw list whose elements must be PayTypesV2Bean.PayMethodBean, since the adapter binds them
     * as that type and the click handler casts to it.
     */
    public final List payTypes;

    public RecyclerView recyclerView;
    public BaseQuickAdapter adapter;

    /**
     * Optional; left null, choosing a method only closes the dialog.
     */
    public PayDialogData itemClickListener;

    public PayTypeDialog(FragmentActivity host, List list) {
        super(host);
        payTypes = list;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_pay_type;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        setLightNavigationBar(true);
        recyclerView = findViewById(R.id.rv_content);
        // One item gets height 140, two to six wrap their content, and seven or more get 400. An
        // empty list also wraps, because 0 is at most 6.
        if (payTypes.size() == 1)
            ViewUtils.setHeight(recyclerView, 140);
        else if (payTypes.size() <= 6)
            ViewUtils.setHeight(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT);
        else ViewUtils.setHeight(recyclerView, 400);

        adapter = new BaseQuickAdapter<PayTypesV2Bean.PayMethodBean, BaseViewHolder>(
                R.layout.app_item_pay_type
        ) {
            @Override
            protected final void convert(@NonNull BaseViewHolder holder, PayTypesV2Bean.PayMethodBean item) {
                String iconUrl = item.getPay_type_icon();
                // Holders are recycled, so both the pending ImageUtil load and the current
                // drawable are reset before binding this item's icon.
                ImageUtil.getInstance().clear(getContext(), holder.getView(R.id.iv_icon));
                holder.setImageDrawable(R.id.iv_icon, null);
                if (TextUtils.isEmpty(iconUrl)) {
                    // With no icon URL, the pay type picks the drawable; a null pay type would
                    // throw NullPointerException in this String switch.
                    switch (item.getPay_type()) {
                        case "wechat":
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_wechat);
                            break;
                        case "alipay":
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_alipay);
                            break;
                        case "union_pay":
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_union_pay);
                            break;
                        case "qq":
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_qq);
                            break;
                        // These three pay types share one icon.
                        case "usdt":
                        case "erc20":
                        case "pyusd":
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_usdt);
                            break;
                        // Any other pay type gets the generic icon.
                        default:
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_unknown);
                            break;
                    }
                } else {
                    ImageUtil.getInstance().load(getContext(), iconUrl, holder.getView(R.id.iv_icon), 0);
                }
                holder.setText(R.id.tv_name, item.getPay_type_name());
            }

            @Override
            protected final void onItemViewHolderCreated(@NonNull BaseViewHolder viewHolder, int viewType) {
                // Runs once per created holder rather than on every bind.
                ViewUtils.setupView(viewHolder.getView(R.id.iv_icon));
            }
        };

        // position indexes payTypes, the same list given to setList, so the clicked row and the
        // reported method match.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            if (itemClickListener != null)
                itemClickListener.onPayTypeSelected((PayTypesV2Bean.PayMethodBean) payTypes.get(position));
            // The dialog closes whether or not a listener was set.
            dismiss();
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
        });

        // Data is supplied last, after the adapter and layout manager are attached.
        adapter.setList(payTypes);
    }

    public interface Listener {
    }

}
