// Stand-in for a Nox2 / NoxSA lamp over BLE (Nox2BManager, NoxSABManager): the Nox2Lan lamp answering Nox2Packet frames over Robolectric's Bluetooth shadows.
package com.renledex.stubs.devices;

import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.utils.Constants;

public class Nox2BleStandIn extends BleStandIn {
    /** the lamp itself (its state in lamp.lamp); its sockets are not started */
    public final Nox2Lan lamp;

    public Nox2BleStandIn(String name, String address) {
        super(name, address, Constants.UUID_SLEEPACE_WRITE_SERVICE, Constants.UUID_SLEEPACE_NOTIFY_SERVICE,
                Constants.UUID_SLEEPACE_WRITE_CHARACTER, Constants.UUID_SLEEPACE_NOTIFY_CHARACTER);
        lamp = new Nox2Lan(name, 0, 0);
    }

    @Override
    protected int frameLength(byte[] b) {
        if (b[0] != (byte) 0xa5 || (b.length > 1 && b[1] != 0x5a)) return -1;
        if (b.length < 6) return 0;
        int len = ((b[4] & 0xff) << 8) | (b[5] & 0xff);
        return len < Nox2Packet.MIN_LENGTH ? -1 : len;
    }

    @Override
    protected void answer(byte[] packet) {
        for (byte[] a : lamp.answer(packet)) send(a);
    }
}
