/*
 * Records which device fills each of a scene's three roles (monitor, sleep aid and alarm) as an id
 * and a type. Every role starts empty, with the id "" and the type NONE. SceneUtils builds these
 * objects with Gson from the server's scene JSON and writes them back for the phone's copy, so the
 * private field names are the JSON keys.
 */
package com.renledex.xiangshui.scenes.bean;

import java.io.Serializable;

/**
 * A scene of the user (server JSON of /pro/scene/info): which device monitors, which helps to sleep
 * and which rings the alarms. A device is named by id and type; the phone is type -1 with the
 * user id as its id, and type 20000 is "none".
 */
public class SceneBase implements Serializable {
    /**
     * Marks an empty role. hasDevice never matches it, so an empty role is never reported as a
     * device.
     */
    public static final short NONE = 20000;

    public int sceneId;
    public String sceneName;
    private String monitorDeviceId = "";
    private short monitorDeviceType = NONE;
    private String sleepAidDeviceId = "";
    private short sleepAidDeviceType = NONE;
    private String alarmDeviceId = "";
    private short alarmDeviceType = NONE;

    /**
     * Sets the id and the type together. Nothing checks that they name the same device.
     */
    public void changeMonitorDevice(String id, short type) {
        monitorDeviceId = id;
        monitorDeviceType = type;
    }

    public void removeMonitorDevice() {
        changeMonitorDevice("", NONE);
    }

    public void changeSleepAidDevice(String id, short type) {
        sleepAidDeviceId = id;
        sleepAidDeviceType = type;
    }

    public void changeAlarmDevice(String id, short type) {
        alarmDeviceId = id;
        alarmDeviceType = type;
    }

    public void removeAlarmDevice() {
        changeAlarmDevice("", NONE);
    }

    public String getMonitorDeviceId() { return monitorDeviceId; }

    public short getMonitorDeviceType() { return monitorDeviceType; }

    public String getSleepAidDeviceId() { return sleepAidDeviceId; }

    public short getSleepAidDeviceType() { return sleepAidDeviceType; }

    public short getAlarmDeviceType() { return alarmDeviceType; }

    /** whether the device type has a role in the scene */
    public boolean hasDevice(short type) {
        // Example: with the monitor type NONE, hasDevice(NONE) is false even though it equals
        // monitorDeviceType.
        return type != NONE && (type == monitorDeviceType || type == sleepAidDeviceType || type == alarmDeviceType);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + sceneId + ", monitor=" + monitorDeviceType + "/" + monitorDeviceId
                + ", sleepAid=" + sleepAidDeviceType + "/" + sleepAidDeviceId + ", alarm=" + alarmDeviceType + "/" + alarmDeviceId + '}';
    }
}
