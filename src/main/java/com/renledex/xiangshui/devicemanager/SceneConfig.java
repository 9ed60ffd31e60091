/*
 * Holds a scene's sleep-aid setting and writes it into a byte buffer for the device, adding the
 * light and music blocks only when they are set. Equality covers the scene id, enable flag, type
 * and light. hashCode uses only the id and type, so equal configs always share a hash.
 */
package com.renledex.xiangshui.devicemanager;

import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;

import java.io.Serializable;
import java.nio.ByteBuffer;

/** A scene's setting for a sleep-aid device: which scene, whether on, its light and music. */
public class SceneConfig implements Serializable {
    public long sceneId;
    /** id of this setting at the server */
    public long seqId;
    /**
     * New configs start enabled.
     */
    public byte enable = 1;
    public byte sceneType;
    public NoxLight light;
    public Music music;

    /**
     * long sceneId | enable | sceneType | [light: flag | brightness | mode r g b w | short minutes]
     * | [music: open flag | volume | Music.fillBuffer] (each block only when set)
     */
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        // A fixed ten-byte head: eight bytes for the id, then one each for enable and type. Scene
        // 3, enabled, type 0 gives 00 00 00 00 00 00 00 03 01 00 in a big-endian buffer.
        buffer.putLong(sceneId);
        buffer.put(enable);
        buffer.put(sceneType);
        // No length or presence marker is written, so a reader has to know from elsewhere whether
        // a light block or a music block follows.
        if (light != null) {
            buffer.put(light.lightFlag);
            buffer.put(light.brightness);
            light.fillLightMode(buffer);
            buffer.putShort(light.getContinueTime());
        }
        if (music != null) {
            buffer.put(music.musicOpenFlag);
            buffer.put(music.voloume);
            music.fillBuffer(buffer);
        }
        return buffer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SceneConfig)) return false;
        SceneConfig c = (SceneConfig) o;
        // music and seqId are left out, so two configs that differ only in those fields compare
        // equal.
        return sceneId == c.sceneId && enable == c.enable && sceneType == c.sceneType
                && (light == null ? c.light == null : light.equals(c.light));
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits of the id; both fields also take part in equals, so equal
        // objects always hash alike.
        return (int) sceneId * 31 + sceneType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{sceneId=" + sceneId + ", enable=" + enable + ", sceneType=" + sceneType
                + ", light=" + light + ", music=" + music;
    }
}
