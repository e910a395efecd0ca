package com.calvenia.centralhub.services;

import android.app.Activity;

/** A blocking loading indicator over an activity while a request runs. */
public interface ILoading {
    void show(Activity activity);

    void dismiss(Activity activity);
}
