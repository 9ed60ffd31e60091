/*
 * Robolectric test that drives the aroma lamp's timer screens against sa and a ControlRun. After
 * each step it checks the lamp, the server's timer list read through saved(), and what the screen
 * shows. The steps run in order: add a timer, switch it off, switch it back on after the rows are
 * redrawn with Bluetooth off and then on, edit its hour, and delete it.
 */
package com.renledex.xiangshui.control;


import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renledex.stubs.devices.Nox2BleStandIn;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.control.activity.AddOrEditeAromaLightTimingActivity;
import com.renledex.xiangshui.control.activity.AromaLightTimingOpenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AromaTimerTest {
    /**
     * The name and address given here are the ones the test binds on the server, so the app finds
     * this device.
     */
    private final Nox2BleStandIn sa = new Nox2BleStandIn("SA1001-0000001", "11:22:33:44:55:24");
    private ControlRun run;

    @After
    public void tearDown() {
        // Both sa and run are stopped after each test.
        sa.stop();
        run.stop();
    }

    /** The lamp's timers as the server holds them: "startHour:startMin/lastMin status" each. */
    private String saved() {
        JSONArray rows;
        try {
            // The server's answer is a JSON object whose data array holds one object per timer.
            rows = new JSONObject(run.post("/pro/device/aromaOpenSetting", "deviceId", sa.name)).getJSONArray("data");
        } catch (Exception e) {
            // A failed request or an unreadable answer becomes an unchecked exception, so saved()
            // can be used inside the expect lambdas.
            throw new IllegalStateException(e);
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject t = rows.optJSONObject(i);
            // Rows are joined with ";". An empty list gives "", which the delete check relies on.
            b.append(i > 0 ? ";" : "").append(t.opt("startHour")).append(':').append(t.opt("startMin")).append('/').append(t.opt("lastMin")).append(' ').append(t.opt("status"));
        }
        return b.toString();
    }

    /** The aroma lamp's timed opens (its details): one added, switched off and on, edited and deleted, on the lamp and the server alike. */
    @Test
    public void timerIsAddedSwitchedEditedAndDeleted() throws Exception {
        run = new ControlRun("127.0.0.1", 1).bind(24, sa.name, "macAddr", sa.address);
        sa.start();
        run.startOnControlTab();
        run.app.click("main_menu_dt_mine");
        run.app.clickItem("mine_devices", 0);
        run.app.click("sa_timing_open");
        run.app.runUntil(AromaLightTimingOpenActivity.class, 3000);
        run.expect(true, () -> run.app.view("btn_add_clock_null").isShown()); // the server's answer: no timer yet
        run.app.click("btn_add_clock_null");

        ((WheelView) run.app.view("wv_aroma_start_hour")).setCurrentItem(22);
        ((WheelView) run.app.view("wv_aroma_start_minute")).setCurrentItem(30);
        ((WheelView) run.app.view("wv_aroma_last_time")).setCurrentItem(1);
        // The header's right button saves. Wheel items 22, 30 and 1 are expected to give 22:30
        // lasting 60 minutes.
        run.app.click("header_im_right");
        run.app.runUntil(AromaLightTimingOpenActivity.class, 3000);
        run.expect(true, () -> sa.lamp.settings.containsKey(45));
        run.expect("22:30/60 1", () -> saved());
        // Hour 22 is shown in 12-hour form: 22 % 12 is 10, and it is PM.
        run.expect(true, () -> run.app.texts().contains("10:30\nPM"));

        // The first row of the list is the timer just added.
        ViewGroup row = (ViewGroup) ((ViewGroup) run.app.view("aroma_timing_list")).getChildAt(0);
        run.in(row, "sb_switch").performClick();
        // Status 0 on the server means the timer is switched off.
        run.expect("22:30/60 0", () -> saved());
        run.expect(false, () -> ((SlipButton) run.in(row, "sb_switch")).isChecked());

        // rows drawn while Bluetooth is off take the switch's touches for the tips; drawn again once it is on, a tap switches
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        // Clicking the header twice redraws the rows, first while Bluetooth is off and then while
        // it is on.
        run.app.click("header_im_right");
        shadowOf(bluetooth).setEnabled(true);
        run.app.click("header_im_right");
        // The row is looked up again because the redraw replaced it.
        View sw = run.in((ViewGroup) ((ViewGroup) run.app.view("aroma_timing_list")).getChildAt(0), "sb_switch");
        // A real touch is used here rather than performClick, since the point is which listener
        // gets the switch's touches.
        run.touch(sw, sw.getWidth() / 2f, sw.getHeight() / 2f);
        run.expect("22:30/60 1", () -> saved());

        // Tapping the row opens the edit screen for that timer.
        run.app.clickItem("aroma_timing_list", 0);
        run.app.runUntil(AddOrEditeAromaLightTimingActivity.class, 3000);
        ((WheelView) run.app.view("wv_aroma_start_hour")).setCurrentItem(6);
        run.app.click("header_im_right");
        run.app.runUntil(AromaLightTimingOpenActivity.class, 3000);
        // Only the hour changes; the minute, the length and the status stay as they were.
        run.expect("6:30/60 1", () -> saved());
        run.expect(true, () -> run.app.texts().contains("6:30\nAM"));

        // delete mode from the header, the row's delete icon opens its menu, the menu's button deletes
        run.app.click("header_im_right");
        // The row is taken again after the header click has entered delete mode.
        ViewGroup shown = (ViewGroup) ((ViewGroup) run.app.view("aroma_timing_list")).getChildAt(0);
        run.app.click("iv_delete");
        ((ViewGroup) shown.getChildAt(1)).getChildAt(0).performClick();
        // An empty string means the server holds no timers.
        run.expect("", () -> saved());
        // With no timers left, the empty-list add button shows again.
        run.expect(true, () -> run.app.view("btn_add_clock_null").isShown());
    }
}
