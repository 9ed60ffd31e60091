/*
 * Checks the device picker reached through btn_add right after registration. One test uses the
 * kinds the server supplies by default. The other empties the server's catalog and expects the
 * app's built-in list instead.
 */
package com.renledex.xiangshui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.devices.activitys.SelectDeviceActivity2;
import com.renledex.xiangshui.devices.activitys.mattress_base.AddMattressOrBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the device picker after registration (GuideActivity, add a device). */
@RunWith(RobolectricTestRunner.class)
public class SelectDeviceTest {
    private final CloudServer server = new CloudServer();
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        server.stop();
    }

    /** The kinds are the server's; a tapped kind opens its add screen, once. */
    @Test
    public void kindsFromTheServerOpenTheirAddScreen() throws Exception {
        AppDriver.pointAt("http://127.0.0.1:" + server.start(0), "127.0.0.1", 9);
        Flows.register(app, "picker@example.com");
        app.click("btn_add");
        assertEquals(SelectDeviceActivity2.class, app.current().getClass());
        // The labels are matched as one newline-joined run, so their order on screen matters as
        // well as their presence.
        assertTrue(app.texts(), app.texts().contains("Sleep aid light 2\nAroma light\nHeadphone"));
        // Bed base opens the shared mattress-or-base add screen. Back must return to the picker
        // rather than leave it.
        Flows.clickText(app, "Bed base");
        assertEquals(AddMattressOrBase.class, app.current().getClass());
        app.back();
        assertEquals(SelectDeviceActivity2.class, app.current().getClass());
    }

    /** With no kinds on the server the shipped list is shown. */
    @Test
    public void shippedKindsWhenTheServerHasNone() throws Exception {
        // The empty catalog is added before the server starts and before the app first registers.
        server.addContent("{\"catalog\":[]}");
        AppDriver.pointAt("http://127.0.0.1:" + server.start(0), "127.0.0.1", 9);
        Flows.register(app, "picker@example.com");
        app.click("btn_add");
        // The built-in names differ from the server's names in the other test, which tells the two
        // sources apart.
        assertTrue(app.texts(), app.texts().contains("Nox 2 sleep light\nAroma sleep light\nSleep headphone"));
    }
}
