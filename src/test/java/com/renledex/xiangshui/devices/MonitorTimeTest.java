package com.renledex.xiangshui.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renledex.stubs.devices.BleStandIn;
import com.renledex.stubs.devices.RestonStandIn;
import com.renledex.stubs.devices.SleepDotStandIn;
import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devices.activitys.AutoStartActivity;
import com.renledex.xiangshui.devices.activitys.SearchBleDeviceActivity;
import com.renledex.xiangshui.devices.activitys.SleepTimeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: right after binding, the monitor's start time is set (Reston: auto start, SleepDot: monitor time) on the device and the server. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTimeTest {
    private static final String EMAIL = "monitor@example.com";
    private final CloudServer server = new CloudServer();
    private final AppDriver app = new AppDriver();
    private String base;
    private BleStandIn device;

    @After
    public void tearDown() {
        device.stop();
        server.stop();
    }

    /** Binds the device through the picker and goes on to set its time now. */
    private void bindAndSetNow(String kind, BleStandIn standIn, int nextSteps) throws Exception {
        base = "http://127.0.0.1:" + server.start(0);
        AppDriver.pointAt(base, "127.0.0.1", 9);
        Flows.register(app, EMAIL);
        device = standIn;
        device.start();
        app.click("btn_add");
        Flows.clickText(app, kind);
        // nextSteps is the number of btn_next pages the chosen kind shows before the scan: 1 for
        // the Monitor belt, 2 for the Sleep dot.
        for (int i = 0; i < nextSteps; i++) app.click("btn_next");
        app.runUntil(SearchBleDeviceActivity.class, 3000);
        // A scan row's text is the name, a newline, then the address. Waiting for it keeps
        // clickText from failing on a row that has not appeared yet.
        app.until(() -> app.texts().contains(device.name + "\n" + device.address)); // found in the scan
        Flows.clickText(app, device.name + "\n" + device.address);
        Flows.dialogClick(app, "btn_ok");
        app.click("set_now");
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void restonAutoStartIsSaved() throws Exception {
        RestonStandIn reston = new RestonStandIn("Z1000000001", "00:11:22:33:44:66");
        bindAndSetNow("Monitor belt", reston, 1);
        assertEquals(AutoStartActivity.class, app.current().getClass());
        app.click("sleep_remind_switch");
        Flows.drag(app, "hour", 1); // 10 PM -> 11 PM
        app.click("header_im_right");
        app.runUntil(MainActivity.class, 5000);
        // The first two remind bytes, 1 and 23, match the flag and startHour that the server is
        // checked for below.
        assertArrayEquals(new byte[]{1, 23, 0}, new byte[]{reston.remind[0], reston.remind[1], reston.remind[2]});
        String config = Flows.ask(base, EMAIL, "/pro/scene/config/info", "sceneId=100&deviceId=Z1000000001");
        assertTrue(config, config.contains("\"flag\":\"1\"") && config.contains("\"startHour\":\"23\""));
    }

    /** A monitor time longer than 16 h is refused with the screen's message; a 10 h one is saved. */
    @Test
    public void sleepDotTimeOutside3To16HoursIsRefused() throws Exception {
        SleepDotStandIn dot = new SleepDotStandIn("Z400000001", "00:11:22:33:44:55", false);
        bindAndSetNow("Sleep dot", dot, 2);
        assertEquals(SleepTimeActivity.class, app.current().getClass());
        assertEquals("10:00PM-07:00AM", text("tv_start_time") + "-" + text("tv_end_time"));
        // The clone is taken so the later compare is against the bytes as they were, not against
        // the live array.
        byte[] before = dot.sleepConfig.clone();
        app.click("layout_end_time");
        Flows.drag(app, "apm", 1);
        // Flipping the end from AM to PM makes 10 PM to 7 PM the next day, 21 hours, above the
        // 16-hour limit.
        assertEquals("07:00PM", text("tv_end_time")); // 21 h
        app.click("header_im_right");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tips_sleep_time_too_long), app.toast());
        assertEquals(SleepTimeActivity.class, app.current().getClass());
        // The refused time must not reach the dot: its config bytes are unchanged.
        assertArrayEquals(before, dot.sleepConfig);

        // Back to AM, then one hour on: 22:00 to 08:00 is 10 hours, inside 3 to 16.
        Flows.drag(app, "apm", -1);
        Flows.drag(app, "hour", 1);
        assertEquals("08:00AM", text("tv_end_time")); // 10 h
        app.click("header_im_right");
        Flows.dialogClick(app, "iv_ok");
        assertEquals(MainActivity.class, app.current().getClass());
        // the dot starts 90 min early: 20:30 for 690 min
        assertArrayEquals(new byte[]{20, 30, 2, (byte) 178}, new byte[]{dot.sleepConfig[0], dot.sleepConfig[1], dot.sleepConfig[2], dot.sleepConfig[3]});
        String config = Flows.ask(base, EMAIL, "/pro/scene/config/info", "sceneId=100&deviceId=Z400000001");
        // The server keeps the hours the user picked, 22 and 8, not the dot's earlier start of
        // 20:30.
        assertTrue(config, config.contains("\"startHour\":\"22\"") && config.contains("\"endHour\":\"8\""));
    }
}
