// Stand-in for the AHB bed base "base-i4" (BLE): takes the 8-byte E5 FE 16 commands and answers each with its 16-byte ED FE 16 status, over Robolectric's Bluetooth shadows.
package com.renledex.stubs.devices;

import java.util.UUID;

public class AHBBaseStandIn extends BleStandIn {
    /** head and foot position 0..100, massage intensity 0..3, timer step 0..3 */
    public int head, foot, intensity, timer;
    public boolean lamp;

    public AHBBaseStandIn(String name, String address) {
        super(name, address, uuid("ffe5"), uuid("ffe0"), uuid("ffe9"), uuid("ffe4"));
    }

    static UUID uuid(String s) {
        return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
    }

    @Override
    protected int frameLength(byte[] b) {
        if (b[0] != (byte) 0xe5 || (b.length > 1 && b[1] != (byte) 0xfe) || (b.length > 2 && b[2] != 0x16)) return -1;
        return b.length < 8 ? 0 : 8;
    }

    @Override
    protected synchronized void answer(byte[] p) {
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += p[i];
        if ((byte) ~sum != p[7]) return;
        int cmd = (p[3] & 0xff) | (p[4] & 0xff) << 8 | (p[5] & 0xff) << 16 | (p[6] & 0xff) << 24;
        if ((cmd & 0x1) != 0) head = Math.min(100, head + 10);
        if ((cmd & 0x2) != 0) head = Math.max(0, head - 10);
        if ((cmd & 0x4) != 0) foot = Math.min(100, foot + 10);
        if ((cmd & 0x8) != 0) foot = Math.max(0, foot - 10);
        if ((cmd & 0xc00) != 0) intensity = Math.min(3, intensity + 1);
        if ((cmd & 0x01800000) != 0) intensity = Math.max(0, intensity - 1);
        if ((cmd & 0x100) != 0) intensity = (intensity + 1) % 4;
        if ((cmd & 0x200) != 0) timer = (timer + 1) % 4;
        if ((cmd & 0x1000) != 0) set(30, 40);
        if ((cmd & 0x2000) != 0) set(60, 20);
        if ((cmd & 0x4000) != 0) set(80, 10);
        if ((cmd & 0x08000000) != 0) set(0, 0);
        if ((cmd & 0x60000) != 0) lamp = !lamp;
        send(new byte[]{(byte) 0xed, (byte) 0xfe, 0x16, (byte) head, (byte) (head >> 8), 0, 0, (byte) foot, (byte) (foot >> 8), 0, 0,
                (byte) ((1 << intensity) - 1), (byte) timer, (byte) (lamp ? 1 : 0), 0, 0});
    }

    private void set(int h, int f) {
        head = h;
        foot = f;
    }
}
