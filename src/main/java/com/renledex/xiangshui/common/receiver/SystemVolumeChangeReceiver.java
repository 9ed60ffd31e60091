/*
 * Mirrors the music stream volume onto a SeekBar while registered. The owner must pair regist and
 * unRegist with its own lifecycle, and the registered flag makes repeated calls do nothing.
 */
package com.renledex.xiangshui.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * 系统媒体音量变化(音量键)时, 把音量按比例同步到音量拖动条; 拖动条的监听再把它发给正在播放的设备
 */
public class SystemVolumeChangeReceiver extends BroadcastReceiver {

    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    private final Context mContext;
    private final SeekBar mSeekBar;
    private final AudioManager mAudioManager;
    /**
     * Tracks registration so that unRegist never calls unregisterReceiver on a receiver that is
     * not registered, which Android rejects with an exception.
     */
    private boolean registered;

    public SystemVolumeChangeReceiver(Context context, SeekBar seekBar) {
        mContext = context;
        mSeekBar = seekBar;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void regist() {
        if (!registered) {
            mContext.registerReceiver(this, new IntentFilter(VOLUME_CHANGED_ACTION));
            registered = true;
        }
    }

    public void unRegist() {
        if (registered) {
            mContext.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a stream type defaults to STREAM_MUSIC and is handled. Changes to
        // other streams, such as the ring stream, are ignored.
        if (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, AudioManager.STREAM_MUSIC) != AudioManager.STREAM_MUSIC) {
            return;
        }
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // This check guards the division. With max 15, current 7 and a bar maximum of 100,
        // 7*100/15.0 = 46.67, which rounds to 47.
        if (max > 0) {
            mSeekBar.setProgress(Math.round(cur * mSeekBar.getMax() / (float) max));
        }
    }
}
