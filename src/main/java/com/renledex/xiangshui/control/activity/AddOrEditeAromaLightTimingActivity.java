/*
 * Collects a start time and a duration for one aroma timer and keeps the server and the device in
 * step while saving it. init() loads the matching cached timer in edit mode, or a blank one
 * otherwise, and sets the wheels from it. save() copies the wheel positions into that same timer
 * object, which the background HttpTask, send() and the device callback all read and update in
 * turn. connectedSend links a send() that had to connect first to the next connection state. The
 * callback registered in init() is what moves a save past the device step, so it must stay
 * registered until onDestroy().
 */
package com.renledex.xiangshui.control.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加（operation_type 3）或编辑（1，按 seqId）一个香薰定时开启：开始时间与持续时长。
 * 添加时先由服务器分配 seqId 再下发到设备（设备失败则删掉服务器上的这条）；编辑时先下发设备（7014）再更新服务器。
 * 列表页回到前台时重新取列表。
 */
public class AddOrEditeAromaLightTimingActivity extends BaseActivity {
    /**
     * Only operation_type 1 selects edit mode. Any other value, including the default 3, runs the
     * add path.
     */
    private static final int OPERATION_EDIT = 1;
    /**
     * These select HttpTask's URL and the fields it posts. UPDATE has the same value as
     * OPERATION_EDIT, but the two are only ever compared against different fields.
     */
    private static final int ADD = 0, UPDATE = 1, DELETE = 2;
    /**
     * The duration choices behind wvLast. When the timer's countMin matches none of them, init()
     * falls back to index 2, which is 90.
     */
    private static final int[] LAST_MINS = {30, 60, 90, 120, 180, 240};
    private WheelView wvHour, wvMinute, wvLast;
    private int operation;
    private Device mDevice;
    private INoxManager noxManager;
    /**
     * This is the stored timer whose seqId matches, or a new one. It is written on the UI thread
     * by save() and on the background thread by HttpTask (seqId after ADD).
     */
    private AromathrapyTimer timer;
    /**
     * Set only when send() had to start a connection. The next CONNECTED or DISCONNECT state is
     * then taken as the result of that send. Both outcomes clear the flag, so later state changes
     * are ignored.
     */
    private boolean connectedSend;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_or_edit_aroma_timing);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        operation = getIntent().getIntExtra("operation_type", 3);
        mHeaderView.setTitle(operation == OPERATION_EDIT ? R.string.control_aroma_timer_edit : R.string.add_timer);
        setRightSaveFunction();
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                save();
            }
        });
        // The same device type picks the device and also forms the preference key of the cached
        // timer list.
        short deviceType = getIntent().getShortExtra("deviceType", (short) 23);
        mDevice = SceneUtils.getDevice(deviceType);
        long seqId = getIntent().getLongExtra("seqId", 0);
        // The cached list is read from user-scoped preferences, with an empty string when nothing
        // is stored.
        List<AromathrapyTimer> timers = JsonParser.parseAromathrapyTimer(SPUtils.getWithUserId("key_aroma_timing_open_list" + deviceType, ""));
        // The lookup only runs in edit mode. If several entries share the seqId, the last one
        // wins.
        for (int i = 0; operation == OPERATION_EDIT && timers != null && i < timers.size(); i++) {
            if (timers.get(i).seqId == seqId) {
                timer = timers.get(i);
            }
        }
        if (timer == null) {
            timer = new AromathrapyTimer(null);
        }
        // Both time adapters start at 0, so the wheel index equals the value: startHour 7 selects
        // index 7.
        wvHour = initWheel(R.id.wv_aroma_start_hour, new NumericWheelAdapter(0, 23), timer.startHour, 0);
        wvMinute = initWheel(R.id.wv_aroma_start_minute, new NumericWheelAdapter(0, 59), timer.startMin, 0);
        int last = 2;
        // Finds the duration's index, e.g. countMin 120 gives index 3.
        for (int i = 0; i < LAST_MINS.length; i++) {
            if (LAST_MINS[i] == timer.countMin) {
                last = i;
            }
        }
        wvLast = initWheel(R.id.wv_aroma_last_time, new NumericWheelAdapter(LAST_MINS, 0), last, 4);
        // The callback registered here is removed in onDestroy(). Until then every device reply
        // reaches this screen.
        noxManager = (INoxManager) DeviceManager.getManager(this, mDevice);
        noxManager.registCallBack(callback, TAG);
    }

    private WheelView initWheel(int id, NumericWheelAdapter adapter, int index, int type) {
        WheelView wv = (WheelView) findViewById(id);
        wv.setAdapter(adapter);
        wv.setType(type);
        wv.setCurrentItem(index);
        return wv;
    }

    private void save() {
        // When the check returns true, save() stops before touching the timer or showing loading.
        if (DialogUtil.jugetBeforeDeviceOpt(this, mDevice.deviceType, null, null)) {
            return;
        }
        // For hour and minute, the wheel position is the value itself because both adapters start
        // at 0.
        timer.startHour = (byte) wvHour.getCurrentItem();
        timer.startMin = (byte) wvMinute.getCurrentItem();
        timer.countMin = (short) wvLast.getCurrentItem();
        // Every save sets enable to 1, so saving an edited timer also turns it on.
        timer.enable = 1;
        // Loading stays visible until done(), fail() or a network error hides it.
        showLoading();
        if (operation == OPERATION_EDIT) {
            send();
        } else {
            new HttpTask(ADD).execute();
        }
    }

    /** 下发到设备：添加用 ADD_LIST，编辑用 UPDATE_LIST；未连接时连上再发 */
    private void send() {
        // Without a connection, send() only starts connecting. The state callback calls send()
        // again on CONNECTED.
        if (!noxManager.isConnected()) {
            connectedSend = true;
            noxManager.connectDevice();
            return;
        }
        // The device command takes a list, so the single timer is wrapped in one.
        List<AromathrapyTimer> list = new ArrayList<>();
        list.add(timer);
        noxManager.aromatherapyTimerSet(operation == OPERATION_EDIT ? INoxManager.AromatherapyTimeCmd.UPDATE_LIST
                : INoxManager.AromatherapyTimeCmd.ADD_LIST, list);
    }

    private void fail() {
        hideLoading();
        DialogUtil.showConnectFailDialg(mDevice.deviceType, this);
    }

    private final BaseCallback callback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, final CONNECTION_STATE state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is tested first, so connection changes that were not caused by
                    // send() do nothing here.
                    if (connectedSend && state == CONNECTION_STATE.CONNECTED) {
                        connectedSend = false;
                        send();
                    } else if (connectedSend && state == CONNECTION_STATE.DISCONNECT) {
                        connectedSend = false;
                        deviceFail();
                    }
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData cd) {
            // Every reply that is not type 7014 is dropped before the post to the UI thread.
            if (cd.getType() != 7014) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // In add mode the server row already exists, so a successful device reply
                    // finishes the save. In edit mode it leads on to the server update.
                    if (!cd.isSuccess()) {
                        deviceFail();
                    } else if (operation == OPERATION_EDIT) {
                        new HttpTask(UPDATE).execute();
                    } else {
                        hideLoading();
                        done();
                    }
                }
            });
        }
    };

    /** 设备没接受：添加时删掉服务器上刚加的这条 */
    private void deviceFail() {
        // Only in add mode did this screen create a server row. DELETE removes it using the seqId
        // that the ADD reply stored in timer.
        if (operation != OPERATION_EDIT) {
            new HttpTask(DELETE).execute();
        }
        fail();
    }

    private void done() {
        DialogUtil.showTips(this, getString(R.string.save_data_success));
        finish();
    }

    /** 服务器的添加、更新或删除；添加成功后取回分配的 seqId 再下发设备 */
    private class HttpTask extends AsyncTask<Void, Void, Boolean> {
        private final int kind;

        HttpTask(int kind) {
            this.kind = kind;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            // UPDATE and DELETE name the row by seqId. ADD leaves it out so the server assigns
            // one.
            if (kind != ADD) {
                map.put("seqId", timer.seqId);
            }
            // DELETE posts nothing but the seqId.
            if (kind != DELETE) {
                map.put("deviceType", mDevice.deviceType);
                map.put("deviceId", mDevice.deviceId);
                map.put("startHour", timer.startHour);
                map.put("startMin", timer.startMin);
                map.put("lastMin", timer.countMin);
                map.put("status", timer.enable);
            }
            String res = NetUtils.post(kind == ADD ? WebUrlConfig.URL_AROMA_TIMER_ADD
                    : kind == UPDATE ? WebUrlConfig.URL_AROMA_TIMER_UPDATE : WebUrlConfig.URL_AROMA_DELETE, map);
            LogUtil.log(TAG + " aroma timer " + kind + ":" + res);
            try {
                JSONObject json = new JSONObject(res);
                // The seqId is taken whenever data is present, before status is checked.
                if (kind == ADD && json.optJSONObject("data") != null) {
                    timer.seqId = json.optJSONObject("data").optLong("seqId");
                }
                // Only status 0 counts as success. A missing status reads as -1. A null or
                // non-JSON reply throws and gives false.
                return json.optInt("status", -1) == 0;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // DELETE results are ignored: fail() has already hidden loading and shown the dialog.
            if (kind == DELETE) {
                return;
            }
            if (!ok) {
                hideLoading();
                DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
            } else if (kind == ADD) {
                send();
            } else {
                hideLoading();
                done();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from delivering device replies to this finished screen.
        noxManager.unRegistCallBack(callback);
    }
}
