/*
 * Encodes and decodes Nox 2 frames. fill() has DataPacket.frame call fillBuffer here for head and
 * body, then add the length and CRC. On receive, check() validates magic, length and CRC. parse()
 * then reads head, command and status, and hands the rest, minus the CRC, to a content class
 * chosen by command. The nested classes are the request contents the app builds and the reply
 * contents parse fills.
 */
package com.renledex.xiangshui.devicemanager.ble.nox2;

import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;

import java.nio.ByteBuffer;

/**
 * Nox 2 / NoxSA frame, the same over BLE and over the lamp's LAN socket, big-endian:
 * head (6 B): A5 5A | packet type | seq | short length of the whole frame;
 * body: command | status (acks and replies only) | content;
 * tail: CRC32 of everything before it.
 */
public class Nox2Packet extends DataPacket {
    /** head, command and CRC */
    public static final int MIN_LENGTH = 11;

    public Nox2Packet() {
        head = new PacketHead();
    }

    @Override
    public boolean check(ByteBuffer b) {
        // Magic A5 5A; the length short sits at offset 4, and no tail follows the CRC.
        return b.get(0) == (byte) 0xa5 && b.get(1) == 0x5a && checkFrame(b, 4, 0);
    }

    @Override
    public boolean parse(ByteBuffer b) {
        try {
            head.type = b.get(2);
            head.seq = b.get(3);
            // Skips the 4 head bytes and the 2-byte length, which check has already verified.
            b.position(6);
            byte cmd = b.get();
            msg = new Nox2PacketBody(cmd, null);
            // Requests and pushes have no status byte, so status stays 0 and their content is
            // parsed as well.
            if (isReply(head.type)) msg.status = b.get();
            // Lowering the limit hides the CRC, so content parsers, BytesPacket above all, read
            // only up to it. This leaves b's position and limit changed for the caller.
            b.limit(b.limit() - 4);
            // A non-zero status leaves content null.
            if (msg.status == 0) {
                msg.content = cmd == 3 ? new DeviceVersionRsp() : cmd == 48 ? new MusicPlayStateRsp()
                        : cmd == 65 ? new WorkModeRsp() : new BytesPacket();
                msg.content.parseBuffer(b);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public ByteBuffer fillBuffer(ByteBuffer b) {
        // The length is written as 0 here and stamped later by frame.
        b.put((byte) 0xa5).put((byte) 0x5a).put(head.type).put(head.seq).putShort((short) 0).put(msg.type);
        if (isReply(head.type)) b.put(msg.status);
        if (msg.content != null) msg.content.fillBuffer(b);
        return b;
    }

    @Override
    public ByteBuffer parseBuffer(ByteBuffer b) {
        // Returns b with the position and limit parse left, or null when parsing failed.
        return parse(b) ? b : null;
    }

    @Override
    public boolean fill(byte packetType, byte seq) {
        // Length field at offset 4, no tail bytes.
        return frame(packetType, seq, 4);
    }

    public static class Nox2PacketBody extends PacketBody {
        public Nox2PacketBody(byte cmd, BasePacket content) {
            super(cmd, content);
        }
    }

    /** Content as plain bytes: given for a request, or the bytes of an answer with no class of its own. */
    public static class BytesPacket extends BasePacket {
        public byte[] data;

        public BytesPacket(byte... data) {
            this.data = data;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            return b.put(data);
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            // Takes everything left before the CRC, which may be zero bytes.
            data = new byte[b.remaining()];
            b.get(data);
            return b;
        }
    }

    /** 3: firmware version and the classic Bluetooth address used for firmware transfer */
    public static class DeviceVersionRsp extends BasePacket {
        public String version;
        public String btAddress;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            // Two length-prefixed strings back to back: version first, then the address.
            version = readString(b);
            btAddress = readString(b);
            return b;
        }
    }

    /** 65: the device's work mode (light, music, sleep aid, aroma) */
    public static class WorkModeRsp extends BasePacket {
        public NoxWorkMode workMode;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            workMode = new NoxWorkMode();
            workMode.parseWorkmode(b);
            return b;
        }
    }

    /** 48: play state (0 stopped, 1 playing, 2 paused) and position in the current track (s) */
    public static class MusicPlayStateRsp extends BasePacket {
        public byte state;
        public Music music;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            state = b.get();
            music = new Music();
            // Position in the track is a 4-byte int after the state byte.
            music.seek = b.getInt();
            return b;
        }
    }

    /**
     * Play list: gesture flag (1 = the list the wave gesture switches through), music type,
     * the music's own config, then count and the track ids.
     */
    public static class MusicListReq extends BasePacket {
        Music music;
        boolean gesture;

        public MusicListReq(Music music, boolean gesture) {
            this.music = music;
            this.gesture = gesture;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // music.fillBuffer writes the music's own config between the type byte and the track
            // list.
            b.put((byte) (gesture ? 1 : 0)).put(music.musicType.value);
            music.fillBuffer(b);
            // The track count is a short, followed by one 4-byte id per track; the whole list must
            // fit the 4096-byte frame buffer.
            b.putShort((short) music.sleepMusicList.size());
            for (SleepMusic m : music.sleepMusicList) b.putInt(m.id);
            return b;
        }
    }

    /** 55 aroma: (mode << 4) | on, then the speed */
    public static class AromatherapyReq extends BasePacket {
        byte on;
        INoxManager.SleepAidCtrlMode mode;
        INoxManager.AromatherapySpeed speed;

        public AromatherapyReq(byte on, INoxManager.SleepAidCtrlMode mode, INoxManager.AromatherapySpeed speed) {
            this.on = on;
            this.mode = mode;
            this.speed = speed;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // For example, mode value 2 and on 1 give 0x21. An on value of 16 or more would spill
            // into the mode bits.
            return b.put((byte) ((mode.value << 4) | on)).put(speed.value);
        }
    }

    /** 44: what the centre key switches: light, music, aroma (1 = on) */
    public static class ButtonFunctionReq extends BasePacket {
        boolean light, music, aroma;

        public ButtonFunctionReq(boolean light, boolean music, boolean aroma) {
            this.light = light;
            this.music = music;
            this.aroma = aroma;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // Three bytes in fixed order: light, music, aroma.
            return b.put((byte) (light ? 1 : 0)).put((byte) (music ? 1 : 0)).put((byte) (aroma ? 1 : 0));
        }
    }
}
