package com.renledex.xiangshui.control.fragment.nox;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.receiver.SystemVolumeChangeReceiver;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.control.activity.AromaLightCenterKeySetActivity;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.HomeFragment2;
import com.renledex.xiangshui.scenes.activitys.SleepActivity2;
import com.renledex.xiangshui.scenes.activitys.SleepTheme2Activity;
import com.renledex.xiangshui.scenes.activitys.SmartModeSettingActivity;
import com.renledex.xiangshui.scenes.bean.MusicAlbumBean;
import com.renledex.xiangshui.scenes.bean.SceneConfigNox;
import com.renledex.xiangshui.scenes.music.MusicListAdapter;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BeanUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.ScreenSizeUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Click handling for buttons, rows and images goes through onClick below, which passes every click
 * to the base class before dispatching on the view.
 */
public class NoxSleepAidFragment extends ControlSettingBaseFragment implements View.OnClickListener {
    /**
     * Device type of the scene's sleep-aid device, read from SceneUtils in initData and re-read
     * when the device-switch screen returns with request code 1033. isSameSleepAidDevice compares
     * it with mDevice.deviceType to decide whether music controls apply here.
     */
    private short deviceType;
    private WheelView mWv;
    /**
     * Kept in a field so the Picasso target stays strongly referenced until the image arrives,
     * since Picasso holds targets only weakly.
     */
    private Target mImgTarget;
    private SettingItem siSleepAidTime;
    private SlipButton sbSmartStop;
    private Button btnGo2Sleep;
    private SelectableRoundedImageView ivImg;
    private TextView tvAlbum, tvMusic, tvSmartStopTips, tvTimeTips, tvPlayMode;
    private SeekBar mSeekBarMusicVoiceSelect, sbLightColor, sbLightBrightness;
    private LinearLayout layoutMusicVoice;
    private CheckBox mCbPlay;
    private View mDividerView;
    private ImageView mIvMusicVoiceSetting, ivMusicList, ivBrightnessIcon;
    private CheckBox cbLightSwitcher, cbAromSwitcher;
    private SystemVolumeChangeReceiver mVolumeReceiver;
    /**
     * Current sleep-aid album music, reloaded from centralManager at several points, so it can
     * change under the UI at any refresh. albumConfig is the MusicFromConfigAlbum held in
     * music.musicFromConfig, so editing albumConfig edits the music object that is later sent.
     */
    private Music music;
    private Music.MusicFromConfigAlbum albumConfig;
    private CentralManager centralManager;

    /**
     * lightConfig starts as the very same object as sleepAidConfig.light (see initData);
     * initLightConfig is a clone taken at load and after each successful save, and isModify
     * compares against it.
     */
    private NoxLight lightConfig, initLightConfig;
    /**
     * Bounds of the green channel the colour bar controls: progress 0 maps to green 120 and
     * progress 100 maps to green 0.
     */
    private static final int START_G = 120;
    private static final int END_G = 0;
    /**
     * Used only to debounce saveConfigTask; the separate mHandler handles the music-list message.
     */
    private Handler handler = new Handler();
    /**
     * Milliseconds between the last change and the save, so bursts of edits within one second
     * produce a single save.
     */
    private static final int SAVE_CONFIG_DELAY = 1000;
    /**
     * Set from the album-picker result; when true, initMusic resends the music list even while
     * music is playing.
     */
    private boolean isInitMusicList;
    private static final int WHAT_MUSIC_LOADED = 1001;
    private Picasso picasso;
    /**
     * Live sleep-aid scene config edited by the controls, and its snapshot used by isModify to
     * detect unsaved changes.
     */
    private SleepSceneConfig sleepAidConfig, initSleepAidConfig;
    private View aromaSpeedLayout, centerButtonLayout;
    /**
     * Runs on the main thread; only WHAT_MUSIC_LOADED is handled, posted by initMusic once music
     * and albumConfig have been set for the current album.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The album's track list is rebuilt from music.sleepMusicList in the form the play way
            // needs: device playback uses customized single entries, every other play way uses
            // LOCAL sleepace single entries. Only the matching list is replaced.
            if (msg.what == WHAT_MUSIC_LOADED) {
                if (music.playWay == Music.PlayWay.DEVICE) {
                    albumConfig.customizedAlbumSingleTypeList = new ArrayList<>();
                    LogUtil.e(TAG, "设置新渠道音乐");
                    for (SleepMusic sleepMusic : music.sleepMusicList) {
                        Music.MusicFromConfigCustomizedAlbumSingle single =
                                new Music.MusicFromConfigCustomizedAlbumSingle(sleepMusic.id);
                        albumConfig.customizedAlbumSingleTypeList.add(single);
                    }
                } else {
                    albumConfig.list = new ArrayList<>();
                    for (SleepMusic sleepMusic : music.sleepMusicList) {
                        Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType type = Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType.LOCAL;
                        Music.MusicFromConfigSleepaceSingle single = new Music.MusicFromConfigSleepaceSingle(type, sleepMusic.id);
                        albumConfig.list.add(single);
                    }
                }

                // The persisted per-user loop flag picks the play mode: true gives SEQUENCE, false
                // or unset gives SINGLE, the same rule setMusicConfigInfo uses.
                if (SPUtils.getWithUserId("sp_key_sleepaid_music_is_loop", false)) {
                    albumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE;
                } else {
                    albumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE;

                }
                LogUtil.e(TAG, "设置音乐列表：" + music);
                centralManager.musicListSet(music);
            }
        }
    };
    /**
     * Shared by the light and aroma switches; it tells them apart by identity. Programmatic
     * updates mark the switch with a tag first so this listener ignores them.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxStatusChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (compoundButton == cbLightSwitcher) {
                // A non-null tag means notifyLightStatus is mirroring the device state; the tag is
                // cleared and nothing is sent back to the device.
                if (cbLightSwitcher.getTag() != null) {
                    cbLightSwitcher.setTag(null);
                    return;
                }
                if (checked) {
                    // Turning the light on while another device is the scene's sleep-aid device
                    // first stops that music, then opens the light with the current colour and
                    // brightness.
                    if (!isSameSleepAidDevice()) {
                        LogUtil.e(TAG, "===未构建场景中，停止音乐==:" + music);
                        if (music != null) {
                            noxManager.musicStop(music, true, INoxManager.SleepAidCtrlMode.SLEEPAID);
                        }
                    }
                    noxManager.lightOpen(lightConfig);
                } else {
                    noxManager.lightClose(lightConfig);
                }
            } else if (compoundButton == cbAromSwitcher) {
                // Same tag rule as the light switch, set by notifyAromaStatus.
                if (cbAromSwitcher.getTag() != null) {
                    cbAromSwitcher.setTag(null);
                    return;
                }
                // aromaFlag is stored as 1 or 0 so isModify sees the change, and the device is
                // started with the stored speed or stopped.
                if (checked) {
                    sleepAidConfig.aromaFlag = 1;
                    noxManager.aromatherapyStart(INoxManager.SleepAidCtrlMode.SLEEPAID, sleepAidConfig.aromatherapySpeed);

                } else {
                    sleepAidConfig.aromaFlag = 0;
                    noxManager.aromatherapyStop(INoxManager.SleepAidCtrlMode.SLEEPAID);
                }
                // Only the aroma branch queues a config save; the light branch sends open or close
                // directly without saving.
                saveConfigIfNeed();
            }
        }
    };
    /**
     * Posted by saveConfigIfNeed on the debounce handler; each new change removes the pending task
     * before reposting it.
     */
    private Runnable saveConfigTask = new Runnable() {
        @Override
        public void run() {
            saveConfig();
        }
    };
    @InjectView(R.id.rl_center_key_setting_container)
    RelativeLayout mRlCenterKeyContainer;
    @InjectView(R.id.pic_music_loading_fast)
    ImageView mPicFast;
    @InjectView(R.id.pic_music_loading_middle)
    ImageView mPicMid;
    @InjectView(R.id.pic_music_loading_slow)
    ImageView mPicSlow;
    @InjectView(R.id.tv_aroma_fast)
    TextView mTvFast;
    @InjectView(R.id.tv_aroma_middle)
    TextView mTvMid;
    @InjectView(R.id.tv_aroma_slow)
    TextView mTvSlow;
    /**
     * Labels for the centre key actions, built in initData in the same order as the
     * comma-separated flags read by updateCenterKeySetting.
     */
    private String[] centerValue;
    /**
     * Shared by the colour and brightness bars. Each drag gets its own SendValueTask, created when
     * the touch starts and stopped when it ends; progress changes outside a drag reach a null or
     * already finished task and are not sent.
     */
    private SeekBar.OnSeekBarChangeListener lightChangeListener = new SeekBar.OnSeekBarChangeListener() {
        private SendValueTask sendBrightnessTask;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // On the brightness bar a progress of 0 is raised to 1 before use, so brightness never
            // goes to zero; 1 shows the dim icon and anything higher the bright icon.
            if (seekBar != sbLightColor && seekBar == sbLightBrightness) {
                if (progress == 0) {
                    progress = 1;
                }
                if (progress == 1) {
                    ivBrightnessIcon.setImageResource(R.drawable.icon_illumination0);

                } else {
                    ivBrightnessIcon.setImageResource(R.drawable.icon_illumination1);

                }
            }
            if (sendBrightnessTask != null) {
                sendBrightnessTask.addValue(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // true selects colour mode for the task, false brightness mode; any bar other than
            // sbLightColor is treated as brightness.
            boolean colorOrBrightness = false;
            if (seekBar == sbLightColor) {
                colorOrBrightness = true;
            } else {
                colorOrBrightness = false;
            }
            LogUtil.log(TAG + " onStartTrackingTouch colorOrBrightness:" + colorOrBrightness);

            // A fresh thread per drag, since a stopped task cannot be restarted.
            sendBrightnessTask = new SendValueTask(colorOrBrightness);
            sendBrightnessTask.start();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            LogUtil.log(TAG + " onStopTrackingTouch progress:" + progress);


            // Same 0-to-1 clamp as onProgressChanged so the final value matches the values
            // streamed during the drag.
            if (seekBar != sbLightColor && seekBar == sbLightBrightness) {
                if (progress == 0) {
                    progress = 1;
                }
            }

            // Sends the last value if it differs and queues a config save; see
            // SendValueTask.stopTask.
            sendBrightnessTask.stopTask(progress);

        }
    };
    /**
     * Stores the smart-stop flag as 1 or 0 and swaps the layout: smart stop hides the duration
     * row, divider and timer tip and shows the smart-stop tip; timed stop does the reverse and
     * fills the tip with the current minutes. SA devices use their own tip texts.
     */
    private SlipButton.OnCheckChangedListener onCheckChangedListener = new SlipButton.OnCheckChangedListener() {

        @Override
        public void onCheckChanged(SlipButton view, boolean checkState) {
            sleepAidConfig.sleepAidSmartFlag = (byte) (checkState ? 1 : 0);
            LogUtil.log(TAG + " onCheckChanged checkState:" + checkState + ",dType:" + mDevice.deviceType);
            if (checkState) {
                siSleepAidTime.setVisibility(View.GONE);
                mDividerView.setVisibility(View.GONE);
                tvSmartStopTips.setVisibility(View.VISIBLE);
                if (DeviceType.isNoxSa(mDevice.deviceType)) {
                    tvSmartStopTips.setText(getString(R.string.sa_sleepaid_smart_stop_detail));
                } else {
                    tvSmartStopTips.setText(getString(R.string.sleep_help_music_stop));
                }
                tvTimeTips.setVisibility(View.GONE);

            } else {
                siSleepAidTime.setVisibility(View.VISIBLE);
                mDividerView.setVisibility(View.VISIBLE);
                tvSmartStopTips.setVisibility(View.GONE);
                tvTimeTips.setVisibility(View.VISIBLE);
                if (DeviceType.isNoxSa(mDevice.deviceType)) {
                    tvTimeTips.setText(getString(R.string.sa_sleepaid_timer_stop_detail, String.valueOf(sleepAidConfig.sleepAidCountTime)));
                } else {
                    tvTimeTips.setText(getString(R.string.scene_sleephelper_music_config_tips_close, String.valueOf(sleepAidConfig.sleepAidCountTime)));
                }
            }
            // initUI also calls this listener; no save is queued then because the config still
            // equals its snapshot.
            saveConfigIfNeed();
        }
    };
    /**
     * Registered with the Nox manager in onResume. onStateChange posts its work to the UI thread;
     * onDataCallback runs on the caller's thread and relies on notifyLightStatus and
     * notifyAromaStatus posting their own UI work.
     */
    private final BaseCallback callback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String mac, CONNECTION_STATE status) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached by the time the posted runnable runs, so it
                    // does nothing then.
                    if (!isAdded()) {
                        return;
                    }
                    // On connection the switches are synced from the manager's cached work mode; a
                    // null mode shows the light off and leaves the aroma untouched, because
                    // notifyAromaStatus ignores a null speed.
                    if (manager == noxManager && status == CONNECTION_STATE.CONNECTED) {
                        final NoxWorkMode workMode = noxManager.getCacheWorkWork();
                        LogUtil.log(TAG + " onStateChange connected workMode:" + workMode);
                        boolean lightOpen = workMode == null ? false : workMode.light.lightFlag == 1 ? true : false;
                        INoxManager.AromatherapySpeed aromaSpeed = workMode == null ? null : workMode.aromatherapySpeed;
                        notifyLightStatus(lightOpen);
                        notifyAromaStatus(aromaSpeed);
                        // If a scene start was waiting for this connection, the flag is cleared
                        // first so the start runs once, then the loading view goes and the start
                        // is retried.
                        if (SceneUtils.mConnectedStartScene) {
                            SceneUtils.mConnectedStartScene = false;
                            hideLoading();
                            doStartSleep();
                        }
                    }

