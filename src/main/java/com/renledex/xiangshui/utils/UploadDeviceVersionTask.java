/*
 * Posts a caller-built parameter map to the version-upload URL on AsyncTask's background thread,
 * then logs the parsed status on the main thread. The result is used for nothing but that log
 * line.
 */
package com.renledex.xiangshui.utils;

import android.os.AsyncTask;

import com.renledex.xiangshui.common.bean.HttpResult;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * Tells the server the firmware version of a bound device
 * (params deviceType, deviceId, deviceVersion).
 */
public class UploadDeviceVersionTask extends AsyncTask<Void, Void, HttpResult> {
    private static final String TAG = "UploadDeviceVersionTask";
    /**
     * The caller's map is kept by reference, so changes made to it before doInBackground runs show
     * up in the request.
     */
    private final HashMap<String, Object> params;

    public UploadDeviceVersionTask(HashMap<String, Object> params) {
        this.params = params;
    }

    @Override
    protected HttpResult doInBackground(Void... voids) {
        return HttpResult.parse(NetUtils.post(WebUrlConfig.URL_UPLOAD_VERSION, params));
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        // A null result, meaning no reply or one that could not be parsed, is logged as status
        // null.
        LogUtil.log(TAG + " " + params + " status:" + (result == null ? null : result.getStatus()));
    }
}
