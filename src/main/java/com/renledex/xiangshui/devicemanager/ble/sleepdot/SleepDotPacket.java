/*
 * Builds and reads SleepDot frames. On the way out, fill and fillBuffer write the head, the
 * message code, a status byte for reply types and the request's content. On the way in, check and
 * parse validate a collected frame and hand its body to the content class chosen by its message
 * code. Each nested request class writes its fields in order in fillBuffer, and each response
 * class reads them in order in parseBuffer, so the field order in a class is the wire order. head,
 * msg and buffer are state shared with DataPacket, and parse overwrites head and msg on every run.
 */
package com.renledex.xiangshui.devicemanager.ble.sleepdot;

import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * SleepDot frame, big-endian:
 * head (4 B): packet type | seq | short length of the whole frame;
 * body: message code | status (acks and replies only) | content;
 * tail: CRC32 of everything before it, then the end mark "$_@-" (0x245F402D).
 * A received frame is collected in buffer until the end mark.
 */
public class SleepDotPacket extends DataPacket {
    /**
     * Only its length is passed to checkFrame and subtracted in parse, while frame receives the
     * bytes themselves.
     */
    private static final byte[] END = {0x24, 0x5f, 0x40, 0x2d};

    public SleepDotPacket() {
        head = new SleepDotPacketHead();
        // The capacity bounds how long a frame collected in buffer can be, so a frame over 4096
        // bytes does not fit.
        buffer = ByteBuffer.allocate(4096);
    }

    /** Checks the collected frame (0 to limit). */
    public boolean check() {
        return check(buffer);
    }

    @Override
    public boolean check(ByteBuffer b) {
        // 2 is the offset of the head's length short and END.length is the size of the end mark,
        // matching the frame layout above.
        return checkFrame(b, 2, END.length);
    }

