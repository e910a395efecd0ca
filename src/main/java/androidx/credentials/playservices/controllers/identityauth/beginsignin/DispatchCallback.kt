// The credentials controllers are internal to their library; this class carries copies of their failure callbacks.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package androidx.credentials.playservices.controllers.identityauth.beginsignin

import android.os.CancellationSignal
import android.text.TextUtils
import android.view.View

import androidx.activity.ComponentActivity
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.publickeycredential.SignalCredentialUnknownException
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.credentials.playservices.controllers.CredentialProviderBaseController
import androidx.credentials.playservices.controllers.identityauth.createpassword.CredentialProviderCreatePasswordController
import androidx.credentials.playservices.controllers.identityauth.createpublickeycredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.calvenia.centralhub.services.config.beans.AndroidBean
import com.calvenia.common.services.InstallHelperImpl
import com.calvenia.core.Optional
import com.calvenia.core.utils.CryptoUtil
import com.calvenia.core.utils.I18nUtil
import com.calvenia.datacenter.gson.Gsons
import com.calvenia.datacenter.http.DownloadResponseBody
import com.calvenia.datacenter.http.HttpBuilder
import com.calvenia.datacenter.http.HttpConverter
import com.calvenia.datacenter.http.HttpConverterOptional
import com.calvenia.datacenter.http.HttpResponseBean
import com.calvenia.datacenter.http.exceptions.ApiException
import com.calvenia.datacenter.http.modules.Api
import com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean
import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean
import com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean as TrafficLogsBean
import com.calvenia.datacenter.services.download.RecordLookupSubscribe
import com.calvenia.uikit.util.ViewUtils
import com.calvenia.vpn.manager.UpgradeDialogManager
import com.calvenia.vpn.manager.init.tasks.CheckVersionTask
import com.calvenia.vpn.manager.init.tasks.UpgradeCallback
import com.calvenia.vpn.ui.BalanceDetailActivity
import com.calvenia.vpn.ui.RebateDetailActivity
import com.calvenia.vpn.ui.TrafficActivity
import com.calvenia.vpn.ui.invite.controller.InviteBaseController
import com.google.android.gms.common.api.ApiException as GmsApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.internal.operators.single.SingleSubscribeOn

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.Type
import java.security.DigestInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Comparator
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.ResponseBody

import progress.ProgressNotifier

import retrofit2.Response

/**
 * Packs many small callbacks into one class: each instance is built with a `kind` code, an `owner`
 * and a `payload`, and every interface method switches on `kind` to decide how to cast `owner` and
 * `payload` and what to do. The listeners cover download progress, paging of three log lists,
 * response checking, view snapshots, verified file saving, JSON conversion, install and upgrade
 * checks, and credential failure reporting. An instance only works for the methods that match its
 * `kind`; any other call fails with a ClassCastException. No state is shared between calls apart
 * from the three constructor values and the objects they point to.
 */
