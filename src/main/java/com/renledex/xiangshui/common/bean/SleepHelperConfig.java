/*
 * Plain public fields only; the light colour is split into R, G, B and W channels, and musicId is
 * a short.
 */
package com.renledex.xiangshui.common.bean;

/**
 * 场景中的助眠配置（灯光、音乐、音量与持续时间）。
 */
public class SleepHelperConfig {
    public int enable;
    public int musicFlag;
    public short musicId;
    public int volume;
    public int light;
    public int continueTime;
    public int lightR;
    public int lightG;
    public int lightB;
    public int lightW;
}
