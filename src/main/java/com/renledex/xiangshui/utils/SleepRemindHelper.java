/*
 * Schedules the bedtime reminder as AlarmManager broadcasts and keeps it in step with the server
 * and the preferences. setRemind first cancels all eight possible alarms. It then sets one weekly
 * repeating alarm per selected weekday, or a single alarm for a one-time reminder.
 * saveConfig2Server posts the settings on a worker thread, stores them locally only on success and
 * reports the result on the main thread.
 */
package com.renledex.xiangshui.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.renledex.xiangshui.common.bean.HttpResult;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.receiver.SleepaceReceiver;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The bedtime reminder: alarms that send "brocast_sleep_remind" to SleepaceReceiver at the
 * reminder's time on its weekdays (bit 0 = Monday .. bit 6 = Sunday; 0 = once), and its copy on
 * the server and in the preferences.
 */
public class SleepRemindHelper {
    private static final String TAG = "SleepRemindHelper";
    private static final String ACTION_SLEEP_REMIND = "brocast_sleep_remind";
    /**
     * The repeat interval of a weekly alarm: 604,800,000 ms.
     */
    private static final long WEEK = 7 * AlarmManager.INTERVAL_DAY;

    /** replaces the scheduled reminders by those of remind; none when its flag is off */
    public static void setRemind(Context context, AutoStartClock remind) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // request code 0..6: one alarm per weekday, 7: the one-time alarm
        for (int i = 0; i <= 7; i++) {
            // Cancelling every code first makes sure a weekday that was switched off loses its
            // alarm. PendingIntent matching ignores extras, so a null remind still cancels
            // correctly.
            am.cancel(pendingIntent(context, i, remind));
        }
        LogUtil.log(TAG + " setRemind " + remind);
        // A null reminder, or any flag other than 1, leaves no alarm set.
        if (remind == null || remind.flag != 1) return;
        Calendar now = Calendar.getInstance();
        if (remind.weekday == 0) {
            Calendar c = at(remind, now);
            // A one-time time already past today moves to tomorrow. For example, 22:30 set at
            // 23:00 fires at 22:30 the next day.
            if (c.before(now)) c.add(Calendar.DATE, 1);
            am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent(context, 7, remind));
            return;
        }
        for (int i = 0; i < 7; i++) {
            // Bit i of weekday selects day i. For example, weekday 0x41 (bits 0 and 6) schedules
            // Monday and Sunday.
            if ((remind.weekday & (1 << i)) == 0) continue;
            Calendar c = at(remind, now);
            // Monday = 0 .. Sunday = 6
            int days = (i - TimeUtill.getWeekIndex(c) + 7) % 7;
            c.add(Calendar.DATE, days);
            // If the target is today and the time has already passed, the first alarm moves a week
            // ahead.
            if (c.before(now)) c.add(Calendar.DATE, 7);
            // Each weekday's alarm uses that weekday's request code, so each can be replaced or
            // cancelled on its own.
            am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), WEEK, pendingIntent(context, i, remind));
        }
    }

    /** keeps the reminder of the logged-in user in the preferences */
    public static void saveConfig2Local(AutoStartClock remind) {
        SPUtils.saveWithUserId("sp_sleep_remind", new Gson().toJson(remind));
    }

    /** saves the reminder on the server; callback (UI thread) gets 0 on success, else 256 */
    public static void saveConfig2Server(final AutoStartClock remind, final SleepCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("flag", remind.flag);
                args.put("weekday", remind.weekday);
                args.put("hour", remind.startHour);
                args.put("minute", remind.startMinute);
                final HttpResult res = HttpResult.parse(NetUtils.post(WebUrlConfig.URL_SET_SLEEP_REMIND_CONFIG, args));
                // A null parse result counts as failure.
                final boolean ok = res != null && res.getStatus() == NetUtils.SUCCESS;
                // The local copy changes only after the server accepts the settings, so the two
                // stay in step.
                if (ok) saveConfig2Local(remind);
                // The callback is posted to the main looper so it can update views. res may be
                // null when it arrives.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) callBack.sleepCallBack(ok ? 0 : 256, res);
                    }
                });
            }
        }).start();
    }

    private static Calendar at(AutoStartClock remind, Calendar now) {
        // Works on a clone so the caller's now stays unchanged for the before() comparisons.
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.HOUR_OF_DAY, remind.startHour);
        c.set(Calendar.MINUTE, remind.startMinute);
        // Seconds and milliseconds are zeroed so the alarm fires exactly on the minute.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static PendingIntent pendingIntent(Context context, int requestCode, AutoStartClock remind) {
        Intent intent = new Intent(context, SleepaceReceiver.class);
        intent.setAction(ACTION_SLEEP_REMIND);
        // The extras only carry the time to the receiver. A null remind builds an intent without
        // them, which still serves for cancelling.
        if (remind != null) {
            intent.putExtra("sleep_remind_extra_start_hour", remind.startHour);
            intent.putExtra("sleep_remind_extra_start_minute", remind.startMinute);
        }
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // code, so the receiver gets the new time.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
