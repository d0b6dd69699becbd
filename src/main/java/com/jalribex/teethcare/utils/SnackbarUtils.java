package com.jalribex.teethcare.utils;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A small snackbar without the design library: a full-width text bar added at the bottom of the
 * given parent (or of its parent when the view is not a ViewGroup). Only one bar is shown at a
 * time; showing a new one removes the previous one.
 */
public class SnackbarUtils {

    /**
     * Shown until dismiss() is called.
     */
    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;
    private static final int LENGTH_LONG = 0;
    private static final int SHORT_MILLIS = 1500;
    private static final int LONG_MILLIS = 2750;

    /**
     * The bar currently shown, if any.
     */
    private static WeakReference<View> sShownBar;

    private final WeakReference<View> mParent;
    private String mMessage = "";
    private int mBgColor = 0xFF323232;
    private int mBottomMargin = 0;
    private int mDuration = LENGTH_SHORT;

    private SnackbarUtils(View parent) {
        mParent = new WeakReference<View>(parent);
    }

    public static SnackbarUtils with(View parent) {
        return new SnackbarUtils(parent);
    }

    public SnackbarUtils setMessage(String message) {
        mMessage = message;
        return this;
    }

    public SnackbarUtils setBgColor(int color) {
        mBgColor = color;
        return this;
    }

    /**
     * Gap in pixels between the bar and the bottom of the parent.
     */
    public SnackbarUtils setBottomMargin(int bottomMargin) {
        mBottomMargin = bottomMargin;
        return this;
    }

    /**
     * -2 keeps the bar until dismiss(), -1 and 0 are the usual short and long times, and a
     * positive value is a time in milliseconds.
     */
    public SnackbarUtils setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public void show() {
        View parent = mParent.get();
        if (parent == null)
            return;
        ViewGroup container = null;
        if (parent instanceof ViewGroup) {
            container = (ViewGroup) parent;
        } else {
            ViewParent viewParent = parent.getParent();
            if (viewParent instanceof ViewGroup)
                container = (ViewGroup) viewParent;
        }
        if (container == null)
            return;
        dismiss();

        final TextView bar = new TextView(parent.getContext());
        int padH = dp(parent, 16);
        int padV = dp(parent, 14);
        bar.setPadding(padH, padV, padH, padV);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setTextColor(Color.WHITE);
        bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bar.setBackgroundColor(mBgColor);
        bar.setText(mMessage);
        container.addView(bar, createLayoutParams(container));
        sShownBar = new WeakReference<View>(bar);

        int millis = mDuration;
        if (mDuration == LENGTH_SHORT)
            millis = SHORT_MILLIS;
        else if (mDuration == LENGTH_LONG)
            millis = LONG_MILLIS;
        if (mDuration != LENGTH_INDEFINITE && millis > 0) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    remove(bar);
                }
            }, millis);
        }
    }

    /**
     * Removes the bar currently shown. Does nothing when none is shown.
     */
    public static void dismiss() {
        if (sShownBar == null)
            return;
        View bar = sShownBar.get();
        sShownBar = null;
        if (bar != null)
            remove(bar);
    }

    private static void remove(View bar) {
        ViewParent viewParent = bar.getParent();
        if (viewParent instanceof ViewGroup)
            ((ViewGroup) viewParent).removeView(bar);
        if (sShownBar != null && sShownBar.get() == bar)
            sShownBar = null;
    }

    private ViewGroup.LayoutParams createLayoutParams(ViewGroup container) {
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = mBottomMargin;
            return lp;
        }
        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            lp.bottomMargin = mBottomMargin;
            return lp;
        }
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = mBottomMargin;
        return lp;
    }

    private static int dp(View view, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                view.getResources().getDisplayMetrics());
    }
}
