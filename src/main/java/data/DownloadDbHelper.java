/*
 * Opens a SQLite file named download.db at schema version 1, which holds one table of rows with an
 * autoincrement id, a URL and a path.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind DownloadProvider: one table of downloads.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so the table is created once per
        // install.
        db.execSQL("CREATE TABLE tqwuzilianzhu (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