class DispatchCallback(val kind: Int, val owner: Any?, val payload: Any?) : OnFailureListener,
  SingleOnSubscribe<Any>,
  Function<Any, Any?>, HttpConverter.GsonConverter, Consumer<Any>, Predicate<Any>, DownloadResponseBody.Listener {

  /**
   * Ignores `kind`: `owner` must be an AtomicBoolean and `payload` a RecordLookupSubscribe, or the
   * casts throw.
   */
  override fun onProgress(tem: Long, completeLength: Long) {
    // The download listener may be called off the main thread, so the byte counts are packed into
    // a ProgressNotifier and posted to the UI thread instead of touching UI state here.
    ThreadUtils.runOnUiThread(
        ProgressNotifier(
          this.owner as AtomicBoolean,
          this.payload as RecordLookupSubscribe, tem, completeLength))
  }

  /**
   * Kind 9 feeds the balance log list, kind 10 the rebate log list, and every other kind the
   * traffic log list. In each case a null `payload` replaces the list and a non-null one appends
   * to it.
   */
  override fun accept(t: Any) {
    when (this.kind) {
      9 -> {
        val balanceDetailActivity: BalanceDetailActivity = this.owner as BalanceDetailActivity
        // `Long?` lets a null `payload` cast without error; only its nullness is used, never its
        // value.
        val l: Long? = this.payload as Long?
        val logsBean: LogsBean = t as LogsBean
        if (l == null) {
          // A whole-list replace, so earlier pages are dropped.
          balanceDetailActivity.adapter.setList(logsBean.logs)
        } else {
          // An empty page appends nothing and rebinds nothing, but still reaches the no-more-data
          // check below.
          if (!logsBean.logs.isEmpty()) {
            // Rebind the item that was last before appending
            val i = balanceDetailActivity.adapter.data.size - 1
            balanceDetailActivity.adapter.addData(logsBean.logs)
            // `i` is -1 when the adapter was empty, so there is no row to rebind. With 5 rows, `i`
            // is 4, and row 4 is refreshed after the new rows follow it.
            if (i > -1) balanceDetailActivity.adapter.notifyItemChanged(i)
          }
        }
        // Fewer than a full page means there is nothing more to load
        balanceDetailActivity.refreshLayout.setNoMoreData(logsBean.logs.size < 20)
      }

      // Same paging rules as kind 9, applied to the rebate screen's adapter.
      10 -> {
        val rebateDetailActivity: RebateDetailActivity = this.owner as RebateDetailActivity
        val l: Long? = this.payload as Long?
        val ltr: RebateLogsBean = t as RebateLogsBean
        if (l == null) {
          rebateDetailActivity.adapter.setList(ltr.logs)
        } else {
          if (!ltr.logs.isEmpty()) {
            val i = rebateDetailActivity.adapter.data.size - 1
            rebateDetailActivity.adapter.addData(ltr.logs)
            if (i > -1) rebateDetailActivity.adapter.notifyItemChanged(i)
          }
        }
        // A page of exactly 20 entries keeps loading enabled; 19 entries turns it off.
        rebateDetailActivity.refreshLayout.setNoMoreData(ltr.logs.size < 20)
      }

      else -> {
        // Fallback kind: this branch assumes the owner is the traffic screen and the item is the
        // traffic variant of LogsBean.
        val trafficActivity: TrafficActivity = this.owner as TrafficActivity
        val l: Long? = this.payload as Long?
        val ltr: TrafficLogsBean = t as TrafficLogsBean
        if (l == null) {
          trafficActivity.trafficAdapter.setList(ltr.logs)
        } else {
          if (!ltr.logs.isEmpty()) {
            val i = trafficActivity.trafficAdapter.data.size - 1
            trafficActivity.trafficAdapter.addData(ltr.logs)
            if (i > -1) trafficActivity.trafficAdapter.notifyItemChanged(i)
          }
        }
        trafficActivity.refreshLayout.setNoMoreData(ltr.logs.size < 20)
      }
    }
  }

  /**
   * Kind 5 checks a Retrofit response, kind 12 snapshots a view, and all other kinds save and
   * verify a download.
   */
  @Throws(CryptoUtil.CryptoException::class, ApiException::class)
  override fun apply(t: Any): Any? {
    when (this.kind) {
      5 -> {
        val builder: HttpBuilder = this.owner as HttpBuilder
        (this.payload as HttpConverterOptional).check(t as Response<*>, builder)
        return Optional.EMPTY
      }

      12 -> {
        val inviteBaseController: InviteBaseController = this.owner as InviteBaseController
        val view: View = this.payload as View
        // The bitmap is taken before the view is detached, stored on the controller, and returned
        // as the result.
        inviteBaseController.snapshot = ImageUtils.view2Bitmap(view)
        ViewUtils.removeFromParent(view)
        return inviteBaseController.snapshot
      }

      else -> {
        // `owner` is the final file path, and `payload` is the expected hash, which may be null or
        // empty.
        val filePath: String = this.owner as String
        val expectedHash: String? = this.payload as String?
        val body: ResponseBody = t as ResponseBody
        // Download into a unique temporary file next to the target, verify it and move it into place
        val tmpName: String = FileUtils.getFileNameNoExtension(filePath) + "-" + System.currentTimeMillis() + "-" +
            I18nUtil.format("%04d", (Math.random() * 10000.0).toInt()) + "-" + Api.tmpFileIndex.getAndIncrement() +
            ".tmp"
        // The temporary file sits in the target's directory, so the rename below keeps it in
        // place. For "app.apk" the name looks like "app-<millis>-0042-7.tmp": the base name, time,
        // a four-digit random number from 0000 to 9999, and a shared counter.
        val tmpPath: String = PathUtils.join(FileUtils.getDirName(filePath), tmpName)
        val file = File(tmpPath)
        // Refuses to overwrite an existing file and fails before anything is written.
        if (file.exists()) {
          throw ApiException(
            Utils.getApp().getString(com.stridedrift.silver.R.string.datacenter_tmp_file_exist), 0, null)
        }
        var saved = false
        try {
          // Exceptions are swallowed, so `saved` stays false and the cleanup below runs.
          saved = FileIOUtils.writeFileFromIS(file, body.byteStream())
        } catch (e: Exception) {
          // A failed write is reported below
        }
        if (!saved) {
          // Removes any partial file before the error is raised.
          FileUtils.delete(file)
          throw ApiException(
            Utils.getApp().getString(com.stridedrift.silver.R.string.datacenter_save_file_failed), 0, null)
        }
        val digest: ByteArray
        try {
          // Re-reads the saved file, so the hash covers what reached disk; `use` closes the stream
          // on both success and error.
          digest = FileInputStream(file).use { stream ->
            val messageDigest: MessageDigest = MessageDigest.getInstance("SHA-256")
            val digester = DigestInputStream(stream, messageDigest)
            // The loop body is empty because DigestInputStream updates the digest as it reads.
            // Reading stops at end of stream, when `read` returns -1, using 1 MiB chunks.
            val buffer = ByteArray(1048576)
            while (digester.read(buffer) > 0) {
            }
            digester.messageDigest.digest()
          }
        } catch (e: NoSuchAlgorithmException) {
          // Both checked failures are rewrapped so callers see only the two exception types
          // declared on `apply`.
          throw CryptoUtil.CryptoException(e)
        } catch (e: IOException) {
          throw CryptoUtil.CryptoException(e)
        }
        // SHA-256 gives 32 bytes, which becomes 64 hex characters.
        val hash: String = ConvertUtils.bytes2HexString(digest, false)
        // A null or empty expected hash skips verification, and the comparison ignores case. A
        // mismatch deletes the file before the error is raised.
        if (!TextUtils.isEmpty(expectedHash) && expectedHash!!.compareTo(hash, ignoreCase = true) != 0) {
          FileUtils.delete(file)
          throw ApiException(
            Utils.getApp().getString(com.stridedrift.silver.R.string.datacenter_verify_file_failed), 0, null)
        }
        // Only the file name is passed, so the temp file is renamed within its own directory to
        // the target's name. On failure the temp file is deleted.
        if (!FileUtils.rename(file, FileUtils.getFileName(filePath))) {
          FileUtils.delete(file)
          throw ApiException(
            Utils.getApp().getString(com.stridedrift.silver.R.string.datacenter_rename_tmp_file_failed), 0, null)
        }
        // The computed hash is returned even when no expected hash was supplied.
        return hash
      }
    }
  }

  /**
   * Both branches parse `payload` JSON into HttpResponseBean parameterized by the converter's
   * `dataType`. They differ only in the owner's type: kind 6 expects HttpConverter, and any other
   * kind expects HttpConverterOptional.
   */
  override fun convert(): Any {
    when (this.kind) {
      6 -> {
        val converter: HttpConverter = this.owner as HttpConverter
        val json: String = this.payload as String
        val gson: Gson = Gsons.gson
        // For a `dataType` of String this builds the type HttpResponseBean<String>, so Gson fills
        // `data` with that type rather than a raw map.
        val type: Type = TypeToken.getParameterized(HttpResponseBean::class.java, converter.dataType).type
        return gson.fromJson<Any>(json, type) as HttpResponseBean<*>
      }

      else -> {
        val converter: HttpConverterOptional = this.owner as HttpConverterOptional
        val json: String = this.payload as String
        val gson: Gson = Gsons.gson
        val type: Type = TypeToken.getParameterized(HttpResponseBean::class.java, converter.dataType).type
        return gson.fromJson<Any>(json, type) as HttpResponseBean<*>
      }
    }
  }

  /**
   * Kind 4 decides whether install work is needed; all other kinds drive the upgrade prompt from a
   * version-check result.
   */
  override fun subscribe(emitter: SingleEmitter<Any>) {
    when (this.kind) {
      4 -> {
        val installHelper: InstallHelperImpl = this.owner as InstallHelperImpl
        val singleSubscribeOn: SingleSubscribeOn<*> = this.payload as SingleSubscribeOn<*>
        // A version code matching the stored "installed_version_code" in the "common" store emits
        // FALSE and queues nothing.
        if (AppUtils.getAppVersionCode() == MMKV.mmkvWithID("common").decodeInt("installed_version_code")) {
          emitter.onSuccess(java.lang.Boolean.FALSE)
        } else {
          // The pending single is only queued here, not subscribed, and TRUE tells the caller that
          // work was queued.
          installHelper.pendingJobs.add(singleSubscribeOn)
          emitter.onSuccess(java.lang.Boolean.TRUE)
        }
      }

      else -> {
        val rs3: CheckVersionTask = this.owner as CheckVersionTask
        // An empty Optional means no upgrade info, so the emitter completes at once with
        // Optional.EMPTY.
        val value2 = (this.payload as Optional<*>).value
        if (value2 != null) {
          // In this branch the emitter is not completed here; it is kept on the task along with
          // the info. If `activity` is null, no dialog is shown and nothing here completes the
          // emitter.
          rs3.emitter = emitter
          val upgradeInfo: AndroidBean = value2 as AndroidBean
          rs3.upgradeInfo = upgradeInfo
          val componentActivity: ComponentActivity? = rs3.activity
          if (componentActivity != null) {
            // The shared dialog manager is created on first use and reused afterwards.
            if (UpgradeDialogManager.instance == null) {
              UpgradeDialogManager.instance = UpgradeDialogManager()
            }
            UpgradeDialogManager.instance!!.showUpgradeDialog(
                componentActivity,
                upgradeInfo,
                UpgradeCallback(rs3)
            )
          }
        } else {
          emitter.onSuccess(Optional.EMPTY)
        }
      }
    }
  }

  /**
   * Kinds 0 to 3 turn a failure into a credential exception for one of four controllers; any other
   * kind reports a signal failure.
   */
  override fun onFailure(e: Exception) {
    when (this.kind) {
      0 -> {
        val signInController: CredentialProviderBeginSignInController =
            this.owner as CredentialProviderBeginSignInController
        val cancellationSignal: CancellationSignal? = this.payload as CancellationSignal?
        val errorType: String =
          if (e !is GmsApiException || !CredentialProviderBaseController.retryables.contains(e.statusCode)) {
            "GET_NO_CREDENTIALS"
          } else {
            "GET_INTERRUPTED"
          }
        val exception: GetCredentialException = CredentialProviderBaseController.getCredentialExceptionTypeToException(
            errorType,
            "During begin sign in, failure response from one tap: " + e.message
        )
        // The callback is skipped when `cancellationReviewer` returns true for the signal; a null
        // signal is passed through as is.
        if (!CredentialProviderPlayServicesImpl.cancellationReviewer(cancellationSignal)) {
          // The error is delivered on the controller's executor, not on the thread that reported
          // the failure.
          signInController.executor.execute { signInController.callback.onError(exception) }
        }
      }

      1 -> {
        val passwordController: CredentialProviderCreatePasswordController =
            this.owner as CredentialProviderCreatePasswordController
        val cancellationSignal: CancellationSignal? = this.payload as CancellationSignal?
        val errorType: String =
          if (e !is GmsApiException || !CredentialProviderBaseController.retryables.contains(e.statusCode)) {
            "CREATE_UNKNOWN"
          } else {
            "CREATE_INTERRUPTED"
          }
        val exception: CreateCredentialException = CredentialProviderBaseController.createCredentialExceptionTypeToException(
            errorType,
            "During save password, found password failure response from one tap " + e.message
        )
        // The executor is read now, but the callback is read by reflection inside the task when it
        // runs. A field with a different name throws NoSuchFieldException.
        if (!CredentialProviderPlayServicesImpl.cancellationReviewer(cancellationSignal)) {
          (controllerField(passwordController, "executor") as Executor).execute {
              (controllerField(passwordController, "callback") as CredentialManagerCallback<*, CreateCredentialException>)
                  .onError(exception)
          }
        }
      }

      2 -> {
        val publicKeyController: CredentialProviderCreatePublicKeyCredentialController =
            this.owner as CredentialProviderCreatePublicKeyCredentialController
        val cancellationSignal: CancellationSignal? = this.payload as CancellationSignal?
        val errorType: String =
          if (e !is GmsApiException || !CredentialProviderBaseController.retryables.contains(e.statusCode)) {
            "CREATE_UNKNOWN"
          } else {
            "CREATE_INTERRUPTED"
          }
        val exception: CreateCredentialException = CredentialProviderBaseController.createCredentialExceptionTypeToException(
            errorType,
            "During create public key credential, fido registration failure: " + e.message
        )
        // Same reflective delivery as kind 1, using "create public key" wording in the message.
        if (!CredentialProviderPlayServicesImpl.cancellationReviewer(cancellationSignal)) {
          (controllerField(publicKeyController, "executor") as Executor).execute {
              (controllerField(publicKeyController, "callback") as CredentialManagerCallback<*, CreateCredentialException>)
                  .onError(exception)
          }
        }
      }

      3 -> {
        val signInIntentController: CredentialProviderGetSignInIntentController =
            this.owner as CredentialProviderGetSignInIntentController
        val cancellationSignal: CancellationSignal? = this.payload as CancellationSignal?
        val errorType: String =
          if (e !is GmsApiException || !CredentialProviderBaseController.retryables.contains(e.statusCode)) {
            "GET_NO_CREDENTIALS"
          } else {
            "GET_INTERRUPTED"
          }
        val exception: GetCredentialException = CredentialProviderBaseController.getCredentialExceptionTypeToException(
            errorType,
            "During get sign-in intent, failure response from one tap: " + e.message
        )
        if (!CredentialProviderPlayServicesImpl.cancellationReviewer(cancellationSignal)) {
          // The sign-in intent controller exposes its executor and callback directly, so no
          // reflection is needed.
          signInIntentController.executor.execute {
              signInIntentController.callback.onError(exception)
          }
        }
      }

      else -> {
        // `owner` is the executor and `payload` the callback; this branch has no cancellation
        // check and no retryable mapping.
        val executor: Executor = this.owner as Executor
        val callback = this.payload as CredentialManagerCallback<*, SignalCredentialUnknownException>
        val message: String? = e.message
        // The message is passed through, so an exception without a message produces a null
        // message.
        val exception = SignalCredentialUnknownException(message?.toString())
        executor.execute { callback.onError(exception) }
      }
    }
  }

  // The create controllers keep their executor and callback private.
  private fun controllerField(controller: Any, name: String): Any? =
      controller.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(controller)

  override fun test(t: Any): Boolean {
    // Passes when `t` ranks at or above `payload` under the owner's comparator. For example,
    // compare returning 0 or 1 gives true, and -1 gives false.
    return (this.owner as Comparator<Any?>).compare(t, this.payload) >= 0
  }
}
