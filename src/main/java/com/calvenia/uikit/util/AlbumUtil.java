package com.calvenia.uikit.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class AlbumUtil {
    /**
     * Process-wide counter in album file names, so two saves in the same millisecond differ.
     */
    public static final AtomicInteger sequence = new AtomicInteger();

    private AlbumUtil() {
    }
}