                    if (status == CONNECTION_STATE.DISCONNECT) {

                        // A scene start that was waiting for a connection fails instead: the flag
                        // is cleared and a connect-fail dialog names the Nox device type when the
                        // scene has a Nox, otherwise the monitor device type.
                        if (SceneUtils.mConnectedStartScene) {
                            SceneUtils.mConnectedStartScene = false;
                            hideLoading();
                            DialogUtil.showConnectFailDialg(SceneUtils.hasNox() ? deviceType : SceneUtils.getMonitorDeviceType(100), mActivity);
                        }
                        // Any aroma speed spinner started by aromaSpeedClick is hidden, because
                        // the command cannot finish while disconnected.
                        if (DeviceType.isNoxSa(mDevice.deviceType)) {
                            mIvLoadingFast.setVisibility(View.GONE);
                            mIvLoadingMiddle.setVisibility(View.GONE);
                            mIvLoadingSlow.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        @Override
        public void onDataCallback(CallbackData data) {
            int type = data.getType();
            switch (type) {
                // Types 7001 and 7002 set the light switch on and off respectively, only on
                // success.
                case 7001:
                    if (data.isSuccess()) {
                        notifyLightStatus(true);
                    }
                    break;
                case 7002:
                    if (data.isSuccess()) {
                        notifyLightStatus(false);
                    }
                    break;
                // Types 65 and 10008 both carry a NoxWorkMode; the light and aroma switches are
                // synced from it as in onStateChange.
                case 65:
                case 10008:
                    if (data.isSuccess() && data.getResult() != null && data.getResult() instanceof NoxWorkMode) {
                        NoxWorkMode workMode = (NoxWorkMode) data.getResult();
                        boolean lightOpen = workMode == null ? false : workMode.light.lightFlag == 1 ? true : false;
                        INoxManager.AromatherapySpeed aromaSpeed = workMode == null ? null : workMode.aromatherapySpeed;
                        notifyLightStatus(lightOpen);
                        notifyAromaStatus(aromaSpeed);
                    }
                    break;

                // On success the scene's local Nox config is filled from sleepAidConfig: smart
                // flag, countdown time, brightness, and the RGB components joined as "r,g,b", for
                // example 255,120,0.
                case 6012:
                    LogUtil.log(TAG + " " + data + "\nflag:" + sleepAidConfig.sleepAidSmartFlag + ",time:" + sleepAidConfig.sleepAidCountTime);
                    if (data.isSuccess()) {
                        SceneConfigNox noxConfig = (SceneConfigNox) SceneUtils.getSceneSleepHelperConfig(100, mDevice.deviceType);
                        noxConfig.setSmartStopFlag(sleepAidConfig.sleepAidSmartFlag);
                        noxConfig.setAidingTime(sleepAidConfig.sleepAidCountTime);
                        noxConfig.setLightIntensity(sleepAidConfig.light.brightness);
                        noxConfig.setLightRGB(sleepAidConfig.light.r + "," + sleepAidConfig.light.g + "," + sleepAidConfig.light.b);
                        LogUtil.log(TAG + " config success noxConfig:" + noxConfig);
                        // Nox2 and SA devices also store the config through SceneUtils, SA adding
                        // aroma flag and speed; the callback's status is rewritten from that
                        // result, 0 when stored and 3 when not, so the following isSuccess check
                        // reflects the local save.
                        if (DeviceType.isNox2(mDevice.deviceType) || DeviceType.isNoxSa(mDevice.deviceType)) {
                            boolean flag = false;
                            if (DeviceType.isNox2(mDevice.deviceType)) {
                                flag = SceneUtils.configNox(noxConfig);
                            } else {
                                noxConfig.setAromaFlag(sleepAidConfig.aromaFlag);
                                noxConfig.setAromaSpeed(sleepAidConfig.aromatherapySpeed.value);
                                flag = SceneUtils.configNoxSa(noxConfig);
                            }
                            LogUtil.log(TAG + " save nox config res:" + flag);
                            data.setStatus(flag ? 0 : 3);
                            if (data.isSuccess()) {
                                // Fresh snapshots make isModify report no change until the user
                                // edits again, and the local scene config is refreshed to match.
                                initSleepAidConfig = BeanUtil.cloneTo(sleepAidConfig);
                                initLightConfig = BeanUtil.cloneTo(lightConfig);
                                SceneUtils.sceneConfigInitLocal(noxConfig);
                                if (GlobalInfo.getSceneStatus() && deviceType == 11 && centralManager.getCurSleepAidAlbumMusic() != null) {
                                    AppManager.getInstance(mActivity).resetSleepAidConfig(SceneUtils.getSleepSceneConfig(), true);
                                }
                            }

                        } else {
                            // Other device types skip the extra store and take the snapshots
                            // directly.
                            initSleepAidConfig = BeanUtil.cloneTo(sleepAidConfig);
                            initLightConfig = BeanUtil.cloneTo(lightConfig);
                            SceneUtils.sceneConfigInitLocal(noxConfig);
                        }
                    }
                    break;
                case 6000:
                    // Result of a scene start requested by doStartSleep; see startSceneResult.
                    startSceneResult(data);
                    break;
                default:
                    break;
            }
        }
    };//Bind Nox设备的回调

    // 助眠设备回调
    private BaseCallback mSleepAidDeviceCallback = new BaseCallback() {
        @Override
        public void onDataCallback(final CallbackData allData) {
            // Every branch runs on the UI thread and acts only when this fragment's device is the
            // scene's sleep-aid device.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (allData.getType()) {
                        case 9001://music status refresh
                            if (isSameSleepAidDevice()) {
                                LogUtil.e(TAG, "音乐播放刷新视图");
                                notifyMusicUi();
                                if (musicListAdapter != null) {
                                    musicListAdapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        // After a music list is set, playback starts only when music is marked
                        // open, has tracks and GlobalInfo.needPlayMusic is set; otherwise the UI
                        // is just refreshed.
                        case 9007:
                            if (isSameSleepAidDevice()) {
                                LogUtil.log(TAG + " 音乐列表设置" + music + "===GlobalInfo.needPlayMusic==:" + GlobalInfo.needPlayMusic);
                                if (music != null && music.musicOpenFlag == 1 && music.sleepMusicList.size() > 0 && GlobalInfo.needPlayMusic) {
                                    if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
                                        Music.MusicFromConfigAlbum albumConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
                                        // An out-of-range current position leaves the switch
                                        // without starting or refreshing anything.
                                        if (music.sleepMusicList.size() <= albumConfig.curPosition || albumConfig.curPosition < 0) {
                                            break;
                                        }
                                        // A phone-played track that is not yet downloaded shows a
                                        // download tip instead of playing.
                                        if (!music.sleepMusicList.get(albumConfig.curPosition).isLoaded() && music.playWay == Music.PlayWay.PHONE) {
                                            LogUtil.e(TAG, "音乐列表设置成功,音乐未下载");
                                            DialogUtil.showTips(mActivity, R.string.music_no_download_click);
                                        } else {
                                            LogUtil.e(TAG, "音乐列表设置成功，开始播放音乐");
                                            centralManager.musicStart(music, INoxManager.SleepAidCtrlMode.SLEEPAID);
                                        }
                                    }
                                } else {
                                    notifyMusicUi();
                                }
                            }
                            break;
                        case 10008:
                            if (isSameSleepAidDevice()) {
                                if (allData.isSuccess() && allData.getResult() != null && allData.getResult() instanceof NoxWorkMode) {

                                    // When the scene has a Nox and sleep was started from the Nox,
                                    // the hardware may have switched the music, so music is
                                    // reloaded from the central manager before the UI refresh;
                                    // otherwise only the play switch is resynced.
                                    if (SceneUtils.hasNox() && GlobalInfo.isStartSleepFromNox) {
                                        //APP构建场景时，硬件端下发音乐时，音乐信息发生变化
                                        music = centralManager.getCurSleepAidAlbumMusic();
                                        LogUtil.e(TAG, "控制页面，硬件端启动助眠:" + music);
                                        notifyMusicUi();
                                    } else {
                                        initMusicStatusView();
                                    }

                                }

                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void onStateChange(IDeviceManager manager, String mac, CONNECTION_STATE status) {

        }
    };
    /**
     * Play/pause switch listener. initMusicStatusView tags the switch "false" while it sets the
     * state from the player, and this listener returns early on that tag; a tag of "true", or no
     * tag, lets user changes through.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getTag() != null) {
                boolean ischeck = Boolean.valueOf(buttonView.getTag().toString());
                if (!ischeck) {
                    return;
                }
            }
            // With no music loaded the switch is forced back off.
            if (music == null) {
                mCbPlay.setChecked(false);
                return;
            }
            // Another device owns sleep aid: the switch is reverted and the device-switch dialog
            // offered.
            if (!isSameSleepAidDevice() && isAdded() && ActivityUtil.isActivityAlive(mActivity)) {
                mCbPlay.setChecked(false);
                showChangeSleepAidDeviceDialog(1033);
            } else {
                // isShowUnloadToast also reloads music from the central manager, so the following
                // start or stop uses the latest music object.
                if (isShowUnloadToast()) {
                    mCbPlay.setChecked(false);
                    DialogUtil.showTips(mActivity, R.string.music_no_download_click);
                    return;
                }
                // needPlayMusic records the user's intent so the music-list callback knows whether
                // to start playback after a list is set.
                if (isChecked) {
                    centralManager.musicStart(music, INoxManager.SleepAidCtrlMode.SLEEPAID);
                    GlobalInfo.needPlayMusic = true;
                } else {
                    GlobalInfo.needPlayMusic = false;
                    centralManager.musicStop(music, true, INoxManager.SleepAidCtrlMode.SLEEPAID);
                }
                // Mirrors the open flag into the config's music when there is one; no save is
                // queued here.
                if (sleepAidConfig.music != null) {
                    sleepAidConfig.music.musicOpenFlag = (byte) (isChecked ? 1 : 0);
                }
            }
        }
    };
    /**
     * Volume bar listener. During a drag onProgressChanged writes each value into music.voloume
     * and feeds SendVolumeTask, which sends the music object at a fixed pace; the task sends the
     * final value when the drag ends.
     */
    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        private SendVolumeTask sendVolumeTask;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // The task is dropped after stopping so later progress changes from code are not
            // queued.
            sendVolumeTask.stopTask(progress);
            sendVolumeTask = null;

            // The icon shows muted only for progress 0, although stopTask sends 0 as 1.
            if (seekBar.getProgress() == 0) {
                mIvMusicVoiceSetting.setImageResource(R.drawable.scene_icon_voice0_white);
            } else {
                mIvMusicVoiceSetting.setImageResource(R.drawable.scene_icon_voice_white);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            sendVolumeTask = new SendVolumeTask();
            sendVolumeTask.start();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (music == null) {
                return;
            }
            // Progress 0 is never stored. User changes apply only if checkNoxStatus passes;
            // changes from code, such as setProgress in setMusicVoiceInfo or the system-volume
            // receiver, always update music.voloume and the persisted volume.
            if (progress != 0) {
                if (!fromUser || SceneUtils.checkNoxStatus(mActivity, music, false)) {
                    music.voloume = (byte) progress;

                    if (fromUser && sendVolumeTask != null) {
                        sendVolumeTask.addValue(progress);
                    }
                    SPUtils.save("sp_key_sleephelper_volume",
                            progress);
                }

            }
        }
    };
    /**
     * Durations offered in the sleep-aid time wheel, in minutes; the wheel's item index is the
     * position in this array.
     */
    private int[] sleepAidTime = {1, 3, 5, 8};

    private AudioManager mAudioManager;
    private MusicListAdapter musicListAdapter;
    /**
     * Tracks collected from the selected album in the latest LoadMusicInfoTask result; cleared at
     * the start of each onPostExecute.
     */
    private List<SleepMusic> resultSleepMusics = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleepaid_nox, null);
        // Binds the @InjectView fields; they are released again in onDestroyView.
        ButterKnife.inject(this, view);

        // Order matters: initData refreshes music views found by findView, listeners must exist
        // before initUI sets initial values, and initUI reads configs loaded by initData.
        findView(view);
        initData();
        initListener();
        initUI();
        return view;
    }

    /**
     * sbLightColor and sbLightBrightness share one listener; cbLightSwitcher and cbAromSwitcher
     * share another.
     */
    private void initListener() {
        mSeekBarMusicVoiceSelect.setOnSeekBarChangeListener(volumeChangeListener);
        mCbPlay.setOnCheckedChangeListener(onCheckedChangeListener);
        cbLightSwitcher.setOnCheckedChangeListener(checkBoxStatusChangedListener);
        sbLightColor.setOnSeekBarChangeListener(lightChangeListener);
        sbLightBrightness.setOnSeekBarChangeListener(lightChangeListener);
        sbSmartStop.SetOnChangedListener(onCheckChangedListener);
        siSleepAidTime.setOnClickListener(this);
        cbAromSwitcher.setOnCheckedChangeListener(checkBoxStatusChangedListener);
        mRlFast.setOnClickListener(this);
        mRlMid.setOnClickListener(this);
        mRlSlow.setOnClickListener(this);
        mRlCenterKeyContainer.setOnClickListener(this);
        ivImg.setOnClickListener(this);
        ivMusicList.setOnClickListener(this);
        btnGo2Sleep.setOnClickListener(this);
    }

    private void findView(View view) {
        // Looks up the views not bound by ButterKnife; it must run before initData, which can
        // already refresh the music views.
        ivImg = (SelectableRoundedImageView) view.findViewById(R.id.iv_music_img);
        tvAlbum = (TextView) view.findViewById(R.id.tv_album_name);
        tvMusic = (TextView) view.findViewById(R.id.tv_music_name);
        mSeekBarMusicVoiceSelect = (SeekBar) view.findViewById(R.id.sb_volume_progress);
        mIvMusicVoiceSetting = (ImageView) view.findViewById(R.id.iv_volume);
        mCbPlay = (CheckBox) view.findViewById(R.id.cb_music_player);
        ivMusicList = (ImageView) view.findViewById(R.id.iv_music_list);
        cbLightSwitcher = (CheckBox) view.findViewById(R.id.cb_light_swither);
        sbLightColor = (SeekBar) view.findViewById(R.id.sb_light_color);
        ivBrightnessIcon = (ImageView) view.findViewById(R.id.iv_brightness);
        sbLightBrightness = (SeekBar) view.findViewById(R.id.sb_brightness_progress);
        aromaSpeedLayout = view.findViewById(R.id.layout_aroma);
        centerButtonLayout = view.findViewById(R.id.layout_center_button);
        cbAromSwitcher = (CheckBox) view.findViewById(R.id.cb_aroma_swither);
        sbSmartStop = (SlipButton) view.findViewById(R.id.sb_smart_stop);
        siSleepAidTime = (SettingItem) view.findViewById(R.id.si_wakeup_time_range);
        tvSmartStopTips = (TextView) view.findViewById(R.id.tv_tips_smart_stop);
        tvTimeTips = (TextView) view.findViewById(R.id.tv_tips_time);
        btnGo2Sleep = (Button) view.findViewById(R.id.btn_sleep);
        layoutMusicVoice = (LinearLayout) view.findViewById(R.id.ll_music_voice);
        mDividerView = view.findViewById(R.id.view_line_divide);
    }

    private void initUI() {
        // Aroma speed and centre key rows exist only on SA devices; the aroma UI starts in the
        // CLOSE state until the device reports its work mode.
        if (DeviceType.isNoxSa(mDevice.deviceType)) {
            aromaSpeedLayout.setVisibility(View.VISIBLE);
            centerButtonLayout.setVisibility(View.VISIBLE);
            notifyAromaStatus(INoxManager.AromatherapySpeed.CLOSE);
            updateCenterKeySetting();
        } else {
            aromaSpeedLayout.setVisibility(View.GONE);
            centerButtonLayout.setVisibility(View.GONE);
        }
        // Setting progress from code runs lightChangeListener with no active drag, which updates
        // only the brightness icon and sends nothing.
        sbLightColor.setProgress(getProgressFromColor());
        sbLightBrightness.setProgress(lightConfig.brightness);
        sbSmartStop.setChecked(sleepAidConfig.sleepAidSmartFlag == 1);
        LogUtil.log(TAG + " initUI smartFlag:" + sleepAidConfig.sleepAidSmartFlag + ",brightness:" + lightConfig.brightness);
        // When smart stop is off the listener is called by hand so the duration row and timer tip
        // are laid out for the saved time.
        if (!sbSmartStop.isChecked()) {
            onCheckChangedListener.onCheckChanged(sbSmartStop, false);
        }
        siSleepAidTime.setSubTitle(
                sleepAidConfig.sleepAidCountTime + getString(R.string.minu_unit));
    }

    /**
     * Builds the centre key summary from a per-user, per-device-type string of three flags,
     * default "true,true,true". For "true,false,true" the text is the first and third labels
     * joined by a comma; the trailing comma added by the loop is cut off afterwards.
     */
    private void updateCenterKeySetting() {
        String msg = SPUtils.getWithUserId("key_center_key_value" + mDevice.deviceType, "true,true,true");
        if (!TextUtils.isEmpty(msg)) {
            String[] values = msg.split(",");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                if (!TextUtils.isEmpty(value) && value.equals("true")) {
                    stringBuilder.append(centerValue[i] + ",");
                }
            }
            if (stringBuilder.length() > 0) {
                StringBuilder mStringBuilder = new StringBuilder(stringBuilder.toString());
                final String result = mStringBuilder.toString().substring(0, mStringBuilder.toString().length() - 1);
                tvCenterKey.setText(result);
            } else {
                tvCenterKey.setText("");
            }
            // The summary is shown only for Chinese; otherwise it stays invisible but keeps its
            // space.
            tvCenterKey.setVisibility(LanguageUtil.isChiness() ? View.VISIBLE : View.INVISIBLE);
        }

    }


