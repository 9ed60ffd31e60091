/*
 * Binds two devices directly on the server, then logs in and opens each row of the mine list. Each
 * row must open its own detail screen, checked both by class and by the Device passed in
 * extra_device.
 */
package com.renledex.xiangshui.mine;

import static org.junit.Assert.assertEquals;

import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devices.activitys.RestOnDetailActivity;
import com.renledex.xiangshui.devices.activitys.SleepDotDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformBack.class)
public class DeviceRowTest {
    private Mine m;

    @After
    public void tearDown() {
        m.stop();
    }

    /** The mine tab lists the devices sorted (the server keeps them in the order bound); each row opens its own device's screen. */
    @Test
    public void rowOpensItsDevice() throws Exception {
        m = new Mine();
        String me = m.register("me@example.com", "secret1");
        m.call(me, "/pro/account/device/bind", "deviceId=SD0001&deviceType=10"); // a sleep dot, then a monitor belt
        m.call(me, "/pro/account/device/bind", "deviceId=RB0001&deviceType=1");
        m.logIn("me@example.com", "secret1");

        // The sleep dot was bound first yet sits at index 1, with RB0001 at index 0.
        m.app.clickItem("mine_devices", 1);
        assertEquals(SleepDotDetailActivity.class, m.app.current().getClass());
        // The id is read from the intent extra, so the right screen opened for the wrong device
        // still fails.
        assertEquals("SD0001", ((Device) m.app.current().getIntent().getSerializableExtra("extra_device")).deviceId);
        m.app.back();
        m.app.clickItem("mine_devices", 0);
        assertEquals(RestOnDetailActivity.class, m.app.current().getClass());
        assertEquals("RB0001", ((Device) m.app.current().getIntent().getSerializableExtra("extra_device")).deviceId);
    }
}
