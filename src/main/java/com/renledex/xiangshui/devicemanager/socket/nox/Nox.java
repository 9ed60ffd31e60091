/*
 * Adds a bound Nox's Wi-Fi name, light setting and clock sleep to a BleDevice as public fields.
 * The clock sleep starts as a default object (off, 0:00-0:00) rather than null.
 */
package com.renledex.xiangshui.devicemanager.socket.nox;

import com.renledex.xiangshui.devicemanager.ble.BleDevice;

/**
 * A Nox bound to the account (every Nox kind; the Bluetooth ones are reached by its address,
 * hence a BleDevice): its Wi-Fi, night light and clock sleep settings.
 */
public class Nox extends BleDevice {
    public String wifiName;
    public NoxLight smallLight;
    public NoxClockSleep noxClockSleep = new NoxClockSleep(); // off until set: the settings screens read it as is
}
