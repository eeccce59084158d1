/*
 * Forwards each call unchanged to the matching Drawable method, in a class that holds only static
 * members. wrap returns its argument as is. unwrap removes one WrappingDrawable layer through
 * getWrapped and returns any other drawable unchanged.
 */
package o;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public abstract class DrawableHelper {

    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static void clearColorFilter(Drawable drawable) {
        drawable.clearColorFilter();
    }

    public static int getLayoutDirection(Drawable drawable) {
        return drawable.getLayoutDirection();
    }

    public static boolean isAutoMirrored(Drawable drawable) {
        return drawable.isAutoMirrored();
    }

    public static void setAutoMirrored(Drawable drawable, boolean mirrored) {
        drawable.setAutoMirrored(mirrored);
    }

    public static void setHotspot(Drawable drawable, float x, float y) {
        drawable.setHotspot(x, y);
    }

    public static void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setHotspotBounds(left, top, right, bottom);
    }

    public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
        return drawable.setLayoutDirection(layoutDirection);
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }

    public static void setTintList(Drawable drawable, ColorStateList tintList) {
        drawable.setTintList(tintList);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode mode) {
        drawable.setTintMode(mode);
    }

    /**
     * Only one layer is removed, so a WrappingDrawable nested inside another comes back still
     * wrapped.
     */
    public static Drawable unwrap(Drawable drawable) {
        return !(drawable instanceof WrappingDrawable) ? drawable : ((WrappingDrawable) drawable).getWrapped();
    }
}
