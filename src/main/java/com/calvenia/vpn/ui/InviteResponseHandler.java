package com.calvenia.vpn.ui;

import com.calvenia.datacenter.http.modules.base.user.invite.beans.ListBean;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts one page of invited users into the list: page 1 replaces the rows, later pages are appended.
 * A page with fewer than 20 users is the last one.
 */
public final class InviteResponseHandler implements Consumer<ListBean> {
    public final InviteDetailActivity activity;
    public final int page;

    public InviteResponseHandler(InviteDetailActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void accept(ListBean listBean) {
        List<ListBean.UserBean> users = listBean.getList() == null
                ? new ArrayList<>() : listBean.getList();
        if (page <= 1) {
            activity.adapter.setList(users);
        } else {
            activity.adapter.addData(users);
        }
        activity.pageNo = page;
        activity.refreshLayout.setNoMoreData(users.size() < 20);
    }
}
