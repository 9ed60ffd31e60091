/*
 * Finds a user by phone number or email and opens their detail screen. onClick trims the input,
 * rejects empty or unrecognised input, adds a +86 prefix to phone numbers and posts the search.
 * onHttpCallback passes the found user to FriendDetailActivity in a bundle.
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
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * 添加好友：按手机号或邮箱查找用户(URL_SEARCH_USER)，找到后到 FriendDetailActivity 发送好友请求。
 */
public class FriendAddActivity extends BaseNetActivity {
    private static final int REQ_SEARCH = 1101;

    private EditText mEtAccount;
    private Button mBtnSearch;

    /** URL_SEARCH_USER 的应答：data 即找到的用户 */
    public static class ResultUser extends ResultCommon {
        /**
         * Read directly by onHttpCallback in the enclosing class, so it needs no getter.
         */
        private User data;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_friend_add);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setTitle(R.string.add_friend);
        mEtAccount = (EditText) findViewById(R.id.friend_add_et_account);
        mBtnSearch = (Button) findViewById(R.id.friend_add_btn_search);
        mBtnSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != mBtnSearch) {
            return;
        }
        String account = mEtAccount.getText().toString().trim();
        // The phone check runs before the empty check, but an empty input is still reported first.
        boolean phone = CheckInvalidUtils.checkPhoneNumber(account);
        if (TextUtils.isEmpty(account)) {
            DialogUtil.showTips(mContext, R.string.account_cannot_null);
        } else if (!phone && !StringUtil.validateEmail(account)) {
            DialogUtil.showTips(mContext, R.string.account_type_erro);
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // "13812345678" becomes "+86 13812345678"; input already starting with "+86", and any
            // email, is sent as typed.
            params.put("username", phone && !account.startsWith("+86") ? "+86 " + account : account);
            showLoading(R.string.waiting);
            NetUtils.executPost(this, REQ_SEARCH, WebUrlConfig.URL_SEARCH_USER, params, ResultUser.class);
        }
    }

    @Override
    protected void onHttpCallback(int code, BaseBean bean) {
        if (code != REQ_SEARCH) {
            return;
        }
        hideLoading();
        ResultUser result = (ResultUser) bean;
        // A success without data counts as not found, and shows the server message or the network
        // text.
        if (result == null || !result.isSuccess() || result.data == null) {
            DialogUtil.showTips(mContext, result == null || TextUtils.isEmpty(result.getMsg()) ? getString(R.string.net_failed_try_layter) : result.getMsg());
            return;
        }
        Bundle bundle = new Bundle();
        // The User bean goes in as a Serializable under EXTRA_FRIEND.
        bundle.putSerializable(FriendDetailActivity.EXTRA_FRIEND, result.data);
        startActivityWithBundle(FriendDetailActivity.class, bundle);
    }
}
