// Stand-in base for the BLE devices (which can't be had): advertises, takes the GATT link and answers written packets through Robolectric's Bluetooth shadows.
package com.renledex.stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renledex.xiangshui.devicemanager.ble.DataPacket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * While started, the device shows in every LE scan (on the main looper, every 300 ms, until linked). A
 * connectGatt to its address gets its services; the link comes up 100 ms later on another thread, as a
 * radio's would. Written bytes are collected into packets (frameLength) and each packet goes to answer(),
 * whose send() sends bytes back in 20-byte notifications through the app's gatt callback.
 */
public abstract class BleStandIn {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final String name, address;
    private final UUID writeService, notifyService, writeChar, notifyChar;
    /** every whole packet the app wrote, in order */
    public final List<byte[]> packets = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private byte[] pending = new byte[0];
    private volatile boolean started;
    private volatile BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothDevice device;

    protected BleStandIn(String name, String address, UUID writeService, UUID notifyService, UUID writeChar, UUID notifyChar) {
        this.name = name;
        this.address = address;
        this.writeService = writeService;
        this.notifyService = notifyService;
        this.writeChar = writeChar;
        this.notifyChar = notifyChar;
    }

    /** Length of the whole packet at the start of b; 0 while it is incomplete, -1 when b[0] starts none. */
    protected abstract int frameLength(byte[] b);

    /** Acts on one packet the app wrote and answers it with send(). */
    protected abstract void answer(byte[] packet);

    public static BluetoothAdapter adapter() {
        Context c = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void start() {
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice sd = shadowOf(device);
        sd.setName(name);
        sd.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt g) {
                link(g);
            }
        });
        started = true;
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (started) {
                    main.post(new Runnable() {
                        public void run() {
                            advertise();
                        }
                    });
                    pause(300);
                }
            }
        }, "advertise " + name);
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        started = false;
        if (device != null) shadowOf(device).setGattConnectionInterceptor(null);
        BluetoothGatt g = gatt;
        if (g != null) shadowOf(g).notifyDisconnection(address);
        gatt = null;
    }

    public boolean isLinked() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    private void advertise() {
        if (!started || isLinked()) return;
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter()).getLeScanCallbacks())) {
            // Every scan hit in this stub carries the same signal strength of -55 and an empty
            // scan record, unlike a real advertiser, whose reported strength changes with
            // distance.
            cb.onLeScan(device, -55, new byte[0]);
        }
    }

    private void link(BluetoothGatt g) {
        final ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService ws = new BluetoothGattService(writeService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService ns = writeService.equals(notifyService) ? ws : new BluetoothGattService(notifyService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        boolean one = writeChar.equals(notifyChar);
        BluetoothGattCharacteristic wc = new BluetoothGattCharacteristic(writeChar, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | (one ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0),
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic nc = one ? wc : new BluetoothGattCharacteristic(notifyChar, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        nc.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        ws.addCharacteristic(wc);
        if (!one) ns.addCharacteristic(nc);
        sg.addDiscoverableService(ws);
        if (ns != ws) sg.addDiscoverableService(ns);
        sg.allowCharacteristicNotification(nc);
        synchronized (this) {
            gatt = g;
            app = sg.getGattCallback();
            notifyCharacteristic = nc;
            pending = new byte[0];
        }
        final BluetoothGattCallback appCallback = app;
        // Only these five callbacks are overridden, so any other event the shadow raises, such as
        // an MTU change or a characteristic read, ends in BluetoothGattCallback's empty default
        // and never reaches the app, whereas Android delivers all of them to the callback the app
        // passed.
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gt, int status, int newState) {
                appCallback.onConnectionStateChange(gt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gt, int status) {
                appCallback.onServicesDiscovered(gt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gt, BluetoothGattDescriptor d, int status) {
                appCallback.onDescriptorWrite(gt, d, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gt, BluetoothGattCharacteristic c) {
                appCallback.onCharacteristicChanged(gt, c);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gt, BluetoothGattCharacteristic c, int status) {
                // A finished write is only collected into packets here and never reaches the app's
                // onCharacteristicWrite, unlike the Android stack, which reports each completed
                // characteristic write to the app's callback.
                received(c.getValue());
            }
        });
        new Thread(new Runnable() {
            public void run() {
                pause(100);
                sg.notifyConnection(address);
            }
        }, "link " + name).start();
    }

    private void received(byte[] data) {
        List<byte[]> whole = new ArrayList<byte[]>();
        synchronized (this) {
            pending = Arrays.copyOf(pending, pending.length + data.length);
            System.arraycopy(data, 0, pending, pending.length - data.length, data.length);
            for (int n; pending.length > 0 && (n = frameLength(pending)) != 0; ) {
                if (n < 0) {
                    pending = Arrays.copyOfRange(pending, 1, pending.length);
                } else if (n <= pending.length) {
                    whole.add(Arrays.copyOf(pending, n));
                    pending = Arrays.copyOfRange(pending, n, pending.length);
                } else {
                    break;
                }
            }
        }
        for (byte[] p : whole) {
            packets.add(p);
            answer(p);
        }
    }

    /** Waits in real time (Robolectric's SystemClock.sleep only moves its own clock). */
    protected static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends bytes to the app in 20-byte notifications. */
    protected void send(byte[] bytes) {
        for (int off = 0; off < bytes.length; off += 20) {
            synchronized (this) {
                if (gatt == null) return;
                notifyCharacteristic.setValue(Arrays.copyOfRange(bytes, off, Math.min(bytes.length, off + 20)));
                app.onCharacteristicChanged(gatt, notifyCharacteristic);
            }
        }
    }

    /** Content given as bytes, for building a device packet with the app's own frame class. */
    protected static DataPacket.BasePacket bytes(final byte[] content) {
        return new DataPacket.BasePacket() {
            @Override
            public ByteBuffer fillBuffer(ByteBuffer b) {
                return b.put(content);
            }
        };
    }

    protected static ByteBuffer putString(ByteBuffer b, String s) {
        return b.put((byte) s.length()).put(s.getBytes());
    }

    protected static byte[] done(ByteBuffer b) {
        return Arrays.copyOf(b.array(), b.position());
    }
}
