package com.calvenia.uikit.util;

import com.blankj.utilcode.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileIOUtils {
    private FileIOUtils() {
    }

    /**
     * Reads an asset (a path relative to the assets root, e.g. "app/p") whole. Returns null when
     * it is missing or unreadable.
     */
    public static byte[] readBytes(String assetPath) {
        try (InputStream in = Utils.getApp().getAssets().open(assetPath)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
