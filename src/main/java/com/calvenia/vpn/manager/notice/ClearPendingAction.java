package com.calvenia.vpn.manager.notice;

import io.reactivex.functions.Action;

/**
 * The wait for layout has ended (shown, failed or disposed): the player holds no pending wait.
 */
public final class ClearPendingAction implements Action {
    public final NoticePlayer player;

    public ClearPendingAction(NoticePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.subscription = null;
    }
}
