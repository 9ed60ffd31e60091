/*
 * Logs in, opens the profile from the avatar, types a name, height and weight, picks female and
 * saves. The name must then show on the mine tab, and the fields must be in the user record read
 * back in the test's own session.
 */
package com.renledex.xiangshui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.mine.activitys.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Mine m;

    @After
    public void tearDown() {
        m.stop();
    }

    /** The avatar opens the profile; the fields typed in are saved on the server and the mine tab shows the new name. */
    @Test
    public void editedProfileIsSavedOnTheServer() throws Exception {
        m = new Mine();
        String me = m.login("me@example.com", "secret1");
        m.app.click("rl_user_header_pic");
        assertEquals(UserInfoActivity.class, m.app.current().getClass());
        m.app.type("user_info_et_nickname", "Anna").type("user_info_et_height", "170").type("user_info_et_weight", "60");
        m.app.click("user_info_rb_female").click("header_im_right");
        // runUntil returns the activity it reached, so saving must close the profile within 15 s
        // for this to pass.
        assertEquals(MainActivity.class, m.app.runUntil(MainActivity.class, 15000).getClass());
        assertEquals("Anna", ((TextView) m.app.view("mine_tv_user_name")).getText().toString());
        String user = m.call(me, "/pro/account/user/search", "username=me@example.com");
        // The fragment ties the female choice to gender "2". Because it is matched as one string,
        // the order of fields in the server's answer matters.
        assertTrue(user, user.contains("\"nickname\":\"Anna\",\"gender\":\"2\",\"height\":\"170\",\"weight\":\"60\""));
    }
}
