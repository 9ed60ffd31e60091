/*
 * Switches the sleep reminder on, sets 10:30 PM by dragging three wheels, and leaves. The reminder
 * must then be on the server, in the app's shared preferences and scheduled with AlarmManager at
 * 22:30. Firing that alarm must post exactly one notification naming the time.
 */
package com.renledex.xiangshui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformBack.class)
public class SleepRemindTest {
    private Mine m;

    @After
    public void tearDown() {
        m.stop();
    }

    /** The reminder switched on for 10:30 PM is kept on the phone and the server, and at that time its notification shows. */
    @Test
    public void reminderSavedAndNotifiedAtItsTime() throws Exception {
        m = new Mine();
        String me = m.login("me@example.com", "secret1");
        m.app.click("mine_entrance_remind").click("sleep_remind_sb_switch");
        // The hour wheel is dragged down to 10 and the minute wheel up to 30. The third wheel
        // picks PM, so together they make hour 22.
        m.dragWheelTo("sleep_remind_sb_wv_hour", false, 10);
        m.dragWheelTo("sleep_remind_sb_wv_min", true, 30);
        m.dragWheelTo("sleep_remind_sb_wv_am", true, NumericWheelAdapter.PM);
        m.app.back();
        assertEquals(MainActivity.class, m.app.runUntil(MainActivity.class, 15000).getClass());
        // Back on MainActivity the reminder is already on the server, so leaving the screen is
        // what saves it. A weekday of 127 is the same value the every-day choice gives in
        // AlarmsOnADeviceTest.
        assertTrue(m.call(me, "/pro/account/sleep/remind", "").contains("\"flag\":\"1\",\"hour\":\"22\",\"weekday\":\"127\",\"minute\":\"30\""));
        // The phone's copy is a JSON string kept in the app's shared preferences under this key.
        assertTrue(SleepaceApplication.getInstance().mSp.getString("sp_sleep_remind_10001", "").contains("\"startHour\":22,\"startMinute\":30"));

        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.getTriggerAtMs());
        // Compared as minutes of the local day, 22 × 60 + 30 = 1350, so the date the alarm falls
        // on does not matter.
        assertEquals(22 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        next.operation.send(); // the alarm goes off
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the PendingIntent hands the alarm to the app; until waits for the notification
        // the app then posts.
        assertTrue(m.until(() -> shadowOf(nm).getAllNotifications().size() == 1));
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("10:30"));
    }
}
