/*
 * Runs the same pick-and-confirm flow as the base screen, but always through
 * AHBEnlivenInvigorateManager and only for single devices. Each scanned device starts at
 * STATUS_INIT in cacheStatus. A first tap connects it with the loading dialog up, and the
 * connection callback then moves that row to STATUS_TEST. The user then either confirms, which
 * hands the device to a BindAHBDeviceTask, or rejects, which returns the row to STATUS_INIT. The
 * device type from the intent is used only for the connection-failure dialog.
 */
package com.renledex.xiangshui.devices.activitys.mattress_base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AHBEnlivenInvigorateManager;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 灵动小床、方法的选择。和SelectBaseActivity中的选择方式相同。和SelectBaseActivity不同的是，它不需要双人配置
 *
 * 查找和选择床架界面
 */
public class SelectEnlivenInvigorateActivity extends BaseActivity {
    /**
     * Carries an ArrayList of AHBDevice; if the extra is absent the list shows no rows.
     */
    public static final String EXTRA_DEVICES = "extra_devices"; //扫描到的设备列表

    /**
     * Row states: the connect callback moves a row from STATUS_INIT to STATUS_TEST and the right
     * button moves it back.
     */
    private final static int STATUS_INIT = 0; //初始化------->STATUS_TEST
    private final static int STATUS_TEST = 1; //建立连接成功，让用户点击"开灯" ------->STATUS_OK  或者------>STATUS_INIT
    private final static int STATUS_OK = 2; //配对成功

    private AHBEnlivenInvigorateManager mManager; //蓝牙管理器
    /**
     * Keyed by the same objects as list. getView unboxes the value, so initData has to give every
     * device an entry.
     */
    private HashMap<AHBDevice, Integer> cacheStatus = new HashMap<AHBDevice, Integer>(); //保存每个ble device的UI状态
    private ArrayList<AHBDevice> list; //扫描到的设备列表
    private ListView listView;
    private AHBDeviceAdapter adapter; //ListView的adapter
    private TextView tvTips;
    /**
     * Set on each first-tap connect, so the callback knows which row to move to STATUS_TEST.
     */
    private AHBDevice ahbDevice; //记录最近一次点的是那个Item里面的开灯按钮
    /**
     * Read from the extra_device_type extra, -1 when absent, and passed to the connection-failure
     * dialog.
     */
    private short deviceType; //灵动小床、方法

