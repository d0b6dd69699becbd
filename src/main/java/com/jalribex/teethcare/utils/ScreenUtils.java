package com.jalribex.teethcare.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, taken from the context's display metrics.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        // The metrics are read on every call, so the result follows the current configuration and
        // orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
