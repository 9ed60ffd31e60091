package com.renledex.xiangshui.devices;

import com.renledex.stubs.devices.NoxRelay;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.devices.activitys.NoxWifiDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoxWifiDetailTest {

    void show(AppDriver app, String step) {
        System.out.println("== " + step + " -> " + app.current().getClass().getSimpleName() + "\n" + app.texts());
    }

    @Test
    public void noxSettingsAndUnbind() throws Exception {
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        NoxRelay relay = new NoxRelay(0, "NOX0000000001");
        relay.start();
        BoundDevice s = new BoundDevice().bind("deviceId", "NOX0000000001", "deviceName", "NOX0000000001", "deviceType", "2",
                "macAddr", "", "deviceVersion", "1.30", "wifiName", "home");
        long t0 = System.currentTimeMillis();
        AppDriver app = s.login(relay.getPort());
        System.out.println("login ms " + (System.currentTimeMillis() - t0));
        BoundDevice.openRow(app, 0, NoxWifiDetailActivity.class);
        show(app, "detail");
        app.click("nox_setting_si_smalllight").run(1500);
        show(app, "light");
        app.click("small_light_switch").click("header_im_right").run(3000);
        show(app, "light saved");
        System.out.println("relay 813 " + java.util.Arrays.toString(relay.settings.get(813)));
        app.click("nox_setting_si_clock_sleep").run(1500);
        show(app, "clock");
        app.click("clock_sleep_switch").click("header_im_right").run(3000);
        show(app, "clock saved");
        System.out.println("relay 806 " + java.util.Arrays.toString(relay.settings.get(806)));
        app.click("nox_setting_switch_wifi").run(1000);
        show(app, "wifi");
        app.current().onBackPressed();
        app.run(500);
        app.click("nox_setting_si_questions").run(1000);
        show(app, "help");
        app.current().onBackPressed();
        app.run(500);
        app.click("nox_setting_tv_delete").dialogClick("dialog_exit_confirm").run(3000);
        show(app, "unbound");
        System.out.println("server: " + s.devices());
    }
}
