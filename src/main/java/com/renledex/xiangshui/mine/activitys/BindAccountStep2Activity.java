/*
 * Sends a verification code to the phone or email from the previous step, then binds it to the
 * current account. init reads the account and type, starts the 60-second countdown and sends the
 * first code at once. The get-code button resends, and confirm checks the code and may go through
 * password setting first. Both requests come back to onHttpCallback, told apart by request code. A
 * successful bind updates GlobalInfo.user, saves it to preferences and returns to
 * AccountManagerActivity.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.splash.activities.PasswordSetActivity;
import com.renledex.xiangshui.splash.utils.TimeCountUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * 绑定手机或邮箱第二步：向账号发验证码(URL_ACCOUNT_BIND_STEP1)，填码后绑定(URL_ACCOUNT_BIND_STEP2)。
 * 只有三方账号(无邮箱无手机、无密码)要先在 PasswordSetActivity 设密码，随绑定一起提交。
 */
public class BindAccountStep2Activity extends BaseNetActivity {
    /**
     * Request codes that onHttpCallback uses to tell the two posts apart.
     */
    private static final int REQ_SEND_CODE = 1101;
    private static final int REQ_BIND = 1102;
    /**
     * Request code for PasswordSetActivity; its matching result code is the literal 10 checked in
     * onActivityResult.
     */
    private static final int REQ_SET_PSW = 10;

    private String mAccount;
    private int mType;
    /**
     * Null until PasswordSetActivity returns one. Once set, confirm binds directly without asking
     * again.
     */
    private String mPassword;
    private EditText mEtCode;
    private Button mBtnGetCode, mBtnConfirm;
    private TimeCountUtil mTimeCount;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_bind_account_step2);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mAccount = getIntent().getStringExtra("extra_phone");
        // Defaults to phone when the extra is missing. It picks the title, the username prefix and
        // which user field a success updates.
        mType = getIntent().getIntExtra(BindAccountActivity.EXTRA_TYPE, BindAccountActivity.TYPE_BIND_PARAM_PHONE);
        mHeaderView.setTitle(getString(mType == BindAccountActivity.TYPE_BIND_PARAM_EMAIL ? R.string.bind_email : R.string.bind_phone));
        ((TextView) findViewById(R.id.bind_step2_tv_account)).setText(mAccount);
        mEtCode = (EditText) findViewById(R.id.bind_step2_et_code);
        mBtnGetCode = (Button) findViewById(R.id.bind_step2_btn_getcode);
        mBtnConfirm = (Button) findViewById(R.id.bind_step2_btn_confirm);
        mBtnGetCode.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        // Countdown of 60000 ms in 1000 ms steps, tied to the get-code button.
        mTimeCount = new TimeCountUtil(this, 60000, 1000, mBtnGetCode);
        sendCode();
    }

    /** 服务器要的账号：手机号带 "+86 " */
    private String username() {
        // For phone type, "13812345678" is sent as "+86 13812345678"; an email goes unchanged.
        return mType == BindAccountActivity.TYPE_BIND_PARAM_PHONE ? "+86 " + mAccount : mAccount;
    }

    private void sendCode() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", username());
        params.put("type", mType);
        // The countdown starts before the answer arrives, and onHttpCallback cancels it if the
        // send fails.
        mTimeCount.start();
        NetUtils.executPost(this, REQ_SEND_CODE, WebUrlConfig.URL_ACCOUNT_BIND_STEP1, params, ResultCommon.class);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnGetCode) {
            sendCode();
        } else if (v == mBtnConfirm) {
            // The code is only checked for emptiness here; the server decides whether it is right.
            if (TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
                DialogUtil.showTips(mContext, R.string.verfication_code_empty);
            } else if (mPassword == null && TextUtils.isEmpty(GlobalInfo.user.getEmail()) && TextUtils.isEmpty(GlobalInfo.user.getMobile())) {
                Intent intent = new Intent(this, PasswordSetActivity.class);
                intent.putExtra("user_id", mAccount);
                startActivity4Result(intent, REQ_SET_PSW);
            } else {
                bind();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10 with data carries a password. Backing out leaves mPassword null and
        // sends nothing.
        if (requestCode == REQ_SET_PSW && resultCode == 10 && data != null) {
            mPassword = data.getStringExtra("extra_psw");
            bind();
        }
    }

    private void bind() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", username());
        params.put("type", mType);
        params.put("code", mEtCode.getText().toString().trim());
        // The password is added only when one was set on this screen; otherwise the bind carries
        // username, type and code alone.
        if (!TextUtils.isEmpty(mPassword)) {
            params.put("password", mPassword);
        }
        showLoading(R.string.waiting);
        NetUtils.executPost(this, REQ_BIND, WebUrlConfig.URL_ACCOUNT_BIND_STEP2, params, ResultCommon.class);
    }

    @Override
    protected void onHttpCallback(int code, BaseBean bean) {
        // Only the two requests of this screen are handled.
        if (code != REQ_SEND_CODE && code != REQ_BIND) {
            return;
        }
        hideLoading();
        ResultCommon result = (ResultCommon) bean;
        // A null bean counts as failure. The tip falls back to the network text when no server
        // message came.
        if (result == null || !result.isSuccess()) {
            if (code == REQ_SEND_CODE && (result == null || result.getStatus() != 2014)) {
                // 未发出（2014 为已发过，仍在倒计时内）可立即重发
                mTimeCount.cancel();
                mBtnGetCode.setEnabled(true);
                mBtnGetCode.setText(R.string.register_get_code);
            }
            DialogUtil.showTips(mContext, result == null || TextUtils.isEmpty(result.getMsg()) ? getString(R.string.net_failed_try_layter) : result.getMsg());
            return;
        }
        if (code == REQ_SEND_CODE) {
            DialogUtil.showTips(mContext, R.string.get_verification_code_success);
            return;
        }
        // Email type sets email, and any other type sets mobile, each with status 1.
        if (mType == BindAccountActivity.TYPE_BIND_PARAM_EMAIL) {
            GlobalInfo.user.setEmail(mAccount);
            GlobalInfo.user.setEmailStatus(1);
        } else {
            GlobalInfo.user.setMobile(mAccount);
            GlobalInfo.user.setMobileStatus(1);
        }
        // commit writes synchronously, so the saved userInfo matches GlobalInfo.user before the
        // screen changes.
        mSp.edit().putString("userInfo", GlobalInfo.user.getJsonString()).commit();
        DialogUtil.showTips(mContext, R.string.bind_account_success);
        mApp.backToActivity(AccountManagerActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates the button after the screen is destroyed.
        mTimeCount.cancel();
    }
}
