/*
 * Scene configuration that adds a small night light to the base scene, compares both parts for
 * equality and writes them into a ByteBuffer.
 */
package com.renledex.xiangshui.devicemanager.socket.nox;

import com.renledex.xiangshui.devicemanager.SceneConfig;

import java.nio.ByteBuffer;

public class NoxLightingSceneConfig extends SceneConfig {
    public NoxLight smallNightLight;

    @Override
    public boolean equals(Object o) {
        if( null == o || !(o instanceof NoxLightingSceneConfig)){
            return false;
        }
        if(!super.equals(o)){
            return false;
        }
        NoxLightingSceneConfig config = (NoxLightingSceneConfig)o;

        // Two configs without a smallNightLight count as equal.
        return config.smallNightLight == null ? smallNightLight == null : config.smallNightLight.equals(smallNightLight);
    }

    @Override
    public String toString() {
        return super.toString() + ",smallNightLight=" + smallNightLight;
    }

    /**
     * Layout: sceneId (8 bytes), enable, sceneType, then the light block (brightness, mode, 2-byte
     * time) and the night-light block (flag, brightness, mode, start hour, start minute, 2-byte
     * time), each only when present. With both absent the scene takes 10 bytes; absent blocks
     * leave no placeholder. The buffer must have room, or put throws BufferOverflowException.
     */
    @Override
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        buffer.putLong(sceneId);
        buffer.put(enable);
        buffer.put(sceneType);
        if(null != light) {
            buffer.put(light.brightness);
            light.fillLightMode(buffer);
            buffer.putShort(light.getContinueTime());
        }
        if(null != smallNightLight) {
            buffer.put(smallNightLight.lightFlag);
            buffer.put(smallNightLight.brightness);
            smallNightLight.fillLightMode(buffer);
            buffer.put(smallNightLight.startHour);
            buffer.put(smallNightLight.startMinute);
            buffer.putShort(smallNightLight.getContinueTime());
        }
        return buffer;
    }
}
