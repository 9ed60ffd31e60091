/*
 * Owns the app's single GATT link, shared by every BleManager through getInstance. connect stops
 * any scan and closes the old link. The GATT callbacks then discover services, look up the
 * master's write and notify characteristics, and enable notifications through the CCCD descriptor;
 * only after that is CONNECTED reported, and any missing piece drops the link. Incoming
 * notifications go to the master's handleLeData, and writes are split into 20-byte pieces. The
 * link state is shared between the synchronized methods and the GATT callbacks, while scans keep
 * their own flag and a timeout posted on the main thread.
 */
package com.renledex.xiangshui.devicemanager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devices.activitys.mattress_base.AHBDevice;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.Arrays;
import java.util.UUID;

/**
 * The one owner of the phone's GATT link, shared by every BLE manager. The master is the manager
 * that owns the link (or, with no link, the one scanning): it gets the link states and the
 * received bytes; the scanning manager gets the scan results. The link counts as connected once
 * notifications on its notify characteristic are on.
 */
public class BleHelper {
    private static final String TAG = BleHelper.class.getSimpleName();
    /** OBEX object push, for firmware images sent over classic Bluetooth (ObexUtil). */
    public static final UUID UUID_FILE = UUID.fromString("00001105-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable value to it
     * makes the device send notifications.
     */
    private static final UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * One write carries 20 bytes at the default ATT MTU of 23, after 3 header bytes; the MTU is
     * never raised here.
     */
    private static final int MAX_WRITE = 20;

    /**
     * Created once and never reset, so the first caller's context decides mContext.
     */
    private static BleHelper sInstance;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacter;
    private BleManager mMaster;
    private BleManager mScanner;
    private String mBtAddress;
    private int mState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Lets stopScan act once per scan, so a manual stop followed by the timeout does not report
     * STOP_SCAN twice.
     */
    private boolean mScanning;

    private BleHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BleHelper getInstance(Context context) {
        if (sInstance == null) sInstance = new BleHelper(context);
        return sInstance;
    }

    /**
     * With no link, the scanning manager answers, so scan states still have a receiver.
     */
    public BleManager getMaster() {
        return mMaster != null ? mMaster : mScanner;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bm = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return bm != null ? bm.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    /** BluetoothProfile.STATE_DISCONNECTED, STATE_CONNECTING or STATE_CONNECTED */
    public int getConnectionState() {
        return mState;
    }

    /** Address of the device linked or being linked. */
    public String getBtAddress() {
        return mBtAddress;
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /** Scans for timeoutMs; results go to master.onLeScan, then STOP_SCAN is reported. */
    public boolean scan(BleManager master, int timeoutMs) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        stopScan();
        mScanner = master;
        // A missing, disabled or refusing adapter ends at once with STOP_SCAN; mScanner is still
        // set, so getMaster returns it.
        if (adapter == null || !adapter.isEnabled() || !adapter.startLeScan(master)) {
            master.onLinkStateChanged(CONNECTION_STATE.STOP_SCAN);
            return false;
        }
        mScanning = true;
        master.onLinkStateChanged(CONNECTION_STATE.SCANNING);
        // A timeoutMs of 10000 stops the scan ten seconds later, unless stopScan or another scan
        // comes first.
        mHandler.postDelayed(mScanTimeout, timeoutMs);
        return true;
    }

    public void stopScan() {
        mHandler.removeCallbacks(mScanTimeout);
        if (!mScanning) return;
        mScanning = false;
        BluetoothAdapter adapter = getBluetoothAdapter();
        // The adapter gets the same manager object that startLeScan received, as Android matches
        // scan callbacks by instance.
        if (adapter != null) adapter.stopLeScan(mScanner);
        mScanner.onLinkStateChanged(CONNECTION_STATE.STOP_SCAN);
    }

    /** Opens the GATT link to device for master; the result comes as a link state. */
    public synchronized boolean connect(Device device, BleManager master) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null || device == null || !BluetoothAdapter.checkBluetoothAddress(device.address)) return false;
        stopScan();
        // closeGatt clears mMaster before it is set to the new manager; the old master gets no
        // DISCONNECT here.
        closeGatt();
        mMaster = master;
        mBtAddress = device.address;
        mState = BluetoothProfile.STATE_CONNECTING;
        master.onLinkStateChanged(CONNECTION_STATE.CONNECTING);
        mGatt = adapter.getRemoteDevice(device.address).connectGatt(mContext, false, mGattCallback);
        if (mGatt == null) mState = BluetoothProfile.STATE_DISCONNECTED;
        return mGatt != null;
    }

