/*
 * NoxManager drives device type 2, the one setOnlineSatus treats as the Nox, over the socket
 * inherited from SocketManager. Each command packs its fields into a byte payload, sends it with
 * postServer or requestServer and reports the reply through dataCallback under a numeric callback
 * type. Frames from the server come back through three hooks: parseRespone decodes replies,
 * parseAck decodes acknowledgements, and parsePost decodes pushes the server sends on its own.
 * These hooks keep shared state that later commands read: the cached work mode, the online flags,
 * the channel number and the history upload status. Fetching a sleep report ties together
 * downHistory, a 40-second timeout task, status-80 pushes and realDownHistory, which decide when
 * the report is fetched or uploaded.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.SceneConfig;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.ble.nox2.RecoveryMode;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.socket.SocketFrame;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLightingSceneConfig;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxMusicDownloadState;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.jni.phone.PhoneAlgorithmOut;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.FlowConfigUtils;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.UploadDeviceVersionTask;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Only one instance exists at a time. getInstance builds it and release discards it. Most
 * asynchronous commands first call checkSocketIsNotLive on the caller's thread and then queue the
 * socket work on mCommandExecutor. The methods ending in Syn or Sync send on the caller's thread
 * instead and wait for the reply.
 */
public class NoxManager extends SocketManager implements INoxManager {
    /**
     * Set back to null by release, so the next getInstance builds a new manager instead of
     * returning the released one.
     */
    private static NoxManager sManager;
    /** The lamp's commands go out one at a time, in the order the screens give them (the shared pool may start two at once). */
    private final ExecutorService mCommandExecutor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * The device whose data collection, power, raw data and history commands are addressed. Only
     * setMonitorDevice assigns it. Many commands log and return when it is null. A deviceType of
     * -1 sends the history flow through AppManager instead of the Nox's own upload.
     */
    protected Device monitorDevice;

    /**
     * The start and end passed to the last downHistory call. The upload thread drops the report
     * when start is above 1000 and end minus start is under 600. For example, 5000 to 5400 gives
     * 400, so no report is made.
     */
    private int mDownHistoryStartTime;
    private int mDownHistoryEndTime;
    /**
     * Kept by downHistory so that realDownHistory(status), when called from a push or from the
     * timeout, can message the screen that asked. It stays null if the caller passed no handler.
     */
    private Handler mDownHistoryHandler;
    /**
     * Set true when downHistory starts and cleared at the top of realDownHistory. The 40-second
     * timeout task only acts while this is still true, so any status handled first cancels the
     * timeout.
     */
    private boolean mIsHistoryDownLoadTimeout = true;
    /**
     * The last work mode decoded from a reply or a push. checkSleepAidStop compares each new mode
     * with it, and sleepAidIsRunningSync and getCacheWorkWork read it. It stays null until the
     * first work mode arrives.
     */
    private NoxWorkMode mWorkMode;
    /**
     * Changed only through setOnlineSatus. setNoxOnline also copies it into GlobalInfo.
     */
    private boolean noxOnline = false;
    /**
     * Set by setOnlineSatus for sleep-dot and reston device types. Nothing in this class reads it
     * except isBleOnline.
     */
    private boolean bleOnline = false;
    /**
     * Stored by sceneSleepConfigSet before the config is sent, and read only by
     * sleepAidIsSmartStop.
     */
    private SleepSceneConfig mSleepSceneConfig;
    /**
     * Set true by downHistory and cleared when realDownHistory handles NO_DATA or FINISH. While it
     * is true, a status-80 push or the timeout calls realDownHistory even when the monitor device
     * is not of type -1.
     */
    public boolean isUserDownloadHistory;
    /**
     * The latest upload status decoded from a status-80 push. Every sceneControl call resets it to
     * IDLE, and the timeout forces it to FINISH. The three-argument downHistory passes it on, so a
     * status that arrived before the screen asked is acted on at once.
     */
    private HistoryUpdateStatus mHistoryUploadStatus = HistoryUpdateStatus.STATUS_IDLE;

