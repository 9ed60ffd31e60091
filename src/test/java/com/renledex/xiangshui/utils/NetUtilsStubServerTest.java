/*
 * Calls NetUtils and RegisterUtils directly, without screens, against a stub server. Before each
 * test, the stub address is set, initIp applies it and the cookie is cleared, so no session
 * carries over between tests. One test registers, logs in, uses the session, and expects status
 * 2017 for a wrong password. The other plants a session the server does not know, gets 2001 once,
 * and expects the next call to log in again from the saved account.
 */
package com.renledex.xiangshui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.splash.bean.LoginResultBean;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** NetUtils' own calls, in the forms the login and registration screens use, against the stub server the TestModel setting points at. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilsStubServerTest {
    private final CloudServer server = new CloudServer();
    /**
     * Gives both the receiver registration and the preferences that the fresh login reads.
     */
    private final SleepaceApplication app = SleepaceApplication.getInstance();

    @Before
    public void pointAtStub() throws Exception {
        AppDriver.pointAt("http://127.0.0.1:" + server.start(0), "127.0.0.1", 0);
        // Must follow pointAt, so initIp picks up the address just set.
        new TestModelUtils(null).initIp();
        NetUtils.clearCookie();
    }

    @After
    public void stopStub() {
        server.stop();
    }

    @Test
    public void registerThenLoginCarriesSessionAndWrongPasswordGetsServerStatus() throws Exception {
        LoginResultBean reg = register("sleeper@example.com", "secret1");
        assertEquals(0, reg.getStatus());
        assertEquals("sleeper@example.com", reg.getData().getUser().getEmail());

        NetUtils.clearCookie(); // as RegisterActivity does before a new login
        JSONObject login = new JSONObject(NetUtils.post(WebUrlConfig.URL_LOGIN, login("sleeper@example.com", "secret1"), false));
        assertEquals(0, login.getInt("status"));
        assertEquals(reg.getData().getUser().getUserId(), login.getJSONObject("data").getJSONObject("user").getInt("userId"));
        assertTrue(NetUtils.SESSION_ID.startsWith("sid=") && NetUtils.SESSION_ID.contains("remember="));
        // the next call needs the session: the server finds it in the cookie NetUtils sends
        assertEquals(0, new JSONObject(NetUtils.post("/pro/account/device/info", null, false)).getInt("status"));

        NetUtils.clearCookie();
        JSONObject wrong = new JSONObject(NetUtils.post(WebUrlConfig.URL_LOGIN, login("sleeper@example.com", "secret2"), false));
        assertEquals(2017, wrong.getInt("status"));
        assertEquals("wrong password", wrong.getString("msg"));
    }

    /** A session the server no longer knows (2001): NetUtils drops its cookie and the next call logs in again with the saved account. */
    @Test
    public void lostSessionIsDroppedAndNextCallLogsInAgain() throws Exception {
        assertEquals(0, register("again@example.com", "secret1").getStatus());
        app.mSp.edit().putString("account", "again@example.com").putString("password", "secret1").commit(); // as RegisterActivity keeps them
        // Sets both the cookie string and SID, so the next call carries a session the server has
        // never issued.
        NetUtils.SESSION_ID = "sid=gone;remember=gone";
        NetUtils.SID = "gone";

        // The 2001 answer reaches the caller unchanged. The new login happens only on the
        // following call, as the empty SESSION_ID in between shows.
        assertEquals(2001, new JSONObject(NetUtils.post("/pro/account/device/info", null, false)).getInt("status"));
        assertEquals("", NetUtils.SESSION_ID);
        assertEquals(0, new JSONObject(NetUtils.post("/pro/account/device/info", null, false)).getInt("status"));
    }

    /** RegisterUtils.doRegister (email: no code), its answer taken from NetUtils' broadcast as the register screen takes it. */
    private LoginResultBean register(String email, String password) throws InterruptedException {
        // A one-slot array, because the anonymous receiver can only write through an effectively
        // final variable.
        final LoginResultBean[] got = new LoginResultBean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got[0] = (LoginResultBean) i.getSerializableExtra(NetUtils.BROCAST_EXTRA_MODEL);
            }
        }, new IntentFilter(NetUtils.BROCAST_DATA_CALLBACK));
        RegisterUtils.doRegister(app, email, password, "1", password, "");
        // Polls up to 200 times at 20 ms, about 4 s, idling the main looper each time so the
        // broadcast gets delivered; gives null if nothing arrived.
        for (int n = 0; n < 200 && got[0] == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    /** The arguments SleepUtil.CommonLoginMethod posts. */
    private static Map<String, Object> login(String account, String password) {
        Map<String, Object> args = new HashMap<>();
        args.put("username", account);
        args.put("password", password);
        args.put("newestMsgId", "0");
        args.put("deviceListVersion", "");
        return args;
    }
}
