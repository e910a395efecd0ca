/*
 * Packs many single-method callbacks into one class: an RxJava Single source, a consumer, a
 * mapping function, a Gson object constructor, a success listener, a converter and an OkHttp
 * event-listener factory. The integer type given at construction picks which switch branch runs,
 * and target holds the object that branch casts and acts on. An instance is only meaningful for
 * the methods whose branches expect its target's class; any other pairing fails with a
 * ClassCastException. Instances share no state with each other; each branch changes only objects
 * reachable from its own target.
 */
package com.calvenia.third.login.compat;

import android.util.Pair;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.core.util.Supplier;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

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

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.EventListener;

import retrofit2.Response;

/**
 * Multi-purpose callback whose behaviour is selected by {@link #type}.
 */
public final class DatabaseLookup implements SingleOnSubscribe, Consumer, ObjectConstructor, OnSuccessListener, HttpConverter.GsonConverter, Function, EventListener.Factory {
    /**
     * Numbers are reused across methods with unrelated meanings. For example, 0 sets up the invite
     * screen in accept but subscribes to a supplied task in subscribe. A number with no case label
     * in a method runs that method's default branch.
     */
    public final int type;
    /**
     * Cast by every branch to the class that branch expects, so callers must pair it with a
     * matching type.
     */
    public final Object target;

    /**
     * Does no checking: the caller must pass a target whose class matches the branches this type
     * reaches.
     */
    public DatabaseLookup(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Type 18 appears in no case label, so every method takes its default branch. In apply, this
     * means the delay-response parsing path, with the builder's url used in error messages.
     */
    public DatabaseLookup(HttpBuilder builder, com.calvenia.vpn.manager.clash.http.HttpConverter converter) {
        this.type = 18;
        this.target = builder;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
            default:
                // pair.first supplies the invite info, and the unwrapped value of pair.second
                // supplies the activity bean for the controller factory.
                Pair pair = (Pair) obj;
                InviteActivity inviteActivity = (InviteActivity) this.target;
                InviteControllerFactory.create(inviteActivity, (InfoBean) pair.first, (InviteActivityBean) ((Optional) pair.second).value);
                return;
            case 2:
                InitManager initManager = (InitManager) this.target;
                Optional stepResult = (Optional) obj;
                // Counts one completed step per emission, whatever the Optional holds.
                initManager.setCompletedCount(initManager.completedCount + 1);
                return;
            case 3:
                InstallTask installTask = (InstallTask) this.target;
                Throwable throwable = (Throwable) obj;
                // The flag and the retry counter are updated before the activity check. They are
                // therefore recorded even when no activity is attached and no dialog is shown now.
                installTask.showOnAttach = true;
                installTask.retryCount++;
                ComponentActivity componentActivity = installTask.activity;
                if (componentActivity != null) {
                    installTask.showErrorDialog(componentActivity);
                    return;
                }
                return;
            case 6:
                BaseTopController accountController = (AccountPhoneCodeTopController) this.target;
                Optional accountCodeSent = (Optional) obj;
                // A successful send starts the resend countdown; the emitted Optional's content is
                // not inspected.
                accountController.codeView.startCountdown();
                return;
            case 7:
                BaseTopController phoneController = (PhoneCodeTopController) this.target;
                Optional phoneCodeSent = (Optional) obj;
                phoneController.codeView.startCountdown();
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
                // Only a successful response is parsed; any other status goes straight to the
                // code-0 exception below.
                if (response.isSuccessful()) {
                    String body = (String) response.body();
                    Object delayBean = null;
                    try {
                        // A parse failure is swallowed and leaves delayBean null, so malformed
                        // JSON ends in the -3 format error rather than a Gson exception.
                        delayBean = new Gson().fromJson(body, TypeToken.get(ClashRestApi.DelayResBean.class));
                    } catch (JsonSyntaxException e) {
                    }
                    // Accepts the bean when it is non-null and, if it implements IGsonValidator,
                    // reports itself valid; beans without the interface pass on non-null alone.
                    if (delayBean != null && ((delayBean instanceof IGsonValidator) ? ((IGsonValidator) delayBean).isValidFromGson() : true)) {
                        return delayBean;
                    }
                    // Code -3 marks a body that did not parse or validate; the message is the
                    // localized format-error template filled with the builder's url.
                    throw new ApiException(I18nUtil.format(Utils.getApp().getString(com.stridedrift.silver.R.string.datacenter_http_response_format_error), builder.url), -3, null);
                }
                // Code 0 marks this path; the message is response.message() followed by the url in
                // square brackets.
                throw new ApiException(new StringBuilder().append(response.message()).append("[").append(builder.url).append("]").toString(), 0, null);
            case 16:
                com.calvenia.datacenter.http.HttpBuilder httpBuilder = (com.calvenia.datacenter.http.HttpBuilder) this.target;
                // A single label whose code equals "none" rejects the whole list. With labels [a,
                // none], the loop throws on the second entry.
                for (ServersBean.LabelBean labelBean : ((ServersBean) obj).getLabels()) {
                    if (labelBean.getCode().equals("none")) {
                        throw new ApiException(I18nUtil.format(Utils.getApp().getString(com.stridedrift.silver.R.string.datacenter_http_response_format_error), httpBuilder.getUrl()), -3, null);
                    }
                }
                // Passes the same object through unchanged when no label matched.
                return (ServersBean) obj;
        }
    }

