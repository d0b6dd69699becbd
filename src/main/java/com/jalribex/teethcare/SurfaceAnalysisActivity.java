/*
 * Shows a brushing analysis screen: a column chart that switches between week, month and year
 * views of stored brushing records, with a prompt line under it for the period's average percent.
 * Each builder (weekData, monthData, yearData) queries DBHelper and turns per-day or per-month
 * averages into hellocharts columns, padded with an empty first column. It then replaces the
 * shared data field, pushes it into the chart view ccv and returns the average percent over that
 * period's records. onClick picks the builder for the tapped tab and passes its result to
 * setPromptText. getViews must bind the views before any builder runs, because every builder
 * writes into ccv.
 */
package com.jalribex.teethcare;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.DBHelper;
import com.jalribex.teethcare.utils.LanguageUtils;
import com.jalribex.teethcare.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Registered as the click listener for its own tab buttons and back arrow, so the single onClick
 * serves every clickable view bound in getViews.
 */
public class SurfaceAnalysisActivity extends BaseActivity implements View.OnClickListener {

    ImageView iv_back;
    TextView tv_title, tv_week, tv_month, tv_year, tv_prompt;
    ColumnChartView ccv;
    /**
     * Chart model of the view currently shown; each chart builder replaces it with a new
     * ColumnChartData before handing it to ccv.
     */
    ColumnChartData data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view
        setContentView(R.layout.activity_analysis);

        // get views
        getViews();

        // getViews has to run before this line, since it binds tv_title, tv_prompt and ccv, which
        // the title, weekData and setPromptText write into.
        tv_title.setText(R.string.strings15);

        // set week data
        int average_val = weekData();

