/*
 * Drives the double mattress page against an AHBMattressStandIn. It touches the firmness arc near
 * each end, once for each side. It then reads the pump's pressure for each side and the label the
 * page shows back.
 */
package com.renledex.xiangshui.control;


import android.view.View;

import com.renledex.stubs.devices.AHBMattressStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MattressTest {
    private final AHBMattressStandIn mattress = new AHBMattressStandIn("AHB2618BL", "11:22:33:44:55:11");
    private ControlRun run;

    @After
    public void tearDown() {
        mattress.stop();
        run.stop();
    }

    /** The double mattress page: the side chosen and the firmness dragged reach the pump, and its status comes back on the screen. */
    @Test
    public void firmnessOfEachSideIsSentAndShownBack() throws Exception {
        run = new ControlRun("127.0.0.1", 1);
        run.bind(-32511, run.pumpId(), "deviceName", "2", "macAddr", mattress.address);
        mattress.start();
        run.startOnControlTab();
        run.expect(false, () -> run.app.view("lightset_top_set").isShown()); // connected: the banner goes
        run.expect(true, () -> run.app.texts().contains("Plush"));

        // the right end of the arc is firm, its left end plush; the pump's status answer is what the label shows
        View bar = run.app.view("soflt_control_bar");
        // 95% of the width sits near the firm end, so the left side, pressure[0], goes to 33 and
        // the label turns to Firm.
        run.touch(bar, bar.getWidth() * 0.95f, bar.getHeight() / 2f);
        run.expect(33, () -> mattress.pressure[0]);
        run.expect(true, () -> run.app.texts().contains("Firm"));
        // Choosing the right side makes the next touch set pressure[1] only.
        run.app.click("control_mattress_right");
        run.touch(bar, bar.getWidth() * 0.05f, bar.getHeight() / 2f);
        run.expect(7, () -> mattress.pressure[1]);
        // The left side keeps its 33, so each side's firmness is sent on its own.
        run.expect(33, () -> mattress.pressure[0]);
        run.expect(true, () -> run.app.texts().contains("Plush"));
    }
}
