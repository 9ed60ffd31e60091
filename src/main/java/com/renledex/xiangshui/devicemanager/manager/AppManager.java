/*
 * Runs the phone itself as a device manager with no link to open, so the connection methods only
 * report CONNECTED. Monitoring works as a pipeline. collectStart resets the counters and registers
 * for accelerometer events. onSensorChanged counts moves and lets closeMinutes push one count per
 * elapsed minute into mMotion. stopSleep unregisters, flushes the minutes and turns them into a
 * PhoneAlgorithmOut kept in mAlgorithOut, which downHistory and upLoadHistory then consume once on
 * the shared executor. Music calls go through one MusicPlayer, whose state changes come back
 * through onStateChange, and alarms go to the local store in AlarmUtils. Every result leaves
 * through callback.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;

import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ClientAnalyzeData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.MusicPlayer;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.IAlarmManager;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.jni.AlgorithmUtils;
import com.renledex.xiangshui.jni.phone.PhoneAlgorithmOut;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机作为设备（类型 -1），始终处于连接状态：
 * 监测——用加速度传感器记下每分钟的体动次数，停止时交给算法生成报告，同步时保存并上传；
 * 播放——用 MusicPlayer 播放助眠音乐（音量跟随系统媒体音量）；闹钟保存在本地。
 * 结果：9001 播放状态，9002 停止，9004 下载进度，9007 列表设置，10003/10004 监测开始/停止，5001..5003 闹钟。
 */
public class AppManager extends DeviceManager implements IAlarmManager, MusicPlayer.OnStateChangeListener, SensorEventListener {
    private static AppManager sManager;
    /** 本次手机监测的开始时间（秒） */
    private static int mMonitorStartTime;
    /** 两次加速度之差超过它（m/s²）记一次体动 */
    private static final float MOVE_THRESHOLD = 0.3f;

    /**
     * The shared MusicPlayer from getsInstance, with this manager as its state listener.
     */
    private final MusicPlayer mPlayer;
    /**
     * The album last given to musicListSet or musicStart; musicStart with null and sleepAidResume
     * play from it.
     */
    private Music mMusic;
    private PhoneAlgorithmOut mAlgorithOut;
    private boolean mCollecting;
    /**
     * One entry per completed minute of monitoring, in order, each holding that minute's move
     * count; AlgorithmUtils.phone receives it as an int array.
     */
    private final List<Integer> mMotion = new ArrayList<Integer>();
    /**
     * Moves counted in the minute still running.
     */
    private int mMinuteMoves;
    /**
     * Wall-clock end, in ms, of the running minute; it advances in 60000 steps, so minutes stay
     * aligned to the start.
     */
    private long mMinuteEnd;
    /**
     * -1 means no sample yet; a magnitude is never negative, so the first sample only sets the
     * baseline and is never counted as a move.
     */
    private float mLastAcc = -1;

