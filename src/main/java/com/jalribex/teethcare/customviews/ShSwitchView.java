/*
 * Renders a pill-shaped track and a white knob whose horizontal place comes from knobPos, which
 * setOn either sets directly or animates over 200 ms. The on flag changes at once, so isOn and the
 * listener see the new state while the knob is still moving. Every touch is consumed while
 * enabled, and the release becomes performClick, which does the toggle.
 */
package com.jalribex.teethcare.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn on a Canvas. A tap toggles it and notifies the listener; setOn from code
 * does not notify. Taps are ignored while disabled.
 */
public class ShSwitchView extends View {
    private static final int ON_COLOR = Color.parseColor("#5680B8");
    private static final int OFF_COLOR = Color.parseColor("#D5D5D5");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private float knobPos; // 0 = off, 1 = on
    private ValueAnimator animator;
    private OnSwitchStateChangeListener listener;

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(View view, boolean isOn);
    }

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        setOn(on, false);
    }

    /** animated: the knob slides to its new place instead of jumping. */
    public void setOn(boolean on, boolean animated) {
        this.on = on;
        // A running slide is cancelled and the new one starts from the current knobPos, so a quick
        // second tap reverses smoothly from mid-way.
        if (animator != null) animator.cancel();
        float target = on ? 1f : 0f;
        if (animated) {
            animator = ValueAnimator.ofFloat(knobPos, target).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    knobPos = (Float) a.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            knobPos = target;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        // Only the release toggles; consuming the whole gesture keeps down and move events from
        // going further.
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        if (isEnabled()) {
            // The listener is called after on is updated, so it gets the new state.
            setOn(!on, true);
            if (listener != null) listener.onSwitchStateChange(this, on);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Default 51x31 dp scaled by density: on a 2.0 screen 102x62 px, unless the parent's spec
        // dictates otherwise.
        setMeasuredDimension(resolveSize((int) (51 * d), widthMeasureSpec),
                resolveSize((int) (31 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(on ? ON_COLOR : OFF_COLOR);
        // The disabled track is drawn at half alpha; the knob is not, because setColor(WHITE)
        // resets alpha to opaque.
        if (!isEnabled()) paint.setAlpha(128);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob centre moves from r to w minus r: in a 102x62 view at knobPos 0.5, x = 31 + 40
        // * 0.5 = 51. Its radius is r minus h/16, leaving a margin inside the track.
        canvas.drawCircle(r + (w - h) * knobPos, r, r - h / 16, paint);
    }
}
