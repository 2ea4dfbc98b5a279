/*
 * Keeps the gallery-picked bitmap in one static field, shared within the app's process.
 */
package com.velvetix.screenguard.yp;

import android.graphics.Bitmap;

public class Global_variable {
    /**
     * The image picked from the gallery; ScreenGuardService draws it while
     * PrefData.getWindowImage_Gallary is set.
     */
    public static Bitmap bitmap_glry;
}
