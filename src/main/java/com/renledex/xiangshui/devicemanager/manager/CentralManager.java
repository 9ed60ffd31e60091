/*
 * Serves as the single manager of one scene: one instance per scene id wraps the managers of the
 * scene's monitor, sleep-aid and alarm devices. Each call looks those managers up through
 * SceneUtils. The first time a manager is seen it is registered with mForward, which passes its
 * state and data callbacks on to the callbacks registered here. Connection calls fan out to the
 * managers that need a direct link. Music, scene and report calls go to the Nox when there is one,
 * and to AppManager otherwise. release detaches every manager and removes the instance from
 * sManagers, so the next getInstance builds a new one.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.Handler;

import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一个场景的设备合在一起：监测、助眠与闹钟设备各自的管理器（由 SceneUtils 按场景取得）。
 * 注册在这里的回调收到这些管理器的全部状态与数据回调（状态回调带发出它的管理器）。
 * 有 Nox1（socket）时监测设备经它转发，不直接连接；手机播放音乐时（手机助眠或 PlayWay.PHONE）音乐指令交给 AppManager。
 */
public class CentralManager extends DeviceManager {
    /**
     * Instances by scene id. It is read and written only under the class lock, which getInstance
     * and release both take.
     */
    private static final Map<Integer, CentralManager> sManagers = new HashMap<Integer, CentralManager>();

    private final int mSceneId;
    private Music mCurSleepAidAlbumMusic;
    /**
     * Managers already given mForward. It is a set so each manager is registered once, and it is
     * guarded by its own lock.
     */
    private final Set<DeviceManager> mLinked = new HashSet<DeviceManager>();
    /**
     * Keeps registration order for delivery. Registering the same callback again only replaces its
     * sender.
     */
    private final LinkedHashMap<BaseCallback, String> mCallbacks = new LinkedHashMap<BaseCallback, String>();

