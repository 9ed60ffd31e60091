/*
 * Shared setup for the scene tests, kept in static fields. server() starts a CloudServer, stores
 * its base URL and registers the fixed account, whose session cookie every later ask() sends.
 * ask() posts a form body, fails on any reply without a zero status and takes up a new sid cookie
 * whenever the server sets one. Because of this, register() moves the session to the account it
 * creates. login() points the app at the same server, and stop() belongs in each test's teardown.
 */
package com.renledex.xiangshui.scenes;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.SexSelectActivity;
import com.renledex.xiangshui.utils.NetUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The scenes jobs' common start: a stub server with an account, the app started from its launcher and logged in by hand. */
final class Scenes {
    static final String EMAIL = "sleeper@example.com", PASSWORD = "secret1";
    static CloudServer server;
    static String url, cookie;

    /** Starts the stub server (with the operator's content, may be null) and registers the account there, as the registration screen would. */
    static void server(String content) throws Exception {
        server = new CloudServer();
        if (content != null) server.addContent(content);
        // Port 0 is passed, and the port that start returns goes into the base URL.
        url = "http://127.0.0.1:" + server.start(0);
        cookie = register(EMAIL);
    }

    /** Registers an account (its session becomes the one asked with) and returns its session cookie. */
    static String register(String email) throws Exception {
        // Cleared so the registration goes out without the previous account's session, and the
        // cookie left afterwards is the new account's.
        cookie = null;
        // The same millisecond timestamp goes into both headers. It appears Base64-encoded as its
        // decimal digits in one and inside the hashed string in the other, so both must use this
        // one value.
        long ts = System.currentTimeMillis();
        ask("/pro/account/register", "username=" + URLEncoder.encode(email, "UTF-8") + "&password=" + PASSWORD,
                "S-MNJZI", Base64.getEncoder().encodeToString(String.valueOf(ts).getBytes(StandardCharsets.UTF_8)),
                "S-QJXIQ", NetUtils.md5(NetUtils.PASSWORD + email + ts + NetUtils.PASSWORD));
        return cookie;
    }

    /** A night the account's monitor uploaded before (started hoursAgo hours ago): the server's report flow then has it. */
    static void uploadedNight(int hoursAgo, int minutes, int score) throws Exception {
        // In epoch seconds: hoursAgo 10 puts the start 36 000 s before now, and the long literal
        // keeps the product in long arithmetic.
        long start = System.currentTimeMillis() / 1000 - hoursAgo * 3600L;
        String night = "[{\"summary\":{\"startTime\":" + start + ",\"recordCount\":" + minutes + ",\"timeStep\":60,\"timezone\":0},"
                + "\"analysis\":{\"duration\":" + minutes + ",\"scale\":" + score + ",\"asleepTime\":15}}]";
        ask("/pro/data/history/upload", "historyList=" + URLEncoder.encode(night, "UTF-8"));
    }

    /** A belt monitor (RestonStandIn Z11000000001) bound and made the scene's monitor, as the bind screens and smart mode do; the phone stays the sleep aid. */
    static void beltMonitor() throws Exception {
        ask("/pro/account/device/bind", "deviceId=Z11000000001&deviceName=Z11000000001&deviceType=1&macAddr=C0:11:22:33:44:55&deviceVersion=2.10");
        // The last userId in the scene info is the account's own id. It serves as the phone's
        // device id for both the sleep aid and the alarm, each with type -1.
        String me = ask("/pro/scene/info", "").replaceAll(".*\"userId\":(\\d+).*", "$1");
        ask("/pro/scene/update", "scene=" + URLEncoder.encode("{\"sceneId\":100,\"monitorDeviceId\":\"Z11000000001\",\"monitorDeviceType\":1,"
                + "\"sleepAidDeviceId\":\"" + me + "\",\"sleepAidDeviceType\":-1,\"alarmDeviceId\":\"" + me + "\",\"alarmDeviceType\":-1}", "UTF-8"));
    }

    /** What the stub server answers the account (its session from the registration) at path, for the form body. */
    static String ask(String path, String body, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setDoOutput(true);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        // headers must come as name, value pairs.
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Any reply without a zero status fails the test here, with the path and the reply in the
        // message.
        if (!reply.contains("\"status\":0")) throw new IllegalStateException(path + ": " + reply);
        for (java.util.Map.Entry<String, java.util.List<String>> h : c.getHeaderFields().entrySet())
            if ("Set-Cookie".equalsIgnoreCase(h.getKey())) for (String v : h.getValue()) if (v.startsWith("sid=")) cookie = v.split(";")[0];
        return reply;
    }

    /** Starts the app from its launcher and logs in through LoginActivity (licence: Agree; first login: the sex), up to the scenes tab. */
    static AppDriver login() {
        AppDriver.pointAt(url, "127.0.0.1", 9);
        // Every track reports a length of 60 000 ms with no preparation delay, so playback can
        // start under Robolectric.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0)); // the phone plays any track
        AppDriver app = new AppDriver();
        app.start();
        app.runUntil(LoginActivity.class, 15000);
        app.click("bt_right");
        app.type("login_account", EMAIL).type("login_password", PASSWORD).click("login");
        // The sex screen appears only on an account's first login. Otherwise runUntil ends on
        // another activity and this step is skipped.
        if (app.runUntil(SexSelectActivity.class, 15000) instanceof SexSelectActivity) {
            ((android.widget.RadioButton) app.view("sex_select_male")).setChecked(true);
            app.click("sex_select_confirm");
        }
        app.runUntil(MainActivity.class, 15000);
        return app;
    }

    static void stop() {
        if (server != null) server.stop();
    }
}
