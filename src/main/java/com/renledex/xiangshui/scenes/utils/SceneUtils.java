/*
 * Keeps the user's scenes, sleep-aid settings and alarms in the shared lists User.scenes,
 * User.sleepHelperConfigs and GlobalInfo.clocks. It fills them from server JSON and falls back to
 * copies in SharedPreferences when the data cannot be read. Most lookups use the sleep scene (id
 * 100): they read a role's device type from SceneBase and find the matching Device through
 * GlobalInfo.user, with type -1 meaning the phone. getSleepSceneConfig merges a stored setting
 * with the current album into the object devices take. doStartSleep and doStopSleep go through the
 * scene's CentralManager and connect first when needed. All state is static and shared by every
 * caller.
 */
package com.renledex.xiangshui.scenes.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.bean.SceneConfigMobile;
import com.renledex.xiangshui.scenes.bean.SceneConfigNox;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The user's scenes (the sleep scene, id 100): which devices it uses, their sleep-aid settings and
 * alarms, and starting and stopping it.
 * Server JSON: /pro/scene/info data = [scene] (the form toJson writes); /pro/other/multi data =
 * {"scenes": [scene], "clocks": [clock], "configs": [sleep-aid config]}; /pro/scene/clock/get
 * data = [clock] with the keys the clock add/update requests send.
 */
public class SceneUtils {
    private static final String TAG = SceneUtils.class.getSimpleName();
    public static final String KEY_SP_IS_FIRST_IN_DAY_REPORT = "key_sp_is_first_in_day_report";
    public static final String KEY_SP_IS_FIRST_IN_DAY_MORE_REPRORT = "key_sp_is_first_in_day_more_report";
    public static final String KEY_SP_IS_FIRST_IN_DAY_REPORT_TITILE = "key_sp_is_first_in_day_report_title";
    public static final String KEY_SP_IS_FIRST_CLICK_SLEEP_SCENE = "key_sp_is_first_click_sleep_scene";
    public static final String KEY_SP_ADD_NEW_DEVICE = "key_sp_add_new_device";
    /**
     * Both keys are stored per user, and the second also per device type.
     */
    private static final String SP_SCENES = "sp_scenes";
    private static final String SP_SLEEP_AID_CONFIG = "sp_sleep_aid_config";

    /** a scene start (stop) waits for the scene's devices to connect */
    public static boolean mConnectedStartScene;
    /**
     * doStopSleep sets it to true before connecting. Nothing in this class sets either flag back
     * to false.
     */
    public static boolean mConnectedStopScene;

    /** called when the phone's music had to stop before the Nox1 starts the scene */
    public interface StopAppMusic4Nox1 {
        void onAppMusicStop();
    }

    // ---------- scenes ----------

    public static SceneBase getScene(int sceneId) {
        // A linear search in which the first match wins. Null means no such scene, and the getters
        // below turn that into NONE, "" or -1.
        for (SceneBase s : User.scenes) {
            if (s.sceneId == sceneId) return s;
        }
        return null;
    }

    public static String toJson(SceneBase scene) {
        // Writes the same field names that setScenes reads back, so a scene survives the round
        // trip to SharedPreferences.
        return new Gson().toJson(scene);
    }

    /** The scene list of /pro/scene/info; a user without one gets the phone's sleep scene. */
    public static boolean parseSceneInfos(String res) {
        try {
            // A status other than 0, or a missing one read as -1, returns false and leaves
            // User.scenes unchanged.
            JSONObject json = new JSONObject(res);
            if (json.optInt("status", -1) != 0) return false;
            setScenes(json.optJSONArray("data"));
            return true;
        } catch (Exception e) {
            LogUtil.log(TAG + " parseSceneInfos " + e + ", local scenes used");
            // An empty or unreadable stored copy gives a null array, and setScenes then leaves
            // only the default sleep scene.
            setScenes(toArray(SPUtils.getWithUserId(SP_SCENES, "")));
            return false;
        }
    }

