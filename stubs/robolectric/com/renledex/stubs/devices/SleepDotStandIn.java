// Stand-in for a SleepDot-family BLE monitor (SleepDot, SleepDot 2, 502T): SleepDotPacket frames over Robolectric's Bluetooth shadows.
package com.renledex.stubs.devices;

import com.renledex.xiangshui.devicemanager.ble.sleepdot.SleepDotPacket;
import com.renledex.xiangshui.utils.Constants;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers time sync, device info, version, user and sleep (auto start) config, alarms, collect stop and
 * status, battery (64), sleep flags (65), environment (502T), history query and detail, upgrade. The user
 * starts a collection on the dot itself: press(). One night of 420 one-minute records is stored from the start.
 */
public class SleepDotStandIn extends BleStandIn {
    public static final String VERSION = "1.50";
    private final boolean t502;
    public int userId, timeOffset;
    public byte battery = 80;
    public byte[] sleepConfig = new byte[5];
    public final Map<Integer, byte[]> alarms = new LinkedHashMap<Integer, byte[]>();
    /** start (s) of the running collection, 0 when none */
    public int collectStart;
    /** record sets: start time (s), record count */
    public final List<int[]> records = new ArrayList<int[]>();

    /** t502: the 502T, whose records also hold temperature and humidity */
    public SleepDotStandIn(String name, String address, boolean t502) {
        super(name, address, Constants.UUID_SLEEPACE_WRITE_SERVICE, Constants.UUID_SLEEPACE_NOTIFY_SERVICE,
                Constants.UUID_SLEEPACE_WRITE_CHARACTER, Constants.UUID_SLEEPACE_NOTIFY_CHARACTER);
        this.t502 = t502;
        int lastNight = (int) (System.currentTimeMillis() / 1000 / 86400 * 86400) - 3600;
        records.add(new int[]{lastNight, 420});
    }

    /** The button on the dot: starts a collection, or stops the running one. */
    public synchronized void press() {
        int now = (int) (System.currentTimeMillis() / 1000);
        if (collectStart == 0) collectStart = now;
        else stopCollect(now);
    }

    private void stopCollect(int now) {
        if (collectStart != 0 && now - collectStart >= 60) records.add(new int[]{collectStart, (now - collectStart) / 60});
        collectStart = 0;
    }

    @Override
    protected int frameLength(byte[] b) {
        if (b.length < 4) return 0;
        int len = ((b[2] & 0xff) << 8) | (b[3] & 0xff);
        return len < 13 ? -1 : len;
    }

    @Override
    protected synchronized void answer(byte[] p) {
        if (!new SleepDotPacket().check(ByteBuffer.wrap(p))) return;
        byte type = p[0], seq = p[1], code = p[4], st = 0;
        ByteBuffer in = ByteBuffer.wrap(p, 5, p.length - 13), out = ByteBuffer.allocate(1024);
        int now = (int) (System.currentTimeMillis() / 1000);
        try {
            switch (code) {
                case 16: // time | time-zone offset | dst flag | dst offset
                    timeOffset = in.getInt() - now;
                    break;
                case 17:
                    putString(out, name);
                    break;
                case 18:
                    putString(out.put((byte) 0), VERSION);
                    break;
                case 32:
                    userId = in.getInt();
                    break;
                case 33: // hour | minute | short minutes | weekdays
                    in.get(sleepConfig);
                    break;
                case 35: // op | count | alarms
                    NoxLamp.alarmList(alarms, in.get(), in);
                    break;
                case 48:
                    stopCollect(now);
                    break;
                case 64:
                    out.put(battery);
                    break;
                case 65: // fell asleep, woke up
                    // Both sleep flags are always 0 here, so the app never sees a fell-asleep or
                    // woke-up event from this stub.
                    out.put((byte) 0).put((byte) 0);
                    break;
                case 66:
                    out.put((byte) (collectStart != 0 ? 1 : 0)).putInt(collectStart).putInt(collectStart != 0 ? (now - collectStart) / 60 : 0);
                    break;
                case 67:
                    // Environment readings are always 24 and 48, and they are answered whether or
                    // not t502 is set, unlike a 502T, which measures them.
                    out.putShort((short) 24).putShort((short) 48);
                    break;
                case 80: { // start | end: the record sets starting in it
                    int start = in.getInt(), end = in.getInt(), n = 0;
                    out.put((byte) 0);
                    for (int[] r : records) {
                        if (r[0] < start || r[0] > end) continue;
                        out.putInt(r[0]).putShort((short) r[1]).put((byte) 60).put((byte) 0);
                        n++;
                    }
                    out.put(0, (byte) n);
                    break;
                }
                case 81: { // start | short offset | count: breath, heart, status [, temperature, humidity]
                    int start = in.getInt(), offset = in.getShort() & 0xffff, want = in.get() & 0xff, total = -1;
                    for (int[] r : records) if (r[0] == start) total = r[1];
                    int n = Math.max(0, Math.min(want, total - offset));
                    if (total < 0) st = 1;
                    out.put((byte) n).put((byte) (t502 ? 5 : 3));
                    for (int i = offset; i < offset + n; i++) {
                        out.put((byte) RestonStandIn.sample(0, i)).put((byte) RestonStandIn.sample(1, i)).put((byte) RestonStandIn.sample(2, i));
                        if (t502) out.put((byte) RestonStandIn.sample(16, i)).put((byte) RestonStandIn.sample(17, i));
                    }
                    break;
                }
                case 82: case 83: // upgrade: summary, chunk
                    // Upgrade summary and chunks get an empty success reply without any firmware
                    // being checked or written, so VERSION stays the same.
                    break;
                default:
                    st = 1;
            }
        } catch (RuntimeException e) {
            st = 1;
        }
        SleepDotPacket s = new SleepDotPacket();
        s.msg = new SleepDotPacket.SleepDotPacketBody(code, bytes(st == 0 ? done(out) : new byte[0]));
        s.msg.status = st;
        s.fill(type == 1 ? (byte) 0 : 3, seq);
        send(s.buffer.array());
    }
}
