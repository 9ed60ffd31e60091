/*
 * Carries one operation's outcome from a manager to its listeners. It holds the operation code,
 * status, result object, sender tag, notice code and device type. It is a plain mutable holder:
 * callers fill it through setters, and isSuccess and getErrorCode both derive from status.
 */
package com.renledex.xiangshui.devicemanager;

/**
 * Result of a device operation. status: 0 ok, 1 time-out, 2 not connected, 3 refused/failed,
 * 6 device offline; type is the operation's code, notifyType the notice code of a post.
 */
public class CallbackData {
    private int type;
    private int status;
    /**
     * Untyped, so a reader must know what each operation type puts here.
     */
    private Object result;
    private String sender;
    private int notifyType;
    private short deviceType;

    /** answer of an operation the device type does not have */
    public static CallbackData noSupportData(String sender, int type) {
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        cd.setType(type);
        // Status 3 marks the unsupported operation as refused, so isSuccess returns false and
        // getErrorCode returns 3, while the result stays null.
        cd.setStatus(3);
        return cd;
    }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    /** the failure code, as the status holds it */
    public int getErrorCode() { return status; }

    public Object getResult() { return result; }

    public void setResult(Object result) { this.result = result; }

    public String getSender() { return sender; }

    public void setSender(String sender) { this.sender = sender; }

    public int getNotifyType() { return notifyType; }

    public void setNotifyType(int notifyType) { this.notifyType = notifyType; }

    public short getDeviceType() { return deviceType; }

    public void setDeviceType(short deviceType) { this.deviceType = deviceType; }

    /**
     * Only status 0 counts as success; every other code, including unlisted ones, is a failure.
     */
    public boolean isSuccess() { return status == 0; }

    @Override
    public String toString() {
        return "CallbackData{type=" + type + ", status=" + status + ", notifyType=" + notifyType
                + ", deviceType=" + deviceType + ", sender=" + sender + ", result=" + result + '}';
    }
}
