package com.jalribex.teethcare.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round progress used in the history pages; same drawing as RxRoundProgress.
 */
public class RxRoundProgress2 extends RxRoundProgress {
    /**
     * This class adds no behaviour, so layouts using either name draw the same.
     */
    public RxRoundProgress2(Context context) {
        super(context);
    }

    public RxRoundProgress2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
