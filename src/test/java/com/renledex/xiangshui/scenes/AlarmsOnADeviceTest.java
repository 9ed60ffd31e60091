/*
 * Starts a lamp device over BLE, binds it to the account on the server, and drives that device's
 * clock list. One alarm is added with workdays, no aroma and the second ring. It is then switched
 * off and edited to every day. More alarms are added up to five, a sixth is refused, and one is
 * deleted. After each step, the server's clock list for scene 100 and the lamp's own alarm map are
 * compared. The lamp holds one extra entry with id 0 besides the alarms.
 */
package com.renledex.xiangshui.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.renledex.stubs.devices.Nox2BleStandIn;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuLayout;
import com.renledex.xiangshui.scenes.activitys.AddOrEditClockActivity;
import com.renledex.xiangshui.scenes.activitys.AlarmWakeUpWayActivity;
import com.renledex.xiangshui.scenes.activitys.ClockListActivity;
import com.renledex.xiangshui.scenes.activitys.SelectMusic2Activity;
import com.renledex.xiangshui.scenes.activitys.SleepActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5 on a device: an aroma lamp (NoxSA over BLE, the Nox2 BLE stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RealSleep.class)
public class AlarmsOnADeviceTest {
    private Nox2BleStandIn lamp;

    /** Alarms added on the lamp (workdays, no aroma, another ring; then edited to every day), at most five, one deleted: on the lamp and the server. */
    @Test
    public void addEditLimitAndDeleteOnTheLamp() throws Exception {
        lamp = new Nox2BleStandIn("SAB00000000001", "C0:11:22:33:44:99");
        lamp.start();
        // The server gets the rings from AlarmsTest.RINGS, so the second entry in the music list
        // has seqid 32.
        Scenes.server(AlarmsTest.RINGS);
        // The lamp is bound through a direct server call, so it is listed under the account before
        // the app logs in.
        Scenes.ask("/pro/account/device/bind", "deviceId=SAB00000000001&deviceName=SAB00000000001&deviceType=24&macAddr=C0:11:22:33:44:99&deviceVersion=1.40");
        AppDriver app = Scenes.login();
        app.click("home_btn_sleep");
        app.runUntil(SleepActivity2.class, 8000);
        app.click("layout_clock_tips");
        app.runUntil(ClockListActivity.class, 3000);

        app.click("btn_add_clock");
        app.runUntil(AddOrEditClockActivity.class, 3000);
        // Editing waits until the lamp reports preview mode, so the clicks below reach a linked
        // device.
        app.until(this::inPreview); // the lamp linked and in preview mode
        app.click("add_clock_tv_weekday");
        app.click("add_clock_si_select_alarm_way");
        app.runUntil(AlarmWakeUpWayActivity.class, 3000);
        app.click("wakeup_way_aroma"); // light only
        app.click("header_im_right");
        app.runUntil(AddOrEditClockActivity.class, 3000);
        app.click("add_clock_si_select_music");
        app.runUntil(SelectMusic2Activity.class, 3000);
        app.until(() -> ((ListView) app.view("select_music_list")).getCount() > 1); // the rings
        app.clickItem("select_music_list", 1);
        app.click("header_im_right");
        app.runUntil(AddOrEditClockActivity.class, 3000);
        app.click("header_im_right");
        app.runUntil(ClockListActivity.class, 5000);
        // Waits for three things at once: a seqid in the server's list, two entries on the lamp,
        // and 8:00 on screen.
        app.until(() -> Scenes.ask("/pro/scene/clock/get", "sceneId=100").contains("\"seqid\"") && lamp.lamp.lamp.alarms.size() == 2 && app.texts().contains("8:00"));
        String clocks = Scenes.ask("/pro/scene/clock/get", "sceneId=100");
        // The expected values are weekday 31 for the workday choice, aromaFlag 0 for light only,
        // musicSeqid 32 for the second ring, and volum 10 for the volume left as it was.
        assertTrue(clocks, clocks.contains("\"weekday\":\"31\"") && clocks.contains("\"musicSeqid\":\"32\"") && clocks.contains("\"aromaFlag\":\"0\"")
                && clocks.contains("\"volum\":\"10\""));
        assertEquals(2, lamp.lamp.lamp.alarms.size()); // the alarm, and the closed placeholder a device gets with its first
        assertEquals(1, added()[4]); // on
        assertEquals(10, added()[12]); // it rings at the default volume, the bar untouched

        ((ListView) app.view("clock_list_lv")).getChildAt(1).findViewById(R.id.sb_switch).performClick(); // switched off on its row
        // The row's switch was clicked above. The server must then show isOpen 0, and the lamp's
        // byte at index 4 must drop to 0.
        assertTrue(app.until(() -> Scenes.ask("/pro/scene/clock/get", "sceneId=100").contains("\"isOpen\":\"0\"") && added()[4] == 0));

        app.clickItem("clock_list_lv", 1); // the phone's alarm is row 0
        app.runUntil(AddOrEditClockActivity.class, 3000);
        app.until(this::inPreview);
        app.click("tv_right_everyday");
        app.click("header_im_right");
        app.runUntil(ClockListActivity.class, 5000);
        assertTrue(app.until(() -> Scenes.ask("/pro/scene/clock/get", "sceneId=100").contains("\"weekday\":\"127\"")));

        // Adds alarms 2 to 5 with default settings. Each one waits until the server counts i
        // seqids, so the next add sees the new total.
        for (int i = 2; i <= 5; i++) {
            toListEnd(app);
            app.click("btn_add_clock");
            app.runUntil(AddOrEditClockActivity.class, 3000);
            app.until(this::inPreview);
            app.click("header_im_right");
            app.runUntil(ClockListActivity.class, 5000);
            // The lambda below needs an effectively final copy of i.
            final int saved = i;
            // Splitting on "seqid" gives n + 1 pieces for n occurrences, so length − 1 is the
            // number of alarms.
            app.until(() -> Scenes.ask("/pro/scene/clock/get", "sceneId=100").split("\"seqid\"").length - 1 == saved);
        }
        toListEnd(app);
        app.click("btn_add_clock"); // a sixth
        // The sixth add is refused on the list with a toast, and no editor opens.
        assertEquals("Each device can have at most 5 alarms.", app.toast());
        assertTrue(app.current() instanceof ClockListActivity);

        ListView list = (ListView) app.view("clock_list_lv");
        list.setSelection(0);
        app.click("header_im_right"); // edit mode: a delete button on each row
        // getChildAt counts visible children, so index 2 is the third row only because the list
        // was scrolled to the top above.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(2);
        row.findViewById(R.id.iv_delete).performClick(); // its menu opens
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick(); // "Delete"
        // After one delete the server must hold 4 alarms and the lamp 5, the four alarms plus its
        // id 0 entry.
        app.until(() -> Scenes.ask("/pro/scene/clock/get", "sceneId=100").split("\"seqid\"").length - 1 == 4 && lamp.lamp.lamp.alarms.size() == 5);
        assertEquals(4, Scenes.ask("/pro/scene/clock/get", "sceneId=100").split("\"seqid\"").length - 1);
        assertEquals(4 + 1, lamp.lamp.lamp.alarms.size());
    }

