package com.renledex.xiangshui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renledex.stubs.devices.Nox2BleStandIn;
import com.renledex.stubs.devices.Nox2Lan;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.control.activity.AddOrEditeAromaLightTimingActivity;
import com.renledex.xiangshui.control.activity.AromaLightTimingOpenActivity;
import com.renledex.xiangshui.control.activity.SmallNightLightActivity;
import com.renledex.xiangshui.devices.activitys.AromaManagerActivity;
import com.renledex.xiangshui.devices.activitys.Nox2GestureHoverActivity;
import com.renledex.xiangshui.devices.activitys.Nox2GestureSettingActivity;
import com.renledex.xiangshui.devices.activitys.Nox2GestureWaveActivity;
import com.renledex.xiangshui.devices.activitys.NoxBleDetalActivity;
import com.renledex.xiangshui.devices.activitys.RestoreFactorySettings2Activity;
import com.renledex.xiangshui.devices.activitys.RestoreFactorySettingsActivity;
import com.renledex.xiangshui.devices.activitys.WifiAccountActivity;
import com.renledex.xiangshui.devices.activitys.WirelessAudioModeActivity;
import com.renledex.xiangshui.scenes.activitys.ClockListActivity;
import com.renledex.xiangshui.utils.CrashHandler;
import com.renledex.xiangshui.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** Job 2: a Nox2W on the LAN (and over BLE for its Wi-Fi), and a NoxSA over BLE for its aroma, set from their detail screen. */
@RunWith(RobolectricTestRunner.class)
public class NoxBleDetailTest {

    @Test
    public void nox2wSettingsReachTheLampAndTheServer() throws Exception {
        Nox2Lan lamp = new Nox2Lan("NOXW0000000001", 9110, 9111);
        lamp.start();
        Nox2BleStandIn ble = new Nox2BleStandIn("NOXW0000000001", "C0:11:22:33:44:77");
        BoundDevice s = new BoundDevice().bind("deviceId", "NOXW0000000001", "deviceName", "NOXW0000000001", "deviceType", "12",
                "macAddr", "C0:11:22:33:44:77", "deviceVersion", "1.40", "wifiName", "home");
        BoundDevice.onWifi("home");
        AppDriver app = s.login(0);
        SPUtils.saveWithUserId("key_nox2w_ip", "127.0.0.1"); // where the phone last reached the lamp
        BoundDevice.openRow(app, 0, NoxBleDetalActivity.class);
        assertEquals("1.40", NoxWifiDetailTest.sub(app, "nox_setting2_si_fireware_ver"));

        app.click("nox_setting_si_smalllight").runUntil(SmallNightLightActivity.class, 3000);
        app.click("small_light_switch").click("header_im_right").runUntil(NoxBleDetalActivity.class, 5000);
        assertEquals(0, lamp.settings.get(38)[0]);
        assertEquals("0", light(s).getString("nightLightFlag"));

        app.click("nox_setting_si_gesture_control").runUntil(Nox2GestureSettingActivity.class, 3000);
        app.click("gesture_control_si_float_stop").runUntil(Nox2GestureHoverActivity.class, 3000);
        app.click("gesture_control_rl_disable").click("header_im_right").runUntil(Nox2GestureSettingActivity.class, 5000);
        app.click("gesture_control_si_wake_hand").runUntil(Nox2GestureWaveActivity.class, 3000);
        app.click("gesture_wave_rl_scene").click("header_im_right").runUntil(Nox2GestureSettingActivity.class, 5000);
        app.until(() -> "Off".equals(NoxWifiDetailTest.sub(app, "gesture_control_si_float_stop")));
        assertEquals("Off", NoxWifiDetailTest.sub(app, "gesture_control_si_float_stop"));
        assertEquals("Change light color", NoxWifiDetailTest.sub(app, "gesture_control_si_wake_hand"));
        assertTrue(lamp.settings.containsKey(7));
        assertEquals("invalid", setting(s, "hover"));
        assertEquals("scene", setting(s, "wave"));
        app.back().runUntil(NoxBleDetalActivity.class, 3000);

        // the lamp's logs (port 80 of its address) are fetched through its stand-in's port
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return uri.getPort() == -1 ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", lamp.getHttpPort())))
                        : direct.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        app.click("nox_sync_log").until(() -> app.current().getString(R.string.sync_log_success).equals(app.toast()));
        ProxySelector.setDefault(direct);
        assertEquals(app.current().getString(R.string.sync_log_success), app.toast());
        assertEquals(1, new File(CrashHandler.LOG_DIR).list((dir, name) -> name.startsWith("stderr_")).length);

        app.click("nox_setting2_si_wireless_auto").runUntil(WirelessAudioModeActivity.class, 3000);
        app.click("wireless_rl_bluetooth").until(() -> "1".equals(setting(s, "collectType")));
        assertEquals("1", setting(s, "collectType"));
        app.back().runUntil(NoxBleDetalActivity.class, 3000);
        app.click("nox_setting2_si_alarm").runUntil(ClockListActivity.class, 3000);
        app.back().runUntil(NoxBleDetalActivity.class, 3000);
        app.click("nox_setting2_si_questions").runUntil(WebViewActivity.class, 3000);
        app.back().runUntil(NoxBleDetalActivity.class, 3000);

        // the phone now on another network: the lamp is given it over BLE
        ble.start();
        BoundDevice.onWifi("office");
        app.click("nox_setting2_si_changewifi").runUntil(WifiAccountActivity.class, 3000);
        app.type("et_wifi_pwd", "secret88").click("btn_next").runUntil(NoxBleDetalActivity.class, 10000);
        assertTrue(new String(ble.lamp.settings.get(46), "UTF-8").startsWith("\u0002office"));
        assertEquals("office", s.devices().getJSONObject(0).getString("wifiName"));
        assertEquals("office", ((TextView) app.view("tv_wifi")).getText().toString());

        app.click("nox_setting2_si_restore_factory").runUntil(RestoreFactorySettingsActivity.class, 3000);
        app.click("restore_bt_reset").runUntil(RestoreFactorySettings2Activity.class, 5000);
        assertTrue(lamp.settings.isEmpty());
        while (app.current().getClass() != NoxBleDetalActivity.class) app.back();

        app.click("nox_setting2_tv_delete").dialogClick("dialog_exit_confirm").runUntil(MainActivity.class, 5000);
        assertEquals(0, s.devices().length());
        lamp.stop();
        ble.stop();
    }

