/*
 * Controls sleep-aid music played on the phone itself. It shows the current album and track, a
 * play switch, a volume bar and the aid duration. Playback, volume, download and play-state events
 * all go through the AppManager singleton. play() schedules the shared STOP_MUSIC runnable on the
 * application handler so the music stops after the configured number of minutes, and pausing
 * cancels it. The callback and volume receiver are only live between onResume() and onPause().
 * While paused, nothing updates the screen, so onResume() redraws it. Changing the duration
 * updates the in-memory config at once, restarts the stop timer if music is playing, and saves the
 * config through SaveConfigTask.
 */
package com.renledex.xiangshui.control.fragment.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.receiver.SystemVolumeChangeReceiver;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.control.fragment.nox.NoxSleepAidFragment;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.HomeFragment2;
import com.renledex.xiangshui.scenes.activitys.SleepTheme2Activity;
import com.renledex.xiangshui.scenes.bean.MusicAlbumBean;
import com.renledex.xiangshui.scenes.bean.SceneConfigMobile;
import com.renledex.xiangshui.scenes.music.MusicListAdapter;
import com.renledex.xiangshui.scenes.utils.LoadMusicTask;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 手机作为助眠设备的控制页：当前专辑与曲目、播放/暂停、音量和助眠定时，都交给 AppManager。
 * 定时保存在场景的手机助眠配置（aidingTime）里，播放时到时停止音乐。
 */
