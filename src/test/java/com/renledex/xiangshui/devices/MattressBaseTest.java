package com.renledex.xiangshui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renledex.stubs.devices.AHBBaseStandIn;
import com.renledex.stubs.devices.AHBMattressStandIn;
import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.devices.activitys.mattress_base.SelectBaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: a bed base is picked among the ones found by testing its lamp, then bound (BindAHBDeviceTask) and listed. */
@RunWith(RobolectricTestRunner.class)
public class MattressBaseTest {
    private final CloudServer server = new CloudServer();
    private final AppDriver app = new AppDriver();
    /** two bases in reach; the user tells theirs by its lamp */
    private final AHBBaseStandIn one = new AHBBaseStandIn("base-i4-0001", "00:11:22:33:44:88");
    private final AHBBaseStandIn other = new AHBBaseStandIn("base-i4-0002", "00:11:22:33:44:99");
    private final AHBMattressStandIn mattress = new AHBMattressStandIn("AHB2618BL01", "00:11:22:33:44:AA");

    @After
    public void tearDown() {
        one.stop();
        other.stop();
        mattress.stop();
        server.stop();
    }

    /** Job 4, the mattress: a size, then for a single one its side; the mattress found is bound as the account's pump. */
    @Test
    public void singleMattressSideIsBound() throws Exception {
        String base = "http://127.0.0.1:" + server.start(0);
        AppDriver.pointAt(base, "127.0.0.1", 9);
        Flows.register(app, "air@example.com");
        // Started only after registration, so the mattress is in reach just from the add-device
        // step on.
        mattress.start();
        app.click("btn_add");
        Flows.clickText(app, "Mattress");
        app.click("btn_left").click("mattress_single_01");
        app.click("btn_right"); // the right side
        Flows.dialogClick(app, "btn_ok");
        assertEquals(MainActivity.class, app.current().getClass());
        app.click("main_menu_dt_mine");
        assertTrue(app.texts(), app.texts().contains("Air mattress"));
        String devices = Flows.ask(base, "air@example.com", "/pro/account/device/info", "");
        // A deviceId ending in _pump marks the mattress, and custom "1" is the right side;
        // MattressOrBaseDetailTest shows "1" read back as Right.
        assertTrue(devices, devices.contains("_pump\"") && devices.contains("\"custom\":\"1\""));
    }

    /** Job 4, a mattress after a base of a single size: the base's size asks for the side, and the mattress is bound to it. */
    @Test
    public void mattressOnASingleBaseIsBoundToItsSide() throws Exception {
        String base = "http://127.0.0.1:" + server.start(0);
        AppDriver.pointAt(base, "127.0.0.1", 9);
        Flows.register(app, "single@example.com");
        one.start();
        app.click("btn_add");
        Flows.clickText(app, "Bed base");
        app.click("btn_left").click("mattress_single_01"); // a long single base: the one found is bound
        Flows.dialogClick(app, "btn_ok");
        mattress.start();
        app.click("main_menu_dt_mine").click("btn_add_device");
        Flows.clickText(app, "Mattress");
        app.click("btn_left"); // next: the base's size is single, so the side is asked
        app.click("btn_right"); // the right side
        Flows.dialogClick(app, "btn_ok");
        assertEquals(MainActivity.class, app.current().getClass());
        String devices = Flows.ask(base, "single@example.com", "/pro/account/device/info", "");
        // Same check as the single-mattress test: the side picked here was the right one, so
        // custom must be "1".
        assertTrue(devices, devices.contains("_pump\"") && devices.contains("\"custom\":\"1\""));
    }

    @Test
    public void baseIsPickedByItsLampAndBound() throws Exception {
        String base = "http://127.0.0.1:" + server.start(0);
        AppDriver.pointAt(base, "127.0.0.1", 9);
        Flows.register(app, "bed@example.com");
        one.start();
        other.start();
        app.click("btn_add");
        Flows.clickText(app, "Bed base");
        app.click("btn_left");
        Flows.clickText(app, "Double");
        app.runUntil(SelectBaseActivity.class, 12000); // the scan runs 8 s and finds both
        assertTrue(app.texts(), app.texts().contains("Bed base0001") && app.texts().contains("Bed base0002"));

        Flows.clickText(app, "Test"); // the first row's lamp: the one that lights is the user's
        // until returns whether the condition came true. Lamps that differ mean exactly one base
        // is lit, whichever the first row turned out to be.
        assertTrue(app.until(() -> one.lamp != other.lamp));
        AHBBaseStandIn lit = one.lamp ? one : other;
        Flows.clickText(app, "Yes");
        Flows.dialogClick(app, "btn_ok");
        assertEquals(MainActivity.class, app.current().getClass());
        app.click("main_menu_dt_mine");
        assertTrue(app.texts(), app.texts().contains("Bed base"));
        String devices = Flows.ask(base, "bed@example.com", "/pro/account/device/info", "");
        // The lit base's MAC must be bound, and the other base's address must appear nowhere in
        // the list.
        assertTrue(devices, devices.contains("\"macAddr\":\"" + lit.address + "\"") && !devices.contains((lit == one ? other : one).address));
    }
}
