/*
 * Holds one light setting as public fields. It writes its colour part into command buffers and
 * works out the length of its time window. equals compares every field, while hashCode uses only
 * seqId, the colours and brightness, so equal lights always hash alike.
 */
package com.renledex.xiangshui.devicemanager.socket.nox;

import com.renledex.xiangshui.devicemanager.interfs.INoxManager;

import java.io.Serializable;
import java.nio.ByteBuffer;

/** A light setting of a Nox: colour, brightness, mode, on/off and (night light) its time window. */
public class NoxLight implements Serializable {
    public long seqId;
    /** 1 = on */
    public byte lightFlag;
    public byte brightness;
    /** 0 white, 1 colour, 2 streamer */
    public byte lightMode;
    public byte r, g, b, w;
    public byte startHour, startMinute, endHour, endMinute;
    /** what the light command belongs to (plain light, sleep aid, ...) */
    public INoxManager.SleepAidCtrlMode ctrlMode = INoxManager.SleepAidCtrlMode.LIGHT;

    /** minutes from start to end, past midnight when the end is not after the start */
    public short getContinueTime() {
        // Example: 22:30 to 06:00 gives 360 - 1350 = -990, plus 1440 = 450 minutes. Equal start
        // and end give 0, which becomes 1440, a full day.
        int minutes = (endHour * 60 + endMinute) - (startHour * 60 + startMinute);
        if (minutes <= 0) {
            minutes += 24 * 60;
        }
        return (short) minutes;
    }

    /** mode | r | g | b | w */
    public ByteBuffer fillLightMode(ByteBuffer buffer) {
        // Writes 5 bytes at the buffer's position, so the caller needs 5 bytes remaining; the same
        // buffer is returned for chaining.
        return buffer.put(lightMode).put(r).put(g).put(b).put(w);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoxLight)) return false;
        NoxLight l = (NoxLight) o;
        return seqId == l.seqId && lightFlag == l.lightFlag && brightness == l.brightness && lightMode == l.lightMode
                && r == l.r && g == l.g && b == l.b && w == l.w && startHour == l.startHour && startMinute == l.startMinute
                && endHour == l.endHour && endMinute == l.endMinute && ctrlMode == l.ctrlMode;
    }

    @Override
    public int hashCode() {
        return (int) seqId * 31 + (r << 24 | (g & 0xff) << 16 | (b & 0xff) << 8 | (w & 0xff)) + brightness;
    }

    @Override
    public String toString() {
        // Masking prints the colour bytes as 0 to 255 instead of negative numbers.
        return "NoxLight{flag=" + lightFlag + ", brightness=" + brightness + ", mode=" + lightMode + ", rgbw=" + (r & 0xff) + ","
                + (g & 0xff) + "," + (b & 0xff) + "," + (w & 0xff) + ", " + startHour + ":" + startMinute + "-" + endHour + ":"
                + endMinute + ", ctrlMode=" + ctrlMode + '}';
    }
}