    @InjectView(R.id.iv_music_loading_fast)
    ImageView mIvLoadingFast;
    @InjectView(R.id.iv_music_loading_middle)
    ImageView mIvLoadingMiddle;
    @InjectView(R.id.iv_music_loading_slow)
    ImageView mIvLoadingSlow;
    @InjectView(R.id.rl_music_loading_fast)
    RelativeLayout mRlFast;
    @InjectView(R.id.rl_music_loading_middle)
    RelativeLayout mRlMid;
    @InjectView(R.id.rl_music_loading_slow)
    RelativeLayout mRlSlow;
    @InjectView(R.id.center_key_set_tips)
    TextView tvCenterKey;

    /**
     * Mirrors the device's light state on the switch without sending a command: the "fromSys" tag
     * makes the listener return early, and the tag is cleared again after setChecked.
     */
    public void notifyLightStatus(final boolean open) {
        if (!isAdded() || !ActivityUtil.isActivityAlive(mActivity)) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cbLightSwitcher.setTag("fromSys");
                cbLightSwitcher.setChecked(open);
                cbLightSwitcher.setTag(null);
            }
        });

    }

    /**
     * Mirrors the device's aroma state: CLOSE sets aromaFlag 0 and the switch off, any other speed
     * sets aromaFlag 1 and the switch on; the speed buttons are then updated. Ignored for non-SA
     * devices and null speeds.
     */
    public void notifyAromaStatus(final INoxManager.AromatherapySpeed speed) {
        if (!isAdded() || speed == null || !DeviceType.isNoxSa(mDevice.deviceType)) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean aromaClosed = speed == INoxManager.AromatherapySpeed.CLOSE;
                sleepAidConfig.aromaFlag = (byte) (aromaClosed ? 0 : 1);
                cbAromSwitcher.setTag("fromSys");
                cbAromSwitcher.setChecked(!aromaClosed);
                cbAromSwitcher.setTag(null);
                updateAromaSpeed(speed);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // If the scene is already running the sleep screen opens directly; otherwise auto-start is
        // cleared so startSceneResult opens the sleep screen after a successful start.
        if (v == btnGo2Sleep) {
            if (isSameSleepAidDevice()) {
                if (GlobalInfo.getSceneStatus()) {
                    go2SleepActivity();
                } else {
                    GlobalInfo.setSceneAutoStart(false);
                    doStartSleep();
                }
            } else {
                if (isAdded() && ActivityUtil.isActivityAlive(mActivity)) {
                    showChangeSleepAidDeviceDialog(1033);
                }
            }
        } else if (v == siSleepAidTime) {
            selectSleepAidTime();
        } else if (v == ivImg) {
            if (!isSameSleepAidDevice() && isAdded() && ActivityUtil.isActivityAlive(mActivity)) {
                showChangeSleepAidDeviceDialog(1033);
            } else {
                if (HomeFragment2.recordListBeanList == null || HomeFragment2.recordListBeanList.size() <= 0) {
                    return;
                }
                Intent intent = new Intent(mActivity, SleepTheme2Activity.class);
                intent.putExtra("extra_from", TAG);
                startActivity4Result(intent, 1043);
            }
        } else if (v == ivMusicList) {
            if (!isSameSleepAidDevice()) {
                if (!isAdded() || !ActivityUtil.isActivityAlive(mActivity)) {
                    return;
                }
                showChangeSleepAidDeviceDialog(1033);
            } else {
                showMusicListDialog();
            }
        } else if (v == mRlFast) {
            // Each speed row sends its speed; FAST, COMMON and SLOW map to the fast, middle and
            // slow rows.
            aromaSpeedClick(INoxManager.AromatherapySpeed.FAST);
        } else if (v == mRlMid) {
            aromaSpeedClick(INoxManager.AromatherapySpeed.COMMON);
        } else if (v == mRlSlow) {
            aromaSpeedClick(INoxManager.AromatherapySpeed.SLOW);
        } else if (v == mRlCenterKeyContainer) {
            // The centre key screen also uses request code 1043, so its return runs initUI and
            // refreshes the centre key summary.
            Intent intent = new Intent(mActivity, AromaLightCenterKeySetActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_device", mDevice);
            intent.putExtras(bundle);
            intent.putExtra("extra_from", TAG);
            startActivity4Result(intent, 1043);
        }

    }


    /**
     * If SceneUtils needs the app's own music stopped first, the callback clears the playing music
     * and calls this method again to retry the start.
     */
    public void doStartSleep() {
        SceneUtils.doStartSleep(mActivity, new SceneUtils.StopAppMusic4Nox1() {
            @Override
            public void onAppMusicStop() {
                AppManager.getInstance(mActivity).clearPlayingMusic();
                doStartSleep();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG, "===requestCode==:" + requestCode);
        // Returning OK from the device-switch screen re-reads which device does sleep aid.
        if (requestCode == 1033 && resultCode == Activity.RESULT_OK) {
            deviceType = SceneUtils.getSleepHelpDeviceType(100);
        }
        // An album change reloads music; the returned flag decides whether the list is resent
        // while music is playing.
        if (requestCode == 1043 && resultCode == Activity.RESULT_OK) {
            LogUtil.e(TAG, "切换专辑");
            if (data != null) {
                isInitMusicList = data.getBooleanExtra("is_init_music_list", false);
            }
            LogUtil.e(TAG, "===isInitMusicList==:" + isInitMusicList);
            initMusic();
        }
        // Every return with code 1043, OK or not, re-runs initUI.
        if (requestCode == 1043) {
            initUI();
        }
        // Returning from the sleep screen refreshes the music views, since playback may have
        // changed there.
        if (requestCode == 1044){
            LogUtil.e(TAG, "睡觉主页返回到控制页面，刷新UI");
            notifyMusicUi();
        }
    }

    /**
     * Reloads music after an album change. With tracks present it makes sure music carries an
     * album config, creating one when the existing config is of another kind, and marks the music
     * as sleep-helper music.
     */
    private void initMusic() {
        music = centralManager.getCurSleepAidAlbumMusic();
        if (music == null) {
            return;
        }
        LogUtil.e(TAG, "获取音乐信息：" + music);
        if (music != null && music.sleepMusicList.size() > 0) {
            if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
                albumConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
            } else {
                albumConfig = new Music.MusicFromConfigAlbum();
                music.musicFromConfig = albumConfig;
            }
            music.musicType = Music.MusicType.SLEEP_HELPER;
        }

        notifyMusicUi();
        // The list is resent through mHandler only when nothing is playing or the album picker
        // asked for it, so a playing track is not interrupted.
        if (!centralManager.musicIsPlaying(null) || isInitMusicList) {
            mHandler.sendEmptyMessage(WHAT_MUSIC_LOADED);
        }
    }

    private void aromaSpeedObjectAnimation(ImageView view) {
        // One full turn per second at constant speed; a repeat count of -1 is
        // ValueAnimator.INFINITE, so the spinner keeps turning until it is hidden.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "rotation", 0f, 359f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        animation.setRepeatCount(-1);
        animation.start();
    }

    /**
     * Debounced save: each detected change cancels any pending save and schedules a new one
     * SAVE_CONFIG_DELAY later, so three edits 300 ms apart lead to one save one second after the
     * last.
     */
    private void saveConfigIfNeed() {
        final boolean isModify = isModify();
        if (!isModify) {
            return;
        }
        handler.removeCallbacks(saveConfigTask);
        handler.postDelayed(saveConfigTask, SAVE_CONFIG_DELAY);
    }

    /**
     * 检查配置是否修改过
     */
    private boolean isModify() {
        // Smart flag and countdown time are checked first and return on any difference.
        if (sleepAidConfig.sleepAidSmartFlag != initSleepAidConfig.sleepAidSmartFlag) {
            return true;
        }
        if (sleepAidConfig.sleepAidCountTime != initSleepAidConfig.sleepAidCountTime) {
            return true;
        }
        // Any light difference counts as a change at once. Volume and aroma (on/off, speed) are only
        // compared when the light is unchanged, because a light difference already returns true.
        if (initLightConfig.brightness == lightConfig.brightness
                && initLightConfig.r == lightConfig.r
                && initLightConfig.g == lightConfig.g
                && initLightConfig.b == lightConfig.b) {
            if (sleepAidConfig.music != null && initSleepAidConfig.music != null) {
                if (initSleepAidConfig.music.voloume != sleepAidConfig.music.voloume) {
                    LogUtil.e(TAG, "音乐变化上传音乐信息");
                    return true;
                }
            }
            if (DeviceType.isNoxSa(mDevice.deviceType)) {
                if (initSleepAidConfig.aromatherapySpeed != sleepAidConfig.aromatherapySpeed
                        || initSleepAidConfig.aromaFlag != sleepAidConfig.aromaFlag) {
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Drops the save without retry when there is no network or the Nox manager is missing or
     * disconnected; the next change will try again.
     */
    private void saveConfig() {
        if (!NetUtils.isNetworkConnected(mActivity)) {
            return;
        }
        if (noxManager == null || !noxManager.isConnected()) {
            return;
        }
        // For Nox devices the light values are copied into the config being sent.
        if (DeviceType.isNox(mDevice.deviceType)) {
            sleepAidConfig.light.brightness = lightConfig.brightness;
            sleepAidConfig.light.r = lightConfig.r;
            sleepAidConfig.light.g = lightConfig.g;
            sleepAidConfig.light.b = lightConfig.b;
        }
        LogUtil.log(TAG + " saveConfig--------------lightConfig:" + lightConfig);

        // When another device does sleep aid, the config is sent without music so this device's
        // settings do not carry that device's music.
        if (!isSameSleepAidDevice()) {
            sleepAidConfig.music = null;
        }
        noxManager.sceneConfigSet(sleepAidConfig);
    }

    /**
     * Resets the aroma speed row to its settled state: all rows clickable, spinners hidden, icons
     * shown, and the icon matching the speed selected. CLOSE or any other value leaves all three
     * unselected.
     */
    private void updateAromaSpeed(INoxManager.AromatherapySpeed speed) {
        if (!isAdded() || !ActivityUtil.isActivityAlive(mActivity)) {
            return;
        }
        LogUtil.log(TAG + " updateAromaSpeed speed:" + speed);
        mRlFast.setClickable(true);
        mRlMid.setClickable(true);
        mRlSlow.setClickable(true);

        mIvLoadingFast.setVisibility(View.GONE);
        mIvLoadingMiddle.setVisibility(View.GONE);
        mIvLoadingSlow.setVisibility(View.GONE);

        mPicFast.setVisibility(View.VISIBLE);
        mPicMid.setVisibility(View.VISIBLE);
        mPicSlow.setVisibility(View.VISIBLE);

        int selColor = getResources().getColor(R.color.COLOR_1);
        int norColor = getResources().getColor(R.color.COLOR_1);
        if (speed == INoxManager.AromatherapySpeed.FAST) {
            mPicFast.setImageResource(R.drawable.control_aroma_speed_btn_fast_sel);
            mPicMid.setImageResource(R.drawable.control_aroma_speed_btn_middle_nor);
            mPicSlow.setImageResource(R.drawable.control_aroma_speed_btn_slow_nor);

            mTvFast.setTextColor(selColor);
            mTvMid.setTextColor(norColor);
            mTvSlow.setTextColor(norColor);
        } else if (speed == INoxManager.AromatherapySpeed.COMMON) {
            mPicFast.setImageResource(R.drawable.control_aroma_speed_btn_fast_nor);
            mPicMid.setImageResource(R.drawable.control_aroma_speed_btn_middle_sel);
            mPicSlow.setImageResource(R.drawable.control_aroma_speed_btn_slow_nor);

            mTvFast.setTextColor(norColor);
            mTvMid.setTextColor(selColor);
            mTvSlow.setTextColor(norColor);
        } else if (speed == INoxManager.AromatherapySpeed.SLOW) {
            mPicFast.setImageResource(R.drawable.control_aroma_speed_btn_fast_nor);
            mPicMid.setImageResource(R.drawable.control_aroma_speed_btn_middle_nor);
            mPicSlow.setImageResource(R.drawable.control_aroma_speed_btn_slow_sel);

            mTvFast.setTextColor(norColor);
            mTvMid.setTextColor(norColor);
            mTvSlow.setTextColor(selColor);
        } else {
            mPicFast.setImageResource(R.drawable.control_aroma_speed_btn_fast_nor);
            mPicMid.setImageResource(R.drawable.control_aroma_speed_btn_middle_nor);
            mPicSlow.setImageResource(R.drawable.control_aroma_speed_btn_slow_nor);

            mTvFast.setTextColor(norColor);
            mTvMid.setTextColor(norColor);
            mTvSlow.setTextColor(norColor);
        }
    }

    /**
     * Maps the green channel to bar progress. Green is read unsigned, its distance below 120 is
     * clamped to 0..120 and scaled to 0..100: green 60 gives 60/120*100 = 50, green 0 gives 100,
     * and green 200 gives -80, clamped to 0.
     */
    private int getProgressFromColor() {
        float value = START_G - (lightConfig.g & 0xFF);
        if (value < END_G) {
            value = END_G;
        } else if (value > START_G) {
            value = START_G;
        }
        return Math.round(value / START_G * 100);
    }

    /**
     * Inverse of getProgressFromColor: progress 50 gives 120 - round(0.5*120) = 60, progress 100
     * gives 0 and progress 0 gives 120.
     */
    private byte getColorFromProgress(int progress) {
        return (byte) (START_G - Math.round(progress / 100f * START_G));
    }


    /**
     * Worker thread for one light drag. The UI thread offers each progress value; the thread sends
     * queued values one per pacing interval, in order, until stopTask ends it.
     */
    public class SendValueTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();
        boolean sendOver = false;
        boolean colorOrBrightness;

        SendValueTask(boolean colorOrBrightness) {
            this.colorOrBrightness = colorOrBrightness;
        }

        @Override
        public void run() {
            // Short delay before the first send.
            SystemClock.sleep(100);
            while (!sendOver) {
                Integer value = values.poll();
                // sendOver is checked again so a value taken just after stopTask is not sent after
                // the final one.
                if (value != null && !sendOver) {
                    // Locks on the TAG string, the same lock stopTask takes, so a streamed send
                    // and the final send do not interleave.
                    synchronized (TAG) {
                        int progressValue = value;
                        if (colorOrBrightness) {
                            lightConfig.g = getColorFromProgress(progressValue);
                            noxManager.lightColorSet(lightConfig);
                        } else {
                            lightConfig.brightness = (byte) progressValue;
                            noxManager.lightOpen(lightConfig);
                        }
                    }
                }

                // BLE Nox devices get a 200 ms gap between sends, all others 50 ms.
                if (DeviceType.isBleNox(mDevice.deviceType)) {
                    SystemClock.sleep(200);
                } else {
                    SystemClock.sleep(50);
                }
            }
        }

        /**
         * Ends the stream and sends the final value on the caller's thread. Colour is sent only if
         * the bar's value differs from the current green; for brightness the light is opened with
         * the current value first and brightness sent only when it changed.
         */
        public void stopTask(int brightProgress) {
            sendOver = true;
            synchronized (TAG) {
                if (colorOrBrightness) {
                    if (getProgressFromColor() != brightProgress) {
                        lightConfig.g = getColorFromProgress(brightProgress);
                        noxManager.lightColorSet(lightConfig);
                    }
                } else {
                    noxManager.lightOpen(lightConfig);
                    if (lightConfig.brightness != brightProgress) {
                        lightConfig.brightness = (byte) brightProgress;
                        LogUtil.log(TAG + " brightness--------------:" + brightProgress);
                        noxManager.lightBrightness(lightConfig);
                    }
                }
                // Queues a config save so the final colour or brightness is persisted once
                // isModify sees the change.
                saveConfigIfNeed();
            }


        }

        public void addValue(int progress) {
            values.offer(progress);
        }
    }


    /**
     * Handles the scene-start result for scene 100 only. The status is forced to success when no
     * monitor device type exists but a Nox does, or when the scene has no RestOn and no sleep-aid
     * device type.
     */
    private void startSceneResult(CallbackData data) {
        //app端进行场景开启，回调
        int sceneType = (int) data.getResult();
        if (sceneType == 100) {
            hideLoading();
            short sleepDeviceType = SceneUtils.getMonitorDeviceType(100);
            if ((sleepDeviceType == -1 && SceneUtils.hasNox()) ||
                    (!SceneUtils.hasRestOn() && deviceType == -1)) {
                data.setStatus(0);
            }
            // For Nox1 or Nox2W, statuses 12, 13 and 15 are handed to SleepUtil.checkNoxStatus and
            // nothing else happens.
            if ((SceneUtils.hasNox1() || SceneUtils.hasNox2W()) && (data.getStatus() == 15
                    || data.getStatus() == 13 || data.getStatus() == 12)) {
                SleepUtil.checkNoxStatus(mActivity, data.getStatus());
                return;
            }
            boolean status1 = data.isSuccess();

            // Success records the running scene; only a start triggered from this screen
            // (auto-start off) updates the scene status, clears needPlayMusic and opens the sleep
            // screen.
            if (status1) {
                GlobalInfo.setSceneStatus(status1);
                if (!GlobalInfo.isSceneAutoStart()) {
                    SceneUtils.updateSceneStatus();
                    GlobalInfo.needPlayMusic = false;
                    go2SleepActivity();
                }
            } else {
                DialogUtil.showConnectFailDialg(SceneUtils.hasNox() ? deviceType : sleepDeviceType, mActivity);
            }
        }
    }


    /**
     * Opens the sleep screen with request code 1044; onActivityResult refreshes the music views on
     * return.
     */
    public void go2SleepActivity() {
        if (!isAdded() || !ActivityUtil.isActivityAlive(mActivity)) {
            return;
        }
        Intent intent;
        intent = new Intent(mActivity, SleepActivity2.class);
        intent.putExtra("extra_from", TAG);

        startActivity4Result(intent, 1044);
    }

    /**
     * Device type 23 hides the volume row. Otherwise the bar's range is 0..16 and its value comes
     * from getVoloume; setProgress runs volumeChangeListener with fromUser false, which also
     * stores the value. music must be non-null here.
     */
    private void setMusicVoiceInfo() {
        if (mDevice != null && mDevice.deviceType == 23) {
            layoutMusicVoice.setVisibility(View.GONE);
        } else {
            layoutMusicVoice.setVisibility(View.VISIBLE);
            if (mSeekBarMusicVoiceSelect != null) {
                mSeekBarMusicVoiceSelect.setMax(16);
                music.voloume = getVoloume();
                mSeekBarMusicVoiceSelect.setProgress(music.voloume);
            }
        }
    }

    /**
     * Loads the central manager, the scene's sleep-aid device type, the centre key labels and this
     * device's sleep-aid config, then snapshots it.
     */
    private void initData() {
        picasso = Picasso.with(mActivity);
        centralManager = SceneUtils.getCenteralManager(mActivity,
                100);
        deviceType = SceneUtils.getSleepHelpDeviceType(100);
        centerValue = new String[]{getString(R.string.scene_lamplight), getString(R.string.select_music),
                getString(R.string.sa)};
        sleepAidConfig = SceneUtils.getSleepSceneConfig(mDevice.deviceType);
        LogUtil.log(TAG + " initData deviceType:" + deviceType + ",curDeviceType:" + mDevice.deviceType + ",sleepAidConfig:" + sleepAidConfig);
        initSleepAidConfig = BeanUtil.cloneTo(sleepAidConfig);
        lightConfig = sleepAidConfig.light;
        // The control mode is set before the light snapshot so the snapshot matches it.
        lightConfig.ctrlMode = INoxManager.SleepAidCtrlMode.SLEEPAID;
        initLightConfig = BeanUtil.cloneTo(lightConfig);
        music = centralManager == null ? null : centralManager.getCurSleepAidAlbumMusic();

        // A different sleep-aid device always fetches album info for display only; the same device
        // fetches only when no music with tracks is cached, and otherwise shows the cached music.
        if (!isSameSleepAidDevice()) {
            new LoadMusicInfoTask().execute();
        } else {
            if (music == null || music.sleepMusicList.size() == 0) {
                //获取网络音乐信息数据
                new LoadMusicInfoTask().execute();
            } else {
                notifyMusicUi();
            }
        }
    }

    /**
     * False when mDevice is null; music controls and saved music depend on this check.
     */
    private boolean isSameSleepAidDevice() {
        if (mDevice != null) {
            return deviceType == mDevice.deviceType;
        }
        return false;
    }

    /**
     * True only when the current album track is not downloaded and plays through the phone; an
     * out-of-range position gives false. It also replaces the music field with the central
     * manager's current music.
     */
    private boolean isShowUnloadToast() {
        music = centralManager.getCurSleepAidAlbumMusic();
        if (music != null && music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
            Music.MusicFromConfigAlbum albumConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
            if (music.sleepMusicList.size() <= albumConfig.curPosition || albumConfig.curPosition < 0) {
                return false;
            }
            if (!music.sleepMusicList.get(albumConfig.curPosition).isLoaded() && music.playWay == Music.PlayWay.PHONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes the music views when attached and music is loaded: volume row, album image, names
     * and the play switch. The album name goes into tvMusic and the current track name into
     * tvAlbum.
     */
    public void notifyMusicUi() {
        if (isAdded() && music != null) {
            setMusicVoiceInfo();
            if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
                if (music.sleepMusicList.size() > 0) {
                    albumConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
                    String imgUrl = music.trackImgUrl;
                    if (!TextUtils.isEmpty(imgUrl)) {
                        LogUtil.e(TAG, "当前助睡设备的图片：" + imgUrl);
                        // The placeholder shows while loading and when loading fails.
                        picasso.load(imgUrl).into(mImgTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                ivImg.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Drawable drawable) {
                                ivImg.setImageResource(R.drawable.pic_sleepaid_acquiescence);
                            }

                            @Override
                            public void onPrepareLoad(Drawable drawable) {
                                ivImg.setImageResource(R.drawable.pic_sleepaid_acquiescence);
                            }
                        });
                    }
                    tvMusic.setText(music.albumName);
                    // The track name is shown only for a position inside the track list.
                    if (music.sleepMusicList.size() > 0 && albumConfig.curPosition >= 0 && albumConfig.curPosition < music.sleepMusicList.size()) {
                        tvAlbum.setText(
                                music.sleepMusicList.get(albumConfig.curPosition).name);
                    }
                }
            }
            initMusicStatusView();
        }
    }

    /**
     * Sets the play switch from the player without triggering playback: the "false" tag makes
     * onCheckedChangeListener return early, and "true" re-enables it afterwards.
     */
    private void initMusicStatusView() {
        mCbPlay.setTag(false);
        boolean playing = centralManager.musicIsPlaying(null);
        LogUtil.e(TAG, "刷新音乐状态,当前音乐是否在播放：" + playing);
        mCbPlay.setChecked(playing);
        mCbPlay.setTag(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        //添加音量广播
        mVolumeReceiver = new SystemVolumeChangeReceiver(mActivity, mSeekBarMusicVoiceSelect);
        mVolumeReceiver.regist();
        // Both callbacks are registered under the activity's TAG.
        noxManager.registCallBack(callback, ((BaseActivity) mActivity).TAG);
        centralManager.registCallBack(mSleepAidDeviceCallback, ((BaseActivity) mActivity).TAG);
        // The switches are synced from the cached work mode because state may have changed while
        // paused.
        if (noxManager.isConnected()) {
            final NoxWorkMode workMode = noxManager.getCacheWorkWork();
            LogUtil.log(TAG + " onResume callbackTag:" + ((BaseActivity) mActivity).TAG + ",workMode:" + workMode);
            boolean lightOpen = workMode == null ? false : workMode.light.lightFlag == 1 ? true : false;
            INoxManager.AromatherapySpeed aromaSpeed = workMode == null ? null : workMode.aromatherapySpeed;
            notifyLightStatus(lightOpen);
            notifyAromaStatus(aromaSpeed);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVolumeReceiver != null) {
            mVolumeReceiver.unRegist();
        }
    }

    /**
     * Sends a new aroma speed. Tapping the active speed while aroma is on does nothing, and a
     * blocking check from jugetBeforeDeviceOpt stops the tap.
     */
    private void aromaSpeedClick(INoxManager.AromatherapySpeed speed) {
        LogUtil.log(TAG + " aromaSpeedClick aromaFlag:" + sleepAidConfig.aromaFlag + ",sp1:" + speed + ",sp2:" + sleepAidConfig.aromatherapySpeed);
        if (sleepAidConfig.aromaFlag == 1 && speed == sleepAidConfig.aromatherapySpeed) {
            return;
        }
        if (DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType, null, null)) {
            LogUtil.log(TAG + " aromaSpeedClick jugetBeforeDeviceOpt----------");
            return;
        }
        // The tapped row shows a spinning indicator and the other rows stop taking taps until
        // updateAromaSpeed or a disconnect settles the row.
        if (speed == INoxManager.AromatherapySpeed.FAST) {
            mRlFast.setClickable(true);
            mRlMid.setClickable(false);
            mRlSlow.setClickable(false);

            mIvLoadingFast.setVisibility(View.VISIBLE);
            mIvLoadingMiddle.setVisibility(View.INVISIBLE);
            mIvLoadingSlow.setVisibility(View.INVISIBLE);

            aromaSpeedObjectAnimation(mIvLoadingFast);

        } else if (speed == INoxManager.AromatherapySpeed.COMMON) {
            mRlFast.setClickable(false);
            mRlMid.setClickable(true);
            mRlSlow.setClickable(false);

            mIvLoadingFast.setVisibility(View.INVISIBLE);
            mIvLoadingMiddle.setVisibility(View.VISIBLE);
            mIvLoadingSlow.setVisibility(View.INVISIBLE);

            aromaSpeedObjectAnimation(mIvLoadingMiddle);

        } else if (speed == INoxManager.AromatherapySpeed.SLOW) {
            mRlFast.setClickable(false);
            mRlMid.setClickable(false);
            mRlSlow.setClickable(true);

            mIvLoadingFast.setVisibility(View.INVISIBLE);
            mIvLoadingMiddle.setVisibility(View.INVISIBLE);
            mIvLoadingSlow.setVisibility(View.VISIBLE);

            aromaSpeedObjectAnimation(mIvLoadingSlow);
        }

        aromaDiffusionSpeed(speed);

        // The speed is stored after sending so isModify sees it and the debounced save persists
        // it.
        sleepAidConfig.aromatherapySpeed = speed;

        saveConfigIfNeed();
    }

    /**
     * When connected the aroma starts at the chosen speed; otherwise the rows are made tappable
     * again and a connection is requested, and the speed is not sent.
     */
    private void aromaDiffusionSpeed(INoxManager.AromatherapySpeed speed) {


        if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            noxManager.aromatherapyStart(INoxManager.SleepAidCtrlMode.SLEEPAID,speed);
        } else {
            mRlFast.setClickable(true);
            mRlMid.setClickable(true);
            mRlSlow.setClickable(true);
            noxManager.connectDevice();
        }
    }

    /**
     * Fetches the scene's music album info from the server on a background thread and applies the
     * selected album on the main thread, with a loading view shown meanwhile.
     */
    private class LoadMusicInfoTask extends AsyncTask<Void, Void, MusicAlbumBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected MusicAlbumBean doInBackground(Void... params) {
            try {
                short sceneType = SceneUtils.getSleepHelpDeviceType(100);
                HashMap<String, Object> map = new HashMap<>();
                map.put("top", 0);
                // The device type sent is this fragment's device when another device does sleep
                // aid, otherwise the scene's sleep-aid device type.
                if (!isSameSleepAidDevice()) {
                    map.put("deviceType", mDevice.deviceType);
                } else {
                    map.put("deviceType", sceneType);
                }
                map.put("sceneId", 100);
                map.put("startNum", 0);
                // Requests records from start index 0 to end index 19.
                map.put("endNum", 19);
                String config = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_SCENE_MUSIC_ALBUM, map, true);
                LogUtil.e(TAG, "config:" + config);
                // A null response falls back to the cached JSON, kept under a scene key for the
                // sleep-aid device and a control key for any other device.
                if (config == null) {
                    if (isSameSleepAidDevice()) {
                        config = SPUtils.getWithUserId("key_scene_music_" + sceneType, "");
                    } else {
                        config = SPUtils.getWithUserId("key_control_music_" + mDevice.deviceType, "");
                    }
                    LogUtil.e(TAG, "获取缓存音乐专辑信息：" + config);
                }
                // Any non-empty JSON, fresh or cached, is saved back under the same key and parsed
                // with Gson.
                if (!TextUtils.isEmpty(config)) {
                    if (isSameSleepAidDevice()) {
                        SPUtils.saveWithUserId("key_scene_music_" + sceneType, config);
                    } else {
                        SPUtils.saveWithUserId("key_control_music_" + mDevice.deviceType, config);
                    }

                    Gson gson = new Gson();
                    MusicAlbumBean musicAlbumBean = gson.fromJson(config, MusicAlbumBean.class);
                    return musicAlbumBean;
                }
            } catch (Exception e) {
                LogUtil.e("TAG", "gson error");
            }
            return null;
        }

        @Override
        protected void onPostExecute(MusicAlbumBean musicAlbumBean) {
            super.onPostExecute(musicAlbumBean);
            hideLoading();
            if (musicAlbumBean == null || musicAlbumBean.getData() == null) {
                return;
            }
            HomeFragment2.totalCount = musicAlbumBean.getData().getRecordCount();
            // The track list is cleared once before the loop, so tracks from every record with
            // selected status 1 accumulate in it.
            resultSleepMusics.clear();
            List<MusicAlbumBean.DataBean.RecordListBean> recordListBeanList = musicAlbumBean.getData().getRecordList();
            if (recordListBeanList != null && recordListBeanList.size() > 0) {
                LogUtil.e(TAG, "====recordListBeanList.size()==:" + recordListBeanList.size());
                for (int i = 0; i < recordListBeanList.size(); i++) {
                    MusicAlbumBean.DataBean.RecordListBean recordListBean = recordListBeanList.get(i);
                    if (recordListBean != null && recordListBean.getSelectedAlbumStatus() == 1) {
                        List<MusicAlbumBean.DataBean.RecordListBean.LocalMusicBean> localMusicBeen = recordListBeanList.get(i).getLocalMusic();
                        if (localMusicBeen != null && localMusicBeen.size() > 0) {
                            for (int j = 0; j < localMusicBeen.size(); j++) {
                                SleepMusic sleepMusic = new SleepMusic();
                                sleepMusic.id = localMusicBeen.get(j).getSeqid();
                                sleepMusic.name = localMusicBeen.get(j).getName();
                                sleepMusic.fileUrl = localMusicBeen.get(j).getFilePath();
                                sleepMusic.size = localMusicBeen.get(j).getSize();
                                sleepMusic.crc32 = (short) localMusicBeen.get(j).getCrc32();
                                sleepMusic.isInit = (short) localMusicBeen.get(j).getIsInit();
                                sleepMusic.musicDescribe = localMusicBeen.get(j).getMusicDescribe();
                                sleepMusic.duration = localMusicBeen.get(j).getDuration();
                                resultSleepMusics.add(sleepMusic);
                            }
                        }
                        // Another device does sleep aid: the album is only shown. Otherwise the
                        // shared album list in HomeFragment2 is replaced and the album becomes the
                        // music sent to the device.
                        if (deviceType != mDevice.deviceType) {
                            setTempMusicInfo(recordListBean);
                        } else {
                            if (HomeFragment2.recordListBeanList != null) {
                                HomeFragment2.recordListBeanList.clear();
                                HomeFragment2.recordListBeanList.addAll(recordListBeanList);
                                setMusicConfigInfo(recordListBean);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * 设置临时音乐信息
     */
    private void setTempMusicInfo(MusicAlbumBean.DataBean.RecordListBean recordListBean) {
        // Shows an album without sending it anywhere; an empty Music is created if needed so
        // setMusicVoiceInfo can write the volume.
        if (music == null) {
            music = new Music();
        }
        setMusicVoiceInfo();
        tvMusic.setText(recordListBean.getAlbumName());
        if (!TextUtils.isEmpty(recordListBean.getIndexPic())) {
            LogUtil.e(TAG, "默认专辑图片：" + recordListBean.getIndexPic());
            picasso.load(recordListBean.getIndexPic()).into(mImgTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    ivImg.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    ivImg.setImageResource(R.drawable.pic_sleepaid_acquiescence);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                    ivImg.setImageResource(R.drawable.pic_sleepaid_acquiescence);
                }
            });
        }
        // The first collected track is shown as the current one.
        if (resultSleepMusics.size() > 0) {
            tvAlbum.setText(resultSleepMusics.get(0).name);
        }
    }

    /**
     * 配置音乐
     */
    private void setMusicConfigInfo(MusicAlbumBean.DataBean.RecordListBean recordListBean) {
        // Builds and sends the music for the selected album, doing nothing when no tracks were
        // collected.
        if (resultSleepMusics.size() == 0) {
            return;
        }
        music = new Music();
        albumConfig = new Music.MusicFromConfigAlbum();
        music.albumName = recordListBean.getAlbumName();
        music.voloume = (byte) SPUtils.get("sp_key_sleephelper_volume", 6).intValue();
        music.isSleepaceMusic = true;
        // Album play mode 0 means playback on the phone; any other value plays on the device.
        music.playWay = recordListBean.getPlayMode() == 0 ? Music.PlayWay.PHONE : Music.PlayWay.DEVICE;

        music.musicFrom = Music.MusicFrom.CUSTOMIZED_LOCAL;
        music.musicOpenFlag = 0;
        music.albumImgUrl = recordListBean.getPlayPic();
        music.trackImgUrl = recordListBean.getIndexPic();

        // Both track lists are created, but only the one matching the play way is filled.
        albumConfig.list = new ArrayList<>();
        albumConfig.customizedAlbumSingleTypeList = new ArrayList<>();
        if (music.playWay == Music.PlayWay.DEVICE) {
            for (SleepMusic sleepMusic : resultSleepMusics) {
                Music.MusicFromConfigCustomizedAlbumSingle single =
                        new Music.MusicFromConfigCustomizedAlbumSingle(sleepMusic.id);
                albumConfig.customizedAlbumSingleTypeList.add(single);
                music.sleepMusicList.add(sleepMusic);

            }
        } else {
            for (SleepMusic sleepMusic : resultSleepMusics) {
                Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType type = Music.MusicFromConfigSleepaceSingle.MusicFromConfigSleepaceSingleType.LOCAL;
                Music.MusicFromConfigSleepaceSingle single = new Music.MusicFromConfigSleepaceSingle(type, sleepMusic.id);
                albumConfig.list.add(single);
                music.sleepMusicList.add(sleepMusic);
            }
        }
        if (SPUtils.getWithUserId("sp_key_sleepaid_music_is_loop", false)) {
            albumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE;
        } else {
            albumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE;
        }

        if (!TextUtils.isEmpty(recordListBean.getAlbumId())) {
            albumConfig.id = Integer.valueOf(recordListBean.getAlbumId());
        }

        // The first downloaded track becomes current with its position; for [not downloaded,
        // downloaded, downloaded] the current position is 1. If none is downloaded only the first
        // track's id is set.
        boolean flag = false;
        if (music.sleepMusicList.size() > 0) {
            for (int i = 0; i < music.sleepMusicList.size(); i++) {
                if (music.sleepMusicList.get(i).isLoaded()) {
                    albumConfig.setCurMusicId(music.sleepMusicList.get(i).id);
                    albumConfig.curPosition = (short) i;
                    flag = true;
                    break;
                }
            }
        }
        if (!flag) {
            albumConfig.setCurMusicId(music.sleepMusicList.get(0).id);
        }
        music.musicFromConfig = albumConfig;
        // After sending, the album id is kept in HomeFragment2 and in per-user storage keyed by
        // the sleep-aid device type, and the music becomes the central manager's current album.
        centralManager.musicListSet(music);
        // 保存
        HomeFragment2.startedAlbumId = albumConfig.id;
        SPUtils.saveWithUserId("key_default_album_" + SceneUtils.getSleepHelpDeviceType(100), albumConfig.id);
        centralManager.setCurSleepAidAlbumMusic(music);
        notifyMusicUi();
    }

    /**
     * Warns that another device does sleep aid. The left button, labelled as the confirm action,
     * opens the device-switch screen with the given request code; the right button, labelled
     * cancel, only closes the dialog.
     */
    private void showChangeSleepAidDeviceDialog(final int code) {
        final Dialog dialog = new Dialog(mActivity, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_warn_tips);
        TextView msgView = (TextView) dialog.findViewById(R.id.warn_tips);
        Button okButton = (Button) dialog.findViewById(R.id.warn_bt);
        final Button cancelButton = (Button) dialog.findViewById(R.id.warn_bt_left);
        cancelButton.setVisibility(View.VISIBLE);
        msgView.setText(getString(R.string.change_monitordevice2, SleepUtil.getDeviceTypeName(mDevice.deviceType)));
        cancelButton.setText(getString(R.string.device_change_yes));
        okButton.setText(getString(R.string.cancel));
        dialog.show();
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!isAdded()) {
                    return;
                }
                // Skipped when the fragment was detached while the dialog was open.
                startActivity4Result(SmartModeSettingActivity.class, code);

            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 音乐列表弹窗
     */
    private void showMusicListDialog() {
        // Bottom sheet listing the album's tracks with a play-mode toggle; nothing opens until an
        // album config exists.
        if (albumConfig == null) {
            return;
        }
        View dialogView = View.inflate(mActivity, R.layout.dialog_bottom_no_music_voice, null);
        tvPlayMode = (TextView) dialogView.findViewById(R.id.tv_play_mode);
        updatePlayModeUI(tvPlayMode, albumConfig.playMode);
        ListView listView = (ListView) dialogView.findViewById(R.id.lv_dialog);
        // The adapter is kept in a field so music-state callbacks can refresh the open list.
        musicListAdapter = new MusicListAdapter(mActivity, music.sleepMusicList, music);
        listView.setAdapter(musicListAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        tvPlayMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between SINGLE and SEQUENCE, stores the loop flag that initMusic and
                // setMusicConfigInfo read, and sends the mode to the player.
                albumConfig.playMode =
                        (albumConfig.playMode == Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE) ?
                                Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE :
                                Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE;
                SPUtils.saveWithUserId("sp_key_sleepaid_music_is_loop", albumConfig.playMode == Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE);
                centralManager.musicPlayModeSet(music);
                updatePlayModeUI(tvPlayMode, albumConfig.playMode);
            }
        });
        Dialog dialog = new Dialog(mActivity, R.style.NormalDialogStyle);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        // Full screen width, 70% of the screen height, at least 23% tall, anchored to the bottom.
        dialogView.setMinimumHeight((int) (ScreenSizeUtils.getInstance(mActivity).getScreenHeight() * 0.23f));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenSizeUtils.getInstance(mActivity).getScreenWidth();
        lp.height = (int) (ScreenSizeUtils.getInstance(mActivity).getScreenHeight() * 0.7);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 更新播放模式UI
     */
    private void updatePlayModeUI(TextView tvPlayMode1, Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode playMode) {
        // SEQUENCE shows the loop icon and text; any other mode shows the single-track icon and
        // text.
        if (playMode == Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE) {
            Drawable drawable2 = getResources().getDrawable(R.drawable.index_btn_music_loop);
            tvPlayMode1.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);
            tvPlayMode1.setCompoundDrawablePadding(10);
            tvPlayMode1.setText(getResources().getString(R.string.music_play_circulation));
        } else {
            Drawable drawable2 = getResources().getDrawable(R.drawable.index_btn_music_single);
            tvPlayMode1.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);
            tvPlayMode1.setCompoundDrawablePadding(10);
            tvPlayMode1.setText(getResources().getString(R.string.music_single_cycle));
        }

    }

    /**
     * 获取音乐播放音量
     */
    private byte getVoloume() {
        // Phone playback through AppManager reads the system music volume; any other sleep-aid
        // manager uses the stored volume, default 6.
        byte result;
        if (centralManager.getSleepAidManager() instanceof AppManager) {
            result = getSystemVoloume();
            LogUtil.e(TAG, "获取手机音量：" + result);
        } else {
            result = SPUtils.get("sp_key_sleephelper_volume", 6).byteValue();
            LogUtil.e(TAG, "获取助睡设备音量：" + result);
        }
        return result;
    }

    /**
     * 获取系统音量
     */
    private byte getSystemVoloume() {
        // Scales the system music volume to the 16-step bar with integer division plus one:
        // current 7 of max 15 gives 7*16/15 + 1 = 8. The result is also stored as the sleep-helper
        // volume.
        byte brightness = 0;
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        brightness = (byte) (currentVolume * 16 / maxVolume + 1);
        LogUtil.logE(TAG + "  当前系统音量：" + brightness);
        SPUtils.save("sp_key_sleephelper_volume",
                (int) brightness);
        return brightness;
    }

    /**
     * Track tap in the music list dialog, acting only after checkNoxStatus passes.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (albumConfig == null) {
                return;
            }
            if (SceneUtils.checkNoxStatus(mActivity, music, false)) {
                final SleepMusic sleepMusic = music.sleepMusicList.get(position);
                // An undownloaded track under phone playback is offered for download through the
                // data-usage dialog; it is not played.
                if (!sleepMusic.isLoaded() && centralManager.isMusicPhonePlay()) {
                    if (!isAdded()) {
                        return;
                    }
                    if (isAdded()) {
                        DialogUtil.showLiuLiangDialogIfNeed(mActivity, new DialogUtil.LiuliangOperation() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                LogUtil.e(TAG, "开始下载音乐");
                                centralManager.musicDownload(sleepMusic);
                            }
                        });
                    }

                } else {
                    // Otherwise the tapped track becomes current by position and id, and playback
                    // starts.
                    albumConfig.curPosition = (short) position;
                    albumConfig.setCurMusicId(sleepMusic.id);
                    LogUtil.log(TAG + " onItemClick albumConfig:" + albumConfig);
                    centralManager.musicStart(music, INoxManager.SleepAidCtrlMode.SLEEPAID);
                }
            }
        }
    };

    /**
     * 助眠时长选择弹窗
     */
    private void selectSleepAidTime() {
        // Bottom dialog with a wheel of the durations in sleepAidTime.
        CommonDialog timeDialog = new CommonDialog(mActivity, R.style.DateDialog, R.layout.dialog_time_frame_select, 1.0f);
        Window window = timeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.common_dialog_style);
        timeDialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View view) {
                mWv = (WheelView) view.findViewById(R.id.dialog_scene_sleephelper_phone_wv_time);
                view.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_complete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes first; the config time, duration subtitle and timer
                        // tip are then updated together and a debounced save is queued.
                        dialog.dismiss();
                        sleepAidConfig.sleepAidCountTime = (byte) mWv.getCurrentItem();
                        siSleepAidTime.setSubTitle(sleepAidConfig.sleepAidCountTime + getString(R.string.minu_unit));
                        if (DeviceType.isNoxSa(mDevice.deviceType)) {
                            tvTimeTips.setText(getString(R.string.sa_sleepaid_timer_stop_detail, String.valueOf(sleepAidConfig.sleepAidCountTime)));
                        } else {
                            tvTimeTips.setText(getString(R.string.scene_sleephelper_music_config_tips_close, String.valueOf(sleepAidConfig.sleepAidCountTime)));
                        }
                        saveConfigIfNeed();
                    }
                });
                // The wheel is preset to the entry equal to the saved time; with no match it keeps
                // its default position.
                for (int i = 0; i < sleepAidTime.length; i++) {
                    if (sleepAidConfig.sleepAidCountTime == sleepAidTime[i]) {
                        mWv.setCurrentItem(i);
                        break;
                    }
                }
                mWv.setType(4);
                mWv.setAdapter(new NumericWheelAdapter(sleepAidTime, 0));
                mWv.setType(4);
                mWv.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                    }
                });
            }
        });
        timeDialog.setCanceledOnTouchOutside(true);
        timeDialog.setCancelable(true);
        timeDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound by ButterKnife.inject in onCreateView.
        ButterKnife.reset(this);
        LogUtil.log(TAG + " onDestroyView----------");
    }

    /**
     * Worker thread for one volume drag. Queued values only signal that the volume changed: each
     * send uses music, whose volume onProgressChanged has already updated.
     */
    private class SendVolumeTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();
        boolean sendOver = false;
        byte[] mLock = new byte[0];

        @Override
        public void run() {
            // Waits 100 ms first, then checks every 50 ms, taking one queued value per check and
            // stopping as soon as sendOver is set.
            SystemClock.sleep(100);
            while (!sendOver) {
                SystemClock.sleep(50);
                if (sendOver) {
                    break;
                }
                Integer value = values.poll();
                if (value != null) {
                    synchronized (mLock) {
                        noxManager.musicVolumeSet(music);
                    }
                }
            }
        }

        /**
         * Runs on the UI thread when the drag ends. For the scene's sleep-aid device it sends the
         * final volume, with 0 sent as 1, stores it, and copies it into the sleep scene config
         * sent through the central manager; otherwise it offers the device-switch dialog.
         */
        public void stopTask(int brightProgress) {
            sendOver = true;
            synchronized (mLock) {
                if (isSameSleepAidDevice()) {
                    int volume = brightProgress == 0 ? 1 : brightProgress;
                    music.voloume = (byte) volume;
                    sleepAidConfig.music.voloume = music.voloume;
                    noxManager.musicVolumeSet(music);
                    LogUtil.logE(TAG + "   onProgressChanged   保存音量：" + volume);
                    LogUtil.log(TAG + " stopTask volume:" + volume);
                    SPUtils.save("sp_key_sleephelper_volume",
                            volume);
                    // The scene config is looked up by the scene's sleep-aid device type, not this
                    // fragment's device.
                    SleepSceneConfig sceneConfig = SceneUtils
                            .getSleepSceneConfig(SceneUtils
                                    .getSleepHelpDeviceType(
                                            100));
                    sceneConfig.music.voloume = music.voloume;
                    if (centralManager != null) {
                        centralManager.sceneConfigSet(sceneConfig);
                    }
                } else {
                    if (isAdded() && ActivityUtil.isActivityAlive(mActivity)) {
                        showChangeSleepAidDeviceDialog(1033);
                    }
                }
            }
        }

        public void addValue(int progress) {
            values.offer(progress);
        }
    }
}
