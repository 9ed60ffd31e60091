/*
 * Declares monitoring on top of alarms: collection start and stop, real-time and raw data views,
 * history download, auto-start and status queries. Each Syn variant returns a boolean outcome,
 * while its plain counterpart returns nothing and leaves the result to callbacks.
 */
package com.renledex.xiangshui.devicemanager.interfs;

import android.os.Handler;

import com.renledex.xiangshui.devicemanager.AutoStartClock;

/**
 * A sleep monitor (or a device relaying one). Results: 10002 collect status, 10003/10004 collect
 * start/stop, 10005/10006 real-time view on/off, 10007 power, 10008 work mode, 10011 environment.
 */
public interface IMonitorManager extends IAlarmManager {
    void collectStart();

    boolean collectStartSyn();

    void collectStop();

    boolean collectStopSyn();

    void collectStatusGet();

    void realDataView();

    boolean realDataViewSyn();

    void realDataStopView();

    boolean realDataStopViewSyn();

    void startSeeRawData();

    void stopSeeRawData();

    /** reports of [start, end] (s); progress and result go to the handler */
    void downHistory(int start, int end, Handler handler);

    void setAutoStartAsy(AutoStartClock clock);

    void powerGet();

    void workModeGet();

    void environmentDataGet();
}
