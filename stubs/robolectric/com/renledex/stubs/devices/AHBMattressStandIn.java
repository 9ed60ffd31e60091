// Stand-in for the AHB air mattress "AHB2618BL" (BLE): takes the ASCII 'S' side command lines and answers each with its "EX..." status line, over Robolectric's Bluetooth shadows.
package com.renledex.stubs.devices;

import java.util.Locale;

public class AHBMattressStandIn extends BleStandIn {
    /** pressure and memory pressure 0..40 of the left [0] and right [1] side; state bits as AHBMattressManager.MattressState */
    public final int[] pressure = {20, 20}, memory = {20, 20};
    public int state;

    public AHBMattressStandIn(String name, String address) {
        super(name, address, AHBBaseStandIn.uuid("ffe0"), AHBBaseStandIn.uuid("ffe0"), AHBBaseStandIn.uuid("ffe1"), AHBBaseStandIn.uuid("ffe1"));
    }

    @Override
    protected int frameLength(byte[] b) {
        if (b[0] != 'S') return -1;
        for (int i = 1; i < b.length; i++) if (b[i] == '\n') return i + 1;
        return b.length > 8 ? -1 : 0;
    }

    /** S | L/R | command | [3 digits] | \n: 3 inflate, 4 deflate, 9 stop, b pressure, c/7 memory, 5/8 to memory, 6 adapt, a zero, 1/2 query */
    @Override
    protected synchronized void answer(byte[] p) {
        int s = p[1] == 'R' ? 1 : 0, v = -1;
        try {
            if (p.length == 7) v = Integer.parseInt(new String(p, 3, 3));
        } catch (NumberFormatException e) {
            return;
        }
        state = (state & ~3) | (1 << s);
        switch (p[2]) {
            case '3': pressure[s] = Math.min(40, pressure[s] + 5); state = state & ~(1 << 6) | 1 << 7; break;
            case '4': pressure[s] = Math.max(0, pressure[s] - 5); state = state & ~(1 << 7) | 1 << 6; break;
            case '9': state &= 3; break;
            case 'b': if (v >= 0) pressure[s] = Math.min(40, v); state &= 3; break;
            case 'c': if (v >= 0) memory[s] = Math.min(40, v); break;
            case '7': memory[s] = pressure[s]; break;
            case '5': case '8': pressure[s] = memory[s]; break;
            case '6': state |= 1 << 3; break;
            case 'a': pressure[s] = 0; break;
            default: break;
        }
        send(String.format(Locale.US, "EX%03d%03d%03d%03d%04x\n", pressure[0], pressure[1], memory[0], memory[1], state).getBytes());
    }
}
