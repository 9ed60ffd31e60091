/*
 * Background task that posts the chosen album id to the discovery server, together with scene 100
 * and that scene's sleep-help device type. It only logs the reply. Callers start it with execute
 * and get no result back.
 */
package com.renledex.xiangshui.scenes.utils;

import android.os.AsyncTask;

import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * 用户换了助眠专辑后告诉服务器: 之后专辑列表里这张专辑的 selectedAlbumStatus 为 1, 作为场景 100 的默认专辑。
 */
public class UpdateDefaultAlbumTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = UpdateDefaultAlbumTask.class.getSimpleName();
    private final Integer albumId;

    public UpdateDefaultAlbumTask(Integer albumId) {
        this.albumId = albumId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null id means there is nothing to report, so no request is made.
        if (albumId == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("albumId", albumId);
        map.put("deviceType", SceneUtils.getSleepHelpDeviceType(100));
        map.put("sceneId", 100);
        // The reply string is neither parsed nor checked; it is only written to the log below.
        String res = NetUtils.post(WebUrlConfig.SERVER_DISCOVERY_HOST + WebUrlConfig.URL_SLEEP_THEME_UPDATE_SELECTED_ALBUM, map, true);
        LogUtil.log(TAG + " update default album " + albumId + " res:" + res);
        return null;
    }
}
