/*
 * Base for the app's broadcast receivers. Subclasses implement onReceive and use getStartAppIntent
 * to open the app from a notification.
 */
package com.renledex.xiangshui.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renledex.xiangshui.splash.activities.SplashActivity;

/**
 * 广播接收基类: 提供打开应用的 Intent(通知点击用)
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    /**
     * 与桌面图标相同的启动 Intent: 应用已在运行时把它的任务带到前台, 否则从启动页开始
     */
    protected Intent getStartAppIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required because a receiver's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
