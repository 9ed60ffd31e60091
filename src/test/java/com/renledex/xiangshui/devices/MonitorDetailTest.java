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
        RestonStandIn reston = new RestonStandIn("Z11000000001", "C0:11:22:33:44:55");
        reston.start();
        BoundDevice s = new BoundDevice().bind("deviceId", "Z11000000001", "deviceName", "Z11000000001", "deviceType", "1",
                "macAddr", "C0:11:22:33:44:55", "deviceVersion", "2.10");
        AppDriver app = s.login(0);
        BoundDevice.openRow(app, 0, RestOnDetailActivity.class);
        show(app, "detail");
        app.click("monitor_si_time").run(2000);
        show(app, "autostart");
        app.click("sleep_remind_switch");
        BoundDevice.drag((com.renledex.xiangshui.common.views.replaceWheelView.WheelView) app.view("hour"), 1);
        show(app, "hour");
        app.click("header_im_right").run(4000);
        show(app, "saved");
        System.out.println("server: " + s.post("/pro/scene/config/info", "sceneId", "100", "deviceId", "Z11000000001"));
        app.click("monitor_tv_delete").dialogClick("dialog_exit_confirm").run(2000);
        show(app, "unbound");
        System.out.println("server: " + s.devices());
    }

    @Test
    public void sleepDotMonitorTime() throws Exception {
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        com.renledex.stubs.devices.SleepDotStandIn dot = new com.renledex.stubs.devices.SleepDotStandIn("M10000000001", "C0:11:22:33:44:66", false);
        dot.start();
        BoundDevice s = new BoundDevice().bind("deviceId", "M10000000001", "deviceName", "M10000000001", "deviceType", "10",
                "macAddr", "C0:11:22:33:44:66", "deviceVersion", "1.50");
        AppDriver app = s.login(0);
        BoundDevice.openRow(app, 0, com.renledex.xiangshui.devices.activitys.SleepDotDetailActivity.class);
        show(app, "detail");
        app.click("monitor_si_time").run(2000);
        show(app, "sleeptime");
        app.click("layout_end_time");
        BoundDevice.drag((com.renledex.xiangshui.common.views.replaceWheelView.WheelView) app.view("hour"), 1);
        show(app, "hour");
        app.click("header_im_right").run(4000);
        show(app, "saved");
        app.dialogClick("iv_ok").run(1000);
        show(app, "back");
        System.out.println("server: " + s.post("/pro/scene/config/info", "sceneId", "100", "deviceId", "M10000000001"));
        System.out.println("dot: " + java.util.Arrays.toString(dot.sleepConfig));
    }
}
