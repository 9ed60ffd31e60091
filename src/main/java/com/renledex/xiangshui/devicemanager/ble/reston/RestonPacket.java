/*
 * Encodes and decodes Reston-family frames the same way as Nox2Packet. fillBuffer writes the
 * 8-byte head and the body with a zero length, and DataPacket.frame stamps the length at offset 2
 * and appends the CRC. On receive, check() validates magic, length and CRC. parse() then reads
 * head, message code, body sequence and status before the content class picked by content() reads
 * the rest. Records travel with a StructureDesc field list that readRow and putValue follow, so
 * one message can carry different field sets.
 */
package com.renledex.xiangshui.devicemanager.ble.reston;

import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Reston / pillow / Z4 frame, big-endian:
 * head (8 B): 12 EF | short length of the whole frame | 00 | packet type | seq | 00;
 * body: message code | short body sequence | status (acks and replies only) | content;
 * tail: CRC32 of everything before it.
 */
public class RestonPacket extends DataPacket {

    public RestonPacket() {
        head = new RestonPacketHead();
    }

    @Override
    public boolean check(ByteBuffer b) {
        // Length field at offset 2; nothing follows the CRC.
        return b.get(0) == 0x12 && b.get(1) == (byte) 0xef && checkFrame(b, 2, 0);
    }