    /** 把各设备管理器的回调转给注册在这里的回调 */
    private final BaseCallback mForward = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
            // Iterates a snapshot, so a callback may unregister itself during delivery.
            for (BaseCallback cb : callbacks()) {
                cb.onStateChange(manager, sender, state);
            }
        }

        @Override
        public void onDataCallback(CallbackData cd) {
            dataCallback(cd);
        }
    };

    public static synchronized CentralManager getInstance(Context context, int sceneId) {
        CentralManager m = sManagers.get(sceneId);
        if (m == null) {
            m = new CentralManager(context, sceneId);
            sManagers.put(sceneId, m);
        }
        return m;
    }

    private CentralManager(Context context, int sceneId) {
        super(context);
        mSceneId = sceneId;
    }

    // ---------- 场景的设备 ----------

    private DeviceManager manager(short deviceType) {
        // No device of that type means no manager, and null is returned.
        Device d = SceneUtils.getDevice(deviceType);
        DeviceManager m = d == null ? null : DeviceManager.getManager(mContext, d);
        boolean added;
        synchronized (mLinked) {
            // add returns false for a manager already in the set, so mForward is registered only
            // once per manager.
            added = m != null && mLinked.add(m);
        }
        if (added) {
            m.registCallBack(mForward, TAG);
        }
        // On every lookup the Nox is given the scene's current monitor device.
        if (m instanceof INoxManager) {
            ((INoxManager) m).setMonitorDevice(getMonitorDevice());
        }
        return m;
    }

    public DeviceManager getMonitorManager() {
        return manager(SceneUtils.getMonitorDeviceType(mSceneId));
    }

    public DeviceManager getSleepAidManager() {
        return manager(SceneUtils.getSleepHelpDeviceType(mSceneId));
    }

    public DeviceManager getAlarmManager() {
        return manager(SceneUtils.getAlarmDeviceType(mSceneId));
    }

    public Device getMonitorDevice() {
        return SceneUtils.getDevice(SceneUtils.getMonitorDeviceType(mSceneId));
    }

    public Device getSleepAidDevice() {
        return SceneUtils.getDevice(SceneUtils.getSleepHelpDeviceType(mSceneId));
    }

    /** 场景的设备即其监测设备 */
    @Override
    public Device getDevice() {
        return getMonitorDevice();
    }

    @Override
    public short getDeviceType() {
        Device d = getMonitorDevice();
        return d == null ? 0 : d.deviceType;
    }

    /** 助眠（或闹钟）设备中的 Nox */
    private INoxManager nox() {
        DeviceManager m = getSleepAidManager();
        // The sleep-aid manager is tried first and the alarm manager second; null if neither is a
        // Nox.
        if (!(m instanceof INoxManager)) {
            m = getAlarmManager();
        }
        return m instanceof INoxManager ? (INoxManager) m : null;
    }

    /** 经云端 socket 连接的 Nox1，场景的监测设备经它转发 */
    private NoxManager nox1() {
        INoxManager m = nox();
        return m instanceof NoxManager ? (NoxManager) m : null;
    }

    /** 直接连接的监测设备（有 Nox1 时除手机外的监测设备经它转发，返回 null） */
    private DeviceManager directMonitor() {
        DeviceManager m = getMonitorManager();
        // A phone monitor stays direct even with a Nox1.
        return nox1() != null && !(m instanceof AppManager) ? null : m;
    }

    /** 需要直接连接的管理器 */
    private List<DeviceManager> managers() {
        List<DeviceManager> list = new ArrayList<DeviceManager>();
        // One device can fill several roles. Nulls and repeats are skipped, so each manager is
        // connected or released once per call.
        for (DeviceManager m : new DeviceManager[]{directMonitor(), getSleepAidManager(), getAlarmManager()}) {
            if (m != null && !list.contains(m)) {
                list.add(m);
            }
        }
        return list;
    }

    // ---------- 连接与回调 ----------

    @Override
    public void connectDevice() {
        for (DeviceManager m : managers()) {
            if (!m.isConnected()) {
                m.connectDevice();
            }
        }
    }

    @Override
    public void connectDevice(Device device) {
        IDeviceManager m = DeviceManager.getManager(mContext, device);
        if (m != null) {
            m.connectDevice();
        }
    }

    @Override
    public void disconnect() {
        for (DeviceManager m : managers()) {
            m.disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        // True for an empty list.
        for (DeviceManager m : managers()) {
            if (!m.isConnected()) {
                return false;
            }
        }
        return true;
    }

    /** 全部已连接为 CONNECTED，有正在连接的为 CONNECTING，否则 DISCONNECT */
    @Override
    public CONNECTION_STATE getConnectionState() {
        // CONNECTING wins over DISCONNECT in any order. Example: disconnected, then scanning gives
        // DISCONNECT, then CONNECTING. An empty list gives CONNECTED.
        CONNECTION_STATE state = CONNECTION_STATE.CONNECTED;
        for (DeviceManager m : managers()) {
            CONNECTION_STATE s = m.getConnectionState();
            if (s == CONNECTION_STATE.CONNECTING || s == CONNECTION_STATE.SCANNING) {
                state = CONNECTION_STATE.CONNECTING;
            } else if (!m.isConnected() && state == CONNECTION_STATE.CONNECTED) {
                state = CONNECTION_STATE.DISCONNECT;
            }
        }
        return state;
    }

    /** 各设备由自己的管理器登录 */
    @Override
    protected boolean login() {
        return isConnected();
    }

    @Override
    public void configDeviceAfterBindSync() {
        for (DeviceManager m : managers()) {
            m.configDeviceAfterBindSync();
        }
    }

    @Override
    public synchronized void registCallBack(BaseCallback callback, String sender) {
        if (callback != null) {
            mCallbacks.put(callback, sender);
            // The latest sender becomes this manager's sender, which sceneResult puts on its
            // results.
            this.sender = sender;
        }
    }

    @Override
    public synchronized void unRegistCallBack(BaseCallback callback) {
        mCallbacks.remove(callback);
    }

    private synchronized List<BaseCallback> callbacks() {
        return new ArrayList<BaseCallback>(mCallbacks.keySet());
    }

    @Override
    protected void dataCallback(CallbackData data) {
        for (BaseCallback cb : callbacks()) {
            cb.onDataCallback(data);
        }
    }

    /** 退出登录：释放场景的设备，下次取得的是新的场景管理器 */
    @Override
    public void release() {
        List<DeviceManager> linked;
        synchronized (mLinked) {
            // The set is copied and cleared under its lock; the managers are released outside it.
            linked = new ArrayList<DeviceManager>(mLinked);
            mLinked.clear();
        }
        for (DeviceManager m : linked) {
            m.unRegistCallBack(mForward);
            m.release();
        }
        synchronized (this) {
            mCallbacks.clear();
        }
        mCurSleepAidAlbumMusic = null;
        // Holders of this instance can still call it, but getInstance now creates a fresh one for
        // the scene.
        synchronized (CentralManager.class) {
            sManagers.remove(mSceneId);
        }
    }

    // ---------- 音乐 ----------

    public Music getCurSleepAidAlbumMusic() {
        return mCurSleepAidAlbumMusic;
    }

    public void setCurSleepAidAlbumMusic(Music music) {
        mCurSleepAidAlbumMusic = music;
    }

    /** 音乐由手机播放：助眠设备是手机（或没有 Nox），或当前专辑的播放方式是 PHONE */
    public boolean isMusicPhonePlay() {
        return nox() == null || getSleepAidManager() instanceof AppManager
                || (mCurSleepAidAlbumMusic != null && mCurSleepAidAlbumMusic.playWay == Music.PlayWay.PHONE);
    }

    private AppManager app() {
        return AppManager.getInstance(mContext);
    }

    public boolean musicIsPlaying(Music.MusicType type) {
        // When isMusicPhonePlay is false, nox() cannot be null, because a null Nox makes it true.
        // The same holds for the music methods below.
        return isMusicPhonePlay() ? app().musicIsPlaying(type) : nox().musicIsPlaying(type);
    }

    public void musicStart(Music music, INoxManager.SleepAidCtrlMode mode) {
        if (isMusicPhonePlay()) app().musicStart(music);
        else nox().musicStart(music, mode);
    }

    public void musicStop(Music music, boolean withCallback) {
        if (isMusicPhonePlay()) app().musicStop(music, withCallback);
        else nox().musicStop(music, withCallback);
    }

    public void musicStop(Music music, boolean withCallback, INoxManager.SleepAidCtrlMode mode) {
        if (isMusicPhonePlay()) app().musicStop(music, withCallback);
        else nox().musicStop(music, withCallback, mode);
    }

    public void musicPlayPre() {
        if (isMusicPhonePlay()) app().musicPlayPre();
        else nox().musicPlayPre();
    }

    public void musicPlayNext() {
        if (isMusicPhonePlay()) app().musicPlayNext();
        else nox().musicPlayNext();
    }

    public void musicListSet(Music music) {
        if (isMusicPhonePlay()) app().musicListSet(music);
        else nox().musicListSet(music);
    }

    public void musicPlayModeSet(Music music) {
        if (isMusicPhonePlay()) app().musicPlayModeSet(music);
        else nox().musicPlayModeSet(music);
    }

    public void musicVolumeSet(Music music) {
        if (isMusicPhonePlay()) app().musicVolumeSet(music);
        else nox().musicVolumeSet(music);
    }

    public void musicDownload(SleepMusic music) {
        if (isMusicPhonePlay()) app().musicDownload(music);
        else nox().musicDownload(music);
    }

    /** 停止助眠：手机播放时停止音乐 */
    public void sleepAidStop(boolean withCallback) {
        INoxManager nox = nox();
        // The else branch also covers a scene without a Nox.
        if (nox != null && !isMusicPhonePlay()) nox.sleepAidStop(withCallback);
        else app().musicStop(null, withCallback);
    }

    // ---------- 场景、实时数据、报告 ----------

    /** 场景的助眠配置下发到助眠设备（手机则直接应用） */
    public void sceneConfigSet(SleepSceneConfig config) {
        INoxManager nox = nox();
        // Without a Nox, the phone applies the config itself.
        if (nox != null) nox.sceneConfigSet(config);
        else app().resetSleepAidConfig(config, true);
    }

    /**
     * 开始场景（6000，结果为场景 id）：先让直接连接的监测设备开始监测；有 Nox 时由它带助眠配置开始场景，
     * 否则按助眠配置由手机播放当前专辑。
     */
    public void sceneStart(final int sceneId) {
        // nox and monitor are looked up on the calling thread, before the task runs.
        final INoxManager nox = nox();
        final DeviceManager monitor = directMonitor();
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                if (monitor instanceof AppManager) {
                    ((AppManager) monitor).collectStart();
                } else if (monitor instanceof IMonitorManager && monitor != nox) {
                    ok = ((IMonitorManager) monitor).collectStartSyn();
                }
                SleepSceneConfig config = SceneUtils.getSleepSceneConfig();
                // mStart is set only without a Nox and after a successful monitor start. The OR
                // keeps an earlier true.
                GlobalInfo.mStart |= ok && nox == null; // the phone's alarm runs with the scene it starts
                if (ok && nox != null) {
                    // On the Nox path no 6000 result is sent from here.
                    nox.sceneStart(sceneId, true, config);
                    return;
                }
                // Phone music starts only if the config has music on (flag 1) and an album is set.
                if (ok && config.music.musicOpenFlag == 1 && mCurSleepAidAlbumMusic != null) {
                    app().musicStart(mCurSleepAidAlbumMusic);
                }
                // Status 0 on success, 1 when the monitor did not start.
                sceneResult(6000, ok, sceneId);
            }
        });
    }

    /** 结束场景（6003，结果为场景 id）：先停止直接连接的监测设备（手机生成报告）；有 Nox 时由它结束，否则停止手机音乐 */
    public void sceneStop(final int sceneId) {
        final INoxManager nox = nox();
        final DeviceManager monitor = directMonitor();
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                if (monitor instanceof AppManager) {
                    ((AppManager) monitor).stopSleep(true);
                } else if (monitor instanceof IMonitorManager && monitor != nox) {
                    ok = ((IMonitorManager) monitor).collectStopSyn();
                }
                // On the Nox path this returns without a 6003 result, and a failed monitor stop is
                // not reported from here.
                if (nox != null) {
                    nox.sceneStop(sceneId);
                    return;
                }
                // Phone music is stopped without its own callback; the 6003 result follows.
                app().musicStop(null, false);
                sceneResult(6003, ok, sceneId);
            }
        });
    }

    private void sceneResult(int type, boolean success, int sceneId) {
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        cd.setType(type);
        cd.setStatus(success ? 0 : 1);
        cd.setResult(sceneId);
        dataCallback(cd);
    }

    /** 查看监测设备的实时数据（有 Nox1 时经它转发） */
    public void realDataView() {
        NoxManager nox1 = nox1();
        DeviceManager monitor = getMonitorManager();
        if (nox1 != null) nox1.realDataView();
        else if (monitor instanceof IMonitorManager) ((IMonitorManager) monitor).realDataView();
    }

    /** 查询设备是否在线（1025），由 Nox 回答 */
    public void queryDeviceLine(String deviceId, short deviceType) {
        INoxManager nox = nox();
        if (nox != null) {
            nox.queryDeviceLine(deviceId, deviceType);
        }
    }

    /** 闹钟列表保存到本地 */
    public void alarmReset(List<SceneAlarmClock> clocks) {
        // Only the local list is updated; nothing is sent to the devices.
        AlarmUtils.alarmInitLocal(clocks);
    }

    /** 同步 [start, end] 的报告：有 Nox1 时由它同步，手机监测由 AppManager 生成，其余由监测设备下载 */
    public void downHistory(int start, int end, Handler handler) {
        NoxManager nox1 = nox1();
        DeviceManager monitor = getMonitorManager();
        // The order decides the source: Nox1, then the phone, then the monitor device. When none
        // applies, the handler gets message 100.
        if (nox1 != null) nox1.downHistory(start, end, handler);
        else if (monitor instanceof AppManager) ((AppManager) monitor).downHistory(start, end, handler);
        else if (monitor instanceof IMonitorManager) ((IMonitorManager) monitor).downHistory(start, end, handler);
        else if (handler != null) handler.sendEmptyMessage(100);
    }
}
