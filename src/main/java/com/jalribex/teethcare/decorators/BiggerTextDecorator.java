/*
 * A calendar decorator that matches exactly one date, taken from the Calendar passed in, by
 * comparing year, month and day of month; the Context argument is not kept.
 */
package com.jalribex.teethcare.decorators;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * Shows the selected day's text bold and larger.
 */

public class BiggerTextDecorator implements DayViewDecorator {
    /**
     * Held by reference, so changing this Calendar after construction changes which day matches.
     */
    Calendar c_selected;
    public BiggerTextDecorator(Context context, Calendar c){
        this.c_selected=c;
    }
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The month is compared directly with Calendar.MONTH, which counts January as 0, so
        // CalendarDay months must use the same numbering.
        return day.getYear()==c_selected.get(Calendar.YEAR)&&day.getMonth()==c_selected.get(Calendar.MONTH)&&day.getDay()==c_selected.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        // 1.2f draws the text at 120% of its normal size.
        view.addSpan(new RelativeSizeSpan(1.2f));
    }
}
