/*
 * Keeps one device, its link state and the screens' callbacks for a manager, and maps a device's
 * type to the single manager for that type. getManager picks the subclass singleton, then hands it
 * the given device only when the type or id differ, so looking up the same device again keeps what
 * the manager already holds. Screens register a callback with a sender tag; results and state
 * changes go to a copy of the callback set taken under the lock, so a callback may register or
 * unregister while it is being notified. release forgets the callbacks and marks the link as
 * disconnected, and each subclass closes its own link.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the device managers: the device, the link state and the registered callbacks, and the
 * factory that gives each device type its (single) manager.
 */
public abstract class DeviceManager implements IDeviceManager {
    /**
     * Chooses the transport; connectDevice(ConnectType) stores it before calling the no-argument
     * connectDevice, which is left to the subclasses and reads this field.
     */
    public enum ConnectType {TCP, BLE}

    /** shared by all managers; requests block on it while they wait for the device */
    protected static final ExecutorService sTheadExecutor = Executors.newCachedThreadPool();

    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected Device device;
    /** tag of the screen that registered last; put in every result and state change */
    protected String sender;
    protected CONNECTION_STATE mConnectionState = CONNECTION_STATE.DISCONNECT;
    public ConnectType mConnectType = ConnectType.TCP;
    /**
     * Key is the callback and value its sender tag. The insertion order lets unRegistCallBack fall
     * back to the most recent remaining registration. Putting an already registered callback again
     * keeps its old position but still updates its tag.
     */
    private final LinkedHashMap<BaseCallback, String> mCallbacks = new LinkedHashMap<BaseCallback, String>();

    protected DeviceManager() {
        mContext = SleepaceApplication.getInstance();
    }

    protected DeviceManager(Context context) {
        // Managers are singletons, so they hold the application context rather than the screen
        // that asked for them. The context itself is used only when getApplicationContext returns
        // null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The manager of the device's type with the device set, or null for a type without one. */
    public static DeviceManager getManager(Context context, Device device) {
        if (device == null) return null;
        short t = device.deviceType;
        DeviceManager m;
        // Exact type checks come before the broad DeviceType predicates (22 before isReston, 17
        // before isSleepDot). This way a type that a broader predicate would also match still gets
        // its own manager, so keep that order when adding types.
        if (DeviceType.isPhone(t)) m = AppManager.getInstance(context);
        else if (t == 2) m = NoxManager.getInstance(context);
        else if (t == 11) m = Nox2BManager.getInstance(context);
        else if (t == 12) m = Nox2WManager.getInstance(context);
        else if (t == 23) m = NoxSAWManager.getInstance(context);
        else if (t == 24) m = NoxSABManager.getInstance(context);
        else if (DeviceType.isPillow(t)) m = PillowManager.getInstance(context);
        else if (t == 22) m = RestonZ4Manager.getInstance(context);
        else if (DeviceType.isReston(t)) m = RestonManager.getInstance(context);
        else if (t == 17) m = SleepDot502TManager.getInstance(context);
        else if (DeviceType.isSleepDot(t)) m = SleepDotManager.getInstance(context);
        else if (DeviceType.isAHBBase(t)) m = AHBBaseManager.getInstance(context);
        else if (DeviceType.isAHBMattress(t)) m = AHBMattressManager.getInstance(context);
        else if (DeviceType.isAHBEnliven(t) || DeviceType.isAHBInvigorate(t)) m = AHBEnlivenInvigorateManager.getInstance(context);
        else return null;
        Device cur = m.device;
        // Replaces the device only when the manager has none or the type or id differ. A new
        // Device object with the same type and id is not stored, so fields the manager filled in
        // earlier, such as the version, survive. TextUtils.equals treats two null ids as equal.
        if (cur == null || cur.deviceType != t || !TextUtils.equals(cur.deviceId, device.deviceId)) {
            m.setDevice(device);
        }
        return m;
    }

    /** BLE name of the AHB bed base */
    public static boolean checkAHBBase(String name) {
        return name != null && name.contains(AHBBaseManager.DEVICE_NAME_PATTERN);
    }

    /** BLE name of the AHB air mattress */
    public static boolean checkAHBMattress(String name) {
        return name != null && name.contains(AHBMattressManager.DEVICE_NAME_PATTERN);
    }

    /** BLE name of the Enliven or Invigorate base */
    public static boolean checkAHBEnlivenInvigorate(String name) {
        if (name == null) return false;
        String n = name.toLowerCase();
        // Lower-casing makes the match ignore case, so "Enliven-1" and "INVIGORATE" both count.
        return n.contains("enliven") || n.contains("invigorate");
    }

    protected abstract boolean login();

    public abstract void connectDevice(Device device);

    public abstract void configDeviceAfterBindSync();

    public void connectDevice(ConnectType type) {
        mConnectType = type;
        connectDevice();
    }

    @Override
    public synchronized void registCallBack(BaseCallback callback, String sender) {
        if (callback == null) return;
        mCallbacks.put(callback, sender);
        // The newest registration always becomes the sender, even when the callback was already
        // registered under another tag.
        this.sender = sender;
    }

    @Override
    public synchronized void unRegistCallBack(BaseCallback callback) {
        // The loop leaves sender at the tag of the last remaining entry in registration order.
        // When the map becomes empty, the loop does nothing and sender keeps the removed screen's
        // tag.
        if (mCallbacks.remove(callback) != null) {
            // results go to the screen that registered before it
            for (String s : mCallbacks.values()) sender = s;
        }
    }

    private synchronized List<BaseCallback> callbacks() {
        // A snapshot copy, so callbacks run outside the lock and the map can change during
        // notification.
        return new ArrayList<BaseCallback>(mCallbacks.keySet());
    }

    protected void dataCallback(CallbackData data) {
        if (data == null) return;
        for (BaseCallback cb : callbacks()) {
            cb.onDataCallback(data);
        }
    }

    protected void onStateChangeCallBack(CONNECTION_STATE state) {
        // The state is stored before notifying, so a callback that calls getConnectionState
        // already sees the new value.
        mConnectionState = state;
        for (BaseCallback cb : callbacks()) {
            cb.onStateChange(this, sender, state);
        }
    }

    @Override
    public CONNECTION_STATE getConnectionState() {
        return mConnectionState;
    }

    @Override
    public Device getDevice() {
        return device;
    }

    @Override
    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public short getDeviceType() {
        // 0 when no device is set.
        return device != null ? device.deviceType : 0;
    }

    @Override
    public String getSender() {
        return sender;
    }

    public boolean isDeviceNull(Device d) {
        // A device without an id counts the same as no device.
        return d == null || TextUtils.isEmpty(d.deviceId);
    }

    /** forgets the callbacks; the link is closed by the subclass */
    @Override
    public void release() {
        synchronized (this) {
            mCallbacks.clear();
        }
        // The state is reset without notifying, since the callbacks were just cleared.
        mConnectionState = CONNECTION_STATE.DISCONNECT;
    }
}
