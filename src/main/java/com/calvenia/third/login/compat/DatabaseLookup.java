package com.calvenia.third.login.compat;

import android.util.Pair;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.j;
import androidx.core.util.Supplier;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.credentials.playservices.controllers.blockstore.getrestorecredential.CredentialProviderGetRestoreCredentialController;
import androidx.credentials.playservices.controllers.identitycredentials.signalcredentialstate.SignalCredentialStateController;
import androidx.room.RoomDatabase;
import androidx.room.concurrent.CloseBarrier;
import androidx.room.migration.Migration;

import callbacks.RestoreCredentialCallback;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.core.IGsonValidator;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.EmitterCompleteListener;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.core.utils.TimeUtil;
import com.calvenia.datacenter.db.event.ClosedEvent;
import com.calvenia.datacenter.db.event.OpenedEvent;
import com.calvenia.datacenter.http.HttpConverter;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.AppRepository;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;
import com.calvenia.uikit.util.ActivityEmitterCallback;
import com.calvenia.uikit.util.ActivityUtil;
import com.calvenia.vpn.manager.ActivityTask;
import com.calvenia.vpn.manager.clash.ClashRestApi;
import com.calvenia.vpn.manager.clash.http.HttpBuilder;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.manager.init.tasks.InstallTask;
import com.calvenia.vpn.manager.init.tasks.PrivacyTask;
import com.calvenia.vpn.manager.init.tasks.StatementTask;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.calvenia.vpn.ui.invite.controller.InviteControllerFactory;
import com.calvenia.vpn.ui.login.controller.top.AccountPhoneCodeTopController;
import com.calvenia.vpn.ui.login.controller.top.BaseTopController;
import com.calvenia.vpn.ui.login.controller.top.PhoneCodeTopController;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;
import com.google.gson.reflect.TypeToken;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.text.StringsKt;

import okhttp3.EventListener;

import retrofit2.Response;

/**
 * Multi-purpose callback whose behaviour is selected by {@link #type}.
 */
public final class DatabaseLookup implements SingleOnSubscribe, Consumer, AccessibilityViewCommand, MaterialShapeDrawable.OnCornerSizeChangeListener, ObjectConstructor, OnSuccessListener, HttpConverter.GsonConverter, Function, EventListener.Factory {
    /**
     * Each interface method switches on this value and casts target to the type that branch
     * expects, so a type paired with the wrong target fails with ClassCastException only when the
     * callback runs.
     */
    public final int type;
    public final Object target;

