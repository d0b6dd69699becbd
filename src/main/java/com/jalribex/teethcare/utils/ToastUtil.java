/*
 * Shows a string resource as a short or long toast on the given context, making a new Toast for
 * each call.
 */
package com.jalribex.teethcare.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a string resource as a toast.
 */
public class ToastUtil {

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
