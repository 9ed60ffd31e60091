/*
 * Drives the app against a stub cloud server that already holds one registered email account, from
 * start through the terms dialog to the login screen. That screen is tried three times. A blank
 * password and a wrong one must each leave a toast and keep the user on the login screen. The
 * right one leads through the sex choice to the main screen.
 */
package com.renledex.xiangshui.splash;

import static org.junit.Assert.assertEquals;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.SexSelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: log in with account and password; empty fields and a wrong password are refused with their message. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A fresh server for each test instance; tearDown stops it so its port and accounts end with
     * the test.
     */
    private final CloudServer server = new CloudServer();
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logInWithAccountAndPassword() throws Exception {
        int port = server.start(0);
        StubAccounts.register(port, "me@example.com", "secret1");
        AppDriver.pointAt("http://127.0.0.1:" + port, "127.0.0.1", 9);
        app.start();
        app.runUntil(LoginActivity.class, 8000);
        app.dialogClick("bt_right"); // the terms: Agree

        // Two spaces must count as an empty password, and the toast is checked at once, without
        // waiting.
        app.type("login_account", "me@example.com").type("login_password", "  ").click("login");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_cannot_null), app.toast());

        // Unlike the blank check, this waits for the toast, because "wrong password" is the stub
        // server's own message and only comes back after a request.
        app.type("login_password", "wrong").click("login").until(() -> "wrong password".equals(app.toast()));
        assertEquals(LoginActivity.class, app.current().getClass());
        assertEquals("wrong password", app.toast());

        app.type("login_password", "secret1").click("login");
        app.runUntil(SexSelectActivity.class, 5000); // the account has no sex yet
        app.click("sex_select_female").click("sex_select_confirm");
        assertEquals(MainActivity.class, app.runUntil(MainActivity.class, 5000).getClass());
    }
}
