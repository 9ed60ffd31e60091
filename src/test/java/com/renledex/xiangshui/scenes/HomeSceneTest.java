/*
 * Drives the app through one night with the phone. It starts a CloudServer holding one uploaded
 * 450-minute night and logs in to the scenes tab. It then checks the tab's device and report lines
 * and presses the sleep button, after which both the scene status and the phone's collect status
 * must be on. The teardown stops the server after each test.
 */
package com.renledex.xiangshui.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.scenes.activitys.SleepActivity2;
import com.renledex.xiangshui.utils.GlobalInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RealSleep.class)
public class HomeSceneTest {

    /** The scenes tab shows the scene's phone devices and last night's report; "go to sleep" starts the scene with the phone monitoring. */
    @Test
    public void homeShowsSceneAndReportAndGoesToSleep() throws Exception {
        Scenes.server(null);
        // The night started 10 hours ago, and 450 minutes is 7 × 60 + 30, which gives the "Slept
        // 7h 30min" line checked below.
        Scenes.uploadedNight(10, 450, 82);
        AppDriver app = Scenes.login();
        // The tab fills in as the server's replies arrive, so the wait covers both the device line
        // and the report before the text is read once.
        app.until(() -> app.texts().contains("Monitor: Phone (ready)") && app.texts().contains("Slept 7h 30min"));
        String home = app.texts();
        assertTrue(home, home.contains("Sleep scene is off\nMonitor: Phone (ready)\nSleep aid: Phone (ready)"));
        assertTrue(home, home.contains("Latest sleep report") && home.contains("Slept 7h 30min") && !home.contains("No sleep report yet"));

        app.click("home_btn_sleep");
        assertEquals(SleepActivity2.class, app.runUntil(SleepActivity2.class, 5000).getClass());
        assertTrue(GlobalInfo.getSceneStatus());
        assertTrue(AppManager.getInstance(RuntimeEnvironment.getApplication()).getCollectStatus());
        assertTrue(app.texts(), app.texts().startsWith("Phone is monitoring"));
    }

    @After
    public void tearDown() {
        Scenes.stop();
    }
}
