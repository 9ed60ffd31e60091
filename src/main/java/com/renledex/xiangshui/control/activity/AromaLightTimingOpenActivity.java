/*
 * Shows one device's aroma timers, lets the user switch a timer on or off or delete it, and keeps
 * the device, the server and a local cache in step. On each resume GetTimingOpenTask fetches the
 * list from the server and caches it through SPUtils under a key built from the device type. That
 * cached JSON is parsed into mAromathrapyTimers, which the inner adapter reads directly. A toggle
 * or delete is first sent to the device through the INoxManager, connecting first when needed and
 * resuming from the connection callback; only a successful device result of type 7014 starts the
 * matching HTTP task. mCurrentAromathrapyTimer and mInitAromathrapyTimer carry the edited timer
 * and its pre-edit copy across these asynchronous steps, so a failure can roll the row back.
 */
package com.renledex.xiangshui.control.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenu;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuCreator;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuItem;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuListView;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.MedicaSwipMenuListView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 香薰仪定时列表（立即开启）界面
 */
public class AromaLightTimingOpenActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {
    @InjectView(R.id.aroma_timing_list)
    SwipeMenuListView mAromaTimingList;
    @InjectView(R.id.no_net_pic)
    ImageView mNoNetPic;
    @InjectView(R.id.no_net_tv)
    TextView mNoNetTv;
    @InjectView(R.id.no_aroma_timing)
    RelativeLayout mNoAromaTiming;
    @InjectView(R.id.btn_add_clock_null)
    Button mBtnGo2Add;
    /**
     * Inflated once in initData and attached or detached by addFooterView as the list size
     * changes.
     */
    private View mListFootView;
    private AromaTimingAdapter mAromaTimingAdapter;
    private Device mDevice;
    /**
     * Taken from the device passed in; the values 23 and 24 select different pre-checks, and the
     * value is also appended to the cache key.
     */
    private short mDeviceType;
    /**
     * Fetched again on every resume; while it is null, toggles and deletes send nothing to the
     * device.
     */
    private INoxManager mNoxManager;
    /**
     * Created lazily once and kept across pauses; only its callback registration follows the
     * resume/pause cycle.
     */
    private CentralManager centralManager;
    /**
     * Replaced wholesale when cached JSON is parsed; the adapter reads this field on every call,
     * so a replacement shows after notifyDataSetChanged.
     */
    private ArrayList<AromathrapyTimer> mAromathrapyTimers = new ArrayList<>();
    /**
     * Set when a switch change is waiting for the device to connect; the connection callback
     * clears it before retrying or failing.
     */
    private boolean mConnectedUpdateSwitch = false;
    /**
     * Same pending-on-connect role as mConnectedUpdateSwitch, but for a delete.
     */
    private boolean mConnectedDeleteAromaTiming = false;
    private AromathrapyTimer mCurrentAromathrapyTimer;//当前编辑的闹钟实体类
    /**
     * Copy taken before a change; connectFail and the offline path copy it back into
     * mCurrentAromathrapyTimer, which is the same object as the list row, to undo the change.
     */
    private AromathrapyTimer mInitAromathrapyTimer;
    private static final int OPERATION_EDIT = 1;
    private static final int OPERATION_DELETE = 2;
    /**
     * Set just before each device command; the type-7014 result handler uses it to pick the edit
     * or the delete HTTP task, treating any value other than OPERATION_EDIT as a delete.
     */
    private int mOperationType = OPERATION_EDIT;
    /**
     * Toggled by the header's right button; while true, every row shows its delete icon.
     */
    private boolean deleteEditStatus = false;

    @Override
    public void init(Bundle savedInstanceState) {
        // The layout must be inflated and injected before initData, because initData hands
        // mAromaTimingList to addFooterView; initData also creates the adapter that initUI
        // attaches.
        setContentView(R.layout.activity_aroma_light_time_open);
        ButterKnife.inject(this);
        initData();
        initUI();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registers the callbacks that onPause removed, then refetches the list, so returning
        // from the add/edit screen shows server changes.
        initManager();
        //获取定时列表
        new GetTimingOpenTask().execute();
    }


