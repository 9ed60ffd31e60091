/*
 * Two end-to-end tests of the report pages, one under the zh-rCN qualifier and one under en. The
 * first test gives each of two accounts an uploaded night and makes them friends on the
 * CloudServer. It then follows the report card through the day, week and month URLs and a sync
 * that must raise the user's uploaded nights from one to two. It ends with a share started through
 * the page's JavaScript bridge and the friend's day report. The second test checks that the share
 * sheet holds a single platform. Both tests depend on the static session cookie in Scenes, which
 * the steps switch between accounts.
 */
package com.renledex.xiangshui.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.renledex.stubs.devices.RestonStandIn;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.common.activitys.ReportWebViewActivity;
import com.renledex.xiangshui.common.activitys.ShareActivity;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.mine.activitys.FriendCenterActivity;
import com.renledex.xiangshui.mine.activitys.FriendHomeActivity;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = AppDriver.RealSleep.class)
public class ReportsTest {

    /**
     * The last report card opens the day, week and month pages with the user's parameters; sync gets the belt monitor's
     * night, saved and uploaded; the page's share link goes out through the share stand-in; a friend's day report opens
     * from the friend's home with the friend's id.
     */
    @Test
    public void reportPagesShareAndFriendsReport() throws Exception {
        Scenes.server(null);
        // Kept because register below replaces Scenes.cookie with the friend's session, so the
        // following steps run as the friend until this value is put back.
        String me = Scenes.cookie;
        Scenes.register("friend@example.com");
        // Uploaded under the friend's session, so this is the friend's night, the one the friend's
        // day report shows at the end.
        Scenes.uploadedNight(10, 420, 75);
        // The greedy leading .* makes the capture the digits after the last "userId": key in the
        // reply, so {"data":{"userId":42}} gives "42".
        String friendId = Scenes.ask("/pro/account/user/search", "username=friend%40example.com").replaceAll(".*\"userId\":(\\d+).*", "$1");
        Scenes.ask("/pro/account/friend/request/v2", "username=" + Scenes.EMAIL);
        Scenes.cookie = me;
        Scenes.ask("/pro/account/friend/agree", "friendUserId=" + friendId);
        // The user's own single uploaded night; together with the synced belt night it makes the
        // count of 2 waited for below.
        Scenes.uploadedNight(30, 450, 82);
        Scenes.beltMonitor();
        RestonStandIn reston = new RestonStandIn("Z11000000001", "C0:11:22:33:44:55"); // its last night not synced yet
        reston.start();
        AppDriver app = Scenes.login();
        app.until(() -> app.view("home_layout_report").isShown()); // the last night's card
        app.click("home_layout_report");
        app.runUntil(ReportWebViewActivity.class, 3000);
        WebView web = (WebView) app.view("web_report_container");
        // lang follows the zh-rCN qualifier in the class's @Config.
        String args = "?plat=android&lang=zh-cn&userId=" + GlobalInfo.user.getUserId();
        assertEquals(WebUrlConfig.REPORT_BASE_URL + "daily/index.html" + args + "&sid=" + NetUtils.SID, shadowOf(web).getLastLoadedUrl());
        app.click("rl_week_report");
        assertEquals(WebUrlConfig.REPORT_BASE_URL + "week/index.html" + args + "&sid=" + NetUtils.SID, shadowOf(web).getLastLoadedUrl());
        app.click("rl_month_report");
        assertEquals(WebUrlConfig.REPORT_BASE_URL + "month/index.html" + args + "&sid=" + NetUtils.SID, shadowOf(web).getLastLoadedUrl());

        app.click("iv_sys_data"); // sync: the belt's night is saved, uploaded, and the page reloaded
        // Polls the server up to 40 times with 250 ms of app time in between, about 10 s in all,
        // until the second night is counted.
        for (int i = 0; i < 40 && !Scenes.ask("/pro/data/history/count", "").contains("\"count\":2"); i++) app.run(250);
        assertTrue(Scenes.ask("/pro/data/history/count", "").contains("\"count\":2"));
        // Only the synced belt night is in the local summary table; the night uploaded straight to
        // the server is not among them.
        assertEquals(1, new SummaryDao().getAllSummary(GlobalInfo.user.getUserId(), true).size());

        // the month page, once loaded, tells the app through its bridge which report it shows
        ((ReportWebViewActivity.Js2Android) shadowOf(web).getJavascriptInterface("sleepace")).shareLink(1700000000L, true, "3");
        assertTrue(app.until(() -> app.view("rl_share").getVisibility() == View.VISIBLE));
        app.click("rl_share");
        // The share URL carries the start time and order given to the bridge and, unlike the page
        // URLs, no sid.
        assertEquals(WebUrlConfig.REPORT_BASE_URL + "month/index.html" + args + "&startTime=1700000000&order=3",
                app.runUntil(ShareActivity.class, 3000).getIntent().getStringExtra("extra_url"));
        GridView platforms = (GridView) app.view("dialog_share_gd");
        platforms.performItemClick(platforms.getAdapter().getView(1, null, platforms), 1, 1); // WeChat moments
        assertTrue(app.runUntil(ReportWebViewActivity.class, 3000) instanceof ReportWebViewActivity); // shared, the sheet closes

        app.click("iv_left_webview");
        app.runUntil(MainActivity.class, 3000);
        ((RadioButton) app.view("main_menu_dt_mine")).setChecked(true);
        app.run(500);
        app.click("mine_entrance_friends");
        app.runUntil(FriendCenterActivity.class, 3000);
        ListView friends = (ListView) app.view("friend_center_slv");
        app.until(() -> FriendCenterActivity.mFriendList.size() == 1 && friends.getChildCount() > 1); // the server's list laid out
        // Row 0 is the only friend, the account registered above.
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        app.runUntil(FriendHomeActivity.class, 3000);
        app.click("include_friend_day_report");
        app.runUntil(ReportWebViewActivity.class, 3000);
        assertTrue(app.texts(), app.texts().startsWith("Friend's daily report"));
        // The friend's report loads with the friend's id in place of the user's.
        assertEquals(WebUrlConfig.REPORT_BASE_URL + "daily/index.html?plat=android&lang=zh-cn&userId=" + friendId + "&sid=" + NetUtils.SID,
                shadowOf((WebView) app.view("web_report_container")).getLastLoadedUrl());
    }

