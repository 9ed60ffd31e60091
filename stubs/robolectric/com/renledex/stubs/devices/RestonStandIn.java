// Stand-in for a Reston-family BLE monitor (Reston Z1/Z2/Z4, pillow): RestonPacket frames over Robolectric's Bluetooth shadows.
package com.renledex.stubs.devices;

import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;
import com.renledex.xiangshui.utils.Constants;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers login, logout, notices (real-time view on/off: a report each second), history query and download,
 * config, version, upgrade, sampling set/get (a stopped collection becomes a record set; its state is also
 * pushed as 26), MDID, battery, sleep remind, alarms and (Z4) environment. One night of 420 one-minute
 * records is stored from the start.
 */
public class RestonStandIn extends BleStandIn {
    public static final String VERSION = "2.10";
    public int userId, timeZone;
    public byte sampling, battery = 87;
    public int samplingStart;
    public byte[] remind = new byte[6];
    public final Map<Integer, byte[]> alarms = new LinkedHashMap<Integer, byte[]>();
    /** record sets: start time (s), record count */
    public final List<int[]> records = new ArrayList<int[]>();
    private volatile boolean realTime;

    public RestonStandIn(String name, String address) {
        super(name, address, Constants.UUID_SLEEPACE_WRITE_SERVICE, Constants.UUID_SLEEPACE_NOTIFY_SERVICE,
                Constants.UUID_SLEEPACE_WRITE_CHARACTER, Constants.UUID_SLEEPACE_NOTIFY_CHARACTER);
        // The stored night exists from construction, so the app finds history it never had
        // recorded, unlike a real monitor, which holds only the nights it collected.
        int lastNight = (int) (System.currentTimeMillis() / 1000 / 86400 * 86400) - 3600;
        records.add(new int[]{lastNight, 420});
    }

    @Override
    protected int frameLength(byte[] b) {
        if (b[0] != 0x12 || (b.length > 1 && b[1] != (byte) 0xef)) return -1;
        if (b.length < 4) return 0;
        int len = ((b[2] & 0xff) << 8) | (b[3] & 0xff);
        return len < 15 ? -1 : len;
    }

