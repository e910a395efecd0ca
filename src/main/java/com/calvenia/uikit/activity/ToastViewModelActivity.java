package com.calvenia.uikit.activity;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.calvenia.uikit.lifecycle.ToastViewModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Screen backed by a ViewModel. The ViewModel class is the type argument of the subclass (e.g.
 * {@code extends ToastViewModelActivity<ServerListViewModel>}); it is created (or reused after a
 * configuration change) before initViews, and initObserver runs right after initViews.
 */
public abstract class ToastViewModelActivity<VM extends ToastViewModel> extends BaseActivity {
    public VM viewModel;

    /**
     * Subscribes the views to the ViewModel's LiveData.
     */
    @CallSuper
    public void initObserver() {
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The ViewModel must exist before initViews, which runs inside super.onCreate.
        viewModel = new ViewModelProvider(this).get(getViewModelClass());
        super.onCreate(savedInstanceState);
        if (!skipViewCreation) {
            initObserver();
        }
    }

    @SuppressWarnings("unchecked")
    public Class<VM> getViewModelClass() {
        Type type = getClass().getGenericSuperclass();
        Class<?> c = getClass();
        // Walk up to the class that names the ViewModel type.
        while (!(type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ToastViewModelActivity.class)) {
            c = c.getSuperclass();
            type = c.getGenericSuperclass();
        }
        return (Class<VM>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
