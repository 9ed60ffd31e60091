/*
 * Screen where the user picks a sex. Checking a radio button records the gender code and enables
 * confirm, which posts the code to the user-info edit endpoint while a loading indicator shows.
 * The callback hides the indicator. On success it copies the gender into the global user, the
 * stored userInfo JSON and the application, then opens the next screen and finishes. On failure it
 * shows the server message, or a generic network error, and stays.
 */
package com.renledex.xiangshui.splash.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * Sex of a new account (or of one that has none yet): saved to the server as the user's gender
 * (1 male, 2 female). A new account then picks its country (SelectCountryActivity);
 * from the login (extra_from "login") it goes to the main screen.
 */
public class SexSelectActivity extends BaseNetActivity {
    /**
     * Request code checked in onHttpCallback to pick out this screen's response.
     */
    private static final int REQ_EDIT_GENDER = 1101;
    private RadioGroup mSexGroup;
    private Button mConfirm;
    /**
     * Stays 0 until a radio button is checked. Confirm is disabled until then, so a click cannot
     * send 0.
     */
    private int mGender;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sex_select);
        ButterKnife.inject(this);
        mHeaderView.setTitle(R.string.select_sex);
        mHeaderView.setLeftViewVisible(false);
        mSexGroup = (RadioGroup) findViewById(R.id.sex_select_group);
        mConfirm = (Button) findViewById(R.id.sex_select_confirm);
        mConfirm.setEnabled(false);
        mConfirm.setOnClickListener(this);
        mSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the male button maps to 2. Clearing the group reports
                // -1, which would also give 2.
                mGender = checkedId == R.id.sex_select_male ? 1 : 2;
                mConfirm.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirm) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("gender", mGender);
            showLoading(R.string.waiting);
            NetUtils.executPost(this, REQ_EDIT_GENDER, WebUrlConfig.URL_EDIT_USERINFO, params, ResultCommon.class);
        }
    }

    @Override
    protected void onHttpCallback(int code, BaseBean bean) {
        // Responses to other request codes are ignored and leave the loading indicator as it is.
        if (code != REQ_EDIT_GENDER) {
            return;
        }
        hideLoading();
        ResultCommon result = (ResultCommon) bean;
        // A null bean and an unsuccessful result are handled alike. The screen stays open with
        // confirm enabled, so the user can retry.
        if (result == null || !result.isSuccess()) {
            String msg = result == null || TextUtils.isEmpty(result.getMsg()) ? getString(R.string.net_failed_try_layter) : result.getMsg();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        GlobalInfo.user.gender = mGender;
        // The in-memory user is updated first, then its JSON is written with commit, which saves
        // synchronously before navigation.
        mSp.edit().putString("userInfo", GlobalInfo.user.getJsonString()).commit();
        mApp.setCurrentUserSex(mGender);
        // mFrom comes from the base class. Only the exact string "login" leads to the main screen;
        // anything else, including null, goes to country selection.
        startActivity("login".equals(mFrom) ? MainActivity.class : SelectCountryActivity.class);
        finish();
    }
}