        // The week chart is the one drawn on entry, so its average fills the prompt.
        setPromptText(average_val);
    }

    /**
     * Binds the views and registers this activity as the listener for the tabs and the back arrow,
     * then draws the week chart and its prompt, so the screen opens on week data.
     */
    private void getViews() {

        tv_title = (TextView)findViewById(R.id.analysis_tv_title);
        tv_prompt = (TextView)findViewById(R.id.analysis_tv_prompt);

        iv_back = (ImageView)findViewById(R.id.analysis_iv_back);
        iv_back.setOnClickListener(this);

        tv_week = (TextView)findViewById(R.id.analysis_btn_week);
        tv_week.setOnClickListener(this);
        tv_month = (TextView)findViewById(R.id.analysis_btn_month);
        tv_month.setOnClickListener(this);
        tv_year = (TextView)findViewById(R.id.analysis_btn_year);
        tv_year.setOnClickListener(this);

        ccv = (ColumnChartView)findViewById(R.id.analysis_ccv);
        ccv.setInteractive(true);
        // The chart can be panned and zoomed, but touching a column does not select its value.
        ccv.setValueTouchEnabled(false);

        // set week data
        int average_val = weekData();


        setPromptText(average_val);
    }

    private void setPromptText(int val) {
        // The format string takes two arguments: the target, shown as the literal "100%", and the
        // period average, e.g. val 85 gives "85%".
        String average_str = String.format(getResources().getString(R.string.analysis_surface), "100%", val + "%");

        tv_prompt.setText(average_str);
    }

    /**
     * Builds a year chart like yearData but from each month's getTotalTime value instead of its
     * percent, labelling bars as minutes and seconds; it returns nothing and leaves the prompt
     * unchanged.
     */
    private void generateDefaultData2() {

        // get current calendar
        Calendar c = Calendar.getInstance();

        // get records
        List<BrushingRecord> records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordGroupByYear(c.get(Calendar.YEAR), 1);

        // columns of the chart, with an empty first column
        ArrayList<Column> list = new ArrayList<>();
        // Starts at January; from pass 1 on, the column loop looks up the current month and then
        // advances one month.
        c.set(Calendar.MONTH, 0);

        // getActualMaximum(MONTH) is 11 in a Gregorian calendar, so the loop runs 13 times: column
        // 0 stays empty and columns 1 to 12 hold January to December, matching x-axis values 1 to
        // 12.
        for (int i = 0; i < c.getActualMaximum(Calendar.MONTH) + 2; i ++) {

            int averageVal = 0;

            // find the record of the current month
            for (BrushingRecord record : records) {

                // Only the first record whose start month matches is used, so a second record for
                // the same month is ignored; a month without a record stays 0 and draws as an
                // empty column.
                if (record.getStartTime().get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                    averageVal = record.getTotalTime();
                    break;
                }
            }

            // On pass 0 the month is not advanced and the value is zeroed, so pass 1 looks up
            // January again; the second test compares i with the current month's day count plus
            // one, at least 29, which i never reaches within 13 passes.
            List<SubcolumnValue> subcolumns = new ArrayList<>();

            // move to the next
            if (i != 0 && i != (c.getActualMaximum(Calendar.DAY_OF_MONTH) + 1))
                c.add(Calendar.MONTH, 1);
            else
                averageVal = 0;

            // create
            if (averageVal != 0) {

                // create the label
                String label = Util.concateZero(averageVal / 60) + ":" + Util.concateZero(averageVal % 60);

                // The label pads minutes and seconds with Util.concateZero; e.g. 125 gives minutes
                // 2 and seconds 5, joined by a colon.
                SubcolumnValue sub_col = new SubcolumnValue(averageVal, Color.WHITE);
                sub_col.setLabel(label);

                subcolumns.add(sub_col);

                Column column = new Column(subcolumns);
                column.setHasLabels(true);

                // add subcolumn
                list.add(column);
            } else {

                // A zero value becomes a transparent, unlabelled bar, so the column keeps its slot
                // on the x axis.
                SubcolumnValue sub_col = new SubcolumnValue(0,
                        Color.TRANSPARENT);

                subcolumns.add(sub_col);

                Column column = new Column(subcolumns);
                column.setHasLabels(false);

                // add subcolumn
                list.add(column);
            }
        }

        data = new ColumnChartData(list);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.WHITE);

        // create Axis
        Axis axisX = new Axis();

        axisX.setTextColor(Color.parseColor("#444444"));

        List<AxisValue> axisXValue = new ArrayList<>();
        Calendar c1 = Calendar.getInstance();
        for (int i = 1; i <= c1.getActualMaximum(Calendar.MONTH) + 1; i ++) {
            // returnMonth takes a zero-based month, so axis value 1 gets month 0 and lines up with
            // column 1.
            axisXValue.add(new AxisValue(i).setLabel(DatePickerActivity.returnMonth(i - 1)));
        }

        axisX.setMaxLabelChars(6);
        axisX.setTextSize(10);

        axisX.setValues(axisXValue);

        // create Y Axis
        Axis axisY = new Axis()
                .setHasLines(true)
                .setHasTiltedLabels(false).setLineColor(Color.parseColor("#444444"));

        List<AxisValue> axisYValue = new ArrayList<>();
        // These y values only place grid lines; their labels are hidden below, and the viewport's
        // 0 to 350 range sets the scale.
        axisYValue.add(new AxisValue(100));
        axisYValue.add(new AxisValue(200));
        axisYValue.add(new AxisValue(300));
        axisY.setValues(axisYValue);

        // no label
        axisY.setTextColor(Color.TRANSPARENT);
        // no separation line
        axisY.setHasSeparationLine(false);

        // set data
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        // set value transform relations
        data.setFillRatio(0.25f);
        data.setValueLabelTextSize(10);

        // set data
        ccv.setColumnChartData(data);

        // set zoomType
        ccv.setZoomType(ZoomType.HORIZONTAL);

        ccv.setScrollEnabled(true);

        // set viewport
        ccv.setMaximumViewport(new Viewport(0, 350, 13, 0));

        // The maximum viewport spans columns 0 to 13 and values 0 to 350 (left, top, right,
        // bottom); the visible window opens on columns 0 to 6, and horizontal zoom and scroll
        // reach the rest.
        Viewport v = new Viewport(
                ccv.getMaximumViewport());
        v.left = 0;
        v.right = 6;

        ccv.setCurrentViewport(v);

    }


    /**
     * Draws the current week from Sunday to Saturday, one bar per day showing that day's average
     * percent. It returns the average percent over the records of the Monday-start week number,
     * e.g. day 10 of the year on a Wednesday gives (10 + 6 - 2) / 7 = 2.
     */
    private int weekData() {

        // get current calendar
        Calendar c = Calendar.getInstance();

        // get records
        // The week number as the query's strftime('%W') counts it: Mondays start weeks, week 0 before the first.
        List<BrushingRecord> return_records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordByWeek(c.get(Calendar.YEAR), (c.get(Calendar.DAY_OF_YEAR) + 6 - (c.get(Calendar.DAY_OF_WEEK) + 5) % 7) / 7, 1);

        // Average of the percents, truncated by integer division; e.g. 80, 90 and 95 give 265 / 3
        // = 88. With no records the division is skipped and 0 is returned.
        int return_value = 0;
        for (BrushingRecord record : return_records) {
            return_value += record.getPercent();
        }
        if (return_records.size() != 0)
            return_value /= return_records.size();

        // move to the first day of the week, the Sunday the day labels start with
        c.add(Calendar.DAY_OF_YEAR, - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));

        // create average duration array
        List<Integer> average_duration = new ArrayList<>();

        // One pass per day from Sunday; the calendar advances before the empty check, so a day
        // that is skipped still moves it forward.
        for (int i = 0; i < 7; i ++) {

            // get records
            List<BrushingRecord> records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordByDay(c);

            // get following day
            c.add(Calendar.DAY_OF_YEAR, 1);

            // if the records are empty, just skip
            if (records.size() == 0) {
                // A day without records gets 0, which later draws as a blank column, the same as a
                // day averaging 0%.
                average_duration.add(0);
                continue;
            }

            // get sum of the percent
            int count_percent = 0;
            // The per-day average truncates like the week average, e.g. 70 and 85 give 155 / 2 =
            // 77.
            for (BrushingRecord record : records)
                count_percent += record.getPercent();


            // get average val
            average_duration.add(count_percent / records.size());
        }

        int temp_val = 0;
        for (Integer i : average_duration) {
            temp_val += i;
        }

        ArrayList<Column> list = new ArrayList<>();

        // add empty values before and after the raw data
        average_duration.add(0, 0);
        average_duration.add(average_duration.size(), 0);

        // After padding there are nine entries: indices 0 and 8 are empty and indices 1 to 7 are
        // Sunday to Saturday, matching x-axis values 1 to 7.
        for (int i = 0; i < average_duration.size(); i ++) {
            List<SubcolumnValue> subcolumns = new ArrayList<>();

            // indicate the whether rectangle is null
            if (average_duration.get(i) != 0) {
                // label
                String label = "  " + String.valueOf(average_duration.get(i)) + "%";

                // create sub column
                SubcolumnValue sub_col = new SubcolumnValue(
                        average_duration.get(i), Color.WHITE);
                sub_col.setLabel(label);
                subcolumns.add(sub_col);

                Column column = new Column(subcolumns);
                column.setHasLabels(true);

                // add subcolumn
                list.add(column);
            } else {

                SubcolumnValue sub_col = new SubcolumnValue(0,
                        Color.TRANSPARENT);

                subcolumns.add(sub_col);

                Column column = new Column(subcolumns);
                column.setHasLabels(false);

                // add subcolumn
                list.add(column);
            }

        }

        data = new ColumnChartData(list);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.WHITE);

        // create axis
        Axis axisX = new Axis();

        // set color
        axisX.setTextColor(Color.parseColor("#444444"));

        List<AxisValue> axisXValue = new ArrayList<>();

        // Axis value n labels column n, so week_str1 sits under the first queried day, the Sunday.
        axisXValue.add(new AxisValue(1)
                .setLabel(getResources().getString(R.string.week_str1)));
        axisXValue.add(new AxisValue(2)
                .setLabel(getResources().getString(R.string.week_str2)));
        axisXValue.add(new AxisValue(3)
                .setLabel(getResources().getString(R.string.week_str3)));
        axisXValue.add(new AxisValue(4)
                .setLabel(getResources().getString(R.string.week_str4)));
        axisXValue.add(new AxisValue(5)
                .setLabel(getResources().getString(R.string.week_str5)));
        axisXValue.add(new AxisValue(6)
                .setLabel(getResources().getString(R.string.week_str6)));
        axisXValue.add(new AxisValue(7)
                .setLabel(getResources().getString(R.string.week_str7)));

        // set text size
        axisX.setTextSize(6);

        // set values
        axisX.setValues(axisXValue);

        // set color
        axisX.setTextColor(0x80FFFFFF);

        // create Y value
        Axis axisY = new Axis()
                .setHasLines(true)
                .setHasTiltedLabels(false).setLineColor(Color.parseColor("#444444"));

        List<AxisValue> axisYValue = new ArrayList<>();
        // Grid lines at 35, 70 and 110 inside a 0 to 120 range; the labels are made transparent,
        // so only the lines show.
        axisYValue.add(new AxisValue(35));
        axisYValue.add(new AxisValue(70));
        axisYValue.add(new AxisValue(110));
        axisY.setValues(axisYValue);

        // no label
        axisY.setTextColor(Color.TRANSPARENT);
        // no line
        axisY.setHasSeparationLine(false);

        // set values
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        // set value transform relation
        data.setFillRatio(0.25f);
        data.setValueLabelTextSize(10);

        // set data
        ccv.setColumnChartData(data);

        // set zoomType
        ccv.setZoomType(ZoomType.HORIZONTAL);
        Viewport v = new Viewport(
                ccv.getMaximumViewport());
        v.left = 0;
        v.right = 7;

        // set viewport
        ccv.setMaximumViewport(new Viewport(0, 120, 8, 0));
        // The viewport is set after setColumnChartData because setting data recalculates it; the
        // current view equals the maximum, so all nine columns are visible at once.
        ccv.setCurrentViewport(ccv.getMaximumViewport());

        // The returned value comes from the week-number query, separate from the seven per-day
        // averages that are drawn.
        return return_value;
    }

    /**
     * Draws one bar per day of the current month showing that day's percent, with empty first and
     * last columns, and returns the average percent over the month's grouped records.
     */
    private int monthData() {

        Calendar c = Calendar.getInstance();

        // get records
        List<BrushingRecord> records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordGroupByMonth(c.get(Calendar.MONTH), c.get(Calendar.YEAR), 1);

        // Same query as records; its rows are averaged for the prompt.
        List<BrushingRecord> return_record = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordGroupByMonth(c.get(Calendar.MONTH), c.get(Calendar.YEAR), 1);

        int return_value = 0;
        for (BrushingRecord record : return_record) {
            return_value += record.getPercent();
        }
        if (return_record.size() != 0)
            return_value /= return_record.size();

        // set date
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Taken once: the calendar moves into the next month on the last day.
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // columns of the chart, with an empty first and last column
        ArrayList<Column> list = new ArrayList<>();

        // Runs days + 2 passes; e.g. a 30-day month gives 32 columns, where columns 0 and 31 are
        // blank and column k shows day k.
        for (int i = 0; i < days + 2; i ++) {

            int averageVal = 0;

            // find the record of the current day
            for (BrushingRecord record : records) {

                // get date of the list
                int day = record.getStartTime().get(Calendar.DAY_OF_MONTH);

                // Matches on day of month only; the first matching record wins.
                if (record.getStartTime().get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH)) {
                    averageVal = record.getPercent();
                    break;
                }
            }

            // On the last pass the calendar has already rolled to day 1 of the next month, so the
            // days + 1 test throws that lookup away.
            List<SubcolumnValue> subcolumns = new ArrayList<>();

            // move to the next
            if (i != 0 && i != (days + 1))
                c.add(Calendar.DAY_OF_MONTH, 1);
            else
                averageVal = 0;

            // create
            if (averageVal != 0) {

                // create the label
                String label = "   " + averageVal + "%";

                SubcolumnValue sub_col = new SubcolumnValue(averageVal, Color.WHITE);
                sub_col.setLabel(label);

                subcolumns.add(sub_col);

                Column column = new Column(subcolumns);
                column.setHasLabels(true);

                // add subcolumn
                list.add(column);
            } else {
                SubcolumnValue sub_col = new SubcolumnValue(0,
                        Color.TRANSPARENT);

                subcolumns.add(sub_col);

                Column column = new Column(subcolumns);
                column.setHasLabels(false);

                // add subcolumn
                list.add(column);
            }
        }

        // create ColumnChartData
        data = new ColumnChartData(list);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.WHITE);

        // create axis
        Axis axisX = new Axis();
        axisX.setTextColor(Color.parseColor("#444444"));

        List<AxisValue> axisXValue = new ArrayList<>();
        Calendar c1 = Calendar.getInstance();
        // One axis value per day, from 1 to the month's length, aligned with columns 1 to days.
        for (int i = 1; i <= c1.getActualMaximum(Calendar.DAY_OF_MONTH); i ++) {
            axisXValue.add(new AxisValue(i).setLabel(i + ""));
        }

        axisX.setValues(axisXValue);
        // set color
        axisX.setTextColor(0x80FFFFFF);


        // create Y value
        Axis axisY = new Axis()
                .setHasLines(true)
                .setHasTiltedLabels(false).setLineColor(Color.parseColor("#444444"));

        List<AxisValue> axisYValue = new ArrayList<>();
        axisYValue.add(new AxisValue(35));
        axisYValue.add(new AxisValue(70));
        axisYValue.add(new AxisValue(110));
        axisY.setValues(axisYValue);

        // no label
        axisY.setTextColor(Color.TRANSPARENT);

        // no separation line
        axisY.setHasSeparationLine(false);

        // set data
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        // set value transform relations
        data.setFillRatio(0.25f);
        data.setValueLabelTextSize(10);

        // set data
        ccv.setColumnChartData(data);

        // set Zoom type
        ccv.setZoomType(ZoomType.HORIZONTAL);
        ccv.setScrollEnabled(true);
        // A width of 33 holds a 31-day month plus its two blank columns (indices 0 to 32); shorter
        // months leave room on the right.
        ccv.setMaximumViewport(new Viewport(0, 120, 33, 0));

        // set currentviewport
        Viewport v = new Viewport(
                ccv.getMaximumViewport());

        // With no data for the month the whole range is shown. Otherwise an eight-column window
        // centres on today, e.g. day 15 shows 11 to 19, while days 1 to 4 show 0 to 8 so the
        // window never starts below 0.
        if (return_value == 0) {
            v.left = 0;
            v.right = 33;
        }
        else {
            int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

            if (dayOfMonth > 4) {
                v.left = dayOfMonth - 4;
                v.right = dayOfMonth + 4;
            }
            else {
                v.left = 0;
                v.right = 8;
            }
        }

        ccv.setCurrentViewport(v);


        return return_value;
    }

    /**
     * Draws the current year with one bar per month showing that month's percent, and returns the
     * average percent over the year's records.
     */
    private int yearData() {

        // get current calendar
        Calendar c = Calendar.getInstance();

        // get records
        List<BrushingRecord> records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordGroupByYear(c.get(Calendar.YEAR), 1);

        // get records for current
        List<BrushingRecord> record_return = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordByYear(c.get(Calendar.YEAR), 1);

        // Integer average of the year's percents; with no records it stays 0.
        int return_value = 0;
        for (BrushingRecord record : record_return) {
            return_value += record.getPercent();
        }
        if (record_return.size() != 0)
            return_value /= record_return.size();


        // columns of the chart, with an empty first column
        ArrayList<Column> list = new ArrayList<>();
        // From January, column k for k from 1 to 12 ends up showing the k-th month.
        c.set(Calendar.MONTH, 0);

        // 13 passes, as getActualMaximum(MONTH) is 11 in a Gregorian calendar: pass 0 is blank,
        // and each later pass looks up the current month and then advances it.
        for (int i = 0; i < c.getActualMaximum(Calendar.MONTH) + 2; i ++) {

            int averageVal = 0;

            // find the record of the current month
            for (BrushingRecord record : records) {

                if (record.getStartTime().get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                    averageVal = record.getPercent();
                    break;
                }
            }

            // Only pass 0 is blanked here: the second test uses the current month's day count plus
            // one, at least 29, which i never reaches.
            List<SubcolumnValue> subcolumns = new ArrayList<>();

            // move to the next
            if (i != 0 && i != (c.getActualMaximum(Calendar.DAY_OF_MONTH) + 1))
                c.add(Calendar.MONTH, 1);
            else
                averageVal = 0;

            // create
            if (averageVal != 0) {

                // create the label
                String label = "   " + averageVal + "%";

                SubcolumnValue sub_col = new SubcolumnValue(averageVal, Color.WHITE);
                sub_col.setLabel(label);

                subcolumns.add(sub_col);

                Column column = new Column(subcolumns);
                column.setHasLabels(true);

                // add subcolumn
                list.add(column);
            } else {

                SubcolumnValue sub_col = new SubcolumnValue(0,
                        Color.TRANSPARENT);

                subcolumns.add(sub_col);

                Column column = new Column(subcolumns);
                column.setHasLabels(false);

                // add subcolumn
                list.add(column);
            }
        }

        data = new ColumnChartData(list);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.WHITE);

        // create axis
        Axis axisX = new Axis();
        // set color
        axisX.setTextColor(Color.parseColor("#444444"));

        // set color
        axisX.setTextColor(0x80FFFFFF);

        List<AxisValue> axisXValue = new ArrayList<>();
        Calendar c1 = Calendar.getInstance();
        // Axis values 1 to 12 take zero-based month names, so value 1 labels column 1, January.
        for (int i = 1; i <= c1.getActualMaximum(Calendar.MONTH) + 1; i ++) {
            axisXValue.add(new AxisValue(i).setLabel(DatePickerActivity.returnMonth(i - 1)));
        }

        // Russian gets smaller axis text, so the month names fit in the same column width.
        if (Common.mLanguageUtils.getLanguage() == LanguageUtils.L_RUSSIAN) {
            axisX.setTextSize(6);
        }
        else {
            axisX.setTextSize(10);
        }

        // Reserves axis label space for six characters.
        axisX.setMaxLabelChars(6);

        axisX.setValues(axisXValue);

        // create Y Axis
        Axis axisY = new Axis()
                .setHasLines(true)
                .setHasTiltedLabels(false).setLineColor(Color.parseColor("#444444"));

        List<AxisValue> axisYValue = new ArrayList<>();
        axisYValue.add(new AxisValue(35));
        axisYValue.add(new AxisValue(70));
        axisYValue.add(new AxisValue(110));
        axisY.setValues(axisYValue);

        // no label
        axisY.setTextColor(Color.TRANSPARENT);
        // no separation line
        axisY.setHasSeparationLine(false);

        // set data
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        // set value transform relations
        data.setFillRatio(0.25f);
        data.setValueLabelTextSize(10);

        // set data
        ccv.setColumnChartData(data);

        // set zoomType
        ccv.setZoomType(ZoomType.HORIZONTAL);

        ccv.setScrollEnabled(true);
        // set viewport
        ccv.setMaximumViewport(new Viewport(0, 120, 13, 0));

        Viewport v = new Viewport(
                ccv.getMaximumViewport());
        v.left = 0;
        // All 13 columns fit the window, so the year view opens fully visible.
        v.right = 13;

        ccv.setCurrentViewport(v);

        return return_value;
    }

    /**
     * Matches the tapped view by identity. A tab marks itself with the selected shape, clears the
     * other two, rebuilds the chart and refreshes the prompt with the returned average.
     */
    @Override
    public void onClick(View v) {

        if (v == tv_week) {
            tv_month.setBackground(getDrawable(R.color.transparent));
            tv_year.setBackground(getDrawable(R.color.transparent));

            tv_week.setBackground(getDrawable(R.drawable.shape_analysis_btn_selected));

            // week selected
            int average_val = weekData();

            // set prompt text
            setPromptText(average_val);

        } else if (v == tv_month) {

            tv_month.setBackground(getDrawable(R.drawable.shape_analysis_btn_selected));
            tv_year.setBackground(getDrawable(R.color.transparent));
            tv_week.setBackground(getDrawable(R.color.transparent));

            // month selected
            int average_val = monthData();

            // set prompt text
            setPromptText(average_val);

        } else if (v == tv_year) {
            tv_month.setBackground(getDrawable(R.color.transparent));
            tv_year.setBackground(getDrawable(R.drawable.shape_analysis_btn_selected));
            tv_week.setBackground(getDrawable(R.color.transparent));

            // year selected
            int average_val = yearData();

            // set prompt text
            setPromptText(average_val);

        } else if (v == iv_back) {
            finish();
        }
    }
}
