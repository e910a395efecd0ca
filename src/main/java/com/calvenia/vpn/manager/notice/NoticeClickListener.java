package com.calvenia.vpn.manager.notice;

import android.view.View;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;

/**
 * A tap on the ticker reports the notice on screen to the player's listener.
 */
public final class NoticeClickListener implements View.OnClickListener {
    public final NoticePlayer player;

    public NoticeClickListener(NoticePlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        NoticesBean.NoticeBean notice = player.getPlayingNotice();
        if (notice != null && player.listener != null) {
            player.listener.onNoticeClicked(notice);
        }
    }
}
