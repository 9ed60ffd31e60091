/*
 * Reads the whole bundled advice JSON into memory and passes the text to
 * AdviceCommentDao.saveComment. Any failure is only logged.
 */
package com.renledex.xiangshui.common.db;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 把随应用发布的建议数据（assets/advice.json）读入 AdviceCommentDao。
 */
public class ReadAssetAdvice {

    public static void readAdvice() {
        try {
            InputStream in = SleepaceApplication.getInstance().getAssets().open("advice.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The asset is copied in 4 KB chunks into a growing buffer and decoded as UTF-8 in one
            // step, so multi-byte characters are never split across chunks.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            new AdviceCommentDao().saveComment(out.toString("UTF-8"));
        } catch (Exception e) {
            LogUtil.logE("ReadAssetAdvice 读取建议数据出错：" + e);
        }
    }
}