    /** In English the sheet offers Facebook: its share dialog brings the result back to the sheet, which closes. */
    @Test
    @Config(qualifiers = "en")
    public void facebookShareInEnglish() throws Exception {
        Scenes.server(null);
        Scenes.uploadedNight(30, 450, 82);
        AppDriver app = Scenes.login();
        app.until(() -> app.view("home_layout_report").isShown()); // the last night's card
        app.click("home_layout_report");
        app.runUntil(ReportWebViewActivity.class, 3000);
        WebView web = (WebView) app.view("web_report_container");
        ((ReportWebViewActivity.Js2Android) shadowOf(web).getJavascriptInterface("sleepace")).shareLink(1700000000L, true, "1");
        assertTrue(app.until(() -> app.view("rl_share").getVisibility() == View.VISIBLE));
        app.click("rl_share");
        app.runUntil(ShareActivity.class, 3000);
        GridView platforms = (GridView) app.view("dialog_share_gd");
        // Under the en qualifier the sheet offers a single platform, at position 0, whereas the
        // zh-rCN sheet above is clicked at position 1.
        assertEquals(1, platforms.getCount()); // Facebook
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        assertTrue(app.runUntil(ReportWebViewActivity.class, 3000) instanceof ReportWebViewActivity); // shared, the sheet closes
    }

    @After
    public void tearDown() {
        Scenes.stop();
        LanguageUtil.languageAssign = ""; // the next test starts the app anew, in its own language, as a new process would
    }
}
