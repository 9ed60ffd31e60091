package com.renledex.xiangshui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renledex.stubs.devices.RestonStandIn;
import com.renledex.stubs.devices.SleepDotStandIn;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devices.activitys.AutoStartActivity;
import com.renledex.xiangshui.devices.activitys.RestOnDetailActivity;
import com.renledex.xiangshui.devices.activitys.SleepDotDetailActivity;
import com.renledex.xiangshui.devices.activitys.SleepTimeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the monitors' detail screens, auto start (RestOn) and monitor time (sleep dot) set on the device and the server. */
@RunWith(RobolectricTestRunner.class)
public class MonitorDetailTest {

    @Test
    public void restOnAutoStartIsSetAtThePmHourPickedAndUnbindRemovesIt() throws Exception {
        RestonStandIn reston = new RestonStandIn("Z11000000001", "C0:11:22:33:44:55");
        reston.start();
        BoundDevice s = new BoundDevice().bind("deviceId", "Z11000000001", "deviceName", "Z11000000001", "deviceType", "1",
                "macAddr", "C0:11:22:33:44:55", "deviceVersion", "2.10");
        AppDriver app = s.login(0);
        BoundDevice.openRow(app, 0, RestOnDetailActivity.class);
        assertEquals("V2.10", NoxWifiDetailTest.sub(app, "monitor_si_firmware"));
        assertEquals("Off", NoxWifiDetailTest.sub(app, "monitor_si_time"));
        app.click("monitor_si_time").runUntil(AutoStartActivity.class, 3000);
        app.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the saved setting loaded
        // on from 10:00 PM, the hour wheel one row on (11 on the 12-hour wheel, PM kept)
        app.click("sleep_remind_switch");
        BoundDevice.drag((WheelView) app.view("hour"), 1);
        app.click("header_im_right").runUntil(RestOnDetailActivity.class, 8000);
        JSONObject c = config(s, "Z11000000001");
        assertEquals("1", c.getString("flag"));
        // The 11 PM the wheel shows is kept on the server as hour 23 on the 24-hour clock, while
        // the row shows it as 11:00PM.
        assertEquals("23", c.getString("startHour"));
        assertEquals("11:00PM", NoxWifiDetailTest.sub(app, "monitor_si_time"));

        app.click("monitor_tv_delete").dialogClick("dialog_exit_confirm").runUntil(MainActivity.class, 5000);
        assertEquals(0, s.devices().length());
        reston.stop();
    }

    @Test
    public void sleepDotMonitorTimeReachesTheDotAndTheServer() throws Exception {
        SleepDotStandIn dot = new SleepDotStandIn("M10000000001", "C0:11:22:33:44:66", false);
        dot.start();
        BoundDevice s = new BoundDevice().bind("deviceId", "M10000000001", "deviceName", "M10000000001", "deviceType", "10",
                "macAddr", "C0:11:22:33:44:66", "deviceVersion", "1.50");
        AppDriver app = s.login(0);
        BoundDevice.openRow(app, 0, SleepDotDetailActivity.class);
        assertEquals("10:00PM-7:00AM", NoxWifiDetailTest.sub(app, "monitor_si_time"));
        app.click("monitor_si_time").runUntil(SleepTimeActivity.class, 3000);
        app.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the saved setting loaded
        app.click("layout_end_time");
        BoundDevice.drag((WheelView) app.view("hour"), 1);
        app.click("header_im_right");
        Flows.dialogClick(app, "iv_ok"); // saved on the dot
        app.runUntil(SleepDotDetailActivity.class, 3000);
        // The end moved from 7 AM to 8 AM one wheel row later, and the server keeps it as "8".
        assertEquals("8", config(s, "M10000000001").getString("endHour"));
        assertEquals("10:00PM-8:00AM", NoxWifiDetailTest.sub(app, "monitor_si_time"));
        // the dot monitors from 90 minutes before the start: 20:30 for 11.5 hours
        assertEquals(20, dot.sleepConfig[0]);
        assertEquals(30, dot.sleepConfig[1]);
        // Worked: 22:00 less 90 minutes is 20:30, and from 20:30 to 8:00 is 11 h 30 min, or 690
        // minutes, sent high byte first. Masking with 0xff undoes Java's signed bytes: 690 is 2 ×
        // 256 + 178, and 178 sits in a byte as -78.
        assertTrue(((dot.sleepConfig[2] & 0xff) << 8 | (dot.sleepConfig[3] & 0xff)) == 690);
        dot.stop();
    }

    private static JSONObject config(BoundDevice s, String id) throws Exception {
        // Returns the data.config object of the server's answer for the one device named by id.
        return s.post("/pro/scene/config/info", "sceneId", "100", "deviceId", id).getJSONObject("data").getJSONObject("config");
    }
}
