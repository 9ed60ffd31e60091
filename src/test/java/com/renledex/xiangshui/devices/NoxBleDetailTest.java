package com.renledex.xiangshui.devices;

import com.renledex.stubs.devices.Nox2Lan;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.devices.activitys.NoxBleDetalActivity;
import com.renledex.xiangshui.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoxBleDetailTest {

    void show(AppDriver app, String step) {
        System.out.println("== " + step + " -> " + app.current().getClass().getSimpleName() + "\n" + app.texts());
    }

    void back(AppDriver app) {
        app.back();
        app.run(500);
    }

    @Test
    public void nox2Settings() throws Exception {
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Nox2Lan lamp = new Nox2Lan("NOXW0000000001", 9110, 9111);
        lamp.start();
        BoundDevice s = new BoundDevice().bind("deviceId", "NOXW0000000001", "deviceName", "NOXW0000000001", "deviceType", "12",
                "macAddr", "C0:11:22:33:44:77", "deviceVersion", "1.40", "wifiName", "home");
        BoundDevice.onWifi("home");
        AppDriver app = s.login(0);
        SPUtils.saveWithUserId("key_nox2w_ip", "127.0.0.1");
        BoundDevice.openRow(app, 0, NoxBleDetalActivity.class);
        app.run(2000);
        show(app, "detail");
        app.click("nox_setting_si_smalllight").run(1500);
        app.click("small_light_switch").click("header_im_right").runUntil(NoxBleDetalActivity.class, 5000);
        show(app, "light saved");
        System.out.println("lamp " + lamp.settings.keySet() + " light " + java.util.Arrays.toString(lamp.settings.get(38)));
        app.click("nox_setting_si_gesture_control").run(1500);
        show(app, "gestures");
        app.click("gesture_control_si_float_stop").run(1000);
        show(app, "hover");
        app.click("gesture_control_rl_disable").click("header_im_right").run(3000);
        show(app, "hover saved");
        app.click("gesture_control_si_wake_hand").run(1000);
        show(app, "wave");
        app.click("gesture_wave_rl_scene").click("header_im_right").run(3000);
        show(app, "wave saved");
        System.out.println("lamp " + lamp.settings.keySet() + " gest " + java.util.Arrays.toString(lamp.settings.get(7)));
        back(app);
        app.click("nox_setting2_si_wireless_auto").click("wireless_rl_bluetooth").run(1500);
        back(app);
        show(app, "wireless");
        app.click("nox_setting2_si_alarm").run(1000);
        show(app, "alarms");
        back(app);
        com.renledex.stubs.devices.Nox2BleStandIn ble = new com.renledex.stubs.devices.Nox2BleStandIn("NOXW0000000001", "C0:11:22:33:44:77");
        ble.start();
        BoundDevice.onWifi("office");
        app.click("nox_setting2_si_changewifi").run(1000);
        show(app, "wifi account");
        app.type("et_wifi_pwd", "secret88").click("btn_next").run(4000);
        show(app, "wifi set");
        System.out.println("ble " + ble.lamp.settings.keySet() + " net " + java.util.Arrays.toString(ble.lamp.settings.get(46)));
        System.out.println("server dev " + s.devices());
        app.click("nox_setting2_si_restore_factory").click("restore_bt_reset").run(3000);
        show(app, "reset");
        app.click("restore_bt_reset_next").run(2000);
        show(app, "reset next");
        System.out.println("server settings " + s.post("/pro/config/device/setting/info/v2", "deviceId", "NOXW0000000001"));
        System.out.println("server light " + s.post("/pro/scene/nightlight/get", "deviceId", "NOXW0000000001"));
        while (app.current().getClass() != NoxBleDetalActivity.class) back(app);
        app.click("nox_sync_log").run(2000);
        show(app, "sync");
        System.out.println("toast " + app.toast());
        app.click("nox_setting2_tv_delete").dialogClick("dialog_exit_confirm").run(3000);
        show(app, "unbound");
        System.out.println("server: " + s.devices());
    }

    @Test
    public void noxSaAroma() throws Exception {
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        com.renledex.stubs.devices.Nox2BleStandIn ble = new com.renledex.stubs.devices.Nox2BleStandIn("SAB0000000001", "C0:11:22:33:44:88");
        ble.start();
        BoundDevice s = new BoundDevice().bind("deviceId", "SAB0000000001", "deviceName", "SAB0000000001", "deviceType", "24",
                "macAddr", "C0:11:22:33:44:88", "deviceVersion", "1.40");
        AppDriver app = s.login(0);
        BoundDevice.openRow(app, 0, NoxBleDetalActivity.class);
        app.run(2000);
        show(app, "detail");
        app.click("sa_timing_open").run(2000);
        show(app, "timing");
        app.click("btn_add_clock_null").run(1000);
        show(app, "add");
        app.click("header_im_right").run(3000);
        show(app, "added");
        System.out.println("ble " + ble.lamp.settings.keySet());
        System.out.println("server " + s.post("/pro/device/aromaOpenSetting", "deviceId", "SAB0000000001"));
        while (app.current().getClass() != NoxBleDetalActivity.class) back(app);
        app.click("sa_last_time").run(1000);
        show(app, "aroma");
        app.click("aroma_btn_replace").run(500);
        show(app, "replaced");
    }
}
