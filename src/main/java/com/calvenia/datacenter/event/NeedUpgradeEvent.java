package com.calvenia.datacenter.event;

import com.calvenia.centralhub.services.config.beans.AndroidBean;

/**
 * Posted on CommonRepository's bus when the server answers that this app version must be upgraded;
 * bean is the upgrade to offer.
 */
public class NeedUpgradeEvent {
    public final AndroidBean bean;

    public NeedUpgradeEvent(AndroidBean bean) {
        this.bean = bean;
    }
}
