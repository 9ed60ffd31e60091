/*
 * Holds the sleep-aid values one device uses in a scene. A new setting starts from these defaults:
 * scene 100, switched on, music on at volume 6, light 30 and 45 minutes of aid. SceneUtils keeps
 * one object per device type in User.sleepHelperConfigs, posts its values as form fields, and
 * rebuilds it into a SleepSceneConfig for the device.
 */
package com.renledex.xiangshui.scenes.bean;

import java.io.Serializable;

/**
 * The scene's sleep-aid setting of a device (server JSON of /pro/scene/device/config); this class
 * is the phone's, SceneConfigNox adds the lamp's aroma.
 */
public class SceneConfigMobile implements Serializable {
    protected long seqid;
    protected int sceneId = 100;
    protected String deviceId;
    protected short deviceType;
    protected int flag = 1;
    protected int musicFlag = 1;
    protected int musicSeqid;
    protected int volum = 6;
    protected int lightIntensity = 30;
    /** "r,g,b" */
    protected String lightRGB;
    protected int lightW;
    /** minutes */
    protected int aidingTime = 45;
    /**
     * Passed on only when the scene's monitor is a monitor device or the phone; otherwise 0 is
     * sent.
     */
    protected int smartStopFlag;

    public long getSeqid() { return seqid; }

    public int getSceneId() { return sceneId; }

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public short getDeviceType() { return deviceType; }

    public void setDeviceType(short deviceType) { this.deviceType = deviceType; }

    public int getFlag() { return flag; }

    public int getMusicFlag() { return musicFlag; }

    public void setMusicFlag(int musicFlag) { this.musicFlag = musicFlag; }

    public int getMusicSeqid() { return musicSeqid; }

    /**
     * Has a different name from the field. configParams sends it under the key "volum".
     */
    public int getVolume() { return volum; }

    public int getLightIntensity() { return lightIntensity; }

    public void setLightIntensity(int lightIntensity) { this.lightIntensity = lightIntensity; }

    public String getLightRGB() { return lightRGB; }

    public void setLightRGB(String lightRGB) { this.lightRGB = lightRGB; }

    public int getLightW() { return lightW; }

    public int getAidingTime() { return aidingTime; }

    public void setAidingTime(int aidingTime) { this.aidingTime = aidingTime; }

    public int getSmartStopFlag() { return smartStopFlag; }

    public void setSmartStopFlag(int smartStopFlag) { this.smartStopFlag = smartStopFlag; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{deviceType=" + deviceType + ", deviceId=" + deviceId + ", music=" + musicFlag + "/"
                + musicSeqid + ", volum=" + volum + ", light=" + lightIntensity + " " + lightRGB + ", aidingTime=" + aidingTime
                + ", smartStop=" + smartStopFlag + '}';
    }
}
