/*
 * Gathers the app-level steps that AppDriver alone does not cover, so device tests share one copy.
 * register walks a new account through the real signup screens, so later steps begin on
 * GuideActivity with an account the server knows. clickText, dialogClick and drag act on the
 * screen in front, then let the app run so the next check sees the result. joinWifi changes only
 * the emulated phone state. ask opens its own HTTP session, apart from the app's, to read what the
 * server stored.
 */
package com.renledex.xiangshui.devices;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.splash.activities.GuideActivity;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.SelectCountryActivity;
import com.renledex.xiangshui.splash.activities.SexSelectActivity;

import com.renledex.xiangshui.utils.NetUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Steps the device tests share: a fresh account made through the app's own screens; taps on shown texts, dialogs and wheels; the phone's Wi-Fi; the server's view of the account. */
final class Flows {
    private Flows() {
    }

    /** From the app's start: the licence (Agree), an e-mail account, sex and country, up to GuideActivity. */
    static void register(AppDriver app, String email) {
        app.start();
        app.runUntil(LoginActivity.class, 8000);
        app.dialogClick("bt_right");
        app.click("login_tv_goto_regist");
        // "secret12" is also the password ask logs in with, so changing it here means changing it
        // there.
        app.type("register_email_num", email).type("register_email_psw", "secret12").click("regist_clause").click("regist_eintragung");
        app.runUntil(SexSelectActivity.class, 5000);
        app.click("sex_select_male").click("sex_select_confirm");
        app.runUntil(SelectCountryActivity.class, 5000);
        // Picks the first country in the list; confirming brings up a dialog, which is accepted
        // with bt_right.
        app.clickItem("list_view_country", 0).click("btn_confirm").dialogClick("bt_right");
        app.runUntil(GuideActivity.class, 8000);
    }

    /** Taps a shown text of the screen in front: the nearest view that takes the tap, or the list row holding it. */
    static void clickText(AppDriver app, String text) {
        View v = find(app.current().getWindow().getDecorView(), text);
        if (v == null) throw new IllegalStateException("no text " + text + " on " + app.current().getClass().getSimpleName());
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // After the climb, v is either the first ancestor with a click listener or the child
        // directly under a list. A list row without its own listener is tapped through
        // performItemClick with its position and id, as a finger on the row would be.
        if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        // Gives the click 300 ms of app time to take effect before the caller's next step.
        app.run(300);
    }

    /**
     * Depth-first search that skips a view that is not VISIBLE together with its whole subtree. It
     * returns the first TextView whose text matches exactly, so with duplicates the earliest in
     * child order wins. contentEquals compares characters, so styled text still matches.
     */
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Waits up to 10 s for a shown dialog holding the view, then taps it. */
    static void dialogClick(AppDriver app, String idName) {
        // The time limit is wall-clock time, not app time; each turn runs the app 50 ms and checks
        // the latest dialog for the view, looked up by resource name in the dialog's package. When
        // time runs out without a match, it still falls through to app.dialogClick, so the failure
        // seen is that call's.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; app.run(50)) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(d.getContext().getResources().getIdentifier(idName, "id", d.getContext().getPackageName())) != null) break;
        }
        app.dialogClick(idName);
    }

    /** Drags a wheel by whole rows as a finger would, slowly (no fling); rows > 0 moves it to the next values. */
    static void drag(AppDriver app, String wheelId, int rows) {
        WheelView wv = (WheelView) app.view(wheelId);
        // row assumes the wheel shows five rows. Example: a 500 px wheel gives 100 px rows; rows =
        // 1 moves the finger from y 250 up to y 150 in ten 10 px steps, 100 ms apart, and lifts at
        // 2000 ms.
        float row = wv.getHeight() / 5f, x = wv.getWidth() / 2f, y = wv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) wv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - rows * row * i / 10, 0));
        wv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - rows * row, 0));
        // Forty calls 20 ms apart, 800 ms in all.
        for (int i = 0; i < 40; i++) { // the frames that settle it
            SystemClock.sleep(20);
            wv.computeScroll();
        }
        app.run(200);
    }

    /** The phone joins a Wi-Fi network (as in the system settings); its gateway, the router or the Nox's hotspot, is this machine. */
    static void joinWifi(String ssid) {
        Context c = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is wrapped in double quotes, the form WifiInfo reports for a UTF-8 name.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds the address in little-endian byte order: the lowest byte, 0x7f (127), is
        // the first octet, and 0x01 is the last.
        dhcp.gateway = 0x0100007f; // 127.0.0.1
        shadowOf(wm).setDhcpInfo(dhcp);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the per-type entry and the active network are set, so code that asks either way
        // sees Wi-Fi connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** What the stub server answers the account at path (in a session of its own, logged in as LoginActivity signs it). */
    static String ask(String base, String email, String path, String body) throws Exception {
        String ts = String.valueOf(System.currentTimeMillis());
        String cookie = null;
        // Signs the login as LoginActivity does. The same ts goes Base64-encoded into one header
        // and into the NetUtils.md5 of PASSWORD, email, ts and PASSWORD in the other.
        HttpURLConnection c = post(base + "/pro/account/newLogin", "username=" + email + "&password=secret12", null,
                "S-MNJZI", Base64.getEncoder().encodeToString(ts.getBytes()), "S-QJXIQ", NetUtils.md5(NetUtils.PASSWORD + email + ts + NetUtils.PASSWORD));
        for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
            if ("Set-Cookie".equalsIgnoreCase(h.getKey())) for (String v : h.getValue()) if (v.startsWith("sid=")) cookie = v.split(";")[0];
        // The body is read as UTF-8; for an error status getInputStream throws, so the caller's
        // test fails there.
        return new String(post(base + path, body, cookie).getInputStream().readAllBytes(), "UTF-8");
    }

    private static HttpURLConnection post(String url, String body, String cookie, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        // Headers come as name, value pairs. They are all set before getOutputStream, because
        // request properties can no longer be set once the connection is open.
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes("UTF-8"));
        }
        // getResponseCode sends the request and waits for the answer, so the returned connection
        // already holds the status and headers.
        c.getResponseCode();
        return c;
    }
}
