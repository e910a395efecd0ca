package com.calvenia.core.utils;

/**
 * App folders, worked out once by their first user and then shared (the download folder by the
 * downloader, the album folder by the image saver).
 */
public final class PathUtil {
    public static String downloadPath;
    public static String albumDir;

    private PathUtil() {
    }
}