    @Override
    protected synchronized void answer(byte[] p) {
        if (!new RestonPacket().check(ByteBuffer.wrap(p))) return;
        byte type = p[5], seq = p[6], code = p[8];
        short packSeq = ByteBuffer.wrap(p).getShort(9);
        ByteBuffer in = ByteBuffer.wrap(p, 11, p.length - 15), out = ByteBuffer.allocate(1024);
        byte st = 0;
        try {
            switch (code) {
                case 0: { // login: id | time | fields | values (2 user id, 3 time zone)
                    int idLength = in.get() & 0xff;
                    in.position(in.position() + idLength + 4);
                    byte[] desc = new byte[2 * (in.get() & 0xff)];
                    in.get(desc);
                    for (int f = 0; f < desc.length; f += 2) {
                        int v = desc[f + 1] == 4 ? in.getInt() : desc[f + 1] == 2 ? in.getShort() : in.get();
                        if (desc[f] == 2) userId = v;
                        else if (desc[f] == 3) timeZone = v;
                    }
                    break;
                }
                case 1: // logout
                    break;
                case 6: // notices: (type, value); 0/1 real-time view on/off
                    for (int n = in.get(), i = 0; i < n; i++) {
                        byte t = in.get();
                        in.get();
                        if (t == 0 && !realTime) realTime();
                        if (t == 1) realTime = false;
                    }
                    break;
                case 9: { // mode | start | end: the record sets starting in it
                    in.get();
                    int start = in.getInt(), end = in.getInt();
                    List<int[]> hit = new ArrayList<int[]>();
                    for (int[] r : records) if (r[0] >= start && r[0] <= end) hit.add(r);
                    out.put((byte) hit.size());
                    for (int[] r : hit) out.putInt(r[0]).putShort((short) r[1]).put((byte) 60).put((byte) 0);
                    break;
                }
                case 11: { // start | offset | short count | fields: the records
                    int start = in.getInt(), offset = in.getInt(), want = in.getShort() & 0xffff, total = -1;
                    for (int[] r : records) if (r[0] == start) total = r[1];
                    if (total < 0) {
                        st = 1;
                        break;
                    }
                    int n = Math.max(0, Math.min(Math.min(want, total - offset), 100)), fields = in.get() & 0xff;
                    byte[] desc = new byte[fields * 2];
                    in.get(desc);
                    out.put((byte) fields).put(desc).putShort((short) n);
                    for (int i = offset; i < offset + n; i++) {
                        for (int f = 0; f < fields; f++) {
                            int v = sample(desc[2 * f], i);
                            for (int k = desc[2 * f + 1] - 1; k >= 0; k--) out.put((byte) (v >> (8 * k)));
                        }
                    }
                    break;
                }
                // Upgrade data is acknowledged, with 1 for code 21, without any firmware being
                // checked or written, so the reported VERSION never changes after an upgrade.
                case 16: case 21: // device config; upgrade (the part given is taken)
                    if (code == 21) out.putShort((short) 1);
                    break;
                case 20:
                    putString(out.put((byte) 0), VERSION);
                    break;
                case 25: { // time | 1 start / 0 stop sampling
                    int time = in.getInt();
                    byte op = in.get();
                    if (op == 0 && sampling == 1 && time - samplingStart >= 60) records.add(new int[]{samplingStart, (time - samplingStart) / 60});
                    if (op == 1 && sampling == 0) samplingStart = time;
                    sampling = op;
                    break;
                }
                case 26:
                    out.put(sampling);
                    break;
                case 27:
                    putString(out, name);
                    break;
                case 28:
                    out.put(battery);
                    break;
                case 30: // sleep remind: flag | hour | minute | short minutes | weekdays
                    in.get(remind);
                    break;
                case 32: // op | count | alarms
                    NoxLamp.alarmList(alarms, in.get(), in);
                    break;
                case 34: // environment: temperature, humidity
                    // Temperature and humidity are always 24 and 48 in this stub, whereas a real
                    // Z4 reports what its sensors measure.
                    out.putShort((short) 24).putShort((short) 48);
                    break;
                default:
                    st = 1;
            }
        } catch (RuntimeException e) {
            st = 1;
            out.clear();
        }
        send(packet(type == 1 ? (byte) 0 : 3, seq, code, packSeq, st, done(out)));
        if (code == 25 && st == 0) send(packet((byte) 1, seq, (byte) 26, packSeq, (byte) 0, new byte[]{sampling}));
    }

    /** a record's value of a field type: 0 breath, 1 heart, 2 status, 3 status value, 16 temperature, 17 humidity */
    static int sample(int type, int i) {
        // Record values here are computed from the record index alone, so every record set repeats
        // the same pattern instead of measured data.
        switch (type) {
            case 0: return 13 + i % 5;
            case 1: return 56 + (i * 7) % 11;
            case 2: return i % 97 == 50 ? 2 : 0;
            case 16: return 23;
            case 17: return 45 + i % 4;
            default: return 0;
        }
    }

    private void realTime() {
        realTime = true;
        new Thread(new Runnable() {
            public void run() {
                for (int t = 0; realTime && isLinked(); t++) {
                    // fields: breath, heart, status (1 B each); one record
                    byte[] c = {3, 0, 1, 1, 1, 2, 1, 1, (byte) (14 + t % 3), (byte) (60 + t % 5), 0};
                    send(packet((byte) 1, (byte) 0, (byte) 7, (short) 0, (byte) 0, c));
                    pause(1000);
                }
                realTime = false;
            }
        }, "reston real-time").start();
    }

    private static byte[] packet(byte type, byte seq, byte code, short packSeq, byte status, byte[] content) {
        RestonPacket r = new RestonPacket();
        r.msg = new RestonPacket.RestonPacketBody(code, packSeq, bytes(content));
        r.msg.status = status;
        r.fill(type, seq);
        return r.buffer.array();
    }
}
