/*
 * Manages the pillow device entirely through RestonManager's behaviour. getInstance creates one
 * instance and reapplies the write/notify service and characteristic UUIDs on every call. release
 * drops the instance so a later getInstance builds a new one.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;

import com.renledex.xiangshui.utils.Constants;

public class PillowManager extends RestonManager {
    private PillowManager(Context context) {
        super(context);
    }


    private static PillowManager sManager;

    static synchronized PillowManager getInstance(Context context) {
        if (sManager == null)
            sManager = new PillowManager(context);
        sManager.initUUID(Constants.UUID_SLEEPACE_WRITE_SERVICE, Constants.UUID_SLEEPACE_NOTIFY_SERVICE,
                Constants.UUID_SLEEPACE_WRITE_CHARACTER, Constants.UUID_SLEEPACE_NOTIFY_CHARACTER);
        return sManager;
    }

    @Override
    public void release() {
        super.release();
        sManager = null;
    }


}