    /**
     * Acts only while the loading dialog is up, which means a first-tap connect is pending.
     */
    private BaseCallback callback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String deviceName, CONNECTION_STATE state) {
            if (!ActivityUtil.isActivityAlive(mContext)) {
                return;
            }
            // Moves onto the UI thread before touching views and the adapter.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (state == CONNECTION_STATE.CONNECTED) {
                        //测灯功能连接上后才会走这段，这个回调不应该有其他的脏进入
                        if (isLoadingDialogShowing()) {
                            // Hiding the dialog first makes later events for this connection fail
                            // the dialog check.
                            hideLoading();
                            mManager.toggleLamp();
                            cacheStatus.put(ahbDevice, STATUS_TEST);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        if (isLoadingDialogShowing()) {
                            hideLoading();
                            DialogUtil.showConnectFailDialg(deviceType, mContext);
                        }
                    }

                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData data) {
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_base);

        ButterKnife.inject(this);
        // initData must run first: it sets mManager, which initListener uses, and list. initUI
        // needs tvTips, which findView looks up.
        initData();
        findView();
        initListener();
        initUI();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        deviceType = getIntent().getShortExtra("extra_device_type",(short)-1);
        mManager = AHBEnlivenInvigorateManager.getInstance(this);
        list = (ArrayList<AHBDevice>) getIntent().getSerializableExtra(EXTRA_DEVICES);
        LogUtil.log(TAG + " initData list:" + list);

        int count = getDeviceCount();
        // Every device starts at STATUS_INIT; unlike the base screen, no mattress type is stamped
        // onto the devices.
        for (int i = 0; i < count; i++) {
            cacheStatus.put(list.get(i), STATUS_INIT);
        }
    }

    private int getDeviceCount() {
        return list == null ? 0 : list.size();
    }

    private void findView() {
        tvTips = (TextView) findViewById(R.id.tv_tips); //提示
        listView = (ListView) findViewById(R.id.list); //显示可连接的床架
    }

    private void initListener() {
        mManager.registCallBack(callback, TAG);
    }

    private void initUI() {
        mHeaderView.setTitle(R.string.base_find_title);
        tvTips.setText(R.string.base_find_tip1);
        // The title and tip are fixed, since this screen has no two-step pairing.
        adapter = new AHBDeviceAdapter();
        listView.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        // Unregisters the callback so the manager stops calling into this finished activity.
        mManager.unRegistCallBack(callback);
    }


    /**
     * Views of one row, kept as the row's tag so they are looked up only when a row is inflated.
     */
    class ViewHolder {
        TextView tvTitle;
        Button btnLeft;
        Button btnRight;
        Button btnOk;
    }

    private class AHBDeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public AHBDevice getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //每个Item，都是一个Layout，里面包含了标题和三个Button
            final AHBDevice device = list.get(position);
            ViewHolder holder = null;
            if (convertView == null) { //之前没有用过
                convertView = getLayoutInflater().inflate(R.layout.item_select_base, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.btnLeft = (Button) convertView.findViewById(R.id.btn_left);
                holder.btnRight = (Button) convertView.findViewById(R.id.btn_right);
                holder.btnOk = (Button) convertView.findViewById(R.id.btn_ok);
                convertView.setTag(holder);
            } else { //之前用过，<R.layout.item_select_base>
                holder = (ViewHolder) convertView.getTag();
            }

            //取device name的后4位显示
            String deviceName = device.deviceName.substring(device.deviceName.length() - 4);

            // Every name is cut to its last four characters, e.g. a name ending in 5678 shows
            // 5678. Names shorter than four characters make substring throw.
            holder.tvTitle.setText(getString(R.string.ahb_base_name) + deviceName);

            // Captured at bind time. The listeners below use this value until notifyDataSetChanged
            // rebinds the row.
            final int status = cacheStatus.get(device);

            if (status == STATUS_INIT) { //初始化：一个按钮（开灯）
                holder.btnLeft.setVisibility(View.VISIBLE);
                holder.btnRight.setVisibility(View.GONE);
                holder.btnOk.setVisibility(View.GONE);
                holder.btnLeft.setText(R.string.base_test_btn1);
            } else if (status == STATUS_TEST) {//连接成功后，两个按钮（对，错）
                holder.btnLeft.setVisibility(View.VISIBLE);
                holder.btnRight.setVisibility(View.VISIBLE);
                holder.btnOk.setVisibility(View.GONE);
                holder.tvTitle.setText(R.string.base_test_tip1);
                holder.btnLeft.setText(R.string.yes);
                holder.btnRight.setText(R.string.no);
            } else {
                holder.btnLeft.setVisibility(View.GONE);
                holder.btnRight.setVisibility(View.GONE);
                holder.btnOk.setVisibility(View.VISIBLE);
                holder.btnOk.setText(R.string.base_test_btn2);
            }

            holder.btnLeft.setOnClickListener(new View.OnClickListener() { //该按钮可能有2种情况：（1）开灯；（2）对
                @Override
                public void onClick(View v) {
                    if (status == STATUS_INIT) { //连接设备，触发开灯指令（连接成功后）
                        // The row is remembered before connecting so the callback knows which one
                        // to move to STATUS_TEST.
                        showLoading();
                        ahbDevice = device;
                        mManager.setDevice(ahbDevice);
                        mManager.connectDevice(ahbDevice);

                    }else{
                        // Any state other than STATUS_INIT means the user confirmed the lamp test:
                        // this calls toggleLamp, then binds this row's device on its own.
                        mManager.toggleLamp();
                        showLoading();
                        BindAHBDeviceTask task = new BindAHBDeviceTask(mContext,device);
                        task.execute();
                    }
                }
            });

            holder.btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rejecting the lamp test returns the row to its lamp button; no disconnect is
                    // called here.
                    cacheStatus.put(device, STATUS_INIT);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
