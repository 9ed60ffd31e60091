/*
 * Lets the user pick a nightly sleep goal in whole hours from 2 to 16 and uploads it as minutes.
 * On start the wheel is placed from the minutes cached in preferences (480 if none) while a
 * background task fetches the server value and moves the wheel again; a server value of 0 falls
 * back to the per-user stored hours, default 8. Leaving by the header back button or the back key
 * calls saveConfig, which uploads only when the wheel was moved to a different hour and on success
 * caches the goal before finishing; on failure a dialog offers retry or leaving without saving.
 */
package com.renledex.xiangshui.mine.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepTargetActivity extends BaseActivity{
    private WheelView mWheelViewHouer;
    public static final String KEY_SLEEP_TARGET = "key_sleep_target";
    private int lastPosition;
    private final String KEY_LAST_TIME = "sleep_target_last_time";
    private int itemPosition;
    private boolean isChangeItem;//是否发生改变

    @Override
    public void onClick(View v) {

    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sleep_target);
        ButterKnife.inject(this);

        initData();

        findView();
        initEvent();
    }

    private void initData() {
        // itemPosition holds the goal in minutes, not a wheel row.
        itemPosition = mSp.getInt(KEY_LAST_TIME, 480);// 480分 为正常正常 数据WHeelview移动
        SleepTargetActivity.LoadSleepTargetTask loadSleepTargetTask = new SleepTargetActivity.LoadSleepTargetTask();
        loadSleepTargetTask.execute();
    }

    private void initEvent() {
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View v) {
                saveConfig();
            }
        });
    }

    /**
     * 监听手机中物理键
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed here; the screen stays open while an upload runs and closes from
        // onPostExecute or from the error dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            saveConfig();//保存后自己关闭界面，返回键到此为止
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveConfig() {
        if (isModify()){
            SaveUserInfoTask userInfoTask = new SaveUserInfoTask();
            userInfoTask.execute();
        } else {
            finish();
        }
    }

    /**
     * 弹出提示框
     */
    private void showUploadErrorDialog() {
        DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.net_failed_try_layter), getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {

            @Override
            public void rightButton(CommonDialog dialog) {
                // Retry calls saveConfig again; a failed upload leaves itemPosition and
                // lastPosition as they were, so the same check passes and another upload starts.
                saveConfig();
                dialog.dismiss();
            }

            @Override
            public void leftButton(CommonDialog dialog) {
                // Leaving closes the screen without saving the new goal.
                SleepTargetActivity.super.finish();
            }

            @Override
            public void onConfirm() {

            }
        });
    }

    private boolean isModify() {
        LogUtil.e(TAG, "===lastPosition==:" + lastPosition + "===itemPosition==:" + itemPosition + "==isChangeItem==：" + isChangeItem);
        // lastPosition is in hours and itemPosition in minutes, hence the factor 60; isChangeItem
        // stops the initial lastPosition of 0 from counting before the wheel is moved. For example
        // with a loaded 480, picking 9 gives 540 and an upload, while scrolling back to 8 gives
        // 480 and no upload.
        return (lastPosition * 60) != itemPosition && isChangeItem;
    }

    /**
     * 选择目标睡眠小时listener
     */
    private OnItemSelectedListener onSleepHourSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            isChangeItem = true;
            // The wheel passes the hour count it shows (2 to 16); it is multiplied by 60 to make
            // the minute value that is uploaded.
            lastPosition = index;
        }
    };


    /**
     * 查找视图
     */
    private void findView() {
        //当前时间
        mWheelViewHouer = (WheelView) findViewById(R.id.sleep_time_hour);
        // The adapter starts at 2 hours, so the row is hours minus 2; 480 minutes gives 8 hours
        // and row 6.
        mWheelViewHouer.setCurrentItem(itemPosition / 60 - 2);
        mWheelViewHouer.setAdapter(new NumericWheelAdapter(2, 16));
        mWheelViewHouer.setTextSize(20);
        mWheelViewHouer.setCyclic(true);
        mWheelViewHouer.setOnItemSelectedListener(this.onSleepHourSelectedListener);

        // The unit wheel and the two filler wheels each hold one fixed entry and are neither
        // cyclic nor clickable; the unit entry differs for the zh-cn and zh-tw languages.
        WheelView sleep_target_unit = (WheelView) findViewById(R.id.sleep_target_unit);
        sleep_target_unit.setCurrentItem(0);
        sleep_target_unit.setCurrentItem(8);
        if (!"zh-cn".equals(LanguageUtil.languageAssign) && !"zh-tw".equals(LanguageUtil.languageAssign)) {
            int[] hour = new int[]{7000};
            sleep_target_unit.setAdapter(new NumericWheelAdapter(hour, 0));
        } else {
            int []hour1 = new int[]{7004};
            sleep_target_unit.setAdapter(new NumericWheelAdapter(hour1, 0));
        }
        sleep_target_unit.setTextSize(20);
        sleep_target_unit.setCyclic(false);
        sleep_target_unit.setClickable(false);

        WheelView sleep_target_null0 = (WheelView) findViewById(R.id.sleep_target_null0);
        sleep_target_null0.setCurrentItem(0);
        sleep_target_null0.setCurrentItem(8);
        int[] hour = new int[]{7001};
        sleep_target_null0.setAdapter(new NumericWheelAdapter(hour, 0));
        sleep_target_null0.setTextSize(20);
        sleep_target_null0.setCyclic(false);
        sleep_target_null0.setClickable(false);
        
        WheelView sleep_target_null1 = (WheelView) findViewById(R.id.sleep_target_null1);
        sleep_target_null1.setCurrentItem(0);
        sleep_target_null1.setCurrentItem(8);
        int[] hour2 = new int[]{7001};
        sleep_target_null1.setAdapter(new NumericWheelAdapter(hour2, 0));
        sleep_target_null1.setTextSize(20);
        sleep_target_null1.setCyclic(false);
        sleep_target_null1.setClickable(false);
    }



    /**
     * 保存设置方式到服务器
     *
     */
    private class SaveUserInfoTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HashMap<String, Object> paramsMap = new HashMap<>();
                // The goal is sent in minutes; for example 9 hours posts 540.
                paramsMap.put("targetOfSleep", lastPosition * 60);
                String res = NetUtils.post(WebUrlConfig.URL_SLEEP_TARGET, paramsMap);
                LogUtil.e(TAG, "===res==：" + res);
                if (!TextUtils.isEmpty(res)) {
                    JSONObject jObj = new JSONObject(res);
                    int state = jObj.optInt("status");
                    // Only status 0 counts as success; an empty response, another status or
                    // unparsable JSON returns false.
                    if (state == 0) {
                        // The minutes are cached under KEY_LAST_TIME, which initData reads as the
                        // starting value next time.
                        mSp.edit().putInt(KEY_LAST_TIME, lastPosition * 60).commit();//保存时间
                        return true;
                    } else {//失败
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            hideLoading();
            if (aBoolean) {//上传成功
                // The hours are also stored per user under KEY_SLEEP_TARGET, the value the load
                // task falls back to.
                SPUtils.saveWithUserId(KEY_SLEEP_TARGET, lastPosition);
                finish();
            } else {
                showUploadErrorDialog();
            }
        }
    }

    /**
     * 获取睡眠目标
     *
     */
    private class LoadSleepTargetTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                String res = NetUtils.get(WebUrlConfig.URL_GET_SLEEP_TARGET, paramsMap, false);//是否带用户id keyId
                LogUtil.e(TAG, "===res获取睡眠目标==:" + res);
                if (!TextUtils.isEmpty(res)) {
                    JSONObject jObj = new JSONObject(res);
                    int state = jObj.optInt("status");
                    if (state == 0) {
                        JSONObject jData = jObj.optJSONObject("data");
                        // optInt gives 0 when targetOfSleep is absent, which onPostExecute treats
                        // as no server value.
                        itemPosition = jData.optInt("targetOfSleep");
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            LogUtil.e(TAG, "===itemPosition==:" + itemPosition);
            hideLoading();
            // itemPosition is 0 when the server answered 0 or left out the field, while a failed
            // load leaves the cached minutes in place; the fallback hours are turned back into
            // minutes, so the default 8 becomes 480.
            if (itemPosition == 0) {
                Integer sleepTarget = SPUtils.getWithUserId(KEY_SLEEP_TARGET, 8);
                itemPosition = sleepTarget * 60;
            }
            // The wheel is moved to the loaded goal with the same minutes-to-row rule as findView.
            mWheelViewHouer.setCurrentItem(itemPosition / 60 - 2);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the ButterKnife bindings made in init.
        ButterKnife.reset(this);
    }
}
