/*
 * Gives one chosen date a custom selection background: the ic_my_selector drawable is loaded once
 * in the constructor and reused for that day, which is matched by year, month and day of month in
 * the same way BiggerTextDecorator matches its day.
 */
package com.jalribex.teethcare.decorators;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.jalribex.teethcare.R;

import java.util.Calendar;

/**
 * Use a custom selector based on a drawable
 */

public class MySelectorDecorator implements DayViewDecorator {
    private final Drawable drawable;
    /**
     * Held by reference, so later changes to this Calendar move the decoration to another day.
     */
    Calendar c_selected;
    public MySelectorDecorator(Context context, Calendar c){
        drawable=context.getResources().getDrawable(R.mipmap.ic_my_selector);
        this.c_selected=c;
    }
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The month test relies on CalendarDay months using Calendar's 0-based numbering.
        return day.getYear()==c_selected.get(Calendar.YEAR)&&day.getMonth()==c_selected.get(Calendar.MONTH)&&day.getDay()==c_selected.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The same Drawable instance is handed to the calendar every time a matching day is
        // decorated.
        view.setSelectionDrawable(drawable);
    }
}
