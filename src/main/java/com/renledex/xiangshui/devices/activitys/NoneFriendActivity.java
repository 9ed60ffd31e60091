/*
 * Shows the ranking list's empty state when the user has no friends: init inflates the layout,
 * titles the header and routes the add button to onClick, which opens FriendAddActivity and
 * finishes so that back does not return to this empty page.
 */
package com.renledex.xiangshui.devices.activitys;

import android.os.Bundle;
import android.view.View;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.mine.activitys.FriendAddActivity;

/**
 * 排行榜在没有好友时的页面：提示先添加好友，按钮转到 FriendAddActivity。
 */
public class NoneFriendActivity extends BaseActivity {

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_none_friend);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setTitle(R.string.ranking_list);
        findViewById(R.id.none_friend_btn_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.none_friend_btn_add) {
            startActivity(FriendAddActivity.class);
            finish();
        }
    }
}
