package com.renledex.xiangshui.devices;

import com.renledex.stubs.devices.RestonStandIn;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.devices.activitys.RestOnDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    void show(AppDriver app, String step) {
        System.out.println("== " + step + " -> " + app.current().getClass().getSimpleName() + "\n" + app.texts());
    }

    @Test
    public void restonUpgrade() throws Exception {
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        RestonStandIn reston = new RestonStandIn("Z11000000001", "C0:11:22:33:44:55");
        reston.start();
        BoundDevice s = new BoundDevice().offer(1, "2.20", 3000).bind("deviceId", "Z11000000001", "deviceName", "Z11000000001", "deviceType", "1",
                "macAddr", "C0:11:22:33:44:55", "deviceVersion", "2.10");
        AppDriver app = s.login(0);
        BoundDevice.openRow(app, 0, RestOnDetailActivity.class);
        show(app, "detail");
        app.click("monitor_si_firmware").run(1000);
        show(app, "firmware");
        app.click("bt_update");
        com.renledex.xiangshui.reports.view.ScoreBar bar = (com.renledex.xiangshui.reports.view.ScoreBar) app.view("cv_progress");
        for (int i = 0; i < 100 && bar.getProgress() < 85; i++) app.run(100);
        show(app, "upgrade");
        // the monitor restarts on its new firmware
        reston.stop();
        reston.start();
        app.run(8000);
        show(app, "upgraded");
        System.out.println("packets " + reston.packets.size());
        System.out.println("server " + s.devices());
    }
}
