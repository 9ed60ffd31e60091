/*
 * Builds a short ASCII command for one side, L or R: 'S', the side letter, a command character, an
 * optional three-digit parameter and a line feed. fillPacket writes the whole frame into the
 * inherited buffer once per packet; the DataPacket overrides don't take part.
 */
package com.renledex.xiangshui.devicemanager.ble.ahb;

import com.renledex.xiangshui.devicemanager.ble.DataPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class AHBMattressPacket extends DataPacket {
    public static final byte HEAD = 'S';

    /**
     * Seven bytes fits the longest frame, three header bytes, three digits and the line feed;
     * without a parameter only four bytes are written.
     */
    public AHBMattressPacket() {
        buffer = ByteBuffer.allocate(7);
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    public AHBMattressPacket(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    @Override
    public boolean check(ByteBuffer buffer) {
        return false;
    }

    @Override
    public boolean parse(ByteBuffer buffer) {
        return false;
    }

    @Override
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        return null;
    }

    @Override
    public ByteBuffer parseBuffer(ByteBuffer buffer) {
        return null;
    }

    public void fillPacket(byte msgType, Side side) {
        // -1 marks no parameter, so the frame is just 'S', side, command and line feed.
        fillPacket(msgType, side, -1);
    }

    /**
     * A non-negative value is reduced modulo 1000 and zero-padded: 5 becomes "005" and 1234
     * becomes "234"; any negative value writes no digits.
     */
    public void fillPacket(byte msgType, Side side, int value) {
        buffer.put(HEAD);
        buffer.put(side.value);
        buffer.put(msgType);
        // optional parameter as three zero-padded ASCII digits
        if (value >= 0) {
            // The root locale keeps the digits ASCII, so the frame matches the fixed layout.
            this.buffer.put(String.format(Locale.ROOT, "%03d", value % 1000).getBytes());
        }
        // A line feed ends every frame.
        buffer.put((byte) 0x0A);
    }

    @Override
    public boolean fill(byte head, byte type) {
        return false;
    }

    /**
     * Supplies the ASCII byte written second in every frame.
     */
    public enum Side {
        LEFT((byte) 'L'),
        RIGHT((byte) 'R');
        private byte value;

        Side (byte value) {
            this.value = value;
        }
    }

    public static class PacketMsgType {
        public static final byte MSG_SET_MEMORY = 'c';       //参数为数据，需要补0
        public static final byte MSG_SET_PRESSURE = 'b';  //送风泄气 参数为vol
        public static final byte MSG_ADJUST_ZERO = 'a';

        public static final byte MSG_CHECK_MEMORY = '1';
        public static final byte MSG_CHECK_PRESSURE = '2';    //查询压力值
        public static final byte MSG_INFLATE = '3';   //可调充气  无参数
        public static final byte MSG_DEFLATE = '4';  //可调泄气 无参数
        public static final byte MSG_RUNFORMEMORY = '5';      //以记忆的状态充放气
        public static final byte MSG_SELFADAPT = '6';  //自动设置
        public static final byte MSG_SAVE_MEMORY = '7';
        public static final byte MSG_REINFLATE = '8';  //充气到设定值
        public static final byte MSG_STOP = '9';             //停止
    }
}
