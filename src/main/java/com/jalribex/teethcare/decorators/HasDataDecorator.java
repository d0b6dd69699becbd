/*
 * Marks calendar days that have at least one brushing record by giving them the icon_data_day
 * background. shouldDecorate keeps the list returned by DBHelper in a field and queries again only
 * when the month or year of the day being checked differs from the last query. It then scans that
 * list for a record whose start time falls on the day.
 */
package com.jalribex.teethcare.decorators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.utils.DBHelper;

import java.util.Calendar;
import java.util.List;

public class HasDataDecorator implements DayViewDecorator {

    private final Calendar calendar = Calendar.getInstance();
    private final Drawable highlightDrawable;
    private static final int color = Color.parseColor("#228BC34A");
    Context mContext;
    /**
     * Cached query result; it stays null until the first shouldDecorate call, and the null check
     * there forces that first load.
     */
    List<BrushingRecord> list=null;
    /**
     * previous_month and previous_year record which month the cached list was loaded for.
     */
    int previous_month=0;
    int previous_year=0;
    public HasDataDecorator(Context context) {
        mContext=context;
        highlightDrawable=new ColorDrawable(color);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Reload the records only when the month or the year changes
        if (list==null||previous_month!=day.getMonth()||previous_year!=day.getYear()) {
            // Only the year and 1 are passed to the query, yet a change of month alone within the
            // same year still triggers a new query.
            list = DBHelper.getDbHelper(mContext).queryBrushRecordGroupByYearDay(day.getYear(), 1);
            previous_month=day.getMonth();
            previous_year=day.getYear();
        }
            // The scan returns on the first record starting on this day; an empty list means no
            // day is decorated.
            for (BrushingRecord brushingRecord:list){
                Calendar c=brushingRecord.getStartTime();
                if (c.get(Calendar.YEAR)==day.getYear()&&c.get(Calendar.MONTH)==day.getMonth()&&c.get(Calendar.DAY_OF_MONTH)==day.getDay()){
                    return true;
                }
            }
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The background drawable is fetched from resources on each decorate call rather than
        // cached.
        view.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_data_day));
    }
}
