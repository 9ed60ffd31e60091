/*
 * Edits the phone's sleep-aid settings: whether music plays, how long aiding lasts and whether it
 * stops smartly. init loads the scene's sleep-helper config into mConfig and shows it. The time
 * row opens a choice dialog that changes mConfig at once, and save copies the switches into
 * mConfig and posts every field. Only when onHttpCallback gets a successful answer is the config
 * stored locally, the AppManager's sleep aid reset and the screen closed.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.scenes.bean.SceneConfigMobile;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.BeanUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * The sleep aid of the phone (the scene's sleep-aid device is the phone): music on or off, how
 * long it plays and whether it stops once the user sleeps. Saved on the server
 * (/pro/scene/config/mobile), then kept and applied on the phone.
 */
public class SleepAidSettingActivity extends BaseNetActivity {
    /**
     * The request code that onHttpCallback matches to pick out this save's answer.
     */
    private static final int REQ_SAVE = 1201;
    /**
     * The aiding times offered, in minutes as the dialog labels them.
     */
    private static final int[] TIMES = {15, 30, 45, 60};
    private SceneConfigMobile mConfig;
    private SlipButton sbMusic, sbSmartStop;
    private TextView tvTime;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sleep_aid_setting);
        ButterKnife.inject(this);
        mHeaderView.setTitle(R.string.scenes_sleep_aid_title);
        setRightSaveFunction();
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                save();
            }
        });
        // All edits go to mConfig; the stored config is rewritten only after a successful save.
        mConfig = BeanUtil.cloneTo(SceneUtils.getSceneSleepHelperConfig(100, (short) -1));
        sbMusic = (SlipButton) findViewById(R.id.sleep_aid_music);
        sbSmartStop = (SlipButton) findViewById(R.id.sleep_aid_smart_stop);
        tvTime = (TextView) findViewById(R.id.sleep_aid_time);
        sbMusic.setChecked(mConfig.getMusicFlag() == 1);
        sbSmartStop.setChecked(mConfig.getSmartStopFlag() == 1);
        tvTime.setOnClickListener(this);
        showTime();
    }

    private void showTime() {
        tvTime.setText(getString(R.string.scenes_sleep_aid_time, mConfig.getAidingTime()));
    }

    @Override
    public void onClick(View v) {
        if (v != tvTime) return;
        String[] items = new String[TIMES.length];
        int checked = -1;
        for (int i = 0; i < TIMES.length; i++) {
            items[i] = TIMES[i] + getString(R.string.minu_unit);
            // A time not in TIMES leaves checked at -1, so the dialog opens with no row chosen; a
            // time of 45 checks row 2.
            if (TIMES[i] == mConfig.getAidingTime()) checked = i;
        }
        new AlertDialog.Builder(this).setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice changes mConfig right away but reaches the server only on save.
                mConfig.setAidingTime(TIMES[which]);
                showTime();
                dialog.dismiss();
            }
        }).show();
    }

    private void save() {
        mConfig.setMusicFlag(sbMusic.isChecked() ? 1 : 0);
        mConfig.setSmartStopFlag(sbSmartStop.isChecked() ? 1 : 0);
        // Every field of mConfig is sent, not only the three edited here, so the other fields go
        // out as they were loaded.
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("sceneId", mConfig.getSceneId());
        p.put("deviceId", mConfig.getDeviceId());
        p.put("deviceType", mConfig.getDeviceType());
        p.put("flag", mConfig.getFlag());
        p.put("musicFlag", mConfig.getMusicFlag());
        p.put("musicSeqid", mConfig.getMusicSeqid());
        p.put("volum", mConfig.getVolume());
        p.put("aidingTime", mConfig.getAidingTime());
        p.put("smartStopFlag", mConfig.getSmartStopFlag());
        showLoading(R.string.waiting);
        // The answer comes back through onHttpCallback under REQ_SAVE, which hides the loading
        // dialog.
        NetUtils.executPost(this, REQ_SAVE, WebUrlConfig.URL_SCENE_CONFIG_PHONE, p, ResultCommon.class);
    }

    @Override
    protected void onHttpCallback(int code, BaseBean bean) {
        if (code != REQ_SAVE) return;
        hideLoading();
        // A missing or failed answer keeps the screen open with its edits, so save can be tried
        // again.
        if (bean == null || !((ResultCommon) bean).isSuccess()) {
            Toast.makeText(this, R.string.net_failed_try_layter, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stores the saved config locally first, then resets the sleep aid from the scene config
        // with the current scene status.
        SceneUtils.sceneConfigInitLocal(mConfig);
        AppManager.getInstance(this).resetSleepAidConfig(SceneUtils.getSleepSceneConfig((short) -1), GlobalInfo.getSceneStatus());
        finish();
    }
}
