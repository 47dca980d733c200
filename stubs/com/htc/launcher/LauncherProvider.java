// Stand-in for the launcher's settings provider (authority com.htc.launcher.settings), which
// belongs to the launcher, a program outside this code. It keeps only the widget_item_types table.
package com.htc.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class LauncherProvider extends ContentProvider {
    private static final String TABLE = "widget_item_types";
    private static final Uri CONTENT_URI = Uri.parse("content://com.htc.launcher.settings/" + TABLE);

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * widget_item_types/<id> selects that row, as its callers give no selection of their own; the
     * notify parameter is ignored.
     */
    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() < 2 ? selection : "_id=?";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() < 2 ? selectionArgs : new String[] { uri.getLastPathSegment() };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE, values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "launcher.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, parent_id INTEGER,"
                    + " item_category INTEGER, package_name TEXT, plugin_classname TEXT,"
                    + " layout_resource INTEGER, widget_name TEXT, icon_resource INTEGER,"
                    + " text_resource INTEGER, span_x INTEGER, span_y INTEGER, extra_properties BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
