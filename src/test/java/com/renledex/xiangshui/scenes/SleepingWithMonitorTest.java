/*
 * A night with a RestonStandIn belt as the scene's monitor. The belt is started before the server
 * and the scene binding, so it is running when the sleep screen opens. The test waits for a
 * numeric heart rate, opens the raw data screen, goes back and stops. After the stop, the belt's
 * night must be the single uploaded night and must show on the home report card.
 */
package com.renledex.xiangshui.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renledex.stubs.devices.RestonStandIn;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.scenes.activitys.RawDataActivity;
import com.renledex.xiangshui.scenes.activitys.SleepActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 2 with the monitor stand-in (the app keeps state in statics: a class of its own). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RealSleep.class)
public class SleepingWithMonitorTest {

    /** Asleep with a belt monitor: it monitors, its live data shows and opens in full; the stop gets its night, saved, uploaded and on the report card. */
    @Test
    public void sleepWithABeltMonitor() throws Exception {
        RestonStandIn reston = new RestonStandIn("Z11000000001", "C0:11:22:33:44:55");
        reston.start();
        Scenes.server(null);
        Scenes.beltMonitor();
        AppDriver app = Scenes.login();
        app.click("home_btn_sleep");
        app.runUntil(SleepActivity2.class, 8000);
        // The heart rate view holds only digits once live data has arrived from the belt.
        app.until(() -> ((TextView) app.view("tv_heart_rate")).getText().toString().matches("\\d+"));
        assertTrue(app.texts(), app.texts().startsWith("Monitor belt is monitoring"));
        assertEquals(View.VISIBLE, app.view("layout_heart_breath").getVisibility());
        assertTrue(((TextView) app.view("tv_heart_rate")).getText().toString().matches("\\d+"));
        app.click("layout_heart_breath");
        app.runUntil(RawDataActivity.class, 3000);
        app.until(() -> app.texts().contains("In bed\nHeart rate: ") && app.texts().contains("Breath rate: "));
        assertTrue(app.texts(), app.texts().contains("In bed\nHeart rate: ") && app.texts().contains("Breath rate: "));
        app.click("header_tv_left");
        app.runUntil(SleepActivity2.class, 3000);

        app.click("btn_start_stop");
        app.runUntil(MainActivity.class, 8000);
        // Up to 40 polls of 250 ms each, about 10 s, for the report card to appear after the
        // upload.
        for (int i = 0; i < 40 && !app.texts().contains("Latest sleep report"); i++) app.run(250);
        assertTrue(app.texts(), app.texts().contains("Sleep scene is off") && app.texts().contains("Slept 7h 0min")); // the belt's night
        // No night was uploaded beforehand, so the single night counted is the belt's.
        assertTrue(Scenes.ask("/pro/data/history/count", "").contains("\"count\":1"));
        reston.stop();
    }

    @After
    public void tearDown() {
        Scenes.stop();
    }
}
