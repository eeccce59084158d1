/*
 * Pairs a Uri with a title; only the Uri has a getter.
 */
package ads;

import android.net.Uri;

public class UriHolder {
    private Uri uri;
    private String title;
    public UriHolder(Uri uri, String title) {
        this.uri = uri;
        this.title = title;
    }
    public Uri getUri() { return uri; }
}
