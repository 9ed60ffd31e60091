// Stand-in for a Nox lamp's own state (light, music, sleep aid, alarms, aroma), kept by NoxRelay and Nox2Lan.
package com.renledex.stubs.devices;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class NoxLamp {
    public byte lightFlag, brightness = 60, lightMode, r = (byte) 255, g = (byte) 140, b = 60, w;
    public byte musicOpen, volume = 8, sleepAid, alarmStatus, aroma;
    /**
     * Set to the full minutes at a start and cleared at a stop; nothing here ever counts it down.
     */
    public short sleepAidLeft;
    /** minutes a sleep aid runs */
    public short sleepAidMinutes = 45;
    /** 22-byte alarm records by seqid */
    public final Map<Integer, byte[]> alarms = new LinkedHashMap<Integer, byte[]>();

    /** light command: ctl 0 off, 1 on (brightness and mode r g b w follow), 2 brightness */
    public synchronized void light(int ctl, ByteBuffer rest) {
        if ((ctl & 0x0f) == 0) lightFlag = 0;
        else lightFlag = 1;
        if (rest.remaining() >= 1) brightness = rest.get();
        if ((ctl & 0x0f) == 1 && rest.remaining() >= 5) {
            lightMode = rest.get();
            r = rest.get();
            g = rest.get();
            b = rest.get();
            w = rest.get();
        }
    }

    /** music command: ctl 1 play, 0 stop, 2 pause, 3 volume; FF keeps the volume */
    public synchronized void music(int ctl, byte vol) {
        ctl &= 0x0f;
        if (ctl == 1) musicOpen = 1;
        else if (ctl == 0 || ctl == 2) musicOpen = 0;
        if (vol != (byte) 0xff && (ctl == 3 || ctl == 1)) volume = vol;
    }

    /** sleep aid: op 0 start (light and music as given), 2/5 stop, 3 pause, 4 resume */
    public synchronized void sleepAid(int op, byte light, byte music) {
        if (op == 0) {
            sleepAid = 1;
            sleepAidLeft = sleepAidMinutes;
            lightFlag = light;
            musicOpen = music;
        } else if (op == 2 || op == 5) {
            sleepAid = 0;
            sleepAidLeft = 0;
            lightFlag = musicOpen = aroma = 0;
        } else if (op == 3) {
            lightFlag = musicOpen = 0;
        } else if (op == 4) {
            lightFlag = light;
            musicOpen = music;
        }
    }

    /** alarm control: 1 ring, 0 stop (rung), 3 preview, 4 end preview */
    public synchronized void alarm(int ctl) {
        alarmStatus = (byte) (ctl == 1 ? 1 : ctl == 0 ? 2 : ctl == 3 ? 3 : ctl == 4 ? 0 : alarmStatus);
    }

    /** work mode as NoxWorkMode reads it */
    public synchronized byte[] workMode() {
        return ByteBuffer.allocate(15).put(lightFlag).put(brightness).put(lightMode).put(r).put(g).put(b).put(w)
                .put(musicOpen).put(volume).put(sleepAid).putShort(sleepAidLeft).put(alarmStatus).put(aroma).array();
    }

    /** the alarms: count, then the records */
    public synchronized byte[] alarmRecords() {
        ByteBuffer out = ByteBuffer.allocate(1 + 22 * alarms.size()).put((byte) alarms.size());
        for (byte[] a : alarms.values()) out.put(a);
        return out.array();
    }

    /** alarm list operation on count records read from in: 1 clear, 4 delete, 5 add, 6 update, 7 reset */
    public static void alarmList(Map<Integer, byte[]> alarms, int op, ByteBuffer in) {
        synchronized (alarms) {
            int n = in.remaining() > 0 ? in.get() & 0xff : 0;
            if (op == 1 || op == 7) alarms.clear();
            for (int i = 0; i < n && in.remaining() >= 22; i++) {
                byte[] rec = new byte[22];
                in.get(rec);
                int id = ByteBuffer.wrap(rec).getInt();
                if (op == 4) alarms.remove(id);
                else if (op != 1) alarms.put(id, rec);
            }
        }
    }
}
