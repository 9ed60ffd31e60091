/*
 * Serves 127 phone themes, with only the first marked as selected. The theme list must start with
 * the 101 that the home tab received, then grow to 120 and to 127 after two pulls past its end.
 * Choosing a theme must then play its track and make the server mark that theme as selected.
 * pullUpAtEnd sends the touch drag that makes the list load its next page.
 */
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
import com.renledex.xiangshui.scenes.bean.MusicAlbumBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RealSleep.class)
public class SleepThemesTest {

    /** 127 themes for the phone: the first 101 come with the home tab, the rest page in at the list's end, one page a pull; the one chosen plays and is the server's selected album. */
    @Test
    public void pageThroughThemesAndChooseOne() throws Exception {
        StringBuilder albums = new StringBuilder("{\"albums\":[");
        // Theme i gets albumId i, the name "Theme i" and one track "Track i"; the comma is left
        // out before the first.
        for (int i = 1; i <= 127; i++)
            albums.append(i > 1 ? "," : "").append("{\"albumId\":\"").append(i).append("\",\"albumName\":\"Theme ").append(i)
                    .append("\",\"pic\":\"/res/icon.png\",\"playMode\":0,\"selectedAlbumStatus\":").append(i == 1 ? 1 : 0)
                    .append(",\"deviceTypes\":[-1],\"localMusic\":[{\"seqid\":1,\"name\":\"Track ").append(i).append("\"}]}");
        Scenes.server(albums.append("]}").toString());
        AppDriver app = Scenes.login();
        app.until(() -> HomeFragment2.recordListBeanList != null); // the home tab gets the themes
        app.click("home_btn_sleep");
        app.runUntil(SleepActivity2.class, 5000);
        app.click("iv_music_bg");
        app.runUntil(SleepTheme2Activity.class, 3000);
        ListView list = (ListView) app.view("sleep_theme_lv");
        assertEquals(101, list.getCount() - 2); // the home tab's themes between a blank header row and the hint footer

        pullUpAtEnd(app, list);
        app.until(() -> list.getCount() - 2 == 120); // the page up to the 120th
        pullUpAtEnd(app, list);
        app.until(() -> list.getCount() - 2 == 127); // the rest, each theme once
        assertEquals(127, list.getCount() - 2);
        // Position 127 is the last theme because the header row takes position 0.
        assertEquals("Theme 127", ((MusicAlbumBean.DataBean.RecordListBean) list.getItemAtPosition(127)).getAlbumName());

        // Position 104 is "Theme 104" once the header is counted, and the id passed is one less.
        list.performItemClick(null, 104, 103); // "Theme 104"
        app.runUntil(SleepActivity2.class, 3000);
        app.until(() -> "- Theme 104 -".equals(((TextView) app.view("tv_album_name")).getText().toString()));
        assertEquals("- Theme 104 -", ((TextView) app.view("tv_album_name")).getText().toString());
        assertEquals("Track 104", ((TextView) app.view("tv_music_name")).getText().toString());
        // Index 103, counting from 0, is the 104th album, so a start and end of 103 ask for that
        // album alone.
        String selected = Scenes.ask("/appvendor-discovery/musicAlbum/albumsPtoB", "deviceType=-1&startNum=103&endNum=103");
        assertTrue(selected, selected.contains("\"albumName\":\"Theme 104\"") && selected.contains("\"selectedAlbumStatus\":1"));
    }

    /** The finger drags the list up from its last theme but one to the end, and pulls on. */
    private static void pullUpAtEnd(AppDriver app, ListView list) {
        // count − 1 is the footer and count − 2 the last theme, so count − 3 scrolls to the theme
        // before it.
        list.setSelection(list.getCount() - 3);
        app.run(200);
        long t = SystemClock.uptimeMillis();
        // For a height of 800, the moves run from y 790 up in ten steps of 78 to y 10, because (h
        // − 20) × i / 10 reaches h − 20 at i = 10.
        int h = list.getHeight();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h - 10, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, 100, h - 10 - (h - 20) * i / 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 100, 10, 0)); // held there
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 10, 0));
    }

    @After
    public void tearDown() {
        Scenes.stop();
    }
}