    @Override
    public boolean parse(ByteBuffer b) {
        try {
            // Bytes 4 and 7 are not read; packet type is at offset 5 and seq at 6.
            head.type = b.get(5);
            head.seq = b.get(6);
            b.position(8);
            byte type = b.get();
            // Every packet, requests included, carries the 2-byte body sequence right after the
            // message code.
            RestonPacketBody body = new RestonPacketBody(type, b.getShort(), null);
            // Requests and pushes have no status byte, so status stays 0 and their content is
            // parsed.
            if (isReply(head.type)) body.status = b.get();
            msg = body;
            // Lowering the limit keeps content parsers from reading into the CRC.
            b.limit(b.limit() - 4);
            if (body.status == 0) {
                // Codes content() does not know get null, their bytes stay unread, and parse still
                // returns true.
                body.content = content(type);
                if (body.content != null) body.content.parseBuffer(b);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Content class of each message the device sends. */
    private static BasePacket content(byte type) {
        switch (type) {
            case 7: return new MsgRealUpReport();
            case 9: return new MsgHistoryQueryResponse();
            case 11: return new MsgHistoryDownResponse();
            case 20: return new MsgDeviceVersionResponse();
            case 21: return new RestonUpgradeResponse();
            case 26: return new MsgGetSamplingResponse();
            case 27: return new MsgGetDeviceProductInfo();
            case 28: return new MsgGetDevicePowerStatusResponse();
            case 34: return new MsgEnvironmentResponse();
            default: return null;
        }
    }

    @Override
    public ByteBuffer fillBuffer(ByteBuffer b) {
        // The length is 0 here and is stamped by frame; bytes 4 and 7 are always written as 0.
        b.put((byte) 0x12).put((byte) 0xef).putShort((short) 0).put((byte) 0)
                .put(head.type).put(head.seq).put((byte) 0);
        // msg must be a RestonPacketBody, or the cast throws.
        b.put(msg.type).putShort(((RestonPacketBody) msg).packSeq);
        if (isReply(head.type)) b.put(msg.status);
        if (msg.content != null) msg.content.fillBuffer(b);
        return b;
    }

    @Override
    public ByteBuffer parseBuffer(ByteBuffer b) {
        // Returns b with the position and limit parse left, or null on failure.
        return parse(b) ? b : null;
    }

    @Override
    public boolean fill(byte packetType, byte seq) {
        // Length field at offset 2, no tail bytes.
        return frame(packetType, seq, 2);
    }

    public static class RestonPacketHead extends PacketHead {
        /**
         * Whole-frame length from bytes 2 and 3, read unsigned (0 to 65535).
         */
        public int length;

        public boolean parse(byte[] h) {
            // Needs at least 8 bytes, the 12 EF magic and a zero at offset 4; nothing here checks
            // the CRC.
            if (h.length < 8 || h[0] != 0x12 || h[1] != (byte) 0xef || h[4] != 0) return false;
            length = ((h[2] & 0xff) << 8) | (h[3] & 0xff);
            type = h[5];
            seq = h[6];
            return true;
        }
    }

    public static class RestonPacketBody extends PacketBody {
        private static short sPackSequence;
        public short packSeq;

        public RestonPacketBody(byte type, short packSeq, BasePacket content) {
            super(type, content);
            this.packSeq = packSeq;
        }

        /**
         * Returns the current value, then increments it. It wraps from 32767 to -32768, and one
         * counter serves every body.
         */
        public static synchronized short getPackSenquence() {
            return sPackSequence++;
        }
    }

    /** Field list of a record: count, then (type, byte length) per field. */
    public static class StructureDesc extends BasePacket {
        public FieldDesc[] descs;

        public StructureDesc() {
        }

        public StructureDesc(FieldDesc[] descs) {
            this.descs = descs;
        }

        public static class FieldDesc {
            public byte type;
            public byte len;

            public FieldDesc(byte type, byte len) {
                this.type = type;
                this.len = len;
            }
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // The field count is cast to one byte; each field then takes 2 bytes.
            b.put((byte) descs.length);
            for (FieldDesc d : descs) b.put(d.type).put(d.len);
            return b;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            // Count is read unsigned; Java evaluates arguments left to right, so each field's type
            // byte is read before its length.
            descs = new FieldDesc[b.get() & 0xff];
            for (int i = 0; i < descs.length; i++) descs[i] = new FieldDesc(b.get(), b.get());
            return b;
        }

        /** One record: each field as an unsigned value of its length (1, 2 or 4 bytes). */
        int[] readRow(ByteBuffer b) {
            int[] v = new int[descs.length];
            for (int i = 0; i < v.length; i++) {
                int len = descs[i].len;
                // Lengths 1 and 2 are read unsigned and length 4 as a signed int. For example,
                // fields of length 1 and 2 over bytes 05 01 02 give {5, 258}.
                v[i] = len == 1 ? b.get() & 0xff : len == 2 ? b.getShort() & 0xffff : len == 4 ? b.getInt() : 0;
                // Any other length, such as 3, is skipped and stored as 0, which keeps the
                // following fields aligned.
                if (len != 1 && len != 2 && len != 4) b.position(b.position() + len);
            }
            return v;
        }

        void putValue(ByteBuffer b, int i, int value) {
            int len = descs[i].len;
            // Writes len bytes big-endian, with zeros above the fourth byte. For example, len 2
            // with 0x1234 gives 12 34, len 1 keeps only the low byte, and len 6 adds two leading
            // zeros.
            for (int k = len - 1; k >= 0; k--) b.put((byte) (k < 4 ? value >> (8 * k) : 0));
        }

        int[][] readRows(ByteBuffer b, int n) {
            int[][] rows = new int[n][];
            // Records lie back to back with no separator; n comes from the count the caller read.
            for (int i = 0; i < n; i++) rows[i] = readRow(b);
            return rows;
        }
    }

    /** 0 login: device id, time, then the values the field list names (user id, time zone). */
    public static class MsgLoginRequest extends BasePacket {
        byte[] deviceId;
        int timestamp;
        StructureDesc desc;
        Object[] values;

        public MsgLoginRequest(byte[] deviceId, int timestamp, StructureDesc desc, Object[] values) {
            this.deviceId = deviceId;
            this.timestamp = timestamp;
            this.desc = desc;
            this.values = values;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // The device id is prefixed by its length as one byte.
            b.put((byte) deviceId.length).put(deviceId).putInt(timestamp);
            desc.fillBuffer(b);
            // Each value must be a Number, and values must not outnumber the described fields;
            // value i is written at field i's length.
            for (int i = 0; i < values.length; i++) desc.putValue(b, i, ((Number) values[i]).intValue());
            return b;
        }
    }

    public static class MsgLogoutRequest extends BasePacket {
        int timestamp;

        public MsgLogoutRequest(int timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // Only the 4-byte time; nothing else goes in this body.
            return b.putInt(timestamp);
        }
    }

    /** 6 notice: 0/1 real-time view on/off, 2/3 raw view on/off, 16 low-power warning off. */
    public static class MsgNoticeReport extends BasePacket {
        NoticeItem[] items;

        public MsgNoticeReport(NoticeItem... items) {
            this.items = items;
        }

        public static class NoticeItem {
            byte type;
            byte value;

            public NoticeItem(byte type, byte value) {
                this.type = type;
                this.value = value;
            }
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // Count byte, then 2 bytes per item: type, then value.
            b.put((byte) items.length);
            for (NoticeItem i : items) b.put(i.type).put(i.value);
            return b;
        }
    }

    /** 7 real-time push: field list, record count, records. */
    public static class MsgRealUpReport extends BasePacket {
        public StructureDesc desc = new StructureDesc();
        public int[][] values;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            desc.parseBuffer(b);
            // Record count here is a single unsigned byte, unlike the short used in the history
            // download.
            values = desc.readRows(b, b.get() & 0xff);
            return b;
        }
    }

    /** Raw waveform relayed by a Nox 1: 14-byte id, short device type, then unsigned shorts. */
    public static class MsgRealRawUpReport extends BasePacket {
        public short deviceType;
        public int[] values;

        public void parseBufferNox1(ByteBuffer b) {
            // Skips the 14-byte id without keeping it.
            b.position(b.position() + 14);
            deviceType = b.getShort();
            // An odd trailing byte is left unread.
            values = new int[b.remaining() / 2];
            for (int i = 0; i < values.length; i++) values[i] = b.getShort() & 0xffff;
        }
    }

    public static class HistoryQuery extends BasePacket {
        int start, end;

        public HistoryQuery(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // Two 4-byte big-endian times, start then end.
            return b.putInt(start).putInt(end);
        }
    }

    /** 9 history query; mode 0 lists the records, 1 the range. */
    public static class MsgHistoryQueryRequest extends BasePacket {
        byte mode;
        HistoryQuery query;

        public MsgHistoryQueryRequest(byte mode, HistoryQuery query) {
            this.mode = mode;
            this.query = query;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // Mode byte first, then the query's start and end.
            return query.fillBuffer(b.put(mode));
        }
    }

    public static class HistorySummary {
        public int startTime;
        public int recordCount;
        public byte timeStep;
        public byte stopMode;
    }

    /** count, then per record: int start, short record count, time step, stop mode. */
    public static class MsgHistoryQueryResponse extends BasePacket {
        public Object responseMsg;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            // Each summary takes 8 bytes: int start, unsigned short count, time step, stop mode.
            HistorySummary[] s = new HistorySummary[b.get() & 0xff];
            for (int i = 0; i < s.length; i++) {
                s[i] = new HistorySummary();
                s[i].startTime = b.getInt();
                s[i].recordCount = b.getShort() & 0xffff;
                s[i].timeStep = b.get();
                s[i].stopMode = b.get();
            }
            // responseMsg holds a HistorySummary[], which callers must cast.
            responseMsg = s;
            return b;
        }
    }

    /** 11 history download: record set start, offset, count and the wanted fields. */
    public static class MsgHistoryDownRequest extends BasePacket {
        int start, offset;
        short count;
        StructureDesc desc;

        public MsgHistoryDownRequest(int start, int offset, short count, StructureDesc desc) {
            this.start = start;
            this.offset = offset;
            this.count = count;
            this.desc = desc;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // Order on the wire: start, offset, count, then the field list.
            return desc.fillBuffer(b.putInt(start).putInt(offset).putShort(count));
        }
    }

    /** field list, short count, records */
    public static class MsgHistoryDownResponse extends BasePacket {
        public StructureDesc desc = new StructureDesc();
        public int count;
        public int[][] values;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            desc.parseBuffer(b);
            // Record count is an unsigned short, so 0 to 65535 rows.
            count = b.getShort() & 0xffff;
            values = desc.readRows(b, count);
            return b;
        }
    }

