/*
 * Adds the scene, sub-scene, device and user it belongs to onto the inherited auto-start clock.
 * setDeviceType writes the deviceType field declared by AutoStartClock.
 */
package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.devicemanager.AutoStartClock;

/** The scene's sleep window of a sleep dot (server JSON /pro/scene/config/milky). */
public class SceneConfigMilky extends AutoStartClock {
    public int sceneId;
    public int sceneSubId;
    public String deviceId;
    public int userId;

    public void setSceneId(int sceneId) { this.sceneId = sceneId; }

    public void setSceneSubId(int sceneSubId) { this.sceneSubId = sceneSubId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public void setDeviceType(short deviceType) { this.deviceType = deviceType; }

    public void setUserId(int userId) { this.userId = userId; }
}