    /** The lamp linked and in the alarm editor's preview mode. */
    private boolean inPreview() {
        // The lamp's settings entry under this key is null until the app has sent it. A first byte
        // of 1 is taken as preview mode.
        byte[] mode = lamp.lamp.settings.get(37);
        return mode != null && mode[0] == 1;
    }

    /** The lamp's record of the alarm added first (the placeholder's id is 0): id, on/off, ..., volume at 12. */
    private byte[] added() {
        // The map is locked while it is walked because the lamp may write it meanwhile. The first
        // entry with a non-zero id is returned; null means only the id 0 entry exists.
        synchronized (lamp.lamp.lamp.alarms) {
            for (java.util.Map.Entry<Integer, byte[]> a : lamp.lamp.lamp.alarms.entrySet()) if (a.getKey() != 0) return a.getValue();
        }
        return null;
    }

    /** The user scrolls down to the add button under the list. */
    private static void toListEnd(AppDriver app) {
        ListView list = (ListView) app.view("clock_list_lv");
        // Selects the last row, then runs 200 ms so the list lays out before the add button is
        // clicked.
        list.setSelection(list.getCount() - 1);
        app.run(200);
    }

    @After
    public void tearDown() {
        Scenes.stop();
        // The lamp is stopped only if the test got as far as creating it.
        if (lamp != null) lamp.stop();
    }
}
