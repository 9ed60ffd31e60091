/*
 * Runs one WeChat step with no layout of its own and then closes itself. onCreate picks one Umeng
 * call, a single shared listener receives every platform callback, and each outcome goes through
 * answer(), which sets the result and finishes. When no authorisation exists yet, the listener
 * chains a second request after the first one succeeds, so the caller still gets one answer for
 * both steps.
 */
package com.renledex.xiangshui.common.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renledex.xiangshui.utils.LogUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * WeChat authorisation through Umeng, started for result. extra_operation 0 authorises and gets
 * the user (extra_uid = unionid, extra_openid, extra_nickname), 1 removes the authorisation.
 * It always answers RESULT_OK with extra_operation and extra_result (success).
 */
public class AuthActivity extends Activity {
    private static final String TAG = "AuthActivity";
    private int mOperation;
    private UMShareAPI mShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 1, including a missing extra read as 0, takes the authorise path.
        mOperation = getIntent().getIntExtra("extra_operation", 0);
        mShareAPI = UMShareAPI.get(this);
        if (mOperation == 1) {
            mShareAPI.deleteOauth(this, SHARE_MEDIA.WEIXIN, mAuthListener);
        } else if (mShareAPI.isAuthorize(this, SHARE_MEDIA.WEIXIN)) {
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, mAuthListener);
        } else {
            mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, mAuthListener);
        }
    }

    /**
     * Callers can tell success from failure only through extra_result. With user null no identity
     * extras are put, so the caller reads them as null.
     */
    private void answer(boolean success, Map<String, String> user) {
        Intent data = new Intent();
        data.putExtra("extra_operation", mOperation);
        data.putExtra("extra_result", success);
        if (user != null) {
            data.putExtra("extra_uid", user.get("unionid"));
            data.putExtra("extra_openid", user.get("openid"));
            data.putExtra("extra_nickname", user.get("screen_name"));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private final UMAuthListener mAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtil.log(TAG + " onComplete action:" + action);
            if (action == 0) {// 授权成功，再取用户信息
                // Passes this same listener, so the user-data reply re-enters onComplete with
                // action 2.
                mShareAPI.getPlatformInfo(AuthActivity.this, platform, this);
            } else if (action == 2) {// 用户信息
                answer(true, data);
            } else {// 1: 授权已删除
                answer(true, null);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LogUtil.log(TAG + " onError action:" + action + " " + t);
            // Errors and cancels from either step, including the chained request, end the activity
            // with extra_result false.
            answer(false, null);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            answer(false, null);
        }
    };
}
