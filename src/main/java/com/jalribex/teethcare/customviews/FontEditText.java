/*
 * Edit text that reads an optional typeface name from XML and applies one of the shared fonts held
 * in MyApplication when measured. Only the three names defined here are recognised, by exact,
 * case-sensitive match; any other value leaves the font unchanged.
 */
package com.jalribex.teethcare.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalribex.teethcare.R;
import com.jalribex.teethcare.services.MyApplication;

public class FontEditText extends AppCompatEditText {
    /**
     * XML typeface values that select MyApplication.typeface_berthold, typeface_metaBold and
     * typeface_metaNormal in that order.
     */
    public final static String FONT1="Berthold";
    public final static String FONT2="Meta_Bold";
    public final static String FONT3="Meta_Normal";
    String typeface;


    /**
     * Created in code without attributes, so typeface stays null and the default font is kept.
     */
    public FontEditText(Context context) {
        super(context);

    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing attribute leaves typeface null and the default font.
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.FontEditText);
        typeface=a.getString(R.styleable.FontEditText_typeface);
        a.recycle();
    }

    /**
     * Reads the same attribute as the two-argument constructor; defStyleAttr is passed only to the
     * parent class.
     */
    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.FontEditText);
        typeface=a.getString(R.styleable.FontEditText_typeface);
        a.recycle();
    }

    /**
     * The font is set after super.onMeasure, so it applies to drawing and to later passes rather
     * than to this measurement; this runs on every measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(!TextUtils.isEmpty(typeface)){
            if(typeface.equals(FONT1)){
                setTypeface(MyApplication.typeface_berthold);
            }else if(typeface.equals(FONT2)){
                setTypeface(MyApplication.typeface_metaBold);
            }else if(typeface.equals(FONT3)){
                setTypeface(MyApplication.typeface_metaNormal);
            }
        }


    }
}
