package com.renledex.xiangshui.devices;

import com.renledex.stubs.devices.RestonStandIn;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.devices.activitys.RestOnDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorDetailTest {

    void show(AppDriver app, String step) {
        System.out.println("== " + step + " -> " + app.current().getClass().getSimpleName() + "\n" + app.texts());
    }

    @Test
    public void restOnAutoStartAndUnbind() throws Exception {
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        RestonStandIn reston = new RestonStandIn("Z1-1000000001", "C0:11:22:33:44:55");
        reston.start();
        BoundDevice s = new BoundDevice().bind("deviceId", "Z11000000001", "deviceName", "Z1-1000000001", "deviceType", "1",
                "macAddr", "C0:11:22:33:44:55", "deviceVersion", "2.10");
        AppDriver app = s.login(0);
        BoundDevice.openRow(app, 0, RestOnDetailActivity.class);
        show(app, "detail");
        app.click("monitor_si_time").run(2000);
        show(app, "autostart");
        app.click("sleep_remind_switch").click("header_tv_right").run(4000);
        show(app, "saved");
        System.out.println("server: " + s.post("/pro/scene/config/info", "sceneId", "100", "deviceId", "Z11000000001"));
        app.click("monitor_tv_delete").dialogClick("dialog_exit_confirm").run(2000);
        show(app, "unbound");
        System.out.println("server: " + s.devices());
    }
}
