/*
 * Turns the sleep target wheel down to 7 hours and leaves, then checks that the server holds 420.
 * It then opens feedback: an empty submit must be refused with a toast while the screen stays put,
 * and a submit with text must reach the server, which prints it with the sender.
 */
package com.renledex.xiangshui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.mine.activitys.SuggestionFeedbackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformBack.class)
public class SleepTargetFeedbackTest {
    private Mine m;

    @After
    public void tearDown() {
        m.stop();
    }

    /** The sleep target turned down to 7 h is saved on the server on leaving; a feedback is refused while empty, then sent. */
    @Test
    public void targetSavedAndFeedbackSent() throws Exception {
        m = new Mine();
        String me = m.login("me@example.com", "secret1");
        m.app.click("mine_entrance_rank");
        m.dragWheelTo("sleep_time_hour", false, 7);
        m.app.back();
        assertEquals(MainActivity.class, m.app.runUntil(MainActivity.class, 15000).getClass());
        // 420 is 7 × 60, so the target is kept in minutes.
        assertTrue(m.call(me, "/pro/account/user/ext", "").contains("\"targetOfSleep\":\"420\""));

        m.app.click("mine_iv_question").click("bt_submit");
        // The toast is compared with the app's own string resource rather than literal text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_msg_empty), m.app.toast());
        assertEquals(SuggestionFeedbackActivity.class, m.app.current().getClass());
        m.app.type("suggestion_feedback_et_suggestion", "The alarm is too quiet").click("bt_submit");
        assertEquals(MainActivity.class, m.app.runUntil(MainActivity.class, 15000).getClass());
        // The server prints the feedback after the address and "]". serverPrinted searches
        // everything printed since this test's Mine was built.
        assertTrue(Mine.serverPrinted("<me@example.com>] The alarm is too quiet"));
    }
}
