/*
 * Follows the forgotten-password path from the login screen. The account's address is sent, and
 * the code the stub server mails is read back from its console output and typed in. A new password
 * is set, and logging in with it must pass. Mail is captured by swapping System.out when the test
 * instance is built, and tearDown must swap it back.
 */
package com.renledex.xiangshui.splash;

import static org.junit.Assert.assertEquals;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.splash.activities.CheckoutActivity;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.PasswordSetActivity;
import com.renledex.xiangshui.splash.activities.SexSelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintStream;

/** Job 5: a forgotten password is reset with the code mailed to the account, and the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private final CloudServer server = new CloudServer();
    private final AppDriver app = new AppDriver();
    /**
     * Built with the test instance, before the server starts, so no printed mail is missed; it
     * holds the original System.out.
     */
    private final PrintStream out = StubAccounts.readMail();

    @After
    public void tearDown() {
        server.stop();
        // Without this, later tests keep printing through the capturing stream, and the shared
        // mail buffer keeps growing.
        System.setOut(out);
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        int port = server.start(0);
        StubAccounts.register(port, "forgetful@example.com", "secret1");
        AppDriver.pointAt("http://127.0.0.1:" + port, "127.0.0.1", 9);
        app.start();
        app.runUntil(LoginActivity.class, 8000);
        app.dialogClick("bt_right"); // the terms: Agree

        // The reset screen takes the address in its password_set_password field.
        app.click("head_right").type("password_set_password", "forgetful@example.com").click("password_set_confirm");
        app.runUntil(CheckoutActivity.class, 5000);
        // Waits until a code for this address shows up in the captured output; codeMailedTo then
        // returns the last one.
        app.until(() -> StubAccounts.codeMailedTo("forgetful@example.com") != null);
        app.type("checkout_code", StubAccounts.codeMailedTo("forgetful@example.com")).click("checkout_confirm");
        app.runUntil(PasswordSetActivity.class, 5000);
        app.type("password_set_password", "newpass2").click("password_set_confirm");
        assertEquals(LoginActivity.class, app.runUntil(LoginActivity.class, 5000).getClass());

        app.type("login_account", "forgetful@example.com").type("login_password", "newpass2").click("login");
        assertEquals(SexSelectActivity.class, app.runUntil(SexSelectActivity.class, 5000).getClass()); // logged in; the account has no sex yet
    }
}
