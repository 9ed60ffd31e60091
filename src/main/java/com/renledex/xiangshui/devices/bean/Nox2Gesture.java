/*
 * Bean filled from the server's gesture settings: one item each for wave and hover, plus a list of
 * colour items. It implements Serializable, so it can be stored or passed as a serialized object.
 */
package com.renledex.xiangshui.devices.bean;

import java.io.Serializable;
import java.util.List;

/** Gesture settings of a Nox 2 as the server keeps them: wave, hover and the gesture colours. */
public class Nox2Gesture implements Serializable {
    private Nox2GestureItem wave;
    private Nox2GestureItem hover;
    private List<Nox2GestureItem> color;

    public Nox2GestureItem getWave() {
        return wave;
    }

    public void setWave(Nox2GestureItem wave) {
        this.wave = wave;
    }

    public Nox2GestureItem getHover() {
        return hover;
    }

    public void setHover(Nox2GestureItem hover) {
        this.hover = hover;
    }

    public List<Nox2GestureItem> getColor() {
        return color;
    }
}
