/*
 * Sets the Nox2's night light from its device details screen. The switch hides and shows the time
 * row, and the time dialog's wheels set the range. The colour and brightness bars preview on the
 * lamp at once. Saving sends the whole setting to the lamp and the server, and both are checked
 * afterwards along with the range shown on screen.
 */
package com.renledex.xiangshui.control;


import com.renledex.stubs.devices.Nox2BleStandIn;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devices.activitys.NoxBleDetalActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NightLightTest {
    private final Nox2BleStandIn nox = new Nox2BleStandIn("NOX2-0000001", "11:22:33:44:55:11");
    private ControlRun run;

    @After
    public void tearDown() {
        nox.stop();
        run.stop();
    }

    /** The Nox2's night light (its details): switched, its time range picked, colour and brightness previewed, saved to the lamp and the server. */
    @Test
    public void nightLightIsSetOnTheLampAndTheServer() throws Exception {
        // Type 11 is bound with the lamp's address as macAddr, and the details page is reached
        // through the mine tab's device list.
        run = new ControlRun("127.0.0.1", 1).bind(11, nox.name, "macAddr", nox.address);
        nox.start();
        run.startOnControlTab();
        run.app.click("main_menu_dt_mine");
        run.app.clickItem("mine_devices", 0);
        run.app.click("nox_setting_si_smalllight");
        run.expect(true, () -> nox.isLinked());
        run.app.click("small_light_switch");
        // Switched off, the time row is hidden; the second tap turns the light back on for the
        // rest of the test.
        run.expect(false, () -> run.app.view("small_light_time").isShown());
        run.app.click("small_light_switch");

        run.app.click("small_light_time");
        ((WheelView) run.app.view("wv_start_hour")).setCurrentItem(21);
        ((WheelView) run.app.view("wv_end_hour")).setCurrentItem(6);
        // Confirms start hour row 21 and end hour row 6, which the page then shows as
        // 9:00PM-6:00AM.
        run.app.click("header_im_right");
        run.expect(true, () -> run.app.texts().contains("9:00PM-6:00AM"));
        run.slide(run.app.view("sb_color_progress"), 300);
        // The colour reaches the lamp while this screen is still open, before anything is saved.
        run.expect("1 0,255,255", () -> nox.lamp.lamp.lightFlag + " " + (nox.lamp.lamp.r & 0xff) + "," + (nox.lamp.lamp.g & 0xff) + "," + (nox.lamp.lamp.b & 0xff));
        run.slide(run.app.view("sb_brightness_progress"), 40);

        run.app.click("header_im_right");
        // Once the details screen is back, the lamp's setting 38 is read: 21:00 to 6:00 is nine
        // hours, the 540 minutes named there, and the colour's 255s print as -1.
        run.app.runUntil(NoxBleDetalActivity.class, 3000);
        // on, brightness, r g b w, from 21:00 for 540 minutes
        run.expect("[1, 40, 0, -1, -1, 0, 21, 0, 2, 28]", () -> Arrays.toString(nox.lamp.settings.get(38)));
        // The server is read only once, so the night light must already be saved there by the time
        // the details screen is back.
        JSONObject saved = new JSONObject(run.post("/pro/scene/nightlight/get", "deviceId", nox.name)).getJSONObject("data").getJSONObject("nightLight");
        // Minutes print as 0 because the fields are numbers, and lightRGB holds the colour as
        // text.
        run.expect("21:0-6:0 0,255,255 40", () -> saved.opt("startHour") + ":" + saved.opt("startMinute") + "-" + saved.opt("endHour") + ":" + saved.opt("endMinute")
                + " " + saved.opt("lightRGB") + " " + saved.opt("lightIntensity"));
        run.expect(true, () -> run.app.texts().contains("9:00PM-6:00AM"));
    }
}
