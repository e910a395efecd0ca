/*
 * Binds each access-control entry to a row showing the app icon, the label and the package name.
 */
package com.calvenia.vpn.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.stridedrift.silver.R;

class PackageItemAdapter extends BaseQuickAdapter<AccessControlPackageActivity.ItemBean, BaseViewHolder> {

    public PackageItemAdapter(int layoutResId, int flags) {
        super(layoutResId);
    }

    @Override
    protected final void convert(BaseViewHolder holder, AccessControlPackageActivity.ItemBean item) {
        holder.setImageDrawable(R.id.iv_icon, item.icon);
        holder.setText(R.id.tv_name, item.appLabel);
        holder.setText(R.id.tv_package_name, item.packageName);

        // Selection is shown only through the view's selected state, so rebinding a row after
        // item.selected changes updates its marker.
        holder.getView(R.id.iv_select).setSelected(item.selected);
    }
}
