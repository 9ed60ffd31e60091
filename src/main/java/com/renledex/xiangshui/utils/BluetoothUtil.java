/*
 * Small static helpers: whether Bluetooth is on, starting classic pairing, and entering a pairing
 * PIN by calling setPin through reflection on the class the caller supplies.
 */
package com.renledex.xiangshui.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth state and classic pairing.
 */
public class BluetoothUtil {

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, which counts as switched
        // off here.
        return adapter != null && adapter.isEnabled();
    }

    /** starts pairing; false when it could not start */
    public static boolean createBond(BluetoothDevice device) {
        // The call only starts pairing. The outcome arrives later through the system's bond-state
        // broadcasts.
        return device.createBond();
    }

    /** answers a pairing request with pin, through btClass's setPin(byte[]) */
    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        Method setPin = btClass.getMethod("setPin", byte[].class);
        // Reflection failures, such as a missing method or a refused call, propagate to the
        // caller. The PIN is sent as its UTF-8 bytes.
        return (Boolean) setPin.invoke(device, pin.getBytes("UTF-8"));
    }
}
