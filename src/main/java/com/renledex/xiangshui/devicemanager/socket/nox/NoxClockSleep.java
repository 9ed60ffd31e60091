/*
 * Holds the clock-sleep switch and its window as public bytes. isSame compares them field by
 * field, and clone makes a copy that is complete because every field is a primitive.
 */
package com.renledex.xiangshui.devicemanager.socket.nox;

import java.io.Serializable;

/** The Nox's clock sleep: its display sleeps between start and end. */
public class NoxClockSleep implements Serializable, Cloneable {
    public boolean isClockSleep;
    public byte startHour, startMinute, endHour, endMinute;

    /** same on/off and window */
    public static boolean isSame(NoxClockSleep a, NoxClockSleep b) {
        // Two nulls count as the same; null and non-null do not.
        if (a == null || b == null) return a == b;
        return a.isClockSleep == b.isClockSleep && a.startHour == b.startHour && a.startMinute == b.startMinute
                && a.endHour == b.endHour && a.endMinute == b.endMinute;
    }

    @Override
    public NoxClockSleep clone() throws CloneNotSupportedException {
        // The class implements Cloneable, so super.clone does not throw here despite the declared
        // exception.
        return (NoxClockSleep) super.clone();
    }

    @Override
    public String toString() {
        return "NoxClockSleep{on=" + isClockSleep + ", " + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute + '}';
    }
}
