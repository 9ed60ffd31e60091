/*
 * Declares the alarm operations a device manager adds on top of IDeviceManager: add, update or
 * delete one SceneAlarmClock, reset the whole list, or clear it.
 */
package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;

import java.util.List;

/** A device that keeps and rings alarms. Results: 5001 add, 5002 update, 5003 delete. */
public interface IAlarmManager extends IDeviceManager {
    void alarmAdd(SceneAlarmClock clock);

    void alarmUpdate(SceneAlarmClock clock);

    void alarmDelete(SceneAlarmClock clock);

    /** replaces all alarms of the device */
    void alarmReset(List<SceneAlarmClock> clocks);

    void alarmClear();
}
