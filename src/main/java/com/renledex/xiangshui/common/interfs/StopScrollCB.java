/*
 * Declares a callback for a stop-scroll flag, plus resumed-state methods and an integer getter.
 */
package com.renledex.xiangshui.common.interfs;

public interface StopScrollCB {
    public void stopScrollCB(boolean stopScroll);

    public boolean getResumed();

    public void onResumed();

    public int getInitSetData();
}
