package compat;

import android.view.WindowManager;

public class CutoutCompat {
    /** mode is one of the LAYOUT_IN_DISPLAY_CUTOUT_MODE_ values (API 28). */
    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