    @Override
    protected void onPause() {
        // Closes any open swipe menu first, then unregisters callbacks so no device results reach
        // this screen while it is not visible.
        mAromaTimingList.smoothCloseMenu();
        super.onPause();
        unInitManager();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2457 is the request code this class uses for every Bluetooth-enable request; on return a
        // fresh adapter makes every row rebind and re-evaluate shouldIntercept.
        if (requestCode == 2457) {
            hideLoading();
            mAromaTimingAdapter = new AromaTimingAdapter();
            mAromaTimingList.setAdapter(mAromaTimingAdapter);
        }
    }

    private void initManager() {
        // Does nothing when there is no device; the device manager is looked up on every resume,
        // and a connection is requested only when it is not already connected.
        if (mDevice != null) {
            if (centralManager == null) {
                centralManager = SceneUtils.getCenteralManager(this, 100);
                centralManager.registCallBack(centerCallBack, TAG);
            }

            mNoxManager = (INoxManager) DeviceManager.getManager(this, mDevice);
            if (mNoxManager != null) {
                mNoxManager.registCallBack(callBack, TAG);
                CONNECTION_STATE connectState = mNoxManager.getConnectionState();

                if (connectState != CONNECTION_STATE.CONNECTED) {
                    mNoxManager.connectDevice();
                }
            }
        }
    }

    /**
     * Only removes the listeners; both manager fields keep their references.
     */
    private void unInitManager() {
        if (mNoxManager != null) {
            mNoxManager.unRegistCallBack(callBack);
        }
        if (centralManager != null) {
            centralManager.unRegistCallBack(centerCallBack);
        }
    }

