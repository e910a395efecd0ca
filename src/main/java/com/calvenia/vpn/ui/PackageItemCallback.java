/*
 * Tells DiffUtil how to match package rows across list updates, which is by package name, and when
 * a matched row must be redrawn.
 */
package com.calvenia.vpn.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

/**
 * A row is one package; its selection is the only content that changes.
 */
public final class PackageItemCallback extends DiffUtil.ItemCallback<AccessControlPackageActivity.ItemBean> {

    @Override
    public boolean areItemsTheSame(@NonNull AccessControlPackageActivity.ItemBean oldItem,
                                   @NonNull AccessControlPackageActivity.ItemBean newItem) {
        return oldItem.packageName.equals(newItem.packageName);
    }

    @Override
    public boolean areContentsTheSame(@NonNull AccessControlPackageActivity.ItemBean oldItem,
                                      @NonNull AccessControlPackageActivity.ItemBean newItem) {
        // Label and icon are not compared, so a changed label alone for the same package would not
        // rebind the row.
        return oldItem.selected == newItem.selected;
    }
}
