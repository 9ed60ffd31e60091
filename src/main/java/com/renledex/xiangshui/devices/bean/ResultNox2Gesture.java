/*
 * Adds the gesture settings as data, while status and message come from ResultCommon.
 */
package com.renledex.xiangshui.devices.bean;

import com.renledex.xiangshui.common.bean.ResultCommon;

/** Server answer of the gesture settings query. */
public class ResultNox2Gesture extends ResultCommon {
    private Nox2Gesture data;

    public Nox2Gesture getData() {
        return data;
    }
}
