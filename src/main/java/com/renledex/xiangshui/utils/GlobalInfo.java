/*
 * Process-wide state shared through static fields: the logged-in user and members, app and
 * per-device-type version info, scene and music flags, and flags the server sends at login. Many
 * screens read and write these fields with no synchronization, and the values last only as long as
 * the process. clearCache resets the user-owned part at logout. getMusic reads a cached music list
 * from the preferences through SPUtils and JsonParser.
 */
package com.renledex.xiangshui.utils;

import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.mine.activitys.FriendCenterActivity;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * State of the running app: the logged-in user, versions, scene and music flags, server flags.
 */
public class GlobalInfo {
    /**
     * This field is non-null after class load and after clearCache, but setCurrentUser stores
     * whatever it is given, null included.
     */
    public static User user = new User();
    public static ArrayList<User> members = new ArrayList<User>();
    /** the third-party account was just created (ThirdLogin) */
    public static boolean isFirstLogin;

    public static VersionInfo appVerInfo = new VersionInfo();
    /**
     * Keyed by device type. getDeviceVersion fills it lazily and clearCache empties it.
     */
    private static final Map<Short, VersionInfo> deviceVersions = new HashMap<Short, VersionInfo>();
    public static boolean mClickedCloseUpdate;
    public static boolean BLE_DEVICE_UPGRADING;
    public static boolean APP_IS_UPGRADE;

    /**
     * clearCache replaces this object rather than resetting it, so a reference kept from before
     * still points at the old settings.
     */
    public static UserSleepConfig sleepConfig = new UserSleepConfig();
    /** the alarms of the user's scenes */
    public static ArrayList<SceneAlarmClock> clocks = new ArrayList<SceneAlarmClock>();
    public static NoxWorkMode noxWorkMode;
    public static short NOX_FRAGMENT_SEEKBAR_DEVICE_TYPE;
    /**
     * These private flags are reachable only through the accessors below.
     */
    private static boolean sceneStatus;
    private static boolean sceneAutoStart;
    private static boolean monitorDeviceWorking;
    private static int deviceOnLineState;
    private static boolean phoneAlarmValid;
    private static boolean showReportResult;
    public static boolean needPlayMusic;
    public static boolean isPlayClockMusic;
    public static boolean isStartSleepFromNox;
    public static boolean isStartSleepAidFromPhone;
    public static boolean mStart;
    public static boolean mStop;
    public static boolean mIsMuiscRunnging;
    public static boolean isGestureChangeMusic;
    public static boolean isCloseMusicFromGesture;

    // flags the server sends at login
    public static boolean logFlag;
    public static int mUnReadMessage;
    public static boolean mHaveNewFriendRequest;
    public static boolean sleepSystem;
    public static boolean chunyu;
    public static boolean smplan;
    private static boolean xmly;

    /** The user's own sleep settings. */
    public static class UserSleepConfig {
        public AutoStartClock sleepRemind = new AutoStartClock();
    }

    public static void setCurrentUser(User u) {
        user = u;
    }

    /** version info of a device type, created empty on first use */
    public static VersionInfo getDeviceVersion(short deviceType) {
        // A miss creates and stores an empty entry, so the result is never null and every caller
        // shares one object per type. For example, the first call for type 2 stores a VersionInfo
        // whose deviceType is 2.
        VersionInfo info = deviceVersions.get(deviceType);
        if (info == null) {
            info = new VersionInfo();
            info.deviceType = deviceType;
            deviceVersions.put(deviceType, info);
        }
        return info;
    }

    /** whether the sleep scene is running */
    public static boolean getSceneStatus() {
        return sceneStatus;
    }

    public static void setSceneStatus(boolean status) {
        sceneStatus = status;
    }

    /** the scene was started by its timer, not by the user */
    public static boolean isSceneAutoStart() {
        return sceneAutoStart;
    }

    public static void setSceneAutoStart(boolean autoStart) {
        sceneAutoStart = autoStart;
    }

    public static boolean isMonitorDeviceWorking() {
        return monitorDeviceWorking;
    }

    public static void setIsMonitorDeviceWorking(boolean working) {
        monitorDeviceWorking = working;
    }

    /** 1 = the Nox is online at the cloud server */
    public static void setDeviceOnLineState(int state) {
        deviceOnLineState = state;
    }

    public static boolean isDeviceOnLine() {
        // Any state other than 1 counts as offline, including the 0 that clearCache sets.
        return deviceOnLineState == 1;
    }

    public static void setPhoneAlarmValid(boolean valid) {
        phoneAlarmValid = valid;
    }

    public static void setShowReportResult(boolean show) {
        showReportResult = show;
    }

    public static void setXmly(boolean enable) {
        xmly = enable;
    }

    /** a music of the list saved for the device type (any list), or null */
    public static SleepMusic getMusic(short deviceType, short musicId) {
        // Delegates to the three-argument version with the SCENE list type.
        return getMusic(deviceType, musicId, Music.MusicType.SCENE);
    }

    /** a music of the given list saved for the device type (see the music list tasks), or null */
    public static SleepMusic getMusic(short deviceType, short musicId, Music.MusicType type) {
        // The key combines device type and current language; for example, type 3 under Chinese
        // reads "music_3_zh". A language change therefore selects a different saved list. A
        // missing key yields the empty default.
        String json = SPUtils.get("music_" + deviceType + "_" + Locale.getDefault().getLanguage(), "");
        List<SleepMusic> list = JsonParser.parseMusic(type, json);
        // A null list from the parser gives null, the same as an id with no match.
        if (list != null) {
            for (SleepMusic m : list) {
                // If the list has duplicate ids, the first matching entry wins.
                if (m.id == musicId) return m;
            }
        }
        return null;
    }

    /** forgets the logged-out user's state */
    public static void clearCache() {
        // Also clears the friend list, scenes and sleep helper configs held by other classes.
        // appVerInfo, the upgrade flags, the music flags and the server feature flags are left as
        // they are.
        user = new User();
        members.clear();
        FriendCenterActivity.mFriendList.clear();
        clocks.clear();
        User.scenes.clear();
        User.sleepHelperConfigs.clear();
        deviceVersions.clear();
        sleepConfig = new UserSleepConfig();
        noxWorkMode = null;
        sceneStatus = false;
        sceneAutoStart = false;
        monitorDeviceWorking = false;
        deviceOnLineState = 0;
        phoneAlarmValid = false;
        mUnReadMessage = 0;
        mHaveNewFriendRequest = false;
        isFirstLogin = false;
        mClickedCloseUpdate = false;
    }
}