    @Test
    public void noxSaAromaTimerReachesTheLampAndTheServer() throws Exception {
        Nox2BleStandIn ble = new Nox2BleStandIn("SAB0000000001", "C0:11:22:33:44:88");
        ble.start();
        BoundDevice s = new BoundDevice().bind("deviceId", "SAB0000000001", "deviceName", "SAB0000000001", "deviceType", "24",
                "macAddr", "C0:11:22:33:44:88", "deviceVersion", "1.40");
        AppDriver app = s.login(0);
        BoundDevice.openRow(app, 0, NoxBleDetalActivity.class);
        app.click("sa_timing_open").runUntil(AromaLightTimingOpenActivity.class, 3000);
        app.until(() -> app.view("btn_add_clock_null").isShown()); // the server's answer: no timer yet
        app.click("btn_add_clock_null").runUntil(AddOrEditeAromaLightTimingActivity.class, 3000);
        app.click("header_im_right").runUntil(AromaLightTimingOpenActivity.class, 5000);
        app.until(() -> ble.lamp.settings.containsKey(45));
        assertTrue(ble.lamp.settings.containsKey(45));
        assertEquals(1, s.post("/pro/device/aromaOpenSetting", "deviceId", "SAB0000000001").getJSONArray("data").length());
        app.back().runUntil(NoxBleDetalActivity.class, 3000);
        app.click("sa_last_time").runUntil(AromaManagerActivity.class, 3000);
        app.click("aroma_btn_replace");
        assertTrue(app.until(() -> app.texts().contains("in use for 0 days")));
        ble.stop();
    }

    private static JSONObject light(BoundDevice s) throws Exception {
        return s.post("/pro/scene/nightlight/get", "deviceId", "NOXW0000000001").getJSONObject("data").getJSONObject("nightLight");
    }

    private static String setting(BoundDevice s, String item) throws Exception {
        return s.post("/pro/config/device/setting/info/v2", "deviceId", "NOXW0000000001").getJSONObject("data").getJSONObject(item).getString("settingValue");
    }
}
