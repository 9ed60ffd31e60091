/*
 * Drives the Nox 2 lamp either over BLE, inherited from BleManager, or over a TCP socket to the
 * lamp's LAN address, chosen by mConnectType. Commands are built as Nox2Packet frames, and
 * sendPurePack writes each frame to whichever link is active. Bytes from both links go to
 * handleLeData, which rebuilds whole frames; onPacket queues answers for the waiting request and
 * turns pushes into callback data. Public commands run one at a time on mCommandExecutor and
 * report through dataCallback under a result type per command, while the Sync variants return the
 * answer to the caller. login must run after each new link; features this lamp lacks answer at
 * once as not supported.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.SceneConfig;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.ble.nox2.RecoveryMode;
import com.renledex.xiangshui.devicemanager.ble.nox2.UDPRequest;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.socket.SocketHelper;
import com.renledex.xiangshui.devicemanager.socket.SocketListener;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLightingSceneConfig;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Nox 2 lamp (and the NoxSA aroma lamps built on it). The same Nox2Packet frames go over BLE
 * (BleManager) or, for the Wi-Fi models, over TCP to the lamp's LAN address, which a UDP
 * broadcast of UDPRequest finds (the last address is kept in SP key_nox2w_ip).
 * Commands: 1 user, 2 time, 3 version, 4 log, 5 factory reset, 6 tutorial host, 7 gestures,
 * 8 Bluetooth play mode, 32 light, 34 gesture colours, 35/36 gesture albums, 37 preview,
 * 38 night light, 39 scene config, 40 scene control, 41 alarm list (op 1 clear, 4 delete, 5 add,
 * 6 update, 7 reset), 42 alarm control, 43 play list, 44 centre key, 47 music control,
 * 48 play state, 49 music download/delete, 50 upgrade state, 51 sleep aid, 65 work mode.
 */
public class Nox2WManager extends BleManager implements INoxManager, SocketListener {
    /** The lamp's commands go out one at a time, in the order the screens give them (the shared pool may start two at once). */
    protected final ExecutorService mCommandExecutor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Port of the TCP link that carries the frames, on the address found by findLanAddress.
     */
    private static final int LAN_TCP_PORT = 9110;
    /**
     * Port that the discovery broadcast goes to.
     */
    private static final int LAN_UDP_PORT = 9111;
    private static Nox2WManager sManager;

    private SocketHelper mSocketHelper;
    /**
     * Reassembly buffer for frames that arrive split or joined. Between calls it is in write mode,
     * holding the unconsumed bytes from index 0; start() empties it for a new link.
     */
    private final ByteBuffer mRecv = ByteBuffer.allocate(8192);
    /**
     * Latest work mode from a push or from a query. sleepAidIsRunningSync, musicIsPlaying and the
     * detection of a stopped sleep aid read it; it stays null until the first work mode arrives.
     */
    private NoxWorkMode mWorkMode;
    /**
     * Set only by sceneSleepConfigSet and read only by sleepAidIsSmartStop.
     */
    private SleepSceneConfig mSleepSceneConfig;
    protected Device monitorDevice;

    protected Nox2WManager(Context context) {
        super(context);
    }

    static synchronized Nox2WManager getInstance(Context context) {
        if (sManager == null) sManager = new Nox2WManager(context);
        sManager.initUUID(Constants.UUID_SLEEPACE_WRITE_SERVICE, Constants.UUID_SLEEPACE_NOTIFY_SERVICE,
                Constants.UUID_SLEEPACE_WRITE_CHARACTER, Constants.UUID_SLEEPACE_NOTIFY_CHARACTER);
        // Every lookup resets the transport to TCP, so a caller that needs BLE must pass it
        // through connectDevice(ConnectType) after getting the manager.
        sManager.mConnectType = DeviceManager.ConnectType.TCP;
        return sManager;
    }

    /**
     * True (and a warning shown) when the phone is on another Wi-Fi than the one the lamp was
     * set up on, so the lamp cannot be reached on the LAN.
     */
    public static boolean checkNoxWSsid(Context context, short deviceType) {
        String wifi = SPUtils.getWithUserId("wifi_name" + deviceType, "");
        // The SSID saved for this user and device type is compared only while the phone is on
        // Wi-Fi. On mobile data or with Wi-Fi off, the method returns false and shows nothing.
        if (NetUtils.isWifiConnected(context) && !DialogUtil.getWifiSsid(context).equals(wifi)) {
            DialogUtil.showWarningTips(context, context.getString(R.string.noxw_different_wifi, wifi), context.getString(R.string.confirm));
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        // The socket is closed and this listener unregistered before the base release, so a late
        // socket event cannot report a state after the callbacks are cleared.
        if (mSocketHelper != null) {
            mSocketHelper.disConnect(false);
            mSocketHelper.unregistCallback(this);
        }
        super.release();
        // The guard keeps a subclass instance from clearing this class's singleton.
        if (sManager == this) sManager = null;
    }

    @Override
    public BleManager getMaster() {
        return this;
    }

    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = mBleHelper.getBluetoothAdapter();
        // A missing adapter counts as Bluetooth being off.
        return adapter != null && adapter.isEnabled();
    }

