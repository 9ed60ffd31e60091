/*
 * Forget-password screen whose only action opens CheckoutActivity when the get-code view is
 * tapped; it ignores every HTTP callback.
 */
package com.renledex.xiangshui.splash.activities;

import android.os.Bundle;
import android.view.View;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;

//忘记密码
public class ForgetPasswordActivity extends BaseNetActivity {
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_password);
        findViewById(R.id.forget_password_getcode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password_getcode:
                startActivity(CheckoutActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpCallback(int reqCode, BaseBean resultBean) {

    }
}
