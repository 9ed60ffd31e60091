/*
 * Fetches the scene's music album list on a background thread, falling back to a per-user cached
 * copy of the JSON when the request yields null. On the UI thread, it turns the tracks of each
 * record whose selectedAlbumStatus is 1 into SleepMusic entries. From these it builds a Music with
 * an album config and hands it to the CentralManager. The constructor must run first, because it
 * supplies that manager. The static startedAlbumId and recordListBeanList let other code read the
 * album that was chosen and the records that were received.
 */
package com.renledex.xiangshui.scenes.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.scenes.bean.MusicAlbumBean;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoadMusicTask extends AsyncTask<Void, Void, MusicAlbumBean> {
    /**
     * Stays -1 until setMusicConfigInfo stores the chosen album id; static, so it is shared by all
     * instances.
     */
    public static long startedAlbumId = -1;
    String TAG = getClass().getSimpleName();
    private CentralManager mSleepManager;
    private Music music;
    /**
     * Replaced by the record list of each response that parses with non-null data, including a
     * null list.
     */
    public static List<MusicAlbumBean.DataBean.RecordListBean> recordListBeanList;
    public static final int DEFAULT_ALBUM_STATUS = 1;
    private Music.MusicFromConfigAlbum albumConfig;
    /**
     * Cleared once per onPostExecute, not per record, so a second matching record adds its tracks
     * after the first one's.
     */
    private List<SleepMusic> resultSleepMusics = new ArrayList<>();

    // Was declared "public void LoadMusicTask", a method, so mSleepManager stayed null and
    // onPostExecute threw; now the constructor.
    public LoadMusicTask(Context context) {
        this.mSleepManager = SceneUtils.getCenteralManager(context, 100);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected MusicAlbumBean doInBackground(Void... params) {
        String json = "";
        try {
            // The device type is sent in the request and is also the suffix of the cache key, so
            // each type has its own cached JSON: type 3 gives "key_scene_music_3".
            short deviceType = SceneUtils.getSleepHelpDeviceType(100);
            HashMap<String, Object> param = new HashMap<>();
            param.put("top", 0);
            param.put("deviceType", SceneUtils.getSleepHelpDeviceType(100));
            param.put("sceneId", 100);
            param.put("startNum", 0);
            param.put("endNum", 100);

            json = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_SCENE_MUSIC_ALBUM, param,true);
            LogUtil.e(TAG, "config:" + json);
            // A null post result falls back to the cached JSON, which defaults to "", so an empty
            // cache ends in a null result.
            if (json == null) {
                json = (String) SPUtils.getWithUserId("key_scene_music_" + deviceType, "");
                LogUtil.e(TAG, "获取缓存音乐专辑信息：" + json);
            }
            if (!TextUtils.isEmpty(json)) {
                // Fresh responses are cached for later use; a value just read from the cache is
                // written back unchanged.
                SPUtils.saveWithUserId("key_scene_music_" + deviceType, json);
                return new Gson().fromJson(json, MusicAlbumBean.class);
            }
        } catch (Exception e) {
            LogUtil.e("TAG", "gson error");
        }
        return null;
    }

    @Override
    protected void onPostExecute(MusicAlbumBean musicAlbumBean) {
        super.onPostExecute(musicAlbumBean);
        // With no parsed data, nothing changes, and the manager keeps whatever music it already
        // had.
        if (musicAlbumBean == null || musicAlbumBean.getData() == null) return;
        resultSleepMusics.clear();
        recordListBeanList = musicAlbumBean.getData().getRecordList();

        if (recordListBeanList != null && recordListBeanList.size() > 0) {
            LogUtil.e(TAG, "====recordListBeanList.size()==:" + recordListBeanList.size());
            for (int i = 0; i < recordListBeanList.size(); i++) {
                MusicAlbumBean.DataBean.RecordListBean recordListBean = recordListBeanList.get(i);
                // Null records, and records whose status is not 1, are skipped.
                if (recordListBean != null && recordListBean.getSelectedAlbumStatus() == DEFAULT_ALBUM_STATUS) {
                    List<MusicAlbumBean.DataBean.RecordListBean.LocalMusicBean> listBeenList = recordListBeanList.get(i).getLocalMusic();
                    if (listBeenList != null && listBeenList.size() > 0) {
                        for (int j = 0; j < listBeenList.size(); j++) {
                            SleepMusic sleepMusic = new SleepMusic();
                            sleepMusic.id = listBeenList.get(j).getSeqid();
                            sleepMusic.name = listBeenList.get(j).getName();
                            sleepMusic.fileUrl = listBeenList.get(j).getFilePath();
                            sleepMusic.size = listBeenList.get(j).getSize();
                            // The casts keep only the low 16 bits of the crc32 and isInit values.
                            sleepMusic.crc32 = (short) listBeenList.get(j).getCrc32();
                            sleepMusic.isInit = (short) listBeenList.get(j).getIsInit();
                            sleepMusic.musicDescribe = listBeenList.get(j).getMusicDescribe();
                            sleepMusic.duration = listBeenList.get(j).getDuration();
                            resultSleepMusics.add(sleepMusic);
                        }
                    }
                    // Called after each matching record, even one without tracks; it returns early
                    // only while the accumulated track list is empty.
                    setMusicConfigInfo(recordListBean);
                }
            }
        }
    }

    private void setMusicConfigInfo(MusicAlbumBean.DataBean.RecordListBean recordListBean) {
        if (resultSleepMusics.size() == 0) return;
        // Nothing shown assigns music before this point, so the first call builds a fresh Music
        // and album config; once that is done, any later matching record takes the else branch.
        if (music == null || music.sleepMusicList.size() == 0) {
            music = new Music();
            albumConfig = new Music.MusicFromConfigAlbum();
            music.albumName = recordListBean.getAlbumName();
            // Uses the saved sleep-helper volume, default 6, which is the same key that
            // MusicUtils.getSystemVolume writes.
            music.voloume = SPUtils.get("sp_key_sleephelper_volume", 6).byteValue();
            music.isSleepaceMusic = true;
            // A play mode of 0 means the phone plays the tracks; any other value means the device
            // plays them.
            music.playWay = recordListBean.getPlayMode() == 0 ? Music.PlayWay.PHONE : Music.PlayWay.DEVICE;
            music.musicFrom = Music.MusicFrom.CUSTOMIZED_LOCAL;
            music.musicOpenFlag = 0;
            music.albumImgUrl = recordListBean.getPlayPic();
            music.trackImgUrl = recordListBean.getPic();
            albumConfig.list = new ArrayList<>();
            albumConfig.customizedAlbumSingleTypeList = new ArrayList<>();
            // Device playback lists the tracks as customized single entries, and phone playback
            // lists them as LOCAL Sleepace single entries; both add the same tracks to
            // sleepMusicList.
            if (music.playWay == Music.PlayWay.DEVICE) {
                LogUtil.e(TAG, "设置新渠道音乐列表");
                for (SleepMusic sleepMusic : resultSleepMusics) {
                    Music.MusicFromConfigCustomizedAlbumSingle single = new Music.MusicFromConfigCustomizedAlbumSingle(sleepMusic.id);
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
            // When the saved loop flag is true, the album plays in sequence; otherwise it plays a
            // single track.
            if ((boolean) SPUtils.getWithUserId("sp_key_sleepaid_music_is_loop", false)) {
                albumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SEQUENCE;
            } else {
                albumConfig.playMode = Music.MusicFromConfigAlbum.MusicFromConfigAlbumPlayMode.SINGLE;
            }
            // The first track becomes the current one.
            albumConfig.setCurMusicId(music.sleepMusicList.get(0).id);

            // The album id string is parsed only when it is non-empty; otherwise the config keeps
            // its default id.
            if (!TextUtils.isEmpty(recordListBean.getAlbumId()))
                albumConfig.id = Integer.valueOf(recordListBean.getAlbumId());
            LogUtil.e(TAG, "音乐为null，设置默认的专辑信息：" + albumConfig + "music:" + music);
        } else {
            // Reuses the album config already held by music when it is one.
            if (music.musicFromConfig instanceof Music.MusicFromConfigAlbum) {
                albumConfig = (Music.MusicFromConfigAlbum) music.musicFromConfig;
                LogUtil.e(TAG, "===音乐不为null专辑配置albumConfig==：" + albumConfig + "music.sleepMusicList:" + music.sleepMusicList);
            }
        }

        // The config is attached before the music goes to the manager, and its id is stored both
        // statically and per user and device type under "key_default_album_".
        music.musicFromConfig = albumConfig;
        startedAlbumId = albumConfig.id;
        SPUtils.saveWithUserId("key_default_album_" + SceneUtils.getSleepHelpDeviceType(100), albumConfig.id);
        mSleepManager.setCurSleepAidAlbumMusic(music);
    }
}
