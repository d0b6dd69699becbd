/*
 * Draws a progress ring sized to the smaller side of the view, with the percent as an arc sweeping
 * clockwise from the top. Each setter stores its value and redraws.
 */
package com.jalribex.teethcare.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress: a grey ring with a coloured arc for the percent and "NN%" in the middle.
 * Text version 1 (wrong brushing) hides the text and leaves only the ring and arc.
 */
public class RxRoundProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;
    private int progressColor = Color.parseColor("#5680B8");
    /**
     * Text is drawn only when this is 0.
     */
    private int textVersion;

    public RxRoundProgress(Context context) {
        this(context, null);
    }

    public RxRoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(int percent) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0, so the arc never exceeds a full
        // circle.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public int getPercent() {
        return percent;
    }

    public void setCricleProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setTextVersion(int textVersion) {
        this.textVersion = textVersion;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is a twelfth of the smaller side and the radius is pulled in by half a stroke so
        // the ring stays inside the view: for 240 px, stroke 20 and r 110.
        float size = Math.min(getWidth(), getHeight()), stroke = size / 12;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = (size - stroke) / 2;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawOval(oval, paint);
        paint.setColor(progressColor);
        // Starts at -90 degrees, the top, and sweeps clockwise; 25 percent gives 90 degrees.
        canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
        if (textVersion == 0) {
            paint.setStyle(Paint.Style.FILL);
            // Text height is a fifth of the smaller side; style becomes FILL for solid digits, and
            // the next draw sets STROKE again before the ring.
            paint.setTextSize(size / 5);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
