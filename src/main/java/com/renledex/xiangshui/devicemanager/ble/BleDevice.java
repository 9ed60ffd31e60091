/*
 * Adds to Device the values that a BLE scan or a sleep dot supplies: a second Bluetooth address,
 * signal strength and the collection times.
 */
package com.renledex.xiangshui.devicemanager.ble;

import com.renledex.xiangshui.devicemanager.Device;

/** A Bluetooth LE device, as found by a scan or bound to the account. */
public class BleDevice extends Device {
    /** Bluetooth address used for the firmware upgrade */
    public String btAddress;
    public int rssi;
    /** collection start (s) and elapsed collection time (s) the sleep dot reports */
    public int startCollectTime;
    public int collectCountTime;
}