    @Override
    public boolean parse(ByteBuffer b) {
        // parse moves b's position and lowers its limit, so the caller's buffer is left trimmed.
        // Any RuntimeException, such as a read past the limit, becomes a false result instead of
        // propagating.
        try {
            head.type = b.get(0);
            head.seq = b.get(1);
            // Skips the length short at offsets 2 and 3, which parse never reads.
            b.position(4);
            byte code = b.get();
            msg = new SleepDotPacketBody(code, null);
            // Only reply types carry a status byte; for other types the status stays as the new
            // body was built.
            if (isReply(head.type)) msg.status = b.get();
            // Drops the 4-byte CRC and the 4-byte end mark so content parsers stop where the
            // content ends. For a 20-byte frame the limit goes from 20 to 12, leaving content at
            // offset 5 or 6 up to 11.
            b.limit(b.limit() - 4 - END.length);
            // A non-zero status means there is no content to read, and msg.content stays null.
            if (msg.status == 0) {
                // Codes without a parser give null, and the frame still parses as true with only
                // its code and status.
                msg.content = content(code);
                if (msg.content != null) msg.content.parseBuffer(b);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Maps reply message codes to their parser; request-only codes such as 16, 32, 33, 35 and 82
     * fall to default and get null.
     */
    private static BasePacket content(byte code) {
        switch (code) {
            case 17: return new SleepDotDeviceInfoRsp();
            case 18: return new SleepDotGetDevVerInfoRsp();
            case 64: return new SleepDotStatusRsp();
            case 65: return new SleepDotSleepStatusRsp();
            case 66: return new SleepDotCollectStatusRsp();
            case 67: return new SleepDotEnvironmentRsp();
            case 80: return new SleepDotHistoryQueryRsp();
            case 81: return new SleepDotHistoryDetailQueryRsp();
            default: return null;
        }
    }

    @Override
    public ByteBuffer fillBuffer(ByteBuffer b) {
        // The length is written as 0, and fillBuffer itself never fills it in or adds the CRC and
        // end mark.
        b.put(head.type).put(head.seq).putShort((short) 0).put(msg.type);
        if (isReply(head.type)) b.put(msg.status);
        if (msg.content != null) msg.content.fillBuffer(b);
        return b;
    }

    @Override
    public ByteBuffer parseBuffer(ByteBuffer b) {
        // Returns null instead of the buffer when parse fails.
        return parse(b) ? b : null;
    }

    @Override
    public boolean fill(byte packetType, byte seq) {
        // Uses the same layout arguments as check: the length short at offset 2 and END as the
        // tail mark.
        return frame(packetType, seq, 2, END);
    }

    public static class SleepDotPacketHead extends PacketHead {
    }

    public static class SleepDotPacketBody extends PacketBody {
        public SleepDotPacketBody(byte code, BasePacket content) {
            super(code, content);
        }
    }

    /** 16: time, time-zone offset (s), daylight-saving flag and offset (s) */
    public static class SleepDotSetTimeSyncReq extends BasePacket {
        int timestamp, timezone;
        byte dstFlag;
        int dstOffset;

        public SleepDotSetTimeSyncReq(int timestamp, int timezone, byte dstFlag, int dstOffset) {
            this.timestamp = timestamp;
            this.timezone = timezone;
            this.dstFlag = dstFlag;
            this.dstOffset = dstOffset;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // Writes 13 bytes: timestamp and time-zone offset as ints, the flag byte, then the DST
            // offset as an int, all big-endian.
            return b.putInt(timestamp).putInt(timezone).put(dstFlag).putInt(dstOffset);
        }
    }

    /** 17: device id */
    public static class SleepDotDeviceInfoRsp extends BasePacket {
        public String deviceId;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            deviceId = readString(b);
            return b;
        }
    }

    /** 18: result code and version string */
    public static class SleepDotGetDevVerInfoRsp extends BasePacket {
        public byte rspCode;
        public String deviceVersion;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            // The result code comes first, and readString then takes the version from the
            // remaining bytes.
            rspCode = b.get();
            deviceVersion = readString(b);
            return b;
        }

        @Override
        public String toString() {
            return "rspCode:" + rspCode + ",deviceVersion:" + deviceVersion;
        }
    }

    /** 32: user id */
    public static class SleepDotSetUserCfgReq extends BasePacket {
        int userId;

        public SleepDotSetUserCfgReq(int userId) {
            this.userId = userId;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            return b.putInt(userId);
        }
    }

    /** Days on which the auto start runs; one bit each, Monday = bit 0, bSTA (Saturday) = bit 5. */
    public static class WeekBase {
        public boolean bMON, bTUE, bWED, bTHU, bFRI, bSTA, bSUN;

        byte toByte() {
            boolean[] d = {bMON, bTUE, bWED, bTHU, bFRI, bSTA, bSUN};
            int v = 0;
            // Bit i is set for the i-th day in d, so bMON and bSUN give bits 0 and 6, which is
            // 0x41. Bit 7 is never set.
            for (int i = 0; i < d.length; i++) if (d[i]) v |= 1 << i;
            return (byte) v;
        }
    }

    /**
     * Holds the values SleepDotSetSleepCfgReq writes; week must not be null, because fillBuffer
     * calls toByte on it.
     */
    public static class SleepCfg {
        byte hour, minute;
        short minutes;
        WeekBase week;

        public SleepCfg(byte hour, byte minute, short minutes, WeekBase week) {
            this.hour = hour;
            this.minute = minute;
            this.minutes = minutes;
            this.week = week;
        }
    }

    /** 33 auto start: hour, minute, short duration (min), weekdays */
    public static class SleepDotSetSleepCfgReq extends BasePacket {
        SleepCfg cfg;

        public SleepDotSetSleepCfgReq(SleepCfg cfg) {
            this.cfg = cfg;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // Writes 5 bytes, with the day set packed into the last byte by toByte.
            return b.put(cfg.hour).put(cfg.minute).putShort(cfg.minutes).put(cfg.week.toByte());
        }
    }

    /** 35 alarms: op (1 clear, 4 delete, 5 add, 6 update, 7 reset), count, alarms. */
    public static class SleepDotSetAlarmCfgReq extends BasePacket {
        byte op;
        List<SceneAlarmClock> clocks;

        public SleepDotSetAlarmCfgReq(byte op, List<SceneAlarmClock> clocks) {
            this.op = op;
            this.clocks = clocks;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // A null list writes a count of 0 and no alarms; otherwise each SceneAlarmClock writes
            // its own bytes after the count.
            b.put(op).put((byte) (clocks == null ? 0 : clocks.size()));
            if (clocks != null) for (SceneAlarmClock c : clocks) c.fillBuffer(b);
            return b;
        }
    }

    /** 64: battery / device status */
    public static class SleepDotStatusRsp extends BasePacket {
        public byte status;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            status = b.get();
            return b;
        }
    }

    /** 65: fell asleep / woke up flags */
    public static class SleepDotSleepStatusRsp extends BasePacket {
        public byte sleepStatus, wakeupStatus;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            sleepStatus = b.get();
            wakeupStatus = b.get();
            return b;
        }

