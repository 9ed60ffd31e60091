/*
 * Starts the app with an account and password already saved in its preferences, on a stub server
 * where that account exists and has a device bound. The app should land on the main screen. The
 * test checks that each tab click swaps which fragment fills main_fl_content. Back to the scenes
 * tab, one back press only shows the exit hint and a second one leaves, so no activity is current.
 */
package com.renledex.xiangshui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.mine.MineFragment;
import com.renledex.xiangshui.scenes.HomeFragment2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the main screen's tabs (scenes, control with control devices, mine); back twice leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private final CloudServer server = new CloudServer();
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks up the fragment now filling the content frame, through the current activity's platform
     * fragment manager; with no fragment there, getClass throws a NullPointerException.
     */
    private Class<?> shown() {
        return app.current().getFragmentManager().findFragmentById(app.view("main_fl_content").getId()).getClass();
    }

    @Test
    public void tabsAndBackTwice() throws Exception {
        int port = server.start(0);
        StubAccounts.register(port, "tabs@example.com", "secret1");
        StubAccounts.bindDevice(port, "tabs@example.com", "secret1", "NOX2-0001", 11);
        // commit writes synchronously, so the saved login is in place before app.start() and the
        // test expects the login screen to be skipped.
        SleepaceApplication.getInstance().mSp.edit().putString("account", "tabs@example.com").putString("password", "secret1").commit();
        AppDriver.pointAt("http://127.0.0.1:" + port, "127.0.0.1", 9);
        app.start();
        app.runUntil(MainActivity.class, 10000);
        assertEquals(HomeFragment2.class, shown());
        assertEquals(app.view("main_rg_menus"), app.view("main_menu_dt_control").getParent()); // a Nox: the control tab is there
        app.click("main_menu_dt_mine");
        assertEquals(MineFragment.class, shown());
        app.click("main_menu_dt_scene");
        assertEquals(HomeFragment2.class, shown());

        app.back();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.once_more_exit_app), app.toast());
        app.back();
        assertNull(app.current());
    }
}
