package com.calvenia.vpn.manager;

import android.app.Activity;

/**
 * Work that needs the activity in front; its result is what the waiting Single emits.
 */
public interface ActivityTask {
    Object run(Activity activity) throws Exception;
}
