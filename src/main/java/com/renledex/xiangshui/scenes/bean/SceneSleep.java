/*
 * The constructor fixes sceneId, and SceneUtils.setScenes builds this subclass for that id.
 */
package com.renledex.xiangshui.scenes.bean;

/** The sleep scene (id 100). */
public class SceneSleep extends SceneBase {
    public static final int SCENE_ID = 100;

    public SceneSleep() {
        sceneId = SCENE_ID;
    }
}
