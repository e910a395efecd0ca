/*
 * Builds the wait NoticePlayer needs before sliding notices. It succeeds at once when
 * contentLayout is already laid out, and otherwise on its next layout pass.
 */
package com.calvenia.vpn.manager.notice;

import android.view.View;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Succeeds once the player's content area has been laid out (its height is the slide distance).
 */
public final class ViewReadyEmitter implements SingleOnSubscribe<Object> {
    public final NoticePlayer player;

    public ViewReadyEmitter(NoticePlayer player) {
        this.player = player;
    }

    @Override
    public void subscribe(SingleEmitter<Object> emitter) {
        View content = player.contentLayout;
        // isLaidOut is true once the view has had a layout since it was attached, so its height is
        // already known.
        if (content.isLaidOut()) {
            emitter.onSuccess(Boolean.TRUE);
            return;
        }
        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on its first call, so later layouts do not emit
                // again on an emitter that has already succeeded.
                v.removeOnLayoutChangeListener(this);
                emitter.onSuccess(Boolean.TRUE);
            }
        };
        content.addOnLayoutChangeListener(listener);
        // Disposing before layout removes the listener, so a dropped wait leaves nothing attached
        // to the view.
        emitter.setCancellable(() -> content.removeOnLayoutChangeListener(listener));
    }
}
