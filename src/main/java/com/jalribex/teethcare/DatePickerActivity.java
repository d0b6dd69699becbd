/*
 * Shows a month calendar opened on the Calendar passed in under the "date" extra, with that day
 * selected and days marked by HasDataDecorator. When the user picks a day, onDateSelected turns
 * the CalendarDay into a Calendar and, 200 ms later, returns it under the same "date" key with
 * RESULT_OK and closes the activity. The static returnMonth maps a 0-based month index to a month
 * name in the language currently held by Common.mLanguageUtils.
 */
package com.jalribex.teethcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.jalribex.teethcare.decorators.HasDataDecorator;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.LanguageUtils;

import java.util.Calendar;

public class DatePickerActivity extends Activity implements OnDateSelectedListener {

    /**
     * Calendar widget bound in onCreate; this activity is its date listener.
     */
    MaterialCalendarView mcv;
    TextView tv_month;


    /**
     * Created on the main thread when the activity is constructed, so the delayed result in
     * onDateSelected also runs on the main thread.
     */
    Handler dateHandler = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);
        // Precondition: the caller must put a Calendar under "date"; if it is absent, c is null
        // and the getTime() call below throws a NullPointerException.
        final Calendar c = (Calendar) getIntent().getSerializableExtra("date");

        mcv = (MaterialCalendarView) this.findViewById(R.id.datePicker_mcv);
        // setCurrentDate chooses which month is shown, and setSelectedDate highlights the day
        // itself, so the passed date is both visible and marked.
        mcv.setCurrentDate(c.getTime());
        mcv.setSelectedDate(c.getTime());
        mcv.setOnDateChangedListener(this);
        // Clearing first leaves exactly one HasDataDecorator, even if decorators were added
        // earlier.
        mcv.removeDecorators();
        mcv.addDecorators(new HasDataDecorator(this.getApplicationContext()));


    }


    protected void onStart() {
        super.onStart();
    }

    /**
     * The index is 0-based like Calendar.MONTH, so returnMonth(Calendar.MARCH), which is 2, gives
     * "March" in English. Any index outside 0 to 11 gives the literal text "null". The language is
     * read again on every call, so a change of language affects the next call.
     */
    public static String returnMonth(int i) {
        String s = "";

        // Russian and Kazakh have their own names; anything else falls back to English
        if (Common.mLanguageUtils.getLanguage() == LanguageUtils.L_RUSSIAN) {
            switch (i) {
                case 0:
                    s = "январь";
                    break;
                case 1:
                    s = "февраль";
                    break;
                case 2:
                    s = "Март";
                    break;
                case 3:
                    s = "апрель";
                    break;
                case 4:
                    s = "май";
                    break;
                case 5:
                    s = "июнь";
                    break;
                case 6:
                    s = "июль";
                    break;
                case 7:
                    s = "август";
                    break;
                case 8:
                    s = "сентябрь";
                    break;
                case 9:
                    s = "октябрь";
                    break;
                case 10:
                    s = "ноябрь";
                    break;
                case 11:
                    s = "декабрь";
                    break;
                default:
                    s = "null";
                    break;
            }
        } else if (Common.mLanguageUtils.getLanguage() == LanguageUtils.L_KAZAKH) {
            switch (i) {
                case 0:
                    s = "Қаңтар";
                    break;
                case 1:
                    s = "Ақп";
                    break;
                case 2:
                    s = "Наурыз";
                    break;
                case 3:
                    s = "Сәуір";
                    break;
                case 4:
                    s = "Мамыр";
                    break;
                case 5:
                    s = "Маусым";
                    break;
                case 6:
                    s = "Шілде";
                    break;
                case 7:
                    s = "Тамыз";
                    break;
                case 8:
                    s = "Қыркүйек";
                    break;
                case 9:
                    s = "Қаз";
                    break;
                case 10:
                    s = "Қар";
                    break;
                case 11:
                    s = "Жел";
                    break;
                default:
                    s = "null";
                    break;
            }
        } else {
            switch (i) {
                case 0:
                    s = "Jan";
                    break;
                case 1:
                    s = "Feb";
                    break;
                case 2:
                    s = "March";
                    break;
                case 3:
                    s = "April";
                    break;
                case 4:
                    s = "May";
                    break;
                case 5:
                    s = "June";
                    break;
                case 6:
                    s = "July";
                    break;
                case 7:
                    s = "Aug";
                    break;
                case 8:
                    s = "Sep";
                    break;
                case 9:
                    s = "Oct";
                    break;
                case 10:
                    s = "Nov";
                    break;
                case 11:
                    s = "Dec";
                    break;
                default:
                    s = "null";
                    break;
            }
        }


        return s;
    }


    @Override
    public void onDateSelected(final @NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // The Calendar uses the default time zone and locale and then takes the picked day's Date.
        final Calendar c = Calendar.getInstance();
        c.setTime(date.getDate());

        // Each selection posts its own runnable, which after 200 ms sets the result and finishes.
        dateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent return_intent = new Intent();
                // The reply uses the same "date" key as the incoming extra, so the caller reads it
                // back with getSerializableExtra("date").
                return_intent.putExtra("date", c);
                setResult(RESULT_OK, return_intent);
                finish();
            }
        }, 200);


    }

}
