/*
 * Speaks one BLE device's binary packet protocol, framing notification bytes into packets and
 * turning high-level monitor calls into request packets. handleLeData feeds each incoming byte
 * through a sliding header matcher, collects the declared packet length, then either reports a
 * device-initiated packet to dataCallback or queues it in mReceiveDataPack. Outgoing work goes
 * through the inherited requestDevice, requestAsycDevice and postDevice, usually on
 * sTheadExecutor, and the result is wrapped in CallbackData with one of the 100xx callback type
 * codes. A single shared instance lives in sManager, and login must succeed before the later sync
 * steps run, since it pushes reminders, alarms and version info right after authenticating.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ClientAnalyzeData;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.Queue;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.UploadDeviceVersionTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RestonManager extends BleManager implements IMonitorManager {

    /**
     * Single shared instance handed out by getInstance and cleared by release.
     */
    private static RestonManager sManager;

    protected RestonManager(Context context) {
        super(context);
    }

    /**
     * Creates the instance only on the first call, so the context is used only then, but the four
     * service and characteristic UUIDs are pushed into the instance on every call.
     */
    synchronized static RestonManager getInstance(Context context) {
        if(sManager == null) {
            sManager = new RestonManager(context);
        }
        UUID service = Constants.UUID_SLEEPACE_WRITE_SERVICE;
        UUID receiveService = Constants.UUID_SLEEPACE_NOTIFY_SERVICE;
        UUID sendCha = Constants.UUID_SLEEPACE_WRITE_CHARACTER;
        UUID receiveCha = Constants.UUID_SLEEPACE_NOTIFY_CHARACTER;
        sManager.initUUID(service, receiveService, sendCha, receiveCha);
        return sManager;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the static reference makes the next getInstance build a fresh manager instead
        // of reusing this released one.
        sManager = null;
    }

    /**
     * Holds the candidate 8-byte header copied out of headQueue once a match is found; it is also
     * written as the first bytes of msgBuffer.
     */
    private byte[] headBuf = new byte[8];
    /**
     * Nine-byte sliding window over incoming bytes, used to find the start of a packet inside a
     * continuous byte stream.
     */
    private Queue headQueue = new Queue(9);
    /**
     * Scratch header reused for every match attempt; its parsed length decides how big msgBuffer
     * must be.
     */
    private RestonPacket.RestonPacketHead heade = new RestonPacket.RestonPacketHead();
    /**
     * Packet being filled while bMatchFlag is true.
     */
    private RestonPacket packet;
    /**
     * False while searching for a header, true while collecting the body of a matched packet.
     */
    private boolean bMatchFlag = false;
    /**
     * Whole-packet buffer sized to the header's declared length, header bytes included.
     */
    private ByteBuffer msgBuffer;

    /**
     * Returns true only when the window is full, starts with the two fixed marker bytes, has zero
     * at offset 4, parses as a header and declares a length of at least 8. On a marker match that
     * fails to parse, two bytes are dropped to slide past the marker; on no marker match one byte
     * is dropped, so the window moves forward one byte per call.
     */
    private boolean tryMatchHead(Queue headQueue, byte[] headBuf, byte b, RestonPacket.RestonPacketHead heade) {
        headQueue.write(b);
        if (headQueue.full()) {
            if (headQueue.get(0) == 0x12
                    && headQueue.get(1) == (byte) 0xef
                    && headQueue.get(4) == 0) {
                // Copies all but the last queued byte into headBuf, filling its 8 slots when the
                // 9-slot window is full.
                for (int i = 0; i < headQueue.size() - 1; i++) {
                    headBuf[i] = headQueue.get(i);
                }
                // Requiring length >= 8 guarantees msgBuffer can hold the 8 header bytes put into
                // it right after a match, so that put cannot overflow.
                if (heade.parse(headBuf) && heade.length >= headBuf.length) {
                    // Clearing the window makes the next search start fresh after this packet
                    // instead of rescanning bytes that belong to it.
                    headQueue.clear();
                    return true;
                } else {
                    headQueue.read();
                    headQueue.read();
                }
            } else {
                headQueue.read();
            }
        }
        return false;
    }

    @Override
    public void handleLeData(byte[] values) {
        for (byte b : values) {
            if (!bMatchFlag) {
                if (tryMatchHead(headQueue, headBuf, b, heade)) {
                    bMatchFlag = true;
                    packet = new RestonPacket();
                    // Buffer size equals the header's declared total length; for example, a
                    // declared length of 20 leaves 12 body bytes to collect after the 8 header
                    // bytes.
                    msgBuffer = ByteBuffer.allocate(heade.length)
                            .order(ByteOrder.BIG_ENDIAN);
                    msgBuffer.limit(heade.length);
                    msgBuffer.position(0);
                    ((RestonPacket.RestonPacketHead) packet.head).parse(headBuf);
                    msgBuffer.put(headBuf);
                }
            } else {
                // The guard stops a write past the limit; once the buffer is full the branch below
                // resets the state before another byte can arrive.
                if (msgBuffer.position() < msgBuffer.limit())
                    msgBuffer.put(b);

                if (msgBuffer.position() == msgBuffer.limit()) {
                    // Reset before parsing so the next byte starts a new header search even if
                    // check or parse fails and the packet is dropped.
                    bMatchFlag = false;
                    // Rewinds so check and parse read the packet from its first header byte.
                    msgBuffer.position(0);
                    boolean check = packet.check(msgBuffer);
                    boolean parse = packet.parse(msgBuffer);
                    // A packet that fails the checksum or parse is discarded without any callback.
                    if (check && parse) {
                        // Head type 1 marks a device-initiated report, which is sent straight to
                        // dataCallback; any other type goes to mReceiveDataPack instead.
                        if (packet.head.type == 1) {
                            CallbackData data = new CallbackData();
                            data.setSender(sender);
                            data.setStatus(0);
                            if (packet.msg.type == 28) {
                                RestonPacket.MsgGetDevicePowerStatusResponse power = (RestonPacket.MsgGetDevicePowerStatusResponse) packet.msg.content;
                                // Uses the same callback type and battery-percentage result as
                                // powerGet, so listeners handle both paths the same way.
                                data.setType(10007);
                                data.setResult(power.batteryPer);
                            } else if (packet.msg.type == 26) {//设备周期上报状态
                                RestonPacket.MsgGetSamplingResponse status = (RestonPacket.MsgGetSamplingResponse) packet.msg.content;
                                data.setType(packet.msg.type);
                                // Any status other than 1 is stored as 0, so the collect state is
                                // strictly 0 or 1.
                                byte collectState = status.status == 1 ? (byte) 1 : (byte) 0;
                                setCollectState(collectState);
                            } else if (packet.msg.type == 7) {//实时数据上报
                                RestonPacket.MsgRealUpReport realScream = (RestonPacket.MsgRealUpReport) packet.msg.content;
                                if (realScream != null) {
                                    // Each row of values is one sample, and desc lists the meaning
                                    // of each column; the column loop stops at the shorter of the
                                    // two lengths.
                                    ArrayList<RealTimeBean> arrayList = new ArrayList<>(realScream.values.length);
                                    for (int[] value : realScream.values) {
                                        RealTimeBean bean = new RealTimeBean();
                                        for (int j = 0; j < value.length && j < realScream.desc.descs.length; j++) {
                                            switch (realScream.desc.descs[j].type) {
                                                case 1:
                                                    // Masking keeps the low 16 bits; for example a raw
                                                    // -1 becomes 65535, and the short cast turns it back
                                                    // to -1.
                                                    bean.setHeartRate((short) (0xffff & value[j]));
                                                    break;
                                                case 0:
                                                    bean.setBreathRate((short) (0xffff & value[j]));
                                                    break;
                                                case 6:
                                                    bean.setWakeFlag(0xffff & value[j]);
                                                    break;
                                                case 5:
                                                    bean.setSleepFlag(0xffff & value[j]);
                                                    break;
                                                case 17:
                                                    bean.seteWet(0xffff & value[j]);
                                                    break;
                                                case 16:
                                                    // The 16-bit value is scaled by 100 before storing;
                                                    // a raw 25 is stored as 2500.
                                                    bean.seteTemp((0xffff & value[j]) * 100);
                                                    break;
                                                case 50:
                                                    bean.setHeartRaw(0xffff & value[j]);
                                                    break;
                                                case 49:
                                                    bean.setBreathRaw(0xffff & value[j]);
                                                    break;
                                                case 48:
                                                    bean.setRaw(0xffff & value[j]);
                                                    break;
                                                case 2:
                                                    // Status keeps only the low 8 bits, unlike the
                                                    // 16-bit fields above.
                                                    bean.setStatus((byte) (0xff & value[j]));
                                                    break;
                                            }
                                        }
                                        bean.setDeviceState(SceneUtils.getMonitorDeviceType(100));
                                        // A row with either flag set produces an extra 10001
                                        // callback right away, before the full list is reported.
                                        if (bean.getWakeFlag() == 1 || bean.getSleepFlag() == 1) {//入睡或清醒时单独回调
                                            CallbackData checkData = new CallbackData();
                                            checkData.setSender(sender);
                                            checkData.setType(10001);
                                            checkData.setStatus(0);
                                            checkData.setResult(bean);
                                            dataCallback(checkData);
                                        }
                                        arrayList.add(bean);
                                    }
                                    // The full list is reported under the raw message type; if the
                                    // content is null, no type or result is set on data.
                                    data.setType(packet.msg.type);
                                    data.setResult(arrayList);
                                }
                            } else {
                                data.setType(packet.msg.type);
                                // Other report types pass the parsed content through unchanged
                                // under their own message type.
                                data.setResult(packet.msg.content);
                            }
                            dataCallback(data);
                        } else {
                            mReceiveDataPack.offer(packet);
                        }
                    }
                }
            }
        }
    }

    @Override
    public DataPacket buildDataPacket(byte packetType, byte type, DataPacket.BasePacket packetBody) {
        // Two counters are drawn for every packet: a head sequence shared with DataPacket and a
        // body sequence kept by RestonPacket.
        byte sequence = DataPacket.PacketHead.getSenquence();
        short packSequence = RestonPacket.RestonPacketBody.getPackSenquence();
        RestonPacket p = new RestonPacket();
        p.msg = new RestonPacket.RestonPacketBody(type, packSequence, packetBody);
        // fill sets the head type and sequence after the body is attached, so the body must exist
        // first.
        p.fill(packetType, sequence);
        return p;
    }

    @Override
    public boolean login() {
        int memId = GlobalInfo.user.getUserId();
        // Timezone offset is sent in seconds; an offset of 8 hours becomes 28800.
        int timezone = (int) (TimeUtill.getTimeZone() * 60 * 60);
        // Seconds since the epoch, masked to 32 bits and then cast, so values above
        // Integer.MAX_VALUE would wrap to negative ints.
        int timestamp = (int) ((System.currentTimeMillis() / 1000) & (0xffffffffL));
        LogUtil.log(TAG + " login deviceId:" + device.deviceId +",memId:" + memId + ",timezone:" + timezone + ",timestamp:" + timestamp + ",date:" + StringUtil.getDate(timestamp));
        boolean ret = true;
        // A missing device id or a non-positive user id fails the login without sending anything,
        // which also leads to the disconnect below.
        if (TextUtils.isEmpty(device.deviceId) ||
                GlobalInfo.user.getUserId() <= 0) {
            ret = false;
        } else {
            // Describes the two 4-byte fields that follow the device id: field type 2 carries the
            // member id and type 3 the timezone offset.
            RestonPacket.StructureDesc desc = new RestonPacket.StructureDesc(
                    new RestonPacket.StructureDesc.FieldDesc[]{
                            new RestonPacket.StructureDesc.FieldDesc((byte) 2, (byte) 4),
                            new RestonPacket.StructureDesc.FieldDesc((byte) 3, (byte) 4)
                    }
            );
            Object[] values = new Object[desc.descs.length];
            // Values are placed by field type rather than by position, so reordering the
            // descriptor keeps each value matched to its type.
            for (int i = 0; i < values.length; i++) {
                int type = desc.descs[i].type;
                switch (type) {
                    case 2:
                        values[i] = memId;
                        break;
                    case 3:
                        values[i] = timezone;
                        break;
                }
            }
            RestonPacket.MsgLoginRequest loginRequest = new RestonPacket.MsgLoginRequest(device.deviceId.getBytes(), timestamp, desc, values);

            CallbackData cd = null;
            int i;
            // Up to six attempts are sent back to back with no delay; unlike loginWithCipherId,
            // there is no sleep between tries.
            for (i = 0; i < 6; i++) {
                cd = requestDevice((byte) 0, loginRequest, false);
                LogUtil.log(TAG + " login i:" + i + ",data:" + cd);
                if (cd.isSuccess()) {
                    break;
                }
            }
            // i stays below 6 only when the loop exited through break on a successful response.
            if(i < 6) {
                //登录成功
                AutoStartClock config = AutoStartHelper.getMonitorConfigFromLocal(getDeviceType());
                // Only logged; the possibly null config is still passed to the sleep reminder
                // request.
                boolean sceneConfigRestonNull = (config == null);
                //设置入睡提醒
                RestonPacket.MsgSetSleepRemindRequest ssr = new RestonPacket.MsgSetSleepRemindRequest(config);
                // The post-login requests pass false as the login argument, unlike the public
                // wrappers such as getDeviceMDIDSync, which pass true.
                CallbackData ssrData = requestDevice((byte) 30, ssr, false);
                LogUtil.log(TAG + " setAutoStart sceneConfigRestonNull:" + sceneConfigRestonNull + ",config:" + config + ",cd:" + ssrData);
                //重设所有闹钟配置
                List<SceneAlarmClock> clocks = SceneUtils.getAlarmClocks(100, SceneUtils.getAlarmDeviceType(100));
                // Op 7 is the same reset op used by alarmReset, so the device gets the full local
                // clock list after every login.
                alarmControlSync((byte) 7, clocks, false);

                // -1 means unknown, kept when the response is null.
                byte collStatus = -1;
                //获取设备周期上报状态
                CallbackData samplingData = requestDevice((byte) 26, false);
                if (samplingData.isSuccess()) {
                    RestonPacket.MsgGetSamplingResponse response = (RestonPacket.MsgGetSamplingResponse) samplingData.getResult();
                    collStatus = response == null ? -1 : response.status;
                    boolean sceneHasDevice = SceneUtils.hasDevice(100, getDeviceType());
                    LogUtil.log(TAG + " login collStatus:" + collStatus + ",sceneHasDevice:" + sceneHasDevice + ",getDType:" + getDeviceType());
                    //跟本地是否一致
                    if (sceneHasDevice) {
                        GlobalInfo.setIsMonitorDeviceWorking(collStatus == 1 ? true : false);
                    }
                }
                // Sets the scene status only when no nox device exists and the monitor is reported
                // as working.
                if (!SceneUtils.hasNox() && GlobalInfo.isMonitorDeviceWorking()) {
                    GlobalInfo.setSceneStatus(true);
                }
                getDeviceVersionSync(false);
                getDeviceMDIDSync(false);
                // The login response itself is reported last, after every sync step has finished.
                dataCallback(cd);
            } else {
                ret = false;
            }
        }
        if (!ret) {
            // Any failure path, including the early id check, drops the connection.
            disconnect();
        }
        mIsLogin = ret;
        return ret;
    }

    /**
     * Sends the same login request as login with up to six tries and 50 ms between failures. It
     * does not run the post-login sync, does not disconnect on failure and does not set mIsLogin.
     */
    public boolean loginWithCipherId() {
        LogUtil.log(TAG + " loginWithCipherId deviceId:" + device.deviceId +",memId:" + GlobalInfo.user.getUserId());
        if (TextUtils.isEmpty(device.deviceId) || GlobalInfo.user.getUserId() <= 0) {
            return false;
        } else {
            int timestamp = (int) ((System.currentTimeMillis() / 1000) & (0xffffffffL));
            RestonPacket.StructureDesc desc = new RestonPacket.StructureDesc(
                    new RestonPacket.StructureDesc.FieldDesc[]{
                            new RestonPacket.StructureDesc.FieldDesc((byte) 2, (byte) 4),
                            new RestonPacket.StructureDesc.FieldDesc((byte) 3, (byte) 4)
                    }
            );
            Object[] values = new Object[desc.descs.length];
            for (int i = 0; i < values.length; i++) {
                int type = desc.descs[i].type;
                switch (type) {
                    case 2:
                        values[i] = GlobalInfo.user.getUserId();
                        break;
                    case 3:
                        // Computed again here rather than cached, so it reflects the current
                        // timezone; 8 hours becomes 28800 seconds.
                        values[i] = (int) (TimeUtill.getTimeZone() * 60 * 60);
                        break;
                }
            }
            RestonPacket.MsgLoginRequest loginRequest = new RestonPacket.MsgLoginRequest(device.deviceId.getBytes(), timestamp, desc, values);
            for (int i = 0; i < 6; i++) {
                CallbackData data = requestDevice((byte) 0, loginRequest, false);
                LogUtil.log(TAG + " loginWithCipherId i:" + i + ",data:" + data);
                if (data.isSuccess()) {
                    return true;
                } else {
                    SystemClock.sleep(50);
                }
            }
            return false;
        }
    }

    /**
     * Fire-and-forget logout request of message type 1 carrying the current 32-bit timestamp.
     */
    public void logout() {
        int timestamp = (int) ((System.currentTimeMillis() / 1000) & (0xffffffffL));
        RestonPacket.MsgLogoutRequest logoutRequest = new RestonPacket.MsgLogoutRequest(timestamp);
        requestAsycDevice((byte) 1, logoutRequest);
    }

    /**
     * Sends message type 25 with the current timestamp; callers pass op 1 to start collection and
     * 0 to stop it.
     */
    private CallbackData setDeviceStatus(byte op) {
        int timestamp = (int) ((System.currentTimeMillis() / 1000) & (0xffffffffL));
        return requestDevice((byte) 25, new RestonPacket.MsgSetSamplingRequest(timestamp, op));
    }

    /**
     * Pushes a single device config item holding the frequency value with message type 16, without
     * waiting for the device's answer.
     */
    public void setRealTimeFrequency(int realTimeFrequency){
        RestonPacket.DeviceConfigItem item1 =
                new RestonPacket.DeviceConfigItem((byte) -16, realTimeFrequency);
        RestonPacket.DeviceConfigItem[] items = new RestonPacket.DeviceConfigItem[]{item1};
        RestonPacket.MsgSetDeviceConfigRequest setDeviceConfig = new RestonPacket.MsgSetDeviceConfigRequest(items);
        requestAsycDevice((byte) 16, setDeviceConfig);
    }

    @Override
    public void collectStart() {
        // Runs on the shared executor so the blocking request does not stall the caller; the
        // result is reported as type 10003.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = setDeviceStatus((byte) 1);
                data.setType(10003);
                dataCallback(data);
            }
        });
    }

    @Override
    public boolean collectStartSyn() {
        CallbackData data = setDeviceStatus((byte) 1);
        data.setType(10003);
        dataCallback(data);
        return data.isSuccess();
    }

    @Override
    public void collectStop() {
        // Stop counterpart of collectStart, reported as type 10004.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = setDeviceStatus((byte) 0);
                LogUtil.log(TAG + " collectStop---------------data:" + data);
                data.setType(10004);
                dataCallback(data);
            }
        });
    }

    @Override
    public boolean collectStopSyn() {
        CallbackData data = setDeviceStatus((byte) 0);
        data.setType(10004);
        dataCallback(data);
        return data.isSuccess();
    }

    @Override
    public void realDataView() {
        // Notify type 0 asks the device to start streaming real-time data; the result arrives as
        // callback type 10005.
        postNotify((byte) 0, 10005);
    }

    @Override
    public boolean realDataViewSyn() {
        RestonPacket.MsgNoticeReport.NoticeItem noticeItem = new RestonPacket.MsgNoticeReport.NoticeItem((byte) 0, (byte) 0);
        RestonPacket.MsgNoticeReport notice = new RestonPacket.MsgNoticeReport(noticeItem);
        CallbackData cd = postDevice((byte) 6, notice);
        cd.setType(10005);
        LogUtil.eThrowable(TAG, "查看实时数据的结果:" + cd);
        dataCallback(cd);
        return cd.isSuccess();
    }

    @Override
    public void realDataStopView() {
        // Notify type 1 stops the real-time stream; reported as 10006.
        postNotify((byte) 1, 10006);
    }

    @Override
    public boolean realDataStopViewSyn() {
        RestonPacket.MsgNoticeReport.NoticeItem noticeItem = new RestonPacket.MsgNoticeReport.NoticeItem((byte) 1, (byte) 0);
        RestonPacket.MsgNoticeReport notice = new RestonPacket.MsgNoticeReport(noticeItem);
        CallbackData cd = postDevice((byte) 6, notice);
        cd.setType(10006);
        dataCallback(cd);
        return cd.isSuccess();
    }

    @Override
    public void startSeeRawData() {
        // Notify type 2 with callback type 10010.
        postNotify((byte) 2, 10010);
    }

    @Override
    public void stopSeeRawData() {
        // No callback type is passed, so the CallbackData keeps whatever type postDevice set.
        postNotify((byte) 3);
    }

    /**
     * Shorthand that sends notify value 0 and keeps the default callback type.
     */
    private void postNotify(final byte notifyType) {
        postNotify(notifyType, (byte) 0, 0);
    }

    private void postNotify(final byte notifyType, final int callbackType) {
        postNotify(notifyType, (byte) 0, callbackType);
    }

    /**
     * All notice sends go through message type 6 on the executor. A callbackType of 0 keeps the
     * type set by postDevice, and notifyType is always attached so listeners can tell which notice
     * was sent.
     */
    private void postNotify(final byte notifyType, final byte notifyValue, final int callbackType) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RestonPacket.MsgNoticeReport.NoticeItem noticeItem = new RestonPacket.MsgNoticeReport.NoticeItem(notifyType, notifyValue);
                RestonPacket.MsgNoticeReport notice = new RestonPacket.MsgNoticeReport(noticeItem);
                CallbackData data = postDevice((byte) 6, notice);
                LogUtil.log(TAG + " postNotify notifyType:" + notifyType + ",notifyValue:" + notifyValue + ",callbackType:" + callbackType);
                if (callbackType != 0) {
                    data.setType(callbackType);
                }
                data.setNotifyType(notifyType);
                dataCallback(data);
            }
        });
    }

    /**
     * Query mode 1 over the given time range, sent without waiting for the device's answer.
     */
    public void queryHistoryRange(int start, int end) {
        RestonPacket.HistoryQuery query = new RestonPacket.HistoryQuery(start, end);
        RestonPacket.MsgHistoryQueryRequest queryRequest = new RestonPacket.MsgHistoryQueryRequest((byte) 1, query);
        requestAsycDevice((byte) 9, queryRequest);
    }

    /**
     * Same as queryHistoryRange but with query mode 0, which querySummary also uses.
     */
    public void getHistoryDataList(int start, int end) {
        RestonPacket.HistoryQuery query = new RestonPacket.HistoryQuery(start, end);
        RestonPacket.MsgHistoryQueryRequest queryRequest = new RestonPacket.MsgHistoryQueryRequest((byte) 0, query);
        requestAsycDevice((byte) 9, queryRequest);
    }

    /**
     * Blocks for the history summaries in [start, end] and returns them sorted by ascending start
     * time. It returns null when the request fails or the response is empty, and an empty list
     * when the device has no summaries, which downHistory treats as two separate cases.
     */
    public ArrayList<Summary> querySummary(int start, int end) {
        RestonPacket.HistoryQuery query = new RestonPacket.HistoryQuery(start, end);
        RestonPacket.MsgHistoryQueryRequest queryRequest = new RestonPacket.MsgHistoryQueryRequest((byte) 0, query);

        CallbackData cd = requestDevice((byte) 9, queryRequest);
        // start and end are seconds; multiplying by the long literal 1000l avoids int overflow
        // before building the Date.
        LogUtil.log(TAG + " querySummary stime:" + StringUtil.DATE_FORMAT.format(new Date(start * 1000l)) + ",etime:" + StringUtil.DATE_FORMAT.format(new Date(end * 1000l)) + ",cd:" + cd);
        if (cd.getStatus() == 0) {
            RestonPacket.MsgHistoryQueryResponse response = (RestonPacket.MsgHistoryQueryResponse) cd.getResult();
            if (response == null) {
                return null;
            }
            RestonPacket.HistorySummary[] summs = (RestonPacket.HistorySummary[]) response.responseMsg;
            int size = summs == null ? 0 : summs.length;
            ArrayList<Summary> list = new ArrayList<Summary>(size);
            for (int i = 0; i < size; i++) {
                Summary s = new Summary();
                s.setSource(getDeviceType());
                s.setMemberId(GlobalInfo.user.getUserId());
                s.setDeviceId(getDevice().deviceId);
                s.setStartTime(summs[i].startTime);
                s.setTimezone(TimeUtill.getTimeZone());
                s.setRecordCount(summs[i].recordCount);
                s.setTimeStep(summs[i].timeStep);
                s.setStopMode(summs[i].stopMode);
                list.add(s);
            }
            // Sorted so later downloads and analysis run from the oldest record to the newest.
            Collections.sort(list, new Comparator<Summary>() {
                @Override
                public int compare(Summary lhs, Summary rhs) {
                    return lhs.getStartTime() - rhs.getStartTime();
                }
            });
            return list;
        } else {
            return null;
        }
    }

    /**
     * Requests one page of history records with message type 11, asking for four 1-byte fields of
     * types 0 to 3, which queryHistoryDetail maps to breath, heart, status and status value.
     */
    protected CallbackData getHistoryData(int start, int offset, int size) {
        RestonPacket.StructureDesc desc = new RestonPacket.StructureDesc(new RestonPacket.StructureDesc.FieldDesc[]{
                new RestonPacket.StructureDesc.FieldDesc((byte) 0, (byte) 1),
                new RestonPacket.StructureDesc.FieldDesc((byte) 1, (byte) 1),
                new RestonPacket.StructureDesc.FieldDesc((byte) 2, (byte) 1),
                new RestonPacket.StructureDesc.FieldDesc((byte) 3, (byte) 1)});
        // The count is cut to 16 bits; a size of 70000 would be sent as 4464.
        RestonPacket.MsgHistoryDownRequest downRequest = new RestonPacket.MsgHistoryDownRequest(start, offset, (short) (size & 0xffff), desc);
        return requestDevice((byte) 11, downRequest);

    }

    /**
     * Reads the firmware version string and caches it on the device. Only when the numeric version
     * differs from the cached one does it update GlobalInfo and upload the new version, and the
     * upload happens only if the user owns this device type.
     */
    private void getDeviceVersionSync(boolean login) {
        CallbackData cd = requestDevice((byte) 20, login);
        RestonPacket.MsgDeviceVersionResponse response = (RestonPacket.MsgDeviceVersionResponse) cd.getResult();
        if (response != null && response.rspCode == 0) {
            getDevice().versionName = response.version;
            // The version string must parse as a float; "1.25" becomes 1.25 and is compared
            // against the cached code below.
            getDevice().versionCode = Float.valueOf(response.version);
            VersionInfo versionInfo = GlobalInfo.getDeviceVersion(getDevice().deviceType);
            if (versionInfo.curVerCode != getDevice().versionCode) {
                versionInfo.curVerCode = getDevice().versionCode;
                versionInfo.curVerName = getDevice().versionName;

                if (GlobalInfo.user.hasDevice(getDeviceType())) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("deviceType", device.deviceType);
                    params.put("deviceId", device.deviceId);
                    params.put("deviceVersion", versionInfo.curVerName);
                    UploadDeviceVersionTask uploadTask = new UploadDeviceVersionTask(params);
                    uploadTask.execute();
                }
            }
        }
        LogUtil.log(TAG + " getDeviceVersionSync resp:" + response);
    }

    /**
     * Downloads recordCount records of one history session page by page into four parallel arrays,
     * starting at startIndex, and returns them as a Detail. It returns null when one page fails
     * five times.
     */
    public Detail queryHistoryDetail(int startTime, int startIndex, int recordCount) {
        int[] breathRate = new int[recordCount];
        int[] heartRate = new int[recordCount];
        int[] stats = new int[recordCount];
        int[] statusValue = new int[recordCount];

        int index = startIndex;
        while (true) {
            RestonPacket.MsgHistoryDownResponse response = null;
            // Each page gets up to five immediate attempts; response stays null only if all five
            // fail.
            for (int i = 0; i < 5; i++) {
                CallbackData cd = getHistoryData(startTime, index, recordCount);
                if (cd.isSuccess()) {
                    response = (RestonPacket.MsgHistoryDownResponse) cd.getResult();
                    break;
                }
            }
            if (response == null) {
                return null;
            }
            // Three bounds protect the arrays: the device's count, the rows actually present, and
            // the space left before recordCount.
            for (int i = 0; i < response.count && i < response.values.length && i + index < recordCount; i++) {
                for (int v = 0; v < response.values[i].length && v < response.desc.descs.length; v++) {
                    switch (response.desc.descs[v].type) {
                        case 1:
                            heartRate[i + index] = (byte) (0xff & response.values[i][v]);
                            break;
                        case 0:
                            breathRate[i + index] = (byte) (0xff & response.values[i][v]);
                            break;
                        case 2:
                            stats[i + index] = (byte) (0xff & response.values[i][v]);
                            break;
                        case 3:
                            statusValue[i + index] = (byte) (0xff & response.values[i][v]);
                            break;
                    }
                }
            }
            // Pages are appended at the running index; with recordCount 300 and pages of 120, 120
            // and 60 rows, index goes 120, 240, 300 and the loop stops.
            index += response.count;
            // A page of zero rows also ends the loop, which prevents endless requests when the
            // device has less data than expected; slots never filled stay 0.
            if (index >= recordCount || response.count == 0) {
                break;
            } else {
                // Short pause between page requests.
                SystemClock.sleep(50);
            }
        }

        Detail d = new Detail();
        d.setBreathRate(breathRate);
        d.setHeartRate(heartRate);
        d.setStatus(stats);
        d.setStatusValue(statusValue);
        d.setStartTime(startTime);
        d.setMemberId(GlobalInfo.user.getUserId());
        return d;
    }

    @Override
    public void downHistory(final int start, final int end, final Handler handler) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Summary> summarys = querySummary(start, end);
                int size = summarys == null ? -1 : summarys.size();
                LogUtil.logTemp(TAG+"   下载历史数据条数："+size);
                LogUtil.log(TAG + " downHistory stime:" + StringUtil.DATE_FORMAT.format(new Date(start * 1000l)) + ",etime:" + StringUtil.DATE_FORMAT.format(new Date(end * 1000l)) + ",size:" + (size));
                // A null summary list is reported as message 100 and logged as a no-report
                // failure, and nothing is downloaded.
                if (size == -1) {
                    if (handler != null)
                        handler.sendEmptyMessage(100);
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 10, device.deviceType, mContext.getString(R.string.no_report8));
                    return;
                }
                if (size > 0) {
                    if (handler != null)
                        handler.obtainMessage(0, 0, size).sendToTarget();
                } else if (size == 0) {
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 10, device.deviceType, mContext.getString(R.string.no_data));
                    if (handler != null)
                        handler.obtainMessage(0, 0, 0).sendToTarget();
                }
                if (size > 0) {
                    ClientAnalyzeData cad = new ClientAnalyzeData();
                    for (int i = 0; i < size; i++) {
                        Summary summ = summarys.get(i);
                        Detail detail = queryHistoryDetail(summ.getStartTime(), 0, summ.getRecordCount());
                        LogUtil.logTemp(TAG+" downHistory i:"+i+",summ:"+summ+",detail:"+(detail==null));
                        // A session whose detail download failed is skipped, but the others keep
                        // their original index i and the total size.
                        if (detail != null) {
                            cad.analyzeDataAndSave2Server(detail.getStartTime(), TimeUtill.getTimeZone(), (byte) GlobalInfo.user.gender, (byte) 60, detail, summ, handler, i, size);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean sendUpdateSummary(DataPacket.UpdateSummary summary, int count) {
        boolean flag = false;
        for (int i = 0; i < count; i++) {
            flag = sendUpdateSummary(summary);
            if (flag) {
                break;
            } else {
                SystemClock.sleep(50);
            }
        }
        return flag;
    }

    @Override
    public boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int count, int finalCount) {
        boolean flag = false;
        for (int i = 0; i < finalCount; i++) {
            flag = sendUpdateDetail(detail, count);
            if (flag) {
                break;
            } else {
                SystemClock.sleep(50);
            }
        }
        return flag;
    }

    private boolean sendUpdateSummary(DataPacket.UpdateSummary summary) {
        // Upgrade message type 21 with sub-type 0 for the summary; success also requires the
        // device to report a count of exactly 1.
        CallbackData data = requestDevice((byte) 21, new RestonPacket.MsgUpgradeRequest((byte) 0, summary));
        RestonPacket.RestonUpgradeResponse resp = (RestonPacket.RestonUpgradeResponse) data.getResult();
        // isSuccess is checked first, so resp is read only when the request succeeded.
        boolean flag = data.isSuccess() && resp.count == 1;
        return flag;
    }

    private boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int count) {
        // Sub-type 1 for a detail block; any positive count from the device counts as success.
        CallbackData data = requestDevice((byte) 21, new RestonPacket.MsgUpgradeRequest((byte) 1, detail), count);
        RestonPacket.RestonUpgradeResponse resp = (RestonPacket.RestonUpgradeResponse) data.getResult();
        boolean flag = data.isSuccess() && resp.count > 0;
        LogUtil.log(TAG + " sendUpdateDetail data:" + data + ",resp:" + resp);
        return flag;
    }

    //关闭设备低电量提醒
    public void closeLowPowerWarn() {
        // Notify type 16 with callback type 1 and notify value 0.
        postNotify((byte) 16, 1);
    }

    @Override
    public void setAutoStartAsy(final AutoStartClock config) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RestonPacket.MsgSetSleepRemindRequest ssr = new RestonPacket.MsgSetSleepRemindRequest(config);
                requestAsycDevice((byte) 30, ssr);
            }
        });
    }

    @Override
    public void collectStatusGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The raw response object is swapped for its status byte, or -1 when missing,
                // before reporting as type 10002.
                CallbackData data = requestDevice((byte) 26);
                RestonPacket.MsgGetSamplingResponse response = (RestonPacket.MsgGetSamplingResponse) data.getResult();
                if (response != null) {
                    data.setResult(response.status);
                } else {
                    data.setResult((byte) -1);
                }
                data.setType(10002);
                dataCallback(data);
            }
        });
    }

    @Override
    public void powerGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Reported as 10007 with the battery percentage when present; if the response is
                // null, the original result is left in place.
                CallbackData power = requestDevice((byte) 28);
                power.setType(10007);
                RestonPacket.MsgGetDevicePowerStatusResponse _power = (RestonPacket.MsgGetDevicePowerStatusResponse) power.getResult();
                if (_power != null) {
                    power.setResult(_power.batteryPer);
                }
                dataCallback(power);
            }
        });
    }

    @Override
    public void workModeGet() {
        // Reports right away that this device has no work mode support.
        dataCallback(CallbackData.noSupportData(sender, 10008));
    }

    @Override
    public void alarmAdd(SceneAlarmClock clocks) {
        // Alarm ops used here: 5 add, 6 update, 7 reset all, 4 delete, 1 clear.
        alarmControl((byte) 5, clocks);
    }

    @Override
    public void alarmUpdate(SceneAlarmClock clocks) {
        alarmControl((byte) 6, clocks);
    }

    @Override
    public void alarmReset(List<SceneAlarmClock> clocks) {
        alarmControl((byte) 7, clocks);
    }

    @Override
    public void alarmDelete(SceneAlarmClock clock) {
        alarmControl((byte) 4, clock);
    }

    @Override
    public void alarmClear() {
        // Clear still sends a one-element list, holding a new empty clock.
        alarmControl((byte) 1, new SceneAlarmClock());
    }

    @Override
    public void environmentDataGet() {
        // Reports right away that environment data is not supported.
        dataCallback(CallbackData.noSupportData(sender, 10011));
    }

    /**
     * Every alarm op goes through message type 32 and is tagged with callback type 10009, whether
     * the caller reports it or not.
     */
    private CallbackData alarmControlSync(final byte op, final List<SceneAlarmClock> clocks, boolean login) {
        CallbackData cd = requestDevice((byte) 32, new RestonPacket.RestonSetAlarmCfgReq(op, clocks), login);
        cd.setType(10009);
        return cd;
    }

    private void alarmControl(final byte op, final List<SceneAlarmClock> clocks, final boolean login) {
        // Runs the alarm request on the executor and always reports its result to dataCallback.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.logTemp(TAG+"  闹钟操作，指令："+op+"  闹钟："+String.valueOf(clocks));
                CallbackData cd = alarmControlSync(op, clocks, login);
                dataCallback(cd);
            }
        });
    }

    private void alarmControl(final byte op, final List<SceneAlarmClock> clocks) {
        // The public alarm methods all pass true for login, while login itself calls
        // alarmControlSync with false.
        alarmControl(op, clocks, true);
    }

    private void alarmControl(final byte op, final SceneAlarmClock alarmClock) {
        // Wraps a single clock so all ops share the list-based request.
        List<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();
        list.add(alarmClock);
        alarmControl(op, list);
    }

    @Override
    public String getDeviceMDIDSync() {
        // Public entry point that passes true for login, unlike the call made during login.
        return getDeviceMDIDSync(true);
    }

    private String getDeviceMDIDSync(boolean login) {
        String deviceId = null;
        // Message type 27; on success the returned MDID replaces device.deviceId, which later
        // login attempts send to the device.
        CallbackData cd = requestDevice((byte) 27, new RestonPacket.MsgGetDeviceProductInfo(), login);
        if (checkCallbackDataStatus(cd)) {
            RestonPacket.MsgGetDeviceProductInfo info = (RestonPacket.MsgGetDeviceProductInfo) cd.getResult();
            deviceId = info.deviceMDID;
            getDevice().deviceId = deviceId;
        }
        LogUtil.log(TAG + " getDeviceMDIDSync data:" + cd + ",deviceId:" + deviceId);
        return deviceId;
    }
    
    @Override
    public void configDeviceAfterBindSync() {

    }
    
    @Override
    public BleManager getMaster() {
        // This manager acts as its own master.
        return this;
    }
}
