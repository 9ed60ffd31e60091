/*
 * Inflates the third-party binding layout and binds its icon, texts and action button with
 * ButterKnife in init, then calls initData. The OnClick annotation routes the button's click to
 * onClick, and onDestroy releases the bindings.
 */
package com.renledex.xiangshui.mine.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;

public class ThirdPartyBindActivity extends BaseActivity {

    @InjectView(R.id.iv_third_party_icon)
    ImageView mIvThirdPartyIcon;
    @InjectView(R.id.tv_bind_user)
    TextView mTvBindUser;
    @InjectView(R.id.tv_bind_warms)
    TextView mTvBindWarms;
    @InjectView(R.id.bt_opt)
    Button mBtOpt;
    @InjectView(R.id.tv_bind_title_tips)
    TextView mTvBindTitleTips;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_third_party_bind);
        ButterKnife.inject(this);
        // Runs after injection, so any data setup here can use the bound views.
        initData();
    }

    private void initData() {

    }

    @Override
    @OnClick(R.id.bt_opt)
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset runs after super.onDestroy and clears the view references, so the destroyed
        // activity's views are no longer held.
        ButterKnife.reset(this);
    }

}
