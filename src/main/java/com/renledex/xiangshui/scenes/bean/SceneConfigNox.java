package com.renledex.xiangshui.scenes.bean;

/** The scene's sleep-aid setting of a Nox; the aroma lamps add their aroma. */
public class SceneConfigNox extends SceneConfigMobile {
    protected int aromaFlag;
    protected int aromaSpeed;

    public int getAromaFlag() { return aromaFlag; }

    public void setAromaFlag(int aromaFlag) { this.aromaFlag = aromaFlag; }

    public int getAromaSpeed() { return aromaSpeed; }

    public void setAromaSpeed(int aromaSpeed) { this.aromaSpeed = aromaSpeed; }

    @Override
    public String toString() {
        return super.toString() + "{aroma=" + aromaFlag + "/" + aromaSpeed + '}';
    }
}
