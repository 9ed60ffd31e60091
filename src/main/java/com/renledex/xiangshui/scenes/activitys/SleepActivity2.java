/*
 * Runs the sleep screen shown while a sleep scene is active. It reads device roles, alarms and
 * scene state from SceneUtils and GlobalInfo, then renders three areas: a header describing the
 * monitoring device, a heart/breath or alarm-countdown panel, and a music player that sends every
 * command through centralManager. init builds views, image options, the manager and the album
 * config. onResume rebuilds the UI, registers mCallback and reconnects, and onPause unregisters it
 * again. Device events reach mCallback and are moved onto the UI thread with runOnUiThread, while
 * clockTask and SendVolumeTask run off the UI thread and report through mHandler or call
 * centralManager directly. The shared music object is re-fetched from centralManager in several
 * places and changed in place before it is handed back.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.receiver.SystemVolumeChangeReceiver;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.devices.activitys.SleepTimeActivity;
import com.renledex.xiangshui.scenes.HomeFragment2;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.music.MusicListAdapter;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.MyImageSpan;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.ScreenSizeUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.ThreadUtils;
import com.renledex.xiangshui.utils.TimeUtill;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 睡眠主页，这个类主要是根据设备SleepHelperDevice的工作情况来控制显示情况 通过centralManager来获取设备信息
 */

public class SleepActivity2 extends BaseActivity {
    /**
     * Intent extra read once in initIntent. When true, initMusicConfig re-sends the music list
     * even if music is already playing.
     */
    public static final String IS_INIT_MUSIC_LIST = "is_init_music_list";
    /**
     * Handler codes: the first makes mHandler build the album track list and call musicListSet,
     * and the next two carry countdown results from clockTask.
     */
    private static final int WHAT_MUSIC_LOADED = 1000;
    /**剩余睡眠时间更新标识*/
    private static final int WHAT_UPDATE_LEFT_SLEEP_TIME = 1001;
    /** 睡眠时长完成标识 */
    private static final int WHAT_SLEEP_TIME_OVER = 1002;

    /**
     * 未开启监控标识
     */
    private static final Object MONITOR_TAG_NONE = 0;

    /**
     * 未监控标识
     */
    private static final Object MONITOR_TAG_NOT_WORKING = 1;
    /**
     * 正在监控标识
     */
    private static final Object MONITOR_TAG_WORKING = 2;
    /**
     * 未连接设备标识
     */
    private static final Object MONITOR_TAG_NOT_CONNECTED = 3;


    /**
     * Refreshed on every initUI pass. onClick treats -1 as having no sleep-aid device, and
     * clockTask applies its work-mode override only when this equals 2.
     */
    private short sleepHelperDeviceType;

    /**
     * Refreshed on every initUI pass. It picks the header wording, the leave-bed text (3 selects
     * the pillow string) and the help-page key (22 selects its own key).
     */
    private short monitorDeviceType;

    /**
     * Loaded once in initData. initMusicStatusView starts it on relayoutMusicBg while music plays
     * and clears it otherwise.
     */
    private Animation animationMusicBg;

    private ImageView ivMusicBg;

    private ImageView ivMusicListControl;

    private TextView tvAlbumName;

    private TextView tvMusicName;

    /**
     * Belongs to the bottom sheet, not the activity layout. It is reassigned each time
     * showMusicListDialog inflates a new sheet and is null until the first open.
     */
    private SeekBar mSeekBarMusicVoiceSelect;//音量调节拖动条

    /**
     * Also taken from the current bottom sheet. onStopTrackingTouch swaps its icon between the
     * mute and normal images.
     */
    private ImageView ivMusicVoiceSetting;// 音量图标

    /**
     * Re-bound on every sheet open and refreshed by updatePlayModeUI whenever the play mode
     * toggles.
     */
    private TextView tvPlayMode;//音乐播放模式

    /**
     * 设置album类型音乐中的配置
     */
    private Music.MusicFromConfigAlbum albumConfig;//相册类型

    /**
     * Written only by mHandler with the hour part of the remaining-time string produced by
     * clockTask.
     */
    private TextView tvSleepHour;

    private TextView tvSleepMinute;

    /**
     * 心率值
     */
    private TextView tvHeartRate;

    /**
     * 呼吸率值
     */
    private TextView tvBreathRate;

    private ImageView ivPreMusic;

    private ImageView ivNextMusic;

    private ImageView ivSleepAidSetting;

    /**
     * Its tag is a guard. initMusicStatusView sets it to false while changing the checked state in
     * code, so onCheckedChangeListener ignores those changes.
     */
    private CheckBox tbPlay;

    /**
     * Its tag holds "setting", "nor" or "restartclock". A click on layout_clock_tips opens the
     * clock list only for the first two.
     */
    private TextView tvClockTips;

    private Button btnStartStop;

//   用于展示闹钟的layout
    private TextView noClockLayout;

//    心率呼吸的layout
    private View heartBreathLayout;

//    闹钟提示的layout
    private View clockTipsLayout;

    private View clockTimeLayout;

    private RelativeLayout relayoutMusicBg;

    /**
     * Shared with the dialog, the listeners and SendVolumeTask. It is replaced by notifyMusicInfo
     * and isShowUnloadToast with whatever centralManager returns, so it can become null at those
     * points.
     */
    private Music music;

    /**
     * A new receiver is created on each sheet open that shows the volume card. The old one is
     * unregistered first, and the last one is unregistered in onDestroy.
     */
    private SystemVolumeChangeReceiver mVolumeReceiver;

    /**
     * Null until the music sheet is first opened. Callbacks 9001 and 9004 refresh it only when
     * present.
     */
    private MusicListAdapter musicListAdapter;

    /**
     * Copied from the IS_INIT_MUSIC_LIST extra before initMusicConfig reads it.
     */
    private boolean isInitMusicList;

    /**
     * Counts time-tick broadcasts that triggered initUI. The receiver acts while the count is 0, 1
     * or 2, giving three refreshes, and WHAT_SLEEP_TIME_OVER resets it to 0 to allow three more.
     */
    private int timeTickCount = 0;
    /**
     * Fetched lazily inside getSystemVoloume each time the system volume is read.
     */
    private AudioManager mAudioManager;

    /**
     * The order matters. Views are found before anything touches them, centralManager is created
     * in initData before initMusicConfig uses it, and isInitMusicList is read before
     * initMusicConfig checks it.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sleep2);
        ButterKnife.inject(this);
        findView();
        initIntent();
        initData();
        initMusicConfig();
        initListener();
        // The device-status check runs only on a fresh start, not when the activity is rebuilt
        // from saved state.
        if (savedInstanceState == null) {
            SceneUtils.checkNoxStatus(SleepActivity2.this, null, true);
        }
    }

    /**
     * Image options for the cover art. Both memory and disk caches are on, and a corner radius of
     * 360 makes the cover look round.
     */
    private DisplayImageOptions options;

    /**
     * Assigned in initData. Every later music, connection and scene call goes through it, so
     * nothing may call it before init runs.
     */
    private CentralManager centralManager;

