/*
 * Plays sleep-aid and alarm audio through one shared MediaPlayer held by a lazily created
 * singleton. Each play call resets the player, sets a source (a file path or a bundled asset
 * descriptor), starts asynchronous preparation and reports PREPARE; onPrepared then starts
 * playback and reports PLAYING. Every state change goes through onStateChange, which records it
 * and forwards it to the listener given at first creation. For a sleep-helper album set via
 * musicListSet, playNext and playPre move the album's curPosition, skip tracks not yet downloaded
 * and fall back to the bundled default track. Completion callbacks chain to playNext unless
 * single-track looping is on.
 */
package com.renledex.xiangshui.devicemanager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.Music.MusicFromConfigAlbum;
import com.renledex.xiangshui.devicemanager.Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;

import java.io.IOException;

public class MusicPlayer implements OnPreparedListener {


    /**
     * Starts as STOP and is only changed through onStateChange, so it always matches the last
     * state sent to the listener; pause, stop and replay decide what to do from it.
     */
    private MusicPlayState mMusicState = MusicPlayState.STOP;

    /**
     * Called on every state change without a null check, so it must be non-null when the singleton
     * is first created.
     */
    private OnStateChangeListener mListener;

    private MediaPlayer mMediaPlayer;

    private Context mContext;

    private static MusicPlayer sInstance;

    private String TAG = getClass().getSimpleName();

    /**
     * Single-track loop flag shared by the play methods and the completion listeners they install;
     * the listeners read it when a track ends, not when they are created.
     */
    private boolean isSingle;

    /**
     * Current playlist; its album config holds curPosition, which playNext and playPre move in
     * place.
     */
    private Music music;

    private MusicPlayer(Context context, OnStateChangeListener listener) {

        mListener = listener;

        mContext = context;

        // The player is reused for every track; it is reset before each new source rather than
        // recreated, and this instance receives the prepared callback.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);

    }


    /***
     * 设置播放模式，单曲循环/列表循环
     */
    public void setPlayMode(boolean isSingle) {
        LogUtil.logE(TAG + "  设置播放模式是否单曲循环：" + this.isSingle);
        this.isSingle = isSingle;
    }

    /**
     * 设置要播放的音乐列表
     */
    public void musicListSet(Music music) {
        // Only an album config changes the loop flag here; for any other config the previous
        // isSingle value is kept.
        this.music = music;
        if (music.musicFromConfig instanceof MusicFromConfigAlbum) {
            boolean isSingle = ((MusicFromConfigAlbum) music.musicFromConfig).playMode == MusicFromConfigAlbumPlayMode.SINGLE;
            setPlayMode(isSingle);
        }
    }

    /**
     * 获取音乐播放单例
     */
    public synchronized static MusicPlayer getsInstance(Context context, OnStateChangeListener listener) {
        if (sInstance == null) {
            sInstance = new MusicPlayer(context, listener);
        }
        return sInstance;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mMediaPlayer != null) {
            // Release happens only once, because the player is set to null right after; the
            // singleton itself is not cleared.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.e(TAG, "=======当前本地音频时长=========：" + mp.getDuration());
        LogUtil.e(TAG, "=======当前本地音频当前播放位置=========：" + mp.getCurrentPosition());
        // Playback starts as soon as asynchronous preparation finishes, so play methods only queue
        // a track.
        mp.start();
        onStateChange(MusicPlayState.PLAYING);
    }

    private void onStateChange(MusicPlayState state) {
        mMusicState = state;
        mListener.onStateChange(state);
    }

