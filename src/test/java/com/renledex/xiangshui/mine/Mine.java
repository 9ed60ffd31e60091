/*
 * Holds what the mine tests share: a fresh CloudServer that the app is pointed at, an AppDriver
 * for the app, and a copy of all System.out output so tests can read the codes and texts the
 * server prints. register, call and bindMobile speak HTTP straight to that server and sign
 * requests the way the app does. logIn, saved and toMine take the app to the mine tab through its
 * own screens. The gesture helpers send sequences of MotionEvents. A test must construct Mine
 * first and call stop at its end.
 */
package com.renledex.xiangshui.mine;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.SexSelectActivity;
import com.renledex.xiangshui.utils.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The mine jobs' common start: the stub server with accounts, the app started from its launcher and logged in, on the mine tab. */
final class Mine {
    /** What the stub server prints: among it the mail and text messages it sends. */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        // System.out is teed once per JVM. Every byte still reaches the real console and is also
        // appended to printed under its lock, because writing and reading may happen on different
        // threads.
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (printed) { printed.write(b); }
            }
        }, true));
    }

    final CloudServer server = new CloudServer();
    final AppDriver app = new AppDriver();
    final String url;

    Mine() throws Exception {
        // Cleared at each construction, so codeSentTo and serverPrinted see only what this test's
        // server printed. The tee itself stays installed.
        synchronized (printed) { printed.reset(); }
        // The value start(0) returns forms the base URL that every HTTP helper prefixes to its
        // paths.
        url = "http://127.0.0.1:" + server.start(0);
        // The app is pointed at this server before it starts, so logIn and saved must come after
        // construction.
        AppDriver.pointAt(url, "127.0.0.1", 9);
    }

    void stop() {
        server.stop();
    }

    /** Registers the account on the server, then logs it in by hand (see logIn). Returns its own server session. */
    String login(String email, String password) throws Exception {
        // The returned session comes from registering, not from the app's login, so calls made
        // with it act as this user apart from whatever the app does.
        String session = register(email, password);
        logIn(email, password);
        return session;
    }

    /** Starts the app, logs in through LoginActivity as a user would and opens the mine tab. */
    void logIn(String email, String password) {
        app.start();
        // LoginActivity is awaited for up to 15 s, because the app passes through earlier screens
        // first.
        app.runUntil(LoginActivity.class, 15000);
        app.dialogClick("bt_right"); // licence dialog: Agree
        app.type("login_account", email).type("login_password", password).click("login");
        toMine();
    }

    /** Registers the account and keeps it as a past login would, for SplashActivity's auto-login; then starts the app. */
    String saved(String email, String password) throws Exception {
        String session = register(email, password);
        // commit writes the credentials synchronously, so they are stored before start launches
        // the app.
        SleepaceApplication.getInstance().mSp.edit().putString("account", email).putString("password", password).commit();
        app.start();
        return session;
    }

    /** Follows the app to the main screen (choosing the sex a first login asks for) and opens the mine tab. */
    void toMine() {
        // Polls in 50 ms steps of app time for up to 15 s of wall time. A SexSelectActivity met on
        // the way is answered with male and confirmed. If MainActivity never appears, the loop
        // still ends and the click below runs anyway.
        for (long end = System.currentTimeMillis() + 15000; !(app.current() instanceof MainActivity) && System.currentTimeMillis() < end; app.run(50)) {
            if (app.current() instanceof SexSelectActivity) {
                ((RadioButton) app.view("sex_select_male")).setChecked(true);
                app.click("sex_select_confirm");
            }
        }
        app.click("main_menu_dt_mine");
    }

    /** Runs the app until the condition holds, for at most 20 s (a server's answer, a list filled). */
    boolean until(BooleanSupplier condition) {
        try {
            // Checked exceptions from AppDriver.until are wrapped as unchecked, so tests can call
            // this inside lambdas and plain assertions.
            return app.until(condition::getAsBoolean);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------ gestures

    /** Swipes a row of the swipe-menu list to the left as a finger would, and taps the menu button it uncovers. */
    void swipeAndTapMenu(String listIdName, int position) {
        ListView list = (ListView) app.view(listIdName);
        // Children are indexed by visible position, so position is shifted by the first visible
        // one. A row that is off screen gives null here.
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        // The finger starts 10 px from the right edge at the row's middle and moves left in steps
        // of a twelfth of the width. For example, a 600 px list gives steps of 50, and ten moves
        // end 500 px to the left.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10, step = list.getWidth() / 12f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - step * i, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - step * 10, y, 0));
        // The 300 ms lets the uncovered menu open before its first button is tapped.
        app.run(300);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        app.run(300);
    }

    /** Drags the list up as a finger would until the end of what it shows comes into view (a pull there asks for the next page). */
    void dragToEnd(String listIdName) {
        ListView list = (ListView) app.view(listIdName);
        // end is fixed from the count before any drag, so a page appended by the pull does not
        // extend the loop. The limit of 40 drags ends it if the list never scrolls.
        for (int end = list.getCount() - 1, k = 0; k < 40 && list.getLastVisiblePosition() < end; k++) drag(list, -200);
    }

    /** Drags a wheel (up: later values, down: earlier) slowly as a finger would until it shows the value, lets go and lets it settle. */
    void dragWheelTo(String idName, boolean up, int value) {
        WheelView wheel = (WheelView) app.view(idName);
        // Each move places the finger 2 px further from the start, upward when up is true. After i
        // moves it is 2i px away.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, dy = up ? -2 : 2;
        long t = SystemClock.uptimeMillis();
        int i = 0;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        while (wheel.getCurrentItem() != value && ++i < 3000) wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
        // Moves stop at the value or after 3000 tries. The release comes 1000 ms after the last
        // move, at the same spot, so the finger lets go with little speed.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i + 1000, MotionEvent.ACTION_UP, x, y + dy * i, 0));
        for (int k = 0; k < 30; k++) { // the frames while it settles
            // Real sleeps let the wheel's scroller advance in time between computeScroll calls,
            // about 600 ms in all.
            SystemClock.sleep(20);
            wheel.computeScroll();
        }
        app.run(50);
    }

    private void drag(View v, float dy) {
        // A drag up (dy below zero) starts near the bottom and a drag down starts near the top, so
        // the whole distance stays inside the view.
        float x = v.getWidth() / 2f, y = dy < 0 ? v.getHeight() - 10 : 10;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves spread over a second, with the release at 2 s, keep the drag slow.
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
        app.run(50);
    }

    // ------------------------------------------------ the server, from outside the app

    /** Registers an account on the server, signed as RegisterUtils signs it; returns its session cookies. */
    String register(String email, String password) throws Exception {
        // No session is sent; the request is signed on the email alone.
        HttpURLConnection c = signed("/pro/account/register", email, "username=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password);
        StringBuilder cookies = new StringBuilder();
        // HttpURLConnection puts the status line at index 0, so header keys start at 1. Each
        // Set-Cookie keeps only its name=value part before the first ';', and the parts are joined
        // with "; " into one Cookie value.
        for (int i = 1; c.getHeaderFieldKey(i) != null; i++)
            if (c.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) cookies.append(cookies.length() > 0 ? "; " : "").append(c.getHeaderField(i).split(";")[0]);
        // Reading the headers above has already sent the request; closing the body ends the
        // exchange.
        c.getInputStream().close();
        return cookies.toString();
    }

    /** What a fresh login of the account gets from the server (its user, third-party accounts, ...). */
    String loginAnswer(String account, String password) {
        return answer(() -> signed("/pro/account/newLogin", account, "username=" + URLEncoder.encode(account, "UTF-8") + "&password=" + password));
    }

    /** A call on the server in the given session: reading what it keeps, or another user's move. */
    String call(String session, String path, String form) {
        return answer(() -> post(path, form, session, null, null));
    }

    private interface Request { HttpURLConnection send() throws Exception; }

    /**
     * Any failure, including an error status that getInputStream raises as an IOException, becomes
     * an IllegalStateException.
     */
    private static String answer(Request r) {
        try {
            return new String(r.send().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binds a mobile to the account on the server with the texted code, as another phone would. */
    void bindMobile(String session, String mobile) throws Exception {
        // A fresh server code is fetched without a session and cut out of the JSON by the regex.
        // The same code is then used both to sign step1 and as its own header.
        String sc = call(null, "/pro/account/servercode", "").replaceAll(".*\"servercode\":\"(\\w+)\".*", "$1");
        post("/pro/account/user/bind/step1", "username=" + mobile, session, sc, sc).getInputStream().close();
        // step2 reads the code that step1 made the server print for this mobile, so it must run
        // after step1.
        call(session, "/pro/account/user/bind/step2", "username=" + mobile + "&code=" + codeSentTo(mobile));
    }

    /** The last verification code mailed (or texted) to the account. */
    static String codeSentTo(String account) {
        String code = null;
        synchronized (printed) {
            // Every match is walked and the last one kept, so after several sends the newest code
            // wins; the result is null when none was printed. The account is quoted so its dots
            // match literally.
            Matcher m = Pattern.compile(Pattern.quote(account) + "\\] .* code is (\\d+)").matcher(printed.toString());
            while (m.find()) code = m.group(1);
        }
        return code;
    }

    /** Whether the server printed the text (a feedback it got, say). */
    static boolean serverPrinted(String text) {
        synchronized (printed) {
            return printed.toString().contains(text);
        }
    }

    private HttpURLConnection signed(String path, String account, String form) throws Exception {
        return post(path, form, null, account, null);
    }

    /** A form POST, signed as NetUtils signs it (on the account, or on a server code sent along) when asked. */
    private HttpURLConnection post(String path, String form, String session, String signOn, String serverCode) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setDoOutput(true);
        if (session != null) c.setRequestProperty("Cookie", session);
        if (signOn != null) {
            // The same ts goes Base64-encoded into one header and into the MD5, which wraps the
            // signed value and the time between two copies of NetUtils.PASSWORD. Both headers must
            // therefore carry one timestamp.
            long ts = System.currentTimeMillis();
            c.setRequestProperty("S-MNJZI", Base64.getEncoder().encodeToString(String.valueOf(ts).getBytes(StandardCharsets.UTF_8)));
            c.setRequestProperty("S-QJXIQ", NetUtils.md5(NetUtils.PASSWORD + signOn + ts + NetUtils.PASSWORD));
        }
        if (serverCode != null) c.setRequestProperty("S-CTXOQ", Base64.getEncoder().encodeToString(serverCode.getBytes(StandardCharsets.UTF_8)));
        // Writing the body sends the POST. The connection is returned unread, so the caller
        // chooses whether to read headers, read the body or just close it.
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }
}
