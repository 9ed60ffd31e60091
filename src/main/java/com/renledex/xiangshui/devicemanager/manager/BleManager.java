/*
 * Connects one Bluetooth LE device type through the shared BleHelper and exchanges packets with
 * it. connectDevice uses the stored or last saved address, or scans and lets onLeScan connect on a
 * match. When the link comes up, login() runs on the executor before CONNECTED is reported.
 * request sends a packet with sendPurePack, then blocks on mReceiveDataPack until handleLeData
 * supplies a matching answer or the time runs out. The flags isReconnect, reConnectGetDevice,
 * connectComplete and mIsLogin are shared by caller threads, executor tasks and BleHelper's state
 * callbacks.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devices.activitys.mattress_base.AHBDevice;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Base of the managers of Bluetooth LE devices. The link itself belongs to the shared BleHelper;
 * this class scans, connects (then runs login() before reporting CONNECTED), sends packets and
 * waits for the device's answer, which the subclass's handleLeData puts in mReceiveDataPack.
 * Packet types: 1 post, 2 request; the device answers with 0 (ack) or 3 (reply).
 */
public abstract class BleManager extends DeviceManager implements BluetoothAdapter.LeScanCallback {
    /**
     * Default scan length in ms, used by scan().
     */
    private static final int SCAN_TIMEOUT = 10000;
    /**
     * Default wait in ms for an answer, used by the requestDevice overloads without a timeout and
     * by postDevice.
     */
    private static final int REQUEST_TIMEOUT = 3000;

    public interface DeviceFoundListener {
        void onDeviceFound(BleDevice device);
    }

    /** service and characteristic UUIDs of this device type, read by BleHelper */
    public UUID writeService, notifyService, writeCharacter, notifyCharacter;
    protected BleHelper mBleHelper;
    protected DeviceFoundListener deviceListener;
    /** a scan looks for the manager's own device and connects to it */
    protected boolean isReconnect;
    /**
     * Set when a reconnect scan finds the device. If the scan stops while this is still false,
     * onLinkStateChanged reports DISCONNECT.
     */
    protected boolean reConnectGetDevice;
    /**
     * False while a connect or a reconnect scan is in progress. Every end path sets it back to
     * true.
     */
    protected boolean connectComplete = true;
    /**
     * True only after login() succeeded on the current link. DISCONNECT and release clear it, and
     * request refuses needLogin calls while it is false.
     */
    protected boolean mIsLogin;
    /**
     * Carries answers from handleLeData to the thread waiting in request. It is cleared before
     * each send, so an answer left over from an earlier packet is never matched.
     */
    protected final LinkedBlockingQueue<DataPacket> mReceiveDataPack = new LinkedBlockingQueue<>();
    /**
     * Held by request for the whole send-and-wait, so only one request at a time consumes
     * mReceiveDataPack.
     */
    private final Object mRequestLock = new Object();
    /**
     * Passed to BleHelper.write with every packet; defaults to 30 ms.
     */
    private int mSendDuration = 30;

    protected BleManager(Context context) {
        super(context);
        mBleHelper = BleHelper.getInstance(context);
    }

    public abstract void handleLeData(byte[] data);

    @Override
    protected abstract boolean login();

