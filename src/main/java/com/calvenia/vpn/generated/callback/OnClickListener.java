package com.calvenia.vpn.generated.callback;

import android.view.View;

/**
 * Click listener for a binding expression handler: forwards the click to the binding with the id
 * of the view's handler, so one binding method serves every button.
 */
public final class OnClickListener implements View.OnClickListener {
    public interface Listener {
        void _internalCallbackOnClick(int sourceId, View callbackArg_0);
    }

    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }
}
