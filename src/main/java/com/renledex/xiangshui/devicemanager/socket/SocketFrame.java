/*
 * Builds, serializes and parses socket frames. createFrames cuts content into chunks of up to
 * MAX_CONTENT bytes that share one serial and the current ChannelID. frame2Byte writes the header,
 * the optional id, the content, a CRC32 and FRAME_END. byte2Frame reads the header and content
 * back and leaves the CRC and terminator unread. New serials come from one synchronized counter
 * that all frames share.
 */
package com.renledex.xiangshui.devicemanager.socket;

import com.renledex.xiangshui.utils.ByteUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * A frame of the Nox cloud socket (big-endian):
 * type (1: 0 ack, 1 post/push, 2 request, 3 reply) | short msgType | short serialNo | short channel |
 * short deviceType | short srcDeviceType | frameNum (1) | frameCount (1) | idFlag (1) |
 * [14-byte device id when idFlag is 1] | short contentLength | content | CRC32 of all before (4) | FRAME_END (4).
 * A message longer than MAX_CONTENT goes in several frames with the same serial. Replies and acks
 * carry the serial of their request; a reply's or ack's content starts with a short status (0 = ok).
 * Heartbeats are posts of msgType 0, answered by an ack of msgType 0.
 */
public class SocketFrame {
    /**
     * The four bytes written after the CRC; frame2Byte counts them, together with the CRC, in its
     * 8 trailing bytes.
     */
    public static final String FRAME_END = "\r\n\r\n";
    /** channel the server gave at login (reply to 512/517), sent in every frame */
    public static short ChannelID = 0;
    /**
     * Example: 1900 bytes of content give (1900+899)/900 = 3 frames, holding 900, 900 and 100
     * bytes.
     */
    static final int MAX_CONTENT = 900;
    private static short sSerial = 0;

    private byte type;
    private short msgType;
    private short serailNo;
    private short gallery;
    private short deviceType;
    private short srcDeviceType;
    private int frameNum;
    private int frameCount = 1;
    private String deviceId;
    private byte[] msgContent = new byte[0];

    /**
     * When the counter passes 32767 it overflows to -32768, which is at most 0, so it restarts at
     * 1; this counter only ever issues serials 1 to 32767.
     */
    private static synchronized short nextSerial() {
        sSerial++;
        if (sSerial <= 0) sSerial = 1;
        return sSerial;
    }

    /** whether the frame names the device it is for (not for login, dispatch, heartbeat, user online) */
    public static boolean needDeviceIdCode(short msgType, short notifyType) {
        return !(msgType == 0 || msgType == 512 || msgType == 517 || msgType == 928 || msgType == 1028
                || (msgType == 256 && notifyType == 0));
    }

    /** the frames of one message, all with a new serial */
    public static List<SocketFrame> createFrames(byte[] content, byte type, short msgType, short deviceType,
                                                 short srcDeviceType, String deviceId, boolean needDeviceId) {
        // The id is kept only when needDeviceId is true; otherwise it is null, idFlag becomes 0
        // and the 14-byte id field is left out.
        return createFrames(content, type, msgType, deviceType, srcDeviceType, needDeviceId ? deviceId : null, nextSerial());
    }

    /** the frames of one message with the given serial (an answer carries its request's) */
    public static List<SocketFrame> createFrames(byte[] content, byte type, short msgType, short deviceType,
                                                 short srcDeviceType, String deviceId, short serial) {
        // Null content is treated as empty. Math.max makes empty content still yield one frame,
        // because (0+899)/900 = 0.
        if (content == null) content = new byte[0];
        int count = Math.max(1, (content.length + MAX_CONTENT - 1) / MAX_CONTENT);
        List<SocketFrame> list = new ArrayList<SocketFrame>(count);
        for (int i = 0; i < count; i++) {
            SocketFrame f = new SocketFrame();
            f.type = type;
            f.msgType = msgType;
            f.serailNo = serial;
            f.gallery = ChannelID;
            f.deviceType = deviceType;
            f.srcDeviceType = srcDeviceType;
            f.deviceId = deviceId;
            f.frameNum = i;
            f.frameCount = count;
            // Frame i gets bytes i*900 up to the end of the content at most, so the last frame
            // holds the remainder; for empty content the range is 0 to 0.
            f.msgContent = Arrays.copyOfRange(content, i * MAX_CONTENT, Math.min(content.length, (i + 1) * MAX_CONTENT));
            list.add(f);
        }
        return list;
    }

    /** ack of a heartbeat the server sent */
    public static List<SocketFrame> getResponeHeartFrames(short serialNo) {
        // The ack's content is a status short of 0 (ok), and it reuses the serial of the heartbeat
        // it answers.
        return createFrames(ByteUtils.short2byte((short) 0), (byte) 0, (short) 0, (short) 0, (short) 2, null, serialNo);
    }

