/*
 * Reads the display size in pixels from the context's resources; width and height come from the
 * same DisplayMetrics.
 */
package com.lorderel.browser.common;

import android.content.Context;

public class ScreenUtils {

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
