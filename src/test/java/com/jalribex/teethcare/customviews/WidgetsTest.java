/*
 * Builds the app's custom views, dialogs, calendar decorators and StringableHashMap directly on a
 * plain Activity and checks each one alone. Font views are compared with the static typefaces in
 * MyApplication. The switch bar is driven by dispatched touch events and the colour card is
 * checked by its cell rectangles after layout. The calendar is checked by walking its day views,
 * and the map by its toString. reset prepares the application and builds the host Activity before
 * each test.
 */
package com.jalribex.teethcare.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.jalribex.teethcare.Fresh;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.decorators.BiggerTextDecorator;
import com.jalribex.teethcare.decorators.HasDataDecorator;
import com.jalribex.teethcare.decorators.MySelectorDecorator;
import com.jalribex.teethcare.dialogs.ConnectionLostDialog;
import com.jalribex.teethcare.javabeans.BrushingRecord;
import com.jalribex.teethcare.services.MyApplication;
import com.jalribex.teethcare.utils.DBHelper;
import com.jalribex.teethcare.utils.StringableHashMap;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void reset() throws Exception {
        Fresh.app();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds an AttributeSet holding only the app's typeface attribute, passed as a layout would
     * to a view's two-argument constructor.
     */
    private static AttributeSet typeface(String name) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.typeface, name).build();
    }

    @Test
    public void fontViewsTakeTheTypefaceNamedInTheLayout() {
        FontTextView bold = new FontTextView(activity, typeface("Meta_Bold"));
        FontTextView unknown = new FontTextView(activity, typeface("Comic"));
        FontEditText berthold = new FontEditText(activity, typeface("Berthold"));
        FontEditText normal = new FontEditText(activity, typeface("Meta_Normal"));
        for (View v : new View[]{bold, unknown, berthold, normal})
            v.measure(0, 0);
        assertSame(MyApplication.typeface_metaBold, bold.getTypeface());
        // A name outside the known ones gets none of the three app typefaces.
        assertFalse(unknown.getTypeface() == MyApplication.typeface_metaBold
                || unknown.getTypeface() == MyApplication.typeface_berthold
                || unknown.getTypeface() == MyApplication.typeface_metaNormal);
        assertSame(MyApplication.typeface_berthold, berthold.getTypeface());
        assertSame(MyApplication.typeface_metaNormal, normal.getTypeface());
    }

    /**
     * Sends a single MotionEvent with down and event times of 0 and y fixed at 5, so only x
     * changes from one event to the next.
     */
    private static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
    }

    @Test
    public void switchBarThumbDragsWithinItsMargins() {
        LinearLayout bar = new LinearLayout(activity);
        ImageViewSwitchBar thumb = new ImageViewSwitchBar(activity);
        // LinearLayout.LayoutParams carries margins, and the thumb moves by changing its
        // leftMargin.
        bar.addView(thumb, new LinearLayout.LayoutParams(20, 20));
        thumb.setMinLeftMargin(10);
        thumb.setMaxLeftMargin(100);
        List<Integer> moved = new ArrayList<>();
        thumb.setOnThumbMoveListener(moved::add);
        // The thumb starts at margin 0 with a press at x=50. Moving to 80 gives 30, and 150
        // reaches 100, the maximum. Moving to -100 would go below 0, so it is held at the minimum
        // of 10. The listener receives each new margin, and the move after ACTION_UP changes
        // nothing.
        touch(thumb, MotionEvent.ACTION_DOWN, 50);
        touch(thumb, MotionEvent.ACTION_MOVE, 80);   // +30
        touch(thumb, MotionEvent.ACTION_MOVE, 150);  // +100: stops at the right margin
        touch(thumb, MotionEvent.ACTION_MOVE, -100); // -150: stops at the left margin
        touch(thumb, MotionEvent.ACTION_UP, -100);
        touch(thumb, MotionEvent.ACTION_MOVE, 90);   // not held any more
        assertEquals(List.of(30, 100, 10), moved);
        assertEquals(10, ((LinearLayout.LayoutParams) thumb.getLayoutParams()).leftMargin);
    }

    @Test
    public void colorCardCellsSplitTheWidthInSix() {
        ImageViewColorCard card = new ImageViewColorCard(activity);
        // A width of 120 gives six cells of 20. Each cell after the first starts one pixel past
        // the previous edge (41, 101), and all are 10 high, a quarter of the 40.
        card.layout(0, 0, 120, 40);
        assertEquals(new RectF(0, 0, 20, 10), card.rectf1);
        assertEquals(new RectF(41, 0, 60, 10), card.rectf3);
        assertEquals(new RectF(101, 0, 120, 10), card.rectf6);
    }

    @Test
    public void connectionLostDialogShows() {
        ConnectionLostDialog dialog = new ConnectionLostDialog(activity);
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertSame(dialog, shown);
        assertTrue(shown.isShowing());
    }

    /**
     * Collects every CheckedTextView below v depth-first; the test treats these as the calendar's
     * day cells.
     */
    private static void dayViews(View v, List<CheckedTextView> out) {
        if (v instanceof CheckedTextView) out.add((CheckedTextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dayViews(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void calendarDecoratorsMarkTheirDays() {
        Calendar picked = Calendar.getInstance();
        // Day 15 of the current month, the month MaterialCalendarView opens on, so its cell is
        // among those laid out.
        picked.set(Calendar.DAY_OF_MONTH, 15);
        MaterialCalendarView calendar = new MaterialCalendarView(activity);
        activity.setContentView(calendar);
        calendar.addDecorators(new BiggerTextDecorator(activity, picked), new MySelectorDecorator(activity, picked));
        ShadowLooper.idleMainLooper();
        List<CheckedTextView> days = new ArrayList<>();
        dayViews(calendar, days);
        int bold = 0, selector = 0;
        for (CheckedTextView day : days) {
            // A StyleSpan marks BiggerTextDecorator's day and a BitmapDrawable background marks
            // MySelectorDecorator's. Each must land only on "15".
            if (day.getText() instanceof Spanned && ((Spanned) day.getText()).getSpans(0, 2, StyleSpan.class).length > 0) {
                bold++;
                assertEquals("15", day.getText().toString());
            }
            if (day.getBackground() instanceof BitmapDrawable) {
                selector++;
                assertEquals("15", day.getText().toString());
            }
        }
        assertEquals(1, bold);
        assertEquals(1, selector);

        BrushingRecord record = new BrushingRecord();
        record.setStartTime(picked);
        record.setTotalTime(120);
        record.setType(1);
        DBHelper.getDbHelper(activity).insertBrushRecord(record);
        // The decorator is created after the insert and marks the recorded day but not the day
        // after it.
        HasDataDecorator hasData = new HasDataDecorator(activity);
        assertTrue(hasData.shouldDecorate(CalendarDay.from(picked)));
        Calendar other = (Calendar) picked.clone();
        other.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse(hasData.shouldDecorate(CalendarDay.from(other)));
    }

    @Test
    public void stringableMapPrintsItsPairsSortedByKey() {
        StringableHashMap map = new StringableHashMap();
        map.put("sign", "x1");
        map.put("Appkey", "k");
        map.put("time", "9");
        map.put("nonce", "n");
        map.put("pageSize", "20");   // a key that starts with another comes after it
        map.put("page", "1");
        // Keys come out in String order, where upper case sorts before lower case, so "Appkey"
        // leads. Pairs are joined by & with no trailing separator.
        assertEquals("Appkey=k&nonce=n&page=1&pageSize=20&sign=x1&time=9", map.toString());
    }
}
