/*
 * Stands in for any content authority in tests. Each query returns the cursor stored in CURSORS
 * under the uri's string form, ignoring projection, selection and order, and every write changes
 * nothing.
 */
package com.uzmap.pkg.uzcore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * A test's content provider: each query gets the cursor the test put under its uri.
 */
public class CursorProvider extends ContentProvider {
    /**
     * Static, so entries outlive a test until replaced; a uri with no entry queries to null.
     */
    public static final Map<String, Cursor> CURSORS = new HashMap<String, Cursor>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return CURSORS.get(uri.toString());
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
