package com.calvenia.vpn.manager.notice;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;

/**
 * A view that shows notices one at a time for NoticeManager.
 */
public interface INoticePlayer {
    boolean isIdle();

    /** Shows the notice; doNext runs when the player is ready for the next one. */
    void showNotice(NoticesBean.NoticeBean notice, Runnable doNext);

    NoticesBean.NoticeBean getPlayingNotice();
}