    @Override
    public final Object convert() {
        // Here target is the raw Response itself; its string body is parsed straight into a
        // ServerConfigBean, and JSON errors propagate from Gson.
        Response response = (Response) this.target;
        return new Gson().fromJson((String) response.body(), TypeToken.get(ServerConfigBean.class));
    }

    @Override
    public final void subscribe(SingleEmitter singleEmitter) {
        switch (this.type) {
            case 0:
                ((Task) ((Supplier) this.target).get()).addOnCompleteListener(new EmitterCompleteListener(singleEmitter, 2));
                return;
            case 1:
                ActivityTask activityTask = (ActivityTask) target;
                // Defers the work until a top activity is available; the callback completes the
                // emitter.
                ActivityUtil.runWithTopActivity(new ActivityEmitterCallback(singleEmitter, activityTask));
                return;
            case 2:
            case 3:
            default:
                DownloadDatabaseHelper downloadDatabaseHelper = (DownloadDatabaseHelper) this.target;
                // Closes any open instance before building a new one, so each subscription reopens
                // the database.
                if (downloadDatabaseHelper.opened) {
                    RoomDatabase roomDatabase = downloadDatabaseHelper.database;
                    // The field is cleared before waiting, so code reading it sees null while the
                    // old instance drains.
                    downloadDatabaseHelper.database = null;
                    // Wait until nobody is using the database any more
                    while (downloadDatabaseHelper.useCount.get() > 0) {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            CentralHub.getService(ILogger.class).error("com.calvenia.datacenter.db.BaseDatabaseHelper", "sleep exception", e);
                        }
                    }
                    roomDatabase.close();
                    downloadDatabaseHelper.opened = false;
                    downloadDatabaseHelper.getEventBus().post(new ClosedEvent());
                }
                if (StringsKt.isBlank("download")) {
                    throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                }
                // The database file is named "download" and its entity class comes from the
                // helper.
                RoomDatabase.Builder builder = Room.databaseBuilder(Utils.getApp(), downloadDatabaseHelper.databaseClass, "download");
                builder.allowMainThreadQueries();
                // When no migration path covers a version change, Room drops and recreates all
                // tables, discarding stored rows.
                builder.fallbackToDestructiveMigration(true);
                Migration[] migrations = downloadDatabaseHelper.migrations;
                // A null or empty migrations array is skipped.
                if (migrations != null && migrations.length > 0) {
                    builder.addMigrations(migrations);
                }
                downloadDatabaseHelper.database = builder.build();
                // The flag and OpenedEvent are set only after build succeeds; a build exception
                // leaves opened false and reaches the subscriber as an error.
                downloadDatabaseHelper.opened = true;
                downloadDatabaseHelper.getEventBus().post(new OpenedEvent());
                singleEmitter.onSuccess(Boolean.TRUE);
                return;
            case 4:
                PrivacyTask privacyTask = (PrivacyTask) this.target;
                // The dialog path runs only when the config requires a privacy check and consent
                // is not yet recorded. Otherwise the check is marked done and the emitter
                // completes with Optional.EMPTY at once.
                if (CentralHub.getService(IConfigProvider.class).getConfig().isNeedCheckPrivacy()) {
                    CommonRepository.getInstance();
                    if (!AppProxy.getInstance().appConfig.isPrivacyAgreed()) {
                        // Stores the emitter so the dialog can complete it later. With no activity
                        // attached, the Single simply stays pending.
                        privacyTask.emitter = singleEmitter;
                        ComponentActivity privacyActivity = privacyTask.activity;
                        if (privacyActivity == null) {
                            return;
                        }
                        privacyTask.showPrivacyDialog(privacyActivity);
                        return;
                    }
                }
                CommonRepository.getInstance().onPrivacyChecked();
                singleEmitter.onSuccess(Optional.EMPTY);
                return;
            case 5:
                StatementTask statementTask = (StatementTask) this.target;
                // Creates the AppRepository singleton on first use before the config is read.
                if (AppRepository.instance == null) {
                    AppRepository.instance = new AppRepository();
                }
                CommonRepository.getInstance();
                // The statement was already shown in the current period
                if (TimeUtil.isSameDay(CommonRepository.currentTime(), AppProxy.getInstance().appConfig.getLastShowStatementTime())) {
                    singleEmitter.onSuccess(Optional.EMPTY);
                } else {
                    // Otherwise the emitter is kept for the dialog. As in the privacy branch, a
                    // missing activity leaves the Single pending.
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
                    // Allocates without running any constructor, so fields hold JVM defaults (0,
                    // false, null) rather than their declared initializers.
                    return UnsafeAllocator.INSTANCE.newInstance(cls);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + cls + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
            case 10:
                constructor = (Constructor) this.target;
                try {
                    // Reflection treats a null argument array as an empty one, so this calls the
                    // no-argument constructor.
                    return constructor.newInstance(null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    // Unwraps the target exception so the constructor's own failure becomes the
                    // cause, not the reflective wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
                }
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.type) {
            // Both branches hand the result unchanged to the Function1 held in target.
            case 12:
                Function1 restoreCallback = (Function1) this.target;
                restoreCallback.invoke(obj);
                return;
            default:
                Function1 signalCallback = (Function1) this.target;
                signalCallback.invoke(obj);
                return;
        }
    }

    /** The factory form of one listener (OkHttp's EventListener.asFactory): every call gets it. */
    @Override
    public final EventListener create(Call call) {
        // Because one instance is returned for every call, any state inside that listener is
        // shared by all calls made through this factory.
        return (EventListener) this.target;
    }
}
