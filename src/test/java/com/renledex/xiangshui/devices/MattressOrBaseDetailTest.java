package com.renledex.xiangshui.devices;

import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devices.activitys.mattress_base.MattressOrBaseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MattressOrBaseDetailTest {

    @Test
    public void mattressSideAndUnbind() throws Exception {
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        BoundDevice s = new BoundDevice();
        s.bind("deviceId", s.userId + "_pump", "deviceName", "0", "deviceType", "33024", "custom", "0", "macAddr", "", "deviceVersion", "1.0");
        AppDriver app = s.login(0);
        BoundDevice.openRow(app, 0, MattressOrBaseDetailActivity.class);
        System.out.println("== detail\n" + app.texts());
        app.click("device_change");
        WheelView wv = (WheelView) ShadowDialog.getLatestDialog().findViewById(app.current().getResources().getIdentifier("dialog_scene_sleephelper_phone_wv_time", "id", app.current().getPackageName()));
        BoundDevice.drag(wv, 1);
        app.dialogClick("dialog_scene_sleephelper_phone_tv_operation_complete").run(1500);
        System.out.println("== side\n" + app.texts());
        System.out.println("server: " + s.devices());
        app.click("btn_device_delete").dialogClick("dialog_exit_confirm").run(2000);
        System.out.println("== unbound " + app.current() + "\n" + app.texts());
        System.out.println("server: " + s.devices());
    }
}
