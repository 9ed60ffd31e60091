/*
 * Drives a Bluetooth LE bed base. A timed scan finds devices whose names pass checkAHBBase and
 * either reports them or reconnects to the remembered one. Each control method becomes a single
 * command number that is packed and sent with sendPurePack. Incoming 16-byte notifications
 * carrying the status header become an AHBBaseStatus, and registered listeners hear about it only
 * when the bytes differ from the last frame kept. One shared instance lives in sManager:
 * getInstance sets it up and release clears it. During a reconnect, onLeScan sets
 * reConnectGetDevice, and callbackState reads that flag to decide whether a finished scan ends the
 * reconnect.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.ahb.AHBBasePacket;
import com.renledex.xiangshui.devices.activitys.mattress_base.AHBDevice;
import com.renledex.xiangshui.devices.bean.AHBBaseStatus;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class AHBBaseManager extends BleManager {

    public final static String DEVICE_NAME_PATTERN = "base-i4";
    /**
     * Separator between the two IDs of a divided base; splitDividedBaseId splits on the same three
     * characters.
     */
    public final static String MULTI_DEVICE_SPLIT = "$_$";
    /**
     * Scan length handed to scan(int) by the no-argument scan().
     */
    private final static int SCAN_TIMEOUT = 8000;
    /**
     * Writes and notifications use separate services and separate characteristics; getInstance
     * passes all four to initUUID.
     */
    private static final UUID UUID_WRITE_SERVICE = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_NOTIFY_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WRITE_CHARACTER = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_NOTIFY_CHARACTER = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");

    private static AHBBaseManager sManager = null;

    /**
     * Splits a combined ID on the literal $_$, which is escaped because $ is a regex anchor.
     * "A$_$B" gives ["A", "B"], an ID with no separator gives a one-element array, and null gives
     * two empty strings.
     */
    public static String[] splitDividedBaseId(String devId) {

        if (devId != null)
            return devId.split("\\$_\\$");
        else
            return new String[]{"", ""};
    }

    //=======================无孔底座代码=======================//

    private AHBBaseStatus baseStatus;
    /**
     * Kept in insertion order; add rejects null and duplicates, so each listener is called at most
     * once per change.
     */
    private ArrayList<BaseStatusChangedListener> statusChangedListeners = new ArrayList<>();

    private AHBBaseManager(Context context) {
        super(context);
    }

    /**
     * 增加底座状态改变监听
     *
     * @param listener
     */
    public void addBaseStatusChangedListener(BaseStatusChangedListener listener) {
        if (listener == null)
            return;

        if (!statusChangedListeners.contains(listener))
            statusChangedListeners.add(listener);
    }

    /**
     * 移除底座状态改变监听
     *
     * @param listener
     */
    public void removeBaseStatusChangedListener(BaseStatusChangedListener listener) {
        statusChangedListeners.remove(listener);
    }

    public interface BaseStatusChangedListener {
        /**
         * 底座状态改变
         *
         * @param status
         */
        void onStatusChanged(AHBBaseStatus status);
    }

    /**
     * Creates the shared instance on the first call and re-applies the UUIDs on every call;
     * synchronized so two concurrent first calls cannot build two instances. The context is only
     * used when the instance is created.
     */
    public static synchronized AHBBaseManager getInstance(Context context) {
        if (sManager == null)
            sManager = new AHBBaseManager(context);

        sManager.initUUID(UUID_WRITE_SERVICE, UUID_NOTIFY_SERVICE,
                UUID_WRITE_CHARACTER, UUID_NOTIFY_CHARACTER);

        return sManager;
    }

    @Override
    public void release() {
        super.release();
        // Cleared after the base class releases, so the next getInstance builds a fresh manager.
        sManager = null;
    }

    @Override
    public void scan() {
        scan(SCAN_TIMEOUT);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        //检查设备
        String deviceName = device.getName();
        if (checkAHBBase(deviceName)) {
            // The result is cast to AHBDevice, so getBleDevice must return one for this device
            // type value.
            AHBDevice dev = (AHBDevice) getBleDevice(device, deviceName, (short) -32510);
            dev.rssi = rssi;
            LogUtil.log(TAG + " onLeScan---------:" + deviceName + ",isReconnect:" + isReconnect + ",managerDevice:" + getDevice());

            // While reconnecting, the match is by advertised name against the stored device's
            // custom field, not by address. A match sets reConnectGetDevice so a later STOP_SCAN
            // does not end the reconnect, and the scan is stopped only when this manager is the
            // helper's master.
            if (isReconnect) {
                if ((deviceName).equals(((AHBDevice) getDevice()).getCustom())) {
                    reConnectGetDevice = true;
                    if (mBleHelper.getMaster() == this) {
                        mBleHelper.stopScan();
                    }
                    connectDevice(dev);
                }
            } else {
                if (deviceListener != null)
                    deviceListener.onDeviceFound(dev);
            }
        }
    }

    @Override
    protected void callbackState(CONNECTION_STATE state) {
        LogUtil.log(TAG + " callbackState---------state:" + state);

        //分体底座扫描结束仍未获取到目标设备时,退出重连
        if (state == CONNECTION_STATE.STOP_SCAN
                && getDevice() != null && getDevice() instanceof AHBDevice
                && ((AHBDevice) getDevice()).isDividedBase() && !reConnectGetDevice) {

            // Set to false before super.callbackState runs, so BleManager already sees the
            // reconnect as ended when it handles STOP_SCAN.
            isReconnect = false;
        }

        super.callbackState(state);
    }

    @Override
    public void handleLeData(byte[] data) {

        // Only 16-byte frames starting ED FE 16 are treated as status; any other notification is
        // ignored.
        if (data.length == 16 && data[0] == (byte) 0xed) {

            if (data[1] == (byte) 0xfe && data[2] == 0x16) {

                boolean needCallback = true;
                //本地数据为空,直接保存接口数据,并回调
                if (baseStatus == null) {
                    baseStatus = new AHBBaseStatus(data);
                } else {
                    //状态没改变,不回调,并且不保存
                    needCallback = !Arrays.equals(baseStatus.getRawData(), data);
                    if (needCallback) {
                        //状态改变重新赋值,并回调
                        baseStatus = new AHBBaseStatus(data);
                    }
                }
                if (needCallback) {
                    // Listeners run on the thread that delivered the notification, in the order
                    // they were added.
                    for (BaseStatusChangedListener statusChangedListener : statusChangedListeners)
                        statusChangedListener.onStatusChanged(baseStatus);
                }
            }
        }
    }

    /**
     * Fills an AHBBasePacket from a single command number; the methods below pass their numbers
     * straight through.
     */
    public DataPacket buildDataPacket(int msgType) {
        AHBBasePacket packet = new AHBBasePacket();
        packet.fillPacket(msgType);
        return packet;
    }

    private void sendPacket(int msgType) {
        LogUtil.log(TAG + " sendPacket msgType:" + msgType);
        DataPacket packet = buildDataPacket(msgType);
        sendPurePack(packet);
    }

    /**
     * Each control method sends one fixed command number. reset's 134221824 equals the sum of
     * presetFlat's 134217728 and presetZeroG's 4096.
     */
    public void headPositionUp() {
        sendPacket(1);
    }

    public void headPositionDown() {
        sendPacket(2);
    }

    public void footPositionUp() {
        sendPacket(4);
    }

    public void footPositionDown() {
        sendPacket(8);
    }

    public void headMsgIncrease() {
        sendPacket(2048);
    }

    public void headMsgDecrease() {
        sendPacket(8388608);
    }

    public void footMsgIncrease() {
        sendPacket(1024);
    }

    public void footMsgDecrease() {
        sendPacket(16777216);
    }

    public void presetFlat() {
        sendPacket(134217728);
    }

    public void presetLounge() {
        sendPacket(8192);
    }

    public void presetZeroG() {
        sendPacket(4096);
    }

    public void presetTV() {
        sendPacket(16384);
    }

    public void motorStop() {
        sendPacket(0);
    }

    public void wholeBody() {
        sendPacket(256);
    }

    public void timer() {
        sendPacket(512);
    }

    public void reset() {
        sendPacket(134221824);
    }

    public void toggleLamp() {
        sendPacket(131072);
    }

    /**
     * Reports login success at once without sending anything to the device.
     */
    @Override
    protected boolean login() {
        return true;
    }

    /**
     * Update hooks report success without sending any data.
     */
    @Override
    public boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int i, int i2) {
        return true;
    }

    @Override
    public boolean sendUpdateSummary(DataPacket.UpdateSummary summary, int i) {
        return true;
    }

    @Override
    public void configDeviceAfterBindSync() {

    }

    @Override
    public String getDeviceMDIDSync() {
        return null;
    }

    /**
     * The manager is its own master; onLeScan compares the helper's master with this before
     * stopping a scan.
     */
    @Override
    public BleManager getMaster() {
        return this;
    }

    /**
     * Returns null; this device's packets come from buildDataPacket(int).
     */
    @Override
    public DataPacket buildDataPacket(byte command, byte subCommand, DataPacket.BasePacket basePacket) {
        return null;
    }
}
