package com.renledex.xiangshui.devicemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renledex.stubs.devices.AHBBaseStandIn;
import com.renledex.stubs.devices.BleStandIn;
import com.renledex.stubs.devices.RestonStandIn;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AHBBaseManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.RestonManager;
import com.renledex.xiangshui.devices.activitys.mattress_base.AHBDevice;
import com.renledex.xiangshui.devices.bean.AHBBaseStatus;
import com.renledex.xiangshui.utils.GlobalInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;

/** BLE managers against their device stand-ins: the bytes they write and the answers their callers get. */
@RunWith(RobolectricTestRunner.class)
public class BleProtocolTest {
    /**
     * Every CallbackData seen since the last clear(), in order of arrival; waitFor scans it under
     * its lock.
     */
    private final List<CallbackData> data = Collections.synchronizedList(new ArrayList<CallbackData>());
    private final List<CONNECTION_STATE> states = Collections.synchronizedList(new ArrayList<CONNECTION_STATE>());
    private DeviceManager manager;
    private BleStandIn stand;

    /**
     * One callback instance is shared by every test and registered under the tag "test"; it only
     * records, so all checking happens in the tests.
     */
    private final BaseCallback callback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager m, String sender, CONNECTION_STATE state) {
            states.add(state);
        }

        @Override
        public void onDataCallback(CallbackData cd) {
            data.add(cd);
        }
    };

    @After
    public void tearDown() {
        if (manager != null) manager.release();
        if (stand != null) stand.stop();
    }

    /**
     * Polls done every 20 ms and idles the main looper before each sleep, so callbacks posted to
     * it run; fails the test once 15 s have passed without done becoming true.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no answer in time");
            Thread.sleep(20);
        }
    }

    /**
     * Returns the last entry of the given type, not the first, because the loop keeps overwriting
     * found[0]; a stale entry of the same type therefore satisfies it at once unless data is
     * cleared first.
     */
    private CallbackData waitFor(final int type) throws Exception {
        final CallbackData[] found = new CallbackData[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (data) {
                    // A synchronizedList does not lock during iteration by itself, so the loop
                    // holds the list's monitor explicitly.
                    for (CallbackData cd : data) if (cd.getType() == type) found[0] = cd;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The manager of the device type, connected (and logged in) to the stand-in. */
    private DeviceManager connect(short type, BleStandIn s, boolean knownAddress) throws Exception {
        stand = s;
        s.start();
        // AHB types need an AHBDevice; every other type here uses a BleDevice.
        Device d = DeviceType.isAHBDevice(type) ? new AHBDevice() : new BleDevice();
        d.deviceType = type;
        d.deviceId = d.deviceName = s.name;
        // With knownAddress false the device carries only its id and name, and no address.
        if (knownAddress) d.address = s.address;
        manager = DeviceManager.getManager(RuntimeEnvironment.getApplication(), d);
        manager.registCallBack(callback, "test");
        manager.connectDevice();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return states.contains(CONNECTION_STATE.CONNECTED);
            }
        });
        return manager;
    }

    /**
     * CRC32 of the first len bytes, narrowed to int so it compares directly with
     * ByteBuffer.getInt, which reads big-endian; the narrowing keeps the low 32 bits of the long
     * value.
     */
    private static int crc(byte[] b, int len) {
        CRC32 c = new CRC32();
        c.update(b, 0, len);
        return (int) c.getValue();
    }

    @Test
    public void restonLoginPowerAndPushedPower() throws Exception {
        GlobalInfo.user.setUserId(1001);
        RestonStandIn reston = new RestonStandIn("Z1A0000000001", "11:22:33:44:55:01");
        RestonManager m = (RestonManager) connect((short) 1, reston, false);

        // login: 12 EF | length | 00 | 02 | seq | 00 | 00 | short seq | id | time | 2 fields (2,4) (3,4) | user id | zone | CRC
        ByteBuffer login = ByteBuffer.wrap(reston.packets.get(0));
        // The header short is masked to an unsigned value, because 0x12ef read as a signed short
        // would equal 0x12ef only after masking.
        assertEquals(0x12ef, login.getShort(0) & 0xffff);
        // The length field counts the whole frame, CRC included, so it equals the buffer's limit.
        assertEquals(login.limit(), login.getShort(2));
        assertEquals(2, login.get(5));
        assertEquals(0, login.get(8));
        // Byte 11 holds the id length, 13, which is exactly the 13 characters read from offset 12.
        assertEquals(13, login.get(11));
        assertEquals("Z1A0000000001", new String(login.array(), 12, 13));
        assertArrayEquals(new byte[]{2, 2, 4, 3, 4}, Arrays.copyOfRange(login.array(), 29, 34));
        assertEquals(1001, login.getInt(34));
        // The CRC covers every byte before the last four; for a frame of limit L that is bytes 0
        // to L-5.
        assertEquals(crc(login.array(), login.limit() - 4), login.getInt(login.limit() - 4));
        assertEquals(1001, reston.userId);
        assertEquals("2.10", m.getDevice().versionName);

        // battery: the request is the bare header with message 28; the answer's value reaches the caller as 10007
        m.powerGet();
        assertEquals((byte) 87, waitFor(10007).getResult());
        byte[] req = reston.packets.get(reston.packets.size() - 1);
        // 15 bytes are an 11-byte header with no body plus the 4-byte CRC, which covers bytes 0 to
        // 10.
        assertEquals(15, req.length);
        assertEquals(28, req[8]);
        assertEquals(crc(req, 11), ByteBuffer.wrap(req).getInt(11));

        // a battery push (type 1, message 28) split over two notifications
        data.clear();
        // The 12 header bytes give length 16 (bytes 2 and 3), type 1 (byte 5), message 28 (byte 8)
        // and value 42 (byte 11); the 4-byte CRC appended next brings the frame to the declared
        // 16.
        ByteBuffer push = ByteBuffer.allocate(16).put(new byte[]{0x12, (byte) 0xef, 0, 16, 0, 1, 5, 0, 28, 0, 9, 42});
        push.putInt(crc(push.array(), 12));
        // The frame arrives in two pieces, 7 bytes and then 9, so the manager has to buffer the
        // first part until the frame is complete.
        m.handleLeData(Arrays.copyOf(push.array(), 7));
        m.handleLeData(Arrays.copyOfRange(push.array(), 7, 16));
        assertEquals((byte) 42, waitFor(10007).getResult());
    }

    @Test
    public void ahbBaseCommandAndStatus() throws Exception {
        AHBBaseStandIn base = new AHBBaseStandIn("base-i4 01", "11:22:33:44:55:05");
        // Here the address is known, so the AHB device is created with it.
        AHBBaseManager m = (AHBBaseManager) connect((short) -32510, base, true);
        final List<AHBBaseStatus> status = Collections.synchronizedList(new ArrayList<AHBBaseStatus>());
        m.addBaseStatusChangedListener(new AHBBaseManager.BaseStatusChangedListener() {
            @Override
            public void onStatusChanged(AHBBaseStatus s) {
                status.add(s);
            }
        });

        // lamp: E5 FE 16 | 0x20000 little-endian | ~(sum) = 04; the base answers with its status, lamp on
        m.toggleLamp();
        // The last byte is the checksum: E5+FE+16+00+00+02+00 = 0x1FB, whose low byte FB inverted
        // is 04.
        assertArrayEquals(new byte[]{(byte) 0xe5, (byte) 0xfe, 0x16, 0, 0, 2, 0, 4}, base.packets.get(0));
        // The lamp command is asynchronous; this waits for the base's status answer to reach the
        // listener.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return status.size() == 1;
            }
        });
        assertTrue(status.get(0).getLightOnOff());

        // a status frame fed straight in: timer step 2, three massage LEDs, lamp off
        m.handleLeData(new byte[]{(byte) 0xed, (byte) 0xfe, 0x16, 0, 0, 0, 0, 0, 0, 0, 0, 7, 2, 0, 0, 0});
        assertEquals(2, status.size());
        assertEquals(2, status.get(1).getTimer());
        assertEquals(3, status.get(1).getIntensityLightNormalised());
        assertEquals(false, status.get(1).getLightOnOff());
    }
}
