/*
 * Runs the application's startup when the provider is created. It installs global crash and Rx
 * error handlers and initializes storage and utility libraries. It then registers service
 * implementations with CentralHub, wires the UI kit, the data-center module and the event-bus
 * indexes, creates manager singletons and attaches several of them as activity lifecycle
 * callbacks. Order matters: services are registered before CentralHub.getService reads
 * IInstallHelper, IToast and IConfigProvider. The provider then subscribes itself to event buses
 * so that login, logout and privacy-consent events finish the setup that depends on them.
 */
package com.calvenia.vpn;

import callbacks.ToastErrorConsumer;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.datacenter.services.download.DownloaderImpl;
import com.calvenia.centralhub.services.IAudioPlayer;
import com.calvenia.centralhub.services.ICrashReport;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.centralhub.services.IInteraction;
import com.calvenia.centralhub.services.ILoading;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IMigration;
import com.calvenia.centralhub.services.IResourcePathProvider;
import com.calvenia.centralhub.services.IRouter;
import com.calvenia.centralhub.services.IStatistics;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.common.Common;
import com.calvenia.common.services.AudioPlayerImpl;
import com.calvenia.common.services.CrashReportImpl;
import com.calvenia.common.services.DeviceIdImpl;
import com.calvenia.common.services.HttpHeaderImpl;
import com.calvenia.common.services.InstallHelperImpl;
import com.calvenia.common.services.InteractionImpl;
import com.calvenia.common.services.LoadingImpl;
import com.calvenia.common.services.ToastImpl;
import com.calvenia.core.Secure;
import com.calvenia.core.utils.AppUtils;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.DataCenter;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.PrivacyAgreedEvent;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.repository.ErrorCallback;
import com.calvenia.datacenter.utils.EventBusUtil;
import com.calvenia.third.login.Login;
import com.calvenia.uikit.UIKit;
import com.calvenia.uikit.util.CrashCollectHandler;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.vpn.manager.AgentManager;
import com.calvenia.vpn.manager.BuyVipActivityManager;
import com.calvenia.vpn.manager.CheckLoginInterceptor;
import com.calvenia.vpn.manager.CheckOfficialAccountManager;
import com.calvenia.vpn.manager.LocalNotificationManager;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.manager.NoticeDialogManager;
import com.calvenia.vpn.manager.ServiceExceptionManager;
import com.calvenia.vpn.manager.UpgradeDialogManager;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.manager.clash.ClashLogManager;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashSettingManager;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.notice.NoticeManager;
import com.calvenia.vpn.service.ConfigProviderImpl;
import com.calvenia.vpn.service.LoggerImpl;
import com.calvenia.vpn.service.MigrationImpl;
import com.calvenia.vpn.service.PermissionApplyManagerImpl;
import com.calvenia.vpn.service.ResourcePathProviderImpl;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.service.StatisticsImpl;
import com.github.kr328.clash.common.log.Log;
import com.hjq.toast.Toaster;
import com.tencent.mmkv.MMKV;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VPNProvider extends InitProvider {
    /**
     * Assigned 0 in the static block and never changed here.
     */
    public static final int defaultCode;

    static {
        defaultCode = 0;
    }

    @Override
    public final boolean onCreate() {
        // If the base provider fails, none of the startup below runs and false is returned.
        if (!super.onCreate()) {
            return false;
        }

        Application application = (Application) getContext().getApplicationContext();

        // 获取崩溃收集属性
        if (CrashCollectHandler.instance == null) {
            // Double-checked locking ensures only one handler instance is created even if this
            // code races with another thread.
            synchronized (CrashCollectHandler.class) {
                if (CrashCollectHandler.instance == null) {
                    CrashCollectHandler.instance = new CrashCollectHandler();
                }
            }
        }
        // Installed before the rest of onCreate, so a crash during the later steps already reaches
        // the collecting handler.
        Thread.setDefaultUncaughtExceptionHandler(CrashCollectHandler.instance);
        // Routes errors that RxJava cannot deliver to a subscriber into ErrorCallback with code 19
        // instead of the default handling.
        RxJavaPlugins.setErrorHandler(new ErrorCallback(19));

        // MMKV must be initialized before StatisticsImpl below opens its "app" store through
        // mmkvWithID.
        MMKV.initialize(application);
        Secure.init(application);
        Utils.init(application);
        AppUtils.init(application);

        // Each service follows the same pattern: create the singleton only if it is missing, then
        // register it under its interface. A second run of onCreate therefore reuses the existing
        // instance.
        if (ConfigProviderImpl.instance == null) {
            ConfigProviderImpl.instance = new ConfigProviderImpl();
        }
        CentralHub.register(IConfigProvider.class, ConfigProviderImpl.instance);
        if (ResourcePathProviderImpl.instance == null) {
            ResourcePathProviderImpl.instance = new ResourcePathProviderImpl();
        }
        CentralHub.register(IResourcePathProvider.class, ResourcePathProviderImpl.instance);
        RouterImpl router = RouterImpl.getInstance();
        // The login-check interceptor is added before the router is registered, so any caller that
        // obtains IRouter already gets it.
        router.interceptors.add(new CheckLoginInterceptor());
        CentralHub.register(IRouter.class, RouterImpl.getInstance());
        if (MigrationImpl.instance == null) {
            MigrationImpl.instance = new MigrationImpl();
        }
        CentralHub.register(IMigration.class, MigrationImpl.instance);
        // getInstance is called before the static init, and the same instance is then registered
        // as ILogger.
        LoggerImpl.getInstance();
        LoggerImpl.init();
        CentralHub.register(ILogger.class, LoggerImpl.getInstance());
        // Sends logging from the core library through VpnLogHandler.
        Log.handler = new VpnLogHandler();
        if (StatisticsImpl.instance == null) {
            // The statistics service gets an editor on the "app" MMKV store and listens for state
            // changes from ClashStateManager. Because this happens only when the instance is first
            // created, the listener is added once.
            StatisticsImpl statistics = new StatisticsImpl();
            statistics.appStore = MMKV.mmkvWithID("app").edit();
            ClashStateManager.getInstance().stateListeners.add(statistics);
            StatisticsImpl.instance = statistics;
        }
        CentralHub.register(IStatistics.class, StatisticsImpl.instance);
        if (PermissionApplyManagerImpl.instance == null) {
            PermissionApplyManagerImpl.instance = new PermissionApplyManagerImpl();
        }
        CentralHub.register(IPermissionApplyManager.class, PermissionApplyManagerImpl.instance);

        UIKit kit = UIKit.getInstance();
        VpnUIKitCallback callback = new VpnUIKitCallback();
        AutoSize.checkAndInit(application);
        // Sets up screen adaptation with a 375dp design width, so layout sizes scale against that
        // width.
        AutoSizeConfig.getInstance().setDesignWidthInDp(375);
        Toaster.init(application);
        // The callback is attached only after AutoSize and Toaster are initialized.
        kit.callback = callback;

        DataCenter dataCenter = DataCenter.getInstance();
        if (VpnModule.instance == null) {
            VpnModule.instance = new VpnModule();
        }
        // Adds the VPN module to the data center as a one-element list.
        dataCenter.addModules(Collections.singletonList(VpnModule.instance));

        // eventbus index
        DataCenter.getInstance();
        EventBusIndex index = new EventBusIndex();
        EventBusBuilder builder = EventBusUtil.builder;
        // Adds this package's subscriber index to the builder shared through EventBusUtil,
        // followed by the common package's index below.
        builder.addIndex(index);
        if (Common.instance == null) {
            Common.instance = new Common();
        }
        DataCenter.getInstance();
        com.calvenia.common.EventBusIndex commonIndex = new com.calvenia.common.EventBusIndex();
        builder.addIndex(commonIndex);

        // These common services must be registered here because IInstallHelper and IToast are read
        // from CentralHub further down.
        if (DeviceIdImpl.instance == null) {
            DeviceIdImpl.instance = new DeviceIdImpl();
        }
        CentralHub.register(IDeviceId.class, DeviceIdImpl.instance);
        if (ToastImpl.instance == null) {
            ToastImpl.instance = new ToastImpl();
        }
        CentralHub.register(IToast.class, ToastImpl.instance);
        if (CrashReportImpl.instance == null) {
            CrashReportImpl.instance = new CrashReportImpl();
        }
        CentralHub.register(ICrashReport.class, CrashReportImpl.instance);
        if (LoadingImpl.instance == null) {
            LoadingImpl.instance = new LoadingImpl();
        }
        CentralHub.register(ILoading.class, LoadingImpl.instance);
        if (AudioPlayerImpl.instance == null) {
            AudioPlayerImpl.instance = new AudioPlayerImpl();
        }
        CentralHub.register(IAudioPlayer.class, AudioPlayerImpl.instance);
        if (HttpHeaderImpl.instance == null) {
            HttpHeaderImpl.instance = new HttpHeaderImpl();
        }
        CentralHub.register(IHttpHeader.class, HttpHeaderImpl.instance);
        if (InstallHelperImpl.instance == null) {
            InstallHelperImpl.instance = new InstallHelperImpl();
        }
        CentralHub.register(IInstallHelper.class, InstallHelperImpl.instance);
        if (InteractionImpl.instance == null) {
            InteractionImpl.instance = new InteractionImpl();
        }
        CentralHub.register(IInteraction.class, InteractionImpl.instance);
        if (DownloaderImpl.instance == null) {
            DownloaderImpl.instance = new DownloaderImpl();
        }
        CentralHub.register(IDownloader.class, DownloaderImpl.instance);

        // The manager singletons are created eagerly here; the getInstance calls are made only for
        // their side effect of creating the instance.
        if (UpgradeDialogManager.instance == null) {
            UpgradeDialogManager.instance = new UpgradeDialogManager();
        }
        LoginManager.getInstance();
        ServiceExceptionManager.getInstance();
        ClashLogManager.getInstance();
        ClashConfigManager.getInstance();
        ClashServerManager.getInstance();
        if (ClashSettingManager.instance == null) {
            ClashSettingManager.instance = new ClashSettingManager();
        }
        ClashStateManager.getInstance();
        ClashNetManager.getInstance();
        if (NoticeManager.instance == null) {
            NoticeManager.instance = new NoticeManager();
        }
        if (NoticeDialogManager.instance == null) {
            NoticeDialogManager.instance = new NoticeDialogManager();
        }
        // The lifecycle-aware managers receive activity callbacks for every activity in the app.
        application.registerActivityLifecycleCallbacks(NoticeDialogManager.instance);
        if (BuyVipActivityManager.instance == null) {
            BuyVipActivityManager.instance = new BuyVipActivityManager();
        }
        application.registerActivityLifecycleCallbacks(BuyVipActivityManager.instance);
        application.registerActivityLifecycleCallbacks(AgentManager.getInstance());
        if (CheckOfficialAccountManager.instance == null) {
            CheckOfficialAccountManager officialAccountManager = new CheckOfficialAccountManager();
            // A new checker starts in the not-checking state.
            officialAccountManager.checking = false;
            CheckOfficialAccountManager.instance = officialAccountManager;
        }
        application.registerActivityLifecycleCallbacks(CheckOfficialAccountManager.instance);

        // Builds a Single from ErrorCallback(20) and subscribes it on the io scheduler, passing it
        // through the install helper's schedule.
        IInstallHelper installHelper = CentralHub.getService(IInstallHelper.class);
        ErrorCallback source = new ErrorCallback(20);
        SingleSubscribeOn single = installHelper.schedule(new SingleSubscribeOn<>(new SingleCreate<>(source), Schedulers.io()));
        // An unbound scope means the subscription is never disposed by a lifecycle.
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(single);
        Consumer onSuccess = Functions.emptyConsumer();
        IToast toast = CentralHub.getService(IToast.class);
        // A successful result is ignored, and errors are shown to the user through the toast
        // service.
        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));

        ImageUtil.getInstance();

        // When the user is already logged in at startup, the login event has already passed, so
        // onLogin is run directly; it never reads its argument, so null is passed.
        if (VerifyRepository.getInstance().loggedIn) {
            onLogin(null);
        }
        // Registers for the verification repository's login and logout events handled below.
        VerifyRepository.getInstance().getEventBus().register(this);
        CommonRepository.getInstance();
        // If consent is already given, notifications and Google sign-in start now. Otherwise the
        // provider waits on the common repository's bus for PrivacyAgreedEvent, and
        // onPrivacyAgreed then does the same work.
        if (AppProxy.getInstance().appConfig.isPrivacyAgreed()) {
            Application agreedApplication = (Application) getContext().getApplicationContext();
            LocalNotificationManager.getInstance();
            Login.init(CentralHub.getService(IConfigProvider.class).getConfig().getGoogle().getServerClientId());
        } else {
            CommonRepository.getInstance().getEventBus().register(this);
        }

        return true;
    }

    /**
     * 需要登陆成功后再处理的
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        // Tags crash reports with the user ID once the profile is loaded; while the info is still
        // null, nothing is set.
        SelfRepository.getInstance();
        InfoBean info = SelfInfoProxy.getInstance().info;
        if (info != null) {
            CentralHub.getService(ICrashReport.class).setUserId(String.valueOf(info.getUser_id()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Codes 0 and 1 show a toast and codes 2 to 4 are silent. Any other code is reported, so
        // for example code 7 reports "unknown logout code: 7".
        switch (event.code) {
            case 0:
                CentralHub.getService(IToast.class).show(com.stridedrift.silver.R.string.app_logout_success);
                break;
            case 1:
                CentralHub.getService(IToast.class).show(com.stridedrift.silver.R.string.app_logout_outdated);
                break;
            case 2:
            case 3:
            case 4:
                break;
            default:
                CommonUtil.reportError("unknown logout code: " + event.code);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent event) {
        // Runs the same initialization as the consent branch of onCreate, on the main thread,
        // after the user agrees.
        Application application = (Application) getContext().getApplicationContext();
        LocalNotificationManager.getInstance();
        //noinspection ConstantConditions
        Login.init(CentralHub.getService(IConfigProvider.class).getConfig().getGoogle().getServerClientId());
    }
}
