/*
 * Gives EventBus a prebuilt table of subscriber methods, so registering an object needs no
 * reflection scan. The static block fills one map from subscriber class to its handler methods
 * once, at class load, and getSubscriberInfo only reads it. Every entry here asks for delivery on
 * the main thread, so these handlers may touch views directly.
 */
package com.calvenia.vpn;

import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.MessageUnreadNumChangedEvent;
import com.calvenia.datacenter.event.NeedUpgradeEvent;
import com.calvenia.datacenter.event.PrivacyAgreedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.event.ServiceExceptionEvent;
import com.calvenia.vpn.manager.ServiceExceptionManager;
import com.calvenia.vpn.manager.UpgradeDialogManager;
import com.calvenia.vpn.ui.AboutActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.dialog.RouteDialog;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.main.MineFragment;
import com.calvenia.vpn.ui.serverlist.ServerListViewModel;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The subscriber index the EventBus annotation processor writes for this package (option
 * eventBusIndex=com.calvenia.vpn.EventBusIndex): every class here with @Subscribe methods, so
 * the bus finds them without reflection.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact runtime class; a subclass of a listed class has no entry of its own.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Filled only in the static block below and never written afterwards, so concurrent
        // lookups read a map that no longer changes.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag lets the bus also consult the superclass's entry. Each method is found by
        // name and event type when the object registers, so renaming a handler or changing its
        // parameter type must be mirrored here or registration fails.
        putIndex(new SimpleSubscriberInfo(VPNProvider.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UpgradeDialogManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNeedUpgrade", NeedUpgradeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ServiceExceptionManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onServiceException", ServiceExceptionEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AboutActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onServerConfigChanged", ServerConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        // One class may list several handlers; each posted event reaches only the handler whose
        // parameter type matches it.
        putIndex(new SimpleSubscriberInfo(SettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApiConfigChanged", ApiConfigChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEnhancedModeChanged", EnhancedModeChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSelfInfoChanged", SelfInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        // ApiConfigChangedEvent is listed for four classes, and one post reaches every registered
        // instance of each.
        putIndex(new SimpleSubscriberInfo(RouteDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApiConfigChanged", ApiConfigChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRouteChanged", RouteChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApiConfigChanged", ApiConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MineFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApiConfigChanged", ApiConfigChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAccountChanged", AccountChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSelfInfoChanged", SelfInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageUnreadNumChanged", MessageUnreadNumChangedEvent.class, ThreadMode.MAIN),
        }));

        // Subscribers are not limited to views: this ViewModel receives the loading-state event
        // through the same table.
        putIndex(new SimpleSubscriberInfo(ServerListViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onServersLoadingStateChanged", ServersLoadingStateChangedEvent.class, ThreadMode.MAIN),
        }));
    }

    /**
     * A second entry for the same class would replace the first, since put overwrites by key.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Null for a class not in the table; EventBus then falls back to finding that class's
        // handlers by reflection.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
