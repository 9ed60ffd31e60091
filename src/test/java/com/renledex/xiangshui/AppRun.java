/*
 * Runs a scripted session by hand rather than asserting anything. Without the app.server property
 * it returns at once and passes. Otherwise it points the app at that server and socket, starts the
 * app, and runs each semicolon-separated step. After every step it prints the front screen's class
 * and texts, and it finally saves a screenshot.
 */
package com.renledex.xiangshui;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher in Robolectric against a running stub server (README):
 * mvn test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dapp.server=http://127.0.0.1:8089
 *   -Dapp.steps="wait:8000;dialog:bt_right;type:login_account=a@b.com;type:login_password=secret1;click:login;wait:3000"
 * Each step's screen and texts are printed; the last screen is saved as target/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        String server = System.getProperty("app.server");
        if (server == null) return;
        // With -Dapp.log=true, Robolectric's log output goes to standard out.
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver.pointAt(server, System.getProperty("app.socket.ip", "127.0.0.1"), Integer.getInteger("app.socket.port", 9010));
        AppDriver app = new AppDriver();
        app.start();
        String steps = System.getProperty("app.steps", "wait:8000");
        for (String step : steps.split(";")) {
            // The limit 2 keeps any later colons in the argument, so "wait:8000" gives {"wait",
            // "8000"}. For type the argument is split again at its first '='.
            String[] kv = step.trim().split(":", 2);
            if (kv[0].equals("wait")) app.run(Long.parseLong(kv[1]));
            else if (kv[0].equals("click")) app.click(kv[1]);
            else if (kv[0].equals("type")) app.type(kv[1].split("=", 2)[0], kv[1].split("=", 2)[1]);
            else if (kv[0].equals("dialog")) app.dialogClick(kv[1]);
            else if (kv[0].equals("back")) app.back();
            // Every step, including an unrecognised one, is followed by 200 ms of running before
            // the screen is printed.
            app.run(200);
            Activity a = app.current();
            System.out.println("== " + step + " -> " + (a == null ? "(no screen)" : a.getClass().getName()));
            if (a != null) System.out.println(app.texts());
        }
        if (app.current() != null) System.out.println("screenshot: " + app.screenshot("app").getAbsolutePath());
    }
}