    public DatabaseLookup(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    /**
     * Type 18 matches no case label, so apply() takes its default branch, which casts target to
     * this HttpBuilder; converter is not kept.
     */
    public DatabaseLookup(HttpBuilder builder, com.calvenia.vpn.manager.clash.http.HttpConverter converter) {
        this.type = 18;
        this.target = builder;
    }

    @Override
    public final void onCornerSizeChange(float f) {
        MaterialButton materialButton = (MaterialButton) this.target;
        // The cast truncates toward zero, so f = 40 gives 4.4 and then 4, and any f below about
        // 9.1 gives 0.
        int i = (int) (f * 0.11f);
        // Only a changed value re-runs j() and invalidate(), so repeated callbacks with the same
        // size cause no redraw.
        if (materialButton.M != i) {
            materialButton.M = i;
            materialButton.j();
            materialButton.invalidate();
        }
    }

    @Override
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
            default:
                Pair pair = (Pair) obj;
                InviteActivity inviteActivity = (InviteActivity) this.target;
                int i = InviteActivity.DEFAULT_INDEX;
                InviteControllerFactory.create(inviteActivity, (InfoBean) pair.first, (InviteActivityBean) ((Optional) pair.second).value);
                return;
            case 2:
                InitManager initManager = (InitManager) this.target;
                Optional optional2 = (Optional) obj;
                // Every successful emission counts as one completed step, whatever the Optional
                // holds.
                initManager.setCompletedCount(initManager.completedCount + 1);
                return;
            case 3:
                InstallTask installTask = (InstallTask) this.target;
                Throwable throwable = (Throwable) obj;
                installTask.hasError = true;
                installTask.errorCount++;
                ComponentActivity componentActivity = installTask.activity;
                // Without an attached activity the error is only counted, and no dialog is shown.
                if (componentActivity != null) {
                    installTask.showErrorDialog(componentActivity);
                    return;
                }
                return;
            case 6:
                BaseTopController baseTopController = (AccountPhoneCodeTopController) this.target;
                Optional optional3 = (Optional) obj;
                baseTopController.codeView.onCodeSent();
                return;
            case 7:
                BaseTopController baseTopController2 = (PhoneCodeTopController) this.target;
                Optional optional4 = (Optional) obj;
                baseTopController2.codeView.onCodeSent();
                return;
        }
    }

    @Override
    public final Object apply(Object obj) throws ApiException {
        switch (this.type) {
            case 4:
            default:
                HttpBuilder builder = (HttpBuilder) this.target;
                Response response = (Response) obj;
                // A JsonSyntaxException is swallowed, so a malformed body ends in the same -3
                // format error as a null result or one that fails isValidFromGson().
                if (response.a.E) {
                    String str = (String) response.b;
                    Object obj2 = null;
                    try {
                        obj2 = new Gson().fromJson(str, new TypeToken<>(ClashRestApi.DelayResBean.class));
                    } catch (JsonSyntaxException e) {
                    }
                    if (obj2 != null && ((obj2 instanceof IGsonValidator) ? ((IGsonValidator) obj2).isValidFromGson() : true)) {
                        return obj2;
                    }
                    throw new ApiException(I18nUtil.format(Utils.getApp().getString(com.stridedrift.silver.R.string.datacenter_http_response_format_error), builder.url), -3, null);
                }
                // Code 0 marks this path; the message is response.a.c followed by the url in
                // square brackets.
                throw new ApiException(j.r(new StringBuilder().append(response.a.c).append("["), builder.url, "]"), 0, null);
            case 16:
                com.calvenia.datacenter.http.HttpBuilder httpBuilder = (com.calvenia.datacenter.http.HttpBuilder) this.target;
                // A single label with code "none" rejects the whole response; an empty label list
                // passes through unchanged.
                for (ServersBean.LabelBean labelBean : ((ServersBean) obj).getLabels()) {
                    if (labelBean.getCode().equals("none")) {
                        throw new ApiException(I18nUtil.format(Utils.getApp().getString(com.stridedrift.silver.R.string.datacenter_http_response_format_error), httpBuilder.getUrl()), -3, null);
                    }
                }
                return (ServersBean) obj;
        }
    }

    @Override
    public final Object fetchServerConfig() {
        Response response = (Response) this.target;
        AtomicInteger atomicInteger = Api.requestCount;
        return (ServerConfigBean) new Gson().fromJson((String) response.b, new TypeToken<>(ServerConfigBean.class));
    }

    @Override
    public final void subscribe(SingleEmitter singleEmitter) {
        switch (this.type) {
            // The Single stays pending until the supplied Task completes, and the listener then
            // finishes the emitter.
            case 0:
                ((Task) ((Supplier) this.target).get()).addOnCompleteListener(new EmitterCompleteListener(singleEmitter, 2));
                return;
            case 1:
                ActivityTask activityTask = (ActivityTask) target;
                ActivityUtil.runWithTopActivity(new ActivityEmitterCallback(singleEmitter, activityTask));
                return;
            case 2:
            case 3:
            default:
                DownloadDatabaseHelper downloadDatabaseHelper = (DownloadDatabaseHelper) this.target;
                // Any open database is closed before a new one is built, so this branch also
                // serves as a reopen.
                if (downloadDatabaseHelper.opened) {
                    RoomDatabase roomDatabase = downloadDatabaseHelper.database;
                    // The field is cleared before waiting, so callers arriving now cannot pick up
                    // the instance being closed.
                    downloadDatabaseHelper.database = null;
                    // Wait until nobody is using the database any more
                    while (downloadDatabaseHelper.activeCount.get() > 0) {
                        try {
                            // The count is polled every half second, and an interrupted sleep is
                            // only logged, so the loop keeps waiting until the count reaches zero.
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            ((ILogger) CentralHub.get(ILogger.class)).error("com.calvenia.datacenter.db.BaseDatabaseHelper", "sleep exception", e);
                        }
                    }
                    CloseBarrier closeBarrier = roomDatabase.g;
                    boolean firstClose;
                    // compareAndSet lets only the first caller past, so a.invoke() runs at most
                    // once for this barrier.
                    synchronized (closeBarrier) {
                        firstClose = closeBarrier.c.compareAndSet(false, true);
                    }
                    if (firstClose) {
                        // This is a busy spin with no sleep, and it holds the thread until b reads
                        // zero.
                        while (closeBarrier.b.get() != 0) {
                        }
                        closeBarrier.a.invoke();
                    }
                    downloadDatabaseHelper.opened = false;
                    // ClosedEvent is always posted before OpenedEvent, so listeners see the close
                    // and then the reopen, in that order.
                    downloadDatabaseHelper.getEventBus().post(new ClosedEvent());
                }
                if (StringsKt.p("download")) {
                    throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                }
                RoomDatabase.Builder builder = new RoomDatabase.Builder(Utils.getApp(), downloadDatabaseHelper.databaseClass);
                builder.h = true;
                builder.o = false;
                builder.p = true;
                builder.q = true;
                Migration[] migrationArr = downloadDatabaseHelper.migrations;
                // A null or empty migrations array builds the database with no migrations
                // registered.
                if (migrationArr != null && migrationArr.length > 0) {
                    Set set = builder.m;
                    for (Migration migration : migrationArr) {
                        set.add(1);
                        set.add(2);
                    }
                    RoomDatabase.MigrationContainer migrationContainer = builder.k;
                    for (Migration migration2 : Arrays.copyOf(migrationArr, migrationArr.length)) {
                        migrationContainer.a(migration2);
                    }
                }
                downloadDatabaseHelper.database = builder.build();
                downloadDatabaseHelper.opened = true;
                downloadDatabaseHelper.getEventBus().post(new OpenedEvent());
                // The Single succeeds only after the database field is set and OpenedEvent is
                // posted.
                singleEmitter.onSuccess(Boolean.TRUE);
                return;
            case 4:
                PrivacyTask privacyTask = (PrivacyTask) this.target;
                if (((IConfigProvider) CentralHub.get(IConfigProvider.class)).getConfig().isNeedCheckPrivacy()) {
                    CommonRepository.getInstance();
                    if (!AppProxy.getInstance().settings.isPrivacyAgreed()) {
                        // The emitter is stored for the dialog to complete later; with no activity
                        // the Single stays pending and is not failed.
                        privacyTask.emitter = singleEmitter;
                        ComponentActivity privacyActivity = privacyTask.activity;
                        if (privacyActivity == null) {
                            return;
                        }
                        privacyTask.showPrivacyDialog(privacyActivity);
                        return;
                    }
                }
                // This path runs when no check is needed or consent was already given, and it
                // succeeds at once.
                CommonRepository.getInstance().onPrivacyChecked();
                singleEmitter.onSuccess(Optional.EMPTY);
                return;
            case 5:
                StatementTask statementTask = (StatementTask) this.target;
                if (AppRepository.instance == null) {
                    AppRepository.instance = new AppRepository();
                }
                CommonRepository.getInstance();
                // The statement was already shown in the current period
                if (TimeUtil.isSameDay(CommonRepository.currentTime(), AppProxy.getInstance().settings.getLastShowStatementTime())) {
                    singleEmitter.onSuccess(Optional.EMPTY);
                } else {
                    statementTask.emitter = singleEmitter;
                    ComponentActivity statementActivity = statementTask.activity;
                    if (statementActivity != null) {
                        statementTask.showStatementDialog(statementActivity);
                    }
                }
                return;
        }
    }

    @Override
    public final Object construct() {
        Constructor constructor;
        switch (this.type) {
            default:
                Class cls = (Class) this.target;
                try {
                    // UnsafeAllocator skips every constructor, so fields keep their JVM default
                    // values instead of any initialisers.
                    return UnsafeAllocator.INSTANCE.newInstance(cls);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + cls + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
            case 10:
                constructor = (Constructor) this.target;
                try {
                    // Passing null as the argument array is accepted for a constructor with no
                    // parameters.
                    return constructor.newInstance(null);
                } catch (InstantiationException e2) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.b(constructor) + "' with no args", e2);
                } catch (InvocationTargetException e3) {
                    // The cause is unwrapped so the reported failure is the exception thrown
                    // inside the constructor, not the reflective wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.b(constructor) + "' with no args", e3.getCause());
                } catch (IllegalAccessException e4) {
                    ReflectionHelper.RecordHelper recordHelper = ReflectionHelper.a;
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e4);
                }
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.type) {
            // Both branches hand the result unchanged to the stored callback; only the callback
            // type differs.
            case 12:
                RestoreCredentialCallback restoreCallback = (RestoreCredentialCallback) this.target;
                int i = CredentialProviderGetRestoreCredentialController.h;
                restoreCallback.invoke(obj);
                return;
            default:
                androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2 signalCallback = (androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2) this.target;
                int i2 = SignalCredentialStateController.h;
                signalCallback.invoke(obj);
                return;
        }
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        BottomSheetDragHandleView dragHandleView = (BottomSheetDragHandleView) this.target;
        int w = BottomSheetDragHandleView.w;
        BottomSheetBehavior bottomSheetBehavior = dragHandleView.d;
        if (bottomSheetBehavior == null) {
            return false;
        }
        // Pick the next sheet state from the current one
        int i = 3;
        int i2 = 6;
        if (bottomSheetBehavior.c0 == 4) {
            if (!bottomSheetBehavior.b) {
                i = 6;
            }
            i2 = i;
        } else if (bottomSheetBehavior.c0 == 3) {
            if (bottomSheetBehavior.b) {
                i2 = 4;
            }
        } else if (!dragHandleView.e) {
            i2 = 4;
        } else {
            i2 = i;
        }
        bottomSheetBehavior.e(i2);
        // Returning true reports the action as handled; false is returned only when no behavior is
        // attached.
        return true;
    }
}
