/*
 * Shows one third-party login bound to the current user, chosen by key_from_flag, and lets it be
 * unbound. init finds the matching entry in GlobalInfo.user.platforms and fills title, icon and
 * nickname. It enables the button only when another way to log in would remain. A confirmed unbind
 * removes the entry locally, signs out of Facebook for code 103 and closes the screen.
 */
package com.renledex.xiangshui.mine.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.splash.utils.FacebookHelper;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * 已绑定的三方账号（key_from_flag：100 微信，103 facebook，105 google）：显示其昵称，
 * 不是唯一登录方式时可解绑(URL_ACCOUNT_THIRD_UNBIND)。
 */
public class BindWechatActivity extends BaseNetActivity {
    private static final int REQ_UNBIND = 1101;

    private int mPlatformCode;
    private User.ThirdPlatform mPlatform;
    private Button mBtOpt;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_bind_wechat);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        // A missing flag means 100.
        mPlatformCode = getIntent().getIntExtra("key_from_flag", 100);
        // Scans the whole list, so with duplicate codes the last match wins. No match leaves
        // mPlatform null.
        for (User.ThirdPlatform p : GlobalInfo.user.platforms) {
            if (p.platform == mPlatformCode) {
                mPlatform = p;
            }
        }
        // Only 103 and 105 get their own names; any other code, 100 included, uses the WeChat
        // name.
        String name = getString(mPlatformCode == 103 ? R.string.Facebook : mPlatformCode == 105 ? R.string.third_party_google : R.string.third_party_wechat);
        mHeaderView.setTitle(name);
        ((ImageView) findViewById(R.id.iv_third_party_icon)).setImageResource(mPlatformCode == 103 ? R.drawable.btn_share_facebook : R.drawable.btn_share_weixin);
        ((TextView) findViewById(R.id.tv_bind_title_tips)).setText(getString(R.string.third_party_binded, name));
        ((TextView) findViewById(R.id.tv_bind_user)).setText(mPlatform == null ? getString(R.string.no_bind) : mPlatform.nickname);
        // 没有邮箱、手机和其它三方账号时，这是唯一的登录方式，不能解绑
        boolean single = TextUtils.isEmpty(GlobalInfo.user.getEmail()) && TextUtils.isEmpty(GlobalInfo.user.getMobile())
                && GlobalInfo.user.platforms.size() <= 1;
        findViewById(R.id.tv_bind_warms).setVisibility(single ? View.VISIBLE : View.GONE);
        mBtOpt = (Button) findViewById(R.id.bt_opt);
        // The button stays disabled without a matching entry, so onClick never reads uid from a
        // null mPlatform.
        mBtOpt.setEnabled(mPlatform != null && !single);
        mBtOpt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtOpt) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The entry's uid plus the platform code identify what the server unbinds.
            params.put("uid", mPlatform.uid);
            params.put("thirdPlatform", mPlatformCode);
            showLoading(R.string.waiting);
            NetUtils.executPost(this, REQ_UNBIND, WebUrlConfig.URL_ACCOUNT_THIRD_UNBIND, params, ResultCommon.class);
        }
    }

    @Override
    protected void onHttpCallback(int code, BaseBean bean) {
        if (code != REQ_UNBIND) {
            return;
        }
        hideLoading();
        ResultCommon result = (ResultCommon) bean;
        // A null bean counts as failure, and the tip shows the server message or else unbind_fail.
        if (result == null || !result.isSuccess()) {
            DialogUtil.showTips(mContext, result == null || TextUtils.isEmpty(result.getMsg()) ? getString(R.string.unbind_fail) : result.getMsg());
            return;
        }
        // Removes the same entry object found in init, from the in-memory user only.
        GlobalInfo.user.platforms.remove(mPlatform);
        if (mPlatformCode == 103) {
            // For Facebook, the SDK session is signed out and the saved uid and name are set to
            // empty strings.
            FacebookHelper.signOut();
            mSp.edit().putString("facebook_login_uid", "").putString("facebook_login_name", "").commit();
        }
        DialogUtil.showTips(mContext, R.string.unbind_success);
        finish();
    }
}
