package com.jalribex.teethcare.utils;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A small snackbar: a full-width text bar added at the bottom of the given RelativeLayout. Only one
 * bar is shown at a time; showing a new one removes the previous one.
 */
public class SnackbarUtils {
    /**
     * Shown until dismiss() is called.
     */
    public static final int LENGTH_INDEFINITE = -2;

    /**
     * This is static so that show() on any instance, and the static dismiss(), find the one bar on
     * screen.
     */
    private static TextView shownBar;

    private final RelativeLayout parent;
    private String message = "";
    private int bgColor = 0xFF323232;
    private int bottomMargin = 0;
    private int duration = LENGTH_INDEFINITE;

    private SnackbarUtils(RelativeLayout parent) {
        this.parent = parent;
    }

    public static SnackbarUtils with(RelativeLayout parent) {
        return new SnackbarUtils(parent);
    }

    public SnackbarUtils setMessage(String message) {
        this.message = message;
        return this;
    }

    public SnackbarUtils setBgColor(int color) {
        bgColor = color;
        return this;
    }

    /**
     * Gap in pixels between the bar and the bottom of the parent.
     */
    public SnackbarUtils setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
        return this;
    }

    /**
     * -2 keeps the bar until dismiss(); a positive value is a time in milliseconds.
     */
    public SnackbarUtils setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public void show() {
        // This removes the previous bar even when it belongs to another parent.
        dismiss();
        final TextView bar = new TextView(parent.getContext());
        // Padding is in raw pixels, so the bar's height depends on screen density.
        bar.setPadding(32, 28, 32, 28);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(bgColor);
        bar.setText(message);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = bottomMargin;
        parent.addView(bar, lp);
        shownBar = bar;
        // Only a positive duration starts a timer. Zero, -2 and any other negative value keep the
        // bar until dismiss().
        if (duration > 0) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A later show() may already have replaced this bar. Only the bar that is
                    // still current is dismissed, so the new one stays.
                    if (shownBar == bar)
                        dismiss();
                }
            }, duration);
        }
    }

    /**
     * Removes the bar currently shown. Does nothing when none is shown.
     */
    public static void dismiss() {
        // The bar may already be detached from its parent. The reference is cleared either way.
        if (shownBar != null && shownBar.getParent() != null)
            ((ViewGroup) shownBar.getParent()).removeView(shownBar);
        shownBar = null;
    }
}
