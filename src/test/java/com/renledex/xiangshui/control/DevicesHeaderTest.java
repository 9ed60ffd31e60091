/*
 * Checks the control tab's header when more than one device is bound. With the pump and the bed
 * base it shows two tabs; with a third device it shows a drop-down list instead. bindBed binds and
 * starts both AHB devices before the app starts. Each test then reads page texts to tell which
 * device page is in front.
 */
package com.renledex.xiangshui.control;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renledex.stubs.devices.AHBBaseStandIn;
import com.renledex.stubs.devices.AHBMattressStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DevicesHeaderTest {
    private final AHBBaseStandIn base = new AHBBaseStandIn("base-i4 01", "11:22:33:44:55:05");
    private final AHBMattressStandIn mattress = new AHBMattressStandIn("AHB2618BL", "11:22:33:44:55:11");
    private ControlRun run;

    @After
    public void tearDown() {
        base.stop();
        mattress.stop();
        run.stop();
    }

    /**
     * Binds the pump under the account's pumpId and the base under its own name, then starts both
     * so that their pages connect.
     */
    private void bindBed() throws Exception {
        run.bind(-32511, run.pumpId(), "deviceName", "2", "macAddr", mattress.address);
        run.bind(-32510, base.name, "deviceName", "1", "custom", base.name, "macAddr", base.address);
        base.start();
        mattress.start();
    }

    /** Two devices: the header's tabs switch between their pages, and the page shown controls its own device. */
    @Test
    public void headerSwitchesBetweenTwoDevicePages() throws Exception {
        run = new ControlRun("127.0.0.1", 1);
        bindBed();
        run.startOnControlTab();
        // The header's two tabs name the mattress and the base, and the mattress page, with its
        // Left side, is shown first.
        run.expect("Air mattress|Bed base", () -> ((TextView) run.app.view("double_left_tv")).getText() + "|" + ((TextView) run.app.view("double_right_tv")).getText());
        run.expect(true, () -> run.app.texts().contains("Left"));

        run.app.click("double_right");
        run.expect(true, () -> run.app.texts().contains("Massage"));
        // A tap on the base page reaches the base, so the page in front drives its own device.
        run.app.click("iv_light");
        run.expect(true, () -> base.lamp);
        run.app.click("double_left");
        run.expect(false, () -> run.app.texts().contains("Massage"));
        run.expect(true, () -> run.app.texts().contains("Left"));
    }

    /** With three devices the header opens the device list (once a device page was resumed, too) and a pick shows that device's page. */
    @Test
    public void headerOpensTheDeviceListWithThreeDevices() throws Exception {
        run = new ControlRun("127.0.0.1", 1);
        bindBed();
        // A third device of type 2 is bound with nothing running behind it; only its presence in
        // the list matters.
        run.bind(2, "NOX00000000001");
        run.startOnControlTab();
        run.expect(true, () -> run.app.view("ll_more_devices_container").isShown());
        run.app.click("ll_more_devices_container");
        // The popup is read once, right after the tap, and the expectation then waits for it to
        // show.
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        run.expect(true, () -> list != null && list.isShowing());
        ListView rows = (ListView) run.in(list.getContentView(), "lv_clock_list_helper");
        // Builds a fresh row view for position 1 from the list's adapter to read its label; row 1
        // is the bed base.
        run.expect("Bed base", () -> ((TextView) run.in(rows.getAdapter().getView(1, null, rows), "tv_clocklist_helper_item")).getText());
        // Clicking position 1 with id 1 picks the base, whose page and name then replace the
        // header label.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        run.expect(true, () -> run.app.texts().contains("Massage"));
        run.expect("Bed base", () -> ((TextView) run.app.view("tv_more_devices")).getText());
    }
}
