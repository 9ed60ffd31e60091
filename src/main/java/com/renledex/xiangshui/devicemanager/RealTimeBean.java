/*
 * Holds one real-time reading from a monitor, built either field by field through setters or
 * decoded from four relayed bytes by byte2RealTimeBean. That decoder fills only the state, status
 * and both rates. Every other field can be set only through its setter and stays 0 unless set.
 */
package com.renledex.xiangshui.devicemanager;

import java.nio.ByteBuffer;

/** One real-time sample of a monitor: rates, state, sleep/wake flags, raw and environment values. */
public class RealTimeBean {
    /**
     * The decoder widens this value to short so that values 0 to 255 stay positive.
     */
    private short deviceState;
    /** body state; 5 = no body, 0xff = device off line */
    private byte status;
    private short heartRate;
    private short breathRate;
    private int wakeFlag;
    private int sleepFlag;
    private int eWet;
    private int eTemp;
    private int heartRaw;
    private int breathRaw;
    private int raw;

    /** a sample relayed by the Nox: deviceState | status | heartRate | breathRate, one byte each */
    public static RealTimeBean byte2RealTimeBean(ByteBuffer buffer) {
        // Consumes exactly four bytes from the buffer's current position and advances it; fewer
        // remaining bytes raise BufferUnderflowException.
        RealTimeBean bean = new RealTimeBean();
        // Masking with 0xff reads the byte as unsigned, so 0xC8 becomes 200 rather than -56; both
        // rates are read the same way.
        bean.deviceState = (short) (buffer.get() & 0xff);
        // Status is kept as a signed byte, so the off-line value 0xff reads back as -1 from
        // getStatus.
        bean.status = buffer.get();
        bean.heartRate = (short) (buffer.get() & 0xff);
        bean.breathRate = (short) (buffer.get() & 0xff);
        return bean;
    }

    public short getDeviceState() { return deviceState; }

    public void setDeviceState(short deviceState) { this.deviceState = deviceState; }

    public byte getStatus() { return status; }

    public void setStatus(byte status) { this.status = status; }

    public short getHeartRate() { return heartRate; }

    public void setHeartRate(short heartRate) { this.heartRate = heartRate; }

    public short getBreathRate() { return breathRate; }

    public void setBreathRate(short breathRate) { this.breathRate = breathRate; }

    public int getWakeFlag() { return wakeFlag; }

    public void setWakeFlag(int wakeFlag) { this.wakeFlag = wakeFlag; }

    public int getSleepFlag() { return sleepFlag; }

    public void setSleepFlag(int sleepFlag) { this.sleepFlag = sleepFlag; }

    public void seteWet(int eWet) { this.eWet = eWet; }

    public void seteTemp(int eTemp) { this.eTemp = eTemp; }

    public int getHeartRaw() { return heartRaw; }

    public void setHeartRaw(int heartRaw) { this.heartRaw = heartRaw; }

    public int getBreathRaw() { return breathRaw; }

    public void setBreathRaw(int breathRaw) { this.breathRaw = breathRaw; }

    public int getRaw() { return raw; }

    public void setRaw(int raw) { this.raw = raw; }

    @Override
    public String toString() {
        // Leaves out the environment and raw values.
        return "RealTimeBean{state=" + deviceState + ", status=" + status + ", heart=" + heartRate + ", breath=" + breathRate
                + ", sleep=" + sleepFlag + ", wake=" + wakeFlag + '}';
    }
}
