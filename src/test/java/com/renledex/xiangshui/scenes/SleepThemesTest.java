package com.renledex.xiangshui.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.scenes.activitys.SleepActivity2;
import com.renledex.xiangshui.scenes.activitys.SleepTheme2Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RealSleep.class)
public class SleepThemesTest {

    /** 105 themes for the phone: the first 101 come with the home tab, the rest page in at the list's end; the one chosen plays and is the server's selected album. */
    @Test
    public void pageThroughThemesAndChooseOne() throws Exception {
        StringBuilder albums = new StringBuilder("{\"albums\":[");
        for (int i = 1; i <= 105; i++)
            albums.append(i > 1 ? "," : "").append("{\"albumId\":\"").append(i).append("\",\"albumName\":\"Theme ").append(i)
                    .append("\",\"pic\":\"/res/icon.png\",\"playMode\":0,\"selectedAlbumStatus\":").append(i == 1 ? 1 : 0)
                    .append(",\"deviceTypes\":[-1],\"localMusic\":[{\"seqid\":1,\"name\":\"Track ").append(i).append("\"}]}");
        Scenes.server(albums.append("]}").toString());
        AppDriver app = Scenes.login();
        app.run(1000);
        app.click("home_btn_sleep");
        app.runUntil(SleepActivity2.class, 5000);
        app.click("iv_music_bg");
        app.runUntil(SleepTheme2Activity.class, 3000);
        ListView list = (ListView) app.view("sleep_theme_lv");
        assertEquals(101, list.getCount() - 2); // the home tab's themes between a blank header row and the hint footer

        list.setSelection(list.getCount() - 2); // the last theme
        app.run(200);
        long t = SystemClock.uptimeMillis(); // the finger pulls up at the list's end
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 350; y >= 100; y -= 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 100, 0));
        app.until(() -> list.getCount() - 2 == 105);
        assertEquals(105, list.getCount() - 2);

        list.performItemClick(null, 104, 103); // "Theme 104"
        app.runUntil(SleepActivity2.class, 3000);
        app.until(() -> "- Theme 104 -".equals(((TextView) app.view("tv_album_name")).getText().toString()));
        assertEquals("- Theme 104 -", ((TextView) app.view("tv_album_name")).getText().toString());
        assertEquals("Track 104", ((TextView) app.view("tv_music_name")).getText().toString());
        String selected = Scenes.ask("/appvendor-discovery/musicAlbum/albumsPtoB", "deviceType=-1&startNum=103&endNum=103");
        assertTrue(selected, selected.contains("\"albumName\":\"Theme 104\"") && selected.contains("\"selectedAlbumStatus\":1"));
    }

    @After
    public void tearDown() {
        Scenes.stop();
    }
}
