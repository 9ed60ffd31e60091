/*
 * Binds a belt of type 1 and a Nox2 lamp of type 11 on the CloudServer, each backed by a running
 * device, and picks both in the smart mode settings. It then checks the server's scene, the
 * settings the lamp received and the scenes tab text.
 */
package com.renledex.xiangshui.scenes;

import static org.junit.Assert.assertTrue;

import com.renledex.stubs.devices.Nox2BleStandIn;
import com.renledex.stubs.devices.RestonStandIn;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.scenes.activitys.SmartModeSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RealSleep.class)
public class SmartModeTest {
    /**
     * Kept as fields so tearDown can stop the devices when the test fails part way; each field
     * stays null if its creation was never reached.
     */
    private RestonStandIn reston;
    private Nox2BleStandIn nox2;

    /** With a belt monitor and a Nox2 bound, smart mode makes them the scene's monitor and sleep aid (and alarm): on the lamp, on the server, on the scenes tab. */
    @Test
    public void chooseMonitorAndSleepAid() throws Exception {
        reston = new RestonStandIn("Z11000000001", "C0:11:22:33:44:55");
        reston.start();
        nox2 = new Nox2BleStandIn("NOX20000000001", "C0:11:22:33:44:88");
        nox2.start();
        Scenes.server(null);
        Scenes.ask("/pro/account/device/bind", "deviceId=Z11000000001&deviceName=Z11000000001&deviceType=1&macAddr=C0:11:22:33:44:55&deviceVersion=2.10");
        Scenes.ask("/pro/account/device/bind", "deviceId=NOX20000000001&deviceName=NOX20000000001&deviceType=11&macAddr=C0:11:22:33:44:88&deviceVersion=1.40");
        AppDriver app = Scenes.login();
        app.click("main_menu_dt_mine");
        app.click("si_device_interconnect");
        app.runUntil(SmartModeSettingActivity.class, 3000);
        app.click("rb_monitor_reston");
        app.click("rb_sleephelper_nox2");
        app.click("header_im_right");
        app.runUntil(MainActivity.class, 10000);
        String scene = Scenes.ask("/pro/scene/info", "");
        // The alarm follows the sleep aid: only the lamp was chosen as sleep aid, yet the alarm
        // type is 11 as well.
        assertTrue(scene, scene.contains("\"monitorDeviceType\":1") && scene.contains("\"sleepAidDeviceType\":11") && scene.contains("\"alarmDeviceType\":11"));
        assertTrue(nox2.lamp.settings.containsKey(39)); // the lamp got the scene's configuration
        app.click("main_menu_dt_scene");
        // the phone keeps one BLE link (BleHelper), so which of the two is linked at a time is not fixed
        assertTrue(app.texts(), app.texts().contains("Monitor: Monitor belt (") && app.texts().contains("Sleep aid: Sleep lamp 2 ("));
    }

    @After
    public void tearDown() {
        Scenes.stop();
        if (reston != null) reston.stop();
        if (nox2 != null) nox2.stop();
    }
}
