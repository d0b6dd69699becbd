/*
 * Builds a brushing-duration column chart for the current week, month or year and shows a prompt
 * with the average duration for that range. Each builder reads records through DBHelper, turns the
 * per-day or per-month total times into hellocharts columns with blank placeholder columns around
 * them, installs them in the shared `data` field and chart, and returns the mean time used for the
 * prompt. onCreate shows the week view first. The three range buttons then call onClick, which
 * highlights the pressed button, rebuilds the chart with the matching builder and passes its
 * result to setPromptText.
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
 * One onClick handles the back arrow and the three range buttons, so each of those views registers
 * this activity as its listener.
 */
public class DurationAnalysisActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_title;

    ImageView iv_back;

    //选择7天
    TextView tv_week;
    //选择30/31天→month btn
    TextView tv_month;
    //选择365 天
    TextView tv_year;
    //关键
    ColumnChartView ccv;
    /**
     * Replaced by each chart builder on every switch of range, so it always holds the data
     * currently shown in `ccv`.
     */
    ColumnChartData data;
    /**
     * Text below the chart, rewritten by setPromptText after each chart build.
     */
    TextView tv_prompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getViews, since findViewById looks views up in it.
        setContentView(R.layout.activity_analysis);
        getViews();
    }

    /**
     * Binds the views, wires the click listener and draws the default week chart, so the screen is
     * filled before any button is pressed.
     */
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

        // Gestures such as horizontal zoom and scroll are allowed, but tapping a column does not
        // select it.
        ccv.setInteractive(true);
        ccv.setValueTouchEnabled(false);

        //默认显示的一周的刷牙持续时间
        int return_averageDuration = weekData();
        // The week builder's return value is the average over that week's records, so the first
        // prompt matches the first chart.
        setPromptText(return_averageDuration);
    }

    /**
     * Treats `val` as seconds and writes it as minutes followed by ', then the seconds through
     * Util.concateZero followed by ''. For example, 95 gives minute 1 and seconds 35.
     */
    private void setPromptText(int val) {
        // Below two minutes the one-argument prompt string is used; at 120 or more the second
        // string also gets the fixed "85%" text.
        if (val < 2 * 60) {
            String average_str = (val / 60) + "' " + Util.concateZero(val % 60) + "''";
            tv_prompt.setText(String.format(getResources().getString(R.string.analysis_duration1), average_str));
        } else {
            String average_str = (val / 60) + "' " + Util.concateZero(val % 60) + "''";
            tv_prompt.setText(String.format(getResources().getString(R.string.analysis_duration2), average_str, "85%"));
        }
    }


    private void generateDefaultData2() {
        Calendar c = Calendar.getInstance();

        //今年的 月份 年分组数据
        List<BrushingRecord> records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordGroupByYear(c.get(Calendar.YEAR), 1);
        ArrayList<Column> list = new ArrayList<>();
        c.set(Calendar.MONTH, 0);
        for (int i = 0; i < c.getActualMaximum(Calendar.MONTH) + 2; i++) {
            int averageVal = 0;

            //填充本年每个月的刷牙平均时间
            for (BrushingRecord record : records) {
                //匹配月份
                if (record.getStartTime().get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                    averageVal = record.getTotalTime();
                    break;
                }
            }

            List<SubcolumnValue> subcolumns = new ArrayList<>();
            Column column;
            SubcolumnValue sub_col;
            if (i == 0 || i == c.getActualMaximum(Calendar.DAY_OF_MONTH) + 1) {
                averageVal = 0;
            } else {
                c.add(Calendar.MONTH, 1);
            }
            if (averageVal != 0) {
                String label = Util.concateZero(averageVal / 60) + ":" + Util.concateZero(averageVal % 60);
                sub_col = new SubcolumnValue(averageVal, Color.WHITE);
                sub_col.setLabel(label);
                subcolumns.add(sub_col);
                column = new Column(subcolumns);
                column.setHasLabels(true);
                list.add(column);
            } else {
                sub_col = new SubcolumnValue(0, Color.TRANSPARENT);
                subcolumns.add(sub_col);
                column = new Column(subcolumns);
                column.setHasLabels(false);
                list.add(column);
            }
        }
        data = new ColumnChartData(list);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.WHITE);

        //X轴坐标
        Axis axisX = new Axis();
        axisX.setTextColor(Color.parseColor("#444444"));
        List<AxisValue> axisXValue = new ArrayList<>();
        Calendar c1 = Calendar.getInstance();
        for (int i = 1; i <= c1.getActualMaximum(Calendar.MONTH) + 1; i++) {
            axisXValue.add(new AxisValue(i).setLabel(DatePickerActivity.returnMonth(i - 1)));
        }
        axisX.setMaxLabelChars(6);
        axisX.setTextSize(10);
        axisX.setValues(axisXValue);

        //Y轴坐标
        Axis axisY = new Axis().setHasLines(true).setHasTiltedLabels(false).setLineColor(Color.parseColor("#444444"));
        List<AxisValue> axisYValue = new ArrayList<>();
        axisYValue.add(new AxisValue(100));
        axisYValue.add(new AxisValue(2 * 100));
        axisYValue.add(new AxisValue(3 * 100));
        axisY.setValues(axisYValue);
        axisY.setTextColor(Color.TRANSPARENT);
        axisY.setHasSeparationLine(false);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setFillRatio(0.25f);
        data.setValueLabelTextSize(10);
        ccv.setColumnChartData(data);

        //设置缩放类型
        ccv.setZoomType(ZoomType.HORIZONTAL);
        //设置开启滑动
        ccv.setScrollEnabled(true);

        //最大可查看区域 Viewport
        ccv.setMaximumViewport(new Viewport(0, 3.5f * 100, 13f, 0));

        //当前查看区域 Viewport
        Viewport v = new Viewport(ccv.getMaximumViewport());
        v.left = 0;
        v.right = 6;
        ccv.setCurrentViewport(v);
    }

    //默认生成最近一周的刷牙数据
    private int weekData() {
        // Builds nine columns, one blank, then Sunday to Saturday of the current week, then one
        // blank. It returns the integer mean of getTotalTime over every record the week query
        // returns, not the mean of the daily values.
        Calendar c = Calendar.getInstance();
        // The week number as the query's strftime('%W') counts it: Mondays start weeks, week 0 before the first.
        List<BrushingRecord> return_records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordByWeek(c.get(Calendar.YEAR), (c.get(Calendar.DAY_OF_YEAR) + 6 - (c.get(Calendar.DAY_OF_WEEK) + 5) % 7) / 7, 1);

        // Moves the calendar back to the Sunday that starts the week, as the labels below do in
        // every locale. For example, on a Wednesday (DAY_OF_WEEK 4) it steps back 3 days.
        c.add(Calendar.DATE, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        // Holds one value per day in Sunday-first order, because the loop below advances the
        // calendar one day at a time from that Sunday.
        List<Integer> average_duration = new ArrayList<>();
        int return_value = 0;

        //此周所有刷牙记录总时长
        for (BrushingRecord record : return_records) {
            return_value += record.getTotalTime();
        }
        // With no records the result stays 0, which avoids a division by zero. Integer division
        // drops the remainder, so 3 records totalling 250 give 83.
        if (return_records.size() != 0) {
            return_value = return_value / return_records.size();
        }

        //需要查询的天数值 0-6
        for (int i = 0; i < 7; i++) {
            // Queries with the calendar's current day before it is advanced, so the first pass
            // reads Sunday and the seventh reads Saturday.
            List<BrushingRecord> records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordByDay(c);
            c.add(Calendar.DATE, 1);

            if (records.size() == 0) {
                //当天未刷牙
                average_duration.add(0);
            } else {
                int count_duration = 0;
                for (BrushingRecord record : records) {
                    count_duration += record.getTotalTime();
                }
                // A day with records gets the truncated mean of their total times. For example,
                // 120 and 100 give 110.
                average_duration.add(count_duration / records.size());
            }
        }

        //第一列及倒数最后一列来控制view宽度的，不显示任何内容
        ArrayList<Column> list = new ArrayList<>();
        // Inserting the leading zero shifts Sunday to index 1, so the days land on indices 1 to 7
        // and match the axis values 1.0 to 7.0 below.
        average_duration.add(0, 0);
        // The trailing zero makes index 8. Together with index 0, the list has nine entries, which
        // the viewport width of 8 below spans.
        average_duration.add(average_duration.size(), 0);
        for (int i = 0; i < average_duration.size(); i++) {
            List<SubcolumnValue> subcolumns = new ArrayList<>();
            Column column;
            SubcolumnValue sub_col;
            // Zero doubles as "no brushing", so a day whose mean truncates to 0 is also drawn as
            // an empty, unlabelled column.
            if (average_duration.get(i) != 0) {
                //代表当天有刷牙记录
                String label = "   " + Util.concateZero((average_duration.get(i)) / 60)
                        + ":" + Util.concateZero(average_duration.get(i) % 60);
                // The label is minutes:seconds, each part passed through Util.concateZero, led by
                // spaces. For example, 135 gives parts 2 and 15.
                sub_col = new SubcolumnValue(average_duration.get(i), Color.WHITE);
                sub_col.setLabel(label);
                subcolumns.add(sub_col);
                column = new Column(subcolumns);
                column.setHasLabels(true);
                list.add(column);
            } else {
                //当天还没刷牙记录→Column low
                sub_col = new SubcolumnValue(0, Color.TRANSPARENT);
                subcolumns.add(sub_col);
                column = new Column(subcolumns);
                column.setHasLabels(false);
                list.add(column);
            }
        }
        // Overwrites the shared field, so the month or year chart built earlier is dropped here.
        data = new ColumnChartData(list);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.WHITE);

        //X轴坐标
        Axis axisX = new Axis();
        axisX.setTextColor(Color.parseColor("#444444"));
        List<AxisValue> axisXValue = new ArrayList<>();
        // Each axis value is placed on the centre of the column with the same index, so the
        // placeholder columns 0 and 8 get no label.
        axisXValue.add(new AxisValue(1.0f).setLabel(getResources().getString(R.string.week_str1)));
        axisXValue.add(new AxisValue(2.0f).setLabel(getResources().getString(R.string.week_str2)));
        axisXValue.add(new AxisValue(3.0f).setLabel(getResources().getString(R.string.week_str3)));
        axisXValue.add(new AxisValue(4.0f).setLabel(getResources().getString(R.string.week_str4)));
        axisXValue.add(new AxisValue(5.0f).setLabel(getResources().getString(R.string.week_str5)));
        axisXValue.add(new AxisValue(6.0f).setLabel(getResources().getString(R.string.week_str6)));
        axisXValue.add(new AxisValue(7.0f).setLabel(getResources().getString(R.string.week_str7)));
        axisX.setTextSize(6);
        axisX.setValues(axisXValue);
        // Replaces the grey text colour set above with half-transparent white.
        axisX.setTextColor(0x80FFFFFF);

        //Y轴坐标
        Axis axisY = new Axis().setHasLines(true).setHasTiltedLabels(false).setLineColor(Color.parseColor("#444444"));
        List<AxisValue> axisYValue = new ArrayList<>();
        // Grid lines at 2 and 4 minutes; their labels are hidden by the transparent text colour
        // below.
        axisYValue.add(new AxisValue(2 * 60));
        axisYValue.add(new AxisValue(4 * 60));
        axisY.setValues(axisYValue);
        axisY.setTextColor(Color.TRANSPARENT);
        axisY.setHasSeparationLine(false);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        // Each column fills a quarter of its slot, which leaves wide gaps between the bars.
        data.setFillRatio(0.25f);
        data.setValueLabelTextSize(10);
        ccv.setColumnChartData(data);

        //设置缩放类型
        ccv.setZoomType(ZoomType.HORIZONTAL);

        //当前查看区域 Viewport
        Viewport v = new Viewport(ccv.getMaximumViewport());
        v.left = 0;
        v.right = 7;

        //最大可查看区域 Viewport
        ccv.setMaximumViewport(new Viewport(0, 5.5f * 60, 8f, 0));
        // The whole 0–8 by 0–330 range is shown, so all nine columns are visible without
        // scrolling.
        ccv.setCurrentViewport(ccv.getMaximumViewport());
        // This is the record-level mean computed before the daily loop, not a value taken from the
        // columns.
        return return_value;
    }

    //默认生成一个月得刷牙数据
    private int monthData() {
        // Builds one column per day of the current month with a blank column at each end, and
        // returns the mean total time of the month's records.
        Calendar c = Calendar.getInstance();
        // The grouped query feeds the columns: each day's value is taken from a record whose start
        // day matches.
        List<BrushingRecord> records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordGroupByMonth(c.get(Calendar.MONTH), c.get(Calendar.YEAR), 1);
        // The ungrouped query feeds only the returned mean and the viewport choice below.
        List<BrushingRecord> return_reocrds = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordByMonth(c.get(Calendar.MONTH), c.get(Calendar.YEAR), 1);
        int return_val = 0;
        for (BrushingRecord record : return_reocrds) {
            return_val += record.getTotalTime();
        }
        if (return_reocrds.size() != 0) {
            // Integer mean that stays 0 when there are no records. For example, 4 records
            // totalling 500 give 125.
            return_val /= return_reocrds.size();
        }
        // Starts the walk at day 1. The first pass matches day 1 but is blanked, and the second
        // pass matches day 1 again before moving on.
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Taken once: the calendar moves into the next month on the last day.
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<Column> list = new ArrayList<>();
        // Runs days + 2 times. In a 30-day month, column k holds day k for k from 1 to 30, and
        // columns 0 and 31 are blank.
        for (int i = 0; i < days + 2; i++) {
            int averageVal = 0;

            //填充当月每天的刷牙平均时间
            for (BrushingRecord record : records) {
                //匹配当前天的平均时间
                if (record.getStartTime().get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH)) {
                    // Only the first record that matches the day is used, because of the break.
                    averageVal = record.getTotalTime();
                    break;
                }
            }
            List<SubcolumnValue> subcolumns = new ArrayList<>();
            Column column;
            SubcolumnValue sub_col;
            // Skipping the add on the leading pass keeps column 1 on day 1. The trailing pass is
            // blank whatever the calendar now holds.
            if (i == 0 || i == days + 1) {
                averageVal = 0;
            } else {
                // On the last day this steps into the next month, which is why `days` is stored
                // beforehand.
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (averageVal != 0) {
                // The label is minutes:seconds led by spaces. For example, 200 gives parts 3 and
                // 20.
                String label = "   " + Util.concateZero(averageVal / 60) + ":" + Util.concateZero(averageVal % 60);
                sub_col = new SubcolumnValue(averageVal, Color.WHITE);
                sub_col.setLabel(label);
                subcolumns.add(sub_col);
                column = new Column(subcolumns);
                column.setHasLabels(true);
                list.add(column);
            } else {
                sub_col = new SubcolumnValue(0, Color.TRANSPARENT);
                subcolumns.add(sub_col);
                column = new Column(subcolumns);
                column.setHasLabels(false);
                list.add(column);
            }
        }
        data = new ColumnChartData(list);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.WHITE);

        //X轴坐标
        Axis axisX = new Axis();
        axisX.setTextColor(Color.parseColor("#444444"));
        List<AxisValue> axisXValue = new ArrayList<>();
        Calendar c1 = Calendar.getInstance();
        // Labels 1 to the month length sit at x = day, which is the same index as that day's
        // column.
        for (int i = 1; i <= c1.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            axisXValue.add(new AxisValue(i).setLabel(i + ""));
        }
        axisX.setValues(axisXValue);
        axisX.setLineColor(Color.BLACK);
        axisX.setTextColor(0x80FFFFFF);

        //Y轴坐标
        Axis axisY = new Axis().setHasLines(true).setHasTiltedLabels(false).setLineColor(Color.parseColor("#444444"));
        List<AxisValue> axisYValue = new ArrayList<>();
        // Grid lines at 120 and 240 seconds, with hidden labels.
        axisYValue.add(new AxisValue(120));
        axisYValue.add(new AxisValue(2 * 120));
        axisY.setValues(axisYValue);
        axisY.setTextColor(Color.TRANSPARENT);
        axisY.setHasSeparationLine(false);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setFillRatio(0.25f);
        data.setValueLabelTextSize(10);
        ccv.setColumnChartData(data);

        //设置缩放类型
        ccv.setZoomType(ZoomType.HORIZONTAL);

        ccv.setScrollEnabled(true);

        //最大可查看区域 Viewport
        ccv.setMaximumViewport(new Viewport(0, 330f, 33f, 0));

        //当前查看区域 Viewport
        Viewport v = new Viewport(ccv.getMaximumViewport());
        // With no records this month, the view shows the full 0–33 range.
        if (return_val == 0) {
            //此月默认不显示
            v.left = 0;
            v.right = 33;
        } else if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <= 8 / 2) {
            //小于默认显示的个数,则左|右边再补一个格
            v.left = 0;
            // In the first four days of the month, the window is pinned to the left edge at 0–8 so
            // it never starts below 0.
            v.right = 8;
        } else {
            // Otherwise an 8-column window begins four before today. For example, on day 20 it
            // shows 16 to 24, with today's column in the middle.
            v.left = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 8 / 2;
            v.right = v.left + 8;
        }

        ccv.setCurrentViewport(v);
        // The mean of the ungrouped monthly records, used by onClick for the prompt.
        return return_val;
    }

    //默认生成一年中每个月的刷牙数据
    private int yearData() {
        // Builds month columns for the current year, led by one blank column, and returns the mean
        // total time of the year's records.
        Calendar c = Calendar.getInstance();
        //本年每个月的刷牙平均时间
        List<BrushingRecord> records = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordGroupByYear(c.get(Calendar.YEAR), 1);
        // The grouped query supplies one value per month for the columns; this query supplies the
        // records averaged for the return value.
        List<BrushingRecord> record_return = DBHelper.getDbHelper(getApplicationContext()).queryBrushRecordByYear(c.get(Calendar.YEAR), 1);
        int return_val = 0;
        for (BrushingRecord record : record_return) {
            return_val += record.getTotalTime();
        }
        if (record_return.size() != 0) {
            // Integer mean, left at 0 when the year has no records.
            return_val /= record_return.size();
        }
        ArrayList<Column> list = new ArrayList<>();
        // Starts at January so that the month match and the month add below walk the year in
        // order.
        c.set(Calendar.MONTH, 0);
        // The loop runs 13 times. Pass 0 is blanked, and on each later pass the month is matched
        // before the calendar advances, so column k holds month k (January = 1).
        for (int i = 0; i < c.getActualMaximum(Calendar.MONTH) + 2; i++) {
            int averageVal = 0;

            //填充本年每个月的刷牙平均时间
            for (BrushingRecord record : records) {
                //匹配月份
                if (record.getStartTime().get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                    // Takes the first grouped record whose start month equals the calendar's
                    // month.
                    averageVal = record.getTotalTime();
                    break;
                }
            }

            List<SubcolumnValue> subcolumns = new ArrayList<>();
            Column column;
            SubcolumnValue sub_col;
            if (i == 0 || i == c.getActualMaximum(Calendar.DAY_OF_MONTH) + 1) {
                averageVal = 0;
            } else {
                // Advancing after the match keeps each month on the column that follows its match.
                // Adding one month clamps the day in shorter months, but only the month is
                // compared.
                c.add(Calendar.MONTH, 1);
            }
            if (averageVal != 0) {
                String label = "   " + Util.concateZero(averageVal / 60) + ":" + Util.concateZero(averageVal % 60);
                sub_col = new SubcolumnValue(averageVal, Color.WHITE);
                sub_col.setLabel(label);
                subcolumns.add(sub_col);
                column = new Column(subcolumns);
                column.setHasLabels(true);
                list.add(column);
            } else {
                sub_col = new SubcolumnValue(0, Color.TRANSPARENT);
                subcolumns.add(sub_col);
                column = new Column(subcolumns);
                column.setHasLabels(false);
                list.add(column);
            }
        }
        data = new ColumnChartData(list);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(Color.WHITE);

        //X轴坐标
        Axis axisX = new Axis();
        axisX.setTextColor(Color.parseColor("#444444"));
        List<AxisValue> axisXValue = new ArrayList<>();
        Calendar c1 = Calendar.getInstance();
        // Labels 1 to 12 come from DatePickerActivity.returnMonth with a zero-based index, and
        // each sits over its month's column.
        for (int i = 1; i <= c1.getActualMaximum(Calendar.MONTH) + 1; i++) {
            axisXValue.add(new AxisValue(i).setLabel(DatePickerActivity.returnMonth(i - 1)));
        }
        // Russian gets smaller axis text; any other language gets 10.
        if (Common.mLanguageUtils.getLanguage() == LanguageUtils.L_RUSSIAN)
            axisX.setTextSize(6);
        else
            axisX.setTextSize(10);
        // Allows up to six characters per label when the axis size is worked out.
        axisX.setMaxLabelChars(6);
        axisX.setTextColor(0x80FFFFFF);
        axisX.setValues(axisXValue);

        //Y轴坐标
        Axis axisY = new Axis().setHasLines(true).setHasTiltedLabels(false).setLineColor(Color.parseColor("#444444"));
        List<AxisValue> axisYValue = new ArrayList<>();
        axisYValue.add(new AxisValue(2 * 60));
        axisYValue.add(new AxisValue(4 * 60));
        axisY.setValues(axisYValue);
        axisY.setTextColor(Color.TRANSPARENT);
        axisY.setHasSeparationLine(false);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setFillRatio(0.25f);
        data.setValueLabelTextSize(10);
        ccv.setColumnChartData(data);

        //设置缩放类型
        ccv.setZoomType(ZoomType.HORIZONTAL);
        //设置开启滑动
        ccv.setScrollEnabled(true);

        //最大可查看区域 Viewport
        ccv.setMaximumViewport(new Viewport(0, 330f, 13f, 0));

        //当前查看区域 Viewport
        final Viewport v = new Viewport(ccv.getMaximumViewport());
        // Shows the whole 0–13 range so all months are visible at once.
        v.left = 0;
        v.right = 13;
        ccv.setCurrentViewport(v);
        // The mean of the year's records, used by onClick for the prompt.
        return return_val;
    }

    @Override
    public void onClick(View v) {
        // Each branch clears the other two backgrounds, highlights the pressed button, rebuilds
        // the chart and refreshes the prompt from the builder's return value.
        if (v == tv_week) {
            // Activity.getDrawable(int) is available from API level 21.
            tv_month.setBackground(getDrawable(R.color.transparent));
            tv_year.setBackground(getDrawable(R.color.transparent));
            tv_week.setBackground(getDrawable(R.drawable.shape_analysis_btn_selected));
            // Rebuilding replaces the chart data and viewport, so returning to the week view
            // always queries fresh records.
            int return_val = weekData();
            setPromptText(return_val);
        } else if (v == tv_month) {
            tv_month.setBackground(getDrawable(R.drawable.shape_analysis_btn_selected));
            tv_year.setBackground(getDrawable(R.color.transparent));
            tv_week.setBackground(getDrawable(R.color.transparent));
            int return_val = monthData();
            setPromptText(return_val);
        } else if (v == tv_year) {
            tv_month.setBackground(getDrawable(R.color.transparent));
            tv_year.setBackground(getDrawable(R.drawable.shape_analysis_btn_selected));
            tv_week.setBackground(getDrawable(R.color.transparent));
            int return_val = yearData();
            setPromptText(return_val);
        } else if (v == iv_back) {
            // The back arrow closes this screen.
            finish();
        }
    }
}
