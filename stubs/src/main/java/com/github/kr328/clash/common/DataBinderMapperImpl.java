// Stand-in for com.github.kr328.clash.common.DataBinderMapperImpl, the data-binding mapper of the
// Clash for Android "common" module. That module has no bound layouts here, so it knows none.
package com.github.kr328.clash.common;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }
}
