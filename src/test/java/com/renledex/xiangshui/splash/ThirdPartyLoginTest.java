/*
 * Signs in through the Facebook, Google and WeChat buttons after telling each SDK class, through
 * setSignInIdentity, which identity its next sign-in returns. A new identity must lead to the sex
 * choice. An identity already logged in once on the stub server must go straight to the main
 * screen. Every test starts from atLogin, on its own server.
 */
package com.renledex.xiangshui.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.SexSelectActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 4: log in through WeChat (Chinese), Facebook or Google: a new account is asked its sex, a known one reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private final CloudServer server = new CloudServer();
    private final AppDriver app = new AppDriver();
    private int port;

    @Before
    public void setUp() throws Exception {
        port = server.start(0);
        AppDriver.pointAt("http://127.0.0.1:" + port, "127.0.0.1", 9);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The common start: boot the app, wait up to 8 s for the login screen, and agree to the terms
     * dialog.
     */
    private void atLogin() {
        app.start();
        app.runUntil(LoginActivity.class, 8000);
        app.dialogClick("bt_right"); // the terms: Agree
    }

    @Test
    public void facebookNewAccountIsAskedItsSex() {
        // Must be set before the click, because logIn reads the identity when called and answers
        // later on the main looper.
        LoginManager.setSignInIdentity("fb-1001", "Fiona");
        atLogin();
        app.click("facebook_login");
        assertEquals(SexSelectActivity.class, app.runUntil(SexSelectActivity.class, 5000).getClass());
    }

    @Test
    public void googleKnownAccountReachesMain() throws Exception {
        // Logs this Google id in once on the server first, so the app meets an account that
        // already exists.
        StubAccounts.thirdPartyLogin(port, "g-2002", 105, "Gina");
        GoogleSignIn.setSignInIdentity("g-2002", "Gina");
        atLogin();
        // Google sign-in comes back as an activity result, so the outside screen is answered with
        // RESULT_OK.
        app.click("google_login").returnFromOutside(Activity.RESULT_OK);
        assertEquals(MainActivity.class, app.runUntil(MainActivity.class, 5000).getClass());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void weChatNewAccountIsAskedItsSex() {
        // Runs under the zh-rCN qualifier and adds a package named com.tencent.mm to the shadow
        // package manager, so the app finds WeChat installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        UMShareAPI.setSignInIdentity(SHARE_MEDIA.WEIXIN, "wx-union-3003", "wx-open-3003", "Wei");
        atLogin();
        app.click("register_weixin_iv");
        assertEquals(SexSelectActivity.class, app.runUntil(SexSelectActivity.class, 5000).getClass());
    }
}
