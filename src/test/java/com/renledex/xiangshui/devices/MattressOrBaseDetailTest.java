/*
 * Puts a pump row on the server with custom "0", opens its detail screen and checks the side both
 * ways. The screen shows "0" as Left, and a one-row wheel drag writes "1" back, which then reads
 * as Right. Deleting the device must leave the server's list empty.
 */
package com.renledex.xiangshui.devices;

import static org.junit.Assert.assertEquals;

import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devices.activitys.mattress_base.MattressOrBaseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: an AHB single mattress, its side saved on the server, then unbound. */
@RunWith(RobolectricTestRunner.class)
public class MattressOrBaseDetailTest {

    @Test
    public void mattressSideIsSavedAndUnbindRemovesIt() throws Exception {
        BoundDevice s = new BoundDevice();
        // The deviceId is userId plus "_pump", the same form the mattress tests find on the server
        // after binding through the app.
        s.bind("deviceId", s.userId + "_pump", "deviceName", "0", "deviceType", "33024", "custom", "0", "macAddr", "", "deviceVersion", "1.0");
        AppDriver app = s.login(0);
        BoundDevice.openRow(app, 0, MattressOrBaseDetailActivity.class);
        assertEquals("Left", NoxWifiDetailTest.sub(app, "device_change"));
        app.click("device_change");
        BoundDevice.drag((WheelView) app.view("dialog_scene_sleephelper_phone_wv_time"), 1);
        // dialogClick returns the driver, so until starts polling the server for the new custom
        // value right after the tap.
        app.dialogClick("dialog_scene_sleephelper_phone_tv_operation_complete").until(() -> "1".equals(s.devices().getJSONObject(0).getString("custom")));
        assertEquals("1", s.devices().getJSONObject(0).getString("custom"));
        assertEquals("Right", NoxWifiDetailTest.sub(app, "device_change"));

        app.click("btn_device_delete").dialogClick("dialog_exit_confirm").runUntil(MainActivity.class, 5000);
        assertEquals(0, s.devices().length());
    }
}
