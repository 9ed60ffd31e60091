/*
 * Base of the device frame codecs. A subclass writes head and body through fillBuffer, and frame()
 * finishes the frame by stamping its length and appending a CRC32. On receive, check() uses
 * checkFrame to validate a whole frame before parse() reads it. head must be set before fill, and
 * each subclass's fillBuffer also reads msg; fill leaves the finished frame in buffer. PacketHead
 * keeps one static sequence counter that every packet draws from.
 */
package com.renledex.xiangshui.devicemanager.ble;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * One frame of a device protocol: head (packet type and sequence), body (message code, reply
 * status, content) and the frame bytes in buffer. Packet types: 0 ack, 1 post/push, 2 request,
 * 3 reply. After fill() the buffer holds exactly the frame (position 0, limit = length).
 */
public abstract class DataPacket {
    public ByteBuffer buffer;
    public PacketHead head;
    public PacketBody msg;

    public abstract boolean check(ByteBuffer buffer);

    public abstract boolean parse(ByteBuffer buffer);

    public abstract ByteBuffer fillBuffer(ByteBuffer buffer);

    public abstract ByteBuffer parseBuffer(ByteBuffer buffer);

    public abstract boolean fill(byte packetType, byte seq);

    /** Replies and acks carry a status byte after the message code. */
    protected static boolean isReply(byte packetType) {
        return packetType == 0 || packetType == 3;
    }

    protected static int crc(byte[] data, int off, int len) {
        CRC32 crc = new CRC32();
        crc.update(data, off, len);
        // CRC32.getValue returns the 32-bit checksum in a long; the cast keeps those 32 bits, so
        // the result compares equal to the int read back with getInt.
        return (int) crc.getValue();
    }

    /**
     * Writes the frame through fillBuffer, stamps its total length as a short at lenPos, then
     * appends the CRC32 of everything before it and the tail bytes.
     */
    protected boolean frame(byte packetType, byte seq, int lenPos, byte... tail) {
        head.type = packetType;
        head.seq = seq;
        // fillBuffer writes a 0 placeholder in the length field; the whole frame, content
        // included, must fit in these 4096 bytes.
        ByteBuffer b = fillBuffer(ByteBuffer.allocate(4096));
        // Total length adds the 4 CRC bytes and the tail to what fillBuffer wrote. For example, a
        // Nox 2 request with 7 written bytes and no tail gives 11.
        int len = b.position() + 4 + tail.length;
        // The absolute put leaves position at the end of the body. The stamp has to come before
        // the CRC because the CRC covers it.
        b.putShort(lenPos, (short) len);
        b.putInt(crc(b.array(), 0, b.position()));
        b.put(tail);
        // Trims the scratch array to exactly len bytes and wraps it at position 0.
        buffer = ByteBuffer.wrap(Arrays.copyOf(b.array(), len));
        return true;
    }

    /** Length stamp and CRC32 of a whole received frame (b.limit() bytes from 0). */
    protected static boolean checkFrame(ByteBuffer b, int lenPos, int tail) {
        // end is where the CRC starts. Requiring it beyond the length field rejects frames too
        // short to hold one, and the short-circuit stops getShort and getInt from reading out of
        // range.
        int len = b.limit(), end = len - 4 - tail;
        return end > lenPos + 2 && (b.getShort(lenPos) & 0xffff) == len
                && b.getInt(end) == crc(b.array(), 0, end);
    }

    /** A string sent as a length byte and its ASCII bytes. */
    protected static String readString(ByteBuffer b) {
        // The length byte is read unsigned, so strings run from 0 to 255 bytes.
        byte[] s = new byte[b.get() & 0xff];
        b.get(s);
        return new String(s);
    }

    public static class PacketHead {
        private static byte sSequence;
        public byte type;
        public byte seq;

        /**
         * Returns the current value, then increments it. As a byte it wraps from 127 to -128, and
         * one counter serves every packet.
         */
        public static synchronized byte getSenquence() {
            return sSequence++;
        }
    }

    public static class PacketBody {
        /**
         * Message code; status is left at 0 unless a reply or ack sets it.
         */
        public byte type;
        /** 0 = the device accepted the request */
        public byte status;
        public BasePacket content;

        public PacketBody(byte type, BasePacket content) {
            this.type = type;
            this.content = content;
        }
    }

    /** Message content; the default has no bytes. */
    public static class BasePacket {
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            return buffer;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }
    }

    /** Firmware description sent before the image. */
    public static abstract class UpdateSummary extends BasePacket {
    }

    /** One chunk of the firmware image: offset in the file, length and bytes. */
    public static class UpdateDetail extends BasePacket {
        public int offset;
        public short length;
        public byte[] data;

        public UpdateDetail(int offset, short length, byte[] data) {
            this.offset = offset;
            this.length = length;
            this.data = data;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.putInt(offset);
            buffer.putShort(length);
            // length is read unsigned, so up to 65535, and data must hold at least that many
            // bytes.
            buffer.put(data, 0, length & 0xffff);
            return buffer;
        }
    }
}
