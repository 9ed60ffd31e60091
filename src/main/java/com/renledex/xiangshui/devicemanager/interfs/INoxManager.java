/*
 * Declares the widest device contract, adding lamp features to monitoring and alarms, so one
 * INoxManager reference covers everything a Nox screen calls. The nested enums carry the byte each
 * option is sent as. Several operations come in pairs, where a Sync or Syn form returns a
 * CallbackData or boolean directly instead of reporting through callbacks. It also overloads
 * alarmUpdate from IAlarmManager with a list of clocks. Overloads that take a SleepAidCtrlMode
 * name the feature a command belongs to, and the shorter overloads leave it out.
 */
package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.SceneConfig;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.nox2.RecoveryMode;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLightingSceneConfig;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;

import java.util.ArrayList;
import java.util.List;

/**
 * A sleep-aid lamp (every Nox kind): light, music, sleep aid, aroma, scenes and alarms; it also
 * relays the scene's monitor. Results come as CallbackData of the type each method names
 * (7001.. light, 8001.. sleep aid, 9001.. music, 6000.. scene, 5000.. alarm, 7011.. aroma).
 */
public interface INoxManager extends IMonitorManager {
    /** aroma fan speed, CLOSE = off */
    enum AromatherapySpeed {
        /**
         * The values 0 to 4 follow declaration order, but fromValue matches on value, not on
         * ordinal.
         */
        CLOSE(0), SLOW(1), COMMON(2), FAST(3), STAY(4);
        public final byte value;

        AromatherapySpeed(int v) { value = (byte) v; }

        /** the speed of a value, CLOSE for an unknown one */
        public static AromatherapySpeed fromValue(byte value) {
            // Searches linearly over the five constants; an unknown byte such as 9 yields CLOSE
            // rather than an exception, so a bad value reads as the fan being off.
            for (AromatherapySpeed s : values()) {
                if (s.value == value) return s;
            }
            return CLOSE;
        }
    }

    /** what a light/music/aroma command belongs to, sent in the high nibble of its control byte */
    enum SleepAidCtrlMode {
        /**
         * The values 0 to 3 fit in four bits, so LIGHT in the high nibble gives 0x30.
         */
        COMMON(0), SLEEPAID(1), PRE_SLEEPAID(2), LIGHT(3);
        public final byte value;

        SleepAidCtrlMode(int v) { value = (byte) v; }
    }

    enum AromatherapyTimeCmd {
        /**
         * Codes start at 1, so no command is sent as 0.
         */
        ADD_LIST(1), UPDATE_LIST(2), DELETE_ONE(3), ENABLE_ONE(4), DISABLE_ONE(5);
        public final byte value;

        AromatherapyTimeCmd(int v) { value = (byte) v; }
    }

    /** which servers the device uses: the cloud server reached over the LAN or the Internet */
    enum ServerNetType {
        /**
         * The only constant, sent as 0.
         */
        WAN_LAN(0);
        public final byte value;

        ServerNetType(int v) { value = (byte) v; }
    }

    void setMonitorDevice(Device device);

    /** pushes the scene's setting to the device after it was bound */
    void configDeviceAfterBindSync();

    void queryDeviceLine(String deviceId, short deviceType);

    void workModeGetSyn();

    /**
     * Returns a NoxWorkMode directly, while workModeGet and workModeGetSyn return nothing.
     */
    NoxWorkMode getCacheWorkWork();

    /**
     * Returns its CallbackData directly instead of through a registered callback, as do
     * lightNightSetSync and sceneConfigSetSync.
     */
    CallbackData updateStatusGet();

    void logGet();

    void recoveryMode(RecoveryMode mode);

    void netSet();

    /**
     * The no-argument netSet takes no server details, while this one gives net type, address, port
     * and an extra string.
     */
    void netSet(ServerNetType type, String address, int port, String extra);

    void lightSoundTutorialSet(String tutorial);

    void buttonFuctionSet(boolean first, boolean second, boolean third);

    void gestrureSet(List<Nox2GestureItem> items);

    // light
    void preview(byte statusFlag, byte gallery, byte currentGallery);

    void lightOpen(NoxLight light);

    void lightClose(NoxLight light);

    void lightColorSet(NoxLight light);

    void lightBrightness(NoxLight light);

    void lightNightSet(NoxLight light);

    CallbackData lightNightSetSync(NoxLight light);

    void gestureLightListSet(List<NoxLight> lights);

    // sleep aid
    void sleepAidStart(SleepSceneConfig sceneConfig);

    void sleepAidStop(boolean withCallback);

    void sleepAidPause();

    void sleepAidResume();

    void sleepAidControl(byte lightCtrl, byte musicCtrl);

    void sleepAidIsRunning();

    /**
     * Boolean form of sleepAidIsRunning, which returns nothing.
     */
    boolean sleepAidIsRunningSync();

    boolean sleepAidIsSmartStop();

    // aroma
    void aromatherapyStart(SleepAidCtrlMode mode, AromatherapySpeed speed);

    void aromatherapyStop(SleepAidCtrlMode mode);

    void aromatherapyTimerSet(AromatherapyTimeCmd cmd, List<AromathrapyTimer> configs);

    void onekeyOpen(SleepAidCtrlMode mode, AromatherapySpeed speed, NoxLight light);

    void onekeyClose(SleepAidCtrlMode mode);

    // music
    void musicStart(Music music);

    /**
     * musicStart and musicStop also have shorter overloads without the mode, and musicStop also
     * has one without withCallback.
     */
    void musicStart(Music music, SleepAidCtrlMode mode);

    void musicStop(Music music);

    void musicStop(Music music, boolean withCallback);

    void musicStop(Music music, boolean withCallback, SleepAidCtrlMode mode);

    void musicPause(Music music);

    void musicVolumeSet(Music music);

    void musicPlayModeSet(Music music);

    void musicListSet(Music music);

    void musicPlayPre();

    void musicPlayNext();

    void musicPlayStateGet();

    boolean musicIsPlaying(Music.MusicType type);

    void musicDownload(SleepMusic music);

    void musicDelete(Music music);

    void bluthoothPlayModeControl(boolean controlFlag);

    void gestureAlbumListSet(List<Music> musics);

    void gestureAlbumListGet();

    // scenes
    void sceneStart(int type, boolean resetData, SceneConfig config);

    /**
     * Boolean form of sceneStart with the same arguments.
     */
    boolean sceneStartSyn(int type, boolean resetData, SceneConfig config);

    void sceneStop(int type);

    void scenePause(long seqid);

    void sceneResume(long seqid);

    void sceneDelete(int type);

    void sceneConfigSet(SceneConfig config);

    /**
     * List form of sceneConfigSet; the parameter is declared as ArrayList, not List.
     */
    void sceneConfigSet(ArrayList<SceneConfig> configs);

    CallbackData sceneConfigSetSync(SceneConfig config);

    void sceneSleepConfigSet(SleepSceneConfig config);

    void sceneLightingConfigSet(NoxLightingSceneConfig config);

    // alarms
    void alarmUpdate(List<SceneAlarmClock> clocks);

    void alarmStart(SceneAlarmClock clock);

    void alarmStop(SceneAlarmClock clock);

    void alarmEnable(SceneAlarmClock clock);

    void alarmDiable(SceneAlarmClock clock);

    void alarmPreview(SceneAlarmClock alarm);

    void alarmStopPreview();

    void alarmGet();
}
