package com.calvenia.vpn;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * A content provider used only to run set-up code early: Android creates providers before
 * Application.onCreate. It serves no data, so every data call answers nothing.
 */
public abstract class InitProvider extends ContentProvider {

    /**
     * Subclasses call this first and stop when it returns false.
     */
    @Override
    public boolean onCreate() {
        return getContext() != null;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
