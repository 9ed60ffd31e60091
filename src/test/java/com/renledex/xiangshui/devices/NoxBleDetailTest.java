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
        AppDriver app = s.login(0);
        SPUtils.saveWithUserId("key_nox2w_ip", "127.0.0.1");
        BoundDevice.openRow(app, 0, NoxBleDetalActivity.class);
        app.run(2000);
        show(app, "detail");
        String[] rows = {"nox_setting_si_smalllight", "nox_setting_si_gesture_control", "nox_setting2_si_wireless_auto", "nox_setting2_si_alarm",
                "nox_setting2_si_changewifi", "nox_setting2_si_restore_factory", "nox_setting2_si_fireware_ver"};
        for (String r : rows) {
            try {
                app.click(r).run(1500);
                show(app, r);
                back(app);
            } catch (Exception e) {
                System.out.println("!! " + r + " " + e);
                e.printStackTrace(System.out);
            }
        }
        app.click("nox_sync_log").run(2000);
        show(app, "sync");
        System.out.println("toast " + app.toast());
        app.click("nox_setting2_tv_delete").dialogClick("dialog_exit_confirm").run(3000);
        show(app, "unbound");
        System.out.println("server: " + s.devices());
    }
}
