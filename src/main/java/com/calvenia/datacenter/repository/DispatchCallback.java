/*
 * Acts as a shared callback whose kind field selects the behaviour and whose argument string feeds
 * it. As an RxJava Function, apply does one of four things: it saves an edited copy of the user's
 * own profile, it turns a VIP activity response into a repository bean filled with loaded goods,
 * it records a working server config URL, or it turns any other kind's input throwable into a
 * Single error. As a SingleOnSubscribe it checks a YAML file for a rules list, and as a Gson
 * ObjectConstructor it always throws.
 */
package com.calvenia.datacenter.repository;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.core.Optional;
import com.calvenia.core.compat.FileStreamCompat;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.Objects;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;

public final class DispatchCallback implements Function, ObjectConstructor, SingleOnSubscribe {

   /**
    * Each path reads it differently: the fallback user name in kind 0, the loadGoods argument in
    * kind 1, the config URL in kind 8, text folded into error messages by other kinds, the YAML
    * path in subscribe, the exception message in construct.
    */
   public final String argument;
   public final int kind;

   public DispatchCallback(String argument, int kind) {
      this.kind = kind;
      this.argument = argument;
   }

   @Override
   public final Object apply(Object input) {
      switch (this.kind) {
         case 0:
            Optional optional = (Optional) input;
            InfoBean selfInfo = SelfInfoProxy.getInstance().info;
            // Without a cached profile there is nothing to edit, so an empty Optional is emitted
            // and the repository is not called.
            if (selfInfo == null) {
               return Single.just(Optional.EMPTY);
            }
            // A copy is edited and passed to SelfRepository.updateSelfInfo, whose Single is the
            // result; a non-empty user name is kept, so only an empty one becomes argument.
            InfoBean infoBean = new InfoBean(selfInfo);
            if (TextUtils.isEmpty(infoBean.getUser_name())) {
               infoBean.setUser_name(this.argument);
            }
            infoBean.setSet_password(true);
            infoBean.setIs_guest(false);
            return SelfRepository.updateSelfInfo(infoBean);
         case 1:
            BuyVipActivityBean activityBean = (BuyVipActivityBean) input;
            com.calvenia.datacenter.repository.beans.BuyVipActivityBean vipActivityBean = new com.calvenia.datacenter.repository.beans.BuyVipActivityBean();
            vipActivityBean.status = activityBean.isStatus();
            Single single;
            // An inactive activity, or one with no content entries, yields a bean carrying only
            // its status flag.
            if (!activityBean.isStatus()) {
               return Single.just(vipActivityBean);
            } else {
               List<BuyVipActivityBean.ContentBean> content = activityBean.getContent();
               if (content != null && !content.isEmpty()) {
                  LinkedList list = new LinkedList();

                  // Each entry's target becomes a Long id, in content order, for IdListMapper to
                  // apply to the goods loaded for argument.
                  for (BuyVipActivityBean.ContentBean contentBean : content) {
                     list.add(Long.valueOf(contentBean.getTarget()));
                  }
                  ShopRepository.getInstance();
                  Single itemsSingle;
                  if (list.isEmpty()) {
                     itemsSingle = Single.just(Collections.EMPTY_LIST);
                  } else {
                     itemsSingle = new SingleMap<>(ShopRepository.loadGoods(this.argument), new IdListMapper(list, 1));
                  }
                  // VipContentMapper gets the raw entries and the bean built above; what it
                  // returns from the goods result is what this Single emits.
                  single = new SingleMap<>(itemsSingle, new VipContentMapper(content, vipActivityBean, 1));
               } else {
                  return Single.just(vipActivityBean);
               }
            }
            return single;
         case 8:
            // The config bean passes through unchanged; the only side effect is on the shared
            // AppProxy config.
            ServerConfigBean configBean = (ServerConfigBean) input;
            AppProxy proxy = AppProxy.getInstance();
            AppInfo appInfo = proxy.appConfig;
            // remember the config URL that last worked, saving only on change
            if (!Objects.equals(appInfo.getLastSuccessServerConfigUrl(), this.argument)) {
               appInfo.setLastSuccessServerConfigUrl(this.argument);
               proxy.save();
            }
            return configBean;
      }
      // Every kind other than 0, 1 and 8 reaches here, since each of those cases returns; the
      // input must then be a Throwable.
      Throwable throwable = (Throwable) input;
      // An IOException becomes ApiException code -2 with the localized network message formatted
      // with argument and the cause kept; an ApiException passes as is; anything else becomes code
      // -100 whose message is toString plus argument, e.g. "java.lang.IllegalStateException: bad"
      // and "/x" give "java.lang.IllegalStateException: bad/x".
      return throwable instanceof IOException ? Single.error((new ApiException(I18nUtil.format(Utils.getApp().getString(com.stridedrift.silver.R.string.datacenter_http_net_error), this.argument), -2, throwable))) : (throwable instanceof ApiException ? Single.error(throwable) : Single.error((new ApiException(throwable.toString() + this.argument, -100, null))));
   }

   // Emits whether the YAML file at the path is a map holding a "rules" list.
   @Override
   public final void subscribe(SingleEmitter emitter) {
      String path = this.argument;

      Object rules;
      // Only IOException is caught, so an unreadable file counts as having no rules;
      // try-with-resources closes the stream either way.
      try (BufferedInputStream in = new BufferedInputStream(FileStreamCompat.openInputStream(path))) {
         rules = (new Load(LoadSettings.builder().setCodePointLimit(20971520).build())).loadFromInputStream(in);
      } catch (IOException e) {
         rules = null;
      }

      // A top-level map with "rules: [a, b]" emits true; "rules: a", a missing key, or a top-level
      // list emits false.
      if (rules instanceof Map) {
         rules = ((Map) rules).get("rules");
         emitter.onSuccess(rules instanceof List);
      } else {
         emitter.onSuccess(false);
      }

   }

   /**
    * Every kind throws a JsonIOException with argument as its message, so Gson's attempt to build
    * an instance through this constructor fails with that text.
    */
   @Override
   public Object construct() {
      switch (this.kind) {
         case 2:
            throw new JsonIOException(this.argument);
         case 3:
            throw new JsonIOException(this.argument);
         case 4:
            throw new JsonIOException(this.argument);
         case 5:
            throw new JsonIOException(this.argument);
         case 6:
            throw new JsonIOException(this.argument);
         default:
            throw new JsonIOException(this.argument);
      }
   }

   public DispatchCallback(String argument, int kind, Object extra) {
      this.kind = kind;
      this.argument = argument;
   }
}
