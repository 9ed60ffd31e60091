/*
 * Exercises the phone's own alarm in the sleep scene's clock list. The alarm is switched off from
 * its row, then edited by turning the hour wheel one row and picking the second ring. The result
 * is checked both on screen and in the alarms the app keeps locally. RINGS is the server's music
 * list, which AlarmsOnADeviceTest also uses. turn is the slow wheel drag this test relies on.
 */
package com.renledex.xiangshui.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.scenes.activitys.ClockListActivity;
import com.renledex.xiangshui.scenes.activitys.PhoneEditClockActivity;
import com.renledex.xiangshui.scenes.activitys.SelectMusic2Activity;
import com.renledex.xiangshui.scenes.activitys.SleepActivity2;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RealSleep.class)
public class AlarmsTest {
    /**
     * Two clock rings, seqid 31 then 32, and no sleep music. List position 1 therefore picks seqid
     * 32, "Bells".
     */
    static final String RINGS = "{\"music\":{\"musicVersion\":1,\"allMusicClock\":[{\"seqid\":31,\"name\":\"Birds\"},{\"seqid\":32,\"name\":\"Bells\"}],\"allMusicSleep\":[]}}";

    /** The phone's alarm in the scene's list: switched off there, then edited on the phone (an hour later, another ring) and kept on the phone. */
    @Test
    public void switchAndEditThePhoneAlarm() throws Exception {
        Scenes.server(RINGS);
        AppDriver app = Scenes.login();
        app.click("home_btn_sleep");
        app.runUntil(SleepActivity2.class, 5000);
        app.click("layout_clock_tips");
        app.runUntil(ClockListActivity.class, 3000);
        // The list fills asynchronously. until waits for 7:00, and if it never shows, the assert
        // reports the screen's texts.
        app.until(() -> app.texts().contains("7:00"));
        assertTrue(app.texts(), app.texts().contains("7:00"));

        app.click("sb_switch");
        app.click("btn_cancel"); // the one-time notice on the phone's alarm
        // Read straight after the click, this shows the switch-off is already kept on the phone.
        assertEquals(0, phoneAlarm().isOpen);

        ListView list = (ListView) app.view("clock_list_lv");
        // Row 0 is the phone's alarm; clicking it opens its editor.
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.runUntil(PhoneEditClockActivity.class, 3000);
        // One row up moves the hour from 7 to 8, as the later checks expect.
        turn((WheelView) app.view("hour"), 1);
        app.click("phone_edit_clock_music");
        app.runUntil(SelectMusic2Activity.class, 3000);
        ((ListView) app.view("select_music_list")).performItemClick(null, 1, 1);
        // The header button confirms the ring picked at position 1 and returns to the editor.
        app.click("header_im_right");
        app.runUntil(PhoneEditClockActivity.class, 3000);
        assertTrue(app.texts(), app.texts().contains("Bells"));
        app.click("header_im_right");
        app.runUntil(ClockListActivity.class, 3000);
        // Waits for both the local save and the list's redraw before reading either.
        app.until(() -> phoneAlarm().startHour == 8 && app.texts().contains("8:00"));
        SceneAlarmClock saved = phoneAlarm();
        assertEquals(8, saved.startHour);
        assertEquals(32, saved.musicSeqid);
        assertEquals(1, saved.isOpen); // an edited alarm is saved on
        assertTrue(app.texts(), app.texts().contains("8:00"));
    }

    /** the phone's alarm as kept on the phone */
    private static SceneAlarmClock phoneAlarm() {
        // The phone's alarm is the one stored with deviceType −1; null is returned if none is
        // stored.
        for (SceneAlarmClock c : AlarmUtils.alarmGetLocal()) if (c.deviceType == -1) return c;
        return null;
    }

    /** The finger drags the wheel up by rows, slowly, and lets it settle. */
    static void turn(WheelView wheel, int rows) {
        // A row is taken as a fifth of the wheel's height, with the finger starting at the middle.
        // For example, a 250 px wheel gives 50 px per row.
        float row = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Ten moves over a second, with the release at 2 s, drag the finger up by rows × row
        // pixels slowly enough that the wheel moves by rows rather than flinging.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++)
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10, y - rows * row * i / 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
        // Fifty frames of 20 ms real sleep, a second in all, let the scroller finish settling.
        for (int i = 0; i < 50; i++) {
            SystemClock.sleep(20);
            wheel.computeScroll();
        }
    }

    @After
    public void tearDown() {
        // Stops the server and app that Scenes started for this test.
        Scenes.stop();
    }
}
