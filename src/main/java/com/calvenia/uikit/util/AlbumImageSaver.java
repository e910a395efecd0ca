/*
 * Saves a bitmap into the device photo album as a one-shot RxJava Single source, emitting the
 * saved image's Uri or an error. Before Android Q it writes a real file under the public DCIM
 * directory, or an app-private album directory when external storage is not mounted, and then
 * broadcasts a media-scan request. From Q on it inserts a MediaStore row and streams the
 * compressed bitmap into it. Both branches only set a local uri, and a single check at the end
 * turns it into success or error.
 */
package com.calvenia.uikit.util;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.core.compat.FileStreamCompat;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.core.utils.PathUtil;
import com.stridedrift.silver.R;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public final class AlbumImageSaver implements SingleOnSubscribe<Uri> {
    public final Bitmap    bitmap;
    /**
     * Drives the compression codec, the file extension and, from Q on, the MIME type.
     */
    public final Bitmap.CompressFormat format;

    public AlbumImageSaver(Bitmap.CompressFormat format, Bitmap bitmap) {
        this.format = format;
        this.bitmap = bitmap;
    }

    @Override
    public final void subscribe(SingleEmitter<Uri> emitter) {
        Uri uri;
        // Stays null for any format the switch does not list, and the name then gets no extension.
        String ext = null;
        switch (format) {
            case JPEG: {
                ext = ".jpg";
                break;
            }
            case PNG: {
                ext = ".png";
                break;
            }
            case WEBP:
            case WEBP_LOSSY:
            case WEBP_LOSSLESS: {
                ext = ".webp";
                break;
            }
        }
        // The value lies in 0..9999 and "%04d" pads it, so 42 becomes "0042" and a name looks like
        // "<millis>-0042-7.jpg". The shared sequence counter keeps two saves in the same
        // millisecond apart even when their random parts match.
        int random = (int) (Math.random() * 10000);
        String name = System.currentTimeMillis() + "-" + I18nUtil.format("%04d", random) + "-" + AlbumUtil.sequence.getAndIncrement();
        if (!TextUtils.isEmpty(ext)) {
            name += ext;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            final File dir;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            } else {
                // Computed once and cached in the shared static, so later saves reuse it. A null
                // files dir joins onto "", giving a relative path.
                if (TextUtils.isEmpty(PathUtil.albumDir)) {
                    File filesDir = Utils.getApp().getFilesDir();
                    PathUtil.albumDir = PathUtils.join(filesDir == null ? "" : filesDir.getAbsolutePath(), "app/album");
                }
                dir = new File(PathUtil.albumDir);
            }
            // The configured album folder sits between the base directory and the name, giving
            // base/<albumDirName>/<name>.
            String relPath = PathUtils.join(CentralHub.getService(IConfigProvider.class).getAlbumDirName(), name);
            final File file = new File(dir, relPath);
            // Creates the parent folders and an empty file before any stream is opened on it.
            FileUtils.createOrExistsFile(file);

            try (OutputStream os = FileStreamCompat.openOutputStream(file)) {
                // Quality 100 gives the highest setting for lossy formats; PNG is lossless and
                // ignores it.
                boolean compressed = bitmap.compress(format, 100, os);
                if (file.exists()) {
                    // 最后通知图库系统更新
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.parse("file://" + file.getAbsolutePath()));
                    Utils.getApp().sendBroadcast(mediaScanIntent);
                }
                // A false compress leaves an empty or partial file, which counts as failure.
                uri = compressed ? Uri.fromFile(file) : null;
            } catch (IOException e) {
                uri = null;
            }
        } else {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
            // The media store takes only a concrete type: image/jpeg, image/png or image/webp.
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + format.name().toLowerCase(Locale.ROOT).replaceFirst("_.*", ""));
            final Uri contentUri;
            // Chooses the external images volume when it is mounted, otherwise the internal one.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            // Puts the image under DCIM/<albumDirName>, the same folder layout as the pre-Q
            // branch.
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, PathUtils.join(Environment.DIRECTORY_DCIM, CentralHub.getService(IConfigProvider.class).getAlbumDirName()));
            final Uri insertedUri = Utils.getApp().getContentResolver().insert(contentUri, values);
            if (insertedUri != null) {
                try (OutputStream os = Utils.getApp().getContentResolver().openOutputStream(insertedUri)) {
                    // A null stream from the resolver counts the same as a failed compress.
                    if (os != null && bitmap.compress(format, 100, os)) {
                        uri = insertedUri;
                    } else {
                        uri = null;
                    }
                } catch (IOException e) {
                    uri = null;
                    Log.e("com.calvenia.uikit.util.AlbumUtil", e.getLocalizedMessage(), e);
                }
                // A failed write leaves no empty entry in the album.
                if (uri == null) {
                    Utils.getApp().getContentResolver().delete(insertedUri, null, null);
                }
            } else {
                uri = null;
            }
        }
        // Every failure path ends here with the same localized message, and the emitter gets
        // exactly one terminal event.
        if (uri == null) {
            String failedToSaveFile = Utils.getApp().getString(R.string.uikit_save_file_failed);
            emitter.onError(new Exception(failedToSaveFile));
        } else {
            emitter.onSuccess(uri);
        }
    }
}