    private void initData() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        // The same argument 100 is passed to the SceneUtils lookups throughout this class, so all
        // of them work on one scene.
        centralManager = SceneUtils.getCenteralManager(this, 100);
        animationMusicBg = AnimationUtils.loadAnimation(this, R.anim.anim_music_bg);

    }

    private void initIntent() {
        // Defaults to false when the extra is absent.
        isInitMusicList = getIntent().getBooleanExtra(IS_INIT_MUSIC_LIST, false);
    }

    /**
     * 获取当前助眠音乐，有音乐列表时初始化相册配置并刷新显示，
     * 未在播放或需要初始化列表时设置音乐列表
     */
    private void initMusicConfig() {
         /*音乐设置*/
        music = centralManager.getCurSleepAidAlbumMusic();

        LogUtil.e(TAG,"获取音乐信息："+music);

        // With no music or an empty list nothing is set up and albumConfig stays null, so
        // showMusicListDialog and the list item listener both return early.
        if (music != null && music.sleepMusicList.size() > 0) {//如果有歌曲列表

            // albumConfig and music.musicFromConfig end up as the same object. Edits to
            // curPosition, playMode and the track lists therefore travel to centralManager inside
            // music.
            if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {//相册类型
                this.albumConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
            } else {
                albumConfig = new Music.MusicFromConfigAlbum();
                music.musicFromConfig = albumConfig;
            }

            music.musicType = Music.MusicType.SLEEP_HELPER;

            notifyMusicInfo();
            loadPlayerRightBg();

            //如果此时已经在播放音乐状态，则不设置音乐列表，直接通知播放状态
            LogUtil.e(TAG,"===音乐是否在播放===："+centralManager.musicIsPlaying(null));

            // The list is pushed through mHandler only when nothing is playing or the caller
            // forced it. For example, playing=true with the flag false skips musicListSet and
            // keeps the current playback settings.
            if (!centralManager.musicIsPlaying(null) || isInitMusicList) {
                mHandler.sendEmptyMessage(WHAT_MUSIC_LOADED);
            }
        }
    }

    private void loadPlayerRightBg() {
        // Skips loading when there is no music or no cover URL, leaving the previous image in
        // place.
        if (music == null || TextUtils.isEmpty(music.trackImgUrl))
            return;
        ImageLoader.getInstance().displayImage(music.trackImgUrl, ivMusicBg, options);
    }

    private void findView() {
        heartBreathLayout = findViewById(R.id.layout_heart_breath);
        noClockLayout = (TextView) findViewById(R.id.tv_no_clock);
        clockTimeLayout = findViewById(R.id.layout_sleep_time);
        tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
        tvBreathRate = (TextView) findViewById(R.id.tv_breath_rate);
        tvSleepHour = (TextView) findViewById(R.id.tv_sleep_hour);
        tvSleepMinute = (TextView) findViewById(R.id.tv_sleep_minute);
        clockTipsLayout = findViewById(R.id.layout_clock_tips);
        tvClockTips = (TextView) findViewById(R.id.tv_clock_tips);
        tvMusicName = (TextView) findViewById(R.id.tv_music_name);
        tvAlbumName = (TextView) findViewById(R.id.tv_album_name);
        ivPreMusic = (ImageView) findViewById(R.id.iv_pre);
        ivNextMusic = (ImageView) findViewById(R.id.iv_next);
        ivSleepAidSetting = (ImageView) findViewById(R.id.iv_sleep_aid_setting);
        tbPlay = (CheckBox) findViewById(R.id.tb_play);
        btnStartStop = (Button) findViewById(R.id.btn_start_stop);
        ivMusicListControl = (ImageView) findViewById(R.id.iv_music_list_control);
        ivMusicBg = (ImageView) findViewById(R.id.iv_music_bg);
        relayoutMusicBg = (RelativeLayout) findViewById(R.id.rl_music_bg);

        //非中文时调整无闹钟文字大小
        if (!LanguageUtil.getLanguageFromAssign(this).equals("zh-cn")) {
            noClockLayout.setTextSize(40);
        }
    }

    /**
     * The activity itself is the click listener for these views, so onClick's switch on view id
     * must list each id wired here.
     */
    private void initListener() {
        heartBreathLayout.setOnClickListener(this);//心率数据层
        noClockLayout.setOnClickListener(this);
        ivSleepAidSetting.setOnClickListener(this);
        clockTipsLayout.setOnClickListener(this);
        ivNextMusic.setOnClickListener(this);
        ivPreMusic.setOnClickListener(this);
        tbPlay.setOnCheckedChangeListener(onCheckedChangeListener);//音乐播放或停止
        btnStartStop.setOnClickListener(this);
        ivMusicListControl.setOnClickListener(this);//打开播放列表
        mHeaderView.setTitleClickListener(this);
        ivMusicBg.setOnClickListener(this);
        tvMusicName.setOnClickListener(this);
        // The receiver listens for the scene-stop action and the per-minute time tick. onDestroy
        // unregisters it, pairing with this registration.
        IntentFilter intentFilter = new IntentFilter("action_brocast_sevice_scene_stop");
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initUI runs on every resume, so returning from the clock or setting screens shows fresh
        // alarm and device data.
        initUI();
        LogUtil.log(TAG + " onResume centralManager:" + centralManager + ",sceneStatus:"
                + GlobalInfo.getSceneStatus());
        // Registered under TAG on resume and removed in onPause, so callbacks only reach this
        // screen while it is in the foreground.
        centralManager.registCallBack(mCallback, TAG);
        notifyMusicInfo();
        // Starts a reconnect whenever the manager is not connected. The result arrives later
        // through onStateChange.
        if (centralManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            centralManager.connectDevice();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops device callbacks while the screen is hidden. Events in that time are not replayed,
        // so onResume redraws from current state.
        centralManager.unRegistCallBack(mCallback);
    }

    //如果有闹钟设在当前时间和最近的闹钟时间的差值之后进行线程唤起
    private void initUI() {
        // Both device types are re-read on each pass because the scene's devices can change while
        // the screen is open.
        monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
        sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);


        initHeaderTitle();
        //如果场景已开启
        if (GlobalInfo.getSceneStatus()) {

            // Only a running scene changes the panels below. When the scene is off, the layout
            // keeps the state it already had.
            btnStartStop.setText(R.string.finish);

            // Only the first alarm in this list drives the tips text and the countdown.
            final ArrayList<SceneAlarmClock> clocks = SceneUtils.getShowAlarm(100, sleepHelperDeviceType);
            final int size = clocks.size();
            LogUtil.log(TAG + " initUI clock size:" + size + ",hasHeartBreathDevice:" + SceneUtils.hasHeartBreathDevice());


            //如果没闹钟设置并且没有心率呼吸显示源，显示无闹钟设置，去设置界面
            if (size <= 0 && !SceneUtils.hasHeartBreathDevice()) {
                noClockLayout.setVisibility(View.VISIBLE);
                noClockLayout.setText(R.string.nox_no_alarm);
                heartBreathLayout.setVisibility(View.GONE);
                clockTimeLayout.setVisibility(View.GONE);
                tvClockTips.setText(R.string.alarm_click_set);
                tvClockTips.setTag("setting");
            } else {
                //有心率呼吸显示源，显示心率呼吸
                if (SceneUtils.hasHeartBreathDevice()) {
                    noClockLayout.setVisibility(View.GONE);
                    heartBreathLayout.setVisibility(View.VISIBLE);
                    clockTimeLayout.setVisibility(View.GONE);

                    // The panel is first reset to dashes. Live values replace them when callback
                    // type 7 delivers real-time data.
                    centralManager.realDataView();
                    //初始化心率呼吸数据，加上null
                    initHeartBreathView(null);

                    if (size > 0) {

                        // An alarm whose deviceType is -1 shows a restart hint while
                        // GlobalInfo.mStart is false. Its tag "restartclock" makes a click do
                        // nothing.
                        if (clocks.get(0).deviceType == -1 && !GlobalInfo.mStart) {
                            tvClockTips.setText(R.string.alarm_restart);
                            tvClockTips.setTag("restartclock");
                        } else {
                            final SceneAlarmClock clock = clocks.get(0);
                            tvClockTips.setText(SleepUtil.getAlarmRange(clock));
                            tvClockTips.setTag("nor");
                        }

                    } else {
                        tvClockTips.setText(R.string.alarm_click_set);
                        tvClockTips.setTag("setting");
                    }
                } else {
                    //有闹钟，并且没有心率呼吸

                    LogUtil.log(TAG + " initUI clock:" + clocks.get(0) + ","
                            + "mStart:" + GlobalInfo.mStart);
                    // The same restart condition applies when there is no heart/breath source.
                    // Here the "no alarm" text also covers the panel.
                    if ((clocks.get(0)).deviceType == -1 && !GlobalInfo.mStart) {
                        noClockLayout.setVisibility(View.VISIBLE);
                        noClockLayout.setText(R.string.nox_no_alarm);
                        heartBreathLayout.setVisibility(View.GONE);
                        clockTimeLayout.setVisibility(View.GONE);
                        tvClockTips.setText(R.string.alarm_restart);
                        tvClockTips.setTag("restartclock");
                    } else {

                        //有闹钟没有心率呼吸显示条，又需要显示闹钟信息，就run新线程去显示剩余时间
                        noClockLayout.setVisibility(View.GONE);
                        clockTimeLayout.setVisibility(View.VISIBLE);
                        heartBreathLayout.setVisibility(View.GONE);

                        // Every pass through this branch submits clockTask again. All running
                        // copies share isClockTaskRun, so stopClock ends every loop.
                        ThreadUtils.executeNormalTask(clockTask);


                        final SceneAlarmClock clock = clocks.get(0);
                        tvClockTips.setText(SleepUtil.getAlarmRange(clock));
                        tvClockTips.setTag("nor");


                    }


                }
            }
        }
    }

    /**
     * Set true by clockTask and false by stopClock. mHandler drops countdown messages that arrive
     * while it is false.
     */
    private boolean isClockTaskRun = false;
    /**
     * Once a second it computes the minutes left before the first alarm and posts either the
     * formatted time or the finished signal to mHandler.
     */
    private Runnable clockTask = new Runnable() {
        public void run() {
            isClockTaskRun = true;
            while (isClockTaskRun) {
                int leaveMinute = getClockLeaveTime();
                // For helper type 2 with a running scene, a work mode whose sleep-aid fields are
                // both 0 and whose alarmStatus is 2 counts as finished, whatever the alarm time
                // says.
                if(GlobalInfo.getSceneStatus() && sleepHelperDeviceType == 2){
                    if(GlobalInfo.noxWorkMode != null && GlobalInfo.noxWorkMode.sleepAidStatus == 0
                            && GlobalInfo.noxWorkMode.sleepAidLeave == 0 && GlobalInfo.noxWorkMode.alarmStatus == 2){
                        leaveMinute = 0;
                    }
                }
                // getClockLeaveTime returns -1 when no alarm is shown. The clamp turns that into
                // 0, which ends the countdown.
                if (leaveMinute < 0)
                    leaveMinute = 0;

                if (leaveMinute == 0) {
                    mHandler.sendEmptyMessage(WHAT_SLEEP_TIME_OVER);
                } else {
                    // For example, 135 minutes gives hour 2 and minute 15. mHandler later splits
                    // the formatted text on ':' into the two labels.
                    final int hour = leaveMinute / 60;
                    final int minute = leaveMinute % 60;
                    final Message msg = mHandler.obtainMessage(
                            WHAT_UPDATE_LEFT_SLEEP_TIME, TimeUtill.formatMinute(hour, minute));
                    mHandler.sendMessage(msg);
                }
                // The one-second pause sets the refresh rate. Without it the loop would post
                // messages nonstop.
                SystemClock.sleep(1000);
            }
        }
    };


    protected void stopClock() {
        // Only clears the flag. Each running loop exits after its current one-second sleep.
        isClockTaskRun = false;
    }

    /**
     * Returns whole minutes until the first shown alarm, or -1 when there is none.
     */
    protected int getClockLeaveTime() {
        //获取所有的闹钟，并获取列表中的第一个
        final ArrayList<SceneAlarmClock> clocks = SceneUtils.getShowAlarm(100, sleepHelperDeviceType);
        final SceneAlarmClock clock = clocks.size() > 0 ? clocks.get(0) : null;
        if (clock == null)
            return -1;

        // Seconds and milliseconds are zeroed on both calendars so the difference is a whole
        // number of minutes.
        Calendar cCurTime = TimeUtill.getCalendar(-100);
        Calendar cAlarmTime = TimeUtill.getCalendar(-100);
        cCurTime.set(Calendar.SECOND, 0);
        cCurTime.set(Calendar.MILLISECOND, 0);
        cAlarmTime.set(Calendar.SECOND, 0);
        cAlarmTime.set(Calendar.MILLISECOND, 0);

        // The alarm is first placed on today's date. Later steps move it forward or replace it.
        cAlarmTime.set(Calendar.HOUR_OF_DAY, clock.getHour());
        cAlarmTime.set(Calendar.MINUTE, clock.getMinute());


        //获取闹钟时间和当前时间毫秒之差
        long distance = cAlarmTime.getTimeInMillis() - cCurTime.getTimeInMillis();
        //单次闹钟
        if (clock.isOnceAlarm()) {
            // A valid one-shot alarm uses the timestamp stored in mSp under its seqid instead of
            // today's time. A past time becomes 0.
            if (clock.isValidForOnceAlarm(mSp))
                distance = mSp.getLong("" + clock.seqid, 0) - cCurTime.getTimeInMillis();

            if (distance < 0)
                distance = 0;

        } else {
            // Example: today has index 2 and only index 4 repeats, so d=2 finds it and the alarm
            // moves 2 days ahead. If no weekday is set, distance stays as computed and the caller
            // clamps any negative value.
            int w = TimeUtill.getWeekIndex(cAlarmTime);
            // Today counts only while its time is still ahead. Otherwise the nearest repeat day of
            // the coming week is used (today + 7 when only today repeats). This replaces a backward
            // search that counted earlier weekdays wrongly.
            if (clock.getWeekRepeat()[w] != 1 || distance < 0) {
                for (int d = 1; d <= 7; d++) {
                    if (clock.getWeekRepeat()[(w + d) % 7] == 1) {
                        cAlarmTime.add(Calendar.DATE, d);
                        distance = cAlarmTime.getTimeInMillis() - cCurTime.getTimeInMillis();
                        break;
                    }
                }
            }
        }

        // Integer division drops partial minutes, so 90,500 ms gives 1.
        return (int) (distance / 1000 / 60);
    }

    public void notifyMusicInfo() {
        // Re-fetches music each time. When the manager returns null, the method leaves the current
        // labels untouched.
        music = centralManager == null ? null : centralManager.getCurSleepAidAlbumMusic();
        if (music == null)
            return;

        LogUtil.log(TAG + " notifyMusicInfo connS:" + centralManager.getConnectionState()
                + ",online:" + GlobalInfo.isDeviceOnLine() + ","
                + "sleepHelperDeviceType:" + sleepHelperDeviceType);


        // For Nox setups, track names show only when connected and either not a Nox1 or online.
        // Otherwise the "not connected" text shows.
        if(SceneUtils.hasNox()) {
            //已连接且（不是Nox1或设备在线）时显示音乐名，否则显示未连接
            if (centralManager.getConnectionState() == CONNECTION_STATE.CONNECTED && (!SceneUtils.hasNox1() || GlobalInfo.isDeviceOnLine())) {
                initMusicNameView(true);
            } else {
                initMusicNameView(false);
            }
        } else {
            initMusicNameView(true);
        }
        // The play toggle and the background animation follow after the labels.
        initMusicStatusView();
    }

    /**
     * Sets the header title and tags the header with a MONITOR_TAG value, which onClick reads for
     * header_tv_title. The checks run in order, the first match wins, and with no match the old
     * title stays.
     */
    public void initHeaderTitle() {

        // The icon that replaces the trailing space of each "not monitoring" or "not connected"
        // title.
        MyImageSpan imgspan = new MyImageSpan(mContext, R.drawable.icon_problem, 2);

        LogUtil.log(TAG + " initHeaderTitle monitorDeviceType:" + monitorDeviceType+",connS:"+centralManager.getConnectionState()+
                ",working:"+GlobalInfo.isMonitorDeviceWorking());

        // 监控设备为空，即未开启监控
        // 监控设备为手机，判断是否在采集
        // 监控设备为Reston系列，判断是否连接
        // 监控设备为睡眠枕，判断是否连接
        // 监控设备为睡眠点，判断是否在范围内
        if (SceneUtils.isMonitorDeviceNull()) {
            mHeaderView.setTitle(R.string.monitor_no_start);
            mHeaderView.setTag(MONITOR_TAG_NONE);
        } else if (SceneUtils.isMonitorDevicePhone()) {

            if (AppManager.getInstance(mContext).getCollectStatus()) {
                String prefix = getString(R.string.phone_name);
                String content = getString(R.string.is_monitoring, prefix);
                mHeaderView.setTag(MONITOR_TAG_WORKING);
                mHeaderView.setTitle(content);
            } else {
                // Three spaces are appended and the span covers the last one. For a 10-character
                // string, len is 13 and the icon takes index 12.
                String content = getString(R.string.phone_not_monitoring) + "   ";
                int len = content.length();
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(imgspan, len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mHeaderView.setTitle(spannableString.subSequence(0, len));
                mHeaderView.setTag(MONITOR_TAG_NOT_WORKING);
            }

        } else if (SceneUtils.hasRestOn()) {
            String typeName = SleepUtil.getDeviceTypeName(monitorDeviceType);
            //如果是nox，就要判断蓝牙是否连接上了
            if (SceneUtils.hasNox1()) {
                // Assumes that getSleepAidManager returns a NoxManager whenever hasNox1 is true.
                // Any other type throws ClassCastException here.
                NoxManager noxManager = (NoxManager) centralManager.getSleepAidManager();

                LogUtil.eThrowable(TAG,"initHeaderTitle================== noxManager.isBleOnline(): " + noxManager.isBleOnline() + "isMonitorDeviceWorking:" + GlobalInfo.isMonitorDeviceWorking());

                // Nox1 uses the manager's BLE online state, not centralManager's connection state.
                if (noxManager.isBleOnline()) {
                    //判断正在监控还是未监控
                    if (GlobalInfo.isMonitorDeviceWorking()) {
                        String content = getString(R.string.is_monitoring, typeName);
                        mHeaderView.setTitle(content);
                        mHeaderView.setTag(MONITOR_TAG_WORKING);
                    } else {
                        String content = getString(R.string.not_monitoring, typeName) + "   ";
                        int len = content.length();
                        SpannableString spannableString = new SpannableString(content);
                        spannableString.setSpan(imgspan, len - 1, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        mHeaderView.setTitle(spannableString.subSequence(0, len));
                        mHeaderView.setTag(MONITOR_TAG_NOT_WORKING);
                    }
                } else {
                    String content = getString(R.string.not_connect, typeName) + "   ";
                    int len = content.length();
                    SpannableString spannableString = new SpannableString(content);
                    spannableString.setSpan(imgspan, len - 1, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    mHeaderView.setTitle(spannableString.subSequence(0, len));
                    mHeaderView.setTag(MONITOR_TAG_NOT_CONNECTED);
                    //全显示--
                    initHeartBreathView(null);
                }
            } else {
                //如果此时centralManager是CONNECTED状态
                if (centralManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {

                    //判断还在监控还是未监控
                    if (GlobalInfo.isMonitorDeviceWorking()) {
                        String content = getString(R.string.is_monitoring, typeName);
                        mHeaderView.setTitle(content);
                        mHeaderView.setTag(MONITOR_TAG_WORKING);
                    } else {
                        String content = getString(R.string.not_monitoring, typeName) + "   ";
                        int len = content.length();
                        SpannableString spannableString = new SpannableString(content);
                        spannableString.setSpan(imgspan, len - 1, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        mHeaderView.setTitle(spannableString.subSequence(0, len));
                        mHeaderView.setTag(MONITOR_TAG_NOT_WORKING);
                    }

                } else {
                    //未连接
                    String content = getString(R.string.not_connect, typeName) + "   ";
                    int len = content.length();
                    SpannableString spannableString = new SpannableString(content);
                    spannableString.setSpan(imgspan, len - 1, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    mHeaderView.setTitle(spannableString.subSequence(0, len));
                    mHeaderView.setTag(MONITOR_TAG_NOT_CONNECTED);

                    //全显示--
                    initHeartBreathView(null);
                }
            }

            //如果是PILLOW类型
        } else if (SceneUtils.hasPillow()) {
            // With a Nox1 present, the pillow branch leaves the previous title and tag in place.
            if (!SceneUtils.hasNox1()) {
                if (centralManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {

                    if (GlobalInfo.isMonitorDeviceWorking()) {
                        String content = getString(R.string.is_monitoring, getString(R.string.pillow_name2));
                        mHeaderView.setTitle(content);
                        mHeaderView.setTag(MONITOR_TAG_WORKING);
                    } else {
                        String content = getString(R.string.not_monitoring, getString(R.string.pillow_name2)) + "   ";
                        int len = content.length();
                        SpannableString spannableString = new SpannableString(content);
                        spannableString.setSpan(imgspan, len - 1, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        mHeaderView.setTitle(spannableString.subSequence(0, len));
                        mHeaderView.setTag(MONITOR_TAG_NOT_WORKING);
                    }

                } else {
                    String content = getString(R.string.not_connect, getString(R.string.pillow_name2)) + "   ";
                    int len = content.length();
                    SpannableString spannableString = new SpannableString(content);
                    spannableString.setSpan(imgspan, len - 1, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    mHeaderView.setTitle(spannableString.subSequence(0, len));
                    mHeaderView.setTag(MONITOR_TAG_NOT_CONNECTED);
                    initHeartBreathView(null);
                }
            }

        } else if (SceneUtils.hasSleepDot()) {
            //如果有睡眠点的话
            boolean isInRange = SceneUtils.isInSleepdotRange(GlobalInfo.user.getDevice(monitorDeviceType));
            // A sleep dot counts as monitoring only while the user's device is in range. There is
            // no separate connected state.
            if (isInRange) {
                String content = getString(R.string.is_monitoring, SleepUtil.getDeviceTypeName(monitorDeviceType));
                mHeaderView.setTitle(content);
                mHeaderView.setTag(MONITOR_TAG_WORKING);
            } else {
                String content = getString(R.string.not_monitoring, SleepUtil.getDeviceTypeName(monitorDeviceType)) + "   ";
                int len = content.length();
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(imgspan, len - 1, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mHeaderView.setTitle(spannableString.subSequence(0, len));
                mHeaderView.setTag(MONITOR_TAG_NOT_WORKING);
            }
        }
    }

    /**
     * A null bean, or a bean with status 1, shows dashes. Status 5 shows the leave-bed text, and
     * any other status shows the rates. Beans with deviceState 2 are ignored so the view keeps its
     * last state.
     */
    public void initHeartBreathView(RealTimeBean realTimeBean) {

        if (realTimeBean != null && realTimeBean.getDeviceState() == 2)
            return;

        if (realTimeBean != null && realTimeBean.getStatus() != 1) {
            if (realTimeBean.getStatus() == 5) {
                //显示离床
                noClockLayout.setVisibility(View.VISIBLE);
                heartBreathLayout.setVisibility(View.GONE);
                // For these three languages, 50 px is converted to sp and used as the text size.
                // Other languages keep the current size.
                if ("es".equals(LanguageUtil.getLanguageFromAssign(mContext)) || "it".equals(LanguageUtil.getLanguage(mContext)) || "ru".equals(LanguageUtil.getLanguage(mContext)))//西班牙文、意大利文、俄文
                    noClockLayout.setTextSize(DensityUtil.px2sp(mContext, 50));
                // Monitor type 3 uses the pillow wording. Callback type 7 sets status 5 when both
                // rates are 0.
                if (monitorDeviceType == 3)
                    noClockLayout.setText(R.string.pillow_leave);
                else
                    noClockLayout.setText(R.string.Getting_Up);
            } else {
                //显示心率呼吸值
                heartBreathLayout.setVisibility(View.VISIBLE);
                noClockLayout.setVisibility(View.GONE);
                tvHeartRate.setText("" + (int) realTimeBean.getHeartRate());
                tvBreathRate.setText("" + (int) realTimeBean.getBreathRate());
            }
        } else {
            //全显示--
            heartBreathLayout.setVisibility(View.VISIBLE);
            noClockLayout.setVisibility(View.GONE);
            tvHeartRate.setText("--");
            tvBreathRate.setText("--");
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id for every view wired to the activity in initListener.
        switch (v.getId()) {
            case R.id.iv_pre:
                centralManager.musicPlayPre();

                break;
            case R.id.iv_next:
                centralManager.musicPlayNext();
                break;
            case R.id.iv_sleep_aid_setting:
                //没有助眠设备时进入助眠设置页
                if (sleepHelperDeviceType == -1) {
                    Intent intent = new Intent(SleepActivity2.this, SleepAidSettingActivity.class);
                    startActivity(intent);
                } else {
                    go2SleepHelperSetting();

                }

                break;
            case R.id.layout_clock_tips:
                Object tag = tvClockTips.getTag();
                // The "restartclock" tag is deliberately not listed, so tapping that hint does
                // nothing.
                if ("setting".equals(tag) || "nor".equals(tag)) {
                    startActivity(ClockListActivity.class);
                }
                break;
            case R.id.layout_heart_breath:
                startActivity4I(new Intent(mContext, RawDataActivity.class));
                break;

            //用于展示闹钟的layout，离床时点击进行跳转
            case R.id.tv_no_clock:
                // The displayed text decides the action. Only the two leave-bed strings open the
                // raw data screen.
                String noClockTxt = noClockLayout.getText().toString();
                if (noClockTxt.equals(getString(R.string.Getting_Up)) || noClockTxt.equals(getString(R.string.pillow_leave)))
                    startActivity4I(new Intent(mContext, RawDataActivity.class));
                break;
            case R.id.btn_start_stop:

                // Toggles the scene. Stopping reports back through callback 6003 to
                // sceneStopResult, and starting reports back through callback 6000.
                boolean sceneStatus = GlobalInfo.getSceneStatus();
                if (sceneStatus) {
                    SceneUtils.doStopSleep(mContext);
                } else {
                    // Clears auto-start so callback 6000 treats the next start as user-made and
                    // calls updateSceneStatus.
                    GlobalInfo.setSceneAutoStart(false);
                    doStartSleep();
                }
                break;
            case R.id.header_tv_title:
                Object data = mHeaderView.getTag();
                // The header tag set by initHeaderTitle picks the action: a device screen or
                // warning, a help web page, or a reminder.
                if (MONITOR_TAG_NOT_WORKING.equals(data)) {
                    if (DeviceType.isSleepDot(monitorDeviceType)) {
                        final Intent intent = new Intent(mContext, SleepTimeActivity.class);
                        intent.putExtra("device", GlobalInfo.user.getDevice(monitorDeviceType));
                        startActivity4I(intent);
                    }
                    else if(DeviceType.isPhone(monitorDeviceType) || DeviceType.isReston(monitorDeviceType) || DeviceType.isPillow(monitorDeviceType)) {
                        // 弹出监测异常提示
                        String toastContent = getString(R.string.phone_monitoring_exception_tips);
                        DialogUtil.showWarningTips(mContext, toastContent, getString(R.string.confirm));
                    }

                } else if (MONITOR_TAG_NOT_CONNECTED.equals(data)) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    String key = null;
                    if (DeviceType.isReston(monitorDeviceType)) {
                        key = "reston_connect_fail";
                        // Device type 22 swaps in its own help key. Types that are neither Reston
                        // nor pillow pass a null key to getDescUrl.
                        if (monitorDeviceType == 22)
                            key = "restonz4_connect_fail";
                    } else if (DeviceType.isPillow(monitorDeviceType)) {
                        key = "pillow_connect_fail";
                    }
                    intent.putExtra("extra_url", SleepUtil.getDescUrl(key));
                    intent.putExtra("extra_need_host", false);
                    intent.putExtra("extra_describe_url", true);
                    startActivity(intent);
                } else if (MONITOR_TAG_NONE.equals(data)) {
                    String content = getString(R.string.no_monitor_remind);
                    DialogUtil.showWarningTips(mContext, content, getString(R.string.confirm));
                }
                break;

            case R.id.tv_music_name:
                Intent intent = new Intent(mContext, WebViewActivity.class);
                // This opens whether or not the name shows an error. The name is clickable only in
                // the "not connected" state set by initMusicNameView.
                String url = DialogUtil.getConnectFialUrl(SceneUtils.getSleepHelpDeviceType(100));
                intent.putExtra("extra_url", url);
                intent.putExtra("extra_need_host", false);
                intent.putExtra("extra_describe_url", true);
                startActivity(intent);
                break;

            case R.id.iv_music_bg:

                Intent intent2 = new Intent(mContext, SleepTheme2Activity.class);
                mContext.startActivity4I(intent2);

                break;

            case R.id.iv_music_list_control:
                showMusicListDialog();
                break;

            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 音乐列表
     */
    private void showMusicListDialog() {
        // Without an album config, set only when the music list was non-empty, the sheet is never
        // shown.
        if (albumConfig == null) {
            return;
        }

        View view = View.inflate(this, R.layout.dialog_bottom, null);
        mSeekBarMusicVoiceSelect = (SeekBar) view.findViewById(R.id.sb_volume_progress);
        ivMusicVoiceSetting = (ImageView) view.findViewById(R.id.iv_volume);
        CardView cvMusicVoice = (CardView) view.findViewById(R.id.ll_music_voice);
        ListView listView = (ListView) view.findViewById(R.id.lv_dialog);
        tvPlayMode = (TextView) view.findViewById(R.id.tv_play_mode);
        updatePlayModeUI(tvPlayMode, albumConfig.playMode);
        // Nox Saw setups hide the volume card, so no receiver is registered and the seek bar keeps
        // its layout defaults.
        if (SceneUtils.hasNoxSaw()) {
            cvMusicVoice.setVisibility(View.GONE);
        } else {
            cvMusicVoice.setVisibility(View.VISIBLE);
            // The previous sheet's receiver is dropped, so each open keeps only one registered.
            if (mVolumeReceiver != null) mVolumeReceiver.unRegist();
            mVolumeReceiver = new SystemVolumeChangeReceiver(mContext, mSeekBarMusicVoiceSelect);
            mVolumeReceiver.regist();
            // Must follow the assignment of mSeekBarMusicVoiceSelect above. It runs before the
            // change listener is attached, so the initial setProgress sends nothing.
            setMusicVoiceInfo();
        }


        // A new adapter is built per open and replaces the field, so callbacks refresh only the
        // latest sheet.
        musicListAdapter = new MusicListAdapter(this, music.sleepMusicList, music);
        listView.setAdapter(musicListAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        mSeekBarMusicVoiceSelect.setOnSeekBarChangeListener(volumeChangeListener);
        //点击切换播放模式，单曲循环和顺序播放
        tvPlayMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between SINGLE and SEQUENCE. The saved per-user flag is read again when
                // WHAT_MUSIC_LOADED rebuilds the list.
                albumConfig.playMode = albumConfig.playMode == Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE ?
                        Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE : Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE;
                SPUtils.saveWithUserId("sp_key_sleepaid_music_is_loop",albumConfig.playMode == Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE);
                centralManager.musicPlayModeSet(music);
                updatePlayModeUI(tvPlayMode,albumConfig.playMode);
            }
        });

        final Dialog dialog = new Dialog(this, R.style.NormalDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        // On a 2000 px tall screen, the content is at least 460 px and the window is 1400 px tall,
        // full width and anchored to the bottom.
        view.setMinimumHeight((int) (ScreenSizeUtils.getInstance(this).getScreenHeight() * 0.23f));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenSizeUtils.getInstance(this).getScreenWidth();
        lp.height = (int) (ScreenSizeUtils.getInstance(this).getScreenHeight() * 0.7);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both guards stop the tap before anything changes. The Nox check shows its own prompt
            // when it fails.
            if (albumConfig == null) {
                return;
            }
            if (!SceneUtils.checkNoxStatus(SleepActivity2.this, music, false)) {
                return;
            }
            final SleepMusic sleepMusic = music.sleepMusicList.get(position);
            //未下载且由手机播放
            if (!sleepMusic.isLoaded() && centralManager.isMusicPhonePlay()) {
                DialogUtil.showLiuLiangDialogIfNeed(SleepActivity2.this, new DialogUtil.LiuliangOperation() {
                    @Override
                    public void onConfirm() {
                        LogUtil.e(TAG,"开始下载音乐");
                        centralManager.musicDownload(sleepMusic);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            //否则直接播放
            } else {
                // The index is narrowed to short and the track id is stored with it. musicStart
                // then plays the selection using the shared album config.
                albumConfig.curPosition = (short) position;
                //记录当前播放的音乐id
                albumConfig.setCurMusicId(sleepMusic.id);
                LogUtil.log(TAG+" onItemClick albumConfig:"+albumConfig);
                centralManager.musicStart(music, INoxManager.SleepAidCtrlMode.SLEEPAID);

            }

        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The tag is false only during initMusicStatusView's update in code. A null tag,
            // before the first update, still lets the handler run.
            Object tag = buttonView.getTag();


            if (tag != null && !Boolean.valueOf(tag.toString())) {
                return;
            }

            // Both failure paths uncheck the box without sending any start or stop command.
            if(music == null){
                tbPlay.setChecked(false);
                return;
            }


            if (isShowUnloadToast()) {
                tbPlay.setChecked(false);
                DialogUtil.showTips(mContext, R.string.music_no_download_click);
                return;
            }

            LogUtil.e(TAG,"====onCheckedChanged==:"+isChecked);

            if (isChecked) {//开启音乐播放

                // A flag of 1 also lets callback 9007 start playback once a list update succeeds.
                // A flag of 2 marks the music as turned off by the user.
                music.musicOpenFlag = 1;
                centralManager.musicStart(music, INoxManager.SleepAidCtrlMode.SLEEPAID);

            } else {//音乐关闭播放

                music.musicOpenFlag = 2;
                centralManager.musicStop(music, true, INoxManager.SleepAidCtrlMode.SLEEPAID);
            }


        }
    };

    /**
     * 跳转至睡眠助手设置页
     */
    private void go2SleepHelperSetting() {

        // Clears activities above MainActivity and asks it to open tab 6 with the sleep-helper
        // flag.
        Intent intent = new Intent(SleepActivity2.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", 6);
        intent.putExtra("to_sleep_helper", true);
        startActivity(intent);
    }

    /**
     * 开始睡眠
     */
    public void doStartSleep() {

        // If app music must be stopped first for a Nox1, the callback clears phone playback and
        // calls this method again. The start result arrives as callback 6000.
        SceneUtils.doStartSleep(mContext, new SceneUtils.StopAppMusic4Nox1() {
            @Override
            public void onAppMusicStop() {
                AppManager.getInstance(mContext).clearPlayingMusic();
                doStartSleep();
            }
        });

    }

    /**
     * 初始化开关状态。有些刷新放到子线程里面，有可能造成回调，导致onCheckChanged多次调用。所以，此处做一下控制
     */
    private void initMusicStatusView() {
        // false, then set, then true: the listener sees the checked change while the tag is false
        // and returns at once.
        tbPlay.setTag(Boolean.valueOf(false));
        boolean musicIsPlaying = centralManager.musicIsPlaying(null);
        tbPlay.setChecked(musicIsPlaying);
        tbPlay.setTag(Boolean.valueOf(true));

        // The background pulse follows the same playing state as the toggle.
        if(musicIsPlaying)
            relayoutMusicBg.startAnimation(animationMusicBg);
        else
            relayoutMusicBg.clearAnimation();
    }

    /**
     * 是否显示未下载的Toast
     *
     * @return
     */
    private boolean isShowUnloadToast() {
        // Also refreshes the shared music field. True only for album music whose current index is
        // in range, whose track is not downloaded and whose play way is PHONE.
        music = centralManager.getCurSleepAidAlbumMusic();
        if(music == null)
            return false;
        if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            final Music.MusicFromConfigAlbum musicFromConfigAlbum = (Music.MusicFromConfigAlbum) music.musicFromConfig;
            if (music.sleepMusicList.size() > musicFromConfigAlbum.curPosition && musicFromConfigAlbum.curPosition >= 0) {
                //如果是通过手机播放的，而对应的歌曲又没有下载
                if (!music.sleepMusicList.get(musicFromConfigAlbum.curPosition).isLoaded() && music.playWay == Music.PlayWay.PHONE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 初始化音乐信息显示
     */
    private void initMusicNameView( boolean connectOk) {
        // Callers reach this only after notifyMusicInfo has returned early on null music, so music
        // is non-null here.
        tvAlbumName.setText("- " + music.albumName + " -");

        if (connectOk){
            tvMusicName.setClickable(false);
            tvMusicName.setTag(null);

            if(albumConfig != null && music.sleepMusicList.size() > 0
                    && albumConfig.curPosition >= 0 && albumConfig.curPosition < music.sleepMusicList.size()) {

                // The name is reset only when it differs, so unchanged text is not rewritten on
                // every refresh.
                if(tvMusicName.getText().equals(music.sleepMusicList.get(albumConfig.curPosition).name) == false)
                    tvMusicName.setText(music.sleepMusicList.get(albumConfig.curPosition).name);
            }
            tvMusicName.setCompoundDrawables(null, null, null, null);
        } else {

            // The error state makes the name clickable and tags it "err". A tap opens the
            // connection help page.
            tvMusicName.setClickable(true);
            tvMusicName.setTag("err");

            String typeName = SleepUtil.getDeviceTypeName(sleepHelperDeviceType);
            tvMusicName.setText(getString(R.string.not_connect, typeName));

            Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_problem);
            tvMusicName.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            // 9 dp is converted to pixels to space the warning icon from the text.
            int drawablePaddingPix = DensityUtil.dip2px(this, 9);
            tvMusicName.setCompoundDrawablePadding(drawablePaddingPix);
        }
    }

    /**
     * 香薰是否打开
     *
     * @return
     */
    private boolean isAromaOpen() {
        // Each link in the chain is null-checked. A speed value of 0 counts as closed.
        return GlobalInfo.noxWorkMode != null && GlobalInfo.noxWorkMode.aromatherapySpeed != null && GlobalInfo.noxWorkMode.aromatherapySpeed.value != 0;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    public void goBack(int result) {
        // A successful stop flags the home screen to download the report. Either way the user
        // lands on MainActivity tab 1 and this screen finishes.
        if (result == RESULT_OK) {
            HomeFragment2.needDownloadReport = true;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", 1);
        startActivity4I(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(TAG+" onActivityResult req:"+requestCode+",res:"+resultCode);
        // Reconnects after request 2457 on RESULT_OK, or on RESULT_CANCELED when SleepUtil reports
        // that specific device model.
        if (requestCode == 2457) {
            if((SleepUtil.isSamsungNote3() && resultCode == RESULT_CANCELED) || resultCode == RESULT_OK){
                //未连接时重新连接设备
                if (centralManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
                    centralManager.connectDevice();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown releases the view bindings, hides loading, ends every countdown loop and
        // unregisters both receivers created by this screen.
        ButterKnife.reset(this);

        hideLoading();
        stopClock();
        unregisterReceiver(receiver);
        if (mVolumeReceiver != null) mVolumeReceiver.unRegist();
    }

    public void sceneStopResult(CallbackData cd) {
        // Reached from callback 6003 and from the disconnect path. Scene status is updated before
        // the result decides whether to leave the screen.
        final boolean succ = cd.isSuccess();
        GlobalInfo.setShowReportResult(succ);

        SceneUtils.updateSceneStatus();
        LogUtil.log(TAG+" sceneStopResult:"+succ);

        // 如果关闭场景不成功，不跳转界面
        if (!succ) {
            hideLoading();
            if(SceneUtils.hasNox()) {
                // Nox statuses 15, 13 and 12 get the specific status prompt. Other failures show
                // the connection-fail dialog for the helper device.
                if (cd.getStatus() == 15 || cd.getStatus() == 13
                        || cd.getStatus() == 12) {
                    SleepUtil.checkNoxStatus(mContext, cd.getStatus());
                } else {
                    DialogUtil.showConnectFailDialg(sleepHelperDeviceType, mContext);
                }

            }else{
                DialogUtil.showConnectFailDialg(monitorDeviceType, mContext);
            }
        } else {
            goBack(RESULT_OK);
        }
    }

    private void updatePlayModeUI(TextView tvPlayMode, Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode playMode) {
        // Any value other than SEQUENCE, including null, shows the single-track icon and text.
        if (playMode == Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE) {
            LogUtil.e(TAG,"==更新播放模式，顺序播放====");
            tvPlayMode.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.index_btn_music_loop), null, null, null);
            tvPlayMode.setCompoundDrawablePadding(10);
            tvPlayMode.setText(getResources().getString(R.string.music_play_circulation));


        } else {
            LogUtil.e(TAG,"==更新播放模式，单曲循环====");
            tvPlayMode.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.index_btn_music_single), null, null, null);
            tvPlayMode.setCompoundDrawablePadding(10);
            tvPlayMode.setText(getResources().getString(R.string.music_single_cycle));

        }
    }

    /**
     * 初始化音量拖动条
     */

    private void setMusicVoiceInfo() {


        if (mSeekBarMusicVoiceSelect != null) {
            // The bar runs from 0 to 16. The current volume is written into music, so the next
            // volume command starts from it.
            mSeekBarMusicVoiceSelect.setMax(16);
            music.voloume =  getVoloume();
            mSeekBarMusicVoiceSelect.setProgress(music.voloume);
        }
    }

    /**
     * 手机播放时取系统音量，否则取本地保存的音量
     *
     * @return
     */
    private byte getVoloume() {

        // Phone playback reads the system stream volume. Device playback uses the saved value,
        // which defaults to 6.
        if(centralManager.getSleepAidManager() instanceof AppManager){
            return getSystemVoloume();
        } else{
            final Integer voloume = SPUtils.get("sp_key_sleephelper_volume", 6);
            return  voloume.byteValue();
        }

    }

    /**
     * 当centralManager是appMaanager的时候，获取到的是系统音量
     *
     * @return
     */
    private byte getSystemVoloume() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // 返回当前AudioManager对象的最大音量值
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 返回当前AudioManager对象的音量值
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Maps the system volume onto 1..17. With a maximum of 15, level 7 gives 7*16/15+1 = 8,
        // and level 15 gives 17, which SeekBar clamps to its maximum of 16.
        byte t = (byte) (currentVolume * 16 / maxVolume + 1);

        LogUtil.logE(TAG + "  当前系统音量：" + t);

        // Saving here keeps the stored value in step with the system level the bar shows.
        SPUtils.save("sp_key_sleephelper_volume", (int)t);

        return t;
    }

    /**
     * 拖动音量时本地保存并发送音量，松手时保存最终音量并设置场景配置
     */
    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Created on touch start and stopped and nulled on touch end. One drag owns one thread.
        private SendVolumeTask sendVolumeTask;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //调节滑动位置置音量进行保存
            int voloumProgress = seekBar.getProgress();
            // The final value goes through stopTask, which raises 0 to 1 and also writes the scene
            // config.
            sendVolumeTask.stopTask(voloumProgress);
            sendVolumeTask = null;

            if (seekBar.getProgress() == 0) {
                //音量为0时候更换音量图片
                ivMusicVoiceSetting.setImageResource(R.drawable.scene_icon_voice0_white);
            } else {
                //音量不为0时候更换音量图片
                ivMusicVoiceSetting.setImageResource(R.drawable.scene_icon_voice_white);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
            sendVolumeTask = new SendVolumeTask();
            sendVolumeTask.start();
        }

        @Override
        public void onProgressChanged(SeekBar arg0, int arg1, boolean isUser) {

            //如果是第一次进入，第一次更改，第一次接收数据，music是为null的，所以这里需要设置一个判断，没有获取到音乐信息时直接return
            //这个方法在初始化seekbar时候也会被调用，只有用户拖动时才发送音量
            if (arg1 == 0 || music == null) {
                return;
            }

            // Only user drags need the Nox status check. Changes made in code still update music
            // and the saved value.
            if (isUser && !SceneUtils.checkNoxStatus(mContext, SleepActivity2.this.music, false)) {
                return;
            }

            // Every change, user-made or set in code, updates music and the saved preference, but
            // only user drags queue a send.
            music.voloume = (byte) arg1;

            if (isUser) {
                if (sendVolumeTask != null) {
                    sendVolumeTask.addValue(arg1);
                }
            }


            SPUtils.save("sp_key_sleephelper_volume", arg1);

        }
    };

    /**
     * Limits how often volume is sent while dragging. After a 100 ms delay it checks the queue
     * every 50 ms and sends at most once per check, always the current music.voloume rather than
     * the queued number.
     */
    private class SendVolumeTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        /**
         * Set by stopTask. The loop checks it both before and after each sleep so no send follows
         * a stop.
         */
        boolean sendOver = false;
        /**
         * A zero-length array used as a lock. It keeps a send from this loop from overlapping with
         * stopTask's final send and config write.
         */
        byte[] mLock = new byte[0];

        @Override
        public void run() {
            SystemClock.sleep(100);

            while (!sendOver) {
                SystemClock.sleep(50);
                if (sendOver)
                    break;
                final Integer poll = values.poll();
                if (poll != null) {
                    synchronized (mLock) {
                        centralManager.musicVolumeSet(music);
                    }
                }
            }

        }

        /**
         * Runs on the UI thread when the finger lifts. A final 0 becomes 1, so dragging to the far
         * left saves volume 1 in music, the preferences and the scene config.
         */
        public void stopTask(int endValue) {
            sendOver = true;

            synchronized (mLock) {

                if (endValue == 0) {
                    endValue = 1;
                }
                //如果是第一次进入，第一次更改，第一次接收数据，music是为null的，所以这里需要设置一个判断
                if (music != null) {
                    music.voloume = (byte) endValue;
                    centralManager.musicVolumeSet(music);
                }

                LogUtil.logE(TAG + "   onProgressChanged   保存音量：" + endValue);
                LogUtil.log(TAG + " stopTask volume:" + endValue);
                SPUtils.save("sp_key_sleephelper_volume", endValue);

                // The helper type's scene config gets the same final volume, so a later scene
                // start uses it.
                final SleepSceneConfig config = SceneUtils.getSleepSceneConfig(sleepHelperDeviceType);
                config.music.voloume = (byte) endValue;
                centralManager.sceneConfigSet(config);


            }

        }

        public void addValue(int value) {
            // offer on an unbounded queue never blocks the UI thread that calls it.
            this.values.offer(value);

        }

    }

    public Runnable dismissDialogTask = new Runnable() {
        public void run() {
            // Removes any other pending post of this task first, so one hide is enough however
            // many were queued.
            mHandler.removeCallbacks(dismissDialogTask); // 取消消息队列里的其他相同消息
            hideLoading();
        }
    };


    /**
     * WHAT_MUSIC_LOADED：根据播放方式生成音乐列表配置和循环方式，然后设置音乐列表
     * WHAT_UPDATE_LEFT_SLEEP_TIME：更新剩余睡眠时间
     * WHAT_SLEEP_TIME_OVER：睡眠时长完成
     */
    private Handler mHandler = new Handler() {
        // Runs on the main looper, which owns this Handler, so every view update here is on the UI
        // thread.
        public void handleMessage(android.os.Message msg) {

            if (msg.what == WHAT_MUSIC_LOADED) {
                //如果是通过设备播放
                if (music.playWay == Music.PlayWay.DEVICE) {
                    albumConfig.customizedAlbumSingleTypeList = new ArrayList<Music.MusicFromConfigCustomizedAlbumSingle>();
                    LogUtil.e(TAG,"设置新渠道音乐");
                    for (SleepMusic sleepMusic : music.sleepMusicList) {
                        Music.MusicFromConfigCustomizedAlbumSingle albumSingle = new Music.MusicFromConfigCustomizedAlbumSingle(sleepMusic.id);
                        albumConfig.customizedAlbumSingleTypeList.add(albumSingle);
                    }
                } else { //默认是用手机播放的类型
                    albumConfig.list = new ArrayList<Music.MusicFromConfigSleepaceSingle>();
                    for (SleepMusic sleepMusic : music.sleepMusicList) {
                        Music.MusicFromConfigSleepaceSingle albumSingle = new Music.MusicFromConfigSleepaceSingle(Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType.LOCAL, sleepMusic.id);
                        albumConfig.list.add(albumSingle);
                    }
                }
                //按用户保存的设置决定循环方式，未设置时为单曲循环
                if((boolean)SPUtils.getWithUserId("sp_key_sleepaid_music_is_loop",false)){
                    albumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE;
                }else{
                    albumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE;
                }

                LogUtil.e(TAG,"设置音乐列表："+String.valueOf(music));

                centralManager.musicListSet(music);
            } else if (msg.what == WHAT_UPDATE_LEFT_SLEEP_TIME) {
                // Drops countdown text that arrives after stopClock, so "0 0" is not overwritten
                // by a late update.
                if (isClockTaskRun) {
                    final String content = msg.obj.toString();
                    // Needs a ':' in the text. The part before it goes to the hour label and the
                    // part after it to the minute label.
                    final String[] temp = content.split(":");
                    tvSleepHour.setText(temp[0]);
                    tvSleepMinute.setText(temp[1]);
                }
            } else if (msg.what == WHAT_SLEEP_TIME_OVER) {
                if (isClockTaskRun) {

                    // Ends every countdown loop and resets the tick counter, so the next three
                    // minute ticks run initUI again.
                    stopClock();
                    tvSleepHour.setText("0");
                    tvSleepMinute.setText("0");
                    timeTickCount = 0;

                }
            }
        }
    };


    /**
     * Receives connection and data events from centralManager while registered between onResume
     * and onPause. Each handler hops onto the UI thread before touching views.
     */
    private BaseCallback mCallback = new BaseCallback() {

        @Override
        public void onStateChange(final IDeviceManager deviceManager, String deviceName, final CONNECTION_STATE state) {
            LogUtil.log(TAG + " onStateChange sender:" + deviceName + ",state:" + state + ",deviceManager:" + deviceManager + ",hasNox:" + SceneUtils.hasNox());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == CONNECTION_STATE.CONNECTED) {
                        hideLoading();

                        // The header and the music panel are redrawn only for setups that have the
                        // matching devices.
                        if (SceneUtils.hasHeartBreathDevice())
                            initHeaderTitle();

                        if (SceneUtils.hasNox()) {
                            notifyMusicInfo();
                        }

                        // A start or stop requested while disconnected is stored in SceneUtils
                        // flags. Each flag is cleared before its action runs so it fires once.
                        if (SceneUtils.mConnectedStartScene) {
                            SceneUtils.mConnectedStartScene = false;
                            doStartSleep();
                        }

                        if(SceneUtils.mConnectedStopScene) {
                            SceneUtils.mConnectedStopScene = false;
                            // The stop is sent 500 ms after connecting, not in the same step.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    centralManager.sceneStop(100);
                                }
                            }, 500);
                        }
                    }

                    if (state == CONNECTION_STATE.DISCONNECT) {
                        hideLoading();
                        if (SceneUtils.hasHeartBreathDevice()) {
                            initHeaderTitle();
                        }

                        if (SceneUtils.hasNox()){
                            notifyMusicInfo();
                        }

                        //如果是Nox，点击设置音乐按钮，闪烁转圈图要停止
                        if (deviceManager instanceof INoxManager && SceneUtils.hasNox()) {
                            // Clears the loading flag so the music panel no longer shows loading
                            // after the link drops.
                            if(music != null && music.isLoading) {
                                music.isLoading = false;
                            }
                        }

                        //连接断开时，若正在等待开始或结束场景，则提示连接失败
                        short sleepHelpDeviceType = SceneUtils.getSleepHelpDeviceType(100);
                        short monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
                        // For Nox helpers the connection-fail dialog names the helper device, not
                        // the monitor.
                        if (DeviceType.isNox(sleepHelpDeviceType))
                            monitorDeviceType = sleepHelpDeviceType;
                        if (SceneUtils.mConnectedStopScene) {
                            SceneUtils.mConnectedStopScene = false;
                            // Helper type 11 treats a pending stop as finished and passes status 0
                            // to sceneStopResult. Other types show the connection-fail dialog.
                            if (sleepHelpDeviceType == 11) {
                                CallbackData cd = new CallbackData();
                                //以状态0通知结束结果
                                cd.setStatus(0);
                                sceneStopResult(cd);
                            } else {
                                hideLoading();
                                DialogUtil.showConnectFailDialg(monitorDeviceType, mContext);
                            }
                        } else if (SceneUtils.mConnectedStartScene) {
                            SceneUtils.mConnectedStartScene = false;
                            DialogUtil.showConnectFailDialg(monitorDeviceType, mContext);
                        }
                    }
                }
            });

        }

        @Override
        public void onDataCallback(final CallbackData callbackData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int type = callbackData.getType();
                    // Dispatches on the callback type code. Unlisted codes are ignored.
                    switch (type) {
                        case 9001://音乐播放状态刷新
                            LogUtil.e(TAG, "音乐播放刷新视图");
                            notifyMusicInfo();
                            if (musicListAdapter != null) {
                                musicListAdapter.notifyDataSetChanged();
                            }
                            break;

                        case 9002:
                        case 9005:
                            notifyMusicInfo();
                            break;

                        case 9004://音乐下载进度
                            SleepMusic loadMusic = (SleepMusic) callbackData.getResult();
                            // A finished (100) or failed (-2) download resets progress to 0, with
                            // a tip on failure. The list is redrawn in every case.
                            if (loadMusic.loadProgress == 100) {
                                loadMusic.loadProgress = 0;
                            } else if (loadMusic.loadProgress == -2) {
                                DialogUtil.showTips(mContext, R.string.nox_music_load_error);
                                loadMusic.loadProgress = 0;
                            }
                            if (musicListAdapter != null) {
                                musicListAdapter.notifyDataSetChanged();
                            }
                            break;

                        case 7://实时数据
                            // The result is cast unchecked. Only the first bean of a non-empty
                            // list is shown, and a null or empty result resets to dashes.
                            ArrayList<RealTimeBean> result = (ArrayList<RealTimeBean>) callbackData.getResult();
                            int NumRealTime = result == null ? 0 : result.size();
                            if (NumRealTime > 0) {
                                RealTimeBean realTimeBean = result.get(0);

                                //breathRate和heartRate都为0时按离床处理
                                if (realTimeBean.getBreathRate() == 0 && realTimeBean.getHeartRate() == 0) {
                                    realTimeBean.setStatus((byte) 5);
                                }
                                initHeartBreathView(realTimeBean);
                            } else {
                                initHeartBreathView(null);
                            }
                            break;

                        case 55://香薰操作结果
                            LogUtil.eThrowable(TAG, "香薰操作的结果================= cd.isSuccess():" + callbackData.isSuccess());
                            break;

                        case 65:
                        case 10008://工作模式回调
                            LogUtil.e(TAG, "睡觉主页工作模式回调：" + callbackData);
                            // Acts only on a successful result that carries a NoxWorkMode. Non-Nox
                            // or phone-started sessions refresh just the play toggle.
                            if (callbackData.isSuccess() && callbackData.getResult() != null && callbackData.getResult() instanceof NoxWorkMode) {
                                if(SceneUtils.hasNox() && GlobalInfo.isStartSleepFromNox) {
                                    // 音乐播放面板刷新
                                    notifyMusicInfo();

                                    loadPlayerRightBg();
                                } else {
                                    initMusicStatusView();
                                }

                                //场景已结束则返回主页
                                if (!GlobalInfo.getSceneStatus()) {
                                    goBack(RESULT_CANCELED);
                                }
                            }
                            break;

                        case 1025://监测源变化
                            if (callbackData.isSuccess()) {
                                byte monitorDevice = ((Byte) callbackData.getResult()).byteValue();

                                // Redraws only when the reporting device belongs to this scene.
                                if (SceneUtils.hasDevice(100, callbackData.getDeviceType())) {
                                    initHeaderTitle();
                                    notifyMusicInfo();
                                }
                            }
                            break;

                        case 6000: //场景开始回调，这里要补充更改场景打开状态
                            LogUtil.eThrowable(TAG,"场景启动结果:" + callbackData.isSuccess());
                            // The result must be an Integer. Starts for any scene other than 100
                            // are ignored.
                            final int device = (Integer) callbackData.getResult();
                            if (device != 100) {
                                break;
                            }

                            hideLoading();
                            // These device setups force status 0 before the later checks read it.
                            if ((SceneUtils.getMonitorDeviceType(100) == -1 && SceneUtils.hasNox())
                                    || (!SceneUtils.hasRestOn() && SceneUtils.getSleepHelpDeviceType(100) == -1)) {
                                callbackData.setStatus(0);
                            }

                            if (SceneUtils.hasNox1() && (callbackData.getStatus() == 15 || callbackData.getStatus() == 13 || callbackData.getStatus() == 12)) {
                                SleepUtil.checkNoxStatus(mContext, callbackData.getStatus());
                                // Returns from run entirely, so loading is already hidden but no
                                // scene status is stored.
                                return;
                            }

                            final boolean isStart = callbackData.isSuccess();
                            //开始睡眠是否成功
                            if (isStart) {
                                // A user-started scene also calls updateSceneStatus. An
                                // auto-started scene skips that call.
                                GlobalInfo.isStartSleepAidFromPhone = true;
                                GlobalInfo.setSceneStatus(isStart);
                                if (!GlobalInfo.isSceneAutoStart()) {
                                    SceneUtils.updateSceneStatus();
                                }
                            } else {
                                DialogUtil.showConnectFailDialg(SceneUtils.hasNox() ? SceneUtils.getSleepHelpDeviceType(100) : SceneUtils.getMonitorDeviceType(100), mContext);
                            }

                            break;

                        case 6003://场景关闭回调
                            hideLoading();
                            sceneStopResult(callbackData);
                            break;

                        case 9007://音乐列表设置回调
                            LogUtil.log(TAG+" 音乐列表设置"+music+"==GlobalInfo.needPlayMusic==:"+GlobalInfo.needPlayMusic);

                            /**添加判断needPlayMusic，当前设置TAG打开再播放*/
                            if (music != null && music.musicOpenFlag == 1 && music.sleepMusicList.size() > 0 && GlobalInfo.needPlayMusic) {
                                if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
                                    Music.MusicFromConfigAlbum musicFromConfigAlbum = (Music.MusicFromConfigAlbum) music.musicFromConfig;
                                    if (music.sleepMusicList.size() > musicFromConfigAlbum.curPosition && musicFromConfigAlbum.curPosition >= 0) {
                                        if (!music.sleepMusicList.get(musicFromConfigAlbum.curPosition).isLoaded() && music.playWay == Music.PlayWay.PHONE) {
                                            LogUtil.e(TAG, "音乐列表设置成功,音乐未下载");
                                            DialogUtil.showTips(mContext, R.string.music_no_download_click);
                                        } else {
                                            LogUtil.e(TAG, "音乐列表设置成功，开始播放音乐");
                                            centralManager.musicStart(music, INoxManager.SleepAidCtrlMode.SLEEPAID);
                                        }
                                    }
                                }
                            } else {
                                notifyMusicInfo();
                            }
                            break;

                        case 9010://保存播放的进度
                            if (callbackData.isSuccess()) {
                                Nox2Packet.MusicPlayStateRsp playStateRsp = (Nox2Packet.MusicPlayStateRsp) callbackData.getResult();
                                if (playStateRsp.music != null) {
                                    // Saves the device's reported seek position into the shared
                                    // music object.
                                    music.seek = playStateRsp.music.seek;
                                }
                            }
                            break;

                        case 9012://监听切换音乐成功回调
                            if (callbackData.isSuccess()) {
                                // Marks music as loading after a successful track switch, then
                                // refreshes the panel.
                                music.isLoading = true;
                                LogUtil.e(TAG, "====切换音乐监听回调=====");
                                notifyMusicInfo();
                            }
                            break;

                        case 10002:
                            if (callbackData.isSuccess() && SceneUtils.hasRestOn()) {
                                // A successful 10002 result rebuilds the whole screen, but only
                                // for Reston setups.
                                initUI();
                            }
                            break;

                        default:
                            break;
                    }
                }
            });

        }


    };


    /**
     * Registered in initListener and unregistered in onDestroy. It runs on the main thread, so it
     * can call initUI and goBack directly.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            //场景结束时返回主页
            if ("action_brocast_sevice_scene_stop".equals(action)) {
                goBack(RESULT_CANCELED);
            } else if(Intent.ACTION_TIME_TICK.equals(action) && timeTickCount <= 2) {//每隔60s发一次广播，代表新的一分钟
                timeTickCount++;
                initUI();
            }
        }
    };

}
