/*
 * Abstract listener with two hooks: one for changes in a manager's link state, and one for the
 * outcome of a device operation carried in a CallbackData.
 */
package com.renledex.xiangshui.devicemanager;

import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;

/**
 * Listener registered on a manager; called on the manager's worker threads.
 * sender is the tag of the screen that registered last on that manager.
 */
public abstract class BaseCallback {
    public abstract void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state);

    public abstract void onDataCallback(CallbackData cd);
}
