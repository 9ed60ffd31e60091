/*
 * Sets up device-detail tests: a CloudServer account with devices bound through the same HTTP
 * routes the app uses, and the app logged in on the mine tab. The constructor registers with
 * signed S- headers, which sets the session cookie that every later post reuses, then fills in the
 * profile. bind, offer and devices change or read server state and can be chained before login
 * starts the app. The static helpers act on the running app: opening a list row, faking a Wi-Fi
 * connection and dragging a wheel.
 */
package com.renledex.xiangshui.devices;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.utils.NetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

/** A device-detail run: an account on the stub server with one device bound through the app's bind route, the app started and logged in, on the mine tab. */
class BoundDevice {
    /**
     * The same credentials are used for the HTTP registration and for typing into the login
     * screen.
     */
    static final String ACCOUNT = "owner@example.com", PASSWORD = "secret1";
    final CloudServer server = new CloudServer();
    final String url;
    final int userId;
    /**
     * Empty until the first response that sets a cookie; from then on it is sent with every post
     * and never replaced.
     */
    private String cookie = "";

    BoundDevice() throws Exception {
        url = "http://127.0.0.1:" + server.start(0);
        long ts = System.currentTimeMillis();
        // The signature is the MD5 of NetUtils.PASSWORD + account + timestamp + NetUtils.PASSWORD,
        // with the timestamp in milliseconds.
        String sign = NetUtils.md5(NetUtils.PASSWORD + ACCOUNT + ts + NetUtils.PASSWORD);
        // Keys starting with S- go out as request headers; the timestamp header is the Base64 of
        // its decimal string.
        userId = post("/pro/account/register", "S-MNJZI", Base64.getEncoder().encodeToString(String.valueOf(ts).getBytes()), "S-QJXIQ", sign,
                "username", ACCOUNT, "password", PASSWORD).getJSONObject("data").getJSONObject("user").getInt("userId");
        // an account past its first sign-in: its profile is filled in
        post("/pro/account/user/edit", "nickname", "Owner", "gender", "1", "birthday", "1990-01-01", "height", "170", "weight", "60");
    }

    /** Binds a device as BindDeviceTask does (deviceId, deviceName, deviceType, macAddr, deviceVersion, and any more fields). */
    BoundDevice bind(String... fields) throws Exception {
        JSONObject r = post("/pro/account/device/bind", fields);
        // Any non-zero status throws with the whole response, so a rejected bind stops setup at
        // once; otherwise this is returned for chaining.
        if (r.getInt("status") != 0) throw new IllegalStateException(r.toString());
        return this;
    }

    /** Puts a firmware version on the server, as an operator uploads it: its file under /res/ and its entry in the version list. */
    BoundDevice offer(int devType, String version, int size) {
        byte[] bin = new byte[size];
        // The firmware bytes are predictable: byte k is (k × 7 + devType) truncated to 8 bits, so
        // for devType 2 the first bytes are 2, 9, 16.
        for (int k = 0; k < size; k++) bin[k] = (byte) (k * 7 + devType);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(bin);
        String path = "/res/fw-" + devType + "-" + version + ".bin";
        // Puts the binary under path as Base64 and lists the version with its length and the CRC32
        // of the whole file; crcDes is fixed at 0.
        server.addContent("{\"files\":{\"" + path + "\":\"" + Base64.getEncoder().encodeToString(bin) + "\"},\"deviceVersions\":[{\"devType\":"
                + devType + ",\"devVer\":\"" + version + "\",\"descr\":\"fixes\",\"url\":\"" + path + "\",\"fileLen\":" + size
                + ",\"crcBin\":" + crc.getValue() + ",\"crcDes\":0}]}");
        return this;
    }

    JSONArray devices() throws Exception {
        return post("/pro/account/device/info").getJSONArray("data");
    }

    /** Starts the app, logs in through the login screen (agreeing to the licence) and opens the mine tab. */
    AppDriver login(int socketPort) {
        // Set before the app starts, so its first requests already go to the stub.
        AppDriver.pointAt(url, "127.0.0.1", socketPort);
        AppDriver app = new AppDriver();
        app.start();
        app.runUntil(com.renledex.xiangshui.splash.activities.LoginActivity.class, 15000);
        // The licence dialog must be accepted before the login fields are used.
        app.dialogClick("bt_right");
        app.type("login_account", ACCOUNT).type("login_password", PASSWORD).click("login");
        app.runUntil(MainActivity.class, 15000);
        // Setting the system property app.log to true turns on app logging after login.
        if (Boolean.getBoolean("app.log")) com.renledex.xiangshui.utils.LogUtil.logEnable = true;
        app.click("main_menu_dt_mine");
        return app;
    }

    /** Taps the device's row in the mine tab's list. */
    static Activity openRow(AppDriver app, int position, Class<? extends Activity> detail) {
        // Taps the row at position, then waits up to 10 s for the given detail activity.
        return app.clickItem("mine_devices", position).runUntil(detail, 10000);
    }

    /** Puts the phone on the given Wi-Fi network (the one a Wi-Fi lamp was set up on). */
    static void onWifi(String ssid) {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) c.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo is made both the Wi-Fi entry and the active network, so
        // either way of checking the connection sees Wi-Fi.
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        // The SSID is stored inside double quotes, the form Android reports for named networks.
        org.robolectric.Shadows.shadowOf(info).setSSID("\"" + ssid + "\"");
        org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) c.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Drags a wheel by whole rows (up: to the next values), slowly, as a finger would, and lets it settle. */
    static void drag(WheelView wv, int rows) {
        // Assumes the wheel shows five rows: with height 500 and rows 2 each row is 100 px, and
        // the finger moves from y 200 to y 0.
        float row = wv.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        // Ten moves spread over 1 s, then the release at 2 s, keep the gesture slow enough to
        // count as a drag and not a fling.
        for (int i = 1; i <= 10; i++) wv.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10, 200 - rows * row * i / 10, 0));
        wv.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 200 - rows * row, 0));
        // Fifty computeScroll calls at 20 ms give the wheel about 1 s to settle on a row.
        for (int i = 0; i < 50; i++) {
            SystemClock.sleep(20);
            wv.computeScroll();
        }
    }

    JSONObject post(String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie);
        StringBuilder body = new StringBuilder();
        // kv alternates keys and values; an odd count makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i].startsWith("S-")) c.setRequestProperty(kv[i], kv[i + 1]);
            else body.append(body.length() > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes("UTF-8"));
        }
        // Cookies are captured only while cookie is empty, each one cut at its first ';' to drop
        // its attributes, then joined with "; ".
        for (java.util.Map.Entry<String, java.util.List<String>> h : c.getHeaderFields().entrySet())
            if ("Set-Cookie".equalsIgnoreCase(h.getKey()) && cookie.isEmpty())
                for (String k : h.getValue()) cookie += (cookie.isEmpty() ? "" : "; ") + k.substring(0, k.indexOf(';'));
        // HttpURLConnection throws IOException from getInputStream on an error status, so only
        // successful responses are parsed as JSON.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }
}