    /**
     * Lazy singleton under the class lock; only the first call's Context is used, and later calls
     * get the same instance.
     */
    public static synchronized AppManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new AppManager(context);
        }
        return sManager;
    }

    private AppManager(Context context) {
        super(context);
        mPlayer = MusicPlayer.getsInstance(mContext, this);
    }

    public static int getmMonitorStartTime() {
        return mMonitorStartTime;
    }

    public PhoneAlgorithmOut getmAlgorithOut() {
        return mAlgorithOut;
    }

    // ---------- 连接：手机总是可用 ----------

    @Override
    public void connectDevice() {
        // Reports CONNECTED on every call, so registered callbacks hear it even when already
        // connected.
        onStateChangeCallBack(CONNECTION_STATE.CONNECTED);
    }

    @Override
    public void connectDevice(Device device) {
        setDevice(device);
        connectDevice();
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public CONNECTION_STATE getConnectionState() {
        return CONNECTION_STATE.CONNECTED;
    }

    /** 手机没有要断开的连接 */
    @Override
    public void disconnect() {
    }

    /** 手机无需登录 */
    @Override
    protected boolean login() {
        return true;
    }

    /** 手机没有要在绑定后下发的配置 */
    @Override
    public void configDeviceAfterBindSync() {
    }

    @Override
    public void release() {
        // Stops monitoring first so a report is still built from the recorded minutes, without a
        // 10004 callback.
        stopSleep(false);
        mPlayer.stop();
        mMusic = null;
        super.release();
    }

    private void callback(int type, boolean success, Object result) {
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        cd.setDeviceType((short) -1);
        cd.setType(type);
        // Status is 0 for success and 1 for failure, and the device type is always -1 here.
        cd.setStatus(success ? 0 : 1);
        cd.setResult(result);
        dataCallback(cd);
    }

    // ---------- 监测 ----------

    public boolean getCollectStatus() {
        return mCollecting;
    }

    /** 开始监测：每分钟记一次体动次数 */
    public void collectStart() {
        // A second call while collecting keeps the running data and only repeats the 10003 reply.
        if (!mCollecting) {
            mMotion.clear();
            mMinuteMoves = 0;
            mLastAcc = -1;
            // Drops any earlier report, so a stop with under a minute of data leaves none.
            mAlgorithOut = null;
            mMonitorStartTime = TimeUtill.getCurrentTimeInt();
            mMinuteEnd = System.currentTimeMillis() + 60000;
            SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Without an accelerometer, collection still starts; no events arrive, so stopSleep
            // records every elapsed minute as 0.
            if (sensor != null) {
                sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            mCollecting = true;
            LogUtil.log(TAG + " collectStart start:" + mMonitorStartTime + ",sensor:" + sensor);
        }
        // Always reports success, whether or not a sensor exists.
        callback(10003, true, true);
    }

    /**
     * 停止监测并用记录的体动生成报告（getmAlgorithOut）。
     *
     * @return 是否生成了报告（至少监测了一分钟）
     */
    public boolean stopSleep(boolean withCallback) {
        boolean made = false;
        if (mCollecting) {
            ((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            mCollecting = false;
            // Flushes only whole minutes, so moves in the unfinished last minute are dropped.
            // Started at T and stopped at T+150 s, mMotion gets the minutes ending at T+60 and
            // T+120, and the last 30 s are lost.
            closeMinutes(System.currentTimeMillis());
            int[] motion = new int[mMotion.size()];
            for (int i = 0; i < motion.length; i++) {
                motion[i] = mMotion.get(i);
            }
            // Under a full minute the array is empty, no report is built, and made stays false.
            if (motion.length > 0) {
                // The time-zone value is multiplied by 3600, so 8 becomes 28800 seconds.
                mAlgorithOut = AlgorithmUtils.phone(mMonitorStartTime, (int) (TimeUtill.getTimeZone() * 3600), motion);
                made = true;
            }
            LogUtil.log(TAG + " stopSleep minutes:" + motion.length + ",out:" + mAlgorithOut);
        }
        // The callback fires even when nothing was collecting, then with false.
        if (withCallback) {
            callback(10004, true, made);
        }
        return made;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // Compares magnitudes of the whole vector, not single axes. At rest it is about 9.8, and a
        // next sample of 10.2 differs by 0.4, which is above the threshold, so one move is
        // counted.
        float acc = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        if (mLastAcc >= 0 && Math.abs(acc - mLastAcc) > MOVE_THRESHOLD) {
            mMinuteMoves++;
        }
        mLastAcc = acc;
        // Runs after counting, so a move in the first event past a minute's end is credited to the
        // minute just closed.
        closeMinutes(System.currentTimeMillis());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** 把已经结束的分钟记入体动数组（没有传感器事件的分钟记 0） */
    private void closeMinutes(long now) {
        // Loops instead of checking once: three minutes without events add the pending count and
        // then zeros, as in [n, 0, 0].
        while (now >= mMinuteEnd) {
            mMotion.add(mMinuteMoves);
            mMinuteMoves = 0;
            mMinuteEnd += 60000;
        }
    }

    /** 同步报告：场景未进行时先结束监测，然后保存并上传手机生成的报告 */
    public void downHistory(int start, int end, final Handler handler) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // start and end are ignored. A report is made here only if none is waiting and no
                // scene runs, so monitoring under a running scene keeps going.
                if (mAlgorithOut == null && !GlobalInfo.getSceneStatus()) {
                    stopSleep(false);
                }
                // Runs on sTheadExecutor, off the caller's thread.
                upLoadHistory(device == null ? null : device.deviceId, null, null, null, null, handler);
            }
        });
    }

    /**
     * 保存并上传手机生成的报告，环境数组可为空。完成后 handler 收到 0（arg1 已处理条数，arg2 总条数）。
     */
    public void upLoadHistory(String deviceId, int[] temp, int[] humidity, int[] noise, int[] light, Handler handler) {
        // Takes the report and clears the field first, so a report is saved and uploaded only
        // once; a second call finds null and reports 0.
        PhoneAlgorithmOut out = mAlgorithOut;
        int count = 0;
        if (out != null) {
            mAlgorithOut = null;
            new ClientAnalyzeData().analyzeAppRealData(mMonitorStartTime, GlobalInfo.user.getUserId(), deviceId, out,
                    temp, humidity, noise, light);
            count = 1;
        }
        if (handler != null) {
            // arg1 and arg2 are both 1 when a report was handled and both 0 otherwise.
            handler.obtainMessage(0, count, count).sendToTarget();
        }
    }

    // ---------- 播放 ----------

    @Override
    public void onStateChange(MusicPlayer.MusicPlayState state) {
        // Success is false only for INVALID, and the result is true only while PLAYING.
        callback(9001, state != MusicPlayer.MusicPlayState.INVALID, state == MusicPlayer.MusicPlayState.PLAYING);
    }

    public boolean musicIsPlaying(Music.MusicType type) {
        MusicPlayer.MusicPlayState state = mPlayer.getPlayState();
        // type is ignored; PREPARE counts as playing, so a track still loading is not started
        // again.
        return state == MusicPlayer.MusicPlayState.PLAYING || state == MusicPlayer.MusicPlayState.PREPARE;
    }

    public void musicListSet(Music music) {
        mMusic = music;
        mPlayer.musicListSet(music);
        callback(9007, true, true);
    }

    public void musicPlayModeSet(Music music) {
        // Unlike musicListSet, it neither keeps mMusic nor sends 9007.
        mPlayer.musicListSet(music);
    }

    /** 播放专辑当前位置的音乐；id 1 为内置的默认助眠音乐 */
    public void musicStart(Music music) {
        // With null, the last album is replayed; with no album at all, nothing happens and no
        // callback is sent.
        if (music != null) {
            mMusic = music;
            mPlayer.musicListSet(music);
        }
        if (mMusic == null) {
            return;
        }
        SleepMusic track = null;
        if (!mMusic.sleepMusicList.isEmpty()) {
            // An out-of-range position falls back to the first track, so curPosition 5 in a
            // 3-track list plays track 0; non-album configs always use 0.
            int pos = mMusic.musicFromConfig instanceof Music.MusicFromConfigAlbum
                    ? ((Music.MusicFromConfigAlbum) mMusic.musicFromConfig).curPosition : 0;
            track = mMusic.sleepMusicList.get(pos >= 0 && pos < mMusic.sleepMusicList.size() ? pos : 0);
        }
        // An empty list also plays the built-in music.
        if (track == null || track.id == 1) {
            mPlayer.playDefaultSleepAidMusic();
        } else if (track.isLoaded()) {
            mPlayer.play(Constants.MUSIC_DIR + track.id);
        } else {
            // A track not downloaded yet reports a failed 9001 and plays nothing.
            callback(9001, false, false);
        }
    }

    public void musicStop(Music music) {
        musicStop(music, true);
    }

    public void musicStop(Music music, boolean withCallback) {
        // Whatever MusicPlayer.stop returns becomes the 9002 result.
        boolean stopped = mPlayer.stop();
        if (withCallback) {
            callback(9002, true, stopped);
        }
    }

    public void musicPlayPre() {
        mPlayer.playPre();
    }

    public void musicPlayNext() {
        mPlayer.playNext();
    }

    /** 音量 1..16 换算成系统媒体音量 */
    public void musicVolumeSet(Music music) {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Maps 1..16 proportionally onto 0..max with integer division. With max 15, volume 16
        // gives 15*15/16 = 14 and volume 1 gives 0; out-of-range input is clamped to 0..max.
        int volume = Math.max(0, Math.min(max, (music.voloume - 1) * max / 16));
        // Flag 0 sets the volume without showing the system volume UI.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /** 停止播放并忘掉当前音乐 */
    public void clearPlayingMusic() {
        mPlayer.stop();
        mMusic = null;
    }

    /** 当前音乐没在播放时接着播放 */
    public void sleepAidResume() {
        // Passing a null type is harmless, because musicIsPlaying ignores it.
        if (mMusic != null && !musicIsPlaying(null)) {
            musicStart(mMusic);
        }
    }

    /** 应用场景的助眠配置（apply 为 true 时）：关闭音乐的配置停止播放，否则设置其音量 */
    public void resetSleepAidConfig(SleepSceneConfig config, boolean apply) {
        if (!apply || config == null || config.music == null) {
            return;
        }
        // A flag of 0 stops without a callback; any other value keeps playing and only sets the
        // volume.
        if (config.music.musicOpenFlag == 0) {
            musicStop(null, false);
        } else {
            musicVolumeSet(config.music);
        }
    }

    /** 下载音乐到 MUSIC_DIR/id，进度以 9004（结果为该 SleepMusic）回调 */
    public void musicDownload(final SleepMusic music) {
        // The first 9004, with 0, goes out on the caller's thread before the download starts.
        music.loadProgress = 0;
        callback(9004, true, music);
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(Constants.MUSIC_DIR, String.valueOf(music.id));
                try {
                    file.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(music.fileUrl).openConnection();
                    // Uses the server's Content-Length when known, else music.size; if neither is
                    // positive, progress stays 0 until the download finishes.
                    int total = conn.getContentLength() > 0 ? conn.getContentLength() : music.size;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int n, done = 0, reported = 0;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        // Capped at 99, so 100 is reported only after the file is written and the
                        // id is listed as downloaded.
                        int progress = total > 0 ? Math.min(99, done * 100 / total) : 0;
                        // Reports in steps of at least 5 points: progress 3 is skipped, 7 is
                        // reported, and the next report comes at 12 or later.
                        if (progress >= reported + 5) {
                            reported = music.loadProgress = progress;
                            callback(9004, true, music);
                        }
                    }
                    out.close();
                    in.close();
                    SleepMusic.downedIdList.add(music.id);
                    music.loadProgress = 100;
                    callback(9004, true, music);
                } catch (Exception e) {
                    LogUtil.logE(TAG + " musicDownload fail:" + music + "," + e);
                    // Removes the partial file, and -2 in loadProgress marks the failure.
                    file.delete();
                    music.loadProgress = -2;
                    callback(9004, false, music);
                }
            }
        });
    }

    // ---------- 闹钟（保存在本地） ----------

    @Override
    public void alarmAdd(SceneAlarmClock clock) {
        List<SceneAlarmClock> list = AlarmUtils.alarmGetLocal();
        list.add(clock);
        // Appends to the full stored list and rewrites it; success is whatever alarmInitLocal
        // returns.
        callback(5001, AlarmUtils.alarmInitLocal(list), clock);
    }

    @Override
    public void alarmUpdate(SceneAlarmClock clock) {
        callback(5002, AlarmUtils.alarmUpdateLocal(clock), clock);
    }

    @Override
    public void alarmDelete(SceneAlarmClock clock) {
        callback(5003, AlarmUtils.alarmDeleteLocal(clock), clock);
    }

    @Override
    public void alarmReset(List<SceneAlarmClock> clocks) {
        // Removes only alarms of type -1, keeps the rest, appends the new clocks and rewrites the
        // list, without any callback.
        AlarmUtils.alarmDeleteLocalByType((short) -1);
        List<SceneAlarmClock> list = AlarmUtils.alarmGetLocal();
        list.addAll(clocks);
        AlarmUtils.alarmInitLocal(list);
    }

    @Override
    public void alarmClear() {
        // Clears only alarms of type -1, without any callback.
        AlarmUtils.alarmDeleteLocalByType((short) -1);
    }
}
