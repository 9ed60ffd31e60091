/*
 * Downloads a user's sleep diary remarks and mirrors them into the local database. down starts a
 * thread that posts userId to the server and sets memberId on each returned item. It then maps the
 * array to RemarkBean with Gson and replaces all of that user's rows with the result. Failures at
 * any step are only logged, and nothing reports back to the caller.
 */
package com.renledex.xiangshui.utils;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.RemarkBean;
import com.renledex.xiangshui.common.db.SleepDBHelper;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The sleep diary remarks of a user: DOWNLOAD_Remark_URL answers data[]{startTime, remark}, which
 * replace the user's rows of the "remark" table.
 */
public class RemarkUtil {
    private static final String TAG = "RemarkUtil";

    /** downloads the remarks of user userId in the background and stores them */
    public void down(final int userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("userId", userId);
                String res = NetUtils.post(WebUrlConfig.DOWNLOAD_Remark_URL, args);
                try {
                    JSONObject json = new JSONObject(res);
                    JSONArray data = json.optJSONArray("data");
                    // A missing status defaults to -1 and counts as failure. A missing data array
                    // also stops here, before the table is touched, so the old remarks survive a
                    // failed download.
                    if (json.optInt("status", -1) != NetUtils.SUCCESS || data == null) {
                        LogUtil.log(TAG + " down userId:" + userId + " fail:" + res);
                        return;
                    }
                    for (int i = 0; i < data.length(); i++) {
                        // Setting memberId to userId on every item makes Gson fill that field in
                        // each RemarkBean, so the new rows match the delete below.
                        data.getJSONObject(i).put("memberId", userId);
                    }
                    RemarkBean[] remarks = new Gson().fromJson(data.toString(), RemarkBean[].class);
                    // Every getHelper must be paired with releaseHelper. The release is in finally
                    // so that a database error still releases it.
                    SleepDBHelper helper = OpenHelperManager.getHelper(SleepaceApplication.getInstance(), SleepDBHelper.class);
                    try {
                        Dao<RemarkBean, Object> dao = helper.getDao(RemarkBean.class);
                        // Delete, then insert: the user's rows become exactly the downloaded list,
                        // and an empty array clears them.
                        DeleteBuilder<RemarkBean, Object> delete = dao.deleteBuilder();
                        // SelectArg binds the id as a query parameter instead of writing it into
                        // the SQL text.
                        delete.where().eq("memberId", new SelectArg(userId));
                        delete.delete();
                        for (RemarkBean remark : remarks) {
                            dao.create(remark);
                        }
                    } finally {
                        OpenHelperManager.releaseHelper();
                    }
                    LogUtil.log(TAG + " down userId:" + userId + " count:" + remarks.length);
                } catch (Exception e) {
                    // A reply that is not a JSON object makes the parser throw, and that ends here
                    // too.
                    LogUtil.log(TAG + " down userId:" + userId + " error:" + e);
                }
            }
        }).start();
    }
}
