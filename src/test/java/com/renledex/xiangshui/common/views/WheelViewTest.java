/*
 * Checks that WheelView's setCurrentItem takes a row, while getCurrentItem and the selection
 * listener give the value shown in that row. It covers both ranged and listed
 * NumericWheelAdapters. The first test sets rows directly and reads the values back. The second
 * lays the view out, drags it with raw touch events and pumps computeScroll until the row it
 * settles on is reported. Every wheel is built with no attribute set, so only the defaults in code
 * apply.
 */
package com.renledex.xiangshui.common.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The alarm, remind and target screens compute with the value the wheel shows, not its row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    /**
     * Builds a wheel with its adapter already set, so later setCurrentItem calls pick rows of that
     * adapter.
     */
    private WheelView wheel(NumericWheelAdapter adapter) {
        WheelView wv = new WheelView(RuntimeEnvironment.getApplication(), null);
        wv.setAdapter(adapter);
        return wv;
    }

    @Test
    public void currentItemIsTheShownValue() {
        WheelView hour = new WheelView(RuntimeEnvironment.getApplication(), null);
        hour.setCurrentItem(11); // set before the adapter, as the screens do
        hour.setAdapter(new NumericWheelAdapter(1, 12));
        // Row 11 of the range 1 to 12 holds 12, so the wheel reports the value and not the row;
        // the row stored before the adapter is still readable through getInitPosition.
        assertEquals(12, hour.getCurrentItem());
        assertEquals(11, hour.getInitPosition());
        // moveToTarget: setCurrentItem(getCurrentItem() - 1) keeps the same row
        hour.setCurrentItem(hour.getCurrentItem() - 1);
        // The value 12 minus one is 11, which is again row 11, so the shown value stays 12 and a
        // caller that mixes rows and values this way sees no move.
        assertEquals(12, hour.getCurrentItem());

        WheelView apm = wheel(new NumericWheelAdapter(new int[]{NumericWheelAdapter.AM, NumericWheelAdapter.PM}, 0));
        apm.setCurrentItem(0);
        // Row 0 of the listed adapter holds the AM constant, which this assertion pins to 10000.
        assertEquals(10000, apm.getCurrentItem());

        WheelView smart = wheel(new NumericWheelAdapter(new int[]{15, 20, 30}, 0));
        smart.setCurrentItem(1);
        assertEquals(20, smart.getCurrentItem());

        WheelView target = wheel(new NumericWheelAdapter(2, 16));
        // 480 / 60 - 2 is 6, the row that shows 8 in a range starting at 2, so the wheel shows the
        // hour count of 480 minutes.
        target.setCurrentItem(480 / 60 - 2);
        assertEquals(8, target.getCurrentItem());
    }

    @Test
    public void dragOneRowReportsTheNextValue() {
        WheelView wv = wheel(new NumericWheelAdapter(0, 59));
        wv.setCyclic(true);
        wv.setCurrentItem(58);
        final List<Integer> got = new ArrayList<Integer>();
        wv.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int value) {
                got.add(value);
            }
        });
        // The width is exact and the height unspecified, so the wheel picks its own height and the
        // row size can be taken from it.
        wv.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        wv.layout(0, 0, 200, wv.getMeasuredHeight());
        // Taken as a fifth of the measured height, which is this test's assumption about how many
        // rows are in view.
        float row = wv.getMeasuredHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // two rows up, slowly, so no fling: 58 -> 59 -> 0 (cyclic)
        for (int i = 1; i <= 10; i++) {
            // Each move comes 100 ms after the last and a tenth of two rows further up, so the
            // gesture is too slow to fling.
            wv.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, 200 - 2 * row * i / 10, 0));
        }
        wv.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 200 - 2 * row, 0));
        // The settle runs through computeScroll, polled every 20 ms for about a second and stopped
        // as soon as the listener fires.
        for (int i = 0; i < 50 && got.isEmpty(); i++) {
            SystemClock.sleep(20);
            wv.computeScroll();
        }
        // Exactly one report arrives: the pass through 59 is not reported, only the row the drag
        // settles on, which is 0 after wrapping.
        assertEquals(1, got.size());
        assertEquals(0, (int) got.get(0));
        assertEquals(0, wv.getCurrentItem());
    }
}
