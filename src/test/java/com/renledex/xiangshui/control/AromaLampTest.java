/*
 * Drives the aroma lamp page against a Nox2BleStandIn and reads its lamp state back after each
 * tap, slide and switch. Before the app logs in, the ControlRun binds the lamp, makes it the
 * scene's sleep aid and adds one oil commodity to the server. That gives both tabs and the refill
 * dialog their data. The second half ages the stored fill time so that coming back from the centre
 * key screen raises the reminder, then checks that dismissing it stores a fresh time.
 */
package com.renledex.xiangshui.control;


import android.widget.CheckBox;
import android.widget.TextView;

import com.renledex.stubs.devices.Nox2BleStandIn;
import com.renledex.stubs.devices.NoxLamp;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AromaLampTest {
    private final Nox2BleStandIn sa = new Nox2BleStandIn("SA1001-0000001", "11:22:33:44:55:24");
    /**
     * The lamp state that the page's commands change, read directly by each expectation.
     */
    private final NoxLamp lamp = sa.lamp.lamp;
    private ControlRun run;

    @After
    public void tearDown() {
        sa.stop();
        run.stop();
    }

    /** The aroma lamp page: atmosphere colours, light, aroma and brightness, the sleep aid's aroma speed and centre key, and the refill reminder a month on. */
    @Test
    public void aromaLampFollowsBothTabs() throws Exception {
        // Type 24 is bound with the lamp's address as macAddr, and the same type and id become the
        // scene's sleep aid.
        run = new ControlRun("127.0.0.1", 1).bind(24, sa.name, "macAddr", sa.address).sleepAid(24, sa.name);
        // The commodity's name is what the refill reminder shows at the end.
        run.server.addContent("{\"commodities\":[{\"deviceType\":24,\"type\":2,\"name\":\"Lavender oil\",\"content\":\"Calm lavender\",\"imageUrl\":\"\"}]}");
        sa.start();
        run.startOnControlTab();
        run.expect(false, () -> run.app.view("lightset_top_set").isShown()); // connected: the banner goes

        run.app.click("aroma_light_atmosphere");
        run.expect(2, () -> lamp.aroma);
        run.app.click("scv_red");
        // Each colour part is masked with 0xff so that a byte-wide value prints as 0 to 255 and
        // not as a negative number.
        run.expect("1 255,9,6", () -> lamp.lightFlag + " " + (lamp.r & 0xff) + "," + (lamp.g & 0xff) + "," + (lamp.b & 0xff));
        run.slide(run.app.view("sa_control_lightness_sb_brightness_progress"), 40);
        run.expect("1 40", () -> lamp.lightFlag + " " + lamp.brightness);
        run.app.click("light_iv_pic");
        run.expect(0, () -> lamp.lightFlag);
        run.app.click("aroma_iv_pic");
        run.expect(0, () -> lamp.aroma);
        run.app.click("aroma_iv_pic"); // no speed saved yet on this account: the aroma starts at the common one
        run.expect(2, () -> lamp.aroma);
        run.app.click("rl_music_loading_slow");
        run.expect(1, () -> lamp.aroma);

        run.app.click("aroma_light_sleep_help");
        // The sleep help tab opens with its aroma switch on, matching the aroma the lamp is
        // running.
        run.expect(true, () -> ((CheckBox) run.app.view("cb_aroma_swither")).isChecked());
        run.app.click("cb_aroma_swither");
        run.expect(0, () -> lamp.aroma);
        run.app.click("cb_aroma_swither");
        run.expect(2, () -> lamp.aroma);
        run.app.click("rl_music_loading_fast");
        run.expect(3, () -> lamp.aroma);
        // the aroma was filled a month ago (the clock can't be moved for the app, so its note of the fill is); the user
        // sets the centre key and, back on the page, the refill reminder shows
        SPUtils.saveWithUserId("aroma_remind_local_time24", System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        run.app.click("rl_center_key_setting_container");
        run.app.click("sb_center_key_music");
        // The header's right button saves the centre key choice and returns to the main screen,
        // which runUntil then waits for.
        run.app.click("header_im_right");
        run.app.runUntil(MainActivity.class, 3000);
        // The lamp's setting under key 44 and the page's tip must both reflect the centre key
        // choice.
        run.expect("[1, 0, 1]", () -> Arrays.toString(sa.lamp.settings.get(44)));
        run.expect("Light,Aroma", () -> ((TextView) run.app.view("center_key_set_tips")).getText().toString());
        run.expect("Lavender oil", () -> ((TextView) run.dialogView("aroma_remind_name")).getText().toString());
        run.app.dialogClick("aroma_remind_ok");
        run.expect(true, () -> !ShadowDialog.getLatestDialog().isShowing());
        // Dismissing the reminder writes the current time back, so the stored fill time is now
        // less than a minute old.
        run.expect(true, () -> System.currentTimeMillis() - SPUtils.getWithUserId("aroma_remind_local_time24", 0L) < 60000);
    }
}
