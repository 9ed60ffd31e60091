/*
 * Holds process-wide state behind one Application object reached through getInstance(): the shared
 * preferences, a main-thread Handler, a list of open activities used as a back stack, and the
 * current member. onCreate publishes the instance, loads the preferences and version info and sets
 * up the image loader. Static helpers that read the instance, such as getScale(), therefore only
 * work after the platform has created the application. Activities add and remove themselves with
 * pushActivity/popActivity, and the finish and back methods walk that list to close screens in
 * bulk.
 */
package com.renledex.xiangshui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.utils.AppUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.TestModelUtils;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: shared preferences, the stack of open activities and the current member.
 */
public class SleepaceApplication extends Application {
    private static final String TAG = "SleepaceApplication";
    /**
     * Assigned in onCreate and null before the platform creates the application, so getInstance()
     * and getScale() cannot be used earlier.
     */
    private static SleepaceApplication instance;
    /**
     * Static and null until setWindowManager is called; getWindowManager() returns whatever was
     * stored last.
     */
    private static WindowManager windowManager;
    /** picture of the report being shared (ReportWebViewActivity to ShareActivity) */
    public static Uri sharePicUri;
    /**
     * Static, so the value lives as long as the process and every screen sees it until it is
     * overwritten.
     */
    public static Bitmap sharePicBitmap;

    public SharedPreferences mSp;
    /**
     * Bound to the main looper, so runnables posted from background threads run on the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /** prefix of the database file name */
    public String DBName = "";
    /**
     * Kept in the order activities were pushed; popActivity() and backToActivity() treat the last
     * element as the top screen.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    private int currentUserMemberID;
    private int currentUserSex;

    public static SleepaceApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps, so code they reach through getInstance() already finds the
        // application.
        instance = this;
        readSharedPreferences();
        GlobalInfo.appVerInfo.curVerCode = AppUtil.getVerCode(this);
        GlobalInfo.appVerInfo.curVerName = AppUtil.getVerName(this);
        // The image loader must be initialised once before any image is displayed through it; here
        // it uses the default configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** (Re)reads the preferences and the server addresses saved in test mode. */
    public void readSharedPreferences() {
        // Uses the private file "app"; calling this method again replaces mSp and runs initIp
        // again.
        mSp = getSharedPreferences("app", Context.MODE_PRIVATE);
        new TestModelUtils(null).initIp();
    }

    // ---------------- activity stack ----------------

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    /** forgets an activity that finishes */
    public void popActivity(Activity activity) {
        // Removes only the first equal entry and does not finish the activity; nothing happens if
        // it is not in the list.
        activities.remove(activity);
    }

    /** finishes the top activity */
    public void popActivity() {
        if (!activities.isEmpty()) {
            // Removing the last element takes the most recently pushed activity; with an empty
            // list nothing happens.
            Activity top = activities.remove(activities.size() - 1);
            top.finish();
        }
    }

    /** finishes every activity (exit or logout) */
    public void popAllActivity() {
        finishAllExceptOne(null);
    }

    /** finishes every activity but the given one (null: all) */
    public void finishAllExceptOne(Activity keep) {
        // Iterates over a copy because entries are removed inside the loop; the comparison is by
        // reference, so with keep null every entry is finished.
        for (Activity a : new ArrayList<Activity>(activities)) {
            if (a != keep) {
                activities.remove(a);
                a.finish();
            }
        }
    }

    /** finishes every activity that is not of the given class */
    public void popAllActivityExceptOne(Class<?> cls) {
        for (Activity a : new ArrayList<Activity>(activities)) {
            // Matches the exact class only, so an instance of a subclass of cls is finished too.
            if (a.getClass() != cls) {
                activities.remove(a);
                a.finish();
            }
        }
    }

    /** finishes the activities above the last one of the given class */
    public void backToActivity(Class<?> cls) {
        // Walks down from the top and stops at the most recent activity of class cls, which stays
        // open. Example: with [Main, List, Detail, Edit] and cls List, Edit and then Detail are
        // finished and [Main, List] remains; if nothing matches, the whole list is finished.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (a.getClass() == cls) break;
            activities.remove(i);
            a.finish();
        }
    }

    // ---------------- current member ----------------

    public int getCurrentUserMemberID() {
        return currentUserMemberID;
    }

    public void setCurrentUserMemberID(int memberID) {
        currentUserMemberID = memberID;
    }

    public void setCurrentUserSex(int sex) {
        currentUserSex = sex;
    }

    /** Sends the phone's time zone (seconds east of UTC) to the server, in the background. */
    public void checkTimezone() {
        // The offset is multiplied by 3600, so 8 gives 28800 and 5.5 gives 19800; the int cast
        // drops any fraction of a second.
        final int seconds = (int) (TimeUtill.getTimeZone() * 3600);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("timezone", seconds);
                // The post is made synchronously, hence the separate thread; the reply is only
                // logged, so a failed post is not retried.
                String res = NetUtils.post(WebUrlConfig.URL_UPDATE_TIMEZONE, args);
                LogUtil.log(TAG + " checkTimezone " + seconds + ": " + res);
            }
        }).start();
    }

    // ---------------- screen ----------------

    /** label codes of the AM/PM wheel */
    public static int[] getAPM() {
        return new int[]{NumericWheelAdapter.AM, NumericWheelAdapter.PM};
    }

    public static float getScale() {
        // Returns the density factor of the display, for example 2.0 on a screen with twice the
        // baseline density; it needs instance to be set.
        return instance.getResources().getDisplayMetrics().density;
    }

    /** screen width and height in pixels */
    public static int[] getWindowsWandH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static WindowManager getWindowManager() {
        return windowManager;
    }

    public void setWindowManager(WindowManager wm) {
        windowManager = wm;
    }
}