    public abstract boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int timeout, int tryTimes);

    public abstract boolean sendUpdateSummary(DataPacket.UpdateSummary summary, int tryTimes);

    @Override
    public abstract void configDeviceAfterBindSync();

    public abstract String getDeviceMDIDSync();

    public abstract BleManager getMaster();

    public abstract DataPacket buildDataPacket(byte packetType, byte type, DataPacket.BasePacket body);

    public void initUUID(UUID writeService, UUID notifyService, UUID writeCharacter, UUID notifyCharacter) {
        this.writeService = writeService;
        this.notifyService = notifyService;
        this.writeCharacter = writeCharacter;
        this.notifyCharacter = notifyCharacter;
    }

    public void setDeviceListener(DeviceFoundListener listener) {
        deviceListener = listener;
    }

    @Override
    public BleDevice getDevice() {
        return (BleDevice) device;
    }

    public int getSendDuration() {
        return mSendDuration;
    }

    /** pause in ms between the 20-byte pieces of a packet */
    public void setSendDuration(int sendDuration) {
        mSendDuration = sendDuration;
    }

    public void scan() {
        scan(SCAN_TIMEOUT);
    }

    public void scan(int timeoutMs) {
        // The scan is started for getMaster(), the same manager that isDeviceConnected compares
        // with the helper's master.
        mBleHelper.scan(getMaster(), timeoutMs);
    }

    /** Scan result: while reconnecting, the own device is connected; otherwise it is reported. */
    @Override
    public void onLeScan(BluetoothDevice bd, int rssi, byte[] scanRecord) {
        String name = bd.getName();
        // Results without an advertised name are dropped, since both matching and the new
        // BleDevice depend on the name.
        if (name == null) return;
        // Uses the own device's type, or 0 before a device is set.
        BleDevice dev = getBleDevice(bd, name, device == null ? 0 : device.deviceType);
        dev.rssi = rssi;
        if (isReconnect) {
            // Matches by address, or by an advertised name equal to the stored name or id, so a
            // device whose address changed is still found.
            if (device != null && (dev.address.equals(device.address) || name.equals(device.deviceName) || name.equals(device.deviceId))) {
                reConnectGetDevice = true;
                // Stops the scan only when this manager owns the helper, which leaves another
                // manager's scan running.
                if (mBleHelper.getMaster() == this) mBleHelper.stopScan();
                connectDevice(dev);
            }
        } else if (deviceListener != null) {
            deviceListener.onDeviceFound(dev);
        }
    }

    public BleDevice getBleDevice(BluetoothDevice bd, String name, short type) {
        // An AHBDevice is built when the type is an AHB type or the name passes one of the AHB
        // name checks; otherwise a plain BleDevice.
        boolean ahb = DeviceType.isAHBDevice(type) || checkAHBBase(name) || checkAHBMattress(name) || checkAHBEnlivenInvigorate(name);
        BleDevice dev = ahb ? new AHBDevice() : new BleDevice();
        dev.address = bd.getAddress();
        dev.deviceName = name;
        // A scan gives only the name, so it also serves as the id.
        dev.deviceId = name;
        dev.deviceType = type;
        return dev;
    }

    protected void callbackState(CONNECTION_STATE state) {
        onStateChangeCallBack(state);
    }

    /**
     * Link state from BleHelper. CONNECTED runs login() first; a reconnect scan that ends
     * without the device reports DISCONNECT.
     */
    public void onLinkStateChanged(CONNECTION_STATE state) {
        LogUtil.log(TAG + " onLinkStateChanged:" + state);
        if (state == CONNECTION_STATE.CONNECTED) {
            // Saves the address under a per-type key, and connectDevice() falls back to it when
            // the device has no address.
            if (device != null) SPUtils.saveWithUserId("ble_address" + device.deviceType, mBleHelper.getBtAddress());
            // login() blocks while it waits for device answers, so it runs on the executor and not
            // on the thread that delivered the state.
            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Set before the CONNECTED callback, so requests made from that callback pass
                    // the login check.
                    mIsLogin = login();
                    connectComplete = true;
                    if (mIsLogin) callbackState(CONNECTION_STATE.CONNECTED);
                    else if (isDeviceConnected()) disconnect();
                }
            });
            return;
        }
        // Evaluated before the callback below. Example: a reconnect scan ends with no match, so
        // listeners receive STOP_SCAN and then DISCONNECT.
        boolean lost = state == CONNECTION_STATE.STOP_SCAN && isReconnect && !reConnectGetDevice;
        if (state == CONNECTION_STATE.DISCONNECT) {
            mIsLogin = false;
            connectComplete = true;
        }
        callbackState(state);
        if (lost) {
            isReconnect = false;
            connectComplete = true;
            callbackState(CONNECTION_STATE.DISCONNECT);
        }
    }

    /** Sampling state a monitor pushed (1 = collecting); it is the scene's state when the scene monitors with this device. */
    protected void setCollectState(byte state) {
        if (SceneUtils.hasDevice(100, getDeviceType())) GlobalInfo.setIsMonitorDeviceWorking(state == 1);
    }

    /** True while the GATT link to this manager's device is up. */
    public boolean isDeviceConnected() {
        // A link owned by another master gives false, even when the GATT state is connected.
        return mBleHelper.getMaster() == getMaster() && mBleHelper.getConnectionState() == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public boolean isConnected() {
        // Both are needed: the reported state only becomes CONNECTED after login, and the link
        // must still be up.
        return mConnectionState == CONNECTION_STATE.CONNECTED && isDeviceConnected();
    }

    /** Connects to the known address (or the last one used for this type), else scans for the device. */
    @Override
    public synchronized void connectDevice() {
        Device dev = device;
        if (dev == null) return;
        mConnectType = ConnectType.BLE;
        if (TextUtils.isEmpty(dev.address)) dev.address = SPUtils.getWithUserId("ble_address" + dev.deviceType, "");
        if (TextUtils.isEmpty(dev.address)) {
            // With no address at all, this scans and leaves connecting to onLeScan.
            isReconnect = true;
            reConnectGetDevice = false;
            connectComplete = false;
            scan();
        } else {
            connectDevice(dev);
        }
    }

    @Override
    public void connectDevice(final Device dev) {
        // The first connect adopts dev. Later calls copy only its address, so the rest of the
        // stored device is kept.
        if (device == null) setDevice(dev);
        else device.address = dev.address;
        mConnectType = ConnectType.BLE;
        boolean same = dev.address != null && dev.address.equals(mBleHelper.getBtAddress()) && mBleHelper.getMaster() == getMaster();
        // Same address and master, already connected or connecting: no new connect. The state is
        // reported as CONNECTED if logged in, else CONNECTING.
        if (same && (isDeviceConnected() || mBleHelper.getConnectionState() == BluetoothProfile.STATE_CONNECTING)) {
            callbackState(mIsLogin ? CONNECTION_STATE.CONNECTED : CONNECTION_STATE.CONNECTING);
            return;
        }
        connectComplete = false;
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Clears isReconnect so that later scan results are no longer taken as reconnect
                // matches.
                isReconnect = false;
                // If the helper cannot start the connect, DISCONNECT is reported here. Otherwise
                // the outcome arrives through onLinkStateChanged.
                if (!mBleHelper.connect(dev, getMaster())) {
                    callbackState(CONNECTION_STATE.DISCONNECT);
                    connectComplete = true;
                }
            }
        });
    }

    @Override
    public void disconnect() {
        isReconnect = false;
        if (mBleHelper.getMaster() == getMaster()) mBleHelper.stopScan();
        mBleHelper.disconnect(getMaster(), true);
    }

    @Override
    public void release() {
        deviceListener = null;
        isReconnect = false;
        // Unlike disconnect(), this passes false and also drops the listener and the login flag.
        mBleHelper.disconnect(getMaster(), false);
        mIsLogin = false;
        super.release();
    }

    /** Writes the packet's bytes: the filled part of a hand-built buffer, or the frame of fill(). */
    public boolean sendPurePack(DataPacket packet) {
        ByteBuffer b = packet.buffer;
        // A buffer filled with relative puts has a position above 0. Example: 12 bytes put gives
        // position 12, so 12 bytes are sent. After a flip the position is 0 and the limit of 12 is
        // used instead.
        int n = b.position() > 0 ? b.position() : b.limit();
        // Sends a copy of those bytes, and only while this manager's master owns the link.
        return mBleHelper.getMaster() == getMaster() && mBleHelper.write(Arrays.copyOf(b.array(), n), mSendDuration);
    }

    public CallbackData requestDevice(byte type) {
        return requestDevice(type, null, true);
    }

    public CallbackData requestDevice(byte type, boolean needLogin) {
        return requestDevice(type, null, needLogin);
    }

    public CallbackData requestDevice(byte type, DataPacket.BasePacket body) {
        return requestDevice(type, body, true);
    }

    /** needLogin false is for the requests of login() itself. */
    public CallbackData requestDevice(byte type, DataPacket.BasePacket body, boolean needLogin) {
        return request((byte) 2, type, body, needLogin, REQUEST_TIMEOUT);
    }

    public CallbackData requestDevice(byte type, DataPacket.BasePacket body, int timeout) {
        return request((byte) 2, type, body, true, timeout);
    }

    /** Sends a post (notice) and waits for the device's ack. */
    public CallbackData postDevice(byte type, DataPacket.BasePacket body) {
        return request((byte) 1, type, body, true, REQUEST_TIMEOUT);
    }

    /** The request runs on the executor; its result goes to the callbacks. */
    public void requestAsycDevice(final byte type, final DataPacket.BasePacket body) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Callbacks get the result even on failure; its status tells which.
                dataCallback(requestDevice(type, body));
            }
        });
    }

    /** Sends a request without waiting for its answer. */
    public boolean requestPureDevice(byte type, DataPacket.BasePacket body) {
        // No wait here. An answer that arrives later is cleared by the next request.
        return isDeviceConnected() && sendPurePack(buildDataPacket((byte) 2, type, body));
    }

    public boolean checkCallbackDataStatus(CallbackData cd) {
        return cd != null && cd.isSuccess();
    }

    /**
     * Status 0 with the answer's content as result, 3 when the device refused, 2 when not
     * connected (or not logged in), 1 on time-out. The type is the message code.
     */
    protected CallbackData request(byte packetType, byte type, DataPacket.BasePacket body, boolean needLogin, int timeout) {
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        // Masking keeps byte codes above 127 positive: (byte) 0x90 becomes 144.
        cd.setType(type & 0xff);
        // Status 2 is what returns when the link is down, login is missing or the send fails.
        cd.setStatus(2);
        if (!isDeviceConnected() || (needLogin && !mIsLogin)) return cd;
        synchronized (mRequestLock) {
            mReceiveDataPack.clear();
            if (!sendPurePack(buildDataPacket(packetType, type, body))) return cd;
            long end = System.currentTimeMillis() + timeout;
            try {
                // Each poll waits only the time left until the deadline. Non-matching packets are
                // dropped. Example: timeout 3000, an unrelated answer at 1000 ms, then the next
                // poll waits about 2000 ms.
                for (long left = timeout; left > 0; left = end - System.currentTimeMillis()) {
                    DataPacket p = mReceiveDataPack.poll(left, TimeUnit.MILLISECONDS);
                    if (p != null && p.msg != null && p.msg.type == type) {
                        // Any nonzero status in the answer becomes 3; the content is returned
                        // either way.
                        cd.setStatus(p.msg.status == 0 ? 0 : 3);
                        cd.setResult(p.msg.content);
                        return cd;
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and falls through to the time-out status.
                Thread.currentThread().interrupt();
            }
        }
        cd.setStatus(1);
        return cd;
    }
}
