/*
 * One night with the phone as both monitor and sleep aid, using an album whose single track is the
 * built-in music. The sleep screen must show the countdown to a 7:00 alarm and the track. Play and
 * pause must follow the toggle, a volume drag must reach the audio stream, and a chosen aid time
 * must reach the server. Stopping must end both the scene and the music. drag and text are small
 * helpers acting on views found through AppDriver.
 */
package com.renledex.xiangshui.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.scenes.activitys.SleepActivity2;
import com.renledex.xiangshui.scenes.activitys.SleepAidSettingActivity;
import com.renledex.xiangshui.utils.GlobalInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RealSleep.class)
public class SleepingTest {
    /** The operator's sleep-aid album for the phone, its track being the phone's built-in sleep music (id 1). */
    static final String ALBUM = "{\"albums\":[{\"albumId\":\"7\",\"albumName\":\"Rain\",\"pic\":\"/res/icon.png\",\"playMode\":0,\"selectedAlbumStatus\":1,"
            + "\"deviceTypes\":[-1],\"localMusic\":[{\"seqid\":1,\"name\":\"Rain drops\",\"filePath\":\"/res/rain.mp3\",\"size\":1000}]}]}";

    /** Asleep with the phone: it monitors, plays the album at the volume dragged, counts down to its alarm; sleep-aid settings are saved; stop returns home. */
    @Test
    public void sleepWithThePhone() throws Exception {
        Scenes.server(ALBUM);
        AppDriver app = Scenes.login();
        app.until(() -> HomeFragment2.recordListBeanList != null); // the home tab gets the scene's album
        app.click("home_btn_sleep");
        app.runUntil(SleepActivity2.class, 5000);
        assertTrue(app.texts(), app.until(() -> app.texts().startsWith("Phone is monitoring")));
        Calendar now = Calendar.getInstance(), alarm = (Calendar) now.clone(); // the phone's alarm: 7:00 every day
        alarm.set(Calendar.HOUR_OF_DAY, 7);
        alarm.set(Calendar.MINUTE, 0);
        // If 7:00 today is not after now, the alarm is tomorrow's.
        if (!alarm.after(now)) alarm.add(Calendar.DATE, 1);
        // Minutes left, rounded up: at 23:10:30 the gap is 469.5 min, and adding 59 999 ms makes
        // it 470, shown as "07:50".
        int left = (int) ((alarm.getTimeInMillis() - now.getTimeInMillis() + 59_999) / 60_000);
        assertEquals(String.format("%02d:%02d", left / 60, left % 60), text(app, "tv_sleep_hour") + ":" + text(app, "tv_sleep_minute"));
        assertEquals("Rain drops", text(app, "tv_music_name"));

        AppManager phone = AppManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(phone.musicIsPlaying(null)); // the sleep aid plays from the scene's start
        // Each click toggles playback: the first pauses it and the second resumes it.
        app.click("tb_play");
        assertFalse(phone.musicIsPlaying(null));
        app.click("tb_play");
        assertTrue(phone.musicIsPlaying(null));
        app.click("iv_music_list_control");
        drag((SeekBar) app.view("sb_volume_progress"), 0.5f);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int volume = ((SeekBar) app.view("sb_volume_progress")).getProgress(); // 1..16 on the bar
        // A drag to half the bar's width lands on 8 in the bar's 1..16 range.
        assertEquals(8, volume);
        // Bar step 1 maps to stream volume 0. With a stream maximum of 15, (8 − 1) × 15 / 16 = 105
        // / 16, which is 6 in integer division.
        assertEquals((volume - 1) * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 16, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Closes the latest dialog, the one holding the volume bar, so that later clicks reach the
        // activity.
        ShadowDialog.getLatestDialog().dismiss();

        app.click("iv_sleep_aid_setting");
        app.runUntil(SleepAidSettingActivity.class, 2000);
        app.click("sleep_aid_time");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 30 min
        app.click("header_im_right");
        app.runUntil(SleepActivity2.class, 5000);
        assertTrue(Scenes.ask("/pro/scene/device/config", "sceneId=100"), Scenes.ask("/pro/scene/device/config", "sceneId=100").contains("\"aidingTime\":\"30\""));

        app.click("btn_start_stop");
        app.runUntil(MainActivity.class, 5000);
        // The scene status turns off asynchronously, so the test waits for it before checking the
        // music and the tab text.
        assertTrue(app.until(() -> !GlobalInfo.getSceneStatus()));
        assertFalse(phone.musicIsPlaying(null));
        assertTrue(app.texts(), app.texts().startsWith("Sleep scene is off"));
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** The user's finger on the bar, moved to the given fraction of its width and lifted. */
    private static void drag(SeekBar bar, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The touch starts at the bar's left padding and moves straight to the target x, keeping
        // the same height y throughout.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
    }

    @After
    public void tearDown() {
        Scenes.stop();
    }
}
