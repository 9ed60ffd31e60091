/*
 * Registers a new email account through the app's screens, on a stub server preloaded with a
 * two-brand list. A malformed address and then a blank password must each be refused with their
 * toast before a valid pair goes through. The run then steps through sex, country with its confirm
 * dialog, brand and the guide's skip button until the main screen shows.
 */
package com.renledex.xiangshui.splash;

import static org.junit.Assert.assertEquals;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.splash.activities.BrandSelectActivity;
import com.renledex.xiangshui.splash.activities.GuideActivity;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.SelectCountryActivity;
import com.renledex.xiangshui.splash.activities.SexSelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: register by email, then sex, country, brand and the guide lead to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private final CloudServer server = new CloudServer();
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerByEmail() throws Exception {
        // Added before start; the brand screen's position 1, picked below, is the entry named
        // Other.
        server.addContent("{\"brands\":[{\"id\":1,\"brandName\":\"Default\",\"countries\":[]},{\"id\":2,\"brandName\":\"Other\",\"countries\":[]}]}");
        AppDriver.pointAt("http://127.0.0.1:" + server.start(0), "127.0.0.1", 9);
        app.start();
        app.runUntil(LoginActivity.class, 8000);
        app.dialogClick("bt_right"); // the terms: Agree
        app.click("login_tv_goto_regist");

        // regist_clause is clicked only on this first try; the later tries rely on it staying set.
        // The address lacks an @ and must be refused.
        app.type("register_email_num", "new.user").type("register_email_psw", "secret1").click("regist_clause").click("regist_eintragung");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.email_address_error), app.toast());
        // With a valid address now typed, the two-space password is the only thing left to refuse.
        app.type("register_email_num", "new@example.com").type("register_email_psw", "  ").click("regist_eintragung");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_cannot_null), app.toast());

        app.type("register_email_psw", "secret1").click("regist_eintragung");
        app.runUntil(SexSelectActivity.class, 5000);
        app.click("sex_select_male").click("sex_select_confirm");
        app.runUntil(SelectCountryActivity.class, 5000);
        // The first country is picked, and the dialog that confirming opens is agreed to through
        // bt_right.
        app.clickItem("list_view_country", 0).click("btn_confirm").dialogClick("bt_right");
        app.runUntil(BrandSelectActivity.class, 5000);
        app.clickItem("list_brand", 1).click("brand_select_bt_confirm");
        app.runUntil(GuideActivity.class, 5000);
        // Skips the guide rather than paging through it.
        app.click("btn_ignor");
        assertEquals(MainActivity.class, app.runUntil(MainActivity.class, 5000).getClass());
    }
}
