/*
 * Drives a Nox lamp through a NoxRelay, whose port is given to ControlRun as the app's socket
 * port. The lamp is bound and made the sleep aid, and a rain album is added so the sleep aid tab
 * has music. The test then walks the control tab's switch, bars, colour and streamer modes. After
 * that it goes through the sleep aid's light, music, volume and timer, and finally starts sleep.
 */
package com.renledex.xiangshui.control;


import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.renledex.stubs.devices.NoxRelay;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.scenes.activitys.SleepActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NoxLampTest {
    private final NoxRelay relay = new NoxRelay(0, "NOX00000000001");
    private ControlRun run;

    @After
    public void tearDown() {
        relay.stop();
        run.stop();
    }

    /** The Nox page: switch, brightness, white, colourful, streamer and the sleep aid reach the lamp behind the relay. */
    @Test
    public void lampFollowsTheControlTab() throws Exception {
        // Started before ControlRun so that getPort has a port to hand to the app.
        relay.start();
        run = new ControlRun("127.0.0.1", relay.getPort()).bind(2, "NOX00000000001").sleepAid(2, "NOX00000000001");
        run.server.addContent("{\"albums\":[{\"albumId\":\"7\",\"albumName\":\"Rain\",\"deviceTypes\":[2],\"playMode\":1,\"selectedAlbumStatus\":1,"
                + "\"localMusic\":[{\"seqid\":31,\"name\":\"Soft rain\",\"filePath\":\"/res/rain.mp3\",\"size\":100,\"isInit\":1,\"duration\":60}]}]}");
        run.startOnControlTab();
        // The page is connected once it offers to turn on the light.
        run.expect(true, () -> run.app.texts().contains("Turn on light"));

        run.app.click("rl_switch");
        run.expect(1, () -> relay.lamp.lightFlag);
        run.expect(true, () -> run.app.texts().contains("Turn off light"));
        // each tap stops the sleep aid, then turns the light over: eight taps more, each reaches the lamp in its order
        for (int i = 1; i <= 8; i++) {
            // on is 0 for odd i and 1 for even i, so the taps alternate off and on, starting from
            // the light left on above.
            int on = 1 - i % 2;
            run.app.click("rl_switch");
            run.expect(on, () -> relay.lamp.lightFlag);
            run.expect(on == 1 ? R.drawable.btn_contro_nox_switch_sel : R.drawable.btn_contro_nox_switch_nor,
                    () -> shadowOf(((ImageView) run.app.view("iv_switch")).getDrawable()).getCreatedFromResId());
        }
        run.slide(run.app.view("sb_brightness_progress"), 40);
        run.expect(40, () -> relay.lamp.brightness);
        run.slide(run.app.view("sb_brightness_progress_sub"), 56);
        // The white bar at 56 sets the lamp's w to 200, masked so it reads as unsigned.
        run.expect(200, () -> relay.lamp.w & 0xff);

        run.app.click("devices_center_colorful");
        View circle = run.app.view("circle_seekbar");
        // A touch 30 px above the bottom centre of the circle picks the colour expected as
        // 0,255,255 in mode 1.
        run.touch(circle, circle.getWidth() / 2f, circle.getHeight() - 30);
        run.expect("1:0,255,255", () -> relay.lamp.lightMode + ":" + (relay.lamp.r & 0xff) + "," + (relay.lamp.g & 0xff) + "," + (relay.lamp.b & 0xff));
        run.app.click("devices_center_streamer");
        // Streamer keeps the light on and sets mode 2.
        run.expect("1 2", () -> relay.lamp.lightFlag + " " + relay.lamp.lightMode);

        // sleep aid: the scene's light and album start on the lamp, the timer is set on it, then sleep begins
        run.app.click("rb_sleephelp");
        // Opening the sleep aid tab starts the scene's light and its album's music on the lamp.
        run.expect("1 1", () -> relay.lamp.lightFlag + " " + relay.lamp.musicOpen);
        run.expect(true, () -> run.app.texts().contains("Soft rain"));
        run.slide(run.app.view("sb_volume_progress"), 12);
        run.expect(12, () -> relay.lamp.volume);
        run.app.click("si_wakeup_time_range");
        ((WheelView) run.dialogView("dialog_scene_sleephelper_phone_wv_time")).setCurrentItem(3);
        // Confirms the dialog wheel's row 3, which the lamp and the page then show as an 8-minute
        // stop.
        run.app.dialogClick("dialog_scene_sleephelper_phone_tv_operation_complete");
        // Going by the field order in the comment, the minutes are third from the end of setting
        // 817.
        run.expect(8, () -> relay.settings.get(817)[relay.settings.get(817).length - 3]); // smart stop | minutes | aroma | speed
        run.expect(true, () -> run.app.texts().contains("stops after 8 minutes"));
        run.app.click("cb_light_swither");
        run.app.click("cb_music_player");
        // Unchecking light and music stops both on the lamp.
        run.expect("0 0", () -> relay.lamp.lightFlag + " " + relay.lamp.musicOpen);

        run.app.click("btn_sleep");
        run.app.runUntil(SleepActivity2.class, 5000);
        // The sleep screen plays the same album track.
        run.expect(true, () -> run.app.texts().contains("Soft rain"));
    }
}
