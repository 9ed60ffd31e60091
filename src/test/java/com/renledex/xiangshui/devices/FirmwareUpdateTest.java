package com.renledex.xiangshui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renledex.stubs.devices.Nox2Lan;
import com.renledex.stubs.devices.NoxRelay;
import com.renledex.stubs.devices.RestonStandIn;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.common.activitys.Nox2WUpgradeActivity;
import com.renledex.xiangshui.common.activitys.NoxUpgradeActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.devices.activitys.NoxBleDetalActivity;
import com.renledex.xiangshui.devices.activitys.NoxWifiDetailActivity;
import com.renledex.xiangshui.devices.activitys.RestOnDetailActivity;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.scenes.activitys.FirmwareUpdateActivity;
import com.renledex.xiangshui.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the new firmware the server offers, sent to a BLE monitor in packets, posted to a Nox over the relay, fetched by a Nox2W itself. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Test
    public void restOnTakesTheNewFirmwareAndTheServerKeepsItsVersion() throws Exception {
        RestonStandIn reston = new RestonStandIn("Z11000000001", "C0:11:22:33:44:55");
        reston.start();
        // The first offer argument matches the bound deviceType (1 here, 2 and 12 below). The 3000
        // is the size in bytes that the packet count further down is worked from.
        BoundDevice s = new BoundDevice().offer(1, "2.20", 3000).bind("deviceId", "Z11000000001", "deviceName", "Z11000000001",
                "deviceType", "1", "macAddr", "C0:11:22:33:44:55", "deviceVersion", "2.10");
        AppDriver app = s.login(0);
        BoundDevice.openRow(app, 0, RestOnDetailActivity.class);
        assertEquals("Update available", NoxWifiDetailTest.sub(app, "monitor_si_firmware"));
        app.click("monitor_si_firmware").runUntil(FirmwareUpdateActivity.class, 3000);
        // A contains check passes whether the screen shows the offered version as "2.2" or as
        // "2.20", since the longer text holds the shorter.
        assertTrue(app.texts().contains("2.2"));
        app.click("bt_update").runUntil(UpgradeActivity.class, 3000);
        ScoreBar bar = (ScoreBar) app.view("cv_progress");
        // Waits at most 100 slices of 100 ms for the bar to pass 85 and stops early once it does,
        // so the packet count below is taken only after that point.
        for (int i = 0; i < 100 && bar.getProgress() < 85; i++) app.run(100);
        int sent = 0;
        for (byte[] p : reston.packets) if (p[8] == 21) sent++;
        // Worked: 3000 bytes is five full 512-byte parts (2560 bytes) and one part of 440 bytes,
        // so 6 parts, plus the summary makes 7.
        assertEquals(1 + 6, sent); // the summary and 3000 bytes in 512-byte parts
        // the monitor restarts on its new firmware; the app sees it come back
        reston.stop();
        reston.start();
        for (int i = 0; i < 100 && !app.texts().contains(" updated"); i++) app.run(100);
        assertTrue(app.texts().contains(" updated"));
        // until polls the server's first device row for the new version; the assert after it fails
        // plainly if the wait ends without it.
        app.until(() -> "2.20".equals(s.devices().getJSONObject(0).getString("deviceVersion")));
        assertEquals("2.20", s.devices().getJSONObject(0).getString("deviceVersion"));
        reston.stop();
    }

    @Test
    public void noxOverTheRelayRestartsOnTheNewFirmware() throws Exception {
        NoxRelay relay = new NoxRelay(0, "NOX00000000001");
        relay.start();
        BoundDevice s = new BoundDevice().offer(2, "1.40", 1000).bind("deviceId", "NOX00000000001", "deviceName", "NOX00000000001",
                "deviceType", "2", "macAddr", "", "deviceVersion", "1.30", "wifiName", "home");
        // Unlike the other tests, which pass 0, login gets the relay's port, so the app talks to
        // the Nox through the relay.
        AppDriver app = s.login(relay.getPort());
        BoundDevice.openRow(app, 0, NoxWifiDetailActivity.class);
        app.click("nox_setting_si_fireware_ver").runUntil(FirmwareUpdateActivity.class, 3000);
        app.click("bt_update").runUntil(NoxUpgradeActivity.class, 3000);
        for (int i = 0; i < 100 && !app.texts().contains(" updated"); i++) app.run(100);
        assertTrue(app.texts().contains(" updated"));
        // The relay holds the version as the number 140, while the app stores "1.40" and the
        // server keeps "1.40" too.
        assertEquals(140, relay.version);
        assertEquals("1.40", SPUtils.get("sp_key_device_version_2", ""));
        app.until(() -> "1.40".equals(s.devices().getJSONObject(0).getString("deviceVersion")));
        assertEquals("1.40", s.devices().getJSONObject(0).getString("deviceVersion"));
        relay.stop();
    }

    @Test
    public void nox2wFetchesTheFirmwareAndComesBackOnIt() throws Exception {
        Nox2Lan lamp = new Nox2Lan("NOXW0000000001", 9110, 9111);
        for (int i = 0; ; i++) { // the app's fixed port: another test class (surefire runs two forks) may hold it a while
            try {
                lamp.start();
                break;
            } catch (java.net.BindException e) {
                // The failed start is undone with stop() before the 100 ms sleep and the next try.
                // Once i passes 1200, about 120 s in, the BindException is rethrown, so the test
                // fails instead of waiting forever.
                lamp.stop();
                if (i > 1200) throw e;
                Thread.sleep(100);
            }
        }
        BoundDevice s = new BoundDevice().offer(12, "1.50", 1000).bind("deviceId", "NOXW0000000001", "deviceName", "NOXW0000000001",
                "deviceType", "12", "macAddr", "C0:11:22:33:44:77", "deviceVersion", "1.40", "wifiName", "home");
        // The phone's network name matches the bound wifiName "home" and is set before login.
        BoundDevice.onWifi("home");
        AppDriver app = s.login(0);
        SPUtils.saveWithUserId("key_nox2w_ip", "127.0.0.1");
        BoundDevice.openRow(app, 0, NoxBleDetalActivity.class);
        app.click("nox_setting2_si_fireware_ver").runUntil(FirmwareUpdateActivity.class, 3000);
        app.click("bt_update").runUntil(Nox2WUpgradeActivity.class, 3000);
        // Allows 300 slices (30 s), three times the other waits, because this lamp fetches the
        // firmware itself before it comes back.
        for (int i = 0; i < 300 && !app.texts().contains(" updated"); i++) app.run(100);
        assertTrue(app.texts().contains(" updated"));
        assertEquals("1.50", lamp.version);
        app.until(() -> "1.50".equals(s.devices().getJSONObject(0).getString("deviceVersion")));
        assertEquals("1.50", s.devices().getJSONObject(0).getString("deviceVersion"));
        lamp.stop();
    }
}
