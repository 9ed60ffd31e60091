/*
 * A Nox 2 manager that always uses BLE. getInstance forces BLE on every lookup, and
 * connectDevice() goes through connectDevice(ConnectType) with BLE, so the inherited TCP path is
 * never taken.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;

import com.renledex.xiangshui.utils.Constants;

/**
 * Nox 2 over BLE only: the Nox2W protocol with the connect type forced to BLE.
 */
public class Nox2BManager extends Nox2WManager {
    private static Nox2BManager sManager;

    protected Nox2BManager(Context context) {
        super(context);
    }

    static synchronized Nox2BManager getInstance(Context context) {
        if (sManager == null) sManager = new Nox2BManager(context);
        // The UUIDs and the BLE type are applied on every lookup, not only when the instance is
        // first created.
        sManager.initUUID(Constants.UUID_SLEEPACE_WRITE_SERVICE, Constants.UUID_SLEEPACE_NOTIFY_SERVICE,
                Constants.UUID_SLEEPACE_WRITE_CHARACTER, Constants.UUID_SLEEPACE_NOTIFY_CHARACTER);
        sManager.mConnectType = DeviceManager.ConnectType.BLE;
        return sManager;
    }

    @Override
    public void release() {
        super.release();
        // Only this class's singleton is cleared. Nox2WManager.release clears its own only when it
        // is this very object, so a next getInstance builds a fresh Nox2BManager and leaves the
        // Wi-Fi one alone.
        sManager = null;
    }

    @Override
    public synchronized void connectDevice() {
        connectDevice(DeviceManager.ConnectType.BLE);
    }
}
