/*
 * Text view that reads an optional typeface name from XML and applies one of the shared fonts held
 * in MyApplication during measurement. The three recognised names match by exact, case-sensitive
 * comparison; anything else leaves the font as it is.
 */
package com.jalribex.teethcare.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalribex.teethcare.R;
import com.jalribex.teethcare.services.MyApplication;

public class FontTextView extends AppCompatTextView {

    /**
     * XML typeface values mapped to MyApplication.typeface_berthold, typeface_metaBold and
     * typeface_metaNormal respectively.
     */
    public final static String FONT1="Berthold";
    public final static String FONT2="Meta_Bold";
    public final static String FONT3="Meta_Normal";
    String typeface;

    /**
     * Created in code without attributes, so typeface stays null and the default font is kept.
     */
    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // An unset attribute returns null and the font is left alone.
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.FontTextView);
        typeface=a.getString(R.styleable.FontTextView_typeface);
        a.recycle();
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.FontTextView);
        typeface=a.getString(R.styleable.FontTextView_typeface);
        a.recycle();
    }

    /**
     * The font is set before super.onMeasure so this pass measures the text with the chosen
     * typeface; it is applied again on each pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){

        if(!TextUtils.isEmpty(typeface)){
            if(typeface.equals(FONT1)){
                setTypeface(MyApplication.typeface_berthold);
            }else if(typeface.equals(FONT2)){
                setTypeface(MyApplication.typeface_metaBold);
            }else if(typeface.equals(FONT3)){
                setTypeface(MyApplication.typeface_metaNormal);
            }
        }
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
}
