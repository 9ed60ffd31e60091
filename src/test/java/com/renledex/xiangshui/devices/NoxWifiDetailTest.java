/*
 * Binds a Nox to the account, makes it the scene's sleep aid and alarm device, then works through
 * each row of its detail screen in one fixed order. Each step starts from the detail screen that
 * the previous step returned to. The results are checked in three places: the settings stored by
 * the NoxRelay, the server's device list and scene, and the row subtitles. The relay has to be
 * running before login, because login is given the relay's port.
 */
package com.renledex.xiangshui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.renledex.stubs.devices.NoxRelay;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.control.activity.SmallNightLightActivity;
import com.renledex.xiangshui.devices.activitys.AddNoxActivity;
import com.renledex.xiangshui.devices.activitys.ClockSleepActivity;
import com.renledex.xiangshui.devices.activitys.NoxWifiDetailActivity;
import com.renledex.xiangshui.scenes.activitys.FirmwareUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: a Nox over Wi-Fi, the scene's sleep aid, set from its detail screen and unbound. */
@RunWith(RobolectricTestRunner.class)
public class NoxWifiDetailTest {

    @Test
    public void noxSettingsReachTheLampAndUnbindFreesTheScene() throws Exception {
        // The relay answers for one lamp id. The bind and the scene update below use the same id,
        // so the relay, the server and the app all mean the same device.
        NoxRelay relay = new NoxRelay(0, "NOX00000000001");
        relay.start();
        BoundDevice s = new BoundDevice().bind("deviceId", "NOX00000000001", "deviceName", "NOX00000000001", "deviceType", "2",
                "macAddr", "", "deviceVersion", "1.0", "wifiName", "home"); // as the app's bind sends it
        String me = String.valueOf(s.userId);
        // The scene names the signed-in user as the monitor device and the lamp as both sleep aid
        // and alarm. The unbind check at the end depends on the sleep aid being set here.
        s.post("/pro/scene/update", "scene", "{\"sceneId\":100,\"monitorDeviceId\":\"" + me + "\",\"monitorDeviceType\":-1,"
                + "\"sleepAidDeviceId\":\"NOX00000000001\",\"sleepAidDeviceType\":2,\"alarmDeviceId\":\"NOX00000000001\",\"alarmDeviceType\":2}");
        // login is given the relay's port, so the relay must already be started.
        AppDriver app = s.login(relay.getPort());
        // logged in at the relay, the app reads the lamp's version (1.30) and tells the server
        app.until(() -> "1.30".equals(s.devices().getJSONObject(0).getString("deviceVersion")));
        BoundDevice.openRow(app, 0, NoxWifiDetailActivity.class);
        // The detail row adds a V prefix. The main screen check that follows uses contains, so it
        // passes whether the list shows 1.3 or 1.30.
        assertEquals("V1.30", sub(app, "nox_setting_si_fireware_ver"));
        app.back().runUntil(MainActivity.class, 3000);
        assertTrue(app.texts(), app.texts().contains("Firmware version: 1.3"));
        BoundDevice.openRow(app, 0, NoxWifiDetailActivity.class);
        assertEquals("home", ((android.widget.TextView) app.view("tv_wifi")).getText().toString());

        app.click("nox_setting_si_smalllight").runUntil(SmallNightLightActivity.class, 3000);
        // Tapping the switch and then the header's right button saves and returns to the detail
        // screen. The relay keeps each setting as an array under its key, and index 0 of key 813
        // is read here.
        app.click("small_light_switch").click("header_im_right").runUntil(NoxWifiDetailActivity.class, 5000);
        assertEquals(0, relay.settings.get(813)[0]); // the night light is off on the lamp
        assertEquals("Off", sub(app, "nox_setting_si_smalllight"));

        app.click("nox_setting_si_clock_sleep").runUntil(ClockSleepActivity.class, 3000);
        app.click("clock_sleep_switch").click("header_im_right").runUntil(NoxWifiDetailActivity.class, 5000);
        // After clock sleep is turned on, the test checks only that key 806 exists and that the
        // subtitle no longer reads Off.
        assertTrue(relay.settings.containsKey(806));
        assertNotEquals("Off", sub(app, "nox_setting_si_clock_sleep"));
        // the phone tells 12-hour time: 9 on the hour wheel, back (the save question shows), the wheel stays at 9, saved
        Settings.System.putString(app.current().getContentResolver(), Settings.System.TIME_12_24, "12");
        app.click("nox_setting_si_clock_sleep").runUntil(ClockSleepActivity.class, 3000);
        Flows.drag(app, "hour", -3); // from 12 to 9
        app.back();
        assertEquals(9, ((WheelView) app.view("hour")).getCurrentItem()); // behind the question the wheel still shows 9
        // Confirming the save question returns to the detail screen. The same hour is then read
        // back from both the relay and the subtitle.
        app.dialogClick("bt_right").runUntil(NoxWifiDetailActivity.class, 5000);
        assertEquals(9, relay.settings.get(806)[17]); // the lamp's start hour: 9 AM
        assertTrue(sub(app, "nox_setting_si_clock_sleep"), sub(app, "nox_setting_si_clock_sleep").startsWith("9:00AM"));

        // The firmware screen is only opened and left; no update is started.
        app.click("nox_setting_si_fireware_ver").runUntil(FirmwareUpdateActivity.class, 3000);
        app.back().runUntil(NoxWifiDetailActivity.class, 3000);
        // the lamp moves to another network by quick setup: it answers with its id, is found online and the change is kept
        Flows.joinWifi("office");
        // joinWifi has already moved the phone to office, so quick setup takes that network and
        // only the password is typed.
        app.click("nox_setting_switch_wifi").runUntil(AddNoxActivity.class, 3000);
        app.click("btn_quick_configuration").type("et_password", "officepass1").click("btn_next");
        // Both the screen and the server's wifiName must change, so the wait is long enough to
        // cover the whole quick setup round trip.
        app.runUntil(NoxWifiDetailActivity.class, 15000);
        assertEquals("office", ((android.widget.TextView) app.view("tv_wifi")).getText().toString());
        app.until(() -> "office".equals(s.devices().getJSONObject(0).getString("wifiName")));
        app.click("nox_setting_si_questions").runUntil(WebViewActivity.class, 3000);
        app.back().runUntil(NoxWifiDetailActivity.class, 3000);

        // Deleting confirms the exit dialog and lands on the main screen. The checks then cover
        // three things: the server's device list, the scene's sleepAidDeviceType falling back to
        // -1, and the app's own device list.
        app.click("nox_setting_tv_delete").dialogClick("dialog_exit_confirm").runUntil(MainActivity.class, 5000);
        assertEquals(0, s.devices().length());
        assertEquals(-1, s.post("/pro/scene/info").getJSONArray("data").getJSONObject(0).getInt("sleepAidDeviceType"));
        assertEquals(0, ((android.widget.ListView) app.view("mine_devices")).getAdapter().getCount());
        relay.stop();
    }

    /**
     * Returns the subtitle of the SettingItem whose id name is given. The cast fails if the id
     * belongs to any other kind of view.
     */
    static String sub(AppDriver app, String id) {
        return ((SettingItem) app.view(id)).getSubTitle();
    }
}
