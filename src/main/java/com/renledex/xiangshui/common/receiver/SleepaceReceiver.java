/*
 * Handles two broadcasts. For the sleep-reminder action it formats the reminder start time from
 * intent extras according to the device's 24-hour setting and language, then posts a notification
 * that opens the app. For a system timezone change it calls the application's checkTimezone only
 * when stored preferences hold either a local account and password or a complete third-party
 * login.
 */
package com.renledex.xiangshui.common.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;

public class SleepaceReceiver extends BaseReceiver {
	
	private static final String TAG = "SleepaceReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.logE("SleepaceReceiveronReceive========================action = " + intent.getAction());
		if("brocast_sleep_remind".equals(intent.getAction())) {
			// Missing extras default to 0, so an intent without them reports midnight.
			int hour = intent.getIntExtra("sleep_remind_extra_start_hour", 0);
			int minute = intent.getIntExtra("sleep_remind_extra_start_minute", 0);
			String startTimeStr;
			if (DateFormat.is24HourFormat(context)) {
				startTimeStr = StringUtil.DF_2.format(hour) +":"+ StringUtil.DF_2.format(minute);
			} else {
				// The AM/PM label comes from TimeUtill.isAM on the 24-hour values, while the
				// displayed hour is converted with getHour12.
				String abStr = context.getString(TimeUtill.isAM(hour, minute) ? R.string.am : R.string.pm);
				// Simplified Chinese puts the AM/PM label before the time; other languages put it
				// after.
				if (SleepUtil.isSimpleChinese()){
					String startTimeStr2 = abStr + " " + TimeUtill.getHour12(hour) +":"+ StringUtil.DF_2.format(minute);
					startTimeStr = startTimeStr2;
					LogUtil.logE(TAG +"  中文提醒：" + startTimeStr);

				}else{
					String startTimeStr2 = TimeUtill.getHour12(hour) +":"+ StringUtil.DF_2.format(minute) + " " + abStr;
					startTimeStr =startTimeStr2;
					LogUtil.logE(TAG +"  非中文提醒："+startTimeStr);
				}
			}
			String title = context.getString(R.string.notify_sleep_remind_title);
			String msg = context.getString(R.string.notify_sleep_remind_msg,startTimeStr);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across reminders,
			// refreshing its extras each time.
			PendingIntent pitIntent = PendingIntent.getActivity(context, 0, getStartAppIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = null;
            // From Android 8.0 a notification needs a registered channel, and the id given here
            // must match the setChannelId call below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationChannel notificationChannel = new NotificationChannel("10800", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                if(notificationManager != null){
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                notification = new Notification.Builder(context)
                        .setChannelId("10800")
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentIntent(pitIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .build();
            } else {
                // Older versions use the compat builder, which also marks the notification
                // ongoing.
                notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pitIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setOngoing(true)
                    .build();
            }

			// Plain assignment replaces every flag the builders set and leaves only auto-cancel,
			// so the ongoing flag from the older-version branch is cleared.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			if(notificationManager != null){
                // The fixed id 1 means each reminder replaces the previous one instead of
                // stacking.
                notificationManager.notify(1, notification);
            }
		}else if(Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())){
			// Only a logged-in user triggers a timezone check; with no stored login nothing
			// happens.
			SharedPreferences sp = SleepaceApplication.getInstance().mSp;
			String username = sp.getString("account", "");
			String password = sp.getString("password", "");
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {//本地账号登录
				SleepaceApplication.getInstance().checkTimezone();
			}else{
				// All three third-party fields must be non-empty; any missing one skips the check.
				String uid = sp.getString("third_login_uid", "");
				String openId = sp.getString("third_login_openId", "");
				String nickname = sp.getString("third_login_nickname", "");
				if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(nickname)) {
					SleepaceApplication.getInstance().checkTimezone();
				}
			}

		}
		
	}

}
