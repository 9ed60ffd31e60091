/*
 * Checks where a fresh start lands. With nothing saved, it stops at the login screen. With an
 * account and password saved in the app's preferences, it reaches the main screen by itself. setUp
 * starts a new stub server for each test and keeps its port for registering the saved account.
 */
package com.renledex.xiangshui.splash;

import static org.junit.Assert.assertEquals;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.utils.GlobalInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start goes to the login screen when logged out, and logs a saved account in by itself. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final CloudServer server = new CloudServer();
    private final AppDriver app = new AppDriver();
    /**
     * Set in setUp from the server's start, so a test can register accounts on that same server.
     */
    private int port;

    @Before
    public void setUp() throws Exception {
        port = server.start(0);
        AppDriver.pointAt("http://127.0.0.1:" + port, "127.0.0.1", 9);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loggedOutStartsAtLogin() {
        app.start();
        assertEquals(LoginActivity.class, app.runUntil(LoginActivity.class, 8000).getClass());
    }

    @Test
    public void savedAccountLogsInByItself() throws Exception {
        StubAccounts.register(port, "saved@example.com", "secret1");
        // commit writes synchronously, so these keys are saved before app.start() reads them.
        SleepaceApplication.getInstance().mSp.edit().putString("account", "saved@example.com").putString("password", "secret1").commit();
        app.start();
        assertEquals(MainActivity.class, app.runUntil(MainActivity.class, 10000).getClass());
        assertEquals("saved@example.com", GlobalInfo.user.email); // logged in on the server, not offline
    }
}
