/*
 * Groups request payloads that each write their fields into a caller-supplied buffer at its
 * current position and return that same buffer. The buffer needs room for the longest case of each
 * request; three of them begin with a constant 1 byte ahead of their fields.
 */
package com.renledex.xiangshui.devicemanager.ble.noxsa;

import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.util.List;

public class NoxSAWPacket extends Nox2Packet {

    public static class OneKeyPerationReq extends DataPacket.BasePacket {
        boolean isStart;
        INoxManager.SleepAidCtrlMode mode;
        INoxManager.AromatherapySpeed speed;
        NoxLight light;

        public OneKeyPerationReq(boolean isStart, INoxManager.SleepAidCtrlMode mode,
                                 INoxManager.AromatherapySpeed speed, NoxLight noxLight) {
            this.isStart = isStart;
            this.mode = mode;
            this.speed = speed;
            this.light = noxLight;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // The mode fills the high nibble and the start flag the low bit, so mode value 2 with
            // isStart true gives 0x21; mode bits above the fourth are dropped, and a null mode
            // throws NullPointerException.
            buffer.put((byte) (((this.mode.value << 4) & 0xF0) | (isStart ? 1 : 0)));
            // 开启一键助眠需要传入助眠模式 香薰速度 和 灯光设置
            if (isStart && speed != null && light != null) {
                buffer.put(speed.value);
                buffer.put(light.brightness);
                light.fillLightMode(buffer);
            }
            // When stopping, or if speed or light is null, the payload is that single byte.
            return buffer;
        }
    }

    public static class AromatherapyTimerReq extends DataPacket.BasePacket {
        public INoxManager.AromatherapyTimeCmd cmd;
        public List<AromathrapyTimer> timers;

        public AromatherapyTimerReq(INoxManager.AromatherapyTimeCmd cmd, List<AromathrapyTimer> timers) {
            this.cmd = cmd;
            this.timers = timers;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put((byte)1);
            buffer.put(cmd.value);
            // List commands write a count byte, then 15 bytes per timer, so two timers take 1 + 1
            // + 1 + 30 = 33 bytes; the count is one byte, so 256 timers would be sent as 0.
            if (cmd == INoxManager.AromatherapyTimeCmd.ADD_LIST || cmd == INoxManager.AromatherapyTimeCmd.UPDATE_LIST) {
                if (timers != null && timers.size() != 0) {
                    buffer.put((byte) timers.size());
                    for (AromathrapyTimer timer : timers) {
                        timer.fillbuffer(buffer);
                    }
                } else {
                    // This throws after the two leading bytes are already in the buffer, so the
                    // buffer's position has moved.
                    throw new RuntimeException("指令" + cmd + "要求timers参数必须传入至少一个数据");
                }
            } else if (cmd == INoxManager.AromatherapyTimeCmd.DELETE_ONE || cmd == INoxManager.AromatherapyTimeCmd.ENABLE_ONE || cmd == INoxManager.AromatherapyTimeCmd.DISABLE_ONE){
                if (timers != null && timers.size() > 0) {
                    buffer.putLong(timers.get(0).seqId);
                } else {
                    throw new RuntimeException("指令" + cmd + "要求timers参数必须传入一个数据");
                }
            }

            // Any other command sends just the two leading bytes and ignores timers.
            return buffer;
        }
    }

    public static class SleepAidOperationReq extends DataPacket.BasePacket {
        public byte operation;
        public byte lightControl;
        public byte musicControl;
        public byte aromaFlag;

        /**
         * Leaves all four bytes at 0.
         */
        public SleepAidOperationReq() {

        }

        public SleepAidOperationReq(byte operation, byte lightControl, byte musicControl, byte aromaFlag) {
            this.operation = operation;
            this.lightControl = lightControl;
            this.musicControl = musicControl;
            this.aromaFlag = aromaFlag;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(operation);
            buffer.put(lightControl);
            buffer.put(musicControl);
            buffer.put(aromaFlag);
            return buffer;
        }
    }

    public static class LightNightReq extends DataPacket.BasePacket {
        NoxLight light;

        public LightNightReq(NoxLight light) {
            // Rejecting null here lets fillBuffer use light without a check.
            if (light != null) {
                this.light = light;
            } else {
                throw new RuntimeException("LightNightReq 灯光参数为空，无法初始化");
            }
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put((byte)0x01);
            buffer.put(light.brightness);
            buffer.put(light.r);
            buffer.put(light.g);
            buffer.put(light.b);
            buffer.put(light.w);
            // The continue time goes out as two bytes in the buffer's byte order, after the flag
            // and the five light values.
            buffer.putShort(light.getContinueTime());
            return  buffer;
        }
    }

    public static class NetSetReq extends DataPacket.BasePacket {
        public INoxManager.ServerNetType type;
        public String ip;
        public short port;
        public String httpHost;

        public NetSetReq(INoxManager.ServerNetType type, String ip, short port, String httpHost) {
            this.type = type;
            this.ip = ip;
            this.port = port;
            this.httpHost = httpHost;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(((byte)1));
            buffer.put(type.value);
            // ip and httpHost pass through the ByteUtils helpers and are written as those return
            // them, with the port between them.
            buffer.put(ByteUtils.to32Bytes(ByteUtils.str2Byte(ip)));
            // The port is a short, so a port such as 40000 must be cast and is held as -25536,
            // whose bits 0x9C40 are what get written.
            buffer.putShort(port);
            buffer.put(ByteUtils.to64Bytes(ByteUtils.str2Byte(httpHost)));
            return buffer;
        }
    }
}
