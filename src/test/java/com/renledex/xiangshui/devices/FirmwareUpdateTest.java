package com.renledex.xiangshui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renledex.stubs.devices.RestonStandIn;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.devices.activitys.RestOnDetailActivity;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.scenes.activitys.FirmwareUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the new firmware the server offers, downloaded and sent to a BLE monitor in summary and detail packets. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Test
    public void restOnTakesTheNewFirmwareAndTheServerKeepsItsVersion() throws Exception {
        RestonStandIn reston = new RestonStandIn("Z11000000001", "C0:11:22:33:44:55");
        reston.start();
        BoundDevice s = new BoundDevice().offer(1, "2.20", 3000).bind("deviceId", "Z11000000001", "deviceName", "Z11000000001",
                "deviceType", "1", "macAddr", "C0:11:22:33:44:55", "deviceVersion", "2.10");
        AppDriver app = s.login(0);
        BoundDevice.openRow(app, 0, RestOnDetailActivity.class);
        assertEquals("Have new update", NoxWifiDetailTest.sub(app, "monitor_si_firmware"));
        app.click("monitor_si_firmware").runUntil(FirmwareUpdateActivity.class, 3000);
        assertTrue(app.texts().contains("2.2"));
        app.click("bt_update").runUntil(UpgradeActivity.class, 3000);
        ScoreBar bar = (ScoreBar) app.view("cv_progress");
        for (int i = 0; i < 100 && bar.getProgress() < 85; i++) app.run(100);
        int sent = 0;
        for (byte[] p : reston.packets) if (p[8] == 21) sent++;
        assertEquals(1 + 6, sent); // the summary and 3000 bytes in 512-byte parts
        // the monitor restarts on its new firmware; the app sees it come back
        reston.stop();
        reston.start();
        for (int i = 0; i < 100 && !app.texts().contains("upgrade success"); i++) app.run(100);
        assertTrue(app.texts().contains("upgrade success"));
        app.run(500);
        assertEquals("2.20", s.devices().getJSONObject(0).getString("deviceVersion"));
        reston.stop();
    }
}
