/*
 * Finds and adds a Bluetooth device of one type. init gets that type's BleManager, attaches a
 * found-device listener and a state callback, and starts scanning at once. Found devices are
 * added, without duplicates, to devices and to the adapter in the same order, so a list position
 * indexes devices. Tapping a device connects it. The CONNECTED state starts BindDeviceTask,
 * DISCONNECT before binding reports failure, and STOP_SCAN re-enables search. selected and bound
 * gate these steps so only one device is handled at a time.
 */
package com.renledex.xiangshui.devices.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devices.util.BindDeviceTask;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;

/**
 * Adds a Bluetooth monitor or lamp (extra_device_type): scans through the type's manager, lists
 * what answers, and for the one tapped connects (the manager logs in and reads its id and
 * version), then binds it to the account.
 */
public class SearchBleDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private short deviceType;
    private String typeName;
    private BleManager mManager;
    private TextView tvTips;
    private Button btnSearch;
    private ArrayAdapter<String> mAdapter;
    /**
     * Kept in step with mAdapter: both are cleared together in search and added together in
     * foundListener, so onItemClick's position maps straight to this list.
     */
    private final ArrayList<BleDevice> devices = new ArrayList<>();
    /** the device tapped, while it is connected and bound */
    private BleDevice selected;
    /**
     * Set when the bind task starts. It stops a repeated CONNECTED from binding twice and decides
     * in onDestroy whether to disconnect.
     */
    private boolean bound;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_ble_device);
        ButterKnife.inject(this);
        // -1 when the extra is absent.
        deviceType = getIntent().getShortExtra(EXTRA_DEVICE_TYPE, (short) -1);
        typeName = SleepUtil.getDeviceTypeName(deviceType);
        mHeaderView.setTitle(getString(R.string.add_device_, typeName));
        tvTips = (TextView) findViewById(R.id.tv_tips);
        btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
        ListView lv = (ListView) findViewById(R.id.lv_devices);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);

        BleDevice type = new BleDevice();
        type.deviceType = deviceType;
        // A BleDevice with only its type set is passed to getManager. The cast requires that this
        // type maps to a BleManager.
        mManager = (BleManager) DeviceManager.getManager(this, type);
        mManager.setDeviceListener(foundListener);
        mManager.registCallBack(callback, TAG);
        search();
    }

    private void search() {
        if (!BluetoothUtil.isBluetoothEnabled()) {
            // The scan waits; onActivityResult starts it if the user turns Bluetooth on, or shows
            // the none-found text otherwise.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2457);
            return;
        }
        // Old results are cleared, so a repeated search does not duplicate rows. The button stays
        // disabled until STOP_SCAN or a failure re-enables it.
        devices.clear();
        mAdapter.clear();
        btnSearch.setEnabled(false);
        tvTips.setText(getString(R.string.search_ble_searching, typeName));
        mManager.scan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2457) {
            if (resultCode == RESULT_OK) search();
            else tvTips.setText(getString(R.string.search_ble_none, typeName));
        }
    }

    @Override
    public void onClick(View v) {
        // Ignored while a tapped device is connecting or binding.
        if (v == btnSearch && selected == null) search();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A second tap while one device is in progress is dropped.
        if (selected != null) return;
        selected = devices.get(position);
        showLoading(R.string.bind_connecting);
        // the manager logs in to its own device, so it gets the tapped one first
        mManager.setDevice(selected);
        mManager.connectDevice(selected);
    }

    private final BleManager.DeviceFoundListener foundListener = new BleManager.DeviceFoundListener() {
        @Override
        public void onDeviceFound(final BleDevice device) {
            // The update runs on the UI thread, where the adapter is changed, and both lists
            // change inside the same runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (BleDevice d : devices) {
                        // A device whose address is already listed is skipped.
                        if (d.address.equals(device.address)) return;
                    }
                    // The type is set on the found device, so binding uses the type this screen
                    // was opened for.
                    device.deviceType = deviceType;
                    devices.add(device);
                    mAdapter.add(device.deviceName + "\n" + device.address);
                }
            });
        }
    };

    private final BaseCallback callback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, final CONNECTION_STATE state) {
            // Callbacks that arrive after the activity is gone are dropped.
            if (!ActivityUtil.isActivityAlive(mContext)) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // STOP_SCAN updates the UI only when nothing is tapped, so the loading state
                    // stays in place during a connect.
                    if (state == CONNECTION_STATE.STOP_SCAN && selected == null) {
                        btnSearch.setEnabled(true);
                        tvTips.setText(getString(devices.isEmpty() ? R.string.search_ble_none : R.string.search_ble_pick, typeName));
                    } else if (state == CONNECTION_STATE.CONNECTED && selected != null && !bound) {
                        // bound is set before the task so a repeated CONNECTED is ignored. The
                        // task gets the device as the manager now holds it.
                        bound = true;
                        new BindDeviceTask(mContext, mManager.getDevice(), mManager) {
                            @Override
                            protected void onBindFail() {
                                // On failure everything is reset and the link closed, so the user
                                // can search or tap another device.
                                bound = false;
                                selected = null;
                                mManager.disconnect();
                                showScanDone();
                            }
                        }.execute();
                    } else if (state == CONNECTION_STATE.DISCONNECT && selected != null && !bound) {
                        // A disconnect before binding clears the selection and shows the
                        // connect-fail dialog.
                        selected = null;
                        hideLoading();
                        showScanDone();
                        DialogUtil.showConnectFailDialg(deviceType, mContext);
                    }
                }
            });
        }

        @Override
        public void onDataCallback(CallbackData cd) {
        }
    };

    private void showScanDone() {
        btnSearch.setEnabled(true);
        // Chooses the same text as the STOP_SCAN branch, for use after a failed connect or bind.
        tvTips.setText(getString(devices.isEmpty() ? R.string.search_ble_none : R.string.search_ble_pick, typeName));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener and callback are detached first, so no later event touches this destroyed
        // screen.
        mManager.setDeviceListener(null);
        mManager.unRegistCallBack(callback);
        // a bound device stays connected for the setup screens that follow
        if (!bound) mManager.disconnect();
    }
}
