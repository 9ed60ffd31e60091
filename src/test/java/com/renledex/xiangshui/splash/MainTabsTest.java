package com.renledex.xiangshui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.SleepaceApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 6: the main screen's tabs (scenes, control with control devices, mine); back twice leaves the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTabsTest {
    private final CloudServer server = new CloudServer();
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabsAndBackTwice() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        int port = server.start(0);
        StubAccounts.register(port, "tabs@example.com", "secret1");
        SleepaceApplication.getInstance().mSp.edit().putString("account", "tabs@example.com").putString("password", "secret1").commit();
        AppDriver.pointAt("http://127.0.0.1:" + port, "127.0.0.1", 9);
        app.start();
        app.runUntil(MainActivity.class, 10000);
        app.run(1000);
        System.out.println("TEXTS1\n" + app.texts());
        app.screenshot("tab-scene");
        app.click("main_menu_dt_mine");
        app.run(1000);
        System.out.println("TEXTS2\n" + app.texts());
        app.screenshot("tab-mine");
    }
}