    private static JSONArray toArray(String s) {
        // Returns null instead of throwing, and setScenes treats null as an empty list.
        try {
            return new JSONArray(s);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void setScenes(JSONArray array) {
        // Builds the new list first and replaces User.scenes afterwards, so an exception while
        // reading an entry leaves the old scenes in place.
        ArrayList<SceneBase> scenes = new ArrayList<SceneBase>();
        Gson gson = new Gson();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (o == null) continue;
            // Id 100 becomes a SceneSleep; every other id stays a SceneBase.
            scenes.add(gson.fromJson(o.toString(), o.optInt("sceneId") == SceneSleep.SCENE_ID ? SceneSleep.class : SceneBase.class));
        }
        User.scenes.clear();
        User.scenes.addAll(scenes);
        // Without a sleep scene in the data, one is made with the phone as sleep aid and as alarm,
        // and the monitor is left NONE. Example: user 42 gets "42" as both device ids, with type
        // -1.
        if (getScene(SceneSleep.SCENE_ID) == null) {
            SceneSleep sleep = new SceneSleep();
            String phoneId = String.valueOf(GlobalInfo.user.getUserId());
            sleep.changeSleepAidDevice(phoneId, (short) -1);
            sleep.changeAlarmDevice(phoneId, (short) -1);
            User.scenes.add(sleep);
        }
    }

    /** keeps the scenes on the phone (parseSceneInfos falls back to them) */
    public static void sceneInitLocal(List<SceneBase> scenes) {
        // Overwrites the stored copy for the current user. parseSceneInfos reads it back when the
        // server reply cannot be parsed.
        SPUtils.saveWithUserId(SP_SCENES, new Gson().toJson(scenes));
    }

    /** /pro/other/multi at login: the scenes, their alarms and the scene's sleep-aid settings */
    public static boolean parseCompositeInfo(String res) {
        try {
            // Scenes are set and stored before the alarms and the configs are read. A missing data
            // object counts as empty, which still produces the default sleep scene and phone
            // alarm.
            JSONObject json = new JSONObject(res);
            if (json.optInt("status", -1) != 0) return false;
            JSONObject data = json.optJSONObject("data");
            if (data == null) data = new JSONObject();
            setScenes(data.optJSONArray("scenes"));
            sceneInitLocal(User.scenes);
            setClocks(data.optJSONArray("clocks"));
            JSONArray configs = data.optJSONArray("configs");
            for (int i = 0; configs != null && i < configs.length(); i++) {
                JSONObject c = configs.optJSONObject(i);
                // An entry without a deviceType is passed on as type 0.
                if (c != null) JsonParser.parseSleepAidConfig((short) c.optInt("deviceType"), c);
            }
            return true;
        } catch (Exception e) {
            // No stored copy is loaded on failure. Lists already replaced before the exception
            // keep their new content.
            LogUtil.log(TAG + " parseCompositeInfo " + e);
            return false;
        }
    }

    /** tells the screens the scene's state changed */
    public static void updateSceneStatus() {
        // Does nothing when getInstance returns null.
        SleepaceApplication app = SleepaceApplication.getInstance();
        if (app != null) app.sendBroadcast(new Intent(MainActivity.ACTION_SCENEITEM_CHANGED));
    }

    // ---------- devices of a scene ----------

    public static CentralManager getCenteralManager(Context context, int sceneId) {
        return CentralManager.getInstance(context, sceneId);
    }

    public static short getMonitorDeviceType(int sceneId) {
        SceneBase s = getScene(sceneId);
        // An unknown scene gives NONE, the same as an empty role.
        return s == null ? SceneBase.NONE : s.getMonitorDeviceType();
    }

    public static String getMonitorDeviceId(int sceneId) {
        SceneBase s = getScene(sceneId);
        return s == null ? "" : s.getMonitorDeviceId();
    }

    /** the scene's sleep-aid device type, the phone (-1) without a scene */
    public static short getSleepHelpDeviceType(int sceneId) {
        SceneBase s = getScene(sceneId);
        return s == null ? -1 : s.getSleepAidDeviceType();
    }

    public static short getAlarmDeviceType(int sceneId) {
        SceneBase s = getScene(sceneId);
        // Without the scene, the alarm device falls back to the phone (-1), while the monitor
        // falls back to NONE.
        return s == null ? -1 : s.getAlarmDeviceType();
    }

    public static boolean hasDevice(int sceneId, short deviceType) {
        SceneBase s = getScene(sceneId);
        return s != null && s.hasDevice(deviceType);
    }

    /** the user's device of the type; -1 is the phone (its id is the user id) */
    public static Device getDevice(int deviceType) {
        // The phone's shared Device object gets the user id as its id when its id is empty, so
        // later reads see that id too.
        if (deviceType == -1) {
            Device phone = GlobalInfo.user.phoneDevice;
            if (TextUtils.isEmpty(phone.deviceId)) phone.deviceId = String.valueOf(GlobalInfo.user.getUserId());
            return phone;
        }
        return GlobalInfo.user.getDevice(deviceType);
    }

    public static Device getDevice(String deviceId) {
        // Looks in the user's devices first, then treats an id equal to the user id as the phone.
        // Example: user 42 and id "42" with no device of that id give the phone.
        if (deviceId == null) return null;
        for (Device d : GlobalInfo.user.getDevices()) {
            if (deviceId.equals(d.deviceId)) return d;
        }
        return deviceId.equals(String.valueOf(GlobalInfo.user.getUserId())) ? getDevice((short) -1) : null;
    }

    /** the scene's sleep aid is a Nox */
    public static boolean hasNox() {
        // These checks all read the sleep scene. Without it the type is -1, and each model check
        // below compares with one fixed type number.
        return DeviceType.isNox(getSleepHelpDeviceType(100));
    }

    public static boolean hasNox1() {
        return getSleepHelpDeviceType(100) == 2;
    }

    public static boolean hasNox2B() {
        return getSleepHelpDeviceType(100) == 11;
    }

    public static boolean hasNox2W() {
        return getSleepHelpDeviceType(100) == 12;
    }

    public static boolean hasNoxSaw() {
        return getSleepHelpDeviceType(100) == 23;
    }

    public static boolean hasNoxSab() {
        return getSleepHelpDeviceType(100) == 24;
    }

    /** the scene's monitor is a RestOn */
    public static boolean hasRestOn() {
        return DeviceType.isReston(getMonitorDeviceType(100));
    }

    public static boolean hasPillow() {
        return DeviceType.isPillow(getMonitorDeviceType(100));
    }

    public static boolean hasSleepDot() {
        return DeviceType.isSleepDot(getMonitorDeviceType(100));
    }

    public static boolean hasHeartBreathDevice() {
        return DeviceType.isHeartBreathDevice(getMonitorDeviceType(100));
    }

    /** the scene uses a Bluetooth device (which shares the one BLE link) */
    public static boolean hasBleDevice() {
        return DeviceType.isBleDevice(getMonitorDeviceType(100)) || DeviceType.isBleDevice(getSleepHelpDeviceType(100));
    }

    public static boolean isMonitorDeviceNull() {
        // Also true when the type is set but the user has no device of it. The phone (-1) always
        // has a Device, so it gives false.
        short t = getMonitorDeviceType(100);
        return t == SceneBase.NONE || getDevice(t) == null;
    }

    public static boolean isMonitorDevicePhone() {
        return getMonitorDeviceType(100) == -1;
    }

    // ---------- the user's devices ----------

    /** a sleep-aid device with its own control page */
    public static boolean isSleepHelperDevice(short deviceType) {
        return DeviceType.isSleepAidDevice(deviceType);
    }

    public static ArrayList<Device> getAllSleepHelperDevices() {
        // Keeps the order of the user's device list.
        ArrayList<Device> list = new ArrayList<Device>();
        for (Device d : GlobalInfo.user.getDevices()) {
            if (isSleepHelperDevice(d.deviceType)) list.add(d);
        }
        return list;
    }

    public static List<Short> getAllSleepHelperDeviceTypes() {
        // Keeps the order of first appearance and drops repeated types. contains compares the
        // boxed Shorts by value.
        List<Short> list = new ArrayList<Short>();
        for (Device d : getAllSleepHelperDevices()) {
            if (!list.contains(d.deviceType)) list.add(d.deviceType);
        }
        return list;
    }

    public static ArrayList<Device> getAllMonitorDevices() {
        ArrayList<Device> list = new ArrayList<Device>();
        for (Device d : GlobalInfo.user.getDevices()) {
            if (DeviceType.isMonitorDevice(d.deviceType)) list.add(d);
        }
        return list;
    }

    /** types of the devices the control tab shows: sleep-aid devices and AHB furniture */
    public static List<Short> getControlViewDevicesTypes() {
        // Unlike getAllSleepHelperDeviceTypes, repeated types stay in this list.
        List<Short> list = new ArrayList<Short>();
        for (Device d : GlobalInfo.user.getDevices()) {
            if (isSleepHelperDevice(d.deviceType) || DeviceType.isAHBDevice(d.deviceType)) list.add(d.deviceType);
        }
        return list;
    }

    /** sorts the list in place by the devices' order and returns it */
    public static ArrayList<Device> sort(ArrayList<Device> devices) {
        // Sorts ascending by order. Collections.sort is stable, so devices with the same order
        // keep their relative positions.
        Collections.sort(devices, new Comparator<Device>() {
            @Override
            public int compare(Device a, Device b) {
                return a.order - b.order;
            }
        });
        return devices;
    }

    /** like sort, with the scene's sleep-aid device first */
    public static ArrayList<Device> sort2(ArrayList<Device> devices) {
        final short helper = getSleepHelpDeviceType(100);
        Collections.sort(devices, new Comparator<Device>() {
            @Override
            public int compare(Device a, Device b) {
                // When exactly one of the two is of the sleep-aid type, that one comes first;
                // otherwise order decides. Example: with helper 11, a type-2 device with order 1
                // and a type-11 device with order 5 sort as type 11, then type 2.
                if ((a.deviceType == helper) != (b.deviceType == helper)) return a.deviceType == helper ? -1 : 1;
                return a.order - b.order;
            }
        });
        return devices;
    }

    // ---------- sleep dot window ----------

    private static AutoStartClock sleepWindow(Device device) {
        // Only sleep dots have a window. The device's own autoStart takes precedence over the
        // stored monitor config of its type.
        if (device == null || !DeviceType.isSleepDot(device.deviceType)) return null;
        return device.autoStart != null ? device.autoStart : AutoStartHelper.getMonitorConfigFromLocal(device.deviceType);
    }

    /** whether now is in the sleep window of the sleep dot (null: the scene's monitor) */
    public static boolean isInSleepdotRange(Device device) {
        // A null device means the scene's monitor, and the result is false if that is not a sleep
        // dot. The window must also be switched on (flag 1).
        AutoStartClock c = sleepWindow(device != null ? device : getDevice(getMonitorDeviceType(100)));
        return c != null && c.flag == 1 && c.isNowInMonitor();
    }

    /** the sleep window as "HH:mm-HH:mm" */
    public static String getSleepdotRange(short deviceType) {
        AutoStartClock c = sleepWindow(getDevice(deviceType));
        if (c == null) return "";
        // Example: 22:30 to 7:05 gives "22:30-07:05". Locale.US keeps the digits ASCII in any
        // phone language, and with no window the result is "".
        return String.format(Locale.US, "%02d:%02d-%02d:%02d", c.startHour, c.startMinute, c.endHour, c.endMinute);
    }

    /**
     * With a sleep dot monitoring and the phone helping, the scene runs during the sleep dot's
     * window: starts it when the window begins (true) and ends an automatic start after it.
     */
    public static boolean initSleepDotSceneStatus() {
        // Applies only when the monitor is a sleep dot and the sleep aid is not a Nox type.
        if (!hasSleepDot() || hasNox()) return false;
        boolean in = isInSleepdotRange(null);
        // Inside the window with the scene off, the status is set to on and the method returns
        // true.
        if (in && !GlobalInfo.getSceneStatus()) {
            GlobalInfo.setSceneStatus(true);
            return true;
        }
        // Outside the window, only an automatically started scene is turned off. One the user
        // started keeps running.
        if (!in && GlobalInfo.getSceneStatus() && GlobalInfo.isSceneAutoStart()) {
            GlobalInfo.setSceneStatus(false);
            GlobalInfo.setSceneAutoStart(false);
        }
        return false;
    }

    // ---------- sleep-aid settings ----------

    /** the scene's sleep-aid setting of the device type, a default one when none is kept */
    public static SceneConfigMobile getSceneSleepHelperConfig(int sceneId, short deviceType) {
        // Searches from the end, so the last added entry of the type wins.
        for (int i = User.sleepHelperConfigs.size() - 1; i >= 0; i--) {
            SceneConfigMobile c = User.sleepHelperConfigs.get(i);
            if (c.getDeviceType() == deviceType) return c;
        }
        // A setting that is not cached is read from the stored JSON of its type. Nox types use the
        // subclass so the aroma fields are kept.
        Class<? extends SceneConfigMobile> cls = DeviceType.isNox(deviceType) ? SceneConfigNox.class : SceneConfigMobile.class;
        String local = SPUtils.getWithUserIdAndDeviceType(deviceType, SP_SLEEP_AID_CONFIG, "");
        SceneConfigMobile c = null;
        if (!TextUtils.isEmpty(local)) c = new Gson().fromJson(local, cls);
        // With neither a cached nor a stored setting, a default one is made for the type. Its
        // device id comes from the user's device of that type, or is null when there is none.
        if (c == null) {
            c = DeviceType.isNox(deviceType) ? new SceneConfigNox() : new SceneConfigMobile();
            c.setDeviceType(deviceType);
            Device d = getDevice(deviceType);
            c.setDeviceId(d == null ? null : d.deviceId);
        }
        // Cached even when built from defaults, so later calls return this same object and changes
        // made to it are seen by every caller.
        User.sleepHelperConfigs.add(c);
        return c;
    }

    /** keeps the setting as the device type's one, also on the phone */
    public static void sceneConfigInitLocal(SceneConfigMobile config) {
        // Removes every cached entry of the type, going backwards so removals do not shift entries
        // not yet visited. It then adds config and stores it as JSON under the user and type,
        // where getSceneSleepHelperConfig reads it back.
        for (int i = User.sleepHelperConfigs.size() - 1; i >= 0; i--) {
            if (User.sleepHelperConfigs.get(i).getDeviceType() == config.getDeviceType()) User.sleepHelperConfigs.remove(i);
        }
        User.sleepHelperConfigs.add(config);
        SPUtils.saveWithUserIdAndDeviceType(config.getDeviceType(), SP_SLEEP_AID_CONFIG, new Gson().toJson(config));
    }

    /** saves a Nox's setting on the server */
    public static boolean configNox(SceneConfigNox config) {
        return postConfig(WebUrlConfig.URL_SCENE_CONFIG_NOX, config, configParams(config));
    }

    /** saves an aroma lamp's setting on the server */
    public static boolean configNoxSa(SceneConfigNox config) {
        // Sends the same fields as configNox plus the two aroma values, to the aroma lamps' URL.
        HashMap<String, Object> p = configParams(config);
        p.put("aromaFlag", config.getAromaFlag());
        p.put("aromaSpeed", config.getAromaSpeed());
        return postConfig(WebUrlConfig.URL_SCENE_CONFIG_NOXSA, config, p);
    }

    private static HashMap<String, Object> configParams(SceneConfigMobile c) {
        // The keys are the server's field names. "volum" keeps the field's spelling, and lightRGB
        // may be null.
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("sceneId", c.getSceneId());
        p.put("deviceId", c.getDeviceId());
        p.put("deviceType", c.getDeviceType());
        p.put("flag", c.getFlag());
        p.put("musicFlag", c.getMusicFlag());
        p.put("musicSeqid", c.getMusicSeqid());
        p.put("volum", c.getVolume());
        p.put("lightIntensity", c.getLightIntensity());
        p.put("lightRGB", c.getLightRGB());
        p.put("lightW", c.getLightW());
        p.put("aidingTime", c.getAidingTime());
        p.put("smartStopFlag", c.getSmartStopFlag());
        return p;
    }

    private static boolean postConfig(String url, SceneConfigMobile c, HashMap<String, Object> params) {
        try {
            String res = NetUtils.post(url, params);
            // Succeeds only with a non-null reply whose status is 0; a missing status reads as -1.
            // Only JSONException is caught, so other exceptions from the post reach the caller.
            return res != null && new JSONObject(res).optInt("status", -1) == 0;
        } catch (JSONException e) {
            LogUtil.log(TAG + " config " + c + ": " + e);
            return false;
        }
    }

    /** the sleep-aid setting of the scene's sleep-aid device */
    public static SleepSceneConfig getSleepSceneConfig() {
        return getSleepSceneConfig(getSleepHelpDeviceType(100));
    }

    public static SleepSceneConfig getSleepSceneConfig(short deviceType) {
        // Smart stop depends on the monitor, so this overload passes the sleep scene's monitor
        // type.
        return getSleepSceneConfig(deviceType, getMonitorDeviceType(100));
    }

    /**
     * The device's setting as the devices take it: light (colour, brightness, aiding time as its
     * duration), the current album (or the configured track), smart stop (only with a monitor
     * that tells sleep) and aroma.
     */
    public static SleepSceneConfig getSleepSceneConfig(short deviceType, short monitorDeviceType) {
        // Gets or creates the cached setting. The object the devices take is rebuilt on every call
        // and is never cached.
        SceneConfigMobile c = getSceneSleepHelperConfig(100, deviceType);
        SleepSceneConfig config = new SleepSceneConfig();
        config.sceneId = 100;
        config.enable = (byte) c.getFlag();
        config.sceneType = 1;
        NoxLight light = new NoxLight();
        // These light fields have no stored value: lightFlag and lightMode are always 1, and the
        // control mode is SLEEPAID.
        light.lightFlag = 1;
        light.lightMode = 1;
        light.brightness = (byte) c.getLightIntensity();
        light.ctrlMode = INoxManager.SleepAidCtrlMode.SLEEPAID;
        String rgb = c.getLightRGB();
        // The colour is set only from exactly three comma-separated parts. A part that is not a
        // number stops parsing, and the parts already parsed are kept. Example: " 255, 0,128"
        // gives r byte -1, g 0 and b byte -128.
        if (rgb != null && rgb.split(",").length == 3) {
            String[] v = rgb.split(",");
            try {
                light.r = (byte) Integer.parseInt(v[0].trim());
                light.g = (byte) Integer.parseInt(v[1].trim());
                light.b = (byte) Integer.parseInt(v[2].trim());
            } catch (NumberFormatException e) {
                LogUtil.log(TAG + " lightRGB " + rgb);
            }
        }
        light.w = (byte) c.getLightW();
        // Splits the aiding minutes into hours and minutes: 45 gives 0 and 45, and 90 gives 1 and
        // 30.
        light.endHour = (byte) (c.getAidingTime() / 60);
        light.endMinute = (byte) (c.getAidingTime() % 60);
        config.light = light;
        Music music = new Music();
        music.musicType = Music.MusicType.SLEEP_HELPER;
        music.musicOpenFlag = (byte) c.getMusicFlag();
        music.voloume = (byte) c.getVolume();
        // The configured track is the default source. A current album from the CentralManager
        // replaces the source, list, play way and name below.
        music.musicFromConfig = new Music.MusicFromConfigLocalOther(c.getMusicSeqid());
        SleepaceApplication app = SleepaceApplication.getInstance();
        // Without an application instance, no album is looked up and the configured track stays.
        Music album = app == null ? null : getCenteralManager(app, 100).getCurSleepAidAlbumMusic();
        if (album != null) {
            music.musicFrom = album.musicFrom;
            music.musicFromConfig = album.musicFromConfig;
            music.sleepMusicList = album.sleepMusicList;
            music.playWay = album.playWay;
            music.albumName = album.albumName;
        }
        config.music = music;
        // The same minutes as one byte. Values above 127 turn negative, so 200 is sent as -56.
        config.sleepAidCountTime = (byte) c.getAidingTime();
        boolean tellsSleep = DeviceType.isMonitorDevice(monitorDeviceType) || DeviceType.isPhone(monitorDeviceType);
        config.sleepAidSmartFlag = (byte) (tellsSleep ? c.getSmartStopFlag() : 0);
        // Aroma is filled only for Nox settings. For other types the SleepSceneConfig keeps its
        // own aroma values.
        if (c instanceof SceneConfigNox) {
            SceneConfigNox n = (SceneConfigNox) c;
            config.aromaFlag = (byte) n.getAromaFlag();
            config.aromatherapySpeed = INoxManager.AromatherapySpeed.fromValue((byte) n.getAromaSpeed());
        }
        return config;
    }

    // ---------- alarms ----------

    /** the scene's alarms from the server (/pro/scene/clock/get), kept on the phone too */
    public static boolean getClockInfos() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("sceneId", 100);
        try {
            // A reply that cannot be parsed throws inside the try and falls back to the stored
            // alarms.
            JSONObject json = new JSONObject(NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_GET, p));
            // A non-zero status returns false and keeps the current list unchanged.
            if (json.optInt("status", -1) != 0) return false;
            setClocks(json.optJSONArray("data"));
            return true;
        } catch (Exception e) {
            LogUtil.log(TAG + " getClockInfos " + e + ", local alarms used");
            // The stored alarms replace the list as they are, and no default phone alarm is added
            // on this path.
            GlobalInfo.clocks.clear();
            GlobalInfo.clocks.addAll(AlarmUtils.alarmGetLocal());
            return false;
        }
    }

    private static void setClocks(JSONArray array) {
        ArrayList<SceneAlarmClock> clocks = new ArrayList<SceneAlarmClock>();
        // Missing keys read as 0, except sceneId (100) and isOpen (1). The server keys hour and
        // minute go to startHour and startMinute.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            SceneAlarmClock c = new SceneAlarmClock();
            c.seqid = o.optLong("seqid");
            c.sceneId = o.optInt("sceneId", 100);
            // The owner is always the logged-in user, whatever the JSON holds.
            c.userId = GlobalInfo.user.getUserId();
            c.deviceId = o.optString("deviceId");
            c.deviceType = (short) o.optInt("deviceType");
            c.startHour = o.optInt("hour");
            c.startMinute = o.optInt("minute");
            c.weekday = o.optInt("weekday");
            c.cycle = o.optInt("cycle");
            c.lazy = o.optInt("lazy");
            c.volum = o.optInt("volum");
            c.lightIntensity = o.optInt("lightIntensity");
            c.oscillatorFlag = o.optInt("oscillatorFlag");
            c.musicSeqid = o.optInt("musicSeqid");
            c.isOpen = o.optInt("isOpen", 1);
            // flag follows isOpen, so a switched-off alarm also has flag 0.
            c.flag = c.isOpen;
            c.smartFlag = o.optInt("smartFlag");
            c.smartOffset = o.optInt("smartOffset");
            c.musicChannel = o.optInt("musicChannel");
            // The server's aromaFlag holds a speed value. CLOSE means no aroma; any other speed
            // sets aromaFlag to 1.
            c.aromatherapySpeed = INoxManager.AromatherapySpeed.fromValue((byte) o.optInt("aromaFlag"));
            c.aromaFlag = (byte) (c.aromatherapySpeed == INoxManager.AromatherapySpeed.CLOSE ? 0 : 1);
            c.musicFromConfig = new Music.MusicFromConfigLocalOther(c.musicSeqid);
            // updateTimestamp is in seconds, so 1000 becomes Date(1000000). A missing or 0 value
            // uses now.
            long update = o.optLong("updateTimestamp");
            c.setCreateDate(new Date());
            c.setUpdateDate(update > 0 ? new Date(update * 1000) : new Date());
            clocks.add(c);
        }
        // The phone's own alarm stays on the phone (its changes skip the server): the kept one, else a default, first.
        SceneAlarmClock phone = null;
        // The last phone alarm in the server list wins.
        for (SceneAlarmClock c : clocks) if (c.deviceType == -1) phone = c;
        // Otherwise, the first phone alarm stored on the phone is taken.
        for (SceneAlarmClock c : AlarmUtils.alarmGetLocal()) if (c.deviceType == -1 && phone == null) phone = c;
        if (phone == null) (phone = new SceneAlarmClock()).initPhoneDefaultAlarm();
        // contains uses SceneAlarmClock.equals. A phone alarm taken from the server list is found
        // and not added twice, while a stored or default one goes to the front.
        if (!clocks.contains(phone)) clocks.add(0, phone);
        GlobalInfo.clocks.clear();
        GlobalInfo.clocks.addAll(clocks);
        // The merged list is written to the phone before AlarmUtils.initOnceAlarm receives it.
        AlarmUtils.alarmInitLocal(GlobalInfo.clocks);
        AlarmUtils.initOnceAlarm(GlobalInfo.clocks);
    }

    /** a copy of the list of all alarms */
    public static ArrayList<SceneAlarmClock> getAllAlarms() {
        // A new list holding the same alarm objects. Adding or removing items leaves
        // GlobalInfo.clocks alone, but changing an alarm changes the shared object.
        return new ArrayList<SceneAlarmClock>(GlobalInfo.clocks);
    }

    public static ArrayList<SceneAlarmClock> getAlarmClocks(int sceneId, short deviceType) {
        ArrayList<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();
        for (SceneAlarmClock c : GlobalInfo.clocks) {
            // Alarms with sceneId 0 count for every scene.
            if (c.deviceType == deviceType && (c.sceneId == sceneId || c.sceneId == 0)) list.add(c);
        }
        return list;
    }

    /** the switched-on alarms of the device, as the sleep screen shows them */
    public static ArrayList<SceneAlarmClock> getShowAlarm(int sceneId, short deviceType) {
        ArrayList<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();
        for (SceneAlarmClock c : getAlarmClocks(sceneId, deviceType)) {
            // Only isOpen 1 is kept; any other value is left out.
            if (c.isOpen == 1) list.add(c);
        }
        return list;
    }

    public static SceneAlarmClock getAlarmClock(int sceneId, int deviceType) {
        List<SceneAlarmClock> list = getAlarmClocks(sceneId, (short) deviceType);
        // Returns the first match in list order, or null.
        return list.isEmpty() ? null : list.get(0);
    }

    public static SceneAlarmClock getAlarmClockById(long seqid) {
        for (SceneAlarmClock c : GlobalInfo.clocks) {
            // Returns the first alarm with the seqid. The placeholder from initNullAlarm has seqid
            // 0, and other alarms may too.
            if (c.seqid == seqid) return c;
        }
        return null;
    }

    public static int getAlarmCountByType(short deviceType) {
        int n = 0;
        for (SceneAlarmClock c : GlobalInfo.clocks) {
            // Counts switched-off and placeholder alarms as well, across every scene.
            if (c.deviceType == deviceType) n++;
        }
        return n;
    }

    // ---------- starting and stopping ----------

    /**
     * Whether the scene's sleep aid can take a command now: true for the phone (or music played by
     * it); a Nox must be connected (a Nox1 also on line at the server). Otherwise it is connected
     * again and, unless at a screen's start, the user is told.
     */
    public static boolean checkNoxStatus(Context context, Music music, boolean atStart) {
        short type = getSleepHelpDeviceType(100);
        // Only the sleep scene's aid is checked. An aid that is not a Nox type, or music played by
        // the phone, needs no connection.
        if (!DeviceType.isNox(type) || (music != null && music.playWay == Music.PlayWay.PHONE)) return true;
        IDeviceManager m = DeviceManager.getManager(context, getDevice(type));
        // No manager for the device counts as ready.
        if (m == null) return true;
        // Type 2 needs both the link and the server's on-line flag.
        boolean ok = m.isConnected() && (type != 2 || GlobalInfo.isDeviceOnLine());
        if (!ok) {
            // Reconnects only when the link is down. A type-2 device that is connected but off
            // line at the server gets no reconnect, only the dialog.
            if (!m.isConnected()) m.connectDevice();
            if (!atStart) DialogUtil.showConnectFailDialg(type, context);
        }
        return ok;
    }

    /**
     * Starts the sleep scene (result 6000 with the scene id from the CentralManager). The phone's
     * music stops first when a Nox1 helps; devices not connected are connected and the start waits
     * for them (mConnectedStartScene).
     */
    public static void doStartSleep(Context context, StopAppMusic4Nox1 listener) {
        // With a type-2 aid and phone music playing, a listener is told and the start is dropped.
        // Without a listener, the music is cleared and the start goes on.
        if (hasNox1()) {
            AppManager app = AppManager.getInstance(context);
            if (app.musicIsPlaying(null)) {
                if (listener != null) {
                    listener.onAppMusicStop();
                    return;
                }
                app.clearPlayingMusic();
            }
        }
        CentralManager cm = getCenteralManager(context, 100);
        // When not connected, the flag is set before connecting, and sceneStart is not called on
        // this path.
        if (!cm.isConnected()) {
            mConnectedStartScene = true;
            cm.connectDevice();
            return;
        }
        cm.sceneStart(100);
    }

    /** Stops the sleep scene (result 6003); the scene is off once a stop succeeded. */
    public static void doStopSleep(Context context) {
        final CentralManager cm = getCenteralManager(context, 100);
        // The callback is registered before the stop is sent, so it is in place for the reply.
        cm.registCallBack(new BaseCallback() {
            @Override
            public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
            }

            @Override
            public void onDataCallback(CallbackData cd) {
                // Only result 6003 counts. Other callbacks are ignored and leave this one
                // registered.
                if (cd.getType() != 6003) return;
                // A failed stop leaves the status unchanged. Once 6003 arrives, the callback
                // removes itself either way.
                if (cd.isSuccess()) {
                    GlobalInfo.setSceneStatus(false);
                    GlobalInfo.setSceneAutoStart(false);
                }
                cm.unRegistCallBack(this);
            }
        }, cm.getSender());
        if (cm.isConnected()) {
            cm.sceneStop(100);
        } else {
            // While the stop waits for the connection, the callback stays registered.
            mConnectedStopScene = true;
            cm.connectDevice();
        }
    }

    // ---------- music and light ----------

    /** whether the album is the stored default album of the scene's sleep-aid type */
    public static boolean isSleepaceAlbum(int albumId) {
        // The key includes the sleep-aid type, so type 11 reads "key_default_album_11". With
        // nothing stored, the default album is 1.
        int def = SPUtils.getWithUserId("key_default_album_" + getSleepHelpDeviceType(100), 1);
        return albumId == def;
    }

    /**
     * The light's colour as the angle (0..360) of the colour wheel SleepUtil.setColorfulLight
     * turns into a colour (lightType 1, the only wheel used).
     */
    public static float getAngle(NoxLight light, int lightType) {
        // & 0xff reads the signed bytes as 0..255.
        int r = light.r & 0xff, g = light.g & 0xff, b = light.b & 0xff;
        // 255 / 60 is 4.25, which the int cast cuts to 4, so each step of 4 in a channel is one
        // degree.
        final float perColor = (int) (255 / 60f);
        // Each test picks one sixth of the wheel by which channel is full and which is zero.
        // Example: r 255, g 128, b 0 gives 128 / 4 = 32 degrees.
        if (r == 255 && b == 0) return g / perColor;
        if (g == 255 && b == 0) return 60 + (255 - r) / perColor;
        if (r == 0 && g == 255) return 120 + b / perColor;
        if (r == 0 && b == 255) return 180 + (255 - g) / perColor;
        if (g == 0 && b == 255) return 240 + r / perColor;
        // Everything else falls into the last sixth, read from blue alone. Example: r 255, g 0, b
        // 128 gives 300 + 127 / 4 = 331.75.
        return 300 + (255 - b) / perColor;
    }
}
