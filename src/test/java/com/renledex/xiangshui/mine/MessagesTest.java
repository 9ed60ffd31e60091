/*
 * Drives the message center through its paging. Another account sends 41 friend requests, and
 * dragging the list to its end twice grows it to 20, 40, then 41 rows. One message is opened to
 * check its detail text. The same paging is then replayed with no active network. Each test builds
 * its own Mine, and tearDown stops that Mine's server.
 */
package com.renledex.xiangshui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.renledex.xiangshui.mine.activitys.MessageCenterActivity;
import com.renledex.xiangshui.mine.activitys.MessageDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformBack.class)
public class MessagesTest {
    /**
     * Assigned at the start of the test; tearDown reads it to stop the server the test started.
     */
    private Mine m;

    @After
    public void tearDown() {
        m.stop();
    }

    /**
     * Counts only message rows. The ListView's count includes header and footer views, so those
     * are subtracted: for example 21 items with one footer gives 20.
     */
    private int rows() {
        ListView list = (ListView) m.app.view("message_center_lv_message");
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** 41 messages come in pages of 20 as the list is pulled up; one opens; offline the same pages come from the phone's copy. */
    @Test
    public void pagesOnlineAndOffline() throws Exception {
        m = new Mine();
        String bob = m.register("bob@example.com", "secret1");
        m.register("me@example.com", "secret1");
        // Each call runs in bob's session, so every request goes from bob to me. 41 is one more
        // than two full pages of 20, so the third page holds a single row.
        for (int i = 0; i < 41; i++) m.call(bob, "/pro/account/friend/request/v2", "username=me@example.com"); // a message each
        m.logIn("me@example.com", "secret1");
        m.app.click("mine_entrance_friends").click("mine_im_right_notices");
        assertEquals(MessageCenterActivity.class, m.app.current().getClass());
        // until keeps running the app and polls, because the first page only fills once the server
        // has answered.
        assertTrue(m.until(() -> rows() == 20));
        m.dragToEnd("message_center_lv_message");
        assertTrue(m.until(() -> rows() == 40));
        m.dragToEnd("message_center_lv_message");
        assertTrue(m.until(() -> rows() == 41));

        // The assertion below checks that the opened detail shows one of bob's requests.
        m.app.clickItem("message_center_lv_message", 1);
        assertEquals(MessageDetailActivity.class, m.app.current().getClass());
        assertEquals("bob asked to be your friend", ((TextView) m.app.view("message_detail_tv_content")).getText().toString());
        // The first back leaves the detail and the second leaves the center, so the next click on
        // notices opens the center afresh.
        m.app.back().back();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports the device as offline. The
        // reopened center must then page through what it kept from the online load.
        shadowOf(cm).setActiveNetworkInfo(null);
        m.app.click("mine_im_right_notices");
        assertTrue(m.until(() -> rows() == 20));
        m.dragToEnd("message_center_lv_message");
        assertTrue(m.until(() -> rows() == 40));
        m.dragToEnd("message_center_lv_message");
        assertTrue(m.until(() -> rows() == 41));
    }
}
