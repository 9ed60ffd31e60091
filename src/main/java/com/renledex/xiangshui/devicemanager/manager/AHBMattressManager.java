/*
 * Drives a Bluetooth LE air mattress. It scans for devices that pass checkAHBMattress, reconnects
 * by address, and sends inflate, deflate, stop and pressure commands as AHBMattressPacket objects.
 * Status arrives as ASCII text that may be split across notifications. handleLeData therefore
 * keeps a character buffer and a position between calls, assembles 18-character frames starting
 * with E, and checks each frame against a pattern before updating one shared AHBMattressStatus.
 * Listeners hear only about changed frames, and setPressure reads the same status to decide
 * whether a stop must go out first.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.ahb.AHBMattressPacket;
import com.renledex.xiangshui.devices.activitys.mattress_base.AHBDevice;
import com.renledex.xiangshui.devices.bean.AHBMattressStatus;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

public class AHBMattressManager extends BleManager {

    public final static String DEVICE_NAME_PATTERN = "AHB2618BL";
    /**
     * Upper limit that setPressure clamps requested pressures to.
     */
    public final static int MAX_PRESSURE = 40;
    private final static int SCAN_TIMEOUT = 8000;
    private static final UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * One service and one characteristic serve both writing and notification.
     */
    private static final UUID UUID_CHARACTER = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private static AHBMattressManager sManager = null;


    //=======================床垫代码=======================//

    private Pattern mattressStatusPattern = Pattern.compile("EX\\d{12}[\\da-f]{4}");

    /**
     * After the first frame this object is updated in place, so listeners receive the same
     * instance every time.
     */
    private AHBMattressStatus mattressStatus;
    /**
     * -1 means waiting for an E, and 1 to 17 is the number of frame characters stored so far.
     * Reaching 18 means a frame is complete. The value persists across handleLeData calls, so a
     * frame may span several notifications.
     */
    private int bufferPointer = -1;
    /**
     * Only the first 18 slots are ever written.
     */
    private char[] buffer = new char[128];   //缓存
    /**
     * add ignores null and duplicates; listeners are called in insertion order.
     */
    private ArrayList<MattressStatusChangedListener> statusChangedListeners = new ArrayList<>();


    private AHBMattressManager(Context context) {
        super(context);
    }

    /**
     * 增加床垫状态改变监听
     *
     * @param listener
     */
    public void addMattressStatusChangedListener(MattressStatusChangedListener listener) {
        if (listener == null)
            return;

        if (!statusChangedListeners.contains(listener))
            statusChangedListeners.add(listener);
    }

    /**
     * 移除床垫状态改变监听
     *
     * @param listener
     */
    public void removeMattressStatusChangedListener(MattressStatusChangedListener listener) {
        statusChangedListeners.remove(listener);
    }


    public interface MattressStatusChangedListener {

        /**
         * 床垫状态改变
         *
         * @param status
         */
        void onStatusChanged(AHBMattressStatus status);
    }


    /**
     * Creates the instance once; initUUID is re-run on every call, with the same service passed
     * twice and the same characteristic passed twice.
     */
    public static synchronized AHBMattressManager getInstance(Context context) {
        if (sManager == null)
            sManager = new AHBMattressManager(context);

        sManager.initUUID(UUID_SERVICE, UUID_SERVICE, UUID_CHARACTER, UUID_CHARACTER);

        return sManager;
    }

    @Override
    public void release() {
        super.release();
        // Cleared after release, so the next getInstance builds a new manager.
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
        if (checkAHBMattress(deviceName)) {
            // The cast requires getBleDevice to return an AHBDevice for this device type value.
            AHBDevice dev = (AHBDevice) getBleDevice(device,
                    deviceName, (short) -32512);
            dev.rssi = rssi;

            if (isReconnect) {
                // Reconnect matches by address. A hit sets reConnectGetDevice, stops the scan when
                // this manager owns the helper, then connects.
                if ((dev.address).equals(getDevice().address)) {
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
    public void handleLeData(byte[] data) {

        // Trace for bytes a, E, X, and so on: a is dropped while the pointer is -1. E sets the
        // pointer to 0 and is stored at slot 0, leaving the pointer at 1. Each later byte is
        // stored, and the 18th character completes the frame in the same pass.
        for (byte b : data) {
            if (bufferPointer < 18 && bufferPointer >= 0) {
                buffer[bufferPointer++] = (char) b;
            }

            // An E only starts a frame when none is in progress; an E inside a frame is stored as
            // ordinary data.
            if (bufferPointer <= 0 && b == 0x45) {
                bufferPointer = 0;
                buffer[bufferPointer++] = (char) b;
            }

            if (bufferPointer >= 18) {
                String newStatus = new String(buffer, 0, 18);

                // Frames that fail the pattern are dropped silently, and the pointer reset below
                // lets the next E start over.
                if (mattressStatusPattern.matcher(newStatus).matches()) {

                    boolean needCallback = true;

                    if (mattressStatus == null) {
                        mattressStatus = new AHBMattressStatus(newStatus);
                    } else {
                        //状态没改变,不回调,但是要保存
                        needCallback = !(mattressStatus.getRawData().equals(newStatus));
                        // Equality is tested on the whole 18-character text, so a change only in
                        // the trailing hex digits still counts as a change.
                        mattressStatus.parseData(newStatus);
                    }

                    if (needCallback) {
                        for (MattressStatusChangedListener listener : statusChangedListeners)
                            listener.onStatusChanged(mattressStatus);

                        LogUtil.log(TAG + " MattressStatusChanged:" + mattressStatus);
                    }
                }
                // Reset after every complete frame, whether it matched or not.
                bufferPointer = -1;
            }
        }
    }

    /**
     * Commands that carry no pressure value pass -1.
     */
    public DataPacket buildDataPacket(byte command, AHBMattressPacket.Side side) {
        return buildDataPacket(command, side, -1);
    }

    public DataPacket buildDataPacket(byte command, AHBMattressPacket.Side side, int perssture) {
        AHBMattressPacket packet = new AHBMattressPacket();
        packet.fillPacket(command, side, perssture);
        return packet;
    }


    /**
     * 充气
     *
     * @param side
     */
    public void inflate(AHBMattressPacket.Side side) {
        // inflate, deflate and stop each send one fixed command byte (51, 52, 57) for the given
        // side, with pressure -1.
        byte command = (byte) 51;
        DataPacket packet = buildDataPacket(command, side);
        sendPurePack(packet);
    }

    /**
     * 放气
     *
     * @param side
     */
    public void deflate(AHBMattressPacket.Side side) {
        byte command = (byte) 52;
        DataPacket packet = buildDataPacket(command, side);
        sendPurePack(packet);
    }

    /**
     * 停止充气放气
     *
     * @param side
     */
    public void stop(AHBMattressPacket.Side side) {
        byte command = (byte) 57;
        DataPacket packet = buildDataPacket(command, side);
        sendPurePack(packet);
    }

    /**
     * 设置压力值
     * 当床垫处于自适应阶段时,需要先调用stop,再设置压力值
     *
     * @param side
     * @param pressure
     */
    public void setPressure(AHBMattressPacket.Side side, int pressure) {
        // isAdjusting reads the last parsed status; before any status frame has arrived, no stop
        // is sent.
        if (mattressStatus != null) {
            if (mattressStatus.isAdjusting())
                stop(side);
        }
        //最大压力不能超过MAX_PRESSURE
        pressure = pressure > MAX_PRESSURE ? MAX_PRESSURE : pressure;
        LogUtil.log(TAG + " setPressureSync side:" + side + ",pre:" + pressure);
        // The clamped value goes out with command 98. For example, a request of 55 is sent as 40,
        // and values up to 40 pass unchanged.
        DataPacket packet = buildDataPacket((byte) 98, side, pressure);
        sendPurePack(packet);
    }

    /**
     * Login succeeds at once with no exchange with the device.
     */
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

    /**
     * Returns null; mattress packets are built by the side-aware overloads above.
     */
    @Override
    public DataPacket buildDataPacket(byte b, byte b1, DataPacket.BasePacket gdmBasePacket) {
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

    public enum MattressState {
        LEFT_ACTIVE,
        RIGHT_ACTIVE,
        REINFLATING,
        SELFADAPTING,
        SETTING_MEMORY_PRESSURE,
        CHECKING_PRESSURE,
        DEFLATING,
        INFLATING;
    }


    /**
     * 床垫类型
     *
     */
    public enum MattressType {
        /**
         * Each type carries the integer code that value2Type maps back from.
         */
        PumpTypeLongSingle(0), //长单人
        PumpTypeKingSingle(1), //King单人
        PumpTypeDouble(2),    //双人
        PumpTypeQueen(3),     //Queen
        PumpTypeKing(4),       //King
        PumpTypeSplitKing(5),  //分床King
        PumpTypeSuperKing(6);   //超级King

        private int value;

        MattressType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants: 3 gives PumpTypeQueen. A code outside 0 to 6, such as
         * 7, returns null, so callers must check the result.
         */
        public static MattressType value2Type(int value) {
            MattressType[] types = values();

            for (MattressType type : types) {
                if (type.getValue() == value)
                    return type;
            }

            return null;
        }

        /**
         * True only for the types with codes 0 and 1; null gives false.
         */
        public static boolean isSingleMattress(MattressType type) {
            return type == PumpTypeLongSingle || type == PumpTypeKingSingle;
        }
    }
}
