/*
 * Extends the scene setting with the sleep-aid options and appends four bytes for them after the
 * base layout. equals and hashCode come from SceneConfig, so these extra fields never affect
 * equality.
 */
package com.renledex.xiangshui.devicemanager;

import com.renledex.xiangshui.devicemanager.interfs.INoxManager;

import java.nio.ByteBuffer;

/** The sleep scene's sleep-aid setting: light and music, how long, smart stop and aroma. */
public class SleepSceneConfig extends SceneConfig {
    /** 1 = the sleep aid stops when the user falls asleep */
    public byte sleepAidSmartFlag;
    /** minutes the sleep aid runs */
    public byte sleepAidCountTime = 45;
    /** 1 = aroma with the sleep aid */
    public byte aromaFlag;
    /**
     * Defaults to the COMMON speed, whose byte is written last.
     */
    public INoxManager.AromatherapySpeed aromatherapySpeed = INoxManager.AromatherapySpeed.COMMON;

    /** SceneConfig's bytes | smart flag | minutes | aroma flag | aroma speed */
    @Override
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        // The base bytes go first, so the four extra bytes always follow the light and music
        // blocks when those are set.
        super.fillBuffer(buffer);
        buffer.put(sleepAidSmartFlag);
        buffer.put(sleepAidCountTime);
        buffer.put(aromaFlag);
        // A null speed is written as 0, so the layout keeps its length.
        buffer.put(aromatherapySpeed == null ? 0 : aromatherapySpeed.value);
        return buffer;
    }

    @Override
    public String toString() {
        return super.toString() + ", smart=" + sleepAidSmartFlag + ", minutes=" + sleepAidCountTime + ", aroma=" + aromaFlag
                + "/" + aromatherapySpeed + '}';
    }
}
