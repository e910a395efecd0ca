package com.calvenia.vpn.ui.serverlist;

import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the server list: the node, its last measured delay (-3 unknown, -2 testing, -1
 * failed, else ms), whether it is the selected node, and the row type (0 URL-test group, 1 node).
 * Rows are replaced, never edited, so the list diff sees delay changes.
 */
public class ServerBean implements MultiItemEntity {

    public final ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node;
    public final long delay;
    public final boolean selected;
    public int itemType = 1;

    public ServerBean(ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node, long delay, boolean selected) {
        this.node = node;
        this.delay = delay;
        this.selected = selected;
        // A URL-test group (Clash picks its fastest member) shows as a group row.
        itemType = "url-test".equals(node.type) ? 0 : 1;
    }

    /** Copy of a row with a new delay. */
    public ServerBean(ServerBean other, Long delay) {
        this.node = other.node;
        this.delay = delay == null ? -3L : delay;
        this.selected = other.selected;
        this.itemType = other.itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