    private boolean isTcp() {
        return mConnectType == DeviceManager.ConnectType.TCP;
    }

    @Override
    public synchronized void connectDevice() {
        connectNow();
    }

    /** Subclasses route connectDevice() through connectDevice(ConnectType), so both end here. */
    private synchronized void connectNow() {
        // In BLE mode the whole connect is left to BleManager.
        if (!isTcp()) {
            super.connectDevice();
            return;
        }
        // With no device nothing happens. If already connected, the state is only reported again:
        // CONNECTED after a successful login, otherwise CONNECTING because login may still be
        // running.
        if (device == null || isDeviceConnected()) {
            if (device != null) callbackState(mIsLogin ? CONNECTION_STATE.CONNECTED : CONNECTION_STATE.CONNECTING);
            return;
        }
        // The socket helper is made once, on the first TCP connect, with that connect's device
        // type, and is reused afterwards. Its events come back through onSocketStateChange and
        // handleData.
        if (mSocketHelper == null) {
            mSocketHelper = new SocketHelper(getDeviceType());
            mSocketHelper.registCallback(this);
        }
        // CONNECTING is reported before discovery, because discovery can take up to the 3-second
        // receive timeout.
        callbackState(CONNECTION_STATE.CONNECTING);
        // Discovery and the connect run on the shared pool, so this synchronized method returns at
        // once instead of holding the lock through the UDP wait.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String ip = findLanAddress();
                LogUtil.log(TAG + " connect lan ip:" + ip);
                // An empty address means no lamp answered and no address was saved, so the attempt
                // ends as DISCONNECT.
                if (ip.isEmpty()) callbackState(CONNECTION_STATE.DISCONNECT);
                else mSocketHelper.connect(ip, LAN_TCP_PORT);
            }
        });
    }

    @Override
    public void connectDevice(DeviceManager.ConnectType connectType) {
        mConnectType = connectType;
        // This goes to connectNow, not connectDevice(). Nox2BManager's connectDevice() calls this
        // method, so calling connectDevice() here would loop forever.
        connectNow();
    }

    /** Stops the TCP connect retries and a running reconnect scan. */
    public void connectStop() {
        // connectStop is a flag that the socket helper reads to stop its retries. The BLE scan is
        // stopped only when this manager currently owns the shared BLE helper.
        if (mSocketHelper != null) mSocketHelper.connectStop = true;
        isReconnect = false;
        if (mBleHelper.getMaster() == this) mBleHelper.stopScan();
    }

    /** Asks the LAN for the lamp by name; the answer's sender is the lamp. */
    private String findLanAddress() {
        // The lamp is asked for by device name, or by device id when the name is null or empty.
        String name = device.deviceName != null && !device.deviceName.isEmpty() ? device.deviceName : device.deviceId;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            // The method waits 3 s for one answer. A timeout raises SocketTimeoutException, an
            // IOException, which falls back to the saved address.
            socket.setSoTimeout(3000);
            byte[] q = new Gson().toJson(new UDPRequest(name)).getBytes();
            socket.send(new DatagramPacket(q, q.length, InetAddress.getByName("255.255.255.255"), LAN_UDP_PORT));
            // Only the sender's address of the answer is used; its content is not read.
            DatagramPacket answer = new DatagramPacket(new byte[512], 512);
            socket.receive(answer);
            return answer.getAddress().getHostAddress();
        } catch (IOException e) {
            // The last saved address, or empty when none was ever saved; connectNow treats empty
            // as failure.
            return SPUtils.getWithUserId("key_nox2w_ip", "");
        } finally {
            // The socket is closed on every path, including the early return of the found address.
            if (socket != null) socket.close();
        }
    }

    @Override
    public void disconnect() {
        if (!isTcp()) {
            super.disconnect();
        } else if (mSocketHelper != null) {
            mSocketHelper.disConnect(true);
        } else {
            // In TCP mode with no socket helper, no socket was ever opened, so only the state is
            // reported.
            callbackState(CONNECTION_STATE.DISCONNECT);
        }
    }

    @Override
    public boolean isDeviceConnected() {
        return isTcp() ? mSocketHelper != null && mSocketHelper.isSocketConnected() : super.isDeviceConnected();
    }

    @Override
    public boolean sendPurePack(DataPacket packet) {
        if (!isTcp()) return super.sendPurePack(packet);
        if (mSocketHelper == null) return false;
        // Writes the whole frame buffer; true only means the frame was handed to the socket
        // helper.
        mSocketHelper.sendByteBuffer2Server(packet.buffer);
        return true;
    }

    @Override
    public void onSocketStateChange(CONNECTION_STATE state) {
        // Socket events are ignored in BLE mode, so an old TCP link cannot change the state of the
        // BLE link.
        if (isTcp()) onLinkStateChanged(state);
    }

    @Override
    public void handleData(byte[] data) {
        // TCP bytes go through the same reassembly as BLE notifications.
        handleLeData(data);
    }

    /** Frames may be split or joined in the byte stream; each whole one is checked and parsed. */
    @Override
    public synchronized void handleLeData(byte[] data) {
        // If the new chunk does not fit in the space left, all buffered bytes are dropped,
        // including any half frame.
        if (mRecv.remaining() < data.length) mRecv.clear();
        mRecv.put(data);
        mRecv.flip();
        while (mRecv.remaining() >= 6) {
            // The length is the big-endian unsigned short at offset 4 and counts the whole frame.
            // For example, a 20-byte frame arriving as 12 and then 8 bytes: the first call finds
            // 20 > 12, breaks and keeps 12 bytes. The second call has 20 and parses the frame.
            int p = mRecv.position(), len = mRecv.getShort(p + 4) & 0xffff;
            // A wrong magic (a5 5a) or an impossibly short length drops a single byte and scans
            // again. This way a stray byte before a frame costs only that byte.
            if (mRecv.get(p) != (byte) 0xa5 || mRecv.get(p + 1) != 0x5a || len < Nox2Packet.MIN_LENGTH) {
                mRecv.get();
                continue;
            }
            // For an incomplete frame, the loop waits for more bytes; compact keeps them at the
            // front.
            if (mRecv.remaining() < len) break;
            byte[] frame = new byte[len];
            mRecv.get(frame);
            Nox2Packet packet = new Nox2Packet();
            // A frame that fails check or parse is dropped silently; its bytes are already
            // consumed.
            if (packet.check(ByteBuffer.wrap(frame)) && packet.parse(ByteBuffer.wrap(frame))) onPacket(packet);
        }
        // Moves the unread bytes to index 0 and makes the buffer writable again for the next call.
        mRecv.compact();
    }

    /** Answers go to the waiting request; pushes (type 1) to the callbacks. */
    private void onPacket(Nox2Packet packet) {
        // Anything that is not type 1 is an answer and goes to the queue that the pending request
        // reads.
        if (packet.head.type != 1) {
            mReceiveDataPack.offer(packet);
            return;
        }
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        cd.setStatus(packet.msg.status);
        // The push's message type is reported as an unsigned value from 0 to 255.
        cd.setType(packet.msg.type & 0xff);
        cd.setResult(packet.msg.content);
        dataCallback(cd);
        // A work-mode push also updates the cache and is sent a second time as 10008 with the
        // NoxWorkMode itself. Screens thus get the same result as from workModeGetSync.
        if (packet.msg.content instanceof Nox2Packet.WorkModeRsp) {
            NoxWorkMode wm = ((Nox2Packet.WorkModeRsp) packet.msg.content).workMode;
            // The mode is stamped with this manager's device type before it is cached and
            // reported.
            wm.deviceType = getDeviceType();
            workModeChanged(wm);
            CallbackData mode = new CallbackData();
            mode.setSender(sender);
            mode.setStatus(0);
            mode.setType(10008);
            mode.setResult(wm);
            dataCallback(mode);
        }
    }

    /** Keeps the work mode; a sleep aid that stopped since the last one is reported as 8002. */
    private void workModeChanged(NoxWorkMode wm) {
        // Only a change from 1 to 0 is reported. The first work mode after start never fires 8002,
        // because there is nothing to compare it with.
        if (mWorkMode != null && mWorkMode.sleepAidStatus == 1 && wm.sleepAidStatus == 0) {
            CallbackData cd = new CallbackData();
            cd.setSender(sender);
            cd.setStatus(0);
            cd.setType(8002);
            cd.setResult(true);
            dataCallback(cd);
        }
        mWorkMode = wm;
        // Also published globally, so code outside the manager sees the current mode.
        GlobalInfo.noxWorkMode = wm;
    }

    @Override
    public DataPacket buildDataPacket(byte packetType, byte cmd, DataPacket.BasePacket body) {
        Nox2Packet p = new Nox2Packet();
        p.msg = new Nox2Packet.Nox2PacketBody(cmd, body);
        // Every packet takes the next number from the shared sequence counter.
        p.fill(packetType, DataPacket.PacketHead.getSenquence());
        return p;
    }

    private static ByteBuffer buf() {
        // A fresh 2048-byte buffer for each command; body() sends only the part that was written.
        return ByteBuffer.allocate(2048);
    }

    private static Nox2Packet.BytesPacket body(ByteBuffer b) {
        // Copies bytes 0 to position. For example, putInt plus put gives a 5-byte body.
        return new Nox2Packet.BytesPacket(Arrays.copyOf(b.array(), b.position()));
    }

    private static ByteBuffer putString(ByteBuffer b, String s) {
        byte[] bytes = s == null ? new byte[0] : s.getBytes();
        // A one-byte length, then the bytes; null sends length 0 and nothing else.
        return b.put((byte) bytes.length).put(bytes);
    }

    private CallbackData send(byte cmd, DataPacket.BasePacket body, int callbackType) {
        CallbackData cd = requestDevice(cmd, body);
        // 0 keeps the type that requestDevice set.
        if (callbackType != 0) cd.setType(callbackType);
        return cd;
    }

    /** Sends on the executor; the answer reaches the callbacks as callbackType (0: the command). */
    private void sendAsync(final byte cmd, final DataPacket.BasePacket body, final int callbackType) {
        // The single-thread queue makes the lamp get commands in the order they were given, one
        // answer at a time.
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataCallback(send(cmd, body, callbackType));
            }
        });
    }

    private void noSupport(int type) {
        // Answered at once as not supported, without contacting the lamp.
        dataCallback(CallbackData.noSupportData(sender, type));
    }

    // ---------------------------------------------------------------- login

    /** Starts a new link: no half frame or stale answer from the last one is kept. */
    public void start() {
        synchronized (this) {
            // Locked because handleLeData uses the same buffer on another thread.
            mRecv.clear();
        }
        mReceiveDataPack.clear();
    }

    @Override
    protected boolean login() {
        // Clears half frames and old answers first, so the first answer read belongs to this
        // login.
        start();
        CallbackData res = new CallbackData();
        // Without a logged-in user, res stays the blank CallbackData; it is still reported, and
        // its isSuccess decides mIsLogin.
        if (GlobalInfo.user.getUserId() > 0) {
            byte language = (byte) (SleepUtil.isSimpleChinese() ? 0 : 1);
            // The user setting is tried up to 6 times and stops at the first accepted answer.
            for (int i = 0; i < 6; i++) {
                res = setUserCfg(GlobalInfo.user.getUserId(), language);
                if (checkCallbackDataStatus(res)) break;
            }
            // Time, version, alarms and scene config are synced only after the user was accepted.
            // Their own results do not affect whether login succeeds.
            if (checkCallbackDataStatus(res)) {
                setSyncTime();
                getDeviceVerSync();
                configAlarmsSyn();
                // The scene config is pushed only when the user owns a device of this type.
                if (GlobalInfo.user.hasDevice(getDeviceType())) configDeviceAfterBindSync();
            }
        }
        dataCallback(res);
        // Login success rests only on the user-setting answer. The work mode is read only after
        // success.
        mIsLogin = res.isSuccess();
        if (mIsLogin) workModeGetSyn();
        return mIsLogin;
    }

    /** user id and language (0 Chinese, 1 other) */
    public CallbackData setUserCfg(int uid, byte language) {
        // The body is 5 bytes: a 4-byte user id, then the language byte.
        return requestDevice((byte) 1, body(buf().putInt(uid).put(language)), false);
    }

    /** time (s) and time-zone offset (s) */
    public CallbackData setSyncTime() {
        int now = (int) (System.currentTimeMillis() / 1000);
        // Seconds since the epoch as an int, then the zone offset in seconds; for example, zone 8
        // gives 8 × 3600 = 28800.
        return requestDevice((byte) 2, body(buf().putInt(now).putInt((int) (TimeUtill.getTimeZone() * 3600))), false);
    }

    /** Reads the firmware version and the lamp's classic Bluetooth address into the device. */
    public CallbackData getDeviceVerSync() {
        CallbackData cd = requestDevice((byte) 3, null, false);
        // The device fields change only on a successful DeviceVersionRsp.
        if (cd.isSuccess() && cd.getResult() instanceof Nox2Packet.DeviceVersionRsp) {
            Nox2Packet.DeviceVersionRsp rsp = (Nox2Packet.DeviceVersionRsp) cd.getResult();
            getDevice().versionName = rsp.version;
            getDevice().btAddress = rsp.btAddress;
            try {
                // versionCode is set only when the version text is a plain number such as "1.23".
                // Otherwise it keeps its old value and the text is logged.
                getDevice().versionCode = Float.parseFloat(rsp.version);
            } catch (NumberFormatException e) {
                LogUtil.log(TAG + " version:" + rsp.version);
            }
        }
        return cd;
    }

    /** Replaces the lamp's alarms with the scene's alarms of this device type. */
    public CallbackData configAlarmsSyn() {
        // Operation 7 replaces the whole alarm list; the result is reported as 5002.
        return alarmListSync((byte) 7, SceneUtils.getAlarmClocks(100, getDeviceType()), 5002, false);
    }

    @Override
    public void configDeviceAfterBindSync() {
        // sceneConfigSetSync clears the config's music open flag before sending.
        sceneConfigSetSync(SceneUtils.getSleepSceneConfig(getDeviceType()));
    }

    @Override
    public String getDeviceMDIDSync() {
        return device == null ? null : device.deviceId;
    }

    @Override
    public boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int timeout, int tryTimes) {
        // Firmware upgrade data is not sent through these methods; both always answer false.
        return false;
    }

    @Override
    public boolean sendUpdateSummary(DataPacket.UpdateSummary summary, int tryTimes) {
        return false;
    }

    // ---------------------------------------------------------------- work mode

    public void workModeGetSyn() {
        dataCallback(workModeGetSync());
    }

    private CallbackData workModeGetSync() {
        // Command 65 is reported as 10008.
        CallbackData cd = send((byte) 65, null, 10008);
        if (cd.getResult() instanceof Nox2Packet.WorkModeRsp) {
            NoxWorkMode wm = ((Nox2Packet.WorkModeRsp) cd.getResult()).workMode;
            wm.deviceType = getDeviceType();
            // Updates the cache and replaces the raw reply with the NoxWorkMode, so callers get
            // the same object type as from a push.
            workModeChanged(wm);
            cd.setResult(wm);
        }
        return cd;
    }

    @Override
    public void workModeGet() {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataCallback(workModeGetSync());
            }
        });
    }

    @Override
    public NoxWorkMode getCacheWorkWork() {
        return mWorkMode;
    }

    @Override
    public void queryDeviceLine(String deviceId, short deviceType) {
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        cd.setStatus(0);
        cd.setType(1025);
        cd.setDeviceType(deviceType);
        // Answered from the local link state with no request: 1 connected, 0 not.
        cd.setResult((byte) (isConnected() ? 1 : 0));
        dataCallback(cd);
    }

    @Override
    public void logGet() {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = requestDevice((byte) 4);
                // The log text only goes to the app log; no callback is sent.
                if (cd.isSuccess()) LogUtil.log(TAG + " device log:" + new String(((Nox2Packet.BytesPacket) cd.getResult()).data));
            }
        });
    }

    @Override
    public void recoveryMode(RecoveryMode mode) {
        // The mode's value is the whole body; the result is reported as 19.
        sendAsync((byte) 5, new Nox2Packet.BytesPacket(mode.value), 19);
    }

    @Override
    public void lightSoundTutorialSet(String tutorial) {
        sendAsync((byte) 6, body(putString(buf(), tutorial)), 0);
    }

    @Override
    public CallbackData updateStatusGet() {
        return send((byte) 50, null, 0);
    }

    // ---------------------------------------------------------------- light

    private void lightControl(byte ctl, NoxLight light, int type) {
        ByteBuffer b = buf();
        if (light == null) {
            // Without a light, only the control byte is sent.
            b.put(ctl);
        } else {
            // The control goes in the low nibble and the control mode in the high nibble. For
            // example, control 1 with mode value 2 gives 0x21, then brightness and the light mode.
            b.put((byte) (ctl | light.ctrlMode.value << 4)).put(light.brightness);
            light.fillLightMode(b);
        }
        sendAsync((byte) 32, body(b), type);
    }

    @Override
    public void lightOpen(NoxLight light) {
        lightControl((byte) 1, light, 7001);
    }

    @Override
    public void lightColorSet(NoxLight light) {
        // Setting a colour uses the open command and reports as 7001.
        lightOpen(light);
    }

    @Override
    public void lightClose(NoxLight light) {
        lightControl((byte) 0, light, 7002);
    }

    @Override
    public void lightBrightness(NoxLight light) {
        lightControl((byte) 2, light, 7003);
    }

    /** flag, brightness, r g b w, start hour and minute, short minutes */
    @Override
    public CallbackData lightNightSetSync(NoxLight light) {
        // Eight single bytes and a 2-byte duration make a 10-byte body.
        ByteBuffer b = buf().put(light.lightFlag).put(light.brightness).put(light.r).put(light.g).put(light.b)
                .put(light.w).put(light.startHour).put(light.startMinute).putShort(light.getContinueTime());
        return send((byte) 38, body(b), 7006);
    }

    @Override
    public void lightNightSet(final NoxLight light) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataCallback(lightNightSetSync(light));
            }
        });
    }

    @Override
    public void gestureLightListSet(List<NoxLight> lights) {
        // A count byte, then brightness and light mode for each light.
        ByteBuffer b = buf().put((byte) lights.size());
        for (NoxLight l : lights) {
            b.put(l.brightness);
            l.fillLightMode(b);
        }
        sendAsync((byte) 34, body(b), 7007);
    }

    /** statusFlag 0 ends the preview */
    @Override
    public void preview(byte statusFlag, byte gallery, byte currentGallery) {
        sendAsync((byte) 37, new Nox2Packet.BytesPacket(statusFlag, gallery, currentGallery), 7000);
    }

    @Override
    public void gestrureSet(List<Nox2GestureItem> items) {
        ByteBuffer b = buf().put((byte) items.size());
        // For each item, the name and then the value, each with a one-byte length.
        for (Nox2GestureItem i : items) putString(putString(b, i.getSettingItem()), i.getSettingValue());
        sendAsync((byte) 7, body(b), 7004);
    }

    @Override
    public void buttonFuctionSet(boolean light, boolean music, boolean aroma) {
        sendAsync((byte) 44, new Nox2Packet.ButtonFunctionReq(light, music, aroma), 7013);
    }

    // ---------------------------------------------------------------- sleep aid and scenes

    public void sleepAidControl(byte operation, byte lightControl, byte musicControl, int callbackType) {
        sendAsync((byte) 51, new Nox2Packet.BytesPacket(operation, lightControl, musicControl), callbackType);
    }

    @Override
    public void sleepAidControl(byte lightCtrl, byte musicCtrl) {
        sleepAidControl((byte) 0, lightCtrl, musicCtrl, 8001);
    }

    @Override
    public void sleepAidStart(SleepSceneConfig config) {
        // The two control bytes come from the config's light flag and music open flag.
        sleepAidControl((byte) 0, config.light.lightFlag, config.music.musicOpenFlag, 8001);
    }

    @Override
    public void sleepAidStop(boolean withCallback) {
        // The callback type is 8002 either way; withCallback only changes the operation byte (5 or
        // 2).
        sleepAidControl(withCallback ? (byte) 5 : (byte) 2, (byte) 0, (byte) 0, 8002);
    }

    @Override
    public void sleepAidPause() {
        sleepAidControl((byte) 3, (byte) 0, (byte) 1, 8003);
    }

    @Override
    public void sleepAidResume() {
        sleepAidControl((byte) 4, (byte) 1, (byte) 1, 8004);
    }

    @Override
    public void sleepAidIsRunning() {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = workModeGetSync();
                cd.setType(8000);
                // The result becomes true only when sleepAidStatus is 1. A failed query keeps its
                // original result, still reported as 8000.
                if (cd.getResult() instanceof NoxWorkMode) cd.setResult(((NoxWorkMode) cd.getResult()).sleepAidStatus == 1);
                dataCallback(cd);
            }
        });
    }

    @Override
    public boolean sleepAidIsRunningSync() {
        // Read from the cache with no request; false until a work mode has arrived.
        return mWorkMode != null && mWorkMode.sleepAidStatus == 1;
    }

    @Override
    public boolean sleepAidIsSmartStop() {
        return mSleepSceneConfig != null && mSleepSceneConfig.sleepAidSmartFlag == 1;
    }

    /** control, long scene id, light flag of the config (0 without one); result is the id */
    private CallbackData sceneControlSync(byte control, long seqid, int type, SceneConfig config) {
        // The body is 10 bytes: control, 8-byte id and light flag; a config without a light sends
        // 0.
        ByteBuffer b = buf().put(control).putLong(seqid).put(config != null && config.light != null ? config.light.lightFlag : 0);
        CallbackData cd = send((byte) 40, body(b), type);
        // The result is the scene id cast to int, so the receiver knows which scene the answer
        // belongs to.
        cd.setResult((int) seqid);
        return cd;
    }

    private void sceneControl(final byte control, final long seqid, final int type, final SceneConfig config) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataCallback(sceneControlSync(control, seqid, type, config));
            }
        });
    }

    @Override
    public void sceneStart(int type, boolean resetData, SceneConfig config) {
        // The scene type is sent as the 8-byte id; resetData is not used.
        sceneControl((byte) 1, type, 6000, config);
    }

    @Override
    public boolean sceneStartSyn(int type, boolean resetData, SceneConfig config) {
        CallbackData cd = sceneControlSync((byte) 1, type, 6000, config);
        dataCallback(cd);
        return cd.isSuccess();
    }

    @Override
    public void sceneDelete(int type) {
        // (byte) -27 goes out as 0xE5.
        sceneControl((byte) -27, type, 6015, null);
    }

    @Override
    public void sceneStop(int type) {
        sceneControl((byte) 0, type, 6003, null);
    }

    @Override
    public void scenePause(long seqid) {
        sceneControl((byte) 3, seqid, 6002, null);
    }

    @Override
    public void sceneResume(long seqid) {
        sceneControl((byte) 4, seqid, 6004, null);
    }

    /** count, then each config; the result is true/false */
    private CallbackData sceneConfigSync(List<SceneConfig> configs) {
        ByteBuffer b = buf().put((byte) configs.size());
        for (SceneConfig c : configs) c.fillBuffer(b);
        CallbackData cd = send((byte) 39, body(b), 6012);
        // The result becomes a plain success boolean.
        cd.setResult(cd.isSuccess());
        return cd;
    }

    @Override
    public CallbackData sceneConfigSetSync(SceneConfig config) {
        ArrayList<SceneConfig> configs = new ArrayList<>();
        if (config != null) {
            // Clears the music open flag on the caller's own object before sending. A null config
            // sends an empty list with count 0.
            if (config.music != null) config.music.musicOpenFlag = 0;
            configs.add(config);
        }
        return sceneConfigSync(configs);
    }

    @Override
    public void sceneConfigSet(final ArrayList<SceneConfig> configs) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dataCallback(sceneConfigSync(configs));
            }
        });
    }

    @Override
    public void sceneConfigSet(SceneConfig config) {
        ArrayList<SceneConfig> configs = new ArrayList<>();
        if (config != null) configs.add(config);
        sceneConfigSet(configs);
    }

    @Override
    public void sceneSleepConfigSet(SleepSceneConfig config) {
        // Kept for sleepAidIsSmartStop whether or not the send later succeeds.
        mSleepSceneConfig = config;
        sceneConfigSet(config);
    }

    @Override
    public void sceneLightingConfigSet(NoxLightingSceneConfig config) {
        sceneConfigSet(config);
    }

    @Override
    public void setMonitorDevice(Device device) {
        monitorDevice = device;
    }

    // ---------------------------------------------------------------- music

    /** (mode << 4) | control, volume (FF keeps it, except for control 3 and alarms), the music */
    public void musicControl(byte control, Music music, INoxManager.SleepAidCtrlMode mode, int type) {
        ByteBuffer b = buf().put((byte) (control | mode.value << 4));
        if (music != null) {
            // The volume byte is 0xFF, except for control 3 or alarm music. For example,
            // musicStart with sleep music sends 0xFF, while musicVolumeSet sends music.voloume.
            b.put(control != 3 && music.musicType != Music.MusicType.ALARM ? (byte) -1 : music.voloume);
            music.fillBuffer(b);
        }
        sendAsync((byte) 47, body(b), type);
    }

    private void musicControl(byte control, Music music, int type) {
        INoxManager.SleepAidCtrlMode mode = INoxManager.SleepAidCtrlMode.COMMON;
        // Null or alarm music uses COMMON. Other music uses SLEEPAID while GlobalInfo reports a
        // running scene, and PRE_SLEEPAID otherwise.
        if (music != null && music.musicType != Music.MusicType.ALARM) {
            mode = GlobalInfo.getSceneStatus() ? INoxManager.SleepAidCtrlMode.SLEEPAID : INoxManager.SleepAidCtrlMode.PRE_SLEEPAID;
        }
        musicControl(control, music, mode, type);
    }

    @Override
    public void musicStart(Music music) {
        musicControl((byte) 1, music, 9001);
    }

    @Override
    public void musicStart(Music music, INoxManager.SleepAidCtrlMode mode) {
        musicControl((byte) 1, music, mode, 9001);
    }

    @Override
    public void musicStop(Music music) {
        musicStop(music, true);
    }

    @Override
    public void musicStop(Music music, boolean withCallback) {
        // Without the callback the result is still reported, but under the command's own type
        // instead of 9002.
        musicControl((byte) 0, music, withCallback ? 9002 : 0);
    }

    @Override
    public void musicStop(Music music, boolean withCallback, INoxManager.SleepAidCtrlMode mode) {
        musicControl((byte) 0, music, mode, withCallback ? 9002 : 0);
    }

    @Override
    public void musicPause(Music music) {
        musicControl((byte) 2, music, 9005);
    }

    @Override
    public void musicVolumeSet(Music music) {
        musicControl((byte) 3, music, 9003);
    }

    @Override
    public void musicPlayModeSet(Music music) {
        musicControl((byte) 4, music, 9008);
    }

    @Override
    public void musicPlayPre() {
        // Previous and next send only the control byte, since no music is given.
        musicControl((byte) 5, null, INoxManager.SleepAidCtrlMode.COMMON, 9012);
    }

    @Override
    public void musicPlayNext() {
        musicControl((byte) 6, null, INoxManager.SleepAidCtrlMode.COMMON, 9012);
    }

    @Override
    public void musicPlayStateGet() {
        sendAsync((byte) 48, null, 9010);
    }

    @Override
    public void musicListSet(Music music) {
        sendAsync((byte) 43, new Nox2Packet.MusicListReq(music, false), 9007);
    }

    @Override
    public void gestureAlbumListSet(List<Music> musics) {
        ByteBuffer b = buf().put((byte) musics.size());
        // Each album is written as a MusicListReq with its second flag set to true, after the
        // one-byte count.
        for (Music m : musics) new Nox2Packet.MusicListReq(m, true).fillBuffer(b);
        sendAsync((byte) 35, body(b), 7008);
    }

    @Override
    public void gestureAlbumListGet() {
        sendAsync((byte) 36, null, 7009);
    }

    /** 1 enters, 0 leaves the mode where the lamp plays the phone's music over Bluetooth */
    @Override
    public void bluthoothPlayModeControl(boolean controlFlag) {
        sendAsync((byte) 8, new Nox2Packet.BytesPacket((byte) (controlFlag ? 1 : 0)), 0);
    }

    /** operation 1 download, 2 delete; music type and track id */
    @Override
    public void musicDownload(SleepMusic music) {
        // Operation 1, the sleep-helper music type, then the 4-byte track id.
        sendAsync((byte) 49, body(buf().put((byte) 1).put(Music.MusicType.SLEEP_HELPER.value).putInt(music.id)), 9004);
    }

    @Override
    public void musicDelete(Music music) {
        ByteBuffer b = buf().put((byte) 2).put(music.musicType.value);
        // One 4-byte id per track follows, with no count byte.
        for (SleepMusic m : music.sleepMusicList) b.putInt(m.id);
        sendAsync((byte) 49, body(b), 0);
    }

    @Override
    public boolean musicIsPlaying(Music.MusicType type) {
        // Read from the cached work mode; no request is sent.
        return mWorkMode != null && mWorkMode.music != null && mWorkMode.music.musicOpenFlag == 1;
    }

    // ---------------------------------------------------------------- alarms

    private CallbackData alarmListSync(byte op, List<SceneAlarmClock> clocks, int type, boolean needLogin) {
        // An operation byte, a count byte, then each clock; a null list sends count 0, which
        // alarmClear uses.
        ByteBuffer b = buf().put(op).put((byte) (clocks == null ? 0 : clocks.size()));
        if (clocks != null) for (SceneAlarmClock c : clocks) c.fillBuffer(b);
        CallbackData cd = requestDevice((byte) 41, body(b), needLogin);
        // The type is always overwritten, so callers choose how the answer is reported.
        cd.setType(type);
        return cd;
    }

    private void alarmList(final byte op, final List<SceneAlarmClock> clocks, final int type) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Asynchronous alarm calls pass true, while configAlarmsSyn, run during login,
                // passes false.
                dataCallback(alarmListSync(op, clocks, type, true));
            }
        });
    }

    private static List<SceneAlarmClock> list(SceneAlarmClock clock) {
        List<SceneAlarmClock> l = new ArrayList<>();
        l.add(clock);
        return l;
    }

    /** control (1 start, 0 stop, 4 stop preview, E7 enable, E6 disable) and the alarm id */
    private void alarmControl(byte ctl, SceneAlarmClock clock, int type) {
        // The body is 9 bytes: the control byte and the 8-byte alarm id.
        sendAsync((byte) 42, body(buf().put(ctl).putLong(clock.seqid)), type);
    }

    @Override
    public void alarmAdd(SceneAlarmClock clock) {
        alarmList((byte) 5, list(clock), 5001);
    }

    @Override
    public void alarmUpdate(SceneAlarmClock clock) {
        alarmList((byte) 6, list(clock), 5002);
    }

    @Override
    public void alarmUpdate(List<SceneAlarmClock> clocks) {
        alarmList((byte) 6, clocks, 5002);
    }

    @Override
    public void alarmReset(List<SceneAlarmClock> clocks) {
        alarmList((byte) 7, clocks, 5002);
    }

    @Override
    public void alarmDelete(SceneAlarmClock clock) {
        alarmList((byte) 4, list(clock), 5003);
    }

    @Override
    public void alarmClear() {
        alarmList((byte) 1, null, 5003);
    }

    @Override
    public void alarmStart(SceneAlarmClock clock) {
        alarmControl((byte) 1, clock, 5004);
    }

    @Override
    public void alarmStop(SceneAlarmClock clock) {
        alarmControl((byte) 0, clock, 5005);
    }

    /** control 3, then volume, light, music type and music id of the alarm */
    @Override
    public void alarmPreview(SceneAlarmClock alarm) {
        // The body is 14 bytes: control 3, an 8-byte zero id, volume, light, music type and a
        // 2-byte music id.
        ByteBuffer b = buf().put((byte) 3).putLong(0).put((byte) alarm.volum).put((byte) alarm.lightIntensity)
                .put((byte) alarm.musicType).putShort((short) alarm.musicSeqid);
        sendAsync((byte) 42, body(b), 5006);
    }

    @Override
    public void alarmStopPreview() {
        // A new blank clock supplies the id that is sent.
        alarmControl((byte) 4, new SceneAlarmClock(), 5007);
    }

    @Override
    public void alarmEnable(SceneAlarmClock clock) {
        alarmControl((byte) -25, clock, 5008);
    }

    @Override
    public void alarmDiable(SceneAlarmClock clock) {
        alarmControl((byte) -26, clock, 5009);
    }

    @Override
    public void alarmGet() {
        // The alarm list is not read back from the lamp.
        noSupport(5000);
    }

    // ------------------------------------------- what only the NoxSA lamps or monitors do

    @Override
    public void aromatherapyStart(INoxManager.SleepAidCtrlMode mode, INoxManager.AromatherapySpeed speed) {
        noSupport(7011);
    }

    @Override
    public void aromatherapyStop(INoxManager.SleepAidCtrlMode mode) {
        noSupport(7012);
    }

    @Override
    public void aromatherapyTimerSet(INoxManager.AromatherapyTimeCmd cmd, List<AromathrapyTimer> timers) {
        noSupport(7014);
    }

    @Override
    public void onekeyOpen(INoxManager.SleepAidCtrlMode mode, INoxManager.AromatherapySpeed speed, NoxLight light) {
        noSupport(7015);
    }

    @Override
    public void onekeyClose(INoxManager.SleepAidCtrlMode mode) {
        noSupport(7016);
    }

    @Override
    public void netSet(INoxManager.ServerNetType type, String ip, int port, String host) {
        noSupport(7017);
    }

    @Override
    public void netSet() {
        noSupport(7017);
    }

    @Override
    public void collectStart() {
        noSupport(10003);
    }

    @Override
    public boolean collectStartSyn() {
        // The not-supported result goes to the callbacks; the caller gets false.
        collectStart();
        return false;
    }

    @Override
    public void collectStop() {
        noSupport(10004);
    }

    @Override
    public boolean collectStopSyn() {
        collectStop();
        return false;
    }

    @Override
    public void realDataView() {
        noSupport(10005);
    }

    @Override
    public boolean realDataViewSyn() {
        realDataView();
        return false;
    }

    @Override
    public void realDataStopView() {
        noSupport(10006);
    }

    @Override
    public boolean realDataStopViewSyn() {
        realDataStopView();
        return false;
    }

    @Override
    public void startSeeRawData() {
        noSupport(10010);
    }

    @Override
    public void stopSeeRawData() {
        noSupport(10010);
    }

    @Override
    public void collectStatusGet() {
        noSupport(10002);
    }

    @Override
    public void powerGet() {
        noSupport(10007);
    }

    @Override
    public void environmentDataGet() {
        noSupport(10011);
    }

    @Override
    public void setAutoStartAsy(AutoStartClock clock) {
        noSupport(30);
    }

    /** The lamp keeps no sleep records: the handler gets "no data". */
    @Override
    public void downHistory(int start, int end, Handler handler) {
        // Sends a message with what, arg1 and arg2 all 0, and only when a handler is given.
        if (handler != null) handler.obtainMessage(0, 0, 0).sendToTarget();
    }
}
