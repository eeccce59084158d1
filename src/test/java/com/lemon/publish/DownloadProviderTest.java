/*
 * Tests the download content provider through the app's ContentResolver. A row keyed by url is
 * inserted, its path is updated, and the row is deleted through the table URI, each step checked
 * by querying the path back. A second test checks that an unknown URI writes nothing and answers
 * queries with no cursor.
 */
package com.lemon.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri table = Uri.parse("content://tqwuzilianzhu/tqwuzilianzhu");

    private String onlyPath(Uri uri) {
        try (Cursor c = resolver.query(uri, new String[] {"path"}, "url = ?", new String[] {"http://a/x.apk"}, null)) {
            if (c == null) {
                return null;
            }
            return c.moveToFirst() ? c.getString(0) : "none";
        }
    }

    @Test
    public void rowsGoInChangeAndGoOutThroughTheContentUri() {
        ContentValues row = new ContentValues();
        row.put("url", "http://a/x.apk");
        row.put("path", "/sdcard/x.apk");
        // The first insert into the empty table gets id 1.
        assertEquals(1, ContentUris.parseId(resolver.insert(table, row)));
        assertEquals("/sdcard/x.apk", onlyPath(table));

        ContentValues moved = new ContentValues();
        moved.put("path", "/sdcard/y.apk");
        // The update must touch exactly one row.
        assertEquals(1, resolver.update(table, moved, "url = ?", new String[] {"http://a/x.apk"}));
        assertEquals("/sdcard/y.apk", onlyPath(table));

        assertEquals(1, resolver.delete(table, "url = ?", new String[] {"http://a/x.apk"}));
        assertEquals("none", onlyPath(table));
    }

    @Test
    public void anUnknownUriDoesNothing() {
        Uri other = Uri.parse("content://tqwuzilianzhu/other");
        ContentValues row = new ContentValues();
        row.put("url", "http://a/x.apk");
        // An insert on the unknown URI must be ignored, so the real table still holds no row and
        // the query returns "none".
        resolver.insert(other, row);
        assertNull(onlyPath(other));
        assertEquals("none", onlyPath(table));
    }
}