    public static class DeviceConfigItem {
        byte type;
        int value;

        public DeviceConfigItem(byte type, int value) {
            this.type = type;
            this.value = value;
        }
    }

    /** 16 device config: count, then (type, int value). */
    public static class MsgSetDeviceConfigRequest extends BasePacket {
        DeviceConfigItem[] items;

        public MsgSetDeviceConfigRequest(DeviceConfigItem[] items) {
            this.items = items;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            b.put((byte) items.length);
            // Each item takes 5 bytes: the type byte and a big-endian int.
            for (DeviceConfigItem i : items) b.put(i.type).putInt(i.value);
            return b;
        }
    }

    /** 20: result code and version string ("1.23"). */
    public static class MsgDeviceVersionResponse extends BasePacket {
        public byte rspCode;
        public String version;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            rspCode = b.get();
            version = readString(b);
            return b;
        }

        @Override
        public String toString() {
            return "rspCode:" + rspCode + ",version:" + version;
        }
    }

    /** 21 upgrade: kind 0 with the summary, 1 with a detail chunk. */
    public static class MsgUpgradeRequest extends BasePacket {
        byte kind;
        BasePacket body;

        public MsgUpgradeRequest(byte kind, BasePacket body) {
            this.kind = kind;
            this.body = body;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // The kind byte precedes the summary or chunk; body must be set.
            return body.fillBuffer(b.put(kind));
        }
    }

    /** number of items the device took */
    public static class RestonUpgradeResponse extends BasePacket {
        public int count;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            // Read unsigned, so 0 to 65535.
            count = b.getShort() & 0xffff;
            return b;
        }
    }

    public static class Version {
        byte major, minor;

        public Version(byte major, byte minor) {
            this.major = major;
            this.minor = minor;
        }
    }

    /** hardware version, firmware version, image size, CRC of the description and of the image */
    public static class RestonUpdateSummary extends UpdateSummary {
        Version hardware, firmware;
        int size, crcDes, crcBin;

        public RestonUpdateSummary(Version hardware, Version firmware, int size, int crcDes, int crcBin) {
            this.hardware = hardware;
            this.firmware = firmware;
            this.size = size;
            this.crcDes = crcDes;
            this.crcBin = crcBin;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // 16 bytes in all: four version bytes, then size and the two CRCs as ints.
            return b.put(hardware.major).put(hardware.minor).put(firmware.major).put(firmware.minor)
                    .putInt(size).putInt(crcDes).putInt(crcBin);
        }
    }

    /** 25: time and 1 start / 0 stop sampling */
    public static class MsgSetSamplingRequest extends BasePacket {
        int timestamp;
        byte op;

        public MsgSetSamplingRequest(int timestamp, byte op) {
            this.timestamp = timestamp;
            this.op = op;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            return b.putInt(timestamp).put(op);
        }
    }

    /** 26: 1 = sampling */
    public static class MsgGetSamplingResponse extends BasePacket {
        public byte status;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            status = b.get();
            return b;
        }
    }

    /** 27: sent empty, answered with the device's MDID. */
    public static class MsgGetDeviceProductInfo extends BasePacket {
        public String deviceMDID;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            deviceMDID = readString(b);
            return b;
        }
    }

    /** 28: battery percent */
    public static class MsgGetDevicePowerStatusResponse extends BasePacket {
        public byte batteryPer;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            batteryPer = b.get();
            return b;
        }
    }

    /** 34 (Z4): temperature and humidity */
    public static class MsgEnvironmentResponse extends BasePacket {
        public short temperature, humidity;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            // Both are read as signed shorts, so negative readings keep their sign.
            temperature = b.getShort();
            humidity = b.getShort();
            return b;
        }
    }

    /** 30 sleep remind (auto start): flag, hour, minute, short minutes, weekdays; none = all 0. */
    public static class MsgSetSleepRemindRequest extends BasePacket {
        AutoStartClock config;

        public MsgSetSleepRemindRequest(AutoStartClock config) {
            this.config = config;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // With no config, six zero bytes are sent: the same size as a filled config
            // (1+1+1+2+1), so the body length stays fixed.
            if (config == null) return b.put(new byte[6]);
            // The config fields are cast to single bytes, and getSleepTime's short is written as
            // two bytes.
            return b.put((byte) config.flag).put((byte) config.startHour).put((byte) config.startMinute)
                    .putShort(config.getSleepTime()).put((byte) config.weekday);
        }
    }

    /** 32 alarms: op (1 clear, 4 delete, 5 add, 6 update, 7 reset), count, alarms. */
    public static class RestonSetAlarmCfgReq extends BasePacket {
        byte op;
        List<SceneAlarmClock> clocks;

        public RestonSetAlarmCfgReq(byte op, List<SceneAlarmClock> clocks) {
            this.op = op;
            this.clocks = clocks;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // A null list is sent as count 0; the count is cast to one byte, so a list over 255
            // wraps.
            b.put(op).put((byte) (clocks == null ? 0 : clocks.size()));
            // Each SceneAlarmClock writes its own bytes, one after another.
            if (clocks != null) for (SceneAlarmClock c : clocks) c.fillBuffer(b);
            return b;
        }
    }
}
