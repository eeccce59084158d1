package o;

import android.graphics.drawable.Drawable;

/**
 * A drawable that wraps another one.
 */
public interface WrappingDrawable {
    Drawable getWrapped();
}