    private void initListener() {
        mBtnGo2Add.setOnClickListener(this);
        mAromaTimingList.setOnMenuItemClickListener(this);
        mAromaTimingList.setOnItemClickListener(this);
        // Flips edit mode, redraws rows so delete icons appear or hide, and swaps the header icon
        // between edit and ok.
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                deleteEditStatus = !deleteEditStatus;
                mAromaTimingAdapter.notifyDataSetChanged();
                mHeaderView.setRightIcon(deleteEditStatus==false ? R.drawable.nav_btn_edit:R.drawable.nav_btn_ok);

            }
        });
    }

    /**
     * 列表数据为空时重置编辑状态
     */
    private void optSizeZero(){
        // The flag lives as a static on MedicaSwipMenuListView; setting it to false and copying it
        // back keeps the list view and this screen agreeing that edit mode is off.
        MedicaSwipMenuListView.status=false;
        deleteEditStatus = MedicaSwipMenuListView.status;

        mHeaderView.setRightIcon(deleteEditStatus==false ? R.drawable.nav_btn_edit:R.drawable.nav_btn_ok);

    }

    /**
     * Every row gets a single swipe menu item, "delete", at index 0; the right header image starts
     * visible only when the cached list is non-empty.
     */
    private void initUI() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(
                        R.color.COLOR_7)));
                // set item width
                deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.swiper_listview_menu_width));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(getResources().getColor(R.color.COLOR_9));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mAromaTimingList.setMenuCreator(creator);
        // Attaches the adapter created in initData, before any server data has arrived.
        mAromaTimingList.setAdapter(mAromaTimingAdapter);
        mHeaderView.setRightImgVisible(mAromathrapyTimers.size() > 0 ? true : false);
    }

    private void initData() {

        mListFootView = View.inflate(this, R.layout.view_single_button, null);

        // The starting intent must carry a Device under "extra_device"; without it the next line
        // throws a NullPointerException.
        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        mDeviceType = mDevice.deviceType;

        mAromaTimingAdapter = new AromaTimingAdapter();
        // For device type 23 the key becomes "key_aroma_timing_open_list23"; an empty stored
        // string leaves the list empty until the server fetch.
        String timer = SPUtils.getWithUserId("key_aroma_timing_open_list" + (int) mDeviceType, "");
        if (!TextUtils.isEmpty(timer)) {
            mAromathrapyTimers = JsonParser.parseAromathrapyTimer(timer);
        }
        // Adds the footer only when the cached list already has entries.
        addFooterView(mAromaTimingList);
    }

    @Override
    public void onClick(View v) {
        // Only the empty-state add button is routed here; the footer's add button has its own
        // listener.
        switch (v.getId()) {
            case R.id.btn_add_clock_null:
                addTime();
                break;
            default:
                break;

        }
    }


    /**
     * Returns true when a timer operation must be blocked, after showing a tip or starting a
     * request. Type 23 is blocked with no network, on Wi-Fi when checkNoxWSsid reports true, or on
     * mobile data. Type 24 is blocked with no network or with Bluetooth off. Any other type is
     * never blocked. Example: type 24 with network but Bluetooth off starts the enable request
     * with code 2457 and returns true.
     */
    private boolean judgeBeforeTimingOperation() {
        if (mDeviceType == 23) {
            if (!NetUtils.isNetworkConnected(this)) {
                DialogUtil.showTips(this, R.string.net_failed_try_layter);
                return true;
            } else if (NetUtils.isWifiConnected(this)) {
                if (Nox2WManager.checkNoxWSsid(this, mDeviceType)) {
                    return true;
                }
            } else if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                DialogUtil.showNoWifiTips(this);
                return true;
            }
        } else if (mDeviceType == 24) {
            if (!NetUtils.isNetworkConnected(this)) {
                DialogUtil.showTips(this, R.string.net_failed_try_layter);
                return true;
            }
            if (!BluetoothUtil.isBluetoothEnabled() && needBle(mDeviceType)) {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, 2457);
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The menu has one item, so index is not checked; every path returns true, marking the
        // click as handled.
        LogUtil.eThrowable(TAG, "onMenuItemClick===============" + " position:" + position);
        //删除定时前判断
        if (judgeBeforeTimingOperation())
            return true;
        //删除
        mCurrentAromathrapyTimer = mAromathrapyTimers.get(position);
        // The copy is taken before the delete starts, so connectFail can restore the row if the
        // device or the server fails.
        mInitAromathrapyTimer = new AromathrapyTimer(mCurrentAromathrapyTimer);
        deleteAromaTiming();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions at or past the list size belong to the footer row; taps there are ignored.
        if (i >= mAromathrapyTimers.size())
            return;
        mCurrentAromathrapyTimer = mAromathrapyTimers.get(i);
        Intent intent = new Intent(this, AddOrEditeAromaLightTimingActivity.class);
        // Opens the editor in mode 1 with the timer's seqId; the list is refreshed through
        // onResume when the user comes back.
        intent.putExtra("operation_type", 1);
        intent.putExtra("seqId", mCurrentAromathrapyTimer.seqId);
        intent.putExtra("deviceType", mDeviceType);
        startActivity(intent);
    }

    private void deleteAromaTiming() {
        // Set before sending, so the type-7014 result handler starts DeleteAromaTimingHttp rather
        // than the edit task.
        mOperationType = OPERATION_DELETE;
        if (mNoxManager != null) {
            CONNECTION_STATE connectState = mNoxManager.getConnectionState();
            if (connectState == CONNECTION_STATE.CONNECTED) {
                LogUtil.eThrowable(TAG, "deleteAromaTiming====================" + " mCurrentAromathrapyTimer = " + mCurrentAromathrapyTimer);
                ArrayList<AromathrapyTimer> timers = new ArrayList<>();
                timers.add(mCurrentAromathrapyTimer);
                // The device command takes a list, so the single timer is wrapped in a one-element
                // list with DELETE_ONE.
                mNoxManager.aromatherapyTimerSet(INoxManager.AromatherapyTimeCmd.DELETE_ONE, timers);
            } else {
                // Not connected yet: request a connection and leave the flag set, so the CONNECTED
                // callback calls this method again.
                mNoxManager.connectDevice();
                mConnectedDeleteAromaTiming = true;
            }
        }
        // Loading is shown in both branches; the HTTP task or connectFail hides it.
        showLoading();
    }


    /**
     * Device callbacks are moved onto the UI thread before touching flags or views.
     */
    private BaseCallback callBack = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager iDeviceManager, String deviceId, final CONNECTION_STATE state) {
            LogUtil.eThrowable(TAG, "onStateChange===========" + " state:" + state);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each pending flag is cleared before its retry, so a repeated CONNECTED event
                    // does not send the command twice; a DISCONNECT fails and rolls back whatever
                    // was pending, and other states are ignored.
                    if (state == CONNECTION_STATE.CONNECTED) {
                        if (mConnectedUpdateSwitch) {
                            mConnectedUpdateSwitch = false;
                            updateAromaSwitch();
                        }

                        if (mConnectedDeleteAromaTiming) {
                            mConnectedDeleteAromaTiming = false;
                            deleteAromaTiming();
                        }
                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        if (mConnectedUpdateSwitch) {
                            mConnectedUpdateSwitch = false;
                            connectFail();
                        }
                        if (mConnectedDeleteAromaTiming) {
                            mConnectedDeleteAromaTiming = false;
                            connectFail();
                        }
                    }
                }
            });

        }

        @Override
        public void onDataCallback(final CallbackData cd) {
            // Drops data whose sender is not this activity's TAG, the tag this callback was
            // registered under.
            if (!cd.getSender().equals(TAG)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (cd.getType()) {
                        // Type 7014 is the only type handled; success starts the server update
                        // chosen by mOperationType, and failure restores the row through
                        // connectFail.
                        case 7014:
                            LogUtil.eThrowable(TAG, "香薰灯设置的结果===========" + cd.isSuccess() + "操作类型:" + mOperationType + "   1编辑，2删除");
                            // A result that arrives before any timer was picked has nothing to
                            // apply to and is dropped.
                            if (mCurrentAromathrapyTimer == null)
                                return;
                            if (cd.isSuccess()) {
                                //只要是设置定时器成功，则更新到后台
                                if (mOperationType == OPERATION_EDIT) {
                                    new EditAromaTimingSwitchHttp().execute();
                                } else {
                                    new DeleteAromaTimingHttp().execute();
                                }
                            } else {
                                connectFail();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

        }
    };

    /**
     * Both methods are empty; this listener is registered and unregistered alongside callBack.
     */
    private BaseCallback centerCallBack = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager iDeviceManager, String s, CONNECTION_STATE state) {

        }

        @Override
        public void onDataCallback(CallbackData cd) {

        }
    };


    /**
     * Sends the current timer's new enable value to the device with UPDATE_LIST, using the same
     * connect-then-send flow as deleteAromaTiming.
     */
    private void updateAromaSwitch() {

        // With no network, the copied-back snapshot plus a redraw flips the switch back to its old
        // state.
        if (!NetUtils.isNetworkConnected(this)) {
            DialogUtil.showTips(this, R.string.net_failed_try_layter);
            mCurrentAromathrapyTimer.copy(mInitAromathrapyTimer);
            mAromaTimingAdapter.notifyDataSetChanged();
            return;
        } else if (NetUtils.isWifiConnected(this)) {
            if (Nox2WManager.checkNoxWSsid(this, mDeviceType)) {
                return;
            }
        }
        // Set before sending, so the type-7014 result handler starts EditAromaTimingSwitchHttp.
        mOperationType = OPERATION_EDIT;
        if (mNoxManager != null) {
            CONNECTION_STATE connectState = mNoxManager.getConnectionState();
            if (connectState == CONNECTION_STATE.CONNECTED) {
                LogUtil.eThrowable(TAG, "updateAromaSwitch====================" + " mCurrentAromathrapyTimer = " + mCurrentAromathrapyTimer);
                ArrayList<AromathrapyTimer> timers = new ArrayList<>();
                timers.add(mCurrentAromathrapyTimer);
                mNoxManager.aromatherapyTimerSet(INoxManager.AromatherapyTimeCmd.UPDATE_LIST, timers);
            } else {
                mNoxManager.connectDevice();
                // The CONNECTED callback sees this flag and calls updateAromaSwitch again.
                mConnectedUpdateSwitch = true;
            }
        }
        showLoading();
    }

    /**
     * True when there is no network, when Bluetooth is off for type 24, or when type 23 is on
     * mobile data. Example: type 23 with a mobile connection gives true, so its switches swallow
     * touches.
     */
    private boolean shouldIntercept() {
        return (!NetUtils.isNetworkConnected(this)) || ((!BluetoothUtil.isBluetoothEnabled() && needBle(mDeviceType)))
                || (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_MOBILE
                && mDeviceType == 23);

    }

    /**
     * Posted to the UI thread because it is reached from callbacks and task results. It relies on
     * both timer fields being set, which every caller here does before a device or server step.
     */
    private void connectFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                //提示错误信息
                DialogUtil.showConnectFailDialg(mDeviceType, AromaLightTimingOpenActivity.this);
                //恢复数据
                mCurrentAromathrapyTimer.copy(mInitAromathrapyTimer);
                if (mAromaTimingAdapter != null) {
                    mAromaTimingAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super and clears the injected view fields through the generated injector's
        // reset.
        ButterKnife.reset(this);
    }


    /**
     * Does nothing for a null list or an empty timer list. The footer count check keeps it from
     * being added twice, and at five or more timers it is removed. Example: deleting the fifth of
     * five timers leaves four, so the next call adds the footer back.
     */
    private void addFooterView(SwipeMenuListView lvList) {
        if (lvList == null || mAromathrapyTimers.size() <= 0)
            return;

        Button addBtn = (Button) mListFootView.findViewById(R.id.btn_add_clock);
        // The text and listener are set again on every call; doing so is harmless because the
        // footer view is the same object each time.
        addBtn.setText(R.string.add_timer);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTime();
            }
        });
        if (lvList.getFooterViewsCount() == 0)
            lvList.addFooterView(mListFootView);
        if (mAromathrapyTimers.size() >= 5) {
            LogUtil.eThrowable(TAG, "getChildCount:" + lvList.getChildCount());
            if (lvList.getFooterViewsCount() > 0)
                lvList.removeFooterView(mListFootView);
        }
    }

    private void addTime() {
        Intent intent = new Intent(this, AddOrEditeAromaLightTimingActivity.class);
        // Mode 3 opens the editor for a new timer, so no seqId is passed.
        intent.putExtra("operation_type", 3);
        intent.putExtra("deviceType", mDeviceType);
        startActivity(intent);
    }

    private boolean needBle(short deviceType) {
        // Only device type 24 needs Bluetooth here.
        return deviceType == 24;
    }


    /**
     * Reads the outer mAromathrapyTimers on every call; getItemId returns 0 for every row, so rows
     * are told apart by position alone.
     */
    private class AromaTimingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mAromathrapyTimers != null ? mAromathrapyTimers.size() : 0;
        }

        @Override
        public AromathrapyTimer getItem(int position) {
            return mAromathrapyTimers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored in the tag, so every field below must be
            // set again on each bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_aroma_timing_open_list, null);
                holder = new ViewHolder();
                holder.tvLastTime = (TextView) convertView.findViewById(R.id.aroma_light_last_time);
                holder.tvOpenTime = (TextView) convertView.findViewById(R.id.aroma_open_time);
                holder.tvTimeUnit = (TextView) convertView.findViewById(R.id.time_unit);
                holder.sbEnable = (SlipButton) convertView.findViewById(R.id.sb_switch);
                holder.mIvDeviceIcon = (ImageView) convertView.findViewById(R.id.iv_device_type);
                holder.ivDeleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //是否显示删除和编辑结果
            holder.ivDeleteView.setVisibility(deleteEditStatus ? View.VISIBLE: View.GONE);
            // The delete icon opens this row's swipe menu, so deletion still goes through
            // onMenuItemClick; the listener is replaced on every bind because a recycled view can
            // move to a different position.
            holder.ivDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAromaTimingList.smoothOpenMenu(position);
                }
            });

            final AromathrapyTimer aromathrapyTimer = getItem(position);
            // In 24-hour mode the hour is shown as stored; otherwise it is converted with
            // getHour12, and the AM/PM label comes from isAM.
            if (TimeUtill.HourIs24()) {
                holder.tvOpenTime.setText(StringUtil.DF_2.format(aromathrapyTimer.startHour)
                        + ":" + StringUtil.DF_2.format(aromathrapyTimer.startMin));
                holder.tvTimeUnit.setVisibility(View.GONE);
            } else {
                int hour12 = TimeUtill.getHour12(aromathrapyTimer.startHour);
                holder.tvOpenTime.setText(hour12 + ":" + StringUtil.DF_2.format(aromathrapyTimer.startMin));
                holder.tvTimeUnit.setVisibility(View.VISIBLE);
                if (TimeUtill.isAM(aromathrapyTimer.startHour, aromathrapyTimer.startMin))
                    holder.tvTimeUnit.setText(R.string.am);
                else
                    holder.tvTimeUnit.setText(R.string.pm);
            }
            // Whole hours show as an integer, and any other value shows one decimal. Example:
            // countMin 120 gives "2", and countMin 90 gives 90/60.0 = 1.5, shown as "1.5".
            // String.format uses the default locale, so the decimal separator can differ.
            int surplusMin = aromathrapyTimer.countMin % 60;
            if (surplusMin == 0) {
                int hour = aromathrapyTimer.countMin / 60;
                holder.tvLastTime.setText(hour + getString(R.string.unit_hour));
            } else {
                String timeHour = String.format("%.1f", aromathrapyTimer.countMin / 60.0);
                holder.tvLastTime.setText(timeHour + getString(R.string.unit_hour));
            }

            // This choice is made at bind time. A row bound while intercepting keeps the touch
            // listener until it is rebound, for example after notifyDataSetChanged or a new
            // adapter, and a rebind without intercepting drops it.
            if (shouldIntercept()) {
                // Returns true for every touch, so the switch never toggles while intercepting; on
                // ACTION_UP it shows a tip, dialog or Bluetooth request for each failing check.
                holder.sbEnable.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (!NetUtils.isNetworkConnected(AromaLightTimingOpenActivity.this)) {
                                DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
                            }
                            if (NetUtils.getNetworkType(AromaLightTimingOpenActivity.this) == NetUtils.NetworkType.NETTYPE_MOBILE
                                    && mDeviceType == 23) {
                                // For type 23 on mobile data, tells Wi-Fi switched off, which gets
                                // the no-Wi-Fi tip, apart from Wi-Fi on but not connected, which
                                // gets the connect-fail dialog.
                                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                if (!wifiManager.isWifiEnabled()) {
                                    DialogUtil.showNoWifiTips(mContext);
                                } else {
                                    DialogUtil.showConnectFailDialg(mDeviceType, mContext);
                                }
                            }
                            if (!BluetoothUtil.isBluetoothEnabled() && needBle(mDeviceType)) {
                                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enabler, 2457);
                            }
                        }

                        return true;
                    }
                });
            } else {
                // Clears a touch listener a recycled row may still carry, so this row toggles
                // normally.
                holder.sbEnable.setOnTouchListener(null);
                holder.sbEnable.SetOnChangedListener(new SlipButton.OnCheckChangedListener() {
                    @Override
                    public void onCheckChanged(SlipButton slipButton, boolean checkState) {
                        LogUtil.e(TAG, "--------onCheckChanged----------checkState:  " + checkState);

                        // For type 23, when checkNoxWSsid reports true the redraw resets the
                        // switch from the unchanged model.
                        if (mDeviceType == 23 && Nox2WManager.checkNoxWSsid(AromaLightTimingOpenActivity.this, mDeviceType)) {
                            mAromaTimingAdapter.notifyDataSetChanged();
                            return;
                        }

                        if (!BluetoothUtil.isBluetoothEnabled() && needBle(mDeviceType)) {
                            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enabler, 2457);
                            return;
                        }

                        // Snapshot first, so a later failure can restore this row; the command is
                        // sent only when the new state differs from the stored enable byte.
                        mInitAromathrapyTimer = new AromathrapyTimer(aromathrapyTimer);
                        byte openStatus = (byte) (checkState ? 1 : 0);
                        if (aromathrapyTimer.enable != openStatus) {
                            aromathrapyTimer.enable = openStatus;
                            mCurrentAromathrapyTimer = aromathrapyTimer;
                            updateAromaSwitch();
                        }
                    }
                });
            }
            // The switch shows on only when enable is exactly 1.
            holder.sbEnable.setChecked(aromathrapyTimer.enable == 1);
            return convertView;
        }

        class ViewHolder {
            TextView tvOpenTime;
            TextView tvTimeUnit;
            TextView tvLastTime;
            ImageView mIvDeviceIcon;
            SlipButton sbEnable;
            ImageView ivDeleteView;
        }
    }

    /**
     * Sends the edited timer to the server after the device accepted it; success means a response
     * whose status field is 0.
     */
    private class EditAromaTimingSwitchHttp extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("deviceType", mDeviceType);
            paramsMap.put("deviceId", mDevice.deviceId);
            paramsMap.put("startHour", mCurrentAromathrapyTimer.startHour);
            paramsMap.put("startMin", mCurrentAromathrapyTimer.startMin);
            // The server's lastMin field receives the timer's countMin.
            paramsMap.put("lastMin", mCurrentAromathrapyTimer.countMin);
            paramsMap.put("status", mCurrentAromathrapyTimer.enable);
            paramsMap.put("seqId", mCurrentAromathrapyTimer.seqId);
            String jr = NetUtils.post(WebUrlConfig.URL_AROMA_TIMER_UPDATE, paramsMap);
            LogUtil.eThrowable(TAG, "编辑香薰定时到云端的结果为:" + jr);
            // The cached entry is updated with the new enable value before the response is
            // checked, so it happens whether or not the server accepts it.
            JsonParser.changeAromathrapyTimer(mCurrentAromathrapyTimer.seqId, mCurrentAromathrapyTimer.enable, mDeviceType);
            if (!TextUtils.isEmpty(jr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jr);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // An empty or unparseable response, or a non-zero status, ends in connectFail on the
            // UI thread.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();
            // On success the list row already holds the new enable value, so a redraw is enough.
            if (result) {
                DialogUtil.showTips(AromaLightTimingOpenActivity.this, getString(R.string.save_data_success));
                LogUtil.eThrowable(TAG, "保存成功================== ");
                if (mAromaTimingAdapter != null) {
                    mAromaTimingAdapter.notifyDataSetChanged();
                }
            } else {
                connectFail();
            }
        }
    }


    /**
     * 删除香薰定时
     */
    private class DeleteAromaTimingHttp extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("seqId", mCurrentAromathrapyTimer.seqId);
            String jr = NetUtils.post(WebUrlConfig.URL_AROMA_DELETE, paramsMap);
            LogUtil.eThrowable(TAG, "删除香薰定时到云端的结果为:" + jr);
            if (!TextUtils.isEmpty(jr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jr);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        //成功后查询定时列表
                        paramsMap = new HashMap<>();
                        paramsMap.put("deviceType", mDeviceType);
                        paramsMap.put("deviceId", mDevice.deviceId);
                        String resultJr = NetUtils.post(WebUrlConfig.URL_AROMA_TIMER_OPEN_LIST, paramsMap);
                        if (!TextUtils.isEmpty(resultJr)) {
                            jsonObject = new JSONObject(resultJr);
                            int statusTemp = jsonObject.optInt("status");
                            if (statusTemp == 0) {
                                SPUtils.saveWithUserId("key_aroma_timing_open_list" + (int) mDeviceType, resultJr);
                            }
                        }
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();
            if (result) {
                // Removal uses equals on the in-memory list; the refreshed cache is only read by
                // the next GetTimingOpenTask.
                if (mAromathrapyTimers.contains(mCurrentAromathrapyTimer)) {
                    mAromathrapyTimers.remove(mCurrentAromathrapyTimer);
                }
                LogUtil.d("(mAromaTimingAdapter != null)==========" + (mAromaTimingAdapter != null));
                if (mAromaTimingAdapter != null) {
                    mAromaTimingAdapter.notifyDataSetChanged();
                }

                // An empty list swaps to the empty-state view and leaves edit mode; otherwise the
                // footer is re-evaluated, so it comes back when the count drops below five.
                if (mAromathrapyTimers.size() == 0) {
                    if (mAromaTimingAdapter != null) {
                        mNoAromaTiming.setVisibility(View.VISIBLE);
                        mAromaTimingList.setVisibility(View.GONE);
                        optSizeZero();
                    }
                } else {
                    addFooterView(mAromaTimingList);
                    mNoAromaTiming.setVisibility(View.GONE);
                    mAromaTimingList.setVisibility(View.VISIBLE);
                }
            } else {
                connectFail();
            }
            // Runs after success or failure, closing the swipe menu and hiding the header button
            // when no timers remain.
            mAromaTimingList.smoothCloseMenu();
            mHeaderView.setRightImgVisible(mAromathrapyTimers.size() > 0 ? true : false);
        }
    }


    /**
     * 获取香薰灯定时器列表
     */
    private class GetTimingOpenTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Stops before touching views if the activity is no longer alive by the time the
            // request returns.
            if (!ActivityUtil.isActivityAlive(AromaLightTimingOpenActivity.this)) {
                return;
            }

            hideLoading();

            // On failure the previous list stays, either the cached one from initData or one from
            // an earlier fetch.
            if (result) {
                String timer = SPUtils.getWithUserId("key_aroma_timing_open_list" + (int) mDeviceType, "");
                if (!TextUtils.isEmpty(timer)) {
                    mAromathrapyTimers = JsonParser.parseAromathrapyTimer(timer);
                }

            }
            // The empty branch is guarded by the adapter check, which is always true after
            // initData.
            if (mAromathrapyTimers.size() == 0) {
                if (mAromaTimingAdapter != null) {
                    mNoAromaTiming.setVisibility(View.VISIBLE);
                    mAromaTimingList.setVisibility(View.GONE);
                    optSizeZero();
                }
            } else {
                mNoAromaTiming.setVisibility(View.GONE);
                addFooterView(mAromaTimingList);
                mAromaTimingList.setVisibility(View.VISIBLE);
            }
            if (mAromaTimingAdapter != null) {
                mAromaTimingAdapter.notifyDataSetChanged();
            }
            mHeaderView.setRightImgVisible(mAromathrapyTimers.size() > 0 ? true : false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("deviceType", mDeviceType);
            paramsMap.put("deviceId", mDevice.deviceId);
            String jr = NetUtils.post(WebUrlConfig.URL_AROMA_TIMER_OPEN_LIST, paramsMap);
            // Catching Exception turns both a malformed body and any other parsing failure into a
            // false result.
            try {
                if (!TextUtils.isEmpty(jr)) {
                    JSONObject jsonObject = new JSONObject(jr);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        SPUtils.saveWithUserId("key_aroma_timing_open_list" + (int) mDeviceType, jr);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
