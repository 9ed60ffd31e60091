/*
 * Lets the user pick which scanned base from the intent list is theirs, one row per device, and
 * hands the confirmed choice to a BindAHBDeviceTask. Each row's state lives in cacheStatus. A
 * first tap shows the loading dialog and connects through the manager, and the connection callback
 * then moves that row to the test state. In the test state the right button sends the row back to
 * the start and the left button binds, except that for PumpTypeSuperKing two devices are first
 * merged into one pair record. The EXTRA_ELIVEN flag decides whether the Enliven/Invigorate
 * manager or the base manager is used.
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
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AHBBaseManager;
import com.renledex.xiangshui.devicemanager.manager.AHBEnlivenInvigorateManager;
import com.renledex.xiangshui.devicemanager.manager.AHBMattressManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查找和选择床架界面
 */
public class SelectBaseActivity extends BaseActivity {
    /**
     * Intent extras read in initData: an ArrayList of AHBDevice, a serializable MattressType, and
     * a boolean that picks the manager.
     */
    public static final String EXTRA_DEVICES = "extra_devices"; //扫描到的设备列表
    public static final String EXTRA_MATTRESS_TYPE = "extra_mattress_type"; //床的种类
    public static final String EXTRA_ELIVEN = "extra_eliven"; //是否是灵动小床

    /**
     * Row states: the connect callback moves a row from STATUS_INIT to STATUS_TEST, the right
     * button moves it back, and only the SuperKing path with a device count other than two sets
     * STATUS_OK.
     */
    private final static int STATUS_INIT = 0; //初始化------->STATUS_TEST
    private final static int STATUS_TEST = 1; //建立连接成功，让用户点击"开灯" ------->STATUS_OK  或者------>STATUS_INIT
    private final static int STATUS_OK = 2; //配对成功

    /**
     * Holds either an AHBEnlivenInvigorateManager or an AHBBaseManager instance, typed as
     * BleManager, so toggleLamp has to check which one it is.
     */
    private BleManager mManager; //蓝牙管理器
    private AHBMattressManager.MattressType mattressType; //床的类型
    /**
     * Keyed by the same AHBDevice objects held in list. getView unboxes the value, so every listed
     * device needs an entry, and initData puts one in for each.
     */
    private HashMap<AHBDevice, Integer> cacheStatus = new HashMap<AHBDevice, Integer>(); //保存每个ble device的UI状态
    private ArrayList<AHBDevice> list; //扫描到的设备列表
    private ListView listView;
    private AHBBaseAdapter adapter; //ListView的adapter
    private TextView tvTips;
    /**
     * Set on each first-tap connect and read by the callback to know which row to move to
     * STATUS_TEST. The left button's Enliven/Invigorate check also reads this field rather than
     * the tapped row's device.
     */
    private AHBDevice ahbDevice; //记录最近一次点的是那个Item里面的开灯按钮

