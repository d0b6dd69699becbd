/*
 * Draws a column chart of brushing history for the current week, month or year, with a prompt
 * sentence built from a daily average. weekData, monthData and yearData each read records through
 * DBHelper and build one column per day or month, with empty padding columns at both ends. Each
 * then replaces the shared data field, installs it on the chart, sets the viewport and returns its
 * average. onCreate and onClick pass that average to setPromptText, and onClick also moves the
 * highlighted background to the tapped tab. The week view is built first. generateDefaultData2
 * builds a per-month chart of total time rather than counts.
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

public class FrequencyAnalysisActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_back;
    TextView tv_title, tv_week, tv_month, tv_year, tv_prompt;
    ColumnChartView ccv;
    /**
     * Holds the chart model built most recently; each builder replaces it before passing it to
     * ccv, so after any builder runs it matches what the chart shows.
     */
    ColumnChartData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        getViews();
        // Runs after getViews, which writes strings13 into the same view, so this is the title
        // that remains.
        tv_title.setText(R.string.strings14);
        // The week tab is the starting view, so its chart and prompt are in place before any tap.
        int average_return = weekData();
        setPromptText(average_return);
        ccv.setValueSelectionEnabled(false);
    }

    private void getViews() {
        tv_title = (TextView) findViewById(R.id.analysis_tv_title);
        tv_title.setText(R.string.strings13);
        iv_back = (ImageView) findViewById(R.id.analysis_iv_back);
        iv_back.setOnClickListener(this);

        tv_week = (TextView) findViewById(R.id.analysis_btn_week);
        tv_week.setOnClickListener(this);
        tv_month = (TextView) findViewById(R.id.analysis_btn_month);
        tv_month.setOnClickListener(this);
        tv_year = (TextView) findViewById(R.id.analysis_btn_year);
        tv_year.setOnClickListener(this);

        tv_prompt = (TextView) findViewById(R.id.analysis_tv_prompt);

        ccv = (ColumnChartView) findViewById(R.id.analysis_ccv);
        // Interactive stays on so the horizontal zoom and scrolling set by the builders work,
        // while value touches are switched off on the next line.
        ccv.setInteractive(true);

        ccv.setValueTouchEnabled(false); // 막ㅈ대그래프의 Tab을 막는다. 클릭할때 이벤트를 발생하지 않으며 드르고 있는 Tab 이동이 이루어진다.
    }

    /**
     * Builds a year chart of total time per month from queryBrushRecordGroupByYear. Bar heights
     * are the raw values and the y-range runs from 0 to 350; at first only x 0 to 6 is visible and
     * the rest is reached by scrolling.
     */
    private void generateDefaultData2() {
        Calendar c = Calendar.getInstance();
        List<BrushingRecord> records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordGroupByYear(c.get(Calendar.YEAR), 1);

        List<Column> list = new ArrayList<>();
        int i;
        // The calendar starts at January and is not advanced for padding column 0, so column i is
        // matched against month i, counting January as 1.
        c.set(Calendar.MONTH, 0);
        // getActualMaximum(MONTH) is 11 in the Gregorian calendar, so this runs 13 times: one
        // padding column plus twelve months.
        for (i = 0; i < c.getActualMaximum(Calendar.MONTH) + 2; i++) {
            int averageVal = 0;
            for (BrushingRecord record : records) {
                // Only the month field is compared, so the first matching record wins and the year
                // comes from the query.
                if (record.getStartTime().get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                    averageVal = record.getTotalTime();
                    break;
                }
            }
            List<SubcolumnValue> subcolumns = new ArrayList<>();
            if (i == 0 || i == c.getActualMaximum(Calendar.DATE) + 1)
                averageVal = 0;
            else
                c.add(Calendar.MONTH, 1);

            if (averageVal != 0) {
                // A total of 125 passes 2 and 5 to Util.concateZero and joins the two results with
                // a colon.
                String label = Util.concateZero(averageVal / 60) + ":" + Util.concateZero(averageVal % 60);
                SubcolumnValue sub_col = new SubcolumnValue(averageVal, Color.WHITE);
                sub_col.setLabel(label);
                subcolumns.add(sub_col);
                Column column = new Column(subcolumns);
                column.setHasLabels(true);
                list.add(column);
            } else {
                // A zero-height transparent column keeps its slot on the x-axis, so later bars
                // stay lined up with their labels while nothing is drawn here.
                SubcolumnValue sub_col = new SubcolumnValue(0, Color.TRANSPARENT);
                subcolumns.add(sub_col);
                Column column = new Column(subcolumns);
                column.setHasLabels(false);
                list.add(column);
            }
        }

        data = new ColumnChartData(list);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.WHITE);

        Axis axisX = new Axis();
        axisX.setTextColor(Color.parseColor("#444444"));
        List<AxisValue> axisXValue = new ArrayList<>();
        Calendar c1 = Calendar.getInstance();
        // Labels start at x = 1 because x = 0 is the padding column.
        for (i = 1; i <= c1.getActualMaximum(Calendar.MONTH) + 1; i++) {
            axisXValue.add(new AxisValue(i).setLabel(DatePickerActivity.returnMonth(i - 1)));
        }
        axisX.setMaxLabelChars(6);
        axisX.setTextSize(10);
        axisX.setValues(axisXValue);

        Axis axisY = new Axis().
                setHasLines(true).
                setHasTiltedLabels(false).
                setLineColor(Color.parseColor("#444444"));
        List<AxisValue> axisYValue = new ArrayList<>();
        axisYValue.add(new AxisValue(100));
        axisYValue.add(new AxisValue(200));
        axisYValue.add(new AxisValue(300));
        axisY.setValues(axisYValue);
        axisY.setTextColor(Color.TRANSPARENT);
        axisY.setHasSeparationLine(false);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        data.setFillRatio(0.25f);
        data.setValueLabelTextSize(10);

        ccv.setColumnChartData(data);

        ccv.setZoomType(ZoomType.HORIZONTAL);
        ccv.setScrollEnabled(true);
        // Viewport arguments are left, top, right and bottom, giving x from 0 to 13 and y from 0
        // to 350, which takes in the 100, 200 and 300 grid lines.
        ccv.setMaximumViewport(new Viewport(0, 350, 13, 0));
        Viewport v = new Viewport(ccv.getMaximumViewport());
        v.left = 0;
        v.right = 6;
        ccv.setCurrentViewport(v);
    }

    private int weekData() {
        Calendar c = Calendar.getInstance();

        // Moves back to the Sunday that starts the week, as the day labels do in every locale. For
        // example, on Wednesday (DAY_OF_WEEK 4) this goes back 3 days.
        c.add(Calendar.DAY_OF_YEAR, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));

        // Holds one record count per day, Sunday first; a zero is added at each end after the
        // loop.
        List<Integer> average_duration = new ArrayList<>();
        int valid_count = 0, return_average = 0;
        for (int i = 0; i < 7; i++) {
            // The query runs before the calendar advances, so the first query is for the Sunday
            // itself.
            List<BrushingRecord> records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordByDay(c);
            c.add(Calendar.DAY_OF_YEAR, 1);
            if (records.size() == 0)
                average_duration.add(0);
            else {
                // The bar value is the number of records on that day, not a duration.
                average_duration.add(records.size());
                valid_count++;
            }
        }
        int temp_val = 0;
        for (int val : average_duration)
            temp_val += val;
        // Counts 2, 0, 3, 0, 0, 1, 0 sum to 6 over 3 brushing days, giving 2. Days without records
        // are left out of the divisor, integer division drops the remainder, and a week with no
        // records returns 0.
        if (valid_count != 0)
            return_average = temp_val / valid_count;

        List<Column> list = new ArrayList<>();
        // With padding at both ends there are nine columns, so Sunday sits at x = 1 under the
        // first axis label and Saturday at x = 7.
        average_duration.add(0, 0);
        average_duration.add(average_duration.size(), 0);
        for (int i = 0; i < average_duration.size(); i++) {
            List<SubcolumnValue> subcolumns = new ArrayList<>();
            if (average_duration.get(i) != 0) {
                String label = "   " + String.valueOf(average_duration.get(i));
                SubcolumnValue sub_col;
                // Bar height is capped at 5 so it stays under the y-range top of 7, while the
                // label still shows the real count. For 8 records the bar is 5 high and labelled
                // 8.
                if (average_duration.get(i) > 5) {
                    sub_col = new SubcolumnValue(5, Color.WHITE);
                } else {
                    sub_col= new SubcolumnValue(average_duration.get(i), Color.WHITE);
                }
                sub_col.setLabel(label);
                subcolumns.add(sub_col);
                Column column = new Column(subcolumns);
                column.setHasLabels(true);
                list.add(column);
            } else {
                SubcolumnValue sub_col = new SubcolumnValue(0, Color.TRANSPARENT);
                subcolumns.add(sub_col);
                Column column = new Column(subcolumns);
                column.setHasLabels(false);
                list.add(column);
            }
        }
        data = new ColumnChartData(list);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.WHITE);

        Axis axisX = new Axis();
        axisX.setTextColor(Color.parseColor("#444444"));
        List<AxisValue> axisXValue = new ArrayList<>();
        // Label positions 1 to 7 match the indexes of the padded columns.
        axisXValue.add(new AxisValue(1).setLabel(getResources().getString(R.string.week_str1)));
        axisXValue.add(new AxisValue(2).setLabel(getResources().getString(R.string.week_str2)));
        axisXValue.add(new AxisValue(3).setLabel(getResources().getString(R.string.week_str3)));
        axisXValue.add(new AxisValue(4).setLabel(getResources().getString(R.string.week_str4)));
        axisXValue.add(new AxisValue(5).setLabel(getResources().getString(R.string.week_str5)));
        axisXValue.add(new AxisValue(6).setLabel(getResources().getString(R.string.week_str6)));
        axisXValue.add(new AxisValue(7).setLabel(getResources().getString(R.string.week_str7)));
        axisX.setTextSize(6);
        axisX.setValues(axisXValue);
        // This colour replaces the one set when the axis was created.
        axisX.setTextColor(Color.parseColor("#80FFFFFF"));

        Axis axisY = new Axis().
                setHasLines(true).
                setHasTiltedLabels(false).
                setLineColor(Color.parseColor("#444444"));
        List<AxisValue> axisYValue = new ArrayList<>();
        axisYValue.add(new AxisValue(2));
        axisYValue.add(new AxisValue(4));
        axisYValue.add(new AxisValue(6));
        axisY.setValues(axisYValue);
        // The y values only place the horizontal grid lines; their labels are drawn transparent.
        axisY.setTextColor(Color.TRANSPARENT);
        axisY.setHasSeparationLine(false);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        data.setFillRatio(0.25f);
        data.setValueLabelTextSize(10);

        ccv.setColumnChartData(data);

        ccv.setZoomType(ZoomType.HORIZONTAL);
        Viewport v = new Viewport(ccv.getMaximumViewport());
        v.left = 0;
        v.right = 7;
        // The range is x from 0 to 8 and y from 0 to 7, and the next line shows all of it, so the
        // week needs no scrolling.
        ccv.setMaximumViewport(new Viewport(0, 7, 8, 0));
        ccv.setCurrentViewport(ccv.getMaximumViewport());

        return return_average;
    }

    private int monthData() {
        Calendar c = Calendar.getInstance();
        // Each returned record is read for its start date and its count, one record per day of the
        // current month.
        List<BrushingRecord> records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordGroupByMonth(c.get(Calendar.MONTH), c.get(Calendar.YEAR), 1);

        c.set(Calendar.DATE, 1);
        // Taken once: the calendar moves into the next month on the last day.
        int days = c.getActualMaximum(Calendar.DATE);
        int average_return = 0;
        // The average is taken over days that have records only. Counts 3 and 1 on two days give
        // 2, and a month with no records returns 0.
        for (BrushingRecord record : records) {
            average_return += record.getCount();
        }
        if (records.size() != 0)
            average_return /= records.size();

        List<Column> list = new ArrayList<>();
        int i;
        // Runs days + 2 times, with columns 0 and days + 1 as padding. The calendar does not
        // advance at column 0, so column i is compared with day i; a 30-day month gives 32
        // columns.
        for (i = 0; i < days + 2; i++) {
            int averageVal = 0;
            for (BrushingRecord record : records) {
                int date = record.getStartTime().get(Calendar.DATE);
                // Only the day of the month is compared, so the records must all come from one
                // month.
                if (record.getStartTime().get(Calendar.DATE) == c.get(Calendar.DATE)) {
                    averageVal = record.getCount();
                    break;
                }
            }
            List<SubcolumnValue> subcolumns = new ArrayList<>();
            // At the last column the calendar already sits on the first day of the next month, so
            // the value is forced to 0 instead of being matched again.
            if (i == 0 || i == days + 1)
                averageVal = 0;
            else
                c.add(Calendar.DATE, 1);

            if (averageVal != 0) {
                String label = "   " + String.valueOf(averageVal);
                SubcolumnValue sub_col;
                if (averageVal > 5) {
                    sub_col = new SubcolumnValue(5, Color.WHITE);
                } else {
                    sub_col = new SubcolumnValue(averageVal, Color.WHITE);
                }
                sub_col.setLabel(label);
                subcolumns.add(sub_col);
                Column column = new Column(subcolumns);
                column.setHasLabels(true);
                list.add(column);
            } else {
                SubcolumnValue sub_col = new SubcolumnValue(0, Color.TRANSPARENT);
                subcolumns.add(sub_col);
                Column column = new Column(subcolumns);
                column.setHasLabels(false);
                list.add(column);
            }
        }

        data = new ColumnChartData(list);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.WHITE);

        Axis axisX = new Axis();
        axisX.setTextColor(Color.parseColor("#444444"));
        List<AxisValue> axisXValue = new ArrayList<>();
        Calendar c1 = Calendar.getInstance();
        // c1 is a fresh calendar for today, so labels run from 1 to the current month's length at
        // the same x as their columns.
        for (i = 1; i <= c1.getActualMaximum(Calendar.DATE); i++) {
            axisXValue.add(new AxisValue(i).setLabel(i + ""));
        }
        axisX.setValues(axisXValue);
        axisX.setTextColor(Color.parseColor("#80FFFFFF"));

        Axis axisY = new Axis().
                setHasLines(true).
                setHasTiltedLabels(false).
                setLineColor(Color.parseColor("#444444"));
        List<AxisValue> axisYValue = new ArrayList<>();
        axisYValue.add(new AxisValue(2));
        axisYValue.add(new AxisValue(4));
        axisYValue.add(new AxisValue(6));
        axisY.setValues(axisYValue);
        axisY.setTextColor(Color.TRANSPARENT);
        axisY.setHasSeparationLine(false);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        data.setFillRatio(0.25f);
        data.setValueLabelTextSize(10);

        ccv.setColumnChartData(data);

        ccv.setZoomType(ZoomType.HORIZONTAL);
        ccv.setScrollEnabled(true);
        // Wide enough for the longest month: 31 days plus two padding columns end at x = 32,
        // inside 33.
        ccv.setMaximumViewport(new Viewport(0, 7, 33, 0));
        Viewport v = new Viewport(ccv.getMaximumViewport());
        // show the whole month when empty, otherwise a window around today
        if (average_return == 0) {
            v.left = 0;
            v.right = 33;
        } else {
            int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // On day 10 the window is x 6 to 14; on days 1 to 4 it is 0 to 8. About eight days
            // around today are visible and the rest is reached by scrolling.
            if (dayOfMonth > 4) {
                dayOfMonth -= 4;
                v.left = dayOfMonth;
                v.right = dayOfMonth + 8;
            } else {
                v.left = 0;
                v.right = 8;
            }
        }
        ccv.setCurrentViewport(v);

        return average_return;
    }

    private int yearData() {
        Calendar c = Calendar.getInstance();
        // The month-grouped records give the bars; the day-grouped records from the next query
        // give the returned average.
        List<BrushingRecord> records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordGroupByYear(c.get(Calendar.YEAR), 1);
        List<Column> list = new ArrayList<>();

        List<BrushingRecord> average_reocrds = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordGroupByYearDay(c.get(Calendar.YEAR), 1);
        int average_return = 0;
        // Sums the counts of the day-grouped records so the result is divided by the number of
        // those records, a per-brushing-day figure like the week and month views give.
        for (BrushingRecord record : average_reocrds) {
            average_return += record.getCount();
        }

        if (records.size() != 0)
            average_return /= average_reocrds.size();

        int i;
        // As in the other month chart, counting starts at January, the loop makes 13 passes,
        // column 0 is padding and column i is compared with month i, counting January as 1.
        c.set(Calendar.MONTH, 0);

        for (i = 0; i < c.getActualMaximum(Calendar.MONTH) + 2; i++) {
            int averageVal = 0;
            for (BrushingRecord record : records) {
                if (record.getStartTime().get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                    averageVal = record.getCount();
                    break;
                }
            }
            List<SubcolumnValue> subcolumns = new ArrayList<>();
            if (i == 0 || i == c.getActualMaximum(Calendar.DATE) + 1)
                averageVal = 0;
            else
                c.add(Calendar.MONTH, 1);

            if (averageVal != 0) {
                String label = "   " + String.valueOf(averageVal);
                SubcolumnValue sub_col;
                // Same cap as the week view: the bar stops at 5 while the label keeps the real
                // count.
                if (averageVal > 5) {
                    sub_col = new SubcolumnValue(5, Color.WHITE);
                } else {
                    sub_col = new SubcolumnValue(averageVal, Color.WHITE);
                }
                sub_col.setLabel(label);
                subcolumns.add(sub_col);
                Column column = new Column(subcolumns);
                column.setHasLabels(true);
                list.add(column);
            } else {
                SubcolumnValue sub_col = new SubcolumnValue(0, Color.TRANSPARENT);
                subcolumns.add(sub_col);
                Column column = new Column(subcolumns);
                column.setHasLabels(false);
                list.add(column);
            }
        }

        data = new ColumnChartData(list);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.WHITE);

        Axis axisX = new Axis();
        axisX.setTextColor(Color.parseColor("#444444"));
        List<AxisValue> axisXValue = new ArrayList<>();
        Calendar c1 = Calendar.getInstance();
        for (i = 1; i <= c1.getActualMaximum(Calendar.MONTH) + 1; i++) {
            // The month names come from DatePickerActivity.returnMonth, indexed from 0 for
            // January.
            axisXValue.add(new AxisValue(i).setLabel(DatePickerActivity.returnMonth(i - 1)));
        }

        // Russian gets a smaller label size so the month names fit.
        if (Common.mLanguageUtils.getLanguage() == LanguageUtils.L_RUSSIAN) {
            axisX.setTextSize(6);
        } else {
            axisX.setTextSize(10);
        }
        axisX.setMaxLabelChars(6);
        axisX.setTextColor(Color.parseColor("#80FFFFFF"));
        axisX.setValues(axisXValue);

        Axis axisY = new Axis().
                setHasLines(true).
                setHasTiltedLabels(false).
                setLineColor(Color.parseColor("#444444"));
        List<AxisValue> axisYValue = new ArrayList<>();
        axisYValue.add(new AxisValue(2));
        axisYValue.add(new AxisValue(4));
        axisYValue.add(new AxisValue(6));
        axisY.setValues(axisYValue);
        axisY.setTextColor(Color.TRANSPARENT);
        axisY.setHasSeparationLine(false);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        data.setFillRatio(0.25f);
        data.setValueLabelTextSize(10);

        ccv.setColumnChartData(data);
        ccv.setZoomType(ZoomType.HORIZONTAL);
        ccv.setScrollEnabled(true);
        // The whole x-range from 0 to 13 is shown at once, with y from 0 to 7 as in the week and
        // month views.
        ccv.setMaximumViewport(new Viewport(0, 7, 13, 0));
        Viewport v = new Viewport(ccv.getMaximumViewport());
        v.left = 0;
        v.right = 13;
        ccv.setCurrentViewport(v);
        return average_return;
    }

    /**
     * An average of 3 or less uses analysis_freq1 and 4 or more uses analysis_freq2; the number is
     * passed to String.format as a string.
     */
    private void setPromptText(int averagePerDay) {
        if (averagePerDay <= 3) {
            tv_prompt.setText(String.format(getResources().getString(R.string.analysis_freq1), "" + averagePerDay));
        } else {
            tv_prompt.setText(String.format(getResources().getString(R.string.analysis_freq2), "" + averagePerDay));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_week) {
            tv_month.setBackground(getDrawable(R.color.transparent));
            tv_year.setBackground(getDrawable(R.color.transparent));
            tv_week.setBackground(getDrawable(R.drawable.shape_analysis_btn_selected));
            int average_return = weekData();
            setPromptText(average_return);
        } else if (v == tv_month) {
            tv_month.setBackground(getDrawable(R.drawable.shape_analysis_btn_selected));
            tv_year.setBackground(getDrawable(R.color.transparent));
            tv_week.setBackground(getDrawable(R.color.transparent));
            int average_return = monthData();
            setPromptText(average_return);
        } else if (v == tv_year) {
            tv_month.setBackground(getDrawable(R.color.transparent));
            tv_year.setBackground(getDrawable(R.drawable.shape_analysis_btn_selected));
            tv_week.setBackground(getDrawable(R.color.transparent));
            int average_return = yearData();
            setPromptText(average_return);
        } else if (v == iv_back) {
            finish();
        }
    }
}
