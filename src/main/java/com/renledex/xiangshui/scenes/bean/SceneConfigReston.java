/*
 * Adds the scene, sub-scene, device and user ids onto the inherited auto-start clock. It also
 * gives setters for the inherited start time, switch and weekday, so a caller can fill the window
 * field by field.
 */
package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.devicemanager.AutoStartClock;

/** The scene's auto-monitor window of a heart/breath monitor (server JSON /pro/scene/config/reston). */
public class SceneConfigReston extends AutoStartClock {
    public int sceneId;
    public int sceneSubId;
    public String deviceId;
    public int userId;

    public void setSceneId(int sceneId) { this.sceneId = sceneId; }

    public void setSceneSubId(int sceneSubId) { this.sceneSubId = sceneSubId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public void setDeviceType(short deviceType) { this.deviceType = deviceType; }

    public void setUserId(int userId) { this.userId = userId; }

    /**
     * These setters only assign. Nothing keeps the hour in 0..23 or the minute in 0..59.
     */
    public void setStartHour(int startHour) { this.startHour = startHour; }

    public void setStartMinute(int startMinute) { this.startMinute = startMinute; }

    public void setFlag(int flag) { this.flag = flag; }

    public void setWeekday(int weekday) { this.weekday = weekday; }
}
