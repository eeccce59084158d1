package common;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a sprite sheet of digits into single sprites and lays a number out with them.
 */
public class NumberSheet {

    /** A sprite and its place in the sheet. */
    public static class Glyph {
        public int index;
        public Bitmap bitmap;
    }

    /** Cuts the sheet into cols x rows equal sprites, row by row. */
    public static List sliceSheet(Bitmap sheet, int cols, int rows) {
        List sprites = new ArrayList(cols * rows);
        int w = sheet.getWidth() / cols;
        int h = sheet.getHeight() / rows;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                sprites.add(Bitmap.createBitmap(sheet, c * w, r * h, w, h));
            }
        }
        return sprites;
    }

    /** The sprite of each digit of text, in order; the list may be changed by the caller. */
    public static List layout(String text, List digitSprites) {
        List line = new ArrayList(text.length());
        for (int i = 0; i < text.length(); i++) {
            line.add(digitSprites.get(text.charAt(i) - '0'));
        }
        return line;
    }
}