    /** The Enliven/Invigorate bases only talk to a bonded phone, so the bond is asked for first. */
    public boolean connectAHBDevice(AHBDevice device, BleManager master) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // A bond is requested only when none exists; createBond runs asynchronously, so connect
        // starts without waiting for it.
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(device.address)) {
            BluetoothDevice bd = adapter.getRemoteDevice(device.address);
            if (bd.getBondState() == BluetoothDevice.BOND_NONE) bd.createBond();
        }
        return connect(device, master);
    }

    /** Drops the link of master; needCallback reports DISCONNECT to it. */
    public synchronized void disconnect(BleManager master, boolean needCallback) {
        // Only the manager that owns the link can drop it; any other caller just receives the
        // DISCONNECT report when needCallback is set.
        if (master == mMaster && mGatt != null) {
            mGatt.disconnect();
            // Closing right away clears mGatt, so a later state callback from this gatt fails the
            // identity check and is ignored.
            closeGatt();
        }
        if (needCallback && master != null) master.onLinkStateChanged(CONNECTION_STATE.DISCONNECT);
    }

    public synchronized void closeGatt() {
        if (mGatt != null) mGatt.close();
        mGatt = null;
        mWriteCharacter = null;
        mMaster = null;
        mState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /** Writes data in 20-byte pieces, sleeping interval ms between them. */
    public boolean write(byte[] data, int interval) {
        // 45 bytes go out as pieces at offsets 0, 20 and 40, of 20, 20 and 5 bytes, with two
        // sleeps between them.
        for (int off = 0; off < data.length; off += MAX_WRITE) {
            // The lock is held per piece and not across the sleep, so a disconnect can come
            // between pieces; the next piece then returns false.
            synchronized (this) {
                if (mGatt == null || mWriteCharacter == null) return false;
                mWriteCharacter.setValue(Arrays.copyOfRange(data, off, Math.min(data.length, off + MAX_WRITE)));
                // A false result means the write was not queued, for example while another GATT
                // operation is pending; the remaining pieces are not sent.
                if (!mGatt.writeCharacteristic(mWriteCharacter)) return false;
            }
            if (off + MAX_WRITE < data.length) SystemClock.sleep(interval);
        }
        return true;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.log(TAG + " onConnectionStateChange status:" + status + ",newState:" + newState);
            if (gatt != mGatt) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before closeGatt clears it, so the manager that owned the link still gets
                // the DISCONNECT.
                BleManager master = mMaster;
                closeGatt();
                master.onLinkStateChanged(CONNECTION_STATE.DISCONNECT);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mGatt) return;
            // The UUIDs come from the master, so each manager can use its own device profile.
            BluetoothGattService ws = gatt.getService(mMaster.writeService);
            BluetoothGattService ns = gatt.getService(mMaster.notifyService);
            BluetoothGattCharacteristic nc = ns == null ? null : ns.getCharacteristic(mMaster.notifyCharacter);
            mWriteCharacter = ws == null ? null : ws.getCharacteristic(mMaster.writeCharacter);
            if (status != BluetoothGatt.GATT_SUCCESS || nc == null || mWriteCharacter == null) {
                LogUtil.log(TAG + " onServicesDiscovered no service, status:" + status);
                disconnect(mMaster, true);
                return;
            }
            gatt.setCharacteristicNotification(nc, true);
            BluetoothGattDescriptor d = nc.getDescriptor(UUID_CCCD);
            // With no CCCD there is nothing to write, so the link counts as connected at once.
            if (d == null) {
                onNotifyEnabled();
                return;
            }
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(d);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (gatt == mGatt && UUID_CCCD.equals(descriptor.getUuid())) onNotifyEnabled();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Copied to a local so a concurrent closeGatt cannot set it to null between the check
            // and the call; no reassembly of the bytes happens here.
            BleManager master = mMaster;
            if (gatt == mGatt && master != null && characteristic.getValue() != null)
                master.handleLeData(characteristic.getValue());
        }
    };

    private void onNotifyEnabled() {
        mState = BluetoothProfile.STATE_CONNECTED;
        mMaster.onLinkStateChanged(CONNECTION_STATE.CONNECTED);
    }
}
