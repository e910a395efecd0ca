package com.calvenia.common.services;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.IToast;
import com.hjq.toast.Toaster;
import com.stridedrift.silver.R;

/** Shows every kind of message as a short toast through Toaster (callable from any thread). */
public class ToastImpl implements IToast {
    public static ToastImpl instance;

    @Override
    public void show(int resId) {
        Toaster.show(resId);
    }

    @Override
    public void show(String text) {
        Toaster.show(text);
    }

    @Override
    public void show(Throwable throwable) {
        showError(throwable);
    }

    @Override
    public void showToast(int resId) {
        Toaster.show(resId);
    }

    @Override
    public void showText(String text) {
        Toaster.show(text);
    }

    @Override
    public void showMessage(int resId) {
        Toaster.show(resId);
    }

    @Override
    public void showMessage(String text) {
        Toaster.show(text);
    }

    @Override
    public void showSuccess(int resId) {
        Toaster.show(resId);
    }

    @Override
    public void showFailure(int resId) {
        Toaster.show(resId);
    }

    @Override
    public void showWarning(int resId) {
        Toaster.show(resId);
    }

    @Override
    public void showWarningText(String text) {
        Toaster.show(text);
    }

    /**
     * The app's errors (ApiException and the like) carry a message meant for the user; an error
     * without one still tells the user that something failed.
     */
    @Override
    public void showError(Throwable throwable) {
        String message = throwable == null ? null : throwable.getMessage();
        if (TextUtils.isEmpty(message)) {
            message = Utils.getApp().getString(R.string.common_error_unknown);
        }
        Toaster.show(message);
    }
}
