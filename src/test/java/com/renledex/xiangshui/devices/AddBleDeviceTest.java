package com.renledex.xiangshui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renledex.stubs.devices.BleStandIn;
import com.renledex.stubs.devices.Nox2BleStandIn;
import com.renledex.stubs.devices.RestonStandIn;
import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.devices.activitys.BluetoothPairingGuideActivity;
import com.renledex.xiangshui.devices.activitys.SearchBleDeviceActivity;
import com.renledex.xiangshui.devices.activitys.SetAutoStartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: a BLE monitor or lamp is found, connected, logged in to and bound, and then listed in the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class AddBleDeviceTest {
    private final CloudServer server = new CloudServer();
    private final AppDriver app = new AppDriver();
    private BleStandIn device;

    @After
    public void tearDown() {
        // device is set only inside add, so every test must call add before tearDown runs.
        device.stop();
        server.stop();
    }

    private void add(String kind, BleStandIn standIn) throws Exception {
        // The stub server starts on a free port; the third argument is a socket port.
        AppDriver.pointAt("http://127.0.0.1:" + server.start(0), "127.0.0.1", 9);
        Flows.register(app, "ble@example.com");
        device = standIn;
        device.start();
        app.click("btn_add");
        Flows.clickText(app, kind);
        app.click("btn_next");
        app.runUntil(SearchBleDeviceActivity.class, 3000);
        app.until(() -> app.texts().contains(device.name + "\n" + device.address)); // found in the scan
        Flows.clickText(app, device.name + "\n" + device.address);
        Flows.dialogClick(app, "btn_ok");
    }

    @Test
    public void monitorIsBoundThenListed() throws Exception {
        add("Monitor belt", new RestonStandIn("Z1000000001", "00:11:22:33:44:66"));
        // A monitor goes to the auto-start screen after binding; "later" skips it and returns to
        // the main screen.
        assertEquals(SetAutoStartActivity.class, app.current().getClass());
        app.click("tv_later_on");
        assertEquals(MainActivity.class, app.current().getClass());
        app.click("main_menu_dt_mine");
        // Passing texts() as the message puts the screen's text into any failure report.
        assertTrue(app.texts(), app.texts().contains("Monitor belt\nFirmware version: 2.1"));
    }

    @Test
    public void lampIsBoundThenPairingGuideThenListed() throws Exception {
        add("Sleep aid light 2", new Nox2BleStandIn("NOX2B00000001", "00:11:22:33:44:77"));
        // A lamp goes to the pairing guide instead of the auto-start screen.
        assertEquals(BluetoothPairingGuideActivity.class, app.current().getClass());
        app.click("btn_next");
        app.click("main_menu_dt_mine");
        assertTrue(app.texts(), app.texts().contains("Sleep lamp 2"));
    }
}
