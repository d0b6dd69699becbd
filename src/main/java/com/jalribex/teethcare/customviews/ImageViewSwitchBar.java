/*
 * Draggable thumb that slides horizontally by changing its left margin inside a LinearLayout,
 * clamped between bounds the caller supplies. ACTION_DOWN records the grab point, each ACTION_MOVE
 * shifts the margin by the finger's offset, and ACTION_UP ends the drag. Each move reports the
 * clamped margin to an optional listener before the new layout params are applied. The parent is
 * told not to intercept touches so that drags reach this view.
 */
package com.jalribex.teethcare.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ImageViewSwitchBar extends AppCompatImageView implements GestureDetector.OnGestureListener {
    GestureDetector mGestureDetector;
    OnThumbMoveListener onThumbMoveListener;

    private float previous_x=0;
    /**
     * Both bounds default to 0, which pins the thumb until setMaxLeftMargin is called.
     */
    int minLeftMargin=0;

    int maxLeftMargin=0;

    boolean isDown=false;

    public ImageViewSwitchBar(Context context) {
        super(context);
    }

    public ImageViewSwitchBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);


    }

    public ImageViewSwitchBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onDragEvent(DragEvent event) {
        return super.onDragEvent(event);
    }
    @Override
    protected void onSizeChanged(int w ,int h ,int oldw ,int oldh) {

        super.onSizeChanged(w,h,oldw,oldh);
        mGestureDetector = new GestureDetector(getContext(), this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isPerformed = false;//判断事件是否被执行过
        if(event.getAction() == MotionEvent.ACTION_UP) {
            isDown=false;
            isPerformed=true;
        }else if(event.getAction() == MotionEvent.ACTION_DOWN) {
            isDown=true;
            // Kept from ACTION_DOWN only: getX is relative to this view, which moves with its
            // margin, so diffX is the finger's offset from the original grab point.
            previous_x=event.getX();
            isPerformed=true;

        }else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            if(isDown){
                float current_x=event.getX();
                float diffX=current_x-previous_x;

                // Requires the parent to be a LinearLayout, or this cast fails.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                // Clamped to the bounds: with max 200, margin 190 and diffX 25, the margin becomes
                // 200.
                if (lp.leftMargin+diffX<minLeftMargin){
                    lp.leftMargin = minLeftMargin ;
                }else if(lp.leftMargin+diffX>maxLeftMargin){
                    lp.leftMargin=maxLeftMargin;
                }
                else{
                    // Truncated toward zero, so sub-pixel moves of less than 1 leave the margin
                    // unchanged.
                    lp.leftMargin=(int)(lp.leftMargin+diffX);
                }

                if(onThumbMoveListener!=null)
                    onThumbMoveListener.onThumbMoved(lp.leftMargin);
                setLayoutParams(lp);
                isPerformed=true;

            }

        }

        // Actions other than down, move and up, such as ACTION_CANCEL, return false and leave
        // isDown as it was.
        return isPerformed;
    }

    /**
     * Receives the thumb's clamped left margin in pixels after every move.
     */
    public interface OnThumbMoveListener {
        void onThumbMoved(int leftMargin);
    }

    public void setMinLeftMargin(int minLeftMargin) {
        this.minLeftMargin = minLeftMargin;
    }

    public void setMaxLeftMargin(int maxLeftMargin) {
        this.maxLeftMargin = maxLeftMargin;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before normal dispatch on every event so that scrolling parents do not take over
        // the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return false;
    }

    public void setOnThumbMoveListener(OnThumbMoveListener onThumbMoveListener) {
        this.onThumbMoveListener = onThumbMoveListener;
    }
}
