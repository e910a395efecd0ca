package com.calvenia.uikit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.calvenia.uikit.util.ViewUtils;

/**
 * Base of the app's fragments: inflates getLayoutId, and can give a status-bar spacer view
 * (getStatusViewId) the status bar height through initStatusView.
 */
public abstract class BaseFragment extends Fragment {
    @LayoutRes
    public int getLayoutId() {
        return 0;
    }

    /**
     * Id of the spacer view at the top that takes the status bar height; 0 for none.
     */
    public int getStatusViewId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final int layoutId = getLayoutId();
        return layoutId > 0 ? inflater.inflate(layoutId, container, false) : null;
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sizes the status spacer to the status bar now (the activity's insets may already be
     * consumed) and again whenever the insets reach the fragment's view.
     */
    public void initStatusView() {
        final View root = getView();
        final int id = getStatusViewId();
        if (root == null || id <= 0) {
            return;
        }
        final View statusView = root.findViewById(id);
        if (statusView == null) {
            return;
        }
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);
        if (insets != null) {
            ViewUtils.applyInset(statusView, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top);
        } else {
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                ViewUtils.applyInset(statusView, getResources().getDimensionPixelSize(resId));
            }
        }
        ViewCompat.setOnApplyWindowInsetsListener(statusView, (v, windowInsets) -> {
            ViewUtils.applyInset(v, windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top);
            return windowInsets;
        });
    }

    /**
     * findViewById on the fragment's view; null before the view exists.
     */
    public <T extends View> T findView(int id) {
        final View root = getView();
        return root == null ? null : root.findViewById(id);
    }
}
