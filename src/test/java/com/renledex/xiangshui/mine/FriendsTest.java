/*
 * Exercises the friends area in two scenarios. Accounts are made with register, and their actions
 * on other phones are done by call under their ids, while the app is signed in as me. Results are
 * polled with until on the server's friend lists and on FriendCenterActivity.mFriendList. That
 * list is static, which is why the second test checks it is empty after a new login.
 */
package com.renledex.xiangshui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.ReportWebViewActivity;
import com.renledex.xiangshui.devices.activitys.NoneFriendActivity;
import com.renledex.xiangshui.mine.activitys.FriendCenterActivity;
import com.renledex.xiangshui.mine.activitys.FriendDetailActivity;
import com.renledex.xiangshui.mine.activitys.FriendHomeActivity;
import com.renledex.xiangshui.mine.activitys.MessageCenterActivity;
import com.renledex.xiangshui.splash.activities.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformBack.class)
public class FriendsTest {
    private Mine m;

    @After
    public void tearDown() {
        m.stop();
    }

    /** Bob asks; his request is agreed from the messages, his night report opens from his home, he gets a remark name, then is deleted. */
    @Test
    public void requestReportRemarkAndDelete() throws Exception {
        m = new Mine();
        String bob = m.register("bob@example.com", "secret1"), me = m.register("me@example.com", "secret1");
        // The night starts 30 hours back, in epoch seconds; for a now of 1,000,000 s that gives
        // 892,000 s.
        long night = System.currentTimeMillis() / 1000 - 30 * 3600; // uploaded from Bob's phone
        // The history list is URL-encoded because it travels as a form value. 480 records at 60 s
        // each span eight hours.
        m.call(bob, "/pro/data/history/upload", "historyList=" + URLEncoder.encode("[{\"summary\":{\"startTime\":" + night
                + ",\"recordCount\":480,\"timeStep\":60,\"timezone\":0},\"analysis\":{\"scale\":82,\"duration\":450,\"asleepTime\":12}}]", "UTF-8"));
        m.call(bob, "/pro/account/friend/request/v2", "username=me@example.com");
        m.logIn("me@example.com", "secret1");

        m.app.click("mine_entrance_friends");
        assertTrue(m.app.view("mine_im_right_notices_dot").isShown());
        m.app.click("mine_im_right_notices");
        assertEquals(MessageCenterActivity.class, m.app.current().getClass());
        m.app.click("message_center_rl_tofriendrequest");
        ListView requests = (ListView) m.app.view("friend_request_lv");
        // Rows fill in after the list loads, so agree is pressed only once a child exists.
        assertTrue(m.until(() -> requests.getChildCount() > 0));
        requests.getChildAt(0).findViewById(R.id.friend_request_item_btn_agree).performClick();
        m.until(() -> m.call(me, "/pro/account/friend/list", "").contains("bob@example.com"));
        // The two backs leave the request list and the message centre, returning to the friend
        // centre.
        m.app.back().back();

        m.app.clickItem("friend_center_slv", 0);
        assertEquals(FriendHomeActivity.class, m.app.current().getClass());
        // The day report is polled because it shows only after Bob's data has loaded.
        assertTrue(m.until(() -> m.app.view("include_friend_day_report").isShown()));
        m.app.click("include_friend_day_report");
        assertEquals(ReportWebViewActivity.class, m.app.current().getClass());
        m.app.back();

        m.app.click("rl_user_header_pic");
        ((TextView) m.app.view("friend_detail_si_remarkname").findViewById(R.id.views1_si_subtitle)).setText("Bobby");
        m.app.back();
        assertTrue(m.until(() -> m.call(me, "/pro/account/friend/list", "").contains("\"remarkName\":\"Bobby\"")));

        m.app.click("rl_user_header_pic");
        assertEquals(FriendDetailActivity.class, m.app.current().getClass());
        m.app.click("friend_detail_tv_operation").dialogClick("unified_btn_left");
        // runUntil waits for the delete to finish and the friend centre to return.
        assertEquals(FriendCenterActivity.class, m.app.runUntil(FriendCenterActivity.class, 15000).getClass());
        assertTrue(m.call(me, "/pro/account/friend/list", "").contains("\"friends\":[]"));
    }

    /** Bob, Carol's friend, logs out; I log in: no friends, and the rank leads to adding one by account; once Carol agrees she is in the list, and a swipe deletes her. */
    @Test
    public void addByAccountAndSwipeToDelete() throws Exception {
        m = new Mine();
        String carol = m.register("carol@example.com", "secret1");
        m.register("me@example.com", "secret1");
        String bob = m.register("bob@example.com", "secret1");
        m.call(carol, "/pro/account/friend/request/v2", "username=bob@example.com");
        m.call(bob, "/pro/account/friend/agree", "friendUserId=10001");
        m.logIn("bob@example.com", "secret1");
        m.app.click("mine_entrance_friends");
        assertTrue(m.until(() -> FriendCenterActivity.mFriendList.size() == 1)); // Carol
        m.app.back().click("mine_iv_setting").click("setting_item_account");
        m.app.click("accout_manager_tv_logout").dialogClick("dialog_exit_confirm");
        m.app.runUntil(LoginActivity.class, 15000);
        m.app.type("login_account", "me@example.com").type("login_password", "secret1").click("login");
        // toMine brings the new session to the mine tab.
        m.toMine();
        m.app.click("mine_entrance_friends");
        assertTrue(m.until(() -> FriendCenterActivity.mFriendList.isEmpty())); // none of Bob's
        // Carol's name must not linger on screen from Bob's session.
        assertFalse(m.app.texts(), m.app.texts().contains("carol"));
        m.app.click("rl_rank");
        assertEquals(NoneFriendActivity.class, m.app.current().getClass());
        m.app.click("none_friend_btn_add");
        m.app.type("friend_add_et_account", "carol@example.com").click("friend_add_btn_search");
        m.until(() -> m.app.current() instanceof FriendDetailActivity);
        m.app.click("friend_detail_tv_operation");
        // The OK dialog is answered only after Carol's request list on the server holds me.
        m.until(() -> m.call(carol, "/pro/account/friend/request/list", "").contains("me@example.com"));
        m.app.dialogClick("unified_btn_right"); // sent: OK

        m.call(carol, "/pro/account/friend/agree", "friendUserId=10002"); // on Carol's phone
        m.app.back();
        ListView friends = (ListView) m.app.view("friend_center_slv");
        // Both the data list and the view are waited on, so the swipe finds a drawn row.
        assertTrue(m.until(() -> FriendCenterActivity.mFriendList.size() == 1 && friends.getChildCount() > 1));
        // Swipes row 0 and taps its menu, which deletes Carol.
        m.swipeAndTapMenu("friend_center_slv", 0);
        assertTrue(m.until(() -> !m.call(carol, "/pro/account/friend/list", "").contains("me@example.com"))); // Bob stays hers
        // The static list is emptied by the delete as well.
        assertEquals(0, FriendCenterActivity.mFriendList.size());
    }
}
