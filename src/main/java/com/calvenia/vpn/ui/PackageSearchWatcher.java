/*
 * Acts only after each edit, rebuilding the shown package list from the full item set through the
 * activity's filter.
 */
package com.calvenia.vpn.ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

/**
 * Filters the shown rows by app label as the user types.
 */
public final class PackageSearchWatcher implements TextWatcher {

    public final AccessControlPackageActivity activity;

    public PackageSearchWatcher(AccessControlPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The filter result is put into a new ArrayList before setList, in the same way as when
        // the loaded list is delivered.
        activity.adapter.setList(new ArrayList<>(activity.filterItems(s.toString())));
    }
}
