/*
 * Manages a Bluetooth LE device matched by checkAHBEnlivenInvigorate. A timed scan either reports
 * devices or reconnects to the stored one. connectDevice tears down any current link on a worker
 * thread before opening a new one. toggleLamp writes a six-byte command, and incoming data is only
 * logged. A single instance lives in sManager, created by getInstance and cleared by release;
 * removeBond unpairs every bonded device of this kind.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devices.activitys.mattress_base.AHBDevice;
import com.renledex.xiangshui.utils.LogUtil;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

public class AHBEnlivenInvigorateManager extends BleManager {

    /**
     * Passed to initUUID as both the write service and the notify service, with separate
     * characteristics for each.
     */
    private static final UUID UUID_SERVICE = UUID.fromString("62741523-52F9-8864-B1AB-3B3A8D65950B");
    private static final UUID UUID_WRITE_CHARACTER = UUID.fromString("62741525-52F9-8864-B1AB-3B3A8D65950B");
    private static final UUID UUID_NOTIFY_CHARACTER = UUID.fromString("62741625-52F9-8864-B1AB-3B3A8D65950B");
    private final static int SCAN_TIMEOUT = 8000;
    private static AHBEnlivenInvigorateManager sManager = null;

    private AHBEnlivenInvigorateManager(Context context) {
        super(context);
    }

    /**
     * Builds the shared instance once and re-applies the UUIDs on every call.
     */
    public static synchronized AHBEnlivenInvigorateManager getInstance(Context context) {
        if (sManager == null)
            sManager = new AHBEnlivenInvigorateManager(context);

        sManager.initUUID(UUID_SERVICE, UUID_SERVICE,
                UUID_WRITE_CHARACTER, UUID_NOTIFY_CHARACTER);

        return sManager;
    }

    @Override
    public void release() {
        super.release();
        // Cleared after the base class releases, so a later getInstance starts fresh.
        sManager = null;
    }

    @Override
    public void scan() {
        scan(SCAN_TIMEOUT);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        String deviceName = device.getName();
        if (checkAHBEnlivenInvigorate(deviceName)) {
            // The device type comes from getDeviceType(); the cast needs getBleDevice to return an
            // AHBDevice.
            AHBDevice dev = (AHBDevice) getBleDevice(device,
                    deviceName, getDeviceType());
            dev.rssi = rssi;

            if (isReconnect) {
                // Reconnect matches on the stored device's address. A hit marks
                // reConnectGetDevice, stops the scan if this manager owns the helper, then
                // connects.
                if (dev.address.equals(getDevice().address)) {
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
    public void connectDevice(final Device device) {

        LogUtil.log(TAG + " connectDevice2 connS:" + getConnectionState() + ",isDeviceConnected:" + isDeviceConnected()
                + ",connectComplete:" + connectComplete +
                ",bleHelperConnS:" + mBleHelper.getConnectionState());

        // Only the address is copied into the manager's own device object, and this happens before
        // any check, so even the early returns below leave it pointing at the requested device.
        this.device.address = (device.address);
        mConnectType = DeviceManager.ConnectType.BLE;

        // Already connected: report CONNECTED and finish without touching the link.
        if (isDeviceConnected()) {
            callbackState(CONNECTION_STATE.CONNECTED);
            connectComplete = true;
            return;
        }

        //如果要连接的base和正在连接的base相同,取消发送连接
        if(device.address != null && device.address.equals(mBleHelper.getBtAddress())
                && mBleHelper.getConnectionState() == BluetoothProfile.STATE_CONNECTING){
            // Skips a second connect to the address the helper is already connecting to; the
            // caller just sees CONNECTING again.
            callbackState(CONNECTION_STATE.CONNECTING);
            return;
        }

        // Runs off the caller's thread. The existing link is torn down first so the helper is free
        // before connectAHBDevice runs; the cast there requires an AHBDevice.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 先关闭gatt
                mBleHelper.closeGatt();
                // 再断开当前连接
                mBleHelper.disconnect(mBleHelper.getMaster(), false);
                // Cleared before connecting so that onLeScan reports found devices instead of
                // auto-connecting to them.
                isReconnect = false;
                boolean res = mBleHelper.connectAHBDevice((AHBDevice) device, getMaster());
                LogUtil.log(TAG + " connectDevice2 res:" + res + ",device:" + device);
                // Only a failed start is reported, as DISCONNECT with connectComplete set; nothing
                // is reported here when the call succeeds.
                if (!res) {
                    callbackState(CONNECTION_STATE.DISCONNECT);
                    connectComplete = true;
                }
            }
        });
    }

    @Override
    public void handleLeData(byte[] data) {
        // Notifications are logged as a byte list and otherwise dropped.
        LogUtil.log(TAG + " handleLeData:" +  Arrays.toString(data));
    }

    @Override
    protected boolean login() {
        return true;
    }

    @Override
    public boolean sendUpdateDetail(DataPacket.UpdateDetail updateDetail, int currentPack, int totalPacks) {
        return true;
    }

    @Override
    public boolean sendUpdateSummary(DataPacket.UpdateSummary updateSummary, int totalPacks) {
        return true;
    }

    private DataPacket buildDataPacket() {
        EnlivenInvigoratePacket packet = null;

        return packet;
    }

    @Override
    public DataPacket buildDataPacket(byte b, byte b1, DataPacket.BasePacket basePacket) {
        return null;
    }

    @Override
    public void configDeviceAfterBindSync() {

    }

    @Override
    public String getDeviceMDIDSync() {
        return null;
    }

    @Override
    public BleManager getMaster() {
        return this;
    }

    /**
     * Packet that carries a raw big-endian buffer of the given size; toggleLamp writes into that
     * buffer directly and does not call the parse or fill hooks.
     */
    class EnlivenInvigoratePacket extends DataPacket {
        /**
         * Same value, 131072, as the lamp command number sent by the bed base manager.
         */
        static final int MSG_LAMP = 0x00020000;

        public EnlivenInvigoratePacket(int l) {
            buffer = ByteBuffer.allocate(l);
            buffer.order(ByteOrder.BIG_ENDIAN);
        }

        @Override
        public boolean check(ByteBuffer byteBuffer) {
            return false;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer byteBuffer) {
            return null;
        }

        @Override
        public boolean parse(ByteBuffer byteBuffer) {
            return false;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer byteBuffer) {
            return null;
        }

        @Override
        public boolean fill(byte b, byte b1) {
            return false;
        }
    }

    public void toggleLamp() {
        // Six bytes: 0x04, 0x02, then MSG_LAMP as four big-endian bytes 00 02 00 00. This fills
        // the buffer exactly, and one more put would overflow it.
        EnlivenInvigoratePacket packet = new EnlivenInvigoratePacket(6);
        packet.buffer.put((byte) 0x04);
        packet.buffer.put((byte) 0x02);
        packet.buffer.putInt(EnlivenInvigoratePacket.MSG_LAMP);
        sendPurePack(packet);
    }

    /**
     * 软件取消绑定 ENI
     */
    public void removeBond() {

        // Without an adapter there are no bonded devices to walk.
        if (mBleHelper.getBluetoothAdapter() == null)
            return;

        Set<BluetoothDevice> bondedDevices = mBleHelper.getBluetoothAdapter().getBondedDevices();

        for (BluetoothDevice device : bondedDevices) {

            String deviceName = device.getName();
            if (checkAHBEnlivenInvigorate(deviceName)) {
                Method m;
                try {
                    // removeBond is looked up by reflection on each matching device; a failure on
                    // one device is logged and the loop moves on to the next.
                    m = device.getClass().getMethod("removeBond", (Class[]) null);
                    Boolean aBoolean = (Boolean) m.invoke(device, (Object[]) null);
                    LogUtil.log(TAG + " removeBond success-------------" + aBoolean);
                } catch (Exception e) {
                    LogUtil.log(TAG + " removeBond fail-------------");
                }
            }
        }
    }
}
