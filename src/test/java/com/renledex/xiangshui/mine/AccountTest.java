/*
 * Drives the account settings screen through Mine, which holds the app and its server; each test
 * builds its own Mine and tearDown stops it. The third-party tests set a sign-in identity on the
 * Google, Facebook or UMShare entry point before tapping the row. They then read the server's
 * bound list through platforms, waiting with until because binding completes after the tap.
 */
package com.renledex.xiangshui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.mine.activitys.BindAccountStep2Activity;
import com.renledex.xiangshui.mine.activitys.BindWechatActivity;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformBack.class)
public class AccountTest {
    /**
     * Assigned at the start of each test and stopped in tearDown.
     */
    private Mine m;

    @After
    public void tearDown() {
        m.stop();
    }

    /** The third-party accounts the server has bound to me. */
    private String platforms() {
        // Logs in again and keeps only the thirdPlatform array. For example,
        // …,"thirdPlatform":[{"uid":"g-42"}],… becomes "thirdPlatform":[{"uid":"g-42"}]. If the
        // field is absent, replaceAll returns the whole answer unchanged.
        return m.loginAnswer("me@example.com", "secret1").replaceAll(".*(\"thirdPlatform\":\\[[^]]*]).*", "$1");
    }

    /** Settings → account: unbind the email (the mobile stays), bind another with the mailed code, change the password, log out, log in anew. */
    @Test
    public void emailUnbindBindPasswordAndLogout() throws Exception {
        m = new Mine();
        // register returns the id that call uses to act as this user on the server.
        String me = m.register("me@example.com", "secret1");
        m.bindMobile(me, "13800138000"); // the account was given a mobile on another phone
        // Because the mobile is already bound, the account keeps a login name after the email is
        // unbound.
        m.logIn("me@example.com", "secret1");
        m.app.click("mine_iv_setting").click("setting_item_account");

        m.app.click("accout_manager_item_email").dialogClick("unified_btn_left"); // unbind
        // Searching by mobile proves it is the same account and that its email is now empty.
        assertTrue(m.until(() -> m.call(me, "/pro/account/user/search", "username=13800138000").contains("\"email\":\"\"")));

        m.app.click("accout_manager_item_email");
        m.app.type("bind_account_et_account", "anna@example.com").click("bind_account_btn_getcode");
        // The code is typed only once step 2 is showing and the server has recorded a code for the
        // new address.
        m.until(() -> m.app.current() instanceof BindAccountStep2Activity && Mine.codeSentTo("anna@example.com") != null);
        m.app.type("bind_step2_et_code", Mine.codeSentTo("anna@example.com")).click("bind_step2_btn_confirm");
        assertTrue(m.until(() -> m.call(me, "/pro/account/user/search", "username=13800138000").contains("\"email\":\"anna@example.com\",\"emailStatus\":1")));

        m.app.click("accout_manager_item_edit_psw");
        m.app.type("edit_psw_et_old", "secret1").type("edit_psw_et_new", "secret2").type("edit_psw_et_confirm", "secret2").click("edit_psw_btn_confirm");
        // Only the toast is checked here; the final login proves the new password.
        assertTrue(m.until(() -> "Password set".equals(m.app.toast())));

        m.app.click("accout_manager_tv_logout").dialogClick("dialog_exit_confirm");
        assertEquals(LoginActivity.class, m.app.runUntil(LoginActivity.class, 15000).getClass());
        // Logout leaves empty strings rather than removed keys; with null as the default, a
        // removed key would read as null and fail.
        assertEquals("", SleepaceApplication.getInstance().mSp.getString("password", null));
        assertEquals("", SleepaceApplication.getInstance().mSp.getString("userInfo", null));
        // Logging in with the new email and the new password checks both changes at once.
        m.app.type("login_account", "anna@example.com").type("login_password", "secret2").click("login");
        assertEquals(MainActivity.class, m.app.runUntil(MainActivity.class, 15000).getClass());
    }

    /** Google and Facebook bound through their sign-in, then Google unbound from the list and Facebook from its own screen, then both bound again. */
    @Test
    public void googleAndFacebookBindAndUnbind() throws Exception {
        m = new Mine();
        m.login("me@example.com", "secret1");
        m.app.click("mine_iv_setting").click("setting_item_account");
        GoogleSignIn.setSignInIdentity("g-42", "Anna G");
        // returnFromOutside answers the Google sign-in with RESULT_OK. The Facebook row is tapped
        // without such an answer.
        m.app.click("accout_manager_item_google").returnFromOutside(Activity.RESULT_OK);
        LoginManager.setSignInIdentity("fb-7", "Anna F");
        m.app.click("accout_manager_item_facebook");
        assertTrue(m.until(() -> platforms().contains("\"uid\":\"g-42\"") && platforms().contains("\"uid\":\"fb-7\"")));

        // Google is unbound straight from the list with the dialog's left button. The Facebook row
        // opens BindWechatActivity, where bt_opt unbinds.
        m.app.click("accout_manager_item_google").dialogClick("unified_btn_left");
        m.app.click("accout_manager_item_facebook");
        assertEquals(BindWechatActivity.class, m.app.current().getClass());
        m.app.click("bt_opt");
        assertTrue(m.until(() -> platforms().contains("\"thirdPlatform\":[]")));

        // bind both again, with other accounts: each tap starts a new sign-in
        GoogleSignIn.setSignInIdentity("g-43", "Anna G2");
        // The identity must be set before the tap, because the uid checked afterwards is the one
        // set last.
        m.app.click("accout_manager_item_google").returnFromOutside(Activity.RESULT_OK);
        assertTrue(m.until(() -> platforms().contains("\"uid\":\"g-43\"")));
        LoginManager.setSignInIdentity("fb-8", "Anna F2");
        m.app.click("accout_manager_item_facebook");
        assertTrue(m.until(() -> platforms().contains("\"uid\":\"fb-8\"")));
    }

    /** In Chinese the WeChat row shows: bound through the WeChat sign-in, unbound after revoking it. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void wechatBindAndUnbind() throws Exception {
        m = new Mine();
        m.login("me@example.com", "secret1");
        m.app.click("mine_iv_setting").click("setting_item_account");
        // The UMShare identity carries two ids, and the server list is expected to hold the first
        // one as uid.
        UMShareAPI.setSignInIdentity(SHARE_MEDIA.WEIXIN, "wx-union-1", "wx-open-1", "Anna W");
        m.app.click("accout_manager_item_wechat");
        assertTrue(m.until(() -> platforms().contains("\"uid\":\"wx-union-1\"")));
        m.app.click("accout_manager_item_wechat").dialogClick("unified_btn_left");
        assertTrue(m.until(() -> platforms().contains("\"thirdPlatform\":[]")));
        // The account screen must still be open after the unbind.
        assertFalse(m.app.current().isFinishing());
    }
}