    /**
     * Synchronized so two threads cannot each build a manager. The context is used only when the
     * instance is first created; later calls ignore it.
     */
    public static synchronized NoxManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new NoxManager(context);
        }
        return sManager;
    }

    private NoxManager(Context context) {
        super(context);
    }

    @Override
    public void release() {
        LogUtil.log(TAG + " release-----------------");
        // The socket teardown in super.release runs first. Clearing sManager afterwards means this
        // object is never handed out again.
        super.release();
        sManager = null;
    }

    /**
     * @param online nox是否在线
     */
    private void setNoxOnline(boolean online) {
        // Stored as 1 or 0 in GlobalInfo, so code outside this class reads the same online state.
        noxOnline = online;
        GlobalInfo.setDeviceOnLineState(noxOnline ? 1 : 0);
    }

    public boolean isNoxOnline() {
        return noxOnline;
    }

    public void setBleOnline(boolean bleOnline) {
        this.bleOnline = bleOnline;
    }

    public boolean isBleOnline() {
        return bleOnline;
    }

    @Override
    public void preview(final byte statusFlag, final byte gallery, final byte currentGallery) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int msgType = 56;
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                if (statusFlag == 0) {
                    msgType = 57;
                    buffer.putShort((short) msgType);
                    buffer.put((byte) 0);
                    buffer.put(gallery);
                } else {
                    buffer.putShort((short) msgType);
                    buffer.put((byte) 0);
                }
                // postServer blocks until the reply arrives, which is why the send runs on the
                // command executor and not on the caller's thread.
                CallbackData data = postServer(toArray(buffer), (short) msgType);
                data.setType(7000);
                dataCallback(data);
            }
        });
    }

    @Override
    protected void parseRespone(CallbackData data, SocketFrame frame) {
        ByteBuffer buffer = ByteBuffer.wrap(frame.getMsgContent());
        short state = frame.getMsgStatus();
        if (state == 0) {
            data.setStatus(0);
        } else {
            data.setStatus(3);
        }
        short msgType = frame.getMsgType();
        switch (msgType) {
            case 512:
            case 517:
                //数据通道号
                SocketFrame.ChannelID = frame.getGallery();
                LogUtil.logE("通道号赋值：" + SocketFrame.ChannelID);
                LogUtil.log(TAG + " parseRespone msgType:" + msgType + ",ChannelID:" + SocketFrame.ChannelID);
                data.setResult(state);
                break;
            // On success the work mode is parsed past the two leading bytes with deviceType forced
            // to 2. checkSleepAidStop may then fire its own 8002 callback, and the Nox is marked
            // online. On failure the result is null under the same type 10008, so listeners still
            // get an answer.
            case 1044:
                if (state == 0) {
                    NoxWorkMode workMode = new NoxWorkMode();
                    buffer.position(2);
                    workMode.deviceType = 2;
                    workMode.parseWorkmode(buffer);
                    data.setType(10008);
                    data.setResult(workMode);
                    checkSleepAidStop(workMode);
                    setOnlineSatus((short) 2, 1);
                } else {
                    LogUtil.logTemp(TAG + "获取工作模式失败");
                    data.setType(10008);
                    data.setResult(null);
                }
                break;
            case 1025:
                buffer.position(2);
                // The reply to 1025 has two layouts, told apart by length. A 17-byte reply holds
                // two skipped bytes, a 14-byte id at offset 2 and a single result byte at offset
                // 16. Any other length holds the id, a device type short at offset 16 and an
                // online byte at offset 18, and also updates the online flags.
                if (buffer.limit() == 17) {
                    byte[] versionIdBuffer = new byte[14];
                    buffer.get(versionIdBuffer, 0, versionIdBuffer.length);
                    String versionDeviceId = new String(versionIdBuffer);
                    buffer.position(16);
                    data.setResult(buffer.get());
                    break;
                }
                byte[] queryDeviceIdBuffer = new byte[14];
                buffer.get(queryDeviceIdBuffer, 0, queryDeviceIdBuffer.length);
                String queryDeviceId = new String(queryDeviceIdBuffer);
                buffer.position(16);
                short queryDeviceType = buffer.getShort();
                buffer.position(18);
                byte isOnline = buffer.get();
                // Notify type 3 marks this result as a line query answer. The type read from the
                // frame, not the manager's own, decides which online flag setOnlineSatus changes.
                data.setDeviceType(queryDeviceType);
                data.setResult(isOnline);
                data.setNotifyType(3);
                setOnlineSatus(queryDeviceType, isOnline);
                break;
            case 1026:
                // Skips two leading bytes, the 14-byte id and the type short, then reads the byte
                // at offset 18 as the result.
                buffer.position(2);
                buffer.get(new byte[14]);
                buffer.getShort();
                data.setResult(buffer.get());
                break;
            case 1027:
                // After the two skipped bytes and the 14-byte id, the byte at offset 16 is skipped
                // too, so the result is the byte at offset 17.
                buffer.position(2);
                byte[] deviceIdBuffer = new byte[14];
                buffer.get(deviceIdBuffer, 0, deviceIdBuffer.length);
                String deviceId = new String(deviceIdBuffer);
                buffer.position(16);
                buffer.get();
                data.setResult(buffer.get());
                break;
            case 1028:
                // The raw content bytes are passed on unparsed for the listener to decode.
                data.setResult(frame.getMsgContent());
                break;
            case 514:
                // The 14-byte id and the type 2 come before the version ×100 (130 is 1.30). A
                // changed version is kept and, for a bound Nox, told to the server.
                buffer.position(18);
                short version = buffer.getShort();
                // Integer division gives the digits before the point, and the remainder is
                // formatted through StringUtil.DF_2. versionCode keeps the float form, 1.3 for
                // 130, and that is the value compared with the cached VersionInfo below.
                getDevice().versionName = version / 100 + "." + StringUtil.DF_2.format(version % 100);
                getDevice().versionCode = version / 100f;
                VersionInfo versionInfo = GlobalInfo.getDeviceVersion(getDevice().deviceType);
                if (versionInfo.curVerCode != getDevice().versionCode) {
                    versionInfo.curVerCode = getDevice().versionCode;
                    versionInfo.curVerName = getDevice().versionName;
                    // The server is told only when the user has a device of this manager's type.
                    // The cached VersionInfo is updated either way, so the same version is not
                    // handled twice.
                    if (GlobalInfo.user.hasDevice(getDeviceType())) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("deviceType", device.deviceType);
                        params.put("deviceId", device.deviceId);
                        params.put("deviceVersion", versionInfo.curVerName);
                        new UploadDeviceVersionTask(params).execute();
                    }
                }
                data.setResult(versionInfo.curVerName);
                break;
            default:
                // Message types without their own decoding report the frame status, widened to
                // int, as the result.
                data.setResult((int) state);
                break;
        }
    }

    @Override
    protected void parseAck(CallbackData data, SocketFrame frame) {
        short msgType = frame.getMsgType();
        ByteBuffer buffer = ByteBuffer.wrap(frame.getMsgContent());
        short status = frame.getMsgStatus();
        if (status == 0) {
            data.setStatus(0);
        } else {
            data.setStatus(3);
        }
        switch (msgType) {
            case 256:
                if (data.getNotifyType() == 69) {
                    // The content has no leading skip: a 14-byte id, a device type short, one byte
                    // stored as state.state and one progress byte. It is reported as callback type
                    // 9004.
                    byte[] deviceIdBuffer = new byte[14];
                    buffer.get(deviceIdBuffer);

                    String deviceId = new String(deviceIdBuffer);
                    short deviceType = buffer.getShort();
                    byte musicId = buffer.get();
                    byte progress = buffer.get();
                    NoxMusicDownloadState state = new NoxMusicDownloadState();
                    state.deviceId = deviceId;
                    state.deviceType = deviceType;
                    state.state = musicId;
                    state.progress = progress;

                    data.setType(9004);
                    data.setResult(state);

                } else {
                    data.setResult(status);
                }
                break;
            default:
                data.setResult(status);
                break;
        }
    }

    @Override
    public void parsePost(SocketFrame frame) {
        short msgType = frame.getMsgType();
        ByteBuffer buffer = ByteBuffer.wrap(frame.getMsgContent());
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setStatus(0);
        data.setType(msgType);
        data.setNotifyType(1);
        switch (msgType) {
            case 1025:
                // Unlike the 1025 reply, the pushed content has no two-byte prefix: the id fills
                // offsets 0 to 13, the type is at 14 and the online byte at 16.
                buffer.position(14);
                short deviceType = buffer.getShort();
                buffer.position(16);
                byte isOnline = buffer.get();
                data.setDeviceType(deviceType);
                data.setResult(isOnline);
                setOnlineSatus(deviceType, isOnline);
                break;
            case 1026:
                // Reads from offset 0: 14 id bytes, a type short, then the byte at offset 16 as
                // the result.
                buffer.get(new byte[14]);
                buffer.getShort();
                data.setResult(buffer.get());
                break;
            case 1286:
                // Raw real-time data proves that both the Nox and the monitor device are online,
                // so both flags are set before the report is parsed with parseBufferNox1 and sent
                // as callback type 29.
                setOnlineSatus((short) 2, 1);
                setOnlineSatus(SceneUtils.getMonitorDeviceType(100), 1);
                data.setType(29);
                RestonPacket.MsgRealRawUpReport report = new RestonPacket.MsgRealRawUpReport();
                report.parseBufferNox1(buffer);
                data.setResult(report);
                break;
            case 1044:
                // Unlike the 1044 reply, the pushed work mode is parsed from offset 0. The same
                // checkSleepAidStop and online steps follow.
                NoxWorkMode workModeBean = new NoxWorkMode();
                workModeBean.deviceType = 2;
                workModeBean.parseWorkmode(buffer);
                data.setType(10008);
                data.setResult(workModeBean);
                checkSleepAidStop(workModeBean);
                setOnlineSatus((short) 2, 1);
                break;
            case 1280:
                // The device type is at offset 14 and a count byte at 16, followed by that many
                // RealTimeBeans. The count is a signed byte, so a value above 127 is negative and
                // leaves the list empty.
                buffer.position(14);
                short type = buffer.getShort();
                setOnlineSatus((short) 2, 1);
                setOnlineSatus(type, 1);
                byte realDataCount = buffer.get();
                List<RealTimeBean> mDataList = new ArrayList<RealTimeBean>();
                for (int i = 0; i < realDataCount; i++) {
                    RealTimeBean realTimeBean = RealTimeBean.byte2RealTimeBean(buffer);
                    // The test reads the bean's own device state before the next line overwrites
                    // it with the frame's type. For example, a type-10 frame whose bean reports
                    // state 2 gets status 0xff, and its state then becomes 10.
                    if (type == 2 || realTimeBean.getDeviceState() == 2) {
                        realTimeBean.setStatus((byte) 0xff);
                    }
                    realTimeBean.setDeviceState(type);
                    mDataList.add(realTimeBean);
                }
                data.setType(7);
                data.setResult(mDataList);
                break;
            case 256:
                // The first short of a 256 push names the notice. It becomes the notify type, and
                // the rest of the content depends on it.
                short noticeType = buffer.getShort();
                data.setNotifyType(noticeType);
                switch (noticeType) {
                    case 80:
                        byte noticeStatus = buffer.get();
                        LogUtil.logTemp(TAG + "   历史数据上传状态：" + noticeStatus + "   是否用户自己下载数据：" + isUserDownloadHistory);
                        // value2Status maps any byte outside 0 to 6 to STATUS_IDLE. Without a user
                        // request or a type -1 monitor, the status is only stored, and a later
                        // downHistory acts on it.
                        mHistoryUploadStatus = HistoryUpdateStatus.value2Status(noticeStatus);
                        LogUtil.log(TAG + " HistoryUpdateStatus state:" + noticeStatus + ",mHistoryUploadStatus:" + mHistoryUploadStatus + ",isUserDownloadHistory:" + isUserDownloadHistory);
                        if (isUserDownloadHistory || (monitorDevice != null && monitorDevice.deviceType == -1)) {
                            realDownHistory(mHistoryUploadStatus);
                        }
                        data.setResult(noticeStatus);
                        break;
                    case 33:
                        data.setResult(frame);
                        LogUtil.logE("NoxFrame.POST_DEVICE_UPDATE_NOTICE--升级信息收到了:");
                        break;
                    case 34:
                        // The content after the notice type is a single int count, which becomes
                        // the result.
                        int count = buffer.getInt();
                        LogUtil.logE("POST_SERVER_HAD_SLEEPDATA-数据：" + count);
                        data.setResult(count);
                        break;
                    default:
                        data.setResult(frame);
                        break;
                }
                break;
            default:
                data.setResult(frame);
                break;
        }
        dataCallback(data);
    }

    /**
     * 检测小睡助眠是否停止
     */
    private void checkSleepAidStop(NoxWorkMode workMode) {
        if (workMode == null) {
            return;
        }
        if (mWorkMode != null && mWorkMode.sleepAidStatus == 1 && workMode.sleepAidStatus == 0) {
            CallbackData callbackData = new CallbackData();
            callbackData.setType(8002);
            callbackData.setStatus(0);
            callbackData.setSender(sender);
            callbackData.setResult(true);
            dataCallback(callbackData);
        }
        mWorkMode = workMode;
    }

    /**
     * Type 2 sets the Nox flag. Sleep-dot and reston types set the BLE flag. Any other type is
     * ignored, and any value except 1 counts as offline.
     */
    public void setOnlineSatus(short deviceType, int isOnline) {
        if (deviceType == 2)
            setNoxOnline(isOnline == 1 ? true : false);
        else if (DeviceType.isSleepDot(deviceType) || DeviceType.isReston(deviceType))
            setBleOnline(isOnline == 1 ? true : false);
    }

    @Override
    public boolean login() {
        // ChannelID is static and is set again by a 512 or 517 reply, so it is cleared here before
        // the new login.
        SocketFrame.ChannelID = 0;
        boolean loginSec = super.login();
        if (loginSec) {
            // Only the sleep-help device pushes its stored sleep scene config right after login.
            // Every successful login then reads the work mode synchronously and asks for the
            // firmware version (its answer is kept in parseRespone).
            if (SceneUtils.getSleepHelpDeviceType(100) == getDeviceType()) {
                configDeviceAfterBindSync();
            }
            StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 4, getDevice().deviceType, mContext.getString(R.string.login_device_success));
            workModeGetSyn();
            getDeviceVersion(getDevice().deviceId);
        } else {
            StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 4, getDevice().deviceType, mContext.getString(R.string.login_device_fail));
        }
        return loginSec;
    }

    @Override
    public void setAutoStartAsy(AutoStartClock clock) {
        if (monitorDevice == null) {
            return;
        }
        if (monitorDevice.deviceType == 9
                || monitorDevice.deviceType == 1
                || monitorDevice.deviceType == 3) {
            if (checkSocketIsNotLive(802)) {
                return;
            }
            byte[] deviceIdBuff = ByteUtils.str2Byte(monitorDevice.deviceId);
            if (deviceIdBuff == null) {
                return;
            }
            // With a 14-byte id the 802 payload fills exactly 20 bytes: id, type short, flag,
            // hour, minute and weekday, so 14 + 2 + 4 = 20.
            byte[] msgContent = new byte[20];
            int index = 0;

            System.arraycopy(deviceIdBuff, 0, msgContent, 0, deviceIdBuff.length);
            index += deviceIdBuff.length;

            byte[] deviceTypeBuff = ByteUtils.short2byte(monitorDevice.deviceType);
            for (int i = 0; i < deviceTypeBuff.length; i++) {
                msgContent[index++] = deviceTypeBuff[i];
            }

            msgContent[index++] = (byte) clock.flag;
            msgContent[index++] = (byte) clock.startHour;
            msgContent[index++] = (byte) clock.startMinute;
            msgContent[index++] = (byte) clock.weekday;
            requestServerAync(msgContent, (short) 802);
        } else if (DeviceType.isSleepDot(monitorDevice.deviceType)) {
            if (checkSocketIsNotLive(770)) {
                return;
            }
            byte[] deviceIdBuff = ByteUtils.str2Byte(monitorDevice.deviceId);
            if (deviceIdBuff == null) {
                return;
            }
            // The 770 payload is 19 bytes with a 14-byte id: id, hour, minute, the sleep-time
            // short and weekday, so 14 + 2 + 2 + 1 = 19. It carries the monitor's type as the
            // extra argument.
            byte[] msgContent = new byte[19];
            System.arraycopy(deviceIdBuff, 0, msgContent, 0, deviceIdBuff.length);
            int index = 0 + deviceIdBuff.length;
            msgContent[index++] = (byte) clock.startHour;
            msgContent[index++] = (byte) clock.startMinute;
            System.arraycopy(ByteUtils.short2byte(clock.getSleepTime()), 0, msgContent, index, 2);
            index += 2;
            msgContent[index++] = (byte) clock.weekday;
            requestServerAync(msgContent, (short) 770, monitorDevice.deviceType);
        }
    }


    @Override
    public boolean sleepAidIsSmartStop() {
        // Reads only the config stored by sceneSleepConfigSet, with no device query. It returns
        // false until one has been stored.
        if (mSleepSceneConfig != null) {
            return mSleepSceneConfig.sleepAidSmartFlag == 1;
        }
        return false;
    }

    @Override
    public void sleepAidControl(byte lightCtrl, byte musicCtrl) {
        // Control flag 0 with callback type 8001 matches what sleepAidStart sends.
        this.sleepAidControl((byte) 0, lightCtrl, musicCtrl, 8001);
    }

    @Override
    public void collectStatusGet() {
        if (isDeviceNull(monitorDevice)) {
            LogUtil.logE(TAG + "NOX里面监测设备是空的，collectStatusGet");
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (checkSocketIsNotLive(10002)) {
                    return;
                }
                if (monitorDevice.deviceType == 10) {
                    byte[] msgContent = new byte[14];
                    byte[] buffer = ByteUtils.str2Byte(monitorDevice.deviceId);
                    if (buffer != null) {
                        System.arraycopy(buffer, 0, msgContent, 0, 13);
                        CallbackData callbackData = requestServer(msgContent, (short) 1026, (short) 10);
                        callbackData.setType(10002);
                        dataCallback(callbackData);
                    }
                } else {
                    byte[] msgContent = new byte[16];
                    byte[] buffer = ByteUtils.str2Byte(monitorDevice.deviceId);
                    if (buffer != null) {
                        System.arraycopy(buffer, 0, msgContent, 0, 13);
                        System.arraycopy(ByteUtils.short2byte(monitorDevice.deviceType), 0, msgContent, 14, 2);
                        CallbackData callbackData = requestServer(msgContent, (short) 1026);
                        callbackData.setType(10002);
                        dataCallback(callbackData);
                    }
                }
            }
        });
    }


    @Override
    public void collectStart() {
        if (isDeviceNull(monitorDevice)) {
            LogUtil.logE(TAG + "NOX里面监测设备是空的，collectStart");
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (checkSocketIsNotLive(10003)) {
                    return;
                }

                // Layout of the 26 bytes: a command short of 9 at offset 0, the id from offset 2,
                // the monitor type at 16, the user id at 18 and the current time at 22. It is
                // posted as message 9 and reported as 10003.
                byte[] msgContent = new byte[26];
                byte[] buffer = ByteUtils.str2Byte(monitorDevice.deviceId);
                if (buffer == null) {
                    return;
                }

                byte[] shortBuff = ByteUtils.short2byte((short) 9);
                System.arraycopy(shortBuff, 0, msgContent, 0, 2);
                System.arraycopy(buffer, 0, msgContent, 2, buffer.length);

                shortBuff = ByteUtils.short2byte(monitorDevice.deviceType);
                System.arraycopy(shortBuff, 0, msgContent, 16, 2);

                byte[] intBuff = ByteUtils.int2byte(GlobalInfo.user.getUserId());
                System.arraycopy(intBuff, 0, msgContent, 18, 4);
                intBuff = ByteUtils.int2byte(TimeUtill.getCurrentTimeInt());
                System.arraycopy(intBuff, 0, msgContent, 22, 4);

                CallbackData callbackData = postServer(msgContent, (short) 9);
                callbackData.setType(10003);
                dataCallback(callbackData);
            }
        });
    }

    @Override
    public boolean collectStartSyn() {
        if (isDeviceNull(monitorDevice)) {
            LogUtil.logE(TAG + "NOX里面监测设备是空的，collectStart");
            return false;
        }

        if (checkSocketIsNotLive(10003)) {
            return false;
        }
        byte[] msgContent = new byte[26];
        byte[] buffer = ByteUtils.str2Byte(monitorDevice.deviceId);
        if (buffer == null) {
            return false;
        }

        byte[] shortBuff = ByteUtils.short2byte((short) 9);
        System.arraycopy(shortBuff, 0, msgContent, 0, 2);
        System.arraycopy(buffer, 0, msgContent, 2, buffer.length);

        shortBuff = ByteUtils.short2byte(monitorDevice.deviceType);
        System.arraycopy(shortBuff, 0, msgContent, 16, 2);

        byte[] intBuff = ByteUtils.int2byte(GlobalInfo.user.getUserId());
        System.arraycopy(intBuff, 0, msgContent, 18, 4);
        intBuff = ByteUtils.int2byte(TimeUtill.getCurrentTimeInt());
        System.arraycopy(intBuff, 0, msgContent, 22, 4);

        CallbackData callbackData = postServer(msgContent, (short) 9);
        callbackData.setType(10003);
        return callbackData.isSuccess();
    }


    @Override
    public void collectStop() {
        if (isDeviceNull(monitorDevice)) {
            LogUtil.logE(TAG + "NOX里面监测设备是空的，collectStop");
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (checkSocketIsNotLive(10004)) {
                    return;
                }
                if (monitorDevice.deviceType == 10) {
                    if (checkSocketIsNotLive(256, 10)) {
                        return;
                    }
                    byte[] buffer = ByteUtils.str2Byte(monitorDevice.deviceId);
                    if (buffer == null) {
                        return;
                    }

                    byte[] msgContent = new byte[24];
                    byte[] shortbuff = ByteUtils.short2byte((short) 3);
                    System.arraycopy(shortbuff, 0, msgContent, 0, 2);
                    System.arraycopy(buffer, 0, msgContent, 2, buffer.length);

                    byte[] intbuff = ByteUtils.int2byte(GlobalInfo.user.getUserId());
                    System.arraycopy(intbuff, 0, msgContent, 16, 4);

                    intbuff = ByteUtils.int2byte(TimeUtill.getCurrentTimeInt());
                    System.arraycopy(intbuff, 0, msgContent, 20, 4);
                    CallbackData callbackData = postServer(msgContent, (short) 10, (short) 10);
                    callbackData.setType(10004);
                    dataCallback(callbackData);
                } else {
                    byte[] buffer = ByteUtils.str2Byte(monitorDevice.deviceId);
                    if (buffer == null) {
                        return;
                    }

                    byte[] msgContent = new byte[26];
                    byte[] shortbuff = ByteUtils.short2byte((short) 10);
                    System.arraycopy(shortbuff, 0, msgContent, 0, 2);
                    System.arraycopy(buffer, 0, msgContent, 2, buffer.length);
                    byte[] shortBuff = ByteUtils.short2byte(monitorDevice.deviceType);
                    System.arraycopy(shortBuff, 0, msgContent, 16, 2);

                    byte[] intbuff = ByteUtils.int2byte(GlobalInfo.user.getUserId());
                    System.arraycopy(intbuff, 0, msgContent, 18, 4);
                    intbuff = ByteUtils.int2byte(TimeUtill.getCurrentTimeInt());
                    System.arraycopy(intbuff, 0, msgContent, 22, 4);

                    CallbackData callbackData = postServer(msgContent, (short) 10);
                    callbackData.setType(10004);
                    dataCallback(callbackData);
                }
            }
        });
    }

    @Override
    public boolean collectStopSyn() {
        if (isDeviceNull(monitorDevice)) {
            LogUtil.logE(TAG + "NOX里面监测设备是空的，collectStop");
            return false;
        }

        if (checkSocketIsNotLive(10004)) {
            return false;
        }
        if (monitorDevice.deviceType == 10) {
            if (checkSocketIsNotLive(256, 10)) {
                return false;
            }
            byte[] buffer = ByteUtils.str2Byte(monitorDevice.deviceId);
            if (buffer == null) {
                return false;
            }

            byte[] msgContent = new byte[24];
            byte[] shortbuff = ByteUtils.short2byte((short) 3);
            System.arraycopy(shortbuff, 0, msgContent, 0, 2);
            System.arraycopy(buffer, 0, msgContent, 2, buffer.length);

            byte[] intbuff = ByteUtils.int2byte(GlobalInfo.user.getUserId());
            System.arraycopy(intbuff, 0, msgContent, 16, 4);

            intbuff = ByteUtils.int2byte(TimeUtill.getCurrentTimeInt());
            System.arraycopy(intbuff, 0, msgContent, 20, 4);
            CallbackData callbackData = postServer(msgContent, (short) 10, (short) 10);
            return callbackData.isSuccess();
        } else {
            byte[] buffer = ByteUtils.str2Byte(monitorDevice.deviceId);
            if (buffer == null) {
                return false;
            }

            byte[] msgContent = new byte[26];
            byte[] shortbuff = ByteUtils.short2byte((short) 10);
            System.arraycopy(shortbuff, 0, msgContent, 0, 2);
            System.arraycopy(buffer, 0, msgContent, 2, buffer.length);
            byte[] shortBuff = ByteUtils.short2byte(monitorDevice.deviceType);
            System.arraycopy(shortBuff, 0, msgContent, 16, 2);

            byte[] intbuff = ByteUtils.int2byte(GlobalInfo.user.getUserId());
            System.arraycopy(intbuff, 0, msgContent, 18, 4);
            intbuff = ByteUtils.int2byte(TimeUtill.getCurrentTimeInt());
            System.arraycopy(intbuff, 0, msgContent, 22, 4);

            CallbackData callbackData = postServer(msgContent, (short) 10);
            return callbackData.isSuccess();
        }
    }

    @Override
    public void startSeeRawData() {
        if (checkSocketIsNotLive(10010)) {
            return;
        }
        if (getDevice() == null || monitorDevice == null) {
            LogUtil.logE(TAG + "  Nox设备为空：" + getDevice() + "   或者监测设备未设置：" + monitorDevice);
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                // 加入消息类型
                buffer.putShort((short) 15);
                buffer.put(ByteUtils.to14Bytes(monitorDevice.deviceId.getBytes()));

                if (isDeviceNull(monitorDevice)) {
                    buffer.putShort(getDevice().deviceType);
                } else {
                    buffer.putShort(monitorDevice.deviceType);
                }
                CallbackData data = postServer(toArray(buffer), (short) 15);
                data.setType(10010);
                dataCallback(data);
            }
        });
    }

    @Override
    public void stopSeeRawData() {
        if (checkSocketIsNotLive(16)) {
            return;
        }
        if (getDevice() == null || monitorDevice == null) {
            LogUtil.logE(TAG + "  Nox设备为空：" + getDevice() + "   或者监测设备未设置：" + monitorDevice);
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                // 加入消息类型
                buffer.putShort((short) 16);
                buffer.put(ByteUtils.to14Bytes(monitorDevice.deviceId.getBytes()));

                if (isDeviceNull(monitorDevice)) {
                    buffer.putShort(getDevice().deviceType);
                } else {
                    buffer.putShort(monitorDevice.deviceType);
                }
                CallbackData data = postServer(toArray(buffer), (short) 16);
                data.setType(16);
                dataCallback(data);
            }
        });
    }

    @Override
    public void realDataView() {
        // Passes the current field value. The overload's parameter hides the field, so the queued
        // task uses this device even if setMonitorDevice changes the field later.
        realDataView(monitorDevice);
    }

    public void realDataView(final Device monitorDevice) {
        if (checkSocketIsNotLive(10005)) {
            return;
        }
        String info = TAG + " realDataView Nox设备：" + getDevice() + "，监测设备：" + monitorDevice;
        LogUtil.logE(info);
        LogUtil.log(info);
        if (getDevice() == null) {
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Message short 7 followed by a 14-byte id and a type. Both come from the Nox
                // itself when the monitor is unset, and otherwise from the monitor. The outcome is
                // reported as 10005.
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                // 加入消息类型
                buffer.putShort((short) 7);
                if (isDeviceNull(monitorDevice)) {
                    buffer.put(ByteUtils.to14Bytes(getDevice().deviceId.getBytes()));
                    buffer.putShort(getDevice().deviceType);
                } else {
                    buffer.put(ByteUtils.to14Bytes(monitorDevice.deviceId.getBytes()));
                    buffer.putShort(monitorDevice.deviceType);
                }
                CallbackData data = postServer(toArray(buffer), (short) 7);
                data.setType(10005);
                dataCallback(data);
            }
        });
    }

    @Override
    public boolean realDataViewSyn() {
        // The same payload as realDataView, posted on the caller's thread. Only the success flag
        // is returned.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        // 加入消息类型
        buffer.putShort((short) 7);

        if (isDeviceNull(monitorDevice)) {
            buffer.put(ByteUtils.to14Bytes(getDevice().deviceId.getBytes()));
            buffer.putShort(getDevice().deviceType);
        } else {
            buffer.put(ByteUtils.to14Bytes(monitorDevice.deviceId.getBytes()));
            buffer.putShort(monitorDevice.deviceType);
        }
        CallbackData data = postServer(toArray(buffer), (short) 7);
        data.setType(10005);
        return data.isSuccess();
    }

    @Override
    public void realDataStopView() {
        if (checkSocketIsNotLive(10006)) {
            return;
        }

        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                // 加入消息类型
                buffer.putShort((short) 8);
                // Unlike realDataView, the id written is always the Nox's own, and only the type
                // follows the monitor device.
                buffer.put(ByteUtils.to14Bytes(getDevice().deviceId.getBytes()));
                if (isDeviceNull(monitorDevice)) {
                    buffer.putShort(getDevice().deviceType);
                } else {
                    buffer.putShort(monitorDevice.deviceType);
                }
                CallbackData data = postServer(toArray(buffer), (short) 8);
                data.setType(10006);
                dataCallback(data);
            }
        });
    }

    @Override
    public boolean realDataStopViewSyn() {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        // 加入消息类型
        buffer.putShort((short) 8);
        buffer.put(ByteUtils.to14Bytes(getDevice().deviceId.getBytes()));
        if (isDeviceNull(monitorDevice)) {
            buffer.putShort(getDevice().deviceType);
        } else {
            buffer.putShort(monitorDevice.deviceType);
        }
        CallbackData data = postServer(toArray(buffer), (short) 8);
        data.setType(10006);
        return data.isSuccess();
    }

    @Override
    public void powerGet() {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Types 10 and 17 ask with message 1025 and pass their type as the extra argument,
                // and only if the id converts. Other types send message 1027 with the converted id
                // bytes, whose reply is decoded to a single byte at offset 17. Both report 10007.
                // A null monitor is only logged.
                if (monitorDevice != null) {
                    byte[] deviceIdByte = ByteUtils.str2Byte(monitorDevice.deviceId);
                    if (monitorDevice.deviceType == 10
                            || monitorDevice.deviceType == 17) {
                        if (checkSocketIsNotLive(10007)) {
                            return;
                        }
                        if (deviceIdByte != null) {
                            CallbackData callbackData = requestServer(deviceIdByte, (short) 1025, monitorDevice.deviceType);
                            callbackData.setType(10007);
                            LogUtil.logTemp(TAG + "电量获取结果:" + callbackData);
                            dataCallback(callbackData);
                        }
                    } else {
                        if (checkSocketIsNotLive(10007)) {
                            return;
                        }
                        CallbackData callbackData = requestServer(deviceIdByte, (short) 1027);
                        callbackData.setType(10007);
                        dataCallback(callbackData);
                    }
                } else {
                    LogUtil.logE(TAG + "NOX里面监测设备是空的，powerGet");
                }
            }
        });
    }

    /**
     * 获取闹钟
     */
    private List<SceneAlarmClock> bytes2SceneAlarmClocks(byte[] buffer) {
        // Each record takes 22 bytes: a 4-byte seqid, twelve single-byte fields, a 2-byte music
        // seqid and a 4-byte time in seconds. Two clocks therefore need 1 + 2 × 22 = 45 bytes. A
        // count above 127 reads as negative and gives an empty list.
        ByteBuffer wrapBuffer = ByteBuffer.wrap(buffer);
        byte size = wrapBuffer.get();
        List<SceneAlarmClock> SceneAlarmClocks = new ArrayList<SceneAlarmClock>();
        for (int i = 0; i < size; i++) {
            SceneAlarmClock clock = new SceneAlarmClock();
            clock.seqid = wrapBuffer.getInt();
            clock.flag = wrapBuffer.get();
            clock.smartFlag = wrapBuffer.get();
            clock.smartOffset = wrapBuffer.get();
            clock.startHour = wrapBuffer.get();
            clock.startMinute = wrapBuffer.get();
            clock.weekday = wrapBuffer.get();
            clock.cycle = wrapBuffer.get();
            clock.lazy = wrapBuffer.get();
            clock.volum = wrapBuffer.get();
            clock.lightIntensity = wrapBuffer.get();
            clock.oscillatorFlag = wrapBuffer.get();
            clock.musicType = wrapBuffer.get();
            clock.musicSeqid = wrapBuffer.getShort();
            // Multiplying by 1000L widens to long first. An int product would overflow for any
            // time above about 2,147,483 seconds.
            clock.setUpdateDate(new Date(wrapBuffer.getInt() * 1000L));

            SceneAlarmClocks.add(clock);
        }
        return SceneAlarmClocks;
    }


    /**
     * Writes a count byte and then each clock's own fillBuffer output into a 1024-byte buffer. The
     * buffer is returned with its position after the last clock, which is how toArray is given it
     * in alarmConfigs.
     */
    private ByteBuffer sceneAlarmClock2bytes(List<SceneAlarmClock> sceneAlarmClocks) {
        int size = sceneAlarmClocks.size();
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.put((byte) size);
        for (int i = 0; i < size; i++) {
            SceneAlarmClock clock = sceneAlarmClocks.get(i);
            clock.fillBuffer(buffer);
        }
        return buffer;
    }

    @Override
    public void alarmGet() {
        if (checkSocketIsNotLive(5000)) {
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Message 820 is requested with no payload. On success the raw byte result is
                // replaced by the decoded clock list and the status is forced to 0. Any failure
                // gets status 3.
                CallbackData callbackData = requestServer((short) 820);
                callbackData.setType(5000);
                if (callbackData.isSuccess()) {
                    byte[] buffer = (byte[]) callbackData.getResult();
                    callbackData.setResult(bytes2SceneAlarmClocks(buffer));
                    callbackData.setStatus(0);
                } else {
                    callbackData.setStatus(3);
                }
                dataCallback(callbackData);
            }
        });
    }


    @Override
    public void alarmUpdate(List<SceneAlarmClock> clocks) {
        alarmConfigs(clocks, 5002);
    }


    /**
     * Add and update share message 819 with extra argument 2. Only the callback type differs: 5001
     * for add and 5002 for update. The whole list goes in one message.
     */
    private void alarmConfigs(final List<SceneAlarmClock> clocks, final int type) {

        if (checkSocketIsNotLive(type)) {
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = sceneAlarmClock2bytes(clocks);
                CallbackData data = requestServer(toArray(buffer), (short) 819, (short) 2);
                data.setType(type);
                dataCallback(data);
            }
        });
    }


    @Override
    public void alarmAdd(SceneAlarmClock clock) {
        // A single clock is wrapped in a one-element list, and its update date is stamped with the
        // current time before encoding.
        List<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();
        clock.setUpdateDate(new Date());
        list.add(clock);
        alarmConfigs(list, 5001);
    }

    @Override
    public void alarmUpdate(SceneAlarmClock clock) {
        List<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();
        clock.setUpdateDate(new Date());
        list.add(clock);
        alarmConfigs(list, 5002);
    }

    @Override
    public void alarmDelete(SceneAlarmClock clock) {
        // The alarm control codes are passed to alarmControl: -27 deletes, 1 starts, 0 stops, 4
        // stops a preview, -25 enables and -26 disables. Each reports its own callback type from
        // 5003 to 5009.
        alarmControl((byte) -27, clock, 5003);
    }

    @Override
    public void alarmStart(SceneAlarmClock clock) {
        alarmControl((byte) 1, clock, 5004);
    }

    @Override
    public void alarmStop(SceneAlarmClock clock) {
        alarmControl((byte) 0, clock, 5005);
    }

    @Override
    public void alarmPreview(final SceneAlarmClock alarm) {
        // A 16-byte buffer is filled exactly: message short 83, control 3, an all-zero seqid long,
        // volume, light intensity, music type and the music seqid short, so 2 + 1 + 8 + 3 + 2 =
        // 16.
        if (checkSocketIsNotLive(5006, 83)) {
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(16);
                buffer.putShort((short) 83);
                buffer.put((byte) 3);
                buffer.putLong((long) 0);
                buffer.put((byte) alarm.volum);
                buffer.put((byte) alarm.lightIntensity);
                buffer.put((byte) alarm.musicType);
                buffer.putShort((short) alarm.musicSeqid);

                CallbackData data = postServer(toArray(buffer), (short) 83, (short) 2);
                data.setType(5006);
                dataCallback(data);
            }
        });
    }

    @Override
    public void alarmStopPreview() {
        // Sent with a new SceneAlarmClock, so the seqid written is whatever a fresh clock holds.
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
    public void alarmClear() {

    }


    /**
     * The payload is message short 83, the control byte and the clock's seqid widened to a long.
     * The notify type is set to 83. Only a successful start (control 1) logs the statistic and
     * stamps ringDate with the current time on the caller's clock object.
     */
    protected void alarmControl(final byte alarmCtl, final SceneAlarmClock clock, final int what) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                buffer.putShort((short) 83);
                buffer.put(alarmCtl);
                buffer.putLong(clock.seqid);
                CallbackData data = postServer(toArray(buffer), (short) 83, (short) 2);
                data.setType(what);
                data.setNotifyType(83);
                if (alarmCtl == 1 && data.isSuccess()) {
                    LogUtil.logTemp("成功发送开启闹钟指令");
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 9, 2, mContext.getString(R.string.timer_clock_start2));
                    clock.ringDate = new Date();
                }
                dataCallback(data);
            }
        });
    }

    @Override
    public void sleepAidStart(SleepSceneConfig sceneConfig) {
        // sceneConfig.light and sceneConfig.music are read here, so neither may be null. Only the
        // light flag and the music open flag are sent.
        LogUtil.e(TAG, "-----sleepAidStart-----config.light: " + sceneConfig.light);
        LogUtil.e(TAG, "-----sleepAidStart-----config.music: " + sceneConfig.music);
        sleepAidControl((byte) 0, sceneConfig.light.lightFlag, sceneConfig.music.musicOpenFlag, 8001);
    }

    @Override
    public void sleepAidStop(boolean withCallback) {
        // Control flag 5 or 2 is chosen by withCallback, but both send callback type 8002 once the
        // post returns.
        if (withCallback) {
            sleepAidControl((byte) 5, (byte) 0, (byte) 0, 8002);
        } else {
            sleepAidControl((byte) 2, (byte) 0, (byte) 0, 8002);
        }
    }


    @Override
    public void sleepAidPause() {
        // Pause sends flags (3, 0, 1) and resume sends (4, 1, 1) through the same 5-byte message
        // 55 as start and stop.
        sleepAidControl((byte) 3, (byte) 0, (byte) 1, 8003);
    }

    @Override
    public void sleepAidResume() {
        sleepAidControl((byte) 4, (byte) 1, (byte) 1, 8004);
    }

    @Override
    public void sleepAidIsRunning() {
        if (checkSocketIsNotLive(8000)) {
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData callbackData = workModeGetSync();
                callbackData.setType(8000);
                NoxWorkMode workMode = (NoxWorkMode) callbackData.getResult();
                checkSleepAidStop(workMode);
                if (workMode != null) {
                    callbackData.setResult(workMode.sleepAidStatus == 1);
                }
                dataCallback(callbackData);
            }
        });
    }

    @Override
    public boolean sleepAidIsRunningSync() {
        if (mWorkMode != null) {
            return mWorkMode.sleepAidStatus == 1;
        }
        return false;
    }

    @Override
    public void sceneStart(int type, boolean resetData, SceneConfig config) {
        sceneControl((byte) 1, type, 6000, config);
    }


    @Override
    public boolean sceneStartSyn(int type, boolean resetData, SceneConfig config) {
        // The socket check uses the scene type as its extra argument, as sceneControl does. The
        // send blocks, and the result is both passed to dataCallback and returned.
        if (checkSocketIsNotLive(6000, 0, Integer.valueOf(type))) {
            return false;
        }
        CallbackData callbackData = sceneControlSync((byte) 1, type, 6000, config);
        dataCallback(callbackData);
        return callbackData.isSuccess();
    }


    @Override
    public void sceneDelete(int type) {
        sceneControl((byte) -27, type, 6015);
    }

    @Override
    public void sceneStop(int type) {
        sceneControl((byte) 0, type, 6003);
    }

    @Override
    public void scenePause(long seqid) {
        // scenePause and sceneResume address a scene by its seqid, not its type, with control
        // codes 3 and 4.
        sceneControl((byte) 3, seqid, 6002);
    }

    @Override
    public void sceneResume(long seqid) {
        sceneControl((byte) 4, seqid, 6004);
    }


    @Override
    public void sceneSleepConfigSet(SleepSceneConfig config) {
        // The config is cached before sending, so sleepAidIsSmartStop follows it even if the
        // socket is down or the send fails.
        mSleepSceneConfig = config;
        sceneConfigSet(config);
    }

    @Override
    public void sceneLightingConfigSet(NoxLightingSceneConfig config) {
        sceneConfigSet(config);
    }


    @Override
    public void setMonitorDevice(Device device) {
        // A plain field write. Queued commands that read monitorDevice inside their run method see
        // the new value if they run after this call.
        monitorDevice = device;
    }

    @Override
    public void lightNightSet(final NoxLight light) {
        LogUtil.eThrowable(TAG, "小夜灯设置======================");
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs the same build as lightNightSetSync on the command executor, so it keeps
                // its order with other queued commands.
                CallbackData data = lightNightSetSync(light);
                dataCallback(data);
            }
        });

    }

    @Override
    public CallbackData lightNightSetSync(NoxLight light) {
        // A 10-byte payload: flag, brightness, r, g, b, w, start hour, start minute and the
        // continue-time short. It is sent as message 813 with extra argument 2 and reported as
        // 7006.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.put(light.lightFlag);
        buffer.put(light.brightness);
        buffer.put(light.r);
        buffer.put(light.g);
        buffer.put(light.b);
        buffer.put(light.w);
        buffer.put(light.startHour);
        buffer.put(light.startMinute);
        buffer.putShort(light.getContinueTime());

        CallbackData data = requestServer(toArray(buffer), (short) 813, (short) 2);
        data.setType(7006);
        return data;
    }


    @Override
    public void musicListSet(final Music music) {
        LogUtil.e(TAG, "--------musicListSet-------music: " + music);
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The request object is built with false as its second argument. Its own
                // fillBuffer lays out the list for message 815, and the outcome is reported as
                // 9007.
                Nox2Packet.MusicListReq db = new Nox2Packet.MusicListReq(music, false);

                ByteBuffer buffer = ByteBuffer.allocate(1024);
                db.fillBuffer(buffer);
                CallbackData data = requestServer(toArray(buffer), (short) 815, (short) 2);
                data.setType(9007);
                dataCallback(data);
            }
        });
    }

    @Override
    public void musicPlayModeSet(Music music) {
        // Play mode travels as music control 4 under callback type 9008, using the same mode
        // selection as the other music commands.
        musicControl((byte) 4, music, 9008);
    }

    @Override
    public void bluthoothPlayModeControl(boolean controlFlag) {

    }

    @Override
    public void gestureLightListSet(List<NoxLight> lights) {
        // These features answer at once with a not-supported callback carrying the type a listener
        // would otherwise wait for, so no screen waits on the socket.
        dataCallback(CallbackData.noSupportData(sender, 7007));
    }

    @Override
    public void gestureAlbumListSet(List<Music> musics) {
        dataCallback(CallbackData.noSupportData(sender, 7008));
    }

    @Override
    public void gestureAlbumListGet() {
        dataCallback(CallbackData.noSupportData(sender, 7009));
    }

    @Override
    public void buttonFuctionSet(boolean mute, boolean alarm, boolean dim) {
        dataCallback(CallbackData.noSupportData(sender, 7013));
    }

    @Override
    public void aromatherapyTimerSet(AromatherapyTimeCmd cmd, List<AromathrapyTimer> configs) {
        dataCallback(CallbackData.noSupportData(sender, 7014));
    }

    @Override
    public void onekeyOpen(SleepAidCtrlMode mode, AromatherapySpeed speed, NoxLight light) {
        dataCallback(CallbackData.noSupportData(sender, 7015));
    }

    @Override
    public void onekeyClose(SleepAidCtrlMode mode) {
        dataCallback(CallbackData.noSupportData(sender, 7016));
    }

    @Override
    public void netSet(ServerNetType type, String address, int port, String extra) {
        dataCallback(CallbackData.noSupportData(sender, 7017));
    }

    @Override
    public void netSet() {
        dataCallback(CallbackData.noSupportData(sender, 7017));
    }

    @Override
    public CallbackData updateStatusGet() {
        // Unlike the callbacks above, this returns the not-supported data directly, with type -1
        // and getSender.
        return CallbackData.noSupportData(getSender(), -1);
    }

    @Override
    public void aromatherapyStart(SleepAidCtrlMode mode, AromatherapySpeed speed) {
        dataCallback(CallbackData.noSupportData(sender, 7011));
    }

    @Override
    public void aromatherapyStop(SleepAidCtrlMode mode) {
        dataCallback(CallbackData.noSupportData(sender, 7012));
    }

    @Override
    public void sceneConfigSet(SceneConfig config) {
        ArrayList<SceneConfig> configs = new ArrayList<SceneConfig>();
        if (config != null) {
            configs.add(config);
        }
        sceneConfigSet(configs);
    }

    @Override
    public CallbackData sceneConfigSetSync(SceneConfig config) {
        ArrayList<SceneConfig> configs = new ArrayList<SceneConfig>();
        if (config != null) {
            if (config.music != null) {
                config.music.musicOpenFlag = 0;
            }
            configs.add(config);
        }
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.put((byte) configs.size());
        for (SceneConfig item : configs) {
            item.fillBuffer(buffer);
        }
        CallbackData data = requestServer(toArray(buffer), (short) 817, (short) 2);
        data.setType(6012);
        data.setResult(data.isSuccess());
        return data;
    }

    @Override
    public void sceneConfigSet(final ArrayList<SceneConfig> configs) {
        if (checkSocketIsNotLive(6012)) {
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                buffer.put((byte) configs.size());
                for (SceneConfig config : configs) {
                    config.fillBuffer(buffer);
                }
                CallbackData data = requestServer(toArray(buffer), (short) 817, (short) 2);
                data.setType(6012);
                data.setResult(data.isSuccess());
                dataCallback(data);
                if (data.isSuccess()) {
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 8, StatisticsLog.getSleepHelpDeviceType(), mContext.getString(R.string.aid_set_success));
                } else {
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 8, StatisticsLog.getSleepHelpDeviceType(), mContext.getString(R.string.aid_set_fail));
                }
            }
        });
    }

    private void sceneControl(final byte control, final long seqid, final int type, final SceneConfig config) {
        // The history status is reset before the socket check, so even a call that sends nothing
        // clears any stored status. The seqid is cast to int only for the check.
        mHistoryUploadStatus = HistoryUpdateStatus.STATUS_IDLE;
        if (checkSocketIsNotLive(type, 0, Integer.valueOf((int) seqid))) {
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = sceneControlSync(control, seqid, type, config);
                dataCallback(data);
            }
        });
    }

    private void sceneControl(final byte control, final long seqid, final int type) {
        // Same reset and check as the four-argument overload, but no light flag is sent. After the
        // callback, the result is logged with the scene-stop statistic strings.
        mHistoryUploadStatus = HistoryUpdateStatus.STATUS_IDLE;
        if (checkSocketIsNotLive(type, 0, Integer.valueOf((int) seqid))) {
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = sceneControlSync(control, seqid, type, null);
                dataCallback(data);
                if (data.isSuccess()) {
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 12, getDevice().deviceType, mContext.getString(R.string.scene_stop_success));
                } else {
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 12, getDevice().deviceType, mContext.getString(R.string.scene_stop_fail2));
                }
            }
        });
    }

    private CallbackData sceneControlSync(byte control, long seqid, int type, SceneConfig config) {
        // A 17-byte message 81 body: message short, control, seqid long, three 0xff bytes, one
        // zero, then the light flag and 0xff when a config is given, or two zeros when it is not.
        // The result is the seqid cast to int.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.putShort((short) 81);
        buffer.put(control);
        buffer.putLong(seqid);
        buffer.put((byte) -1);
        buffer.put((byte) -1);
        buffer.put((byte) -1);
        buffer.put((byte) 0);
        if (config != null) {
            buffer.put(config.light.lightFlag);
            buffer.put((byte) -1);
        } else {
            buffer.put((byte) 0);
            buffer.put((byte) 0);
        }
        CallbackData data = postServer(toArray(buffer), (short) 81, (short) 2);
        data.setType(type);
        data.setResult((int) seqid);
        return data;
    }

    public void musicControl(byte control, Music music, int type) {
        // No music, or alarm music, uses COMMON. Any other music uses SLEEPAID while a scene is
        // running and PRE_SLEEPAID otherwise.
        SleepAidCtrlMode mode = SleepAidCtrlMode.COMMON;
        if (music != null && music.musicType != Music.MusicType.ALARM) {
            mode = GlobalInfo.getSceneStatus() ? SleepAidCtrlMode.SLEEPAID : SleepAidCtrlMode.PRE_SLEEPAID;
        }
        musicControl(control, music, mode, type);
    }

    public void musicControl(final byte control, final Music music, final SleepAidCtrlMode mode, final int type) {
        if (checkSocketIsNotLive(type)) {
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                buffer.putShort((short) 84);
                // The shift binds before the OR, so the mode sits in the high nibble and the
                // control in the low one. For example, control 1 with a mode value of 2 gives
                // 0x21, which is 33.
                buffer.put((byte) (control | mode.value << 4));
                if (music != null) {
                    // 0xff is sent in the volume slot for ordinary music unless the control is 3,
                    // a volume change. Alarm music always sends its real volume. When music is
                    // null only the header and control byte go out.
                    if (control != 3 && music.musicType != Music.MusicType.ALARM) {
                        buffer.put((byte) -1);
                    } else {
                        buffer.put(music.voloume);
                    }
                    music.fillBuffer(buffer);
                }
                CallbackData data = postServer(toArray(buffer), (short) 84, (short) 2);
                data.setType(type);
                data.setResult(data.isSuccess());
                dataCallback(data);
            }
        });
    }

    /**
     * Uses the user's type-2 device from GlobalInfo, not getDevice(), and returns with only a log
     * when there is none. Message 68 holds the id, type 2, the music type value and the operation
     * byte, and is posted without waiting.
     */
    private void musicDownloadOrDelete(byte operation, Music music) {
        Device device = GlobalInfo.user.getDevice(2);
        if (device == null) {
            LogUtil.logE(TAG + " musicDownloadOrDelete  没有Nox");
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.putShort((short) 68);
        buffer.put(ByteUtils.str2Byte(device.deviceId));
        buffer.putShort((short) 2);
        buffer.put(music.musicType.value);
        buffer.put(operation);
        postServerAync(toArray(buffer), (short) 68, (short) 2);
    }

    @Override
    public void recoveryMode(RecoveryMode mode) {

    }

    @Override
    public void lightSoundTutorialSet(String tutorial) {

    }

    @Override
    public void musicStart(Music music) {
        LogUtil.log(TAG + " musicStart music:" + music);
        LogUtil.e(TAG, "------musicStart--------music:  " + music);
        // musicStop without a callback passes type 0 to musicControl. That type is still passed to
        // dataCallback once the post returns.
        musicControl((byte) 1, music, 9001);
    }

    @Override
    public void musicStart(Music music, SleepAidCtrlMode mode) {
        musicControl((byte) 1, music, mode, 9001);
    }

    @Override
    public void musicStop(Music music, boolean withCallback, SleepAidCtrlMode mode) {
        musicControl((byte) 0, music, mode, withCallback ? 9002 : 0);
    }

    @Override
    public void musicStop(Music music) {
        musicStop(music, true);
    }

    @Override
    public void musicStop(Music music, boolean withCallback) {
        musicControl((byte) 0, music, withCallback ? 9002 : 0);
    }

    @Override
    public void musicPause(Music music) {
        musicControl((byte) 2, music, 9005);
    }

    @Override
    public void musicPlayPre() {

    }

    @Override
    public void musicPlayNext() {

    }

    @Override
    public void musicPlayStateGet() {

    }

    @Override
    public void musicDownload(SleepMusic music) {
    }


    @Override
    public void musicDelete(Music music) {
        musicDownloadOrDelete((byte) 2, music);
    }

    @Override
    public void musicVolumeSet(Music music) {
        LogUtil.e(TAG, "------musicVolumeSet--------music:  " + music);
        musicControl((byte) 3, music, 9003);
    }

    /**
     * If the socket is down, a connection-failure statistic is logged and nothing is sent. The
     * control byte carries the light's ctrlMode in its high nibble, the same way musicControl
     * packs its mode. A null light sends only the control byte.
     */
    void lightControl(final byte ctl, final NoxLight light, final int what) {
        if (checkSocketIsNotLive(what)) {
            StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 11, 2, mContext.getString(R.string.device_connect_fail_log));
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                buffer.putShort((short) 82);
                if (light != null) {
                    buffer.put((byte) (ctl | light.ctrlMode.value << 4));
                } else {
                    buffer.put(ctl);
                }
                if (light != null) {
                    buffer.put(light.brightness);
                    light.fillLightMode(buffer);
                }
                CallbackData data = postServer(toArray(buffer), (short) 82, (short) 2);
                data.setType(what);
                data.setResult(data.isSuccess());
                dataCallback(data);
            }
        });
    }

    @Override
    public void lightOpen(NoxLight light) {
        lightControl((byte) 1, light, 7001);
    }

    @Override
    public void lightColorSet(NoxLight light) {
        // Setting a colour sends the same control 1 as lightOpen under callback type 7001, so the
        // light is switched on with the new colour.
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

    /**
     * Message 67 holds the Nox id padded to 14 bytes, type 2, the user id, the start time and the
     * record count. It is posted on the caller's thread. The result is replaced by the success
     * flag, and downHistory decides from that whether to wait for the environment upload.
     */
    public CallbackData uploadEnvironmentHistory(int startTime, int count) {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.putShort((short) 67);
        buffer.put(ByteUtils.to14Bytes(getDevice().deviceId.getBytes()));
        buffer.putShort((short) 2);
        buffer.putInt(GlobalInfo.user.getUserId());
        buffer.putInt(startTime);
        buffer.putInt(count);
        CallbackData callbackData = postServer(toArray(buffer), (short) 67);
        callbackData.setResult(callbackData.isSuccess());
        LogUtil.log(TAG + " uploadEnvironmentHistory startTime:" + startTime + ",count:" + count + " " + callbackData.toString());
        return callbackData;
    }


    public void realDownHistory(final Handler userHandlerMsg, HistoryUpdateStatus historyHttpBaseResult) {
        // Cleared first for every status, so once any status reaches here the pending 40-second
        // timeout does nothing. Only ERROR, NO_DATA and FINISH act. START, SYNING, UPLOADING,
        // SUCCESS and IDLE only clear the flag.
        mIsHistoryDownLoadTimeout = false;
        LogUtil.eThrowable(TAG, " realDownHistory handler:" + (userHandlerMsg == null) + ",status:" + historyHttpBaseResult);
        if (historyHttpBaseResult == HistoryUpdateStatus.STATUS_ERROR) {
            if (userHandlerMsg != null) {
                // The error case sends message 100 but leaves isUserDownloadHistory set, so a
                // later status-80 push can still call realDownHistory.
                userHandlerMsg.sendEmptyMessage(100);
            }
        } else if (historyHttpBaseResult == HistoryUpdateStatus.STATUS_NO_DATA) {
            isUserDownloadHistory = false;
            // nox 上无数据，获取数据失败
            if (userHandlerMsg != null) {
                // Message what 0, with both arguments 0, tells the handler there is no report.
                Message msg = userHandlerMsg.obtainMessage(0, 0, 0);
                msg.sendToTarget();
            }
        } else if (historyHttpBaseResult == HistoryUpdateStatus.STATUS_FINISH) {
            isUserDownloadHistory = false;
            if (userHandlerMsg != null) {
                userHandlerMsg.removeCallbacks(mSynHistoryTimeoutRunnable);
            }
            LogUtil.logTemp(TAG + "开始同步数据");
            // The report work runs on a new thread so that the two-second pause and the server
            // calls stay off the caller's thread.
            Thread uploadHistoryThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    CallbackData callbackData = new CallbackData();
                    callbackData.setSender(sender);
                    callbackData.setStatus(0);
                    callbackData.setType(80);
                    SystemClock.sleep(2 * 1000);

                    // The start must be above 1000 and the span under 600. For example, start 7000
                    // and end 7300 give 300, so the no-report message is sent and the home flow
                    // date is not cleared.
                    if (mDownHistoryStartTime > 1000 && mDownHistoryEndTime - mDownHistoryStartTime < 600) {
                        LogUtil.logTemp("当前的测试的时间，小于10分钟，无报告");
                        StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 10, monitorDevice.deviceType, mContext.getString(R.string.no_report1));
                        if (userHandlerMsg != null) {
                            Message msg = userHandlerMsg.obtainMessage(0, 0, 0);
                            msg.sendToTarget();
                        }
                        return;
                    }

                    HistoryDataServer historyDataServer = new HistoryDataServer();
                    // A phone monitor with no scene running first downloads environment data for a
                    // window of one unit either side of AppManager's monitor start. It then
                    // uploads the report with that data, or with nulls if the download returned
                    // nothing. Every other case asks HistoryDataServer for the history count.
                    if (monitorDevice != null && monitorDevice.deviceType == -1 && !GlobalInfo.getSceneStatus()) {
                        AppManager manager = (AppManager) DeviceManager.getManager(mContext, monitorDevice);
                        Detail detail = null;
                        LogUtil.logTemp(TAG + "  App开始同步云端报告");
                        detail = historyDataServer.downHistoryEnvrionmentData(AppManager.getmMonitorStartTime() - 1, AppManager.getmMonitorStartTime() + 1, 1, 1);
                        int[] temps = null;
                        int[] humiditys = null;
                        if (detail != null) {
                            temps = detail.geteTemp();
                            humiditys = detail.geteHumidity();
                        }
                        LogUtil.log(TAG + " realDownHistory detail is null:" + (detail == null) + ",temp:" + temps + ",humidity:" + humiditys);
                        if (detail == null) {
                            LogUtil.logTemp(TAG + "   下载环境参数失败，上传没有环境参数的报告");
                            StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 10, 2, mContext.getString(R.string.no_report4));
                            manager.upLoadHistory(getDevice().deviceId, null, null, null, null, userHandlerMsg);
                        } else {
                            LogUtil.log(TAG + " realDownHistory detail:" + detail);
                            manager.upLoadHistory(getDevice().deviceId, detail.geteTemp(), detail.geteHumidity(), detail.geteNoise(), detail.geteLight(), userHandlerMsg);
                        }
                    } else {
                        LogUtil.logTemp(TAG + "   同步云端报告");
                        historyDataServer.downHistoryCount(userHandlerMsg);
                    }
                    // Runs after either upload path, but not after the early return for a short
                    // report.
                    FlowConfigUtils.clearHomeFlowDate();
                }
            };
            uploadHistoryThread.start();
        }
    }

    public void realDownHistory(HistoryUpdateStatus historyHttpBaseResult) {
        // Uses the handler stored by the last downHistory call, which is null if none was given.
        realDownHistory(mDownHistoryHandler, historyHttpBaseResult);
    }

    @Override
    public void downHistory(int start, int end, Handler handler) {
        // Passes the last status stored from the push, so a status that arrived before the user
        // asked is acted on at once.
        downHistory(start, end, handler, mHistoryUploadStatus);
    }

    public void downHistory(int start, int end, final Handler handler, final HistoryUpdateStatus historyHttpBaseResult) {
        // Bounds and handler are stored before any branch runs, so the upload thread and the
        // timeout both see them. Both flags are set here, and realDownHistory clears them.
        mDownHistoryStartTime = start;
        mDownHistoryEndTime = end;
        mDownHistoryHandler = handler;

        mIsHistoryDownLoadTimeout = true;
        isUserDownloadHistory = true;
        LogUtil.log(TAG + " downHistory handler:" + (handler == null) + ",status:" + historyHttpBaseResult);
        if (handler != null) {
            //40S 后检查一次，如果收到了上传状态，就不用处理了
            handler.postDelayed(mSynHistoryTimeoutRunnable, 40000L);
        }

        LogUtil.logTemp(TAG + "  nox开始同步报告，监测设备类型：" + (monitorDevice != null ? monitorDevice.deviceType : "空") + "    handler是否为空？" + (handler == null));
        if (monitorDevice != null) {
            // A phone monitor while a scene runs goes straight to the FINISH path. A phone monitor
            // with no scene builds the report locally on sTheadExecutor. Any other monitor acts
            // only when a status is already stored, and otherwise waits for a status-80 push or
            // the timeout.
            if (monitorDevice.deviceType == -1) {
                if (GlobalInfo.getSceneStatus()) {
                    LogUtil.logTemp("场景开启，同步历史数据报告");
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 10, monitorDevice.deviceType, mContext.getString(R.string.synchronize_history_report));
                    realDownHistory(handler, HistoryUpdateStatus.STATUS_FINISH);
                } else {
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 10, monitorDevice.deviceType, mContext.getString(R.string.synchronize_new_report));
                    LogUtil.logTemp("场景未开启，同步本地数据报告");
                    sTheadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            AppManager manager = (AppManager) DeviceManager.getManager(mContext, monitorDevice);
                            PhoneAlgorithmOut algorithmOut = manager.getmAlgorithOut();
                            LogUtil.logTemp(TAG + "同步报告======== algorithmOut:" + algorithmOut);
                            // stopSleep is tried only when no output exists yet; the && skips it
                            // otherwise. If it succeeds the output is read again.
                            if (algorithmOut == null && manager.stopSleep(false)) {
                                algorithmOut = manager.getmAlgorithOut();
                            }
                            if (algorithmOut == null) {
                                StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 10, monitorDevice.deviceType, mContext.getString(R.string.synchronize_report_fail3));
                                LogUtil.logTemp("App没有生成报告");
                                if (handler != null) {
                                    handler.sendEmptyMessage(100);
                                    handler.removeCallbacks(mSynHistoryTimeoutRunnable);
                                }
                            } else if (algorithmOut.getSleep_curve() != null) {
                                // 生成报告成功， 下发指令给nox设备，获取环境参数
                                LogUtil.logTemp(TAG + "App生成报告成功,接下来获取nox端环境参数");
                                LogUtil.logTemp(TAG + "App生成报告成功，监测时长为:" + (int) algorithmOut.monitormins);
                                CallbackData callbackData = new CallbackData();
                                // 监测时长大于10分钟，才上传环境数据
                                if (algorithmOut.monitormins > 10) {
                                    int cout = algorithmOut.getSleep_curve().length;
                                    callbackData = uploadEnvironmentHistory(AppManager.getmMonitorStartTime(), cout);
                                }
                                // When the request fails, the timeout is removed and the report is
                                // uploaded with no environment data. On success, the timeout and a
                                // later status-80 push finish the flow.
                                if (!callbackData.isSuccess()) {
                                    if (handler != null) {
                                        //无法发送报告指令，移除延迟任务
                                        handler.removeCallbacks(mSynHistoryTimeoutRunnable);
                                    }
                                    // 指令发不过去，上传没有环境参数的报告
                                    LogUtil.logTemp(TAG + "   发送下载环境指令失败，上传无环境参数报告");
                                    manager.upLoadHistory(getDevice().deviceId, null, null, null, null, handler);
                                } else {
                                    LogUtil.logTemp(TAG + "发送下载环境指令成功，等待云端上传环境参数");
                                }
                            } else {
                                // A report with no sleep curve sends the what-0 no-report message
                                // and removes the timeout.
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(0, 0, 0);
                                    msg.sendToTarget();
                                    handler.removeCallbacks(mSynHistoryTimeoutRunnable);
                                }
                            }
                        }
                    });
                }
            } else {
                //同步NOX端历史报告步骤
                if (historyHttpBaseResult != HistoryUpdateStatus.STATUS_IDLE) {
                    realDownHistory(historyHttpBaseResult);
                }
            }
        } else {
            // With no monitor nothing is synced, but the 40-second timeout has already been
            // scheduled and the flags set above.
            LogUtil.logTemp(TAG + "   Nox同步数据，监测设备为空，不同步数据");
        }

    }

    /**
     * Acts only if no status reached realDownHistory in time. It forces FINISH and then follows
     * the same condition as a status-80 push.
     */
    final Runnable mSynHistoryTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsHistoryDownLoadTimeout) {
                LogUtil.logTemp("未收到云端上传报告的状态，同步超时" + "================isUserDownloadHistory:" + isUserDownloadHistory);
                mHistoryUploadStatus = HistoryUpdateStatus.STATUS_FINISH;
                if (isUserDownloadHistory || (monitorDevice != null && monitorDevice.deviceType == -1)) {
                    realDownHistory(mHistoryUploadStatus);
                }
            }
        }
    };

    /**
     * A 6-byte message: notice short 58 followed by the four colour bytes in argument order. It is
     * posted without waiting.
     */
    public void lightColorSet(byte rgb0, byte rgb1, byte rgb2, byte rgb3) {
        if (checkSocketIsNotLive(256, 58)) {
            return;
        }
        byte[] msgContent = new byte[6];

        byte[] shortBuff = ByteUtils.short2byte((short) 58);
        System.arraycopy(shortBuff, 0, msgContent, 0, 2);

        msgContent[2] = rgb0;
        msgContent[3] = rgb1;
        msgContent[4] = rgb2;
        msgContent[5] = rgb3;
        postServerAync(msgContent, (short) 58);
    }

    /**
     * 时钟设置
     */
    public void clockSleepSet(String deviceId, short time, byte hour, byte min, byte deviceHour, byte device_min, byte weekDay) {
        if (checkSocketIsNotLive(806)) {
            return;
        }
        byte[] buffer = ByteUtils.str2Byte(deviceId);
        if (buffer == null) {
            return;
        }
        byte[] arrayByte = new byte[21];
        int length = 0;
        System.arraycopy(buffer, 0, arrayByte, 0, buffer.length);
        length += buffer.length;
        // 入睡时间
        byte[] buff = ByteUtils.short2byte(time);
        System.arraycopy(buff, 0, arrayByte, length, 2);
        length += 2;
        // 闹钟时间
        arrayByte[length++] = hour;
        arrayByte[length++] = min;

        // 设备运行时间
        arrayByte[length++] = deviceHour;
        arrayByte[length++] = device_min;
        // 星期
        arrayByte[length++] = weekDay;
        requestServerAync(arrayByte, (short) 806);
    }

    /**
     * 工作模式和灯光的设置
     */
    public void dayModelSet(byte model, byte highByte, byte lowByte, byte colorByte, byte colorByte1, byte colorByte2, byte isOpenLight) {
        if (checkSocketIsNotLive(804)) {
            return;
        }

        // Seven bytes in argument order, model first and the light flag last, requested
        // asynchronously as message 804.
        byte[] messageBuffer = new byte[11 - 4];
        messageBuffer[0] = model;
        messageBuffer[1] = highByte;
        messageBuffer[2] = lowByte;
        messageBuffer[3] = colorByte;
        messageBuffer[4] = colorByte1;
        messageBuffer[5] = colorByte2;
        messageBuffer[6] = isOpenLight;

        requestServerAync(messageBuffer, (short) 804);
    }

    //用户上线
    public void userOnLine(int userId) {
        if (checkSocketIsNotLive(256, 0)) {
            return;
        }
        // Ten bytes: a zero type short, the user id and the current time, posted as message 0
        // without waiting.
        byte[] buffer = new byte[10];
        int index = 0;
        byte[] userIdBytes = ByteUtils.int2byte(userId);
        byte[] time = ByteUtils.int2byte(TimeUtill.getCurrentTimeInt());
        byte[] typeBytes = ByteUtils.short2byte((short) 0);
        System.arraycopy(typeBytes, 0, buffer, 0, 2);
        index += 2;
        System.arraycopy(userIdBytes, 0, buffer, index, 4);
        index += 4;
        System.arraycopy(time, 0, buffer, index, 4);
        index += 4;
        postServerAync(buffer, (short) 0);
    }

    /**
     * 发送平板灯光亮度调节指令
     */
    public boolean setLightIntenSity(byte lightId, byte lightLevels) {
        // Returns true as soon as the message is queued for sending, not when the device confirms
        // it. It returns false only when the socket check fails.
        boolean result = false;
        if (checkSocketIsNotLive(256, 48)) {
            return result;
        }
        byte[] msgContent = new byte[4];
        byte[] typeByte = ByteUtils.short2byte((short) 48);
        System.arraycopy(typeByte, 0, msgContent, 0, 2);
        msgContent[2] = lightId;
        msgContent[3] = lightLevels;
        postServerAync(msgContent, (short) 48);
        result = true;
        return result;
    }

    public void getDeviceVersion(String deviceId) {
        if (checkSocketIsNotLive(514)) {
            return;
        }
        // A 16-byte payload of the id and type 2. The answer is decoded in parseRespone's 514
        // case, which also updates the cached version.
        byte[] msgContent = new byte[16];
        byte[] buffer = ByteUtils.str2Byte(deviceId);
        System.arraycopy(buffer, 0, msgContent, 0, buffer.length);

        byte[] shortbuff = ByteUtils.short2byte((short) 2);
        System.arraycopy(shortbuff, 0, msgContent, 14, 2);
        requestServerAync(msgContent, (short) 514);
    }

    @Override
    public void workModeGetSyn() {
        if (checkSocketIsNotLive(10008)) {
            return;
        }
        CallbackData result = workModeGetSync();
        result.setType(10008);
        dataCallback(result);

        LogUtil.log(TAG + " workModeGetSyn-----" + result);
        if (result.isSuccess()) {
            setOnlineSatus((short) 2, 1);
        } else if (result.getStatus() == 6) {
            setOnlineSatus((short) 2, 0);
        }
    }

    @Override
    public NoxWorkMode getCacheWorkWork() {
        // The cached mode, which may be null before the first reply or push.
        return mWorkMode;
    }

    @Override
    public void workModeGet() {
        if (checkSocketIsNotLive(10008)) {
            return;
        }
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData result = workModeGetSync();
                result.setType(10008);
                dataCallback(result);
            }
        });
    }

    public CallbackData workModeGetSync() {
        // Message 1044 with no payload and extra argument 2. Its reply is decoded in
        // parseRespone's 1044 case.
        return requestServer((short) 1044, (short) 2);
    }


    @Override
    public void configDeviceAfterBindSync() {
        // Sends the stored sleep scene config for this device type synchronously. login calls it
        // only for the sleep-help device type.
        sceneConfigSetSync(SceneUtils.getSleepSceneConfig(getDeviceType()));
    }


    public void sleepAidControl(final byte ctlFlag, final byte sceneCtl, final byte musicCtl, final int type) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A 5-byte body for message 55: the type short, then the control, scene and music
                // flags. The statistic is logged only after a successful post.
                byte data[] = new byte[5];
                byte[] shortByte = ByteUtils.short2byte((short) 55);
                System.arraycopy(shortByte, 0, data, 0, 2);
                data[2] = ctlFlag;
                data[3] = sceneCtl;
                data[4] = musicCtl;

                CallbackData callbackData = postServer(data, (short) 55);
                callbackData.setType(type);
                dataCallback(callbackData);
                if (callbackData.isSuccess()) {
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 8, 2, mContext.getString(R.string.aid_sleep_operation));
                }

            }
        });
    }

    @Override
    public void queryDeviceLine(String deviceId, short deviceType) {
        if (checkSocketIsNotLive(1025)) {
            return;
        }
        // A 16-byte payload of the id and type, requested asynchronously as message 1025. Its
        // reply is decoded by the longer layout in parseRespone's 1025 case, which updates the
        // online flags.
        byte[] buffer = new byte[16];
        byte[] idByte = ByteUtils.str2Byte(deviceId);
        System.arraycopy(idByte, 0, buffer, 0, idByte.length);
        int index = 0;
        index += idByte.length;
        byte[] typeBuff = ByteUtils.short2byte(deviceType);
        System.arraycopy(typeBuff, 0, buffer, index, 2);
        requestServerAync(buffer, (short) 1025);
    }

    @Override
    public void alarmReset(List<SceneAlarmClock> clocks) {

    }

    @Override
    public void environmentDataGet() {

    }

    @Override
    public void gestrureSet(List<Nox2GestureItem> items) {

    }

    @Override
    public void logGet() {

    }

    @Override
    public boolean musicIsPlaying(Music.MusicType type) {
        // Answers true for any music type without asking the device.
        return true;
    }

    /**
     * The status byte of a notice-80 push. value2Status returns STATUS_IDLE for any byte outside 0
     * to 6, so IDLE means both "nothing received" and "unknown value".
     */
    public enum HistoryUpdateStatus {
        STATUS_IDLE(-1),//空闲状态
        STATUS_NO_DATA(0),//0   没有数据
        STATUS_START(1),//1      开始同步到服务器
        STATUS_SYNING(2),//2     正在同步到服务器
        STATUS_UPLOADING(3),//3  正在上传到服务器
        STATUS_ERROR(4),//4     异常
        STATUS_SUCCESS(5),//5   成功
        STATUS_FINISH(6),//6    本次流程结束
        ;
        /**
         * The wire number for each status. value2Status matches on literals and does not read this
         * field.
         */
        int value;

        HistoryUpdateStatus(int i) {
            value = i;
        }

        static HistoryUpdateStatus value2Status(int value) {
            HistoryUpdateStatus status = STATUS_IDLE;
            switch (value) {
                case 0:
                    status = STATUS_NO_DATA;
                    break;
                case 1:
                    status = STATUS_START;
                    break;
                case 2:
                    status = STATUS_SYNING;
                    break;
                case 3:
                    status = STATUS_UPLOADING;
                    break;
                case 4:
                    status = STATUS_ERROR;
                    break;
                case 5:
                    status = STATUS_SUCCESS;
                    break;
                case 6:
                    status = STATUS_FINISH;
                    break;
            }
            return status;
        }

    }
}