    /**
     * Acts only while the loading dialog is showing, which a first tap opens, so state changes at
     * other times leave the rows as they are.
     */
    private BaseCallback callback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String deviceName, CONNECTION_STATE state) {
            // Drops the event once the activity is no longer alive, so no view is touched after it
            // ends.
            if (!ActivityUtil.isActivityAlive(mContext)) {
                return;
            }
            // Moves onto the UI thread before touching views and the adapter, because the
            // callback's thread is not known to be the main one.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (state == CONNECTION_STATE.CONNECTED) {
                        //测灯功能连接上后才会走这段，这个回调不应该有其他的脏进入
                        if (isLoadingDialogShowing()) {
                            // Hiding the dialog first makes later events for this same connection
                            // fail the isLoadingDialogShowing check.
                            hideLoading();
                            toggleLamp();
                            cacheStatus.put(ahbDevice, STATUS_TEST);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        if (isLoadingDialogShowing()) {
                            hideLoading();
                            // Passes a fixed short device type to the failure dialog.
                            DialogUtil.showConnectFailDialg((short) -32510, mContext);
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
        // The order matters: initData sets mManager and list, initListener needs mManager, and
        // initUI fills tvTips, which findView looks up.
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
        // A missing flag reads as false and selects AHBBaseManager.
        if(getIntent().getBooleanExtra(EXTRA_ELIVEN,false)){
            mManager = AHBEnlivenInvigorateManager.getInstance(this);
        }else{
            mManager = AHBBaseManager.getInstance(this);
        }
        // Either extra may be absent; getDeviceCount turns a null list into zero rows.
        mattressType = (AHBMattressManager.MattressType) getIntent().getSerializableExtra(EXTRA_MATTRESS_TYPE);
        list = (ArrayList<AHBDevice>) getIntent().getSerializableExtra(EXTRA_DEVICES);
        LogUtil.log(TAG + " initData mattressType:" + mattressType + ",list:" + list);

        // Stamps the chosen mattress type onto every device, so the device later handed to the
        // bind task carries it, and puts every row at STATUS_INIT.
        int count = getDeviceCount();
        for (int i = 0; i < count; i++) {
            list.get(i).mattressType = mattressType;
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
        // A SuperKing with more than two bases shows step 1 of 2 in the title. With exactly two
        // bases the pairing happens in one tap, so no step count is shown.
        if (mattressType == AHBMattressManager.MattressType.PumpTypeSuperKing && getDeviceCount() > 2) {
            mHeaderView.setTitle(getString(R.string.base_find_title) + "(1/2)");
        } else {
            mHeaderView.setTitle(R.string.base_find_title);
        }

        if(mattressType == AHBMattressManager.MattressType.PumpTypeSuperKing){
            tvTips.setText(R.string.base_find_tip2);
        }else{
            tvTips.setText(R.string.base_find_tip1);
        }
        adapter = new AHBBaseAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Casts to whichever of the two managers initData picked; any other type, or null, makes this
     * a no-op.
     */
    private void toggleLamp(){
        if(mManager != null){
            if(mManager instanceof AHBBaseManager){
                ((AHBBaseManager)mManager).toggleLamp();
            }else if(mManager instanceof AHBEnlivenInvigorateManager){
                ((AHBEnlivenInvigorateManager)mManager).toggleLamp();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        // Unregisters the callback so the manager stops calling into this finished activity.
        mManager.unRegistCallBack(callback);
    }

    /**
     * Returns the first device marked STATUS_OK, or null. HashMap order is unspecified, but once
     * one device is marked, the next confirm pairs it instead of marking another, so at most one
     * is ever marked.
     */
    private BleDevice getSelectBase() {
        for (Map.Entry<AHBDevice, Integer> entry : cacheStatus.entrySet()) {
            if (entry.getValue() == STATUS_OK) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Views of one row, stored as the row's tag so getView looks them up only when it inflates a
     * new row.
     */
    class ViewHolder {
        TextView tvTitle;
        Button btnLeft;
        Button btnRight;
        Button btnOk;
    }

    /**
     * Reads list and cacheStatus directly, so each status change must be followed by
     * notifyDataSetChanged to redraw the rows.
     */
    private class AHBBaseAdapter extends BaseAdapter {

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

            //取device name的后4位显示，Enliven、Invigorate显示整个名字
            String deviceName = device.deviceName;

            // Plain base names show only their last four characters, e.g. a name ending in 1234
            // shows 1234. This needs names of at least four characters, or substring throws.
            if(!DeviceType.isAHBEnliven(device.deviceType) && !DeviceType.isAHBInvigorate(device.deviceType)){
                deviceName = device.deviceName.substring(device.deviceName.length() - 4);
            }

            holder.tvTitle.setText(getString(R.string.ahb_base_name) + deviceName);

            // Captured when the row is bound. The click listeners below act on this value, so a
            // status change reaches them only after notifyDataSetChanged rebinds the row.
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
                // In the test state the title is replaced by a prompt, so the device name is
                // hidden.
                holder.tvTitle.setText(R.string.base_test_tip1);
                holder.btnLeft.setText(R.string.yes);
                holder.btnRight.setText(R.string.no);
            } else {
                holder.btnLeft.setVisibility(View.GONE);
                holder.btnRight.setVisibility(View.GONE);
                holder.btnOk.setVisibility(View.VISIBLE);
                holder.btnOk.setText(R.string.base_test_btn2);
            }

            holder.btnLeft.setOnClickListener(new View.OnClickListener() { //该按钮可能有3种情况：（1）开灯；（2）对；（3）双人配置
                @Override
                public void onClick(View v) {
                    if (status == STATUS_INIT) { //连接设备，触发开灯指令（连接成功后）
                        // The dialog shown here is what lets the callback act, and the row is
                        // remembered before connecting so the callback knows which one to move.
                        showLoading();
                        ahbDevice = device;
                        mManager.setDevice(ahbDevice);
                        mManager.connectDevice(ahbDevice);

                    }else if(DeviceType.isAHBEnliven(ahbDevice.deviceType) || DeviceType.isAHBInvigorate(ahbDevice.deviceType)){
                        //Enliven or Invigorate
                        LogUtil.log(TAG + " left btn click------------Enliven or Invigorate");
                        // Enliven and Invigorate bind the single device as it is, with no
                        // SuperKing pairing. The check reads ahbDevice, the row last connected.
                        toggleLamp();
                        showLoading();
                        BindAHBDeviceTask task = new BindAHBDeviceTask(mContext,device);
                        task.execute();
                    }else {

                        // Any other mattress type binds the tapped device alone.
                        if (mattressType != AHBMattressManager.MattressType.PumpTypeSuperKing) {
                            //非超级大床，直接绑定
                            toggleLamp();
                            showLoading();
                            BindAHBDeviceTask task = new BindAHBDeviceTask(mContext, device);
                            task.execute();
                        } else {
                            //超级大床
                            final BleDevice okDevice = getSelectBase();
                            if (okDevice != null) {//第二次点击
                                toggleLamp();
                                showLoading();
                                // A base was confirmed on an earlier tap, so this tap pairs it
                                // with the current one. The name joins both names with $_$, e.g. A
                                // and B give A$_$B, and the address is the first base's.
                                AHBDevice pairDevice = new AHBDevice();
                                pairDevice.deviceType = -32510; //床架类型
                                pairDevice.mattressType = mattressType;
                                pairDevice.deviceName = okDevice.deviceName + "$_$" + device.deviceName;//防止存储出错
                                pairDevice.address = okDevice.address;
                                pairDevice.deviceSupportType = 100; //非语睡scm，所以赋值为100
                                BindAHBDeviceTask task = new BindAHBDeviceTask(mContext, pairDevice);
                                task.execute();

                            } else if(getDeviceCount() == 2){ //这里认为了只有2个beble device，我们的用户一般是这样的

                                toggleLamp();
                                showLoading();
                                // With exactly two devices one tap pairs them. 1-position picks
                                // the other row, e.g. position 0 pairs with 1, and the tapped
                                // row's name goes first and its address is used.
                                AHBDevice pairDevice = new AHBDevice();
                                pairDevice.deviceType = -32510; //床架类型
                                pairDevice.mattressType = mattressType;
                                pairDevice.deviceName = device.deviceName + "$_$" + getItem(1-position).deviceName;//防止存储出错
                                pairDevice.address = device.address;

                                BindAHBDeviceTask task = new BindAHBDeviceTask(mContext, pairDevice);
                                task.execute();

                            }else{
                                // For any count other than two, this tap only marks the row
                                // STATUS_OK and waits for a second base to be confirmed.
                                toggleLamp();
                                cacheStatus.put(device, STATUS_OK);
                                adapter.notifyDataSetChanged();
                                //头部更新
                                if(getDeviceCount() > 2){
                                    // Moves the header to step 2 of 2, matching the 1/2 that
                                    // initUI set for the same case.
                                    mHeaderView.setTitle(getString(R.string.base_find_title) + "(2/2)");
                                    tvTips.setText(R.string.base_find_tip3);
                                }
                            }
                        }
                    }
                }
            });

            holder.btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A "no" answer returns the row to STATUS_INIT so it shows the lamp button
                    // again; no disconnect is called here.
                    cacheStatus.put(device, STATUS_INIT);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
