/*
 * Decodes a Nox's work-mode content into a fresh NoxLight, a fresh Music and the status fields.
 * parseWorkmode leaves deviceType untouched, and toString tolerates music being null before a
 * parse.
 */
package com.renledex.xiangshui.devicemanager.socket.nox;

import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;

import java.nio.ByteBuffer;

/** What a Nox is doing: its light, music, sleep aid, alarm and aroma state. */
public class NoxWorkMode {
    public short deviceType;
    public NoxLight light;
    public Music music;
    /** 1 = the sleep aid runs */
    public byte sleepAidStatus;
    /** minutes of sleep aid left */
    public short sleepAidLeave;
    /** 0 none, 1 ringing, 2 rung, 3 preview */
    public byte alarmStatus;
    public INoxManager.AromatherapySpeed aromatherapySpeed = INoxManager.AromatherapySpeed.CLOSE;

    /**
     * Reads lightFlag | brightness | lightMode | r g b w | musicOpenFlag | volume | sleepAidStatus |
     * short sleepAidLeave | alarmStatus | aroma speed.
     */
    public void parseWorkmode(ByteBuffer buffer) {
        // New light and music objects are made on each call, so references taken from an earlier
        // parse are not changed.
        light = new NoxLight();
        light.lightFlag = buffer.get();
        light.brightness = buffer.get();
        light.lightMode = buffer.get();
        light.r = buffer.get();
        light.g = buffer.get();
        light.b = buffer.get();
        light.w = buffer.get();
        music = new Music();
        music.musicOpenFlag = buffer.get();
        music.voloume = buffer.get();
        sleepAidStatus = buffer.get();
        // Read in the buffer's byte order, which is big-endian unless the caller set another.
        sleepAidLeave = buffer.getShort();
        alarmStatus = buffer.get();
        // The first 13 bytes are required, and a shorter buffer throws BufferUnderflowException.
        // The 14th byte, aroma speed, is optional; without it the earlier value stays, which is
        // CLOSE on a new object.
        if (buffer.hasRemaining()) aromatherapySpeed = INoxManager.AromatherapySpeed.fromValue(buffer.get());
    }

    @Override
    public String toString() {
        return "NoxWorkMode{type=" + deviceType + ", light=" + light + ", musicOpen=" + (music == null ? null : music.musicOpenFlag)
                + ", sleepAid=" + sleepAidStatus + ", leave=" + sleepAidLeave + ", alarm=" + alarmStatus + ", aroma=" + aromatherapySpeed + '}';
    }
}