public class PhoneFragment extends ControlSettingBaseFragment {
    /**
     * The minute values offered in the duration dialog.
     */
    private static final int[] AID_TIMES = {15, 30, 45, 60};
    /** 定时到了停止手机音乐；放在应用的 Handler 上，离开本页也照样执行 */
    private static final Runnable STOP_MUSIC = new Runnable() {
        // Because STOP_MUSIC is one static instance, removeCallbacks in play() also cancels a stop
        // scheduled by an earlier instance of this fragment.
        @Override
        public void run() {
            // It uses the application instance rather than the fragment's activity, since it may
            // run after this page is gone.
            AppManager.getInstance(SleepaceApplication.getInstance()).musicStop(null, true);
        }
    };
    private ImageView ivImg;
    private TextView tvAlbum, tvMusic, tvTime;
    private CheckBox cbPlay;
    private SeekBar sbVolume;
    private SettingItem siTime;
    private AppManager appManager;
    private Music music;
    private SceneConfigMobile config;
    private SystemVolumeChangeReceiver volumeReceiver;
    /**
     * Stays null until the track list dialog is first shown. After that, notifyMusicUi() refreshes
     * it too.
     */
    private MusicListAdapter musicListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_phone, null);
        ivImg = (ImageView) view.findViewById(R.id.iv_music_img);
        tvAlbum = (TextView) view.findViewById(R.id.tv_album_name);
        tvMusic = (TextView) view.findViewById(R.id.tv_music_name);
        tvTime = (TextView) view.findViewById(R.id.tv_tips_time);
        cbPlay = (CheckBox) view.findViewById(R.id.cb_music_player);
        sbVolume = (SeekBar) view.findViewById(R.id.sb_volume_progress);
        siTime = (SettingItem) view.findViewById(R.id.si_wakeup_time_range);
        ivImg.setOnClickListener(this);
        siTime.setOnClickListener(this);
        view.findViewById(R.id.iv_music_list).setOnClickListener(this);
        appManager = AppManager.getInstance(mActivity);
        // The config supplies the aid time shown in showTime() and every field SaveConfigTask
        // posts.
        config = SceneUtils.getSceneSleepHelperConfig(100, mDevice.deviceType);
        AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // The bar runs 0 to 16, with system volume scaled into it by integer division. For
        // example, volume 9 of max 15 gives 9 * 16 / 15 = 9.
        sbVolume.setMax(16);
        sbVolume.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 16 / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sbVolume.setOnSeekBarChangeListener(volumeListener);
        cbPlay.setOnCheckedChangeListener(playListener);
        showTime();
        // A missing album or an empty track list triggers a load before anything is shown.
        music = SceneUtils.getCenteralManager(mActivity, 100).getCurSleepAidAlbumMusic();
        if (music == null || music.sleepMusicList.isEmpty()) {
            loadAlbum();
        } else {
            notifyMusicUi();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is made on each resume and unregistered on pause. The AppManager callback
        // follows the same span. notifyMusicUi() catches up on changes made while paused.
        volumeReceiver = new SystemVolumeChangeReceiver(mActivity, sbVolume);
        volumeReceiver.regist();
        appManager.registCallBack(callback, TAG);
        notifyMusicUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        volumeReceiver.unRegist();
        appManager.unRegistCallBack(callback);
    }

    /** 还没有当前专辑时取场景的专辑列表（同时是专辑页读的列表），取到后显示默认专辑 */
    private void loadAlbum() {
        showLoading();
        new LoadMusicTask(mActivity) {
            @Override
            protected void onPostExecute(MusicAlbumBean bean) {
                super.onPostExecute(bean);
                hideLoading();
                // The shared album fields on HomeFragment2 are filled only when the load returned
                // data. initMusic() runs either way.
                if (bean != null && bean.getData() != null && LoadMusicTask.recordListBeanList != null) {
                    HomeFragment2.totalCount = bean.getData().getRecordCount();
                    // The list is copied so the album page reads its own list. The album-image
                    // click depends on this list being non-empty.
                    HomeFragment2.recordListBeanList = new ArrayList<>(LoadMusicTask.recordListBeanList);
                    HomeFragment2.startedAlbumId = LoadMusicTask.startedAlbumId;
                }
                initMusic();
            }
        }.execute();
    }

    private void initMusic() {
        music = SceneUtils.getCenteralManager(mActivity, 100).getCurSleepAidAlbumMusic();
        // The music list is only handed to AppManager when nothing is playing, so an already
        // playing track is not replaced.
        if (music != null && !music.sleepMusicList.isEmpty() && !appManager.musicIsPlaying(null)) {
            music.musicType = Music.MusicType.SLEEP_HELPER;
            appManager.musicListSet(music);
        }
        notifyMusicUi();
    }

    private Music.MusicFromConfigAlbum album() {
        // Returns null when there is no music or its source is not an album config. Callers treat
        // null as no track information.
        return music != null && music.musicFromConfig instanceof Music.MusicFromConfigAlbum ? (Music.MusicFromConfigAlbum) music.musicFromConfig : null;
    }

    private void notifyMusicUi() {
        // The check guards against callbacks and task results that arrive after the fragment is
        // detached.
        if (!isAdded() || music == null) {
            return;
        }
        tvAlbum.setText(music.albumName);
        Music.MusicFromConfigAlbum album = album();
        // The track name is only set for an in-range position. Otherwise the previous text stays.
        if (album != null && album.curPosition >= 0 && album.curPosition < music.sleepMusicList.size()) {
            tvMusic.setText(music.sleepMusicList.get(album.curPosition).name);
        }
        if (!TextUtils.isEmpty(music.trackImgUrl)) {
            Picasso.with(mActivity).load(music.trackImgUrl).placeholder(R.drawable.pic_sleepaid_acquiescence).into(ivImg);
        }
        // 标签为 false 时 playListener 不动作，只同步显示
        cbPlay.setTag(false);
        // The play state is read from AppManager, so the switch mirrors the real playback.
        cbPlay.setChecked(appManager.musicIsPlaying(null));
        cbPlay.setTag(null);
        if (musicListAdapter != null) {
            musicListAdapter.notifyDataSetChanged();
        }
    }

    private void showTime() {
        // The stored aid time is shown as is, followed by the minute unit.
        siTime.setSubTitle(config.getAidingTime() + getString(R.string.minu_unit));
        tvTime.setText(getString(R.string.scene_sleephelper_music_config_tips_close, String.valueOf(config.getAidingTime())));
    }

    /** 当前曲目未下载（内置音乐 id 1 除外）时不能在手机上播放 */
    private boolean trackUnloaded() {
        Music.MusicFromConfigAlbum album = album();
        // With no album or an out-of-range position, the track is treated as playable.
        if (album == null || album.curPosition < 0 || album.curPosition >= music.sleepMusicList.size()) {
            return false;
        }
        SleepMusic track = music.sleepMusicList.get(album.curPosition);
        return track.id != 1 && !track.isLoaded();
    }

    private void play() {
        appManager.musicStart(music);
        // Removing first keeps a single stop pending. An aid time of 30 schedules it 1,800,000 ms
        // later.
        SleepaceApplication.getInstance().mHandler.removeCallbacks(STOP_MUSIC);
        SleepaceApplication.getInstance().mHandler.postDelayed(STOP_MUSIC, config.getAidingTime() * 60000L);
    }

    private final CompoundButton.OnCheckedChangeListener playListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            // A non-null tag marks a change made by code, which is only mirrored and not acted on.
            if (button.getTag() != null) {
                return;
            }
            // Turning on with no music or an undownloaded track puts the switch back to off, with
            // the tag set so this listener ignores it. The tip is only shown when music exists.
            if (checked && (music == null || trackUnloaded())) {
                notifyMusicUi();
                if (music != null) {
                    DialogUtil.showTips(mActivity, R.string.music_no_download_click);
                }
                cbPlay.setTag(false);
                cbPlay.setChecked(false);
                cbPlay.setTag(null);
                return;
            }
            if (checked) {
                play();
            } else {
                // Pausing cancels the pending stop, so it cannot fire during a later playback.
                SleepaceApplication.getInstance().mHandler.removeCallbacks(STOP_MUSIC);
                appManager.musicStop(music);
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // 音量键改变时由 SystemVolumeChangeReceiver 同步过来，不再回写系统音量
            if (!fromUser) {
                return;
            }
            // Without current music, a blank Music only carries the volume.
            Music m = music != null ? music : new Music();
            // The volume never drops below 1, so dragging to 0 sends 1. It is saved under a
            // preference key that is not scoped by user.
            m.voloume = (byte) Math.max(1, progress);
            appManager.musicVolumeSet(m);
            SPUtils.save("sp_key_sleephelper_volume", (int) m.voloume);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final BaseCallback callback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
        }

        @Override
        public void onDataCallback(final CallbackData cd) {
            // Only types 9001, 9002 and 9004 refresh the screen. The refresh is posted to the UI
            // thread because callbacks may arrive on another thread.
            if (cd.getType() != 9001 && cd.getType() != 9002 && cd.getType() != 9004) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyMusicUi();
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_music_img:
                // The album page needs the album list that loadAlbum() fills, so the click does
                // nothing without it.
                if (HomeFragment2.recordListBeanList == null || HomeFragment2.recordListBeanList.isEmpty()) {
                    return;
                }
                // 专辑页只对这个来源名返回结果（回到控制页），其余来源直接进入睡眠页
                Intent intent = new Intent(mActivity, SleepTheme2Activity.class);
                intent.putExtra(EXTRA_FROM, NoxSleepAidFragment.class.getSimpleName());
                // Request code 1043 is the one onActivityResult() waits for before re-reading the
                // current album.
                startActivity4Result(intent, 1043);
                break;
            case R.id.iv_music_list:
                showMusicList();
                break;
            case R.id.si_wakeup_time_range:
                selectTime();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the current album as it was.
        if (requestCode == 1043 && resultCode == Activity.RESULT_OK) {
            initMusic();
        }
    }

    /** 曲目列表：点已下载的曲目播放它，未下载的先下载 */
    private void showMusicList() {
        // Clicking a row writes curPosition into the album config, so the list is not shown
        // without one.
        if (album() == null) {
            return;
        }
        ListView listView = new ListView(mActivity);
        // The adapter is kept so that device callbacks can refresh the open list through
        // notifyMusicUi().
        musicListAdapter = new MusicListAdapter(mActivity, music.sleepMusicList, music);
        listView.setAdapter(musicListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SleepMusic track = music.sleepMusicList.get(position);
                // An undownloaded track is downloaded after the dialog confirms, not played.
                // Built-in id 1 always plays.
                if (track.id != 1 && !track.isLoaded()) {
                    DialogUtil.showLiuLiangDialogIfNeed(mActivity, new DialogUtil.LiuliangOperation() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            appManager.musicDownload(track);
                        }
                    });
                } else {
                    // The album's position and track id are updated before play(), which also
                    // restarts the stop timer.
                    album().curPosition = (short) position;
                    album().setCurMusicId(track.id);
                    play();
                }
            }
        });
        Dialog dialog = new Dialog(mActivity, R.style.NormalDialogStyle);
        dialog.setContentView(listView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void selectTime() {
        CommonDialog dialog = new CommonDialog(mActivity, R.style.DateDialog, R.layout.dialog_time_frame_select, 1.0f);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View view) {
                final WheelView wv = (WheelView) view.findViewById(R.id.dialog_scene_sleephelper_phone_wv_time);
                wv.setAdapter(new NumericWheelAdapter(AID_TIMES, 0));
                wv.setType(4);
                // Preselects the entry equal to the stored aid time. With no match, the wheel
                // keeps its initial position.
                for (int i = 0; i < AID_TIMES.length; i++) {
                    if (AID_TIMES[i] == config.getAidingTime()) {
                        wv.setCurrentItem(i);
                    }
                }
                view.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_complete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The config is changed in memory before saving, so the new time shows and
                        // applies at once even if the server save fails.
                        config.setAidingTime(wv.getCurrentItem());
                        showTime();
                        // While playing, play() starts the music again and reschedules the stop
                        // from now with the new duration.
                        if (appManager.musicIsPlaying(null)) {
                            play();
                        }
                        new SaveConfigTask().execute();
                    }
                });
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /** 手机的助眠配置存到服务器（/pro/scene/config/mobile），成功后存到本地 */
    private class SaveConfigTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Every config field is posted, so the server receives the whole mobile config, not
            // just the aid time.
            HashMap<String, Object> p = new HashMap<>();
            p.put("sceneId", config.getSceneId());
            p.put("deviceId", mDevice.deviceId);
            p.put("deviceType", mDevice.deviceType);
            p.put("flag", config.getFlag());
            p.put("musicFlag", config.getMusicFlag());
            p.put("musicSeqid", config.getMusicSeqid());
            p.put("volum", config.getVolume());
            p.put("aidingTime", config.getAidingTime());
            p.put("smartStopFlag", config.getSmartStopFlag());
            String res = NetUtils.post(WebUrlConfig.URL_SCENE_CONFIG_PHONE, p);
            LogUtil.log(TAG + " save phone config:" + res);
            try {
                // A null, non-JSON or non-zero-status reply counts as failure.
                return res != null && new JSONObject(res).optInt("status", -1) == 0;
            } catch (JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // The stored config is updated only after server success. On failure the in-memory
            // config still holds the new value.
            if (ok) {
                SceneUtils.sceneConfigInitLocal(config);
            } else if (isAdded()) {
                DialogUtil.showTips(mActivity, R.string.net_failed_try_layter);
            }
        }
    }
}