        @Override
        public String toString() {
            return "sleepStatus:" + sleepStatus + ",wakeupStatus:" + wakeupStatus;
        }
    }

    /** 66: collecting flag, start time (s) and minutes collected */
    public static class SleepDotCollectStatusRsp extends BasePacket {
        public byte status;
        public int startTime, countTime;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            status = b.get();
            // Reads 9 bytes: the flag byte, then two ints.
            startTime = b.getInt();
            countTime = b.getInt();
            return b;
        }
    }

    /** 67 (502T): temperature and humidity */
    public static class SleepDotEnvironmentRsp extends BasePacket {
        public short temperature, humidity;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            // Both values are read as signed shorts, so negative readings keep their sign.
            temperature = b.getShort();
            humidity = b.getShort();
            return b;
        }
    }

    /** 80: start and end time (s) */
    public static class SleepDotHistoryQueryReq extends BasePacket {
        int start, end;

        public SleepDotHistoryQueryReq(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // Writes 8 bytes: two big-endian ints.
            return b.putInt(start).putInt(end);
        }
    }

    /**
     * Filled by SleepDotHistoryQueryRsp; recordCount holds an unsigned short from 0 to 65535.
     */
    public static class SleepDotHistorySummary {
        public int startTime;
        public int recordCount;
        public byte timeStep;
        public byte stopMode;
    }

    /** count, then per record: int start, short record count, time step, stop mode */
    public static class SleepDotHistoryQueryRsp extends BasePacket {
        public Object responseMsg;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            // The count is read unsigned, so there are 0 to 255 entries of 8 bytes each: a count
            // of 2 reads 16 more bytes, and a count of 0 gives an empty array.
            SleepDotHistorySummary[] s = new SleepDotHistorySummary[b.get() & 0xff];
            for (int i = 0; i < s.length; i++) {
                s[i] = new SleepDotHistorySummary();
                s[i].startTime = b.getInt();
                s[i].recordCount = b.getShort() & 0xffff;
                s[i].timeStep = b.get();
                s[i].stopMode = b.get();
            }
            // responseMsg holds a SleepDotHistorySummary[], which callers must cast.
            responseMsg = s;
            return b;
        }
    }

    /** 81: record set start, offset, count (at most 100) */
    public static class SleepDotHistoryDetailQueryReq extends BasePacket {
        int start;
        short offset;
        byte count;

        public SleepDotHistoryDetailQueryReq(int start, short offset, byte count) {
            this.start = start;
            this.offset = offset;
            this.count = count;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // Writes 7 bytes: int start, short offset, byte count.
            return b.putInt(start).putShort(offset).put(count);
        }
    }

    public static class SleepDotHistoryDetail {
        /**
         * Each field holds one byte read unsigned, 0 to 255.
         */
        public int feature1, feature2, statusFlag;
    }

    /** 502T records add temperature and humidity. */
    public static class SleepDot502THistoryDetail extends SleepDotHistoryDetail {
        public int eTem, eHumidity;
    }

    /**
     * count and record size, then the records: breath, heart, status flag (3 B), and for the
     * 502T also temperature and humidity (5 B).
     */
    public static class SleepDotHistoryDetailQueryRsp extends BasePacket {
        public Object responseMsg;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer b) {
            // n is read unsigned but size is read signed; size gives both the bytes per record and
            // whether the 502T fields are present.
            int n = b.get() & 0xff, size = b.get();
            // With size 5 or more, the array and every element are SleepDot502THistoryDetail, so
            // callers may cast the elements.
            SleepDotHistoryDetail[] d = size >= 5 ? new SleepDot502THistoryDetail[n] : new SleepDotHistoryDetail[n];
            for (int i = 0; i < n; i++) {
                int p = b.position();
                d[i] = size >= 5 ? new SleepDot502THistoryDetail() : new SleepDotHistoryDetail();
                d[i].feature1 = b.get() & 0xff;
                d[i].feature2 = b.get() & 0xff;
                d[i].statusFlag = b.get() & 0xff;
                // eTem keeps its sign while the other bytes are masked unsigned, so temperatures
                // below zero survive.
                if (size >= 5) {
                    ((SleepDot502THistoryDetail) d[i]).eTem = b.get();
                    ((SleepDot502THistoryDetail) d[i]).eHumidity = b.get() & 0xff;
                }
                // Steps to the next record by size rather than by the bytes read, so extra bytes
                // are skipped: with size 6, five bytes are read and one is skipped.
                b.position(p + size);
            }
            responseMsg = d;
            return b;
        }
    }

    /** 82 upgrade summary: short version x100, image size, CRC of description and image */
    public static class SleepDotUpdateSummary extends UpdateSummary {
        /**
         * Sent as the version times 100, so 1.23 goes out as 123.
         */
        short version;
        int size, crcDes, crcBin;

        public SleepDotUpdateSummary(short version, int size, int crcDes, int crcBin) {
            this.version = version;
            this.size = size;
            this.crcDes = crcDes;
            this.crcBin = crcBin;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer b) {
            // Writes 14 bytes: a short, then three ints.
            return b.putShort(version).putInt(size).putInt(crcDes).putInt(crcBin);
        }
    }
}
