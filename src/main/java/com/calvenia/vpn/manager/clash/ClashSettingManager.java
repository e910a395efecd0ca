package com.calvenia.vpn.manager.clash;

import com.blankj.utilcode.util.Utils;
import com.github.kr328.clash.service.store.ServiceStore;

/**
 * Holds the VPN service settings (per-app access control) in Clash's service store.
 */
public final class ClashSettingManager {
    public static ClashSettingManager instance;

    public final ServiceStore serviceStore = new ServiceStore(Utils.getApp());
}