    private boolean prepare(String musicPath) {

        // reset returns the player to its idle state, which setDataSource requires even if a track
        // is playing or preparing.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(musicPath);
            mMediaPlayer.prepareAsync();
            onStateChange(MusicPlayState.PREPARE);
        } catch (Exception e) {
            LogUtil.logE(TAG + "播放出错： " + musicPath + e);
            onStateChange(MusicPlayState.INVALID);
            return false;
        }
        return true;
    }

    public void removeOnCompleteListener() {
        mMediaPlayer.setOnCompletionListener(null);
    }

    /**
     * 播放,待播放音乐加载完成后将自定播放
     *
     * @return true可以播放，false无法播放
     */


    public boolean play(AssetFileDescriptor fileDescriptor) {
        return play(fileDescriptor, null);
    }

    /**
     * 播放,待播放音乐加载完成后将自定播放
     *
     * @return true可以播放，false无法播放
     */
    public boolean play(AssetFileDescriptor fileDescriptor, OnCompletionListener onCompletionListener) {
        if (fileDescriptor == null) {
            LogUtil.logE(TAG + "fileDescriptor为空:");
            onStateChange(MusicPlayState.INVALID);
            return false;
        }

        mMediaPlayer.reset();
        try {
            // Offset and length select just this asset's bytes inside the shared descriptor, so
            // bundled assets can be played.
            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mMediaPlayer.prepareAsync();
            onStateChange(MusicPlayState.PREPARE);
        } catch (Exception e) {
            LogUtil.logE(TAG + "播放出错： " + e);
            onStateChange(MusicPlayState.INVALID);
            return false;
        }

        if (onCompletionListener != null) {
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
        } else {
            // Default handling when no listener is passed: in loop mode the track is rewound and
            // restarted through replay, otherwise the next album track is played.
            mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtil.logE(TAG + "  播放完一次，是否单曲循环播：" + isSingle);
                    if (isSingle) {
                        //单曲循环：回到开头重新播放
                        mp.seekTo(1);
                        replay();
                    } else {
                        playNext();
                    }

                }
            });
        }
        return true;
    }

    /**
     * 上一曲
     */
    public void playPre() {
        // Only a sleep-helper album can step backward; any other playlist just reports STOP.
        if (music != null && music.musicType == Music.MusicType.SLEEP_HELPER && music.musicFromConfig instanceof MusicFromConfigAlbum) {
            //助眠音乐专辑
            MusicFromConfigAlbum musicFromConfigAlbum = (MusicFromConfigAlbum) music.musicFromConfig;

            LogUtil.logE(TAG + "  playPre,未选前索引：" + musicFromConfigAlbum.curPosition + "   列表音乐个数：" + music.sleepMusicList.size());
            if (musicFromConfigAlbum.curPosition > 0) {
                musicFromConfigAlbum.curPosition--;
                SleepMusic sleepMusic = music.sleepMusicList.get(musicFromConfigAlbum.curPosition);
                LogUtil.e(TAG, "===playPre 播放上一曲的音乐==：" + sleepMusic);

                //判断当前要播放的音乐是否下载
                boolean flag = false;
                if (!sleepMusic.isLoaded()) {
                    // Scans backward for a downloaded track but stops before index 0, e.g. from
                    // index 2 with tracks 2 and 1 missing it checks 2 and 1, then falls back to 0.
                    for (int i = musicFromConfigAlbum.curPosition; i > 0; i--) {
                        if (!music.sleepMusicList.get(i).isLoaded()) {
                            continue;
                        } else {
                            flag = true;
                            musicFromConfigAlbum.curPosition = (short) i;
                            sleepMusic = music.sleepMusicList.get(i);
                            break;

                        }
                    }

                    if (!flag) {
                        //前几首都没下载，回到第一首
                        musicFromConfigAlbum.curPosition = 0;
                        sleepMusic = music.sleepMusicList.get(musicFromConfigAlbum.curPosition);
                    }
                }

                LogUtil.logE(TAG + "  playPre,当前选中索引：" + musicFromConfigAlbum.curPosition + "  选中音乐：" + sleepMusic.name);
                //id = 1 音乐是默认音乐，此处不播放
                if (sleepMusic.id == 1 || !sleepMusic.isLoaded()) {

                    //回到列表开头
                    musicFromConfigAlbum.curPosition = (short) 0;

                } else {

                    String musicPath = Constants.MUSIC_DIR + sleepMusic.id;
                    play(musicPath);

                }
            } else if (musicFromConfigAlbum.curPosition == 0) {
                // From the first track the selection wraps to the last; an empty list leaves
                // curPosition at 0 and plays nothing.
                if (music.sleepMusicList.size() > 0) {
                    SleepMusic sleepMusic = music.sleepMusicList.get(music.sleepMusicList.size() - 1);
                    //直接播放最后一曲
                    musicFromConfigAlbum.curPosition = (short) (music.sleepMusicList.size() - 1);

                    //从最后一首往前找已下载的音乐
                    boolean flag = false;
                    if (!sleepMusic.isLoaded()) {
                        // Unlike the branch above, this backward scan also checks index 0.
                        for (int i = musicFromConfigAlbum.curPosition; i >= 0; i--) {
                            if (!music.sleepMusicList.get(i).isLoaded()) {
                                continue;
                            } else {
                                flag = true;
                                musicFromConfigAlbum.curPosition = (short) i;
                                sleepMusic = music.sleepMusicList.get(i);
                                break;

                            }
                        }

                        if (!flag) {
                            //前几首都没下载，点了就播放默认音乐
                            musicFromConfigAlbum.curPosition = 0;
                            sleepMusic = music.sleepMusicList.get(musicFromConfigAlbum.curPosition);
                        }

                    }
                    //选择播放的音乐状态未加载好，按回退整个列表都没有可播放(即所有列表音乐都没有下载)，
                    if (musicFromConfigAlbum.curPosition == 0) {
                        SleepMusic s = music.sleepMusicList.get(musicFromConfigAlbum.curPosition);

                        if (s.id == 1) {
                            //播放默认助眠音乐
                            playDefaultSleepAidMusic();
                        } else {
                            //提示
                            DialogUtil.showTips(mContext, R.string.music_no_download_click);
                        }
                    } else {
                        //选择播放的音乐选中的下标已经有效

                        if (sleepMusic.isLoaded()) {
                            String path = Constants.MUSIC_DIR + sleepMusic.id;
                            play(path);
                        }

                    }

                }
            }


        } else {
            LogUtil.logE(TAG + "  当前音乐状态不对：" + music);
            //当前状态不是处于播放专辑状态
            onStateChange(MusicPlayState.STOP);
        }

    }

    public void playNext() {
        // Same guard as playPre: only a sleep-helper album advances, otherwise STOP is reported.
        if (music != null && music.musicType == Music.MusicType.SLEEP_HELPER && music.musicFromConfig instanceof MusicFromConfigAlbum) {
            //助眠音乐专辑
            MusicFromConfigAlbum musicFromConfigAlbum = (MusicFromConfigAlbum) music.musicFromConfig;

            LogUtil.logE(TAG + "  playNext,未选前索引：" + musicFromConfigAlbum.curPosition + "   列表音乐个数：" + music.sleepMusicList.size());
            musicFromConfigAlbum.curPosition++;
            //循环播放
            musicFromConfigAlbum.curPosition %= music.sleepMusicList.size();
            SleepMusic sleepMusic = music.sleepMusicList.get(musicFromConfigAlbum.curPosition);

            //点击下一曲的播放的音乐当前没有下载,则直接去下一首，直到找到下载完的音乐，如果下载完的是没有。

            //判断当前要播放的音乐是否下载
            boolean flag = false;
            if (!sleepMusic.isLoaded()) {
                // The forward scan does not wrap: from index 2 of 4 it checks only 2 and 3, and if
                // neither is downloaded it falls back to index 0.
                for (int i = musicFromConfigAlbum.curPosition; i < music.sleepMusicList.size(); i++) {
                    if (!music.sleepMusicList.get(i).isLoaded()) {
                        continue;
                    } else {
                        flag = true;
                        musicFromConfigAlbum.curPosition = (short) i;
                        sleepMusic = music.sleepMusicList.get(i);
                        break;

                    }
                }

                if (!flag) {
                    //前几首都没下载，点了就播放默认音乐
                    LogUtil.e(TAG, "点击下一曲，所有音乐都未下载");
                    musicFromConfigAlbum.curPosition = 0;
                    sleepMusic = music.sleepMusicList.get(musicFromConfigAlbum.curPosition);
                }

            }


            LogUtil.logE(TAG + "  playNext,当前选中索引：" + musicFromConfigAlbum.curPosition + "  选中音乐：" + sleepMusic.name);
            //id = 1 音乐是默认音乐，直接播放
            if (sleepMusic.id == 1) {
                //播放默认助眠音乐
                playDefaultSleepAidMusic();
            } else {


                // An undownloaded track at index 0 with an id other than 1 plays nothing and sends
                // no state change.
                if (sleepMusic.isLoaded()) {
                    String path = Constants.MUSIC_DIR + sleepMusic.id;
                    play(path);
                }

            }

        } else {
            LogUtil.logE(TAG + "  当前音乐状态不对：" + music);
            //当前状态不是处于播放专辑状态
            onStateChange(MusicPlayState.STOP);
        }
    }

    /**
     * 播放默认闹钟音乐
     */
    public void playDefaultAlarmMusic() throws IOException {

        // openFd throws IOException when the asset is missing; this method passes it to the
        // caller, unlike playDefaultSleepAidMusic.
        AssetFileDescriptor fileDescriptor = mContext.getAssets().openFd("default_alarm.mp3");
        play(fileDescriptor, null);

    }


    /**
     * 播放默认助眠音乐
     */
    public void playDefaultSleepAidMusic() {
        // Any failure opening the asset is printed and swallowed, so the state is left unchanged.
        try {
            AssetFileDescriptor fileDescriptor = mContext.getAssets().openFd("default_sleepaid.mp3");
            LogUtil.log(TAG + " playDefaultSleepAidMusic afd:" + fileDescriptor);
            play(fileDescriptor, null);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 播放
     */
    public boolean play(String musicPath) {
        // Keeps the current loop mode, as set by setPlayMode, musicListSet or an earlier play
        // call.
        return play(musicPath, isSingle);
    }

    /**
     * 播放,待播放音乐加载完成后将自定播放
     *
     * @return true可以播放，false无法播放
     */
    public boolean play(String musicPath, boolean isSingle) {
        LogUtil.logE(TAG + "  播放地址：" + musicPath + "  是否循环：" + isSingle);
        // The flag is stored before the empty-path check, so it changes even when nothing is
        // played.
        this.isSingle = isSingle;
        if (TextUtils.isEmpty(musicPath)) {
            LogUtil.logE(TAG + "音乐路径是空的：" + musicPath);
            return false;
        }

        // The result of prepare is ignored: this method returns true for any non-empty path, and a
        // failed source shows up only as INVALID state.
        prepare(musicPath);
        // With looping on, MediaPlayer restarts the track by itself; the listener below only moves
        // on when looping is off.
        mMediaPlayer.setLooping(this.isSingle);
        mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.logE(TAG + "  播放完一次，是否单曲循环播：" + MusicPlayer.this.isSingle);
                if (!MusicPlayer.this.isSingle) {

                    playNext();
                }

            }
        });
        return true;
    }

    /**
     * 重播
     */
    public boolean replay() {
        // INVALID means no usable source was set; any other state restarts the player, sending
        // STOP and then PLAYING to the listener.
        if (mMusicState == MusicPlayState.INVALID) {
            return false;
        } else {
            onStateChange(MusicPlayState.STOP);
            mMediaPlayer.start();
            onStateChange(MusicPlayState.PLAYING);
            return true;
        }
    }

    /**
     * 暂停
     *
     * @return true暂停成功 false暂停失败
     */
    public boolean pause() {
        // Only a PLAYING track can be paused; PREPARE, PAUSE, STOP and INVALID return false
        // without touching the player.
        if (mMusicState == MusicPlayState.PLAYING) {
            mMediaPlayer.pause();
            onStateChange(MusicPlayState.PAUSE);
            return true;
        }

        return false;
    }

    /**
     * 停止播放音乐
     *
     * @return true停止成功 false停止失败
     */
    public boolean stop() {
        if (mMusicState == MusicPlayState.PREPARE) { // a track still being prepared would start once ready
            mMediaPlayer.reset();
            onStateChange(MusicPlayState.STOP);
            return true;
        }
        if (mMusicState == MusicPlayState.PLAYING) {
            // Clearing the completion listener keeps a stopped track from chaining to playNext; a
            // paused track is not handled here, so stop returns false in PAUSE.
            removeOnCompleteListener();
            mMediaPlayer.stop();
            onStateChange(MusicPlayState.STOP);
            return true;
        }

        return false;
    }

    /**
     * 设置播放音量
     *
     * @param v 左右声道音量
     */
    public void setVolume(float v) {
        // The same gain is applied to both channels; MediaPlayer expects values from 0.0 to 1.0.
        mMediaPlayer.setVolume(v, v);
    }

    /**
     * 获取播放状态
     */
    public MusicPlayState getPlayState() {
        return mMusicState;
    }

    /**
     * 拖动
     */
    public void seekToMusic(int position) {
        // Position is in milliseconds, passed straight to MediaPlayer.
        mMediaPlayer.seekTo(position);
    }

    /***
     * 获取音频时长
     */
    public int getMusicDuration() {
        // Milliseconds as reported by MediaPlayer; only meaningful once preparation has finished.
        return mMediaPlayer.getDuration();
    }

    /**
     * 获取当前播放位置
     */
    public int getMusicPosition() {
        return mMediaPlayer.getCurrentPosition();
    }


    /**
     * States reported to the listener; PREPARE is set when a source is accepted, PLAYING once
     * preparation ends, INVALID when the source cannot be set.
     */
    public enum MusicPlayState {
        /**
         * 准备播放
         */
        PREPARE,
        /**
         * 正在播放
         */
        PLAYING,
        /**
         * 暂停
         */
        PAUSE,
        /**
         * 播放停止
         */
        STOP,
        /**
         * 无效
         */
        INVALID
    }

    /**
     * 状态变更监听器
     */
    public interface OnStateChangeListener {
        /**
         * Called synchronously from onStateChange, on whichever thread triggered the change,
         * including MediaPlayer callbacks.
         */
        public void onStateChange(MusicPlayState state);
    }


}