    /** sends a heartbeat post on the helper's link */
    public static void sendHeartFrames(SocketHelper helper) throws IOException {
        // Empty content always yields exactly one frame. An IOException from writeBytes is passed
        // on to the caller.
        for (SocketFrame f : createFrames(new byte[0], (byte) 1, (short) 0, (short) 0, (short) 2, null, nextSerial())) {
            helper.writeBytes(frame2Byte(f));
        }
    }

    public static byte[] frame2Byte(SocketFrame f) {
        byte[] id = f.deviceId == null ? null : ByteUtils.to14Bytes(ByteUtils.str2Byte(f.deviceId));
        // 16 bytes are the fixed header of 14 bytes plus the 2-byte content length, and 8 bytes
        // are the CRC plus FRAME_END. Example: 100 bytes of content with an id give 16+14+100+8 =
        // 138 bytes.
        ByteBuffer b = ByteBuffer.allocate(16 + (id == null ? 0 : 14) + f.msgContent.length + 8);
        // frameNum and frameCount are each written as a single byte; byte2Frame reads them back
        // unsigned.
        b.put(f.type).putShort(f.msgType).putShort(f.serailNo).putShort(f.gallery).putShort(f.deviceType)
                .putShort(f.srcDeviceType).put((byte) f.frameNum).put((byte) f.frameCount).put((byte) (id == null ? 0 : 1));
        if (id != null) b.put(id);
        b.putShort((short) f.msgContent.length).put(f.msgContent);
        CRC32 crc = new CRC32();
        // The CRC covers everything written so far (header, id, length and content), not the
        // trailer; putInt keeps the low 32 bits of getValue.
        crc.update(b.array(), 0, b.position());
        b.putInt((int) crc.getValue());
        b.put(FRAME_END.getBytes());
        // The buffer is sized exactly, so the backing array has no unused bytes.
        return b.array();
    }

    /** parses a whole frame (its CRC already checked); null when it is too short */
    public static SocketFrame byte2Frame(byte[] data) {
        // Fields are read in frame order. A frame that is too short throws
        // BufferUnderflowException, a RuntimeException, and the method returns null.
        try {
            ByteBuffer b = ByteBuffer.wrap(data);
            SocketFrame f = new SocketFrame();
            f.type = b.get();
            f.msgType = b.getShort();
            f.serailNo = b.getShort();
            f.gallery = b.getShort();
            f.deviceType = b.getShort();
            f.srcDeviceType = b.getShort();
            f.frameNum = b.get() & 0xff;
            f.frameCount = b.get() & 0xff;
            // Only an idFlag of 1 means an id follows; any other value is read as no id.
            if (b.get() == 1) {
                byte[] id = new byte[14];
                b.get(id);
                // The bytes are decoded with the platform default charset, and trim strips leading
                // and trailing characters up to a space, zero bytes included.
                f.deviceId = new String(id).trim();
            }
            // The length is read unsigned, so up to 65535 bytes are accepted.
            f.msgContent = new byte[b.getShort() & 0xffff];
            b.get(f.msgContent);
            return f;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public byte getType() { return type; }

    public short getMsgType() { return msgType; }

    public short getSerailNo() { return serailNo; }

    /** the channel in the frame */
    public short getGallery() { return gallery; }

    /** the server's answer to a login names the channel it gave */
    public void setGallery(short channel) { gallery = channel; }

    public short getDeviceType() { return deviceType; }

    public String getDeviceId() { return deviceId; }

    /** a reply's status, the first short of its content */
    public short getMsgStatus() {
        // Content shorter than 2 bytes reads as status 0, the same as ok.
        return msgContent.length >= 2 ? ByteUtils.byte2short(msgContent, 0) : 0;
    }

    public byte[] getMsgContent() { return msgContent; }

    /**
     * Null becomes an empty array, so frame2Byte and getMsgStatus never see null content.
     */
    public void setMsgContent(byte[] content) { msgContent = content == null ? new byte[0] : content; }

    public int getFrameNum() { return frameNum; }

    /**
     * frame2Byte writes this value as one byte.
     */
    public void setFrameNum(int frameNum) { this.frameNum = frameNum; }

    public int getFrameCount() { return frameCount; }

    @Override
    public String toString() {
        return "SocketFrame{type=" + type + ", msgType=" + msgType + ", serial=" + serailNo + ", channel=" + gallery
                + ", deviceType=" + deviceType + ", frame=" + frameNum + "/" + frameCount + ", content=" + Arrays.toString(msgContent) + '}';
    }
}
