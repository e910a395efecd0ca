/*
 * Downloads files into a directory under the app's files dir and tracks finished files as database
 * records that hold a path relative to that directory. startDownload serves one caller at a time.
 * It drops records whose file is gone, answers from a surviving record, attaches the caller to a
 * transfer already running for the URL, or starts a new network transfer registered in tasksByUrl.
 * Each caller is one block of its task, addressed by a "<url>_<block id>" key, and cancelling the
 * last block disposes the transfer. download instead hands out numeric ids and starts work later
 * on the single-thread scheduler, where cancelById can stop it.
 */
package com.calvenia.datacenter.services.download;

import android.text.TextUtils;

import androidx.room.RoomDatabase;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.core.utils.PathUtil;
import com.calvenia.core.utils.FlagResetAction;
import com.calvenia.datacenter.db.BaseDatabaseHelper;
import com.calvenia.datacenter.db.DatabaseException;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpBuilderMapper;
import com.calvenia.datacenter.http.HttpTimeoutInterceptor;
import com.calvenia.datacenter.http.HttpWrapper;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.repository.DownloadProgressListener;
import com.calvenia.datacenter.repository.ErrorCallback;
import com.calvenia.datacenter.services.download.db.DownloadDatabase;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;
import com.calvenia.datacenter.services.download.db.entity.TRecord;
import com.calvenia.third.login.compat.DatabaseLookup;
import com.stridedrift.silver.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.completable.CompletableObserveOn;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleResumeNext;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloaderImpl implements IDownloader {

   public static volatile DownloaderImpl instance;

   /**
    * Holds at most one running transfer per URL; every access here is inside
    * synchronized(tasksByUrl).
    */
   public final HashMap<String, DownloadingTask> tasksByUrl = new HashMap<>();
   /**
    * Holds ids handed out by download, guarded by synchronizing on the map itself; cancelById
    * removes an entry as it cancels it.
    */
   public final HashMap<Long, DownloadWrapper> wrappersById = new HashMap<>();
   /**
    * Taken with getAndIncrement, so ids start at 1 and rise by one per call to download.
    */
   public final AtomicLong nextId = new AtomicLong(1L);

   public final String downloadDir;

   /**
    * Fills the shared PathUtil.downloadPath when it is empty; a null files dir joins an empty
    * string with "app/download". The directory is then fixed for this instance even if the static
    * changes later.
    */
   public DownloaderImpl() {
      if (TextUtils.isEmpty(PathUtil.downloadPath)) {
         File filesDir = Utils.getApp().getFilesDir();
         PathUtil.downloadPath = PathUtils.join(filesDir == null ? "" : filesDir.getAbsolutePath(), "app/download");
      }
      this.downloadDir = PathUtil.downloadPath;

      // Runs DatabaseLookup kind 14 once on Schedulers.single(), the scheduler later record work
      // also uses; the subscription is bound to no lifecycle, its value is discarded and errors go
      // to ErrorCallback kind 11.
      DownloadDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
      DatabaseLookup openTask = new DatabaseLookup(helper, 14);
      Single initSingle = new SingleCreate<>(openTask).subscribeOn(Schedulers.single());

      SingleSubscribeProxy singleSubscribeProxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(initSingle);
      ErrorCallback errorCallback = new ErrorCallback(11);
      singleSubscribeProxy.subscribe(Functions.emptyConsumer(), errorCallback);
   }

   @Override
   public final String getDownloadedFilePath(String url) {
      // The record knows the file's media type, so a file of any type is found.
      RoomDatabase db = DownloadDatabaseHelper.getInstance().database;
      // A missing database or record gives null; the stored path is relative and is resolved
      // against downloadDir.
      TRecord record = db == null ? null : ((DownloadDatabase) db).recordDao().findByUrl(url);
      String dstPath = record == null ? null : PathUtils.join(this.downloadDir, record.getPath());
      // A record whose file was deleted also yields null, but unlike removeStaleRecord the record
      // stays in place.
      return dstPath != null && FileUtils.isFileExists(dstPath) ? dstPath : null;
   }

   @Override
   public final SingleSubscribeOn findRecord(String url) {
      // Returns at once; the lookup runs only when the caller subscribes, on the same
      // single-thread scheduler startDownload uses for its callbacks.
      RecordLookupSubscribe lookupSubscribe = new RecordLookupSubscribe(this, url);
      Single lookupSingle = new SingleCreate<>(lookupSubscribe);
      DownloadDatabaseHelper.getInstance();
      return (SingleSubscribeOn) lookupSingle.subscribeOn(Schedulers.single());
   }

   @Override
   public final long download(String url, String fileName, int mediaType, DownloadProgressListener progressListener, IDownloader.CompletionListener listener) {
      // The wrapper is registered before any work is scheduled, so the returned id is already
      // known to cancelById.
      long wrapperId = this.nextId.getAndIncrement();
      DownloadWrapper wrapper = new DownloadWrapper();
      synchronized(this.wrappersById) {
         this.wrappersById.put(wrapperId, wrapper);
      }

      wrapper.id = wrapperId;
      wrapper.url = url;
      wrapper.completionListener = listener;
      DownloadDatabaseHelper.getInstance();
      Scheduler scheduler = Schedulers.single();
      ObjectHelper.requireNonNull(scheduler, "scheduler is null");
      // A completed Completable observed on Schedulers.single() simply defers
      // ScheduledDownloadAction onto that thread, after this method has returned the id.
      Completable completable = new CompletableObserveOn(Completable.complete(), scheduler);
      ScheduledDownloadAction action = new ScheduledDownloadAction(this, wrapperId, url, fileName, mediaType, progressListener, listener);
      CallbackCompletableObserver observer = new CallbackCompletableObserver(action);
      completable.subscribe(observer);
      // Kept so cancelById can dispose the observer, which stops the action if it has not run yet.
      wrapper.observer = observer;
      return wrapperId;
   }

   /**
    * Returns null when the listener was already called (cached record or failure). Otherwise it
    * returns a key "<url>_<block id>" for cancelBySubTaskKey. Callers take turns, so two callers
    * of one URL can't both find no running task and start two transfers.
    */
   public final synchronized String startDownload(String url, String fileName, int expectedType, IDownloader.ProgressListener progressListener, IDownloader.CompletionListener completionListener) {
      TRecord record;
      try {
         // Runs before the lookups below so a record whose file was deleted is not reported as a
         // finished download.
         this.removeStaleRecord(url);
      } catch (DatabaseException e) {
         completionListener.onFailure(this, e);
         return null;
      }

      try {
         // The name is matched in lower case, so "Song.MP3" and "song.mp3" find the same record;
         // with no name only the URL is used.
         if (fileName != null) {
            BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
            AtomicInteger numOpen = helper.useCount;
            RoomDatabase db = helper.database;
            if (db == null) {
               throw new DatabaseException("DB not open!");
            }

            // The DAO calls in startDownload and removeStaleRecord are each bracketed by an
            // increment and a decrement of the helper's useCount.
            numOpen.getAndIncrement();
            record = ((DownloadDatabase) db).recordDao().findByFileName(fileName.toLowerCase());
            // A record found by name whose file was deleted is dropped too, as removeStaleRecord
            // does for the URL's record.
            if (record != null && !FileUtils.isFileExists(PathUtils.join(this.downloadDir, record.getPath()))) {
               ((DownloadDatabase) db).recordDao().deleteById(record.getId());
               record = null;
            }
            numOpen.getAndDecrement();
         } else {
            record = null;
         }

         // Falls back to the URL when no name was given or the name's record was dropped.
         if (record == null) {
            BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
            AtomicInteger numOpen = helper.useCount;
            RoomDatabase db = helper.database;
            if (db == null) {
               throw new DatabaseException("DB not open!");
            }

            numOpen.getAndIncrement();
            record = ((DownloadDatabase) db).recordDao().findByUrl(url);
            numOpen.getAndDecrement();
         }
      } catch (DatabaseException e) {
         completionListener.onFailure(this, e);
         return null;
      }

      if (record != null) {
         // A finished file of another media type fails the caller instead of being returned, e.g.
         // asking for type 2 when the record holds 1 fails with the wrong-content-type message.
         if (record.getContentType() != expectedType) {
            ApiException e = new ApiException(Utils.getApp().getString(R.string.datacenter_download_wrong_content_type), 0, null);
            completionListener.onFailure(this, e);
            return null;
         }

         String path = record.getPath();
         String dstPath = PathUtils.join(this.downloadDir, path);
         // A cached file is reported synchronously through the listener, and null tells the caller
         // there is nothing to cancel.
         completionListener.onSuccess(this, dstPath);
         return null;
      }

      long taskId;
      synchronized(this.tasksByUrl) {
         // Later callers of a running URL with a matching type share its transfer instead of
         // starting another.
         DownloadingTask downloadingTask = this.tasksByUrl.get(url);
         if (downloadingTask != null) {
            if (downloadingTask.contentType != expectedType) {
               ApiException e = new ApiException(Utils.getApp().getString(R.string.datacenter_download_wrong_content_type), 0, null);
               completionListener.onFailure(this, e);
               return null;
            }

            // join the running download of the same URL
            taskId = downloadingTask.nextBlockId++;
            // Each block keeps its own caller's listeners, so one joined caller can be cancelled
            // alone through the returned key.
            DownloadingTask.DownloadingTaskBlock block = new DownloadingTask.DownloadingTaskBlock(progressListener, completionListener);
            downloadingTask.blocks.put(taskId, block);
            return url + "_" + taskId;
         }
      }

      // The target name comes from buildFilePath, so callers of the same URL and type always aim
      // at the same file.
      String relativePath = buildFilePath(expectedType, url);
      String dstPath = PathUtils.join(this.downloadDir, relativePath);
      RecordLookupSubscribe lookupSubscribe = new RecordLookupSubscribe(this, url);
      // This flag is shared with the progress callback, and FlagResetAction resets it when the
      // pipeline ends by success, error or disposal.
      AtomicBoolean flag = new AtomicBoolean(false);
      androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback progressCallback = new androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback(16,
            flag, lookupSubscribe);
      HttpBuilder builder = new HttpBuilder(url);
      builder.isDownload = true;
      builder.progressListener = progressCallback;
      builder.prepare();
      Integer timeout = builder.timeout;
      // When a timeout is set it is passed as a per-call timeout value; the other parameters are
      // passed as null.
      Single networkSingle = builder.api()
            .download(timeout == null ? null : HttpTimeoutInterceptor.Timeout.CallTimeout.of(timeout.intValue()), null, null, null,
            null, null, null, url);
      HttpBuilderMapper successMapper = new HttpBuilderMapper(builder, 3);
      SingleMap mappedSingle = new SingleMap<>(networkSingle, successMapper);
      HttpBuilderMapper errorMapper = new HttpBuilderMapper(builder, 0);
      // Success values go through HttpBuilderMapper kind 3, and errors are replaced through kind 0
      // before the save step.
      Single handledSingle = new SingleResumeNext<>(mappedSingle, errorMapper);
      Scheduler networkScheduler = Schedulers.io();
      // Subscription and emission both stay on the io scheduler, so the save mapper below also
      // runs there, off the database thread.
      Single countedSingle = HttpWrapper.wrap(handledSingle.subscribeOn(networkScheduler)).observeOn(networkScheduler);
      // fileName is a name, not an expected SHA-256: the file's hash is computed and stored.
      androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback saveMapper = new androidx.credentials.playservices.controllers.identityauth.beginsignin.DispatchCallback(15,
            dstPath, null);
      SingleMap savedSingle = new SingleMap<>(countedSingle, saveMapper);
      FlagResetAction flagResetAction = new FlagResetAction(flag, 3);
      Single finallySingle = new SingleDoFinally<>(savedSingle, flagResetAction);
      DownloadDatabaseHelper.getInstance();
      // Switching to Schedulers.single() puts the success and failure callbacks on the thread used
      // for record lookups.
      Single writeSingle = finallySingle.observeOn(Schedulers.single());
      DownloadSuccessConsumer successConsumer = new DownloadSuccessConsumer(this, url, expectedType, relativePath, dstPath);
      RecordLookupSubscribe failureCallback = new RecordLookupSubscribe(this, url);
      // The task keeps this observer so cancelBySubTaskKey can dispose the whole transfer when its
      // last block goes.
      ConsumerSingleObserver observer = new ConsumerSingleObserver<>(successConsumer, failureCallback);
      writeSingle.subscribe(observer);
      DownloadingTask downloadingTask = new DownloadingTask(observer, expectedType);
      taskId = downloadingTask.nextBlockId++;
      DownloadingTask.DownloadingTaskBlock block = new DownloadingTask.DownloadingTaskBlock(progressListener, completionListener);
      downloadingTask.blocks.put(taskId, block);
      // The task is registered only after the pipeline is subscribed; the method-level lock stops
      // another startDownload for this URL from slipping in between.
      synchronized(this.tasksByUrl) {
         this.tasksByUrl.put(url, downloadingTask);
         return url + "_" + taskId;
      }
   }

   // key format: <url>_<block id>
   public final void cancelBySubTaskKey(String key) {
      // lastIndexOf lets URLs contain underscores, e.g. "a_b_3" splits into URL "a_b" and block 3;
      // a key without an underscore is ignored, and a non-numeric suffix makes Long.parseLong
      // throw NumberFormatException.
      int index = key.lastIndexOf("_");
      if (index == -1) {
         return;
      }

      String url = key.substring(0, index);
      long taskId = Long.parseLong(key.substring(index + 1));
      synchronized(this.tasksByUrl) {
         DownloadingTask downloadingTask = this.tasksByUrl.get(url);
         if (downloadingTask != null) {
            DownloadingTask.DownloadingTaskBlock block = downloadingTask.blocks.remove(taskId);
            // The transfer is disposed and forgotten only once no block remains, so cancelling one
            // of several joined callers leaves it running.
            if (downloadingTask.blocks.size() == 0) {
               DisposableHelper.dispose(downloadingTask.observer);
               this.tasksByUrl.remove(url);
            }

            // Only the cancelled caller is told, with an ApiException of code -1 and the localized
            // cancelled message.
            if (block != null) {
               block.completionListener.onFailure(this, new ApiException(Utils.getApp().getString(R.string.datacenter_http_canceled), -1, null));
            }
         }

      }
   }

   /**
    * Takes the wrappersById lock, then the tasksByUrl lock inside cancelBySubTaskKey; an unknown
    * id does nothing.
    */
   public final void cancelById(long downloadId) {
      synchronized(this.wrappersById) {
         DownloadWrapper wrapper = this.wrappersById.remove(downloadId);
         if (wrapper != null) {
            DisposableHelper.dispose(wrapper.observer);
            // With a task key the failure is reported through that block's listener; otherwise the
            // wrapper's own listener gets the same cancelled error.
            if (wrapper.taskKey != null) {
               this.cancelBySubTaskKey(wrapper.taskKey);
            } else if (wrapper.completionListener != null) {
               wrapper.completionListener.onFailure(this, new ApiException(Utils.getApp().getString(R.string.datacenter_http_canceled), -1, null));
            }

         }
      }
   }

   // Drops the record for the URL when its file no longer exists on disk.
   public final void removeStaleRecord(String url) throws DatabaseException {
      // Throws DatabaseException when the database is not open, and startDownload turns that into
      // a failure for its caller.
      BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
      AtomicInteger numOpen = helper.useCount;
      RoomDatabase database = helper.database;
      if (database == null) {
         throw new DatabaseException("DB not open!");
      }

      numOpen.getAndIncrement();
      TRecord record = ((DownloadDatabase) database).recordDao().findByUrl(url);
      numOpen.getAndDecrement();
      if (record != null) {
         // Record paths are relative to downloadDir, so a record is stale when its joined path has
         // no file.
         String path = PathUtils.join(this.downloadDir, record.getPath());
         if (!FileUtils.isFileExists(path)) {
            helper = DownloadDatabaseHelper.getInstance();
            numOpen = helper.useCount;
            database = helper.database;
            if (database == null) {
               throw new DatabaseException("DB not open!");
            }

            numOpen.getAndIncrement();
            ((DownloadDatabase) database).recordDao().deleteById(record.getId());
            numOpen.getAndDecrement();
         }
      }

   }

   /**
    * Builds the storage path relative to downloadDir. Type 5 keeps the URL's own file name; every
    * other type uses the hex MD5 of the URL's bytes plus the URL's extension, so one URL always
    * maps to one name. For example, type 1 with a URL ending "pic.png" gives "image/" followed by
    * 32 hex digits and ".png".
    */
   public static String buildFilePath(int mediaType, String url) {
      String fileName;
      if (mediaType == 5) {
         fileName = FileUtils.getFileName(url);
      } else {
         // An empty or null URL gives an empty base name, though an extension may still be
         // appended.
         if (url != null && url.length() != 0) {
            byte[] bytes = url.getBytes();
            byte[] digest;
            if (bytes != null && bytes.length > 0) {
               try {
                  MessageDigest md5 = MessageDigest.getInstance("MD5");
                  md5.update(bytes);
                  digest = md5.digest();
               } catch (NoSuchAlgorithmException e) {
                  e.printStackTrace();
                  digest = null;
               }
            } else {
               digest = null;
            }
            fileName = ConvertUtils.bytes2HexString(digest, true);
         } else {
            fileName = "";
         }
         String extension = FileUtils.getFileExtension(url);
         if (!TextUtils.isEmpty(extension)) {
            fileName = fileName + "." + extension;
         }
      }

      String pathBase = null;
      String dirName;
      if (TextUtils.isEmpty(pathBase)) {
         // Each media type gets its own directory: 1 image, 2 video, 3 audio, 4 file, 5 system, 6
         // apk, and any other value other.
         switch(mediaType) {
            case 1:
               dirName = "image";
               break;
            case 2:
               dirName = "video";
               break;
            case 3:
               dirName = "audio";
               break;
            case 4:
               dirName = "file";
               break;
            case 5:
               dirName = "system";
               break;
            case 6:
               dirName = "apk";
               break;
            default:
               dirName = "other";
         }

         return PathUtils.join(dirName, fileName);
      } else {
         switch(mediaType) {
            case 1:
               dirName = "image";
               break;
            case 2:
               dirName = "video";
               break;
            case 3:
               dirName = "audio";
               break;
            case 4:
               dirName = "file";
               break;
            case 5:
               dirName = "system";
               break;
            case 6:
               dirName = "apk";
               break;
            default:
               dirName = "other";
         }

         String dir = PathUtils.join(dirName, null);
         return PathUtils.join(dir, fileName);
      }
   }

   /**
    * Holds per-id state for download: the scheduled-start observer that cancelById disposes, the
    * listener told of a cancel, and, when set, the "<url>_<block id>" key that cancelById forwards
    * to cancelBySubTaskKey.
    */
   public static class DownloadWrapper {
      public String taskKey;
      public String url;
      public long id;
      public IDownloader.CompletionListener completionListener;
      public CallbackCompletableObserver observer;
   }
}
