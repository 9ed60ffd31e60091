/*
 * Adds the aroma switch and speed to the sleep-aid setting. SceneUtils uses this class for Nox
 * types, posts both aroma values only for the aroma lamps, and passes them to the device in
 * getSleepSceneConfig.
 */
package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.devicemanager.interfs.INoxManager;

/** The scene's sleep-aid setting of a Nox; the aroma lamps add their aroma. */
public class SceneConfigNox extends SceneConfigMobile {
    protected int aromaFlag;
    /** the speed the aroma starts with until one is saved: COMMON, as in SleepSceneConfig */
    protected int aromaSpeed = INoxManager.AromatherapySpeed.COMMON.value;

    public int getAromaFlag() { return aromaFlag; }

    public void setAromaFlag(int aromaFlag) { this.aromaFlag = aromaFlag; }

    /**
     * getSleepSceneConfig casts it to a byte and converts it with AromatherapySpeed.fromValue.
     */
    public int getAromaSpeed() { return aromaSpeed; }

    public void setAromaSpeed(int aromaSpeed) { this.aromaSpeed = aromaSpeed; }

    @Override
    public String toString() {
        return super.toString() + "{aroma=" + aromaFlag + "/" + aromaSpeed + '}';
    }
}
