/*
 * Orders BLE devices by absolute RSSI, ascending, so stronger signals nearer zero come first; for
 * example, -40 sorts before -70.
 */
package com.renledex.xiangshui.devices.util;

import com.renledex.xiangshui.devicemanager.ble.BleDevice;

import java.util.Comparator;

public class BleSignalComparator implements Comparator<BleDevice>
{
    @Override
    public int compare(BleDevice bleDevice1, BleDevice bleDevice2)
    {
        return Math.abs(bleDevice1.rssi) - Math.abs(bleDevice2.rssi);
    }
}
