/*
 * Exposes one SQLite table through a ContentProvider, with the database opened from the
 * DownloadDbHelper built in onCreate. Each of query, insert, delete and update asks uriMatcher for
 * a code and touches the table only for code 10. Any other URI gets null or 0 back.
 */
package com.lemon.publish;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import data.DownloadDbHelper;

public class DownloadProvider extends ContentProvider {

    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The authority and the table name share one string, so the URI path segment is also the SQL
     * table name.
     */
    public static String authority = "tqwuzilianzhu";
    public static String tableName = "tqwuzilianzhu";

    static{
        uriMatcher.addURI(authority,tableName,10);
    }

    /**
     * Set in onCreate, so it is null until the system creates the provider. Each operation gets a
     * readable or writable database from it on every call.
     */
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DownloadDbHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int matchCode = uriMatcher.match(uri);
        switch (matchCode) {
            case 10: //table
                // Selection, arguments and sort order pass straight through. Grouping and having
                // are always null.
                return db.query(tableName,projection,selection,selectionArgs,null,null,sortOrder);
            default:
                break;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int matchCode = uriMatcher.match(uri);
        switch (matchCode) {
            case 10: //table
                // "_id" is passed as the null-column hack, so an empty ContentValues still inserts
                // a row, with _id set to NULL.
                long id = db.insert(tableName,"_id",values);
                // SQLiteDatabase.insert returns -1 on failure. Otherwise, say for id 5, the result
                // is the request URI with "/5" appended. That URI no longer matches code 10 if it
                // is passed back to this provider.
                return id == -1 ? null : ContentUris.withAppendedId(uri, id);
            default:
                break;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int matchCode = uriMatcher.match(uri);
        switch (matchCode) {
            case 10: //table
                // Returns the number of rows deleted, or 0 for an unmatched URI.
                return db.delete(tableName,selection,selectionArgs);
            default:
                break;
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int matchCode = uriMatcher.match(uri);
        switch (matchCode) {
            case 10: //table
                // Returns the number of rows changed, or 0 for an unmatched URI.
                return db.update(tableName,values,selection,selectionArgs);
            default:
                break;
        }
        return 0;
    }

}
