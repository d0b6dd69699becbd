/*
 * Draws its text over the image in white bold, sized to half the smaller side and centred both
 * ways on top of whatever the ImageView draws.
 */
package com.jalribex.teethcare.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image with a text (the countdown number) drawn centered over it.
 */
public class CountDownmageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public CountDownmageView(Context context) {
        this(context, null);
    }

    public CountDownmageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    public void setText(String text) {
        // Null is stored as empty text, so onDraw never gets null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size follows the view on each draw: a 120x80 view gets 40 px text. Subtracting half of
        // descent plus ascent shifts the baseline so the glyphs are centred vertically rather than
        // sitting on the centre line.
        paint.setTextSize(Math.min(getWidth(), getHeight()) / 2f);
        canvas.drawText(text, getWidth() / 2f,
                getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
