/*
 * Checks DeviceManager.getManager as a factory: each device type maps to one exact manager class
 * carrying the device it was given, an unsupported type or a null device yields null, and asking
 * twice for a type returns the same instance. It also checks the name predicates that recognise
 * the AHB products.
 */
package com.renledex.xiangshui.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.manager.AHBBaseManager;
import com.renledex.xiangshui.devicemanager.manager.AHBEnlivenInvigorateManager;
import com.renledex.xiangshui.devicemanager.manager.AHBMattressManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2BManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.manager.NoxSABManager;
import com.renledex.xiangshui.devicemanager.manager.NoxSAWManager;
import com.renledex.xiangshui.devicemanager.manager.PillowManager;
import com.renledex.xiangshui.devicemanager.manager.RestonManager;
import com.renledex.xiangshui.devicemanager.manager.RestonZ4Manager;
import com.renledex.xiangshui.devicemanager.manager.SleepDot502TManager;
import com.renledex.xiangshui.devicemanager.manager.SleepDotManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DeviceManager.getManager gives each device type its manager, with the device set. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerFactoryTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Picks the Device subclass the type needs (Nox for Nox types, BleDevice for BLE and AHB
     * types, a plain Device otherwise), asks the factory for a manager, and checks the id and type
     * only when the result is non-null, so a null passes straight through to the caller.
     */
    private DeviceManager manager(int type) {
        short t = (short) type;
        Device d = DeviceType.isNox(t) ? new Nox() : DeviceType.isBleDevice(t) || DeviceType.isAHBDevice(t) ? new BleDevice() : new Device();
        d.deviceType = (short) type;
        d.deviceId = "ID" + type;
        DeviceManager m = DeviceManager.getManager(ctx, d);
        if (m != null) {
            // The manager reports the id of the device it was handed, so the factory attaches that
            // device rather than building its own.
            assertEquals(d.deviceId, m.getDevice().deviceId);
            assertEquals((short) type, m.getDeviceType());
        }
        return m;
    }

    /**
     * assertEquals on the Class compares exactly, so a subclass of the expected manager would
     * fail; each manager is released before the next type is requested.
     */
    private void expect(Class<?> cls, int type) {
        DeviceManager m = manager(type);
        assertEquals(cls, m.getClass());
        m.release();
    }

    @Test
    public void eachTypeGetsItsManager() {
        expect(AppManager.class, -1);
        expect(NoxManager.class, 2);
        expect(Nox2BManager.class, 11);
        expect(Nox2WManager.class, 12);
        expect(NoxSAWManager.class, 23);
        expect(NoxSABManager.class, 24);
        expect(RestonManager.class, 1);
        // Types 1 and 9 share RestonManager; several other pairs below likewise share one class.
        expect(RestonManager.class, 9);
        expect(RestonZ4Manager.class, 22);
        expect(PillowManager.class, 3);
        expect(SleepDotManager.class, 10);
        expect(SleepDotManager.class, 16);
        expect(SleepDot502TManager.class, 17);
        expect(AHBBaseManager.class, -32510);
        expect(AHBMattressManager.class, -32512);
        expect(AHBMattressManager.class, -32511);
        expect(AHBEnlivenInvigorateManager.class, -32505);
        expect(AHBEnlivenInvigorateManager.class, -32504);
        // Type 18 has no manager and comes back as null; a null device also yields null instead of
        // throwing.
        assertNull(manager(18));
        assertNull(DeviceManager.getManager(ctx, null));
    }

    @Test
    public void sameTypeSameManagerNewDeviceSet() {
        DeviceManager a = manager(2);
        DeviceManager b = manager(2);
        // Two requests for type 2 give the very same object, not merely equal ones.
        assertSame(a, b);
        // a and b are one object, so a single release covers both.
        a.release();
    }

    @Test
    public void ahbNames() {
        assertEquals(true, DeviceManager.checkAHBBase("base-i4 1A2B"));
        assertEquals(true, DeviceManager.checkAHBMattress("AHB2618BL-01"));
        assertEquals(true, DeviceManager.checkAHBEnlivenInvigorate("Invigorate 3C"));
        // A null name is answered with false rather than an exception.
        assertEquals(false, DeviceManager.checkAHBBase(null));
    }
}
