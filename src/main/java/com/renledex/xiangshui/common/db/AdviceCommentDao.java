/*
 * Keeps one Json string under the key comment in the private AdviceComment preferences, read back
 * as an empty string until one is saved.
 */
package com.renledex.xiangshui.common.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.renledex.xiangshui.SleepaceApplication;

/**
 * 保存睡眠建议与评语数据（AdviceComment.parseJson 读取的 Json）。
 */
public class AdviceCommentDao {
    private final SharedPreferences sf = SleepaceApplication.getInstance().getSharedPreferences("AdviceComment", Context.MODE_PRIVATE);

    public String getComment() {
        return sf.getString("comment", "");
    }

    public void saveComment(String json) {
        // commit writes synchronously and its result is ignored.
        sf.edit().putString("comment", json).commit();
    }
}
