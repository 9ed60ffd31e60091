package com.renledex.xiangshui.control;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.splash.activities.LoginActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/** The control jobs' common start: an account on the stub server with devices bound through its bind route, then the app from its launcher, logged in as a user would, on the control tab. */
class ControlRun {
    static final String USER = "sleeper@example.com", PASSWORD = "secret1";
    final CloudServer server = new CloudServer();
    final AppDriver app = new AppDriver();
    final String base;
    private String cookie = "";
    private String userId;

    ControlRun(String socketIp, int socketPort) throws Exception {
        base = "http://127.0.0.1:" + server.start(0);
        AppDriver.pointAt(base, socketIp, socketPort);
        // the account as the register screen makes it (signed like NetUtils), gender set as the profile screen does
        String ts = String.valueOf(System.currentTimeMillis());
        String res = post("/pro/account/register", "S-MNJZI", Base64.getEncoder().encodeToString(ts.getBytes()),
                "S-QJXIQ", md5("YOUR_SIGN_KEY" + USER + ts + "YOUR_SIGN_KEY"), "username", USER, "password", PASSWORD);
        userId = res.replaceAll("(?s).*\"userId\":(\\d+).*", "$1");
        post("/pro/account/user/edit", "gender", "1");
    }

    /** Binds a device to the account through the bind route, with the fields BindDeviceTask sends. */
    ControlRun bind(int type, String deviceId, String... more) throws Exception {
        String[] kv = new String[10 + more.length];
        String[] f = {"deviceId", deviceId, "deviceName", deviceId, "deviceType", String.valueOf(type), "macAddr", "", "deviceVersion", "1.0"};
        System.arraycopy(f, 0, kv, 0, 10);
        System.arraycopy(more, 0, kv, 10, more.length);
        post("/pro/account/device/bind", kv);
        return this;
    }

    /** The mattress pump's device id, one per account (BindAHBDeviceTask). */
    String pumpId() {
        return userId + "_pump";
    }

    /** Makes a bound device the sleep scene's sleep aid, as the scene's device setting saves it. */
    ControlRun sleepAid(int type, String deviceId) throws Exception {
        post("/pro/scene/update", "scene", "{\"sceneId\":100,\"monitorDeviceId\":\"" + userId + "\",\"monitorDeviceType\":-1,\"sleepAidDeviceId\":\""
                + deviceId + "\",\"sleepAidDeviceType\":" + type + ",\"alarmDeviceId\":\"" + userId + "\",\"alarmDeviceType\":-1}");
        return this;
    }

    /** From the launcher: the licence dialog agreed, the account typed in, on to the control tab. */
    Activity startOnControlTab() {
        app.start();
        app.runUntil(LoginActivity.class, 15000);
        app.dialogClick("bt_right");
        app.type("login_account", USER).type("login_password", PASSWORD).click("login");
        app.runUntil(MainActivity.class, 15000);
        app.click("main_menu_dt_control");
        app.run(1000);
        return app.current();
    }

    /** Runs until the screen shows the text (a device connected, an answer arrived), or the time is up. */
    ControlRun until(String text, long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !app.texts().contains(text); ) app.run(50);
        return this;
    }

    /** A view of the given id inside a part of the screen (ids repeat across a page's children). */
    View in(View root, String idName) {
        View v = root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
        if (v == null) throw new IllegalStateException("no view " + idName);
        return v;
    }

    /** A view of the dialog in front. */
    View dialogView(String idName) {
        return in(ShadowDialog.getLatestDialog().getWindow().getDecorView(), idName);
    }

    /** Moves a seek bar to a value as a finger does: down and up at that place on the bar. */
    void slide(View bar, int progress) {
        SeekBar s = (SeekBar) bar;
        touch(s, s.getPaddingLeft() + (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight()) * (float) (progress - s.getMin()) / (s.getMax() - s.getMin()), s.getHeight() / 2f);
    }

    /** A finger put down at a point of a view, held a moment and lifted. */
    void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        app.run(300);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
        app.run(300);
    }

    void stop() {
        server.stop();
    }

    String post(String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i].startsWith("S-")) c.setRequestProperty(kv[i], kv[i + 1]);
            else body.append(body.length() > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        for (int i = 1; c.getHeaderFieldKey(i) != null; i++)
            if (cookie.isEmpty() && c.getHeaderField(i).startsWith("sid=")) cookie = c.getHeaderField(i).substring(0, c.getHeaderField(i).indexOf(';'));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            String res = b.toString("UTF-8");
            if (!res.contains("\"status\":0")) throw new IllegalStateException(path + ": " + res);
            return res;
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }
}
