/*
 * Binds a Nox over Wi-Fi in two ways: manual setup through the lamp's hotspot, and quick setup
 * from the home network. Each test starts the relay and the server held in fields and points the
 * app at both with AppDriver.pointAt. It then registers and ends in boundAndListed for the shared
 * checks. tearDown stops both after every test.
 */
package com.renledex.xiangshui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.renledex.stubs.devices.NoxRelay;
import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.devices.activitys.ConnectNoxWiFiFailActivity;
import com.renledex.xiangshui.devices.activitys.NoxHandConfiguration1Activity;
import com.renledex.xiangshui.devices.activitys.NoxHandConfiguration2Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: a Nox is given the home Wi-Fi over its own hotspot (manual setup), comes online at the cloud socket and is bound. */
@RunWith(RobolectricTestRunner.class)
public class NoxWifiTest {
    /**
     * EMAIL is used to register and, later, to ask the server for the device list. NOX is the id
     * the relay answers with and the id expected in that list.
     */
    private static final String EMAIL = "nox@example.com", NOX = "NOX00000000001";
    private final CloudServer server = new CloudServer();
    private final NoxRelay relay = new NoxRelay(0, NOX);
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        relay.stop();
        server.stop();
    }

    @Test
    public void noxJoinsTheHomeWifiAndIsBound() throws Exception {
        relay.start();
        // start returns the port, which becomes the base URL passed to pointAt and to
        // boundAndListed.
        String base = "http://127.0.0.1:" + server.start(0);
        AppDriver.pointAt(base, "127.0.0.1", relay.getPort());
        Flows.register(app, EMAIL);
        Flows.joinWifi("Home");
        app.click("btn_add");
        Flows.clickText(app, "Sleep aid light");
        app.click("btn_hand_setting");
        assertEquals(NoxHandConfiguration1Activity.class, app.current().getClass());

        // the phone's scan finds no Nox hotspot
        app.click("btn_next");
        // The scan-results broadcast is sent by hand to complete the scan that btn_next started.
        // The fail screen follows because the hotspot has not been joined yet.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertEquals(ConnectNoxWiFiFailActivity.class, app.runUntil(ConnectNoxWiFiFailActivity.class, 5000).getClass());
        app.back();
        // the user joins it in the system settings
        Flows.joinWifi("Sleepace Nox 01");
        // With the phone now on the lamp's network, next opens the second step. That step still
        // shows Home, the network the lamp is then given.
        app.click("btn_next");
        assertEquals(NoxHandConfiguration2Activity.class, app.current().getClass());
        assertTrue(app.texts(), app.texts().contains("Home"));
        app.type("et_password", "homepass1").click("btn_next");
        boundAndListed(base);
    }

    /** Quick setup: the phone stays on the home Wi-Fi and broadcasts the setup by UDP; the Nox answers it. */
    @Test
    public void quickSetupByBroadcast() throws Exception {
        relay.start();
        String base = "http://127.0.0.1:" + server.start(0);
        AppDriver.pointAt(base, "127.0.0.1", relay.getPort());
        Flows.register(app, EMAIL);
        Flows.joinWifi("Home");
        app.click("btn_add");
        Flows.clickText(app, "Sleep aid light");
        app.click("btn_quick_configuration");
        assertTrue(app.texts(), app.texts().contains("Home"));
        app.type("et_password", "homepass1").click("btn_next");
        boundAndListed(base);
    }

    /**
     * Shared ending for both tests. It accepts the result dialog, expects the main screen, and
     * opens the mine tab to see the lamp listed. It then asks the server directly, so the bind is
     * proven apart from the app's own list. The wifiName must be Home.
     */
    private void boundAndListed(String base) throws Exception {
        Flows.dialogClick(app, "btn_ok");
        assertEquals(MainActivity.class, app.current().getClass());
        app.click("main_menu_dt_mine");
        assertTrue(app.texts(), app.texts().contains("Sleep lamp"));
        String devices = Flows.ask(base, EMAIL, "/pro/account/device/info", "");
        assertTrue(devices, devices.contains("\"deviceId\":\"" + NOX + "\"") && devices.contains("\"wifiName\":\"Home\""));
    }
}
