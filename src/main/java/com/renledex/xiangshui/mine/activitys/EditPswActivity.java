/*
 * Changes the password. onClick checks the fields in order: both passwords filled, the new one
 * passing checkPassword, then confirm matching. It shows the tip for the first failing check and
 * only then posts old and new. onHttpCallback shows the server result, and on success saves the
 * new password and closes.
 */
package com.renledex.xiangshui.mine.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * 修改密码：旧密码、新密码(6-16位)与确认，提交 URL_RESET_PWD；成功后保存的登录密码换成新密码。
 */
public class EditPswActivity extends BaseNetActivity {
    private static final int REQ_RESET_PWD = 1101;

    private EditText mEtOld, mEtNew, mEtConfirm;
    private Button mBtnConfirm;
    /**
     * Kept from the click so the success callback can save it. It is overwritten on every click,
     * even one that fails validation.
     */
    private String mNewPsw;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_edit_psw);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setTitle(R.string.edit_password);
        mEtOld = (EditText) findViewById(R.id.edit_psw_et_old);
        mEtNew = (EditText) findViewById(R.id.edit_psw_et_new);
        mEtConfirm = (EditText) findViewById(R.id.edit_psw_et_confirm);
        mBtnConfirm = (Button) findViewById(R.id.edit_psw_btn_confirm);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != mBtnConfirm) {
            return;
        }
        // Fields are not trimmed, so spaces count as part of the password.
        String old = mEtOld.getText().toString();
        mNewPsw = mEtNew.getText().toString();
        // Empty input is reported before the format rule. The confirm field is only compared,
        // never checked on its own.
        if (TextUtils.isEmpty(old) || TextUtils.isEmpty(mNewPsw)) {
            DialogUtil.showTips(mContext, R.string.password_cannot_null);
        } else if (!CheckInvalidUtils.checkPassword(mNewPsw)) {
            DialogUtil.showTips(mContext, R.string.pwd_err);
        } else if (!mNewPsw.equals(mEtConfirm.getText().toString())) {
            DialogUtil.showTips(mContext, R.string.password_not_same);
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("oldPassword", old);
            params.put("newPassword", mNewPsw);
            showLoading(R.string.waiting);
            NetUtils.executPost(this, REQ_RESET_PWD, WebUrlConfig.URL_RESET_PWD, params, ResultCommon.class);
        }
    }

    @Override
    protected void onHttpCallback(int code, BaseBean bean) {
        if (code != REQ_RESET_PWD) {
            return;
        }
        hideLoading();
        // A null bean counts as failure, showing the network text when there is no server message.
        ResultCommon result = (ResultCommon) bean;
        if (result == null || !result.isSuccess()) {
            DialogUtil.showTips(mContext, result == null || TextUtils.isEmpty(result.getMsg()) ? getString(R.string.net_failed_try_layter) : result.getMsg());
            return;
        }
        // 自动登录用的密码随之更新
        mSp.edit().putString("password", mNewPsw).commit();
        DialogUtil.showTips(mContext, R.string.set_password_success);
        finish();
    }
}
