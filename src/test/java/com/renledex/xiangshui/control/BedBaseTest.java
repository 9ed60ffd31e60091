package com.renledex.xiangshui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.renledex.stubs.devices.AHBBaseStandIn;
import com.renledex.xiangshui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BedBaseTest {
    private final AHBBaseStandIn base = new AHBBaseStandIn("base-i4 01", "11:22:33:44:55:05");
    private ControlRun run;

    @After
    public void tearDown() {
        base.stop();
        run.stop();
    }

    /** The bed base page: lamp, timer, massage, a preset and the head position reach the base; its status answer lights the page. */
    @Test
    public void baseFollowsThePageAndItsStatusIsShown() throws Exception {
        run = new ControlRun("127.0.0.1", 1);
        run.bind(-32510, base.name, "deviceName", "1", "custom", base.name, "macAddr", base.address);
        base.start();
        run.startOnControlTab();
        run.app.run(1000);

        run.app.click("iv_light");
        assertTrue(base.lamp);
        assertEquals(R.drawable.btn_contro_base_light_sel, shadowOf(((ImageView) run.app.view("iv_light")).getDrawable()).getCreatedFromResId());
        run.app.click("btn_timer");
        assertEquals(1, base.timer);
        assertTrue(run.app.view("timer_10").isEnabled());
        assertFalse(run.app.view("timer_off").isEnabled());
        run.app.click("btn_massage");
        assertEquals(1, base.intensity);
        assertTrue(run.app.view("tv_massage_low").isEnabled());
        run.app.click("tv_massage_foot");
        run.app.click("btn_add");
        assertEquals(2, base.intensity);

        run.app.click("rb_function2");
        assertEquals("60 20", base.head + " " + base.foot);
        run.app.click("tv_position_head");
        run.app.click("foot_btn_plus");
        assertEquals("70 20", base.head + " " + base.foot);
    }
}
