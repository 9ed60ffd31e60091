/*
 * Shows an add screen for device type 18. On the add button it builds a Device record locally and
 * binds it to the signed-in account, with no connection step. BindDeviceTask does the binding. The
 * hand-over to Nox2IntroduceActivity happens in its onResultDismissed override, which also closes
 * this screen.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devices.util.BindDeviceTask;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.SleepUtil;

/**
 * Adds the patch (type 18, the sleep headphone): it has no link to the phone, so it is bound to
 * the account as it is (one per account, like the mattress pump), then its tutorial follows.
 */
public class PatchActivity extends BaseActivity {
    /**
     * One constant drives the title, the record's type and the extra passed on, so all three stay
     * in step.
     */
    private static final short TYPE = 18;

    @Override
    public void init(Bundle savedInstanceState) {
        // Reuses the quick-config layout; only the picture, the tips and the button text are
        // changed here.
        setContentView(R.layout.activity_nox_quickconfig1);
        ButterKnife.inject(this);
        String name = SleepUtil.getDeviceTypeName(TYPE);
        mHeaderView.setTitle(getString(R.string.add_device_, name));
        ((ImageView) findViewById(R.id.iv_pic)).setImageResource(R.drawable.device_pic_yanzhao_music);
        ((TextView) findViewById(R.id.tv_tips)).setText(getString(R.string.patch_add_tips, name));
        Button btnAdd = (Button) findViewById(R.id.btn_next);
        btnAdd.setText(R.string.add);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_next) return;
        Device patch = new Device();
        patch.deviceType = TYPE;
        // The id is built only from the user id, so each account gets one fixed id. For example,
        // user 42 gives 42_patch, and adding again sends the same id.
        patch.deviceId = GlobalInfo.user.getUserId() + "_patch";
        patch.deviceName = SleepUtil.getDeviceTypeName(TYPE);
        // A null manager is passed because nothing is connected. The tutorial is opened only from
        // onResultDismissed, not directly after execute.
        new BindDeviceTask(this, patch, null) {
            @Override
            protected void onResultDismissed() {
                Intent intent = new Intent(mContext, Nox2IntroduceActivity.class);
                intent.putExtra(Nox2IntroduceActivity.EXTRA_JUMP_WAY, Nox2IntroduceActivity.EXTRA_FROM_BIND);
                intent.putExtra("deviceType", TYPE);
                startActivity(intent);
                // finish removes the add screen, so going back from the tutorial does not return
                // here.
                finish();
            }
        }.execute();
    }
}
