/*
 * Static helpers for sleep-aid music. One switches a Nox2B or NoxSab device into or out of
 * Bluetooth play mode on the application's main handler, and another reads the per-user music
 * collection from SharedPreferences. Others check the connection and show a dialog, scale the
 * phone's music volume, and rewrap a Music into an album config. The shared static CentralManager
 * is fetched again by each method before use.
 */
package com.renledex.xiangshui.scenes.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2BManager;
import com.renledex.xiangshui.scenes.music.vo.Collection;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicUtils {
    public static final int sPageSize = 20;
    private static final String TAG = MusicUtils.class.getSimpleName();
    private static final String KEY_MUSIC_COLLECTION_ALBUM="key_music_collecttion_album";
    private static final String KEY_MUSIC_COLLECTION_TRACKS="key_music_collecttion_tracks";
    private static final String KEY_MUSIC_COLLECTION="key_music_collecttion";
    private static  CentralManager mCentralManamger;
    /**
     * @param enter  true 是进入蓝牙模式，false 是退出蓝牙模式
     */
    public static void nox2BluetoothPlayModeCtl(final Context context, final boolean enter, final Music m) {
        // Does nothing without a sleep-aid device, or when neither Nox2B nor NoxSab is present.
        // Otherwise the work runs on the main handler and acts only if the Nox2BManager is
        // connected.
        LogUtil.eThrowable(TAG,"===进入蓝牙播放模式===");
        final SleepaceApplication app = SleepaceApplication.getInstance();
        mCentralManamger=SceneUtils.getCenteralManager(app, 100);
        final Device device = mCentralManamger.getSleepAidDevice();
        if (device == null) {
            return;
        }
        if (app != null&&(SceneUtils.hasNox2B()||SceneUtils.hasNoxSab())) {
            app.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Nox2BManager nox2BManager = (Nox2BManager) DeviceManager.getManager(context, device);
                    if (nox2BManager.isConnected()) {
                        // The mode switch runs with no delay when leaving, and 200 ms after the
                        // music commands when entering.
                        int delayed = 0;
                        if (enter) {
                            delayed = 200;
                            Music tempM = null;
                            // Without a caller's music, a placeholder is built with the OTHER
                            // source, the SLEEP_LOCAL type, config 0 and volume -1; a caller's
                            // music is changed in place to the OTHER source.
                            if (m == null) {
                                tempM = new Music();
                                tempM.musicFrom = Music.MusicFrom.OTHER;
                                tempM.musicType = Music.MusicType.SLEEP_LOCAL;
                                tempM.musicFromConfig = tempM.getMusicFromConfig(0);
                                tempM.voloume = -1;
                            } else {
                                tempM = m;

                                tempM.musicFrom = Music.MusicFrom.OTHER;
                            }
                              LogUtil.e(TAG,"=====音乐操作tempM===="+tempM+"====nox2BManager==:"+nox2BManager);
                            // The same music goes out in two musicControl commands, first with 0
                            // and then with 1, before the mode switch is posted.
                            nox2BManager.musicControl((byte) 0, tempM, INoxManager.SleepAidCtrlMode.SLEEPAID, 0);
                            nox2BManager.musicControl((byte) 1, tempM, INoxManager.SleepAidCtrlMode.SLEEPAID, 0);
                        }
                        // when entering, switch the mode only after a short delay following the music commands
                        app.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nox2BManager.bluthoothPlayModeControl(enter);
                            }
                        }, delayed);
                    }
                }
            });
        }
    }
    public static List<Collection> getCollectionLocal(SharedPreferences msp){
        // The key is suffixed with the current user's id, so GlobalInfo.user must be set; an empty
        // value gives a new empty list.
        String json =msp.getString(KEY_MUSIC_COLLECTION+GlobalInfo.user.getUserId(), "");
        if(TextUtils.isEmpty(json))
            return new ArrayList<>();
        return new Gson().fromJson(json,new TypeToken<List<Collection>>(){}.getType());
    }

    public static boolean powerFailureToast(Context context){
        // Returns true only when the sleep-aid manager is not connected and the connect-fail
        // dialog was shown; it returns false when there is no central manager or when the device
        // is connected.
        mCentralManamger=SceneUtils.getCenteralManager(context,100);
        if(mCentralManamger==null) {
            return false;
        }

        if (!mCentralManamger.getSleepAidManager().isConnected()) {
            DialogUtil.showConnectFailDialg(SceneUtils.getSleepHelpDeviceType(100),context);
            return true;
        }
        return false;
    }

    /**
     * 获取系统音量
     */
    public static byte getSystemVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Example: with current 7 and max 15, 7*16/15 = 7, plus 1 gives 8; full volume gives 17,
        // and silence gives 1.
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // scale the music stream volume to the sleep aid's volume steps
        int result = (current * 16) / max + 1;
        LogUtil.logE("  获取当前系统音量："+result) ;
        // LoadMusicTask reads the same key as the default volume for a new album.
        SPUtils.save("sp_key_sleephelper_volume", result);
        return (byte) result;
    }

    /**
     * Reads the old config's id as the current music id before replacing the config with an album
     * config at position 0, so music.musicFromConfig must not be null; the int cast keeps only the
     * low 32 bits of seqId.
     */
    public static void setDefaultMusicInfo(Music music,long seqId){
        music.musicFrom = Music.MusicFrom.LOCAL;
        Music.MusicFromConfigAlbum album = new Music.MusicFromConfigAlbum();
        album.id = (int) seqId;
        album.setCurMusicId(music.musicFromConfig.id);
        album.curPosition=0;
        music.musicFromConfig = album;
    }
}
