/*
 * Acts on the stub server directly over HTTP, as another phone would, and captures the mail the
 * server prints. register, thirdPartyLogin and bindDevice all go through post. post either signs
 * the request the way the app does or sends a session cookie, throws on any answer without status
 * 0, and returns the sid cookie. readMail must run before any mail is sent; codeMailedTo then
 * searches the buffer it fills.
 */
package com.renledex.xiangshui.splash;

import com.renledex.xiangshui.utils.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the account jobs need from outside the app: an account made on another phone, and the mail the stub sends. */
final class StubAccounts {
    /**
     * Shared by every test in the JVM and never cleared, which is why codeMailedTo keeps the last
     * matching code.
     */
    private static final ByteArrayOutputStream mail = new ByteArrayOutputStream();

    /** Registers an email account on the stub server, as another phone would. */
    static void register(int port, String email, String password) throws Exception {
        post(port, "/pro/account/register", email, "username=" + URLEncoder.encode(email, "UTF-8") + "&type=1&password=" + URLEncoder.encode(password, "UTF-8"), null);
    }

    /** Logs a third-party account in once on the stub server, as another phone would (it exists from then on). */
    static void thirdPartyLogin(int port, String uid, int platform, String nickname) throws Exception {
        // uid goes into the form unencoded, so it must already be URL-safe.
        post(port, "/pro/account/third/newLogin", uid, "uid=" + uid + "&thirdPlatform=" + platform + "&nickname=" + URLEncoder.encode(nickname, "UTF-8"), null);
    }

    /** Binds a device to the account on the stub server, as another phone would. */
    static void bindDevice(int port, String email, String password, String deviceId, int deviceType) throws Exception {
        // Logs in first to get the session cookie the bind needs; the bind itself is sent
        // unsigned.
        String sid = post(port, "/pro/account/newLogin", email, "username=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"), null);
        post(port, "/pro/account/device/bind", null, "deviceId=" + deviceId + "&deviceType=" + deviceType, sid);
    }

    /** A request signed as the app's NetUtils signs registration and login (or sent in a session); returns the session cookie set. */
    private static String post(int port, String path, String signed, String form, String session) throws Exception {
        String ts = String.valueOf(System.currentTimeMillis());
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setDoOutput(true);
        if (signed != null) {
            // The same ts goes Base64-encoded into one header and into the MD5 of
            // NetUtils.PASSWORD, the signed value, ts and NetUtils.PASSWORD in the other, so both
            // headers must use it.
            c.setRequestProperty("S-MNJZI", Base64.getEncoder().encodeToString(ts.getBytes("UTF-8")));
            c.setRequestProperty("S-QJXIQ", NetUtils.md5(NetUtils.PASSWORD + signed + ts + NetUtils.PASSWORD));
        }
        if (session != null) c.setRequestProperty("Cookie", session);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes("UTF-8"));
        }
        // getInputStream throws on an HTTP error status such as 404, so only a successful answer
        // reaches the status check.
        String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
        if (!answer.contains("\"status\":0")) throw new IllegalStateException(path + " refused: " + answer);
        // Index 0 is the status line, so the scan starts at 1. The first header value starting
        // with sid= is cut at its first semicolon: "sid=abc; Path=/" gives "sid=abc".
        for (int i = 1; c.getHeaderFieldKey(i) != null; i++) {
            if (c.getHeaderField(i).startsWith("sid=")) return c.getHeaderField(i).split(";")[0];
        }
        return null;
    }

    /** Keeps a copy of what the stub server prints (the mail it sends) until the returned stream is put back. */
    static PrintStream readMail() {
        final PrintStream out = System.out;
        // Every byte goes to the old stream and into mail. Autoflush makes println output pass
        // through at once.
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) {
                out.write(b);
                synchronized (mail) { mail.write(b); }
            }
        }, true));
        return out;
    }

    /** The last verification code mailed to the address. */
    static String codeMailedTo(String email) {
        String code = null;
        synchronized (mail) {
            Matcher m = Pattern.compile("\\[mail to " + Pattern.quote(email) + "\\].* code is (\\d+)").matcher(mail.toString());
            while (m.find()) code = m.group(1);
        }
        return code;
    }
}
