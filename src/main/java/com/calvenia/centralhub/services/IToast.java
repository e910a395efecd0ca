package com.calvenia.centralhub.services;

/**
 * Shows short messages to the user. The styled variants (success, failure, warning, error) say
 * what kind of message it is; texts may be string resource ids or plain strings.
 */
public interface IToast {
    void show(int resId);

    void show(String text);

    /** Lets {@code toast::show} serve as an error consumer. */
    void show(Throwable throwable);

    void showToast(int resId);

    void showText(String text);

    void showMessage(int resId);

    void showMessage(String text);

    void showSuccess(int resId);

    void showFailure(int resId);

    void showWarning(int resId);

    void showWarningText(String text);

    /** Shows the error's message, or a generic error text when it has none. */
    void showError(Throwable throwable);
}
