package com.calvenia.core.compat;

import android.net.Uri;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens file streams for both plain paths and content:// URIs (what the system pickers and
 * MediaStore hand out).
 */
public final class FileStreamCompat {
    private FileStreamCompat() {
    }

    public static InputStream openInputStream(String path) throws IOException {
        if (path != null && path.startsWith("content://")) {
            InputStream in = Utils.getApp().getContentResolver().openInputStream(Uri.parse(path));
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            return in;
        }
        return new FileInputStream(path);
    }

    /** Missing parent folders are created first. */
    public static OutputStream openOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("Cannot create folder " + parent);
        }
        return new FileOutputStream(file);
    }
}
