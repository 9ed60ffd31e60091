/*
 * Turns server responses and locally stored JSON into the app's model objects. Many results are
 * not returned but written into shared state: the global user, members, clocks, per-type version
 * entries, the static User.sleepHelperConfigs list, or shared preferences. Several parsers come in
 * layers: a String entry point parses the text, checks that "status" is 0, then passes a "data"
 * object or array to a JSONObject overload that maps fields with opt getters, so missing keys fall
 * back to 0, "" or a given default. Device parsing drives the most: it rebuilds the user's device
 * list, triggers custom-album parsing for one type, and fills the same per-type version entries
 * that version parsing updates. A few helpers go the other way, building JSON text or comma lists
 * from model values; others read an image's size or an asset file.
 */
package com.renledex.xiangshui.utils;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.DeviceListBean;
import com.renledex.xiangshui.common.bean.SceneItem;
import com.renledex.xiangshui.common.bean.SelectDeviceBean;
import com.renledex.xiangshui.common.bean.SleepHelperConfig;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AHBMattressManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxClockSleep;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devices.activitys.mattress_base.AHBDevice;
import com.renledex.xiangshui.devices.bean.RecordListBean;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneConfigMobile;
import com.renledex.xiangshui.scenes.bean.SceneConfigNox;
import com.renledex.xiangshui.splash.bean.LoginResultBean;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * Prefix for the log lines this class writes.
     */
    private static final String TAG = "JsonParser";

    /**
     * Returns true only when the api host exactly equals SERVER_HOST. For SERVER_HOST_CHINA it
     * calls changeURLArgs(8) on a new TestModelUtils, and for any other host changeURLArgs(10);
     * both paths return false. serverInfo and its api string must be non-null, because equals is
     * called on the api value.
     */
    public static boolean parseServerInfo(LoginResultBean.ServerInfo serverInfo) {
        String apiHost = serverInfo.getApi();
        if (apiHost.equals(WebUrlConfig.SERVER_HOST)) {
            return true;
        } else if (apiHost.equals(WebUrlConfig.SERVER_HOST_CHINA)) {
            new TestModelUtils(null).changeURLArgs(8);
            return false;
        } else {
            new TestModelUtils(null).changeURLArgs(10);
            return false;
        }
    }

    /**
     * 将int[]转成用逗号分隔的字符串
     *
     * @param arr
     * @return
     */
    public static String replaceArrayWithString(int[] arr) {
        // A comma follows every element except the last. So {1,2,3} gives "1,2,3", {7} gives "7"
        // and an empty array gives "". replaceStringWithArray reverses this format.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (i != arr.length - 1) {
                builder.append(arr[i] + ",");
            } else {
                builder.append(arr[i]);
            }

        }
        return builder.toString();
    }

    /**
     * 解析用户信息
     *
     * @param userInfo
     */
    public static User parseUserInfo(JSONObject userInfo) {
        // Builds a fresh User and changes no global state. The id comes from "userId" when that
        // key exists, otherwise from "memberId". If neither key is present, the User default is
        // kept.
        User user = new User();
        if (userInfo.has("userId")) { // member可能没有userId
            user.setUserId(userInfo.optInt("userId"));
        } else if (userInfo.has("memberId")) {
            user.setUserId(userInfo.optInt("memberId"));
        }

        // The opt getters return "" for missing strings and 0 for missing numbers, so a partial
        // object still parses without throwing.
        user.email = userInfo.optString("email");
        user.emailStatus = userInfo.optInt("emailStatus");
        user.nickname = userInfo.optString("nickname");
        user.remarkName = userInfo.optString("remarkName");
        user.gender = userInfo.optInt("gender");
        user.height = userInfo.optInt("height");
        user.weight = userInfo.optInt("weight");
        user.birthday = userInfo.optString("birthday");
        user.mobile = userInfo.optString("mobile");
        user.mobileStatus = userInfo.optInt("mobileStatus");
        String avatar = userInfo.optString("avatar");
        // A non-empty avatar that does not start with "http" is treated as a relative path and
        // prefixed with URL_PHOTO_LITE. For example, "a/b.png" becomes URL_PHOTO_LITE + "a/b.png".
        // Full "http…" or "https…" URLs and the empty string are kept as they are.
        if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("http")) {
            avatar = WebUrlConfig.URL_PHOTO_LITE + avatar;
        }
        user.avatar = avatar;
        return user;
    }

    public static void parseMembers(JSONArray members) {
        // The global member list is cleared first, so afterwards it holds only this array's
        // entries; a null array leaves it empty. Every entry is marked with userGroup 2. Each
        // element must be a JSON object, because parseUserInfo reads it without a null check.
        GlobalInfo.members.clear();
        int len = 0;
        if (members != null) {
            len = members.length();
        }
        for (int i = 0; i < len; i++) {
            JSONObject member = members.optJSONObject(i);
            User u = parseUserInfo(member);
            u.userGroup = 2;
            GlobalInfo.members.add(u);
        }
    }

    public static void parsePlatforms(JSONArray platforms) {
        // Replaces the platform list of GlobalInfo.user, which must already be set. As with
        // members, a null array leaves the list empty.
        GlobalInfo.user.platforms.clear();
        int len = 0;
        if (platforms != null) {
            len = platforms.length();
        }
        for (int i = 0; i < len; i++) {
            JSONObject platform = platforms.optJSONObject(i);
            User.ThirdPlatform p = parsePlatform(platform);
            GlobalInfo.user.platforms.add(p);
        }
    }

    /**
     * Maps one bound third-party account. Missing keys give "" or 0.
     */
    public static User.ThirdPlatform parsePlatform(JSONObject platform) {
        User.ThirdPlatform p = new User.ThirdPlatform();
        p.account = platform.optString("account");
        p.createTime = platform.optString("createTime");
        p.nickname = platform.optString("nickname");
        p.otherInfo = platform.optString("otherInfo");
        p.platform = platform.optInt("platform");
        p.uid = platform.optString("uid");
        p.userId = platform.optInt("userId");
        return p;
    }

    /**
     * 解析升级信息
     *
     * @param data
     */
    public static void parseVersionInfoData(JSONObject data) throws JSONException {
        // A null parent only logs. A missing or empty "deviceVersions" array also only logs, so
        // any version entries filled earlier stay as they were.
        if (data == null) {
            LogUtil.logE("父节点是空的，不解析升级信息");
            return;
        }
        JSONArray array = data.optJSONArray("deviceVersions");
        if (array != null && array.length() > 0) {
            parseVersionInfoArray(array);
        } else {
            LogUtil.logTemp(TAG + "   获取的固件版本升级信息是空的");
        }
    }

    /**
     * 解析版本信息列表
     *
     * @param jsonSt
     */
    public static void parseVersionInfoArray(String jsonSt) throws JSONException {
        // Throws JSONException when the text is not a JSON array.
        JSONArray array = new JSONArray(jsonSt);
        parseVersionInfoArray(array);
    }

    public static void parseVersionInfoArray(JSONArray array) throws JSONException {
        int len = 0;
        if (array != null) {
            len = array.length();
        }
        for (int i = 0; i < len; i++) {
            // A non-object element becomes null here; parseVersionInfo logs it and skips it, so
            // one bad entry does not stop the loop.
            JSONObject temp = array.optJSONObject(i);// 依次解析每个要升级的设备信息
            parseVersionInfo(temp);
        }
    }

    /**
     * 解析单个版本信息
     *
     * @param versionInfo
     */
    public static void parseVersionInfo(JSONObject versionInfo) {
        if (versionInfo != null) {
            // The fields are written onto the object returned by GlobalInfo.getDeviceVersion for
            // this type. parseDeviceInfo writes the current-version fields onto the object
            // returned for the same type.
            short deviceType = (short) versionInfo.optInt("devType");
            VersionInfo vi = GlobalInfo.getDeviceVersion(deviceType);
            vi.crcBin = versionInfo.optLong("crcBin");
            vi.crcDes = versionInfo.optLong("crcDes");
            // "devVer" is read twice: as a float for comparison (for example "1.25" becomes 1.25f)
            // and as the raw string for display. When the key is missing, optDouble yields NaN, so
            // newVerCode becomes NaN.
            vi.newVerCode = (float) versionInfo.optDouble("devVer");
            vi.newVerName = versionInfo.optString("devVer");
            vi.updateInfo = versionInfo.optString("descr");
            vi.fileUrl = versionInfo.optString("url");
            vi.fileLen = versionInfo.optInt("fileLen");
            float forcedVer = (float) versionInfo.optDouble("forcedVer");
            vi.newExt = versionInfo.optString("ext");
            //如果设置的更新版本等于强制版本，就强制更新，没有则为普通更新
            if (forcedVer == vi.newVerCode) {
                vi.updateType = 2;
            }
            LogUtil.logE(TAG + "parseVersionInfoData  设备类型:" + deviceType + ",升级信息:" + vi);
        } else {
            LogUtil.logE(TAG + "  parseVersionInfoData  空数据，不解析");
        }

    }

    /**
     * Each album object is mapped by Gson to a RecordListBean and turned into a Music by addMusic.
     * Null elements are skipped, and a null list counts as zero albums.
     */
    public static void parseSelfDefineAlbums(JSONArray albumList) {
        int albumLen = 0;
        if (null != albumList) {
            albumLen = albumList.length();
        }

        List<RecordListBean> recordListBeans = new ArrayList<>();
        List<Music> musics = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < albumLen; i++) {
            JSONObject album = albumList.optJSONObject(i);
            if (null != album) {
                RecordListBean recordListBean = gson.fromJson(album.toString(), RecordListBean.class);
                recordListBeans.add(recordListBean);
                addMusic(musics, recordListBean);
            }
        }

        String musicData = (String) SPUtils.getWithUserId("key_nox2w_custom_album", "");
        // The list is stored under the per-user key only when nothing is stored there yet and the
        // server sent at least one album. Later calls never overwrite an existing list. If no
        // album qualifies in addMusic, "[]" is stored.
        if (TextUtils.isEmpty(musicData)) {
            if (albumLen > 0) {
                SPUtils.saveWithUserId("key_nox2w_custom_album", gson.toJson(musics));
            }
        }
    }

    /**
     * Only albums with channelId 10000 add a Music to the list; for other channels the Music built
     * here is dropped. getAlbumId must be an integer string, otherwise parseInt throws
     * NumberFormatException.
     */
    public static void addMusic(List<Music> musics, RecordListBean recordListBean) {
        Music music = new Music();
        music.getstureAlbumListType = Music.GestureAlbumListType.APP_INIT;
        Music.MusicFromConfigAlbum musicFromConfigAlbum = new Music.MusicFromConfigAlbum();
        music.musicFromConfig = musicFromConfigAlbum;
        musicFromConfigAlbum.id = Integer.parseInt(recordListBean.getAlbumId());
        if (recordListBean.getChannelId() == 10000) {
            musicFromConfigAlbum.customizedAlbumSingleTypeList = new ArrayList<>();
            music.musicFrom = Music.MusicFrom.CUSTOMIZED_LOCAL;
            // getMusicIds must be non-null. For "3,,5", the empty piece is skipped and songs 3 and
            // 5 are added; a non-numeric id throws NumberFormatException.
            String[] musicIds = recordListBean.getMusicIds().split(",");
            for (int i = 0; i < musicIds.length; i++) {
                if (!TextUtils.isEmpty(musicIds[i])) {
                    Music.MusicFromConfigCustomizedAlbumSingle musicFromConfigCustomizedAlbumSingle = new Music.MusicFromConfigCustomizedAlbumSingle(Integer.parseInt(musicIds[i]));
                    musicFromConfigAlbum.customizedAlbumSingleTypeList.add(musicFromConfigCustomizedAlbumSingle);
                }
            }
            musics.add(music);
        }
    }

    /**
     * 解析设备信息
     *
     * @param infos
     * @param isLoadFromLocal 是否是从本地加载数据的
     * @throws JSONException
     */
    public static void parseDeviceInfo(String infos, boolean isLoadFromLocal) throws JSONException {
        // Empty input returns without touching the current devices. Otherwise the user's devices
        // are cleared before the text is parsed. Malformed input therefore throws with the list
        // already empty.
        if (!TextUtils.isEmpty(infos)) {
            // 每次重新装载设备信息时，清空掉原有的设备信息
            GlobalInfo.user.clearDevice();
            JSONArray array = new JSONArray(infos);
            short deviceType = 0;
            int len = 0;
            if (array != null) {
                len = array.length();
            }
            for (int i = 0; i < len; i++) {
                // getJSONObject throws on a non-object element. The loop then stops, keeping only
                // the devices added before that element.
                JSONObject jsonObject = array.getJSONObject(i);
                Device device = null;

                deviceType = (short) jsonObject.optInt("deviceType");
                // The checks run in order Nox, AHB, BLE, and plain Device comes last. A type that
                // matches more than one predicate gets the first matching class.
                if (DeviceType.isNox(deviceType)) {
                    device = new Nox();
                } else if (DeviceType.isAHBDevice(deviceType)) {
                    device = new AHBDevice();
                } else if (DeviceType.isBleDevice(deviceType)) {
                    device = new BleDevice();
                } else {
                    device = new Device();
                }
                // Type 12 entries also carry custom albums, so they are parsed here and may be
                // stored for the user.
                if (deviceType == 12) {
                    JSONArray albumList = jsonObject.optJSONArray("musicAlbums");
                    parseSelfDefineAlbums(albumList);
                }

                device.deviceType = deviceType;
                device.iconRes = SleepUtil.getDeviceIconByType(deviceType);
                device.deviceId = jsonObject.optString("deviceId");
                device.deviceName = jsonObject.optString("deviceName");
                device.deviceChannel = jsonObject.optString("deviceChannel");

                // 这个要在productName之前
                device.deviceSupportType = jsonObject.optInt("deviceSupportType");
                // The product name depends on both the type and deviceSupportType, which is why
                // deviceSupportType has to be read first.
                device.productName = SleepUtil.getProductName(deviceType, device.deviceSupportType);
                device.material = jsonObject.optInt("material");
                if (device instanceof Nox) {
                    Nox nox = ((Nox) device);
                    String wifiName = jsonObject.optString("wifiName", "");
                    nox.wifiName = wifiName;
                    // The Wi-Fi name is stored per user and type only when it is non-empty and
                    // came from the server. Loading from local data never overwrites it.
                    if (!TextUtils.isEmpty(wifiName) && !isLoadFromLocal) {
                        SPUtils.saveWithUserId("wifi_name" + deviceType, nox.wifiName);
                    }
                } else if (device instanceof AHBDevice) {
                    AHBDevice ahbDevice = ((AHBDevice) device);
                    if (!DeviceType.isAHBEnliven(deviceType) && !DeviceType.isAHBInvigorate(deviceType)) {
                        // For AHB types other than Enliven and Invigorate, deviceName must be an
                        // integer string, which is converted into the mattress type. Any other
                        // name throws NumberFormatException.
                        ahbDevice.mattressType = AHBMattressManager.MattressType.value2Type(Integer.valueOf(device.deviceName));
                    }
                    ahbDevice.setCustom(jsonObject.optString("custom"));
                }

                // The version uses a preference key that is not per user: "sp_key_device_version_"
                // + type. A server load saves it and a later local load restores it. For example,
                // a type 2 device at "1.5" is stored under "sp_key_device_version_2" and read back
                // as versionCode 1.5f. An empty stored value leaves versionCode at its default.
                if (isLoadFromLocal) {
                    device.versionName = SPUtils.get("sp_key_device_version_" + deviceType, "");
                    if (!TextUtils.isEmpty(device.versionName)) {
                        device.versionCode = Float.valueOf(device.versionName);
                    }
                } else {
                    device.versionCode = (float) jsonObject.optDouble("deviceVersion");
                    device.versionName = jsonObject.optString("deviceVersion");
                    SPUtils.save("sp_key_device_version_" + deviceType, device.versionName);
                }
                device.address = jsonObject.optString("macAddr");
                // ext is not kept on the device. It is copied into the version entry's curExt
                // below.
                String ext = jsonObject.optString("ext");

                // Fixed monitor, helper and wake-up flags and an order value are set per type.
                // Types not listed keep the Device defaults for these four fields.
                if (deviceType == 2) {
                    device.isMonitor = false;
                    device.isHelper = true;
                    device.isWakupor = true;
                    device.order = 4;
                } else if (deviceType == 12) {
                    device.isMonitor = false;
                    device.isHelper = true;
                    device.isWakupor = true;
                    device.order = 6;
                } else if (deviceType == 11) {
                    device.isMonitor = false;
                    device.isHelper = true;
                    device.isWakupor = true;
                    device.order = 5;
                } else if (deviceType == 1 || deviceType == 9) {
                    device.isMonitor = true;
                    device.isHelper = false;
                    device.isWakupor = false;
                    device.order = 10;
                } else if (deviceType == 22) {
                    device.isMonitor = true;
                    device.isHelper = false;
                    device.isWakupor = false;
                    device.order = 11;
                } else if (deviceType == 10) {
                    device.isMonitor = true;
                    device.isHelper = false;
                    device.isWakupor = false;
                    device.order = 15;
                } else if (deviceType == 16 || deviceType == 17) {
                    device.isMonitor = true;
                    device.isHelper = false;
                    device.isWakupor = false;
                    device.order = 16;
                } else if (deviceType == 3) {
                    device.isMonitor = true;
                    device.isHelper = false;
                    device.isWakupor = false;
                    device.order = 12;
                } else if (deviceType == 18) {
                    device.isMonitor = false;
                    device.isHelper = false;
                    device.isWakupor = false;
                    device.order = 17;
                } else if (deviceType == 23) {
                    // 记录当前设备首次连接时间
                    if (SPUtils.getWithUserId("aroma_light_device_first_time" + deviceType, true)) {
                        SPUtils.saveWithUserId("aroma_light_device_first_time" + deviceType, false);
                        SPUtils.saveWithUserId("aroma_remind_local_time" + deviceType, System.currentTimeMillis());
                    }

                    device.isMonitor = false;
                    device.isHelper = true;
                    device.isWakupor = true;
                    device.order = 8;
                } else if (deviceType == 24) {
                    // 记录当前设备首次连接时间
                    if (SPUtils.getWithUserId("aroma_light_device_first_time" + deviceType, true)) {
                        SPUtils.saveWithUserId("aroma_light_device_first_time" + deviceType, false);
                        SPUtils.saveWithUserId("aroma_remind_local_time" + deviceType, System.currentTimeMillis());
                    }

                    device.isMonitor = false;
                    device.isHelper = true;
                    device.isWakupor = true;
                    device.order = 7;
                } else if (deviceType == -32510) {
                    device.isMonitor = false;
                    device.isHelper = false;
                    device.isWakupor = false;
                    device.order = 3;
                } else if (deviceType == -32512 || deviceType == -32511) {
                    device.isMonitor = false;
                    device.isHelper = false;
                    device.isWakupor = false;
                    device.order = 2;
                } else if (deviceType == 6) {
                    device.isMonitor = true;
                    device.isHelper = false;
                    device.isWakupor = false;
                    device.order = 13;
                } else if (deviceType == 8) {
                    device.isMonitor = true;
                    device.isHelper = false;
                    device.isWakupor = false;
                    device.order = 14;
                } else if (deviceType == 28) {
                    device.isMonitor = false;
                    device.isHelper = false;
                    device.isWakupor = false;
                    device.order = 9;
                }

                // This runs for every device, including the mattress types that are not added to
                // the list. Their version entries still get the current version next to any update
                // info from parseVersionInfo.
                VersionInfo info = GlobalInfo.getDeviceVersion(device.deviceType);
                info.curVerCode = device.versionCode;
                info.curVerName = device.versionName;
                info.curExt = ext;
                if (!DeviceType.isAHBEnliven(deviceType) && !DeviceType.isAHBInvigorate(deviceType)) {// 活动床垫不添加到设备列表中
                    GlobalInfo.user.addDevice(device);
                }
            }

        }
    }

    /**
     * 解析自动开启配置
     *
     * @param settings
     */
    public static AutoStartClock parseAutoStart(JSONObject settings) {
        // The start time accepts either "startHour"/"startMinute" or "hour"/"minute". has()
        // decides which is used, so a present startHour of 0 wins over any "hour" value. The end
        // fields are truncated to bytes.
        AutoStartClock clock = new AutoStartClock();
        clock.flag = (byte) settings.optInt("flag");
        clock.seqid = settings.optLong("seqid");
        clock.weekday = settings.optInt("weekday");
        clock.deviceType = settings.optInt("deviceType");
        int startHour = 0;
        int startMinute = 0;
        if (settings.has("startHour")) {
            startHour = settings.optInt("startHour");
        } else {
            startHour = settings.optInt("hour");
        }

        if (settings.has("startMinute")) {
            startMinute = settings.optInt("startMinute");
        } else {
            startMinute = settings.optInt("minute");
        }

        clock.startHour = startHour;
        clock.startMinute = startMinute;
        clock.endHour = (byte) settings.optInt("endHour");
        clock.endMinute = (byte) settings.optInt("endMinute");
        return clock;
    }

    /**
     * Reads "api" with getString; a missing key throws JSONException, which is caught. Every path
     * returns true: a SERVER_HOST match, any other host, and a missing key. Unlike the other
     * overload, it calls no URL-changing code. A null data throws NullPointerException, which is
     * not caught.
     */
    public static boolean parseServerInfo(JSONObject data) {
        try {
            String apiHost = data.getString("api");
            if (apiHost.equals(WebUrlConfig.SERVER_HOST)) {
                return true;
            }
            apiHost.equals(WebUrlConfig.SERVER_HOST_CHINA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A missing or 0 sleepFlag leaves the returned NoxClockSleep at its defaults. Any other value
     * enables parsing, and isClockSleep is true for every flag except 2.
     */
    public static NoxClockSleep parseNoxInfo(JSONObject json) {
        LogUtil.e(TAG, "------parseNoxInfo-----json:  " + json);
        NoxClockSleep noxClockSleep = new NoxClockSleep();
        if (json != null) {

            int sleepFlag = json.optInt("sleepFlag", 0);
            if (sleepFlag != 0) {
                noxClockSleep.isClockSleep = sleepFlag != 2;
                String startTimeStr = json.optString("sleepStarttime", "");
                String endTimeStr = json.optString("sleepEndtime", "");
                // Times must be "HH:mm". For example, "22:30" gives startHour 22 and startMinute
                // 30. A missing time string gives "", and parseByte then throws
                // NumberFormatException, which is not caught.
                noxClockSleep.startHour = Byte.parseByte(startTimeStr.split(":")[0]);
                noxClockSleep.startMinute = Byte.parseByte(startTimeStr.split(":")[1]);

                noxClockSleep.endHour = Byte.parseByte(endTimeStr.split(":")[0]);
                noxClockSleep.endMinute = Byte.parseByte(endTimeStr.split(":")[1]);
            }

            // The raw JSON is committed synchronously to "clocksleep" whenever json is non-null,
            // including when sleepFlag is 0. getNoxClockSleepJson writes the same field names.
            SleepaceApplication.getInstance().mSp.edit().putString("clocksleep", json.toString()).commit();
        }
        LogUtil.e(TAG, "------parseNoxInfo-----noxClockSleep:  " + noxClockSleep);
        return noxClockSleep;
    }

    /**
     * 解析音乐列表
     *
     * @param type
     * @param data
     */
    public static ArrayList<SleepMusic> parseMusic(Music.MusicType type, String data) {

        LogUtil.e(TAG, "------ parseMusic---- music:" + data);

        // Returns null for empty text, a non-zero status or malformed JSON, and a list otherwise.
        // A status-0 response must carry a "data" object, because json1 is used without a null
        // check.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                int status = json.optInt("status");
                if (status == 0) {
                    ArrayList<SleepMusic> musics = new ArrayList<SleepMusic>();
                    JSONObject json1 = json.optJSONObject("data");
                    JSONArray clocks = json1.optJSONArray("allMusicClock");
                    JSONArray sleeps = json1.optJSONArray("allMusicSleep");
                    // SCENE gets the alarm-clock songs first and then the sleep songs. A type
                    // other than these three returns an empty list.
                    if (type == Music.MusicType.SCENE) { // 场景
                        parseMusic(musics, clocks);
                        parseMusic(musics, sleeps);
                    } else if (type == Music.MusicType.SLEEP_HELPER) { // 助眠
                        parseMusic(musics, sleeps);
                    } else if (type == Music.MusicType.ALARM) { // 闹钟
                        parseMusic(musics, clocks);
                    }
                    return musics;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static ArrayList<SleepMusic> parseSleepMusic(byte musicFrom, String data) {
        LogUtil.e(TAG, "------ parseSleepMusic---- musicFrom:" + musicFrom);
        LogUtil.e(TAG, "------ parseSleepMusic---- music:" + data);
        // Returns null for empty text, a non-zero status or malformed JSON. A status-0 response
        // must carry a "data" object.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                int status = json.optInt("status");
                if (status == 0) {
                    ArrayList<SleepMusic> musics = new ArrayList<SleepMusic>();
                    JSONObject jsonObject = json.optJSONObject("data");
                    JSONArray jsonArray = jsonObject.optJSONArray("recordList");
                    // SLEEPACE_ALBUM and CUSTOMIZED_LOCAL parse "recordList" the same way. Any
                    // other source returns null even when the status is 0, and a missing
                    // recordList gives an empty list.
                    if (musicFrom == Music.MusicFrom.SLEEPACE_ALBUM.value) {
                        parseMusic(musics, jsonArray);
                    } else if (musicFrom == Music.MusicFrom.CUSTOMIZED_LOCAL.value) {
                        parseMusic(musics, jsonArray);
                    } else {
                        return null;
                    }
                    return musics;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解析香薰定时
     *
     * @param data
     */
    public static ArrayList<AromathrapyTimer> parseAromathrapyTimer(String data) {
        // Returns null for empty text or a non-zero status, and an empty list when "data" is
        // missing or empty. Malformed JSON is caught, and the timers parsed before the failure are
        // still returned.
        if (TextUtils.isEmpty(data)) {
            LogUtil.logTemp(TAG + "   解析香薰定时数据串为空");
            return null;
        }
        LogUtil.logTemp(TAG + "   解析香薰定时数据串：" + data);
        ArrayList<AromathrapyTimer> timers = new ArrayList<AromathrapyTimer>();
        try {
            JSONObject json = new JSONObject(data);
            int status = json.optInt("status");
            if (status != 0) {
                return null;
            }
            JSONArray jsonArray = json.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    AromathrapyTimer timer = new AromathrapyTimer();
                    JSONObject json1 = jsonArray.getJSONObject(i);
                    // Each missing key has its own default: 90 minutes, seqId 1, start time 9:00,
                    // disabled. week and the speed are not read from the JSON; every timer gets
                    // 127 and COMMON.
                    timer.countMin = (short) json1.optInt("lastMin", 90);
                    timer.seqId = json1.optInt("seqId", 1);
                    timer.startHour = (byte) json1.optInt("startHour", 9);
                    timer.startMin = (byte) json1.optInt("startMin", 0);
                    timer.enable = (byte) json1.optInt("status", 0);
                    timer.week = 127;
                    timer.aromatherapySpeed = INoxManager.AromatherapySpeed.COMMON;
                    timers.add(timer);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timers;
    }

    /**
     * Rewrites the stored timer list for this user and device type. The timer whose seqId matches
     * gets the new enable value, and the others keep theirs. If nothing is stored, or the stored
     * list is empty or unreadable, nothing is written.
     */
    public static void changeAromathrapyTimer(long seqId, byte enable, short deviceType) {
        ArrayList<AromathrapyTimer> timers = null;
        String str = (String) SPUtils.getWithUserId("key_aroma_timing_open_list" + deviceType, "");
        if (!TextUtils.isEmpty(str)) {
            timers = JsonParser.parseAromathrapyTimer(str);
        }
        JSONObject json = null;
        if (timers != null && timers.size() > 0) {
            json = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < timers.size(); i++) {
                    JSONObject json1 = new JSONObject();
                    AromathrapyTimer timer = timers.get(i);
                    if (timer.seqId == seqId) {
                        json1.put("status", enable);
                    } else {
                        json1.put("status", timer.enable);
                    }
                    json1.put("lastMin", timer.countMin);
                    json1.put("seqId", timer.seqId);
                    json1.put("startHour", timer.startHour);
                    json1.put("startMin", timer.startMin);
                    array.put(json1);
                }
                // The list is wrapped in a status-0 object so that parseAromathrapyTimer accepts
                // it on the next read. An exception during the puts is swallowed, and the object
                // built so far is still saved.
                json.put("status", 0);
                json.put("data", array);
            } catch (Exception e) {
            }
        }

        if (json != null) {
            SPUtils.saveWithUserId("key_aroma_timing_open_list" + deviceType, json.toString());
        }
    }

    /**
     * 解析收藏音乐内容
     *
     * @param data
     * @return
     */
    public static ArrayList<SleepMusic> parseCollectMusic(String data) {
        // Returns null for empty text, a non-zero status or malformed JSON. Each element of "data"
        // must be an object, because the overload below reads it without a null check.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                int status = json.optInt("status");
                if (status == 0) {
                    ArrayList<SleepMusic> musics = new ArrayList<SleepMusic>();
                    JSONArray array = json.optJSONArray("data");
                    int len = 0;
                    if (array != null) {
                        len = array.length();
                    }
                    SleepMusic music = null;
                    for (int i = 0; i < len; i++) {
                        music = parseCollectMusic(array.optJSONObject(i));
                        musics.add(music);
                    }
                    return musics;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解析收藏音乐内容
     *
     * @param obj
     * @return
     */
    public static SleepMusic parseCollectMusic(JSONObject obj) {
        // seqId is taken from "musicId" and id from "seqid"; the fields are not read from keys of
        // the same name.
        SleepMusic music = new SleepMusic();
        music.seqId = obj.optInt("musicId");
        music.id = (short) obj.optInt("seqid");
        return music;
    }

    // 将json转换成Music对象
    public static Music parseGetstureAlbum(JSONObject json) {
        // Rebuilds a Music from JSON whose enum fields hold constant names. A missing or unknown
        // name makes valueOf throw IllegalArgumentException for the list type, musicFrom and
        // playWay. musicType is optional and keeps its default when the string is empty.
        Music music = new Music();
        music.getstureAlbumListType = Music.GestureAlbumListType.valueOf(json.optString("getstureAlbumListType"));
        music.musicFrom = Music.MusicFrom.valueOf(json.optString("musicFrom"));
        music.musicFromConfig = parseMusicFromConfigAlbum(json.optString("musicFromConfig"));
        music.playWay = Music.PlayWay.valueOf(json.optString("playWay"));

        String type = json.optString("musicType");
        if (!TextUtils.isEmpty(type)) {
            music.musicType = Music.MusicType.valueOf(json.optString("musicType"));
        }
        music.playPostion = json.optInt("playPostion");
        music.musicOpenFlag = (byte) json.optInt("musicOpenFlag");
        music.voloume = (byte) json.optInt("voloume");
        music.circle = (byte) json.optInt("circle");
        return music;
    }

    /**
     * An empty string returns null rather than calling Gson. Otherwise the album is mapped field
     * by field by Gson.
     */
    public static Music.MusicFromConfigAlbum parseMusicFromConfigAlbum(String album) {
        if (!TextUtils.isEmpty(album)) {
            Gson gson = new Gson();
            Music.MusicFromConfigAlbum musicFromConfigAlbum = gson.fromJson(album, Music.MusicFromConfigAlbum.class);
            return musicFromConfigAlbum;
        }
        return null;
    }

    /**
     * 解析音乐信息对象
     *
     * @param object
     */
    public static SleepMusic parseMusic(JSONObject object) {
        SleepMusic music = new SleepMusic();
        // seqid, crc32 and isInit are narrowed to short, which keeps only the low 16 bits. For
        // example, a crc32 of 70000 becomes 4464.
        music.id = (short) object.optInt("seqid");
        music.crc32 = (short) object.optInt("crc32");
        music.isInit = (short) object.optInt("isInit");
        // 将文件路径中的空白字符替换为%20
        music.fileUrl = object.optString("filePath").replaceAll("\\s", "%20");
        music.duration = object.optInt("duration");
        music.musicDescribe = object.optString("musicDescribe");
        music.name = object.optString("name");
        music.size = object.optInt("size");
        return music;
    }

    /**
     * 解析音乐列表数组
     *
     * @param musics
     * @param array
     */
    public static void parseMusic(ArrayList<SleepMusic> musics, JSONArray array) {
        // Appends to the caller's list rather than replacing it. A null array adds nothing. Each
        // element must be an object, because parseMusic(JSONObject) reads it without a null check.
        int len = 0;
        if (array != null) {
            len = array.length();
        }
        SleepMusic music = null;
        for (int i = 0; i < len; i++) {
            music = parseMusic(array.optJSONObject(i));
            musics.add(music);
        }
    }

    /**
     * 解析场景中的闹钟
     *
     * @param array
     * @throws JSONException
     */
    public static void parseClock(JSONArray array) throws JSONException {
        // Appends to GlobalInfo.clocks without clearing it, so calling this twice with the same
        // array adds each clock twice.
        int len = 0;
        if (array != null) {
            len = array.length();
        }
        SceneAlarmClock clock;
        for (int i = 0; i < len; i++) {
            clock = parseClock(array.optJSONObject(i));
            GlobalInfo.clocks.add(clock);
        }
    }

    /**
     * 解析一个闹钟对象
     *
     * @param clock
     * @return
     * @throws JSONException
     */
    public static SceneAlarmClock parseClock(JSONObject clock) throws JSONException {
        // The start hour comes from the "startTime" key and the open flag from "isOpen". Values
        // stored in byte fields are truncated to 8 bits.
        SceneAlarmClock clockObj = new SceneAlarmClock();
        clockObj.seqid = clock.optInt("seqid");
        clockObj.flag = (byte) clock.optInt("isOpen");
        clockObj.setCycle((byte) clock.optInt("cycle"));
        clockObj.startHour = (byte) clock.optInt("startTime");
        clockObj.startMinute = (byte) clock.optInt("startMinute");
        clockObj.weekday = clock.optInt("weekday");
        clockObj.setMusicSeqid(clock.optInt("musicSeqid"));
        clockObj.setVolum((byte) clock.optInt("volum"));
        clockObj.setLightIntensity(clock.optInt("lightIntensity"));
        clockObj.smartOffset = (byte) clock.optInt("smartOffset");
        clockObj.setLazy(clock.optInt("lazy"));
        return clockObj;
    }

    /**
     * 解析场景中的助眠
     *
     * @param help
     */
    public static SleepHelperConfig parseSleepHelperConfig(JSONObject help) {
        // "flag" defaults to 1 when missing, and a light intensity of 0 becomes 30.
        SleepHelperConfig config = new SleepHelperConfig();
        config.enable = help.optInt("flag", 1);
        config.musicFlag = help.optInt("musicFlag");
        config.musicId = (short) help.optInt("musicSeqid");
        config.volume = help.optInt("volum");
        int light = help.optInt("lightIntensity");
        if (light == 0) {
            light = 30;
        }
        config.light = light;
        // With smartStopFlag 1 the duration is always 10 and aidingTime is ignored. Otherwise
        // aidingTime is used, and 0 becomes 10. For example, aidingTime 45 with smartStopFlag 0
        // gives 45.
        if (help.optInt("smartStopFlag") == 1) {
            config.continueTime = 10;
        } else {
            int continueTime = help.optInt("aidingTime");
            if (continueTime == 0) continueTime = 10;
            config.continueTime = continueTime;
        }
        String lightRGB = help.optString("lightRGB");
        // "255,128,0" sets the three channels to 255, 128 and 0. A string without exactly three
        // parts is ignored and the channel defaults stay, while a non-numeric part throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(lightRGB) && lightRGB.indexOf(",") != -1) {
            String[] rgb = lightRGB.split(",");
            if (rgb.length == 3) {
                config.lightR = Integer.valueOf(rgb[0]);
                config.lightG = Integer.valueOf(rgb[1]);
                config.lightB = Integer.valueOf(rgb[2]);
            }
        }
        config.lightW = help.optInt("lightW");
        return config;
    }

    /**
     * 解析小夜灯设置
     *
     * @param data
     */
    public static NoxLight parseNoxLightConfig(String data) {
        // Returns null for empty text, a non-zero status or malformed JSON. A status-0 response
        // must contain "data" with a "nightLight" object.
        NoxLight light = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                int status = json.optInt("status");
                if (status == 0) {
                    JSONObject json1 = json.optJSONObject("data");
                    JSONObject json2 = json1.optJSONObject("nightLight");
                    // The whole raw response is saved per user under a key built from the device
                    // id. This happens before any field is mapped, so it is stored even if a later
                    // step throws.
                    SPUtils.saveWithUserId(json2.optString("deviceId") + "_key_small_light_config", data);
                    light = new NoxLight();

                    light.seqId = json2.optInt("seqId");
                    light.lightFlag = (byte) json2.optInt("nightLightFlag", 1);
                    light.brightness = (byte) json2.optInt("lightIntensity", 30);
                    light.ctrlMode = INoxManager.SleepAidCtrlMode.LIGHT;
                    String rgb = json2.optString("lightRGB");
                    if (!TextUtils.isEmpty(rgb) && rgb.indexOf(",") != -1) {
                        String[] rgbs = rgb.split(",");
                        if (rgbs.length == 3) {
                            // The channels are masked to 0–255 and kept as signed bytes. For
                            // example, 200 is stored as (byte) 200, which is -56 with bit pattern
                            // 0xC8.
                            light.r = (byte) (Integer.valueOf(rgbs[0]) & 0xff);
                            light.g = (byte) (Integer.valueOf(rgbs[1]) & 0xff);
                            light.b = (byte) (Integer.valueOf(rgbs[2]) & 0xff);
                        }
                    }
                    light.w = (byte) json2.optInt("lightW");
                    light.startHour = (byte) json2.optInt("startHour");
                    light.startMinute = (byte) json2.optInt("startMinute");
                    light.endHour = (byte) json2.optInt("endHour");
                    light.endMinute = (byte) json2.optInt("endMinute");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return light;
    }

    /**
     * Reads only the flag, the weekday and "hour"/"minute". Unlike parseAutoStart, it leaves
     * seqid, deviceType and the end time at their defaults.
     */
    public static AutoStartClock parseSleepRemind(JSONObject clock) {
        AutoStartClock clockObj = new AutoStartClock();
        clockObj.flag = (byte) clock.optInt("flag");
        clockObj.weekday = clock.optInt("weekday");
        clockObj.startHour = (byte) clock.optInt("hour");
        clockObj.startMinute = (byte) clock.optInt("minute");
        return clockObj;
    }

    /**
     * 将用逗号分隔的字符串转成int数组
     *
     * @param str
     * @return
     */
    public static int[] replaceStringWithArray(String str) {
        // "" returns an empty array, and a null str throws NullPointerException. An empty piece is
        // kept as 0, so "1,,3" gives [1,0,3]. split drops trailing empty pieces, so "1,2," gives
        // [1,2].
        int[] result = new int[0];
        if (str.isEmpty()) {
            return result;
        }
        String[] temp = str.split(",");
        result = new int[temp.length];
        for (int i = 0; i < temp.length; i++) {
            if (!temp[i].isEmpty()) {
                result[i] = Integer.parseInt(temp[i]);
            }
        }
        return result;
    }

    /**
     * 获取noxClockSleep的json
     *
     * @param noxClockSleep
     * @return
     */
    public static String getNoxClockSleepJson(NoxClockSleep noxClockSleep) {
        // The JSON text is built by hand. weightType is always 0, and sleepFlag is 1 for clock
        // sleep and 2 otherwise, matching what parseNoxInfo reads. A null argument returns "".
        StringBuilder sb = new StringBuilder();
        LogUtil.e(TAG, "------getNoxClockSleepJson-----noxClockSleep:  " + noxClockSleep);
        if (noxClockSleep != null) {
            sb.append("{");
            sb.append("\"weightType\": " + 0 + ",");
            sb.append("\"sleepFlag\": " + (noxClockSleep.isClockSleep ? 1 : 2) + ",");
            sb.append("\"sleepStarttime\": \"" + TimeUtill.formatMinute(noxClockSleep.startHour, noxClockSleep.startMinute)
                    + "\",");
            sb.append("\"sleepEndtime\":\"" + TimeUtill.formatMinute(noxClockSleep.endHour, noxClockSleep.endMinute)
                    + "\"");
            sb.append("}");
        }
        LogUtil.e(TAG, "------getNoxClockSleepJson-----sb:  " + sb);
        return sb.toString();
    }


    /**
     * "seq" maps to seqId. playMode 0 gives PHONE, and any other value, including a missing key,
     * gives DEVICE.
     */
    public static SceneItem parseSceneItem(JSONObject json) {
        SceneItem sceneItem = new SceneItem();
        sceneItem.seqId = json.optLong("seq");
        sceneItem.albumId = json.optLong("albumId");
        sceneItem.albumName = json.optString("albumName");
        sceneItem.channelId = json.optInt("channelId");
        sceneItem.description = json.optString("description");
        sceneItem.indexPageIconUrl = json.optString("icon");
        sceneItem.indexPageImgUrl = json.optString("indexPic");
        sceneItem.playerPageBgUrl = json.optString("playPic");
        sceneItem.listPageImgUrl = json.optString("pic");
        sceneItem.defaultAlbumStatus = json.optInt("defaultAlbumStatus");
        sceneItem.selectedAlbumStatus = json.optInt("selectedAlbumStatus");
        sceneItem.playWay = json.optInt("playMode") == 0 ? Music.PlayWay.PHONE : Music.PlayWay.DEVICE;
        sceneItem.musicIds = json.optString("musicIds");
        return sceneItem;
    }

    /**
     * 解析三级列表信息
     */
    public static void parseSelectDevicesInfos(String infos) {

        // The result is committed under "server_devices_info" plus the current language. A
        // non-zero status, an empty list or a parse failure each store "". Empty input returns
        // without changing what is stored.
        SharedPreferences mSp = SleepaceApplication.getInstance().mSp;
        if (TextUtils.isEmpty(infos)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(infos);
            int status = json.optInt("status");
            if (status == 0) {
                JSONArray array = json.optJSONArray("data");
                int len = 0;
                if (array != null) {
                    len = array.length();
                }
                List<SelectDeviceBean> mSelectDeviceList = new ArrayList<>();

                for (int i = 0; i < len; i++) {
                    ArrayList<DeviceListBean> mDeviceListBeans = new ArrayList<>();
                    JSONObject js_jsonobject = array.optJSONObject(i);
                    LogUtil.eThrowable(TAG, "===json==:" + js_jsonobject);
                    // A null top-level element returns at once. Nothing is stored, and the groups
                    // already built are dropped.
                    if (js_jsonobject == null) {
                        return;
                    }
                    SelectDeviceBean mSelectDeviceBean = new SelectDeviceBean();
                    String channelId = js_jsonobject.optString("channelId");
                    String parentName = js_jsonobject.optString("name");
                    mSelectDeviceBean.channelId = channelId;
                    mSelectDeviceBean.name = parentName;
                    JSONArray mJSONArray = js_jsonobject.optJSONArray("deviceList");
                    LogUtil.eThrowable(TAG, "===deviceCategory==:" + mJSONArray);
                    if (mJSONArray != null) {
                        for (int k = 0; k < mJSONArray.length(); k++) {
                            DeviceListBean mDeviceListBean = new DeviceListBean();
                            // Each device entry must be an object carrying a "deviceTypes" array.
                            // Otherwise a NullPointerException is thrown, which the JSONException
                            // handler does not catch.
                            JSONObject mJSON = mJSONArray.optJSONObject(k);
                            String imageUrl = mJSON.optString("imageUrl");
                            String name = mJSON.optString("name");
                            String brandId = mJSON.optString("brandId");
                            String lang = mJSON.optString("lang");
                            mDeviceListBean.imageUrl = imageUrl;
                            mDeviceListBean.name = name;
                            mDeviceListBean.brandId = brandId;
                            mDeviceListBean.lang = lang;
                            JSONArray mDeviceTypes = mJSON.optJSONArray("deviceTypes");
                            ArrayList<Integer> deviceTypeList = new ArrayList<>();
                            for (int j = 0; j < mDeviceTypes.length(); j++) {
                                int deviceType = mDeviceTypes.optInt(j);
                                deviceTypeList.add(deviceType);
                            }
                            mDeviceListBean.deviceTypeList = deviceTypeList;
                            mDeviceListBeans.add(mDeviceListBean);
                        }
                    }

                    mSelectDeviceBean.deviceList = mDeviceListBeans;
                    mSelectDeviceList.add(mSelectDeviceBean);
                }
                if (mSelectDeviceList.size() > 0) {
                    Gson gson = new Gson();
                    String json_devices_info = gson.toJson(mSelectDeviceList);
                    LogUtil.e(TAG, "====设备列表配置信息===：" + json_devices_info);

                    mSp.edit().putString("server_devices_info" + LanguageUtil.getLanguage(SleepaceApplication.getInstance()), json_devices_info).commit();


                    // 获取第一张图片的尺寸
                    if (!mSelectDeviceList.get(0).deviceList.isEmpty()) {
                        String url = mSelectDeviceList.get(0).deviceList.get(0).imageUrl;
                        loadImageFromNetwork(url);
                    }

                } else {
                    // 服务器没有配置列表信息，保存空串
                    mSp.edit().putString("server_devices_info" + LanguageUtil.getLanguage(SleepaceApplication.getInstance()), "").commit();
                }

            } else {
                // 服务器没有配置列表信息，保存空串
                mSp.edit().putString("server_devices_info" + LanguageUtil.getLanguage(SleepaceApplication.getInstance()), "").commit();
            }
        } catch (JSONException e) {
            // 解析失败，保存空串
            mSp.edit().putString("server_devices_info" + LanguageUtil.getLanguage(SleepaceApplication.getInstance()), "").commit();
            e.printStackTrace();
        }
    }


    /**
     * Only the first element of "data" is used. An empty array gives a null object, which the
     * overload ignores.
     */
    public static void parseSleepAidConfig(short deviceType, String data) {

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                int status = json.optInt("status");
                if (status == 0) {
                    JSONArray array = json.optJSONArray("data");
                    if (array != null) {
                        JSONObject obj = array.optJSONObject(0);// 只取第一个数据即可
                        parseSleepAidConfig(deviceType, obj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gson reads date fields with the pattern "yyyy-MM-dd HH:mm:ss". Types that are neither Nox
     * nor phone are ignored.
     */
    public static void parseSleepAidConfig(short deviceType, JSONObject json) {
        String jsonStr = null;
        if (json != null) {
            jsonStr = json.toString();
        }
        if (jsonStr == null) return;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        if (DeviceType.isNox(deviceType)) {
            SceneConfigNox configNox = gson.fromJson(jsonStr, SceneConfigNox.class);
            if (configNox != null) {
                // An aiding time of 90 or 120 minutes becomes 45, and the aroma flag is forced to
                // 0. The config is appended to the static list without clearing it or checking for
                // duplicates.
                if (configNox.getAidingTime() == 90 || configNox.getAidingTime() == 120) {
                    configNox.setAidingTime(45);// 90或120分钟的助眠时间改为45分钟
                }
                configNox.setAromaFlag(0);
                User.sleepHelperConfigs.add(configNox);
            }
        } else if (DeviceType.isPhone(deviceType)) {
            SceneConfigMobile configMobile = gson.fromJson(jsonStr, SceneConfigMobile.class);
            if (configMobile != null) {
                // Phone configs get the same 90/120 to 45 change, but the music flag is forced to
                // 1.
                if (configMobile.getAidingTime() == 90 || configMobile.getAidingTime() == 120) {
                    configMobile.setAidingTime(45);// 90或120分钟的助眠时间改为45分钟
                }
                configMobile.setMusicFlag(1);
                User.sleepHelperConfigs.add(configMobile);
            }
        }
    }


    /**
     * Runs loadImageFromNetwork on the AsyncTask background thread. The first argument must be the
     * URL string.
     */
    private static class DownloadImageTask extends AsyncTask<Object, Object, Void> {
        @Override
        protected Void doInBackground(Object... objects) {
            String url = (String) objects[0];
            loadImageFromNetwork(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Asynchronous form of the size lookup. It returns at once, and the width is saved later by
     * the background task.
     */
    public static void LoadImage(String url) {
        DownloadImageTask downloadImageTask = new DownloadImageTask();
        downloadImageTask.execute(url);
    }

    /**
     * Only the image bounds are decoded (inJustDecodeBounds), so no bitmap is allocated. Only the
     * width is saved, under "key_image_size". A bad URL or an I/O error is caught and logged, and
     * nothing is saved.
     */
    private static void loadImageFromNetwork(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // 只解析图片尺寸
            BitmapFactory.decodeStream(is, null, options);
            int picHeight = options.outHeight;
            int picWidth = options.outWidth;
            SleepaceApplication.getInstance().mSp.edit().putInt("key_image_size", picWidth).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地数据
     */
    public static String getLocalData(String path) {
        // Reads a whole asset in one read call, using available() as the buffer size, and decodes
        // it as UTF-8. Returns "" when the asset cannot be opened or read.
        String result = "";
        try {
            InputStream is = SleepaceApplication.getInstance().getAssets().open(path);
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}
