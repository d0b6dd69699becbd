/*
 * Image view that splits its width into six equal cells and keeps a 10-pixel-tall rectangle for
 * each as public fields, rebuilt whenever the size changes. Drawing is left to ImageView.
 */
package com.jalribex.teethcare.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageViewColorCard extends AppCompatImageView {

    /**
     * Null until the first onSizeChanged, so readers must wait for layout.
     */
    public RectF rectf1, rectf2, rectf3, rectf4, rectf5, rectf6;//六区域
    float cell_width = 0;//每个区域的宽度


    public ImageViewColorCard(Context context) {
        super(context);
    }

    public ImageViewColorCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewColorCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onSizeChanged(int w ,int h ,int oldw ,int oldh) {

        super.onSizeChanged(w,h,oldw,oldh);

        // Integer division before the float assignment: width 100 gives 16, so the cells end at 96
        // and the last 4 pixels fall outside them.
        cell_width = w / 6;

        // Each later cell starts one pixel past the previous end; with width 100, rectf2 spans 17
        // to 32.
        rectf1 = new RectF(0, 0, cell_width,10);
        rectf2 = new RectF(cell_width +1, 0, cell_width * 2,10);
        rectf3 = new RectF(cell_width * 2 +1, 0, cell_width * 3, 10);
        rectf4 = new RectF(cell_width * 3 +1, 0, cell_width * 4,10);
        rectf5 = new RectF(cell_width * 4 +1, 0, cell_width * 5, 10);
        rectf6 = new RectF(cell_width * 5 +1, 0, cell_width * 6, 10);

    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

    }



}
