/*
 * Shows a paired AHB mattress, base, Enliven or Invigorate device, lets the user pick the mattress
 * side or the divided-base unit the app uses, and unbinds the device. init reads the device type
 * from the intent and loads the device from GlobalInfo.user. For a divided base it splits the
 * device id into per-unit ids before the UI is filled. A wheel dialog updates the chosen index
 * fields; confirming posts the choice, and parseResult applies it to the device and preferences
 * only on a zero status. Deletion is gated by canUnbind, confirmed in a dialog and done by
 * UnBindTask, which refreshes the device list, disconnects the matching manager, clears
 * preferences and finishes.
 */
package com.renledex.xiangshui.devices.activitys.mattress_base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.ahb.AHBMattressPacket;
import com.renledex.xiangshui.devicemanager.manager.AHBBaseManager;
import com.renledex.xiangshui.devicemanager.manager.AHBEnlivenInvigorateManager;
import com.renledex.xiangshui.devicemanager.manager.AHBMattressManager;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MattressOrBaseDetailActivity extends BaseNetActivity {

    @InjectView(R.id.device_type)
    SettingItem mDeviceType;
    @InjectView(R.id.device_change)
    SettingItem mChangeDevice;
    @InjectView(R.id.btn_device_delete)
    Button mBtnDelte;
    /**
     * Full per-unit ids of a divided base, in the order returned by
     * AHBBaseManager.splitDividedBaseId; set only for divided bases.
     */
    private String[] ss;
    /**
     * Editor on mSp, shared by the side change and the preference-clearing methods, each of which
     * commits.
     */
    private SharedPreferences.Editor edit;
    /**
     * Wheel of the most recent selection dialog; still null until showMenu has run once.
     */
    private WheelView mWv;
    private AHBDevice mDevice;
    /**
     * For a mattress, 0 means left and 1 right; initData also sets it to the current unit index of
     * a divided base.
     */
    private int mCurrentSide = 0;
    /**
     * Index into ss and baseID of the divided-base unit in use or being chosen.
     */
    private int mCurrentDeviceID;
    /**
     * Short display ids parsed from the last four characters of each entry in ss, at the same
     * indices.
     */
    private int[] baseID;
    private short deviceType;

    /**
     * Wheel values shown for the two mattress sides; the selection listener maps LEFT to side 0
     * and any other value to 1.
     */
    public static final int LEFT = 7002;
    public static final int RIGHT = 7003;
    private boolean isDividDevice = false;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mattress_or_base_detail);
        ButterKnife.inject(this);

        // initData must run before initUI, which reads deviceType, mDevice, baseID and
        // mCurrentDeviceID.
        initData();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUI() {
        if (DeviceType.isAHBMattress(deviceType)) {
            mHeaderView.setTitle(getString(R.string.ahb_mattress_name));
            mDeviceType.setTitle(getString(R.string.mattress_size));
            mDeviceType.setSubTitle(SleepUtil.getAHBDeviceName(mDevice));
            mChangeDevice.setTitle(getString(R.string.mattress_air_hose));

            // Only a single mattress offers a side choice; other mattresses hide the item, so
            // showMenu is never reached for them.
            if (DeviceType.isAHBSingleMattress(deviceType)) {
                mChangeDevice.setSubTitle(getSideOfMattress());
            } else {
                mChangeDevice.setVisibility(View.GONE);
            }
        } else if (DeviceType.isAHBBase(deviceType)) {
            mHeaderView.setTitle(getString(R.string.ahb_base_name));
            mDeviceType.setTitle(getString(R.string.mattress_size));
            mDeviceType.setSubTitle(SleepUtil.getAHBDeviceName(mDevice));
            mChangeDevice.setTitle(getString(R.string.base_change));

            // Example: with baseID [12, 345] and mCurrentDeviceID 1, the subtitle is the base name
            // followed by 345.
            if (mDevice.isDividedBase()) {
                mChangeDevice.setSubTitle(getString(R.string.ahb_base_name) + baseID[mCurrentDeviceID]);
            } else {
                mChangeDevice.setVisibility(View.GONE);
            }
        } else if (DeviceType.isAHBEnliven(deviceType) || DeviceType.isAHBInvigorate(deviceType)) {
            mHeaderView.setTitle(getString(R.string.ahb_base_name));
            mDeviceType.setTitle(getString(R.string.ahb_base_name));
            // Enliven and Invigorate are named by their whole device name, as SelectBaseActivity
            // lists them.
            mDeviceType.setSubTitle(mDevice.deviceName);
            mChangeDevice.setVisibility(View.GONE);
        }

        // Replaces the listener set during injection with the activity itself; both paths end in
        // onClick.
        mBtnDelte.setOnClickListener(this);
    }

    /**
     * Besides returning the label, this resets mCurrentSide to match mDevice.side, which
     * parseResult relies on after changing the side.
     */
    private String getSideOfMattress() {
        String side = getString(R.string.mattress_left);
        if (mDevice.side == AHBMattressPacket.Side.LEFT) {
            side = getString(R.string.mattress_left);
            mCurrentSide = 0;
        } else {
            side = getString(R.string.mattress_right);
            mCurrentSide = 1;
        }
        return side;
    }

    private void initData() {

        SharedPreferences sp = mSp;
        edit = sp.edit();
        // A missing extra gives -1, which is passed on to getDevice unchanged.
        deviceType = getIntent().getShortExtra("extra_device_type", (short) -1);
        mDevice = (AHBDevice) GlobalInfo.user.getDevice(deviceType);

        //判断是否为拼接设备
        if (DeviceType.isAHBBase(mDevice.deviceType) && mDevice.isDividedBase()) {
            isDividDevice = true;
            ss = AHBBaseManager.splitDividedBaseId(mDevice.deviceId);
            baseID = new int[ss.length];
            for (int i = 0; i < ss.length; i++) {
                // Each split id must end in four decimal digits or parseInt throws; an id ending
                // "0012" gives 12.
                String substring = ss[i].substring(ss[i].length() - 4);
                int id = Integer.parseInt(substring);
                baseID[i] = id;
                // If getCustom matches no entry, both indices stay 0 and the first unit is shown
                // as current.
                if (mDevice.getCustom().equals(ss[i])) {
                    mCurrentSide = i;
                    mCurrentDeviceID = i;
                }
            }
        }
    }

    @OnClick({R.id.device_change, R.id.btn_device_delete})
    @Override
    public void onClick(View v) {
        // Ids other than these two are ignored.
        switch (v.getId()) {
            case R.id.device_change:
                showMenu();
                break;
            case R.id.btn_device_delete:
                deleteDevice();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the injected fields after the parent's teardown.
        ButterKnife.reset(this);
    }

    @Override
    protected void onHttpCallback(int requestType, BaseBean result) {

    }

    /**
     * 如果配置的设备，则不能解绑
     * @return 是否能解绑该设备
     */
    private boolean canUnbind(){
        SceneSleep sceneSleep = (SceneSleep) SceneUtils.getScene(100);
        Device device = SceneUtils.getDevice(sceneSleep.getSleepAidDeviceId());
        // Returns true, so deletion is allowed, when the scene has no such device, this device is
        // not the scene's device or the scene is not running.
        return device == null || !mDevice.deviceId.equals(device.deviceId) || !GlobalInfo.getSceneStatus();
    }
    private void deleteDevice() {

        // A device that the running sleep scene uses gets a warning instead of the confirm dialog.
        if (canUnbind()){
            final CommonDialog dialog = new CommonDialog(MattressOrBaseDetailActivity.this, R.style.DateDialog, R.layout.dialog_view_account_exit, 1);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.common_dialog_style); // 添加动画
            dialog.setMethod(new CommonDialog.Method() {
                @Override
                public void setView(final CommonDialog dia, View view) {
                    view.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the task starts, so the task shows
                            // its own loading state.
                            dia.dismiss();
                            new UnBindTask(MattressOrBaseDetailActivity.this).execute();
                        }
                    });

                    view.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dia.dismiss();
                        }
                    });

                    // The tip text has its app-name placeholder filled by SleepUtil before
                    // display.
                    String format = getString(R.string.unbind_device_tips);
                    format = SleepUtil.appNamePlaceHolder(MattressOrBaseDetailActivity.this, format);
                    TextView title = (TextView) view.findViewById(R.id.dialog_exit_title);
                    title.setText(format);
                    TextView confirm = (TextView) view.findViewById(R.id.dialog_exit_confirm);
                    confirm.setText(getString(R.string.delete_device));
                }
            });
            dialog.show();
        }else{
            DialogUtil.showWarningType(MattressOrBaseDetailActivity.this, getString(R.string.can_not_be_delete),getString(R.string.device_need_stop_scene_before_delete), getString(R.string.confirm), true);
        }
    }

    /**
     * 清除SharedPreferences中的标志性数据
     */
    private void clearMattressSp() {
        // 1 is the value parseResult stores for the left side (2 for right), so the saved position
        // goes back to left. The key has the device type appended.
        edit.putInt("the_last_check_position" + mDevice.deviceType, 1);
        edit.putInt("the_solft_of_1", 0);
        edit.putInt("the_solft_of_2", 0);
        edit.commit();
    }

    /**
     * 清除SharedPreferences中的标志性数据
     */
    private void clearBaseSp() {
        // The per-type position keys go back to 0; commit writes them synchronously before the
        // activity finishes.
        edit.putInt("last_postion_of_msg" + mDevice.deviceType, 0);
        edit.putInt("last_postion_of_timer" + mDevice.deviceType, 0);
        edit.putInt("last_postion_of_position" + mDevice.deviceType, 0);
        // BaseSettingFragment keeps the head/foot choices without a type and reads head by default.
        edit.remove("last_location_of_msg_head_foot");
        edit.remove("last_location_of_position_head_foot");
        edit.commit();
    }

    /**
     * The value passed in is compared with wheel item values (LEFT or a baseID entry), not with
     * positions. The fields change while the user scrolls, before confirm or cancel.
     */
    private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            if (DeviceType.isAHBSingleMattress(deviceType)) {//单人床垫
                mCurrentSide = index == LEFT ? 0 : 1;
            } else {//基座
                if (DeviceType.isAHBBase(deviceType) && mDevice.isDividedBase()) {//判断是否为拼接设备，
                    // Example: with baseID [12, 345], picking 345 sets mCurrentDeviceID to 1. The
                    // loop does not stop, so with duplicate values the last match wins; with no
                    // match the index is unchanged.
                    for (int i = 0; i < baseID.length; i++) {
                        if (baseID[i] == index) {
                            mCurrentDeviceID = i;
                        }
                    }
                }
            }
        }
    };

    public void showMenu() {

        final CommonDialog dialog = new CommonDialog(MattressOrBaseDetailActivity.this, R.style.DateDialog, R.layout.dialog_time_frame_select, 1);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.common_dialog_style); // 添加动画
        dialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dia, View view) {
                view.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia.dismiss();
                    }
                });
                view.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_complete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia.dismiss();
                        // The upload is sent only once a wheel exists, and it sends whatever the
                        // index fields hold at that moment.
                        if (mWv != null) {
                            /**上报服务器*/
                            new UploadChangeInfoTask().execute();
                        }
                    }
                });
                mWv = (WheelView) view.findViewById(R.id.dialog_scene_sleephelper_phone_wv_time);
                view.findViewById(R.id.dialog_second_wv).setVisibility(View.GONE);
                view.findViewById(R.id.dialog_third_wv).setVisibility(View.GONE);
                // A base lists the short unit ids starting at the current unit; a mattress lists
                // the two side values starting at the current side.
                if (DeviceType.isAHBBase(deviceType)) {
                    mWv.setCurrentItem(mCurrentDeviceID);
                    mWv.setType(8);
                    mWv.setAdapter(new NumericWheelAdapter(baseID, 0));
                } else if (DeviceType.isAHBMattress(deviceType)) {
                    mWv.setCurrentItem(mCurrentSide);
                    mWv.setAdapter(new NumericWheelAdapter(new int[]{LEFT, RIGHT}, 0));
                }
                mWv.setTextSize(20);
                mWv.setCyclic(false);
                mWv.setOnItemSelectedListener(onAmPmItemSelectedListener);
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Nothing changes for an empty reply, a non-zero status or unparsable JSON, whose exception is
     * caught and printed. optInt returns 0 when "status" is missing, so such a reply counts as
     * success.
     */
    private void parseResult(String result) {
        boolean upDataSuccess = false;
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);
                int status = object.optInt("status");
                if (status == 0) {//提交成功
                    upDataSuccess = true;
                }

                if (upDataSuccess) {
                    if (DeviceType.isAHBBase(deviceType)) {
                        // Stores the chosen full unit id as the device's custom value and
                        // disconnects the base manager.
                        mDevice.setCustom(ss[mCurrentDeviceID]);
                        mChangeDevice.setSubTitle(SleepUtil.getProductName(mDevice.deviceType) + baseID[mCurrentDeviceID]);
                        AHBBaseManager.getInstance(mContext).disconnect();
                    } else if (DeviceType.isAHBMattress(deviceType)) {
                        // The side comes from mCurrentSide; getSideOfMattress then relabels the
                        // item, and the saved position becomes 1 for left or 2 for right.
                        mDevice.side = mCurrentSide == 0 ? AHBMattressPacket.Side.LEFT : AHBMattressPacket.Side.RIGHT;
                        mChangeDevice.setSubTitle(getSideOfMattress());
                        edit.putInt("the_last_check_position" + mDevice.deviceType, mCurrentSide == 0 ? 1 : 2);
                    }
                    edit.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the chosen side or unit to the device-update URL with a loading indicator, then hands
     * the reply to parseResult.
     */
    class UploadChangeInfoTask extends AsyncTask<Object, Object, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Object... params) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("deviceId", mDevice.deviceId);
            data.put("deviceType", mDevice.getDeviceType4Http());
            /*单人床垫*/
            if (DeviceType.isAHBSingleMattress(deviceType)) {
                data.put("custom", mCurrentSide);
            } else {
                data.put("custom", ss[mCurrentDeviceID]);
            }
            return NetUtils.post(WebUrlConfig.URL_AHB_DEVICE_UPDATE_DEVICE_INFO, data);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the activity is gone, the reply is dropped without hiding the loading indicator
            // or applying the change.
            if (!ActivityUtil.isActivityAlive(MattressOrBaseDetailActivity.this)) {
                return;
            }
            hideLoading();
            parseResult(result);
        }
    }

    /**
     * Unbinds the device on the server and, after success, refreshes the cached device list before
     * local cleanup in onPostExecute.
     */
    public class UnBindTask extends BaseTask<Void, Void, Boolean> {

        String errMsg;
        Context context;

        UnBindTask(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onPreExe() {
            MattressOrBaseDetailActivity.this.showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HashMap<String, Object> map = new HashMap<>();
                map.put("deviceType", mDevice.getDeviceType4Http());
                map.put("deviceId", mDevice.deviceId);
                // A null reply leaves errMsg unset and returns false; a reply that is not JSON
                // throws JSONException, which is caught, and the task also returns false.
                String res = NetUtils.post(WebUrlConfig.URL_UNBIND_DEVICE, map);
                LogUtil.e(TAG, " unbind res:" + res);
                if (res != null) {
                    JSONObject object = new JSONObject(res);
                    if (object.optInt("status") == 0) {
                        // Once the unbind succeeds, the device list is fetched again. Its data
                        // array text is saved under the user's "deviceInfo" key and parsed into
                        // app state.
                        String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
                        LogUtil.log(TAG + " deviceRes:" + deviceRes);
                        if (!TextUtils.isEmpty(deviceRes)) {
                            JSONObject deviceObj = new JSONObject(deviceRes);
                            if (deviceObj.optInt("status") == 0) {
                                JSONArray dataJson = deviceObj.optJSONArray("data");
                                String deviceStr = "";
                                if (dataJson != null) {
                                    deviceStr = dataJson.toString();
                                }
                                SPUtils.saveWithUserId("deviceInfo", deviceStr);
                                JsonParser.parseDeviceInfo(deviceStr, false);
                            }
                        }
                        // Success is reported even if the list refresh returned nothing or a
                        // non-zero status.
                        return true;
                    } else {
                        // The server's message becomes the error shown on failure.
                        errMsg = object.optString("msg");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            MattressOrBaseDetailActivity.this.hideLoading();
            if (result) {
                LogUtil.log(TAG + " unbind ahbdevice ok------------");

                // Each device family disconnects or unbonds through its own manager. Mattresses
                // and bases also reset their stored preferences before the activity finishes.
                if (DeviceType.isAHBMattress(mDevice.deviceType)) {
                    AHBMattressManager.getInstance(mContext).disconnect();
                    clearMattressSp();
                } else if (DeviceType.isAHBBase(mDevice.deviceType)) {
                    AHBBaseManager.getInstance(mContext).disconnect();
                    clearBaseSp();
                } else if(DeviceType.isAHBEnliven(mDevice.deviceType) || DeviceType.isAHBInvigorate(mDevice.deviceType)) {
                    AHBEnlivenInvigorateManager.getInstance(mContext).removeBond();
                }
                finish();
            } else {
                // Without a server message, the generic unbind-failure text is shown.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.unbind_fail);
                }
                DialogUtil.showTips(context, errMsg);
            }
        }
    }

}
