/*
 * Drives one Bluetooth sleep-monitoring device by turning monitor-interface calls into numbered
 * request packets sent through the inherited request helpers, and turning replies into
 * CallbackData passed to dataCallback. Incoming bytes are put together into packets in
 * handleLeData; status pushes are reported at once, and replies are queued for the base class to
 * match with waiting requests. login must succeed first: it sends the user configuration, then
 * syncs the clock, the auto-start window, the alarms, the version and the device id. History
 * download asks for summaries, then fetches each record's detail in chunks of 100, adding
 * start-sleep and alarm flags from stored minute timestamps that are cached in fields and cleared
 * when a download ends.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ClientAnalyzeData;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.sleepdot.SleepDotPacket;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneConfigMilky;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.TraceLog;
import com.renledex.xiangshui.utils.UploadDeviceVersionTask;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SleepDotManager extends BleManager implements IMonitorManager {

    /**
     * Singleton instance; getInstance builds it lazily, and release clears it so the next
     * getInstance builds a fresh one.
     */
    private static SleepDotManager sManager = null;
    /**
     * Packet being put together from notification bytes; it is replaced with a new object each
     * time a packet tail is seen.
     */
    SleepDotPacket mReceivePack = new SleepDotPacket();
    /**
     * Minute-resolution timestamps, loaded lazily by flag and reset to null after each history
     * download so the next download reloads them.
     */
    protected List<Integer> mStartSleepTimestaps;//sp中保存的开始睡眠时间戳列表
    protected List<Integer> mClockRingTimestaps; //sp中保存的闹钟响铃时间戳列表

    /**
     * Set once an alarm flag has been placed in the current detail record; queryHistoryDetail
     * resets it so each record gets its own extended alarm search.
     */
    boolean hadGotClockRingFlag = false;


    protected SleepDotManager(Context context) {
        super(context);
    }


    /**
     * Blocks on the version request; when the reply code is 0 it stores the version on the device
     * and, if it differs from the globally known version for this device type, updates that record
     * and uploads it in the background for users who own the device.
     */
    public CallbackData getDeviceVersionSync() {
        CallbackData cd = requestDevice((byte) 18, false);
        SleepDotPacket.SleepDotGetDevVerInfoRsp resp = (SleepDotPacket.SleepDotGetDevVerInfoRsp) cd.getResult();
        if (resp != null && resp.rspCode == 0) {
            getDevice().versionName = resp.deviceVersion;
            // Float.valueOf throws NumberFormatException if the reported version string is not
            // numeric, so a non-numeric version stops this method before the log line.
            getDevice().versionCode = Float.valueOf(resp.deviceVersion);
            //通知更新版本
            VersionInfo versionInfo = GlobalInfo.getDeviceVersion(getDevice().deviceType);
            // Exact float comparison, so any change in the parsed version, however small, triggers
            // an upload.
            if (versionInfo.curVerCode != getDevice().versionCode) {
                versionInfo.curVerCode = getDevice().versionCode;
                versionInfo.curVerName = getDevice().versionName;
                if (GlobalInfo.user.hasDevice(getDeviceType())) {
                    HashMap<String, Object> dvMap = new HashMap<String, Object>();
                    dvMap.put("deviceType", device.deviceType);
                    dvMap.put("deviceId", device.deviceId);
                    dvMap.put("deviceVersion", versionInfo.curVerName);
                    new UploadDeviceVersionTask(dvMap).execute();
                }
            }
        }
        LogUtil.log(TAG + " getDeviceVersionSync resp:" + resp);
        return cd;
    }

    @Override
    public String getDeviceMDIDSync() {
        // Returns null when the request fails; on success the id is also stored on the shared
        // device object that querySummary later copies into each Summary.
        CallbackData cd = requestDevice((byte) 17, false);
        String deviceID = null;
        if (checkCallbackDataStatus(cd)) {//成功
            SleepDotPacket.SleepDotDeviceInfoRsp resp = (SleepDotPacket.SleepDotDeviceInfoRsp) cd.getResult();
            deviceID = resp.deviceId;
            getDevice().deviceId = deviceID;
        }
        LogUtil.log(TAG + " getDeviceMDIDSync deviceID:" + deviceID + ",data:" + cd);
        return deviceID;
    }


    static synchronized SleepDotManager getInstance(Context context) {
        // initUUID runs on every call, not only on first creation, so the service and
        // characteristic UUIDs are set again each time the instance is fetched.
        if (sManager == null) {
            sManager = new SleepDotManager(context);
        }
        sManager.initUUID(Constants.UUID_SLEEPACE_WRITE_SERVICE,
                Constants.UUID_SLEEPACE_NOTIFY_SERVICE,
                Constants.UUID_SLEEPACE_WRITE_CHARACTER,
                Constants.UUID_SLEEPACE_NOTIFY_CHARACTER);
        return sManager;
    }

    @Override
    public void connectDevice(DeviceManager.ConnectType connectType) {
        connectDevice();
    }


    @Override
    public void release() {
        // Clearing the singleton after the base release means a later getInstance never hands back
        // a released manager.
        super.release();
        sManager = null;
    }

    @Override
    public void handleLeData(byte[] data) {
        // Bytes are handled one at a time because a packet can span several notifications, or a
        // notification can hold the end of one packet and the start of the next.
        for (int i = 0; i < data.length; i++) {
            mReceivePack.buffer.put(data[i]);
            // At least four bytes are needed before the last four can be read as an int and
            // compared with the tail marker.
            if (mReceivePack.buffer.position() >= 4) {
                //包尾标志
                if (mReceivePack.buffer.getInt(mReceivePack.buffer.position() - 4) == 610222125) {
                    ((Buffer) mReceivePack.buffer).limit(mReceivePack.buffer.position());
                    // Packets that fail check or parse are dropped silently; the reset below still
                    // runs so the next bytes start a new packet.
                    if (mReceivePack.check()) {
                        if (mReceivePack.parse(mReceivePack.buffer)) {
                            // Sleep-state and device-state pushes are sent out directly as
                            // callbacks of type 10001 and 10007, in addition to any queuing below.
                            if (mReceivePack.msg.type == 65) {//数据包是睡眠状态
                                CallbackData cData = new CallbackData();
                                cData.setStatus(0);
                                cData.setSender(sender);
                                cData.setType(10001);
                                SleepDotPacket.SleepDotSleepStatusRsp sleepStatusRsp = (SleepDotPacket.SleepDotSleepStatusRsp) mReceivePack.msg.content;
                                LogUtil.logTemp(TAG + "收到睡眠标志：" + sleepStatusRsp.toString());
                                RealTimeBean realTimeBean = new RealTimeBean();
                                realTimeBean.setSleepFlag(sleepStatusRsp.sleepStatus);
                                realTimeBean.setWakeFlag(sleepStatusRsp.wakeupStatus);
                                cData.setResult(realTimeBean);
                                dataCallback(cData);
                            } else if (mReceivePack.msg.type == 64) {//数据包是设备状态
                                CallbackData cData = new CallbackData();
                                cData.setSender(sender);
                                cData.setStatus(0);
                                cData.setType(10007);
                                SleepDotPacket.SleepDotStatusRsp statusRsp = (SleepDotPacket.SleepDotStatusRsp) mReceivePack.msg.content;
                                cData.setResult(statusRsp.status);
                                dataCallback(cData);
                            }
                            //放进队列，大部分类型的数据由 BleManager 中处理
                            if (mReceivePack.head.type == 3) {
                                // Only packets whose head type is 3 go to the shared receive
                                // queue, where the base class matches them with pending requests.
                                mReceiveDataPack.offer(mReceivePack);
                            }
                        }
                    }
                    // A new packet object is made rather than clearing the old one, because the
                    // old object may now be held in mReceiveDataPack and must keep its contents.
                    mReceivePack = new SleepDotPacket();
                    mReceivePack.head = new SleepDotPacket.SleepDotPacketHead();
                }
            }
        }
    }

    @Override
    public DataPacket buildDataPacket(byte type, byte code, DataPacket.BasePacket body) {
        // Each built packet takes the next sequence number from the shared packet head counter,
        // which lets a reply be tied back to its request.
        byte sn = DataPacket.PacketHead.getSenquence();
        SleepDotPacket pack = new SleepDotPacket();
        pack.msg = new SleepDotPacket.SleepDotPacketBody(code, body);
        pack.fill(type, sn);
        return pack;
    }

    @Override
    public void configDeviceAfterBindSync() {

    }

    @Override
    public boolean login() {
        CallbackData data = null;
        boolean isSuccess = false;
        int userId = GlobalInfo.user.getUserId();
        // A user id of 0 or less skips all device traffic and reports status 3 through the
        // callback instead.
        if (userId > 0) {
            //上报用户配置给设备，最多尝试6次
            for (int i = 0; i < 6; i++) {
                data = setUserCfg(GlobalInfo.user.getUserId());
                LogUtil.log(TAG + " login i:" + i + ",data:" + data);
                if (data.isSuccess()) {
                    break;
                }
            }
            // data holds the last of up to six attempts, so this check and the final callback both
            // reflect that attempt.
            if (data.isSuccess()) {
                isSuccess = true;

                setSyncTime();

                AutoStartClock sceneConfigMilky = AutoStartHelper.getMonitorConfigFromLocal(getDeviceType());
                boolean sceneConfigMilkyNull = false;
                // With no stored monitor config a default SceneConfigMilky is sent, so the device
                // always receives some auto-start window on login.
                if (sceneConfigMilky == null) {
                    sceneConfigMilky = new SceneConfigMilky();
                    sceneConfigMilkyNull = true;
                }
                CallbackData cd3 = setAutoStartSync(sceneConfigMilky);
                LogUtil.log(TAG + " setAutoStart sceneConfigMilkyNull:" + sceneConfigMilkyNull + ",config:" + sceneConfigMilky + ",cd:" + cd3);
                List<SceneAlarmClock> alarms = null;
                alarms = SceneUtils.getAlarmClocks(
                        100, SceneUtils.getAlarmDeviceType(100));
                // Operation 7 with the full alarm list replaces the device's alarms; the false
                // flag matches the other synchronous calls in login.
                alarmControlSync((byte) 7, alarms, false);

                requestDevice((byte) 65, false);

                getDeviceVersionSync();
                getDeviceMDIDSync();
            }
        } else {
            data = new CallbackData();
            data.setSender(sender);
            data.setStatus(3);
        }
        // The callback always carries the user-config result (or the status-3 object), not the
        // results of the later setup steps.
        dataCallback(data);
        mIsLogin = isSuccess;
        return isSuccess;
    }

    public CallbackData setUserCfg(int uid) {
        return requestDevice((byte) 32,
                new SleepDotPacket.SleepDotSetUserCfgReq(uid), false);

    }


    private void setSyncTime() {
        // Whole seconds since the epoch fit in an int and are sent together with the zone offset
        // in seconds.
        int timeStamp = (int) (System.currentTimeMillis() / 1000L);
        float tz = TimeUtill.getTimeZone();
        // Zone offset in hours becomes seconds: 8.0 gives 28800, 5.5 gives 19800 and -3.5 gives
        // -12600.
        int timeZone = (int) (tz * 60.0f * 60.0f);
        LogUtil.logTemp(TAG + "  纽扣时区:" + timeZone);
        requestDevice((byte) 16,
                new SleepDotPacket.SleepDotSetTimeSyncReq(timeStamp, timeZone, (byte) 0, 0),
                false);
    }


    @Override
    protected void dataCallback(CallbackData data) {
        // For a successful type-66 result the collect start time and count are stored on the
        // device before the base class forwards the data; downHistory reads these values.
        if (data.getType() == 66) {
            if (data.isSuccess()) {//成功
                SleepDotPacket.SleepDotCollectStatusRsp cStatusRsp =
                        (SleepDotPacket.SleepDotCollectStatusRsp) data.getResult();
                BleDevice bleDevice = getDevice();
                bleDevice.startCollectTime = cStatusRsp.startTime;
                bleDevice.collectCountTime = cStatusRsp.countTime;
            }
        }
        super.dataCallback(data);
    }

    /**
     * Sends the auto-start window for every weekday and blocks for the reply; setAutoStartPure and
     * setAutoStartAsy build the same window, so a change to the time arithmetic belongs in all
     * three.
     */
    public CallbackData setAutoStartSync(AutoStartClock config) {
        SleepDotPacket.WeekBase weekBase = new SleepDotPacket.WeekBase();

        //每天都启用
        weekBase.bMON = true;
        weekBase.bTUE = true;
        weekBase.bWED = true;
        weekBase.bTHU = true;
        weekBase.bFRI = true;
        weekBase.bSTA = true;
        weekBase.bSUN = true;

        //启动时间提前1小时30分钟，时长相应加90分钟
        int tempMinute = config.startMinute - 30;
        int tempHour = config.startHour - 1;
        int sleepTime = config.getSleepTime() + 90;

        int minute = 0;
        int hour = 0;
        if (tempMinute < 0) {
            minute = tempMinute + 60;
            hour = tempHour - 1;
        } else {
            minute = tempMinute;
            hour = tempHour;
        }

        // The hour can only reach -2 (for example 0:20 gives minute 50 and hour -2), so adding 24
        // once is enough; 0:20 becomes 22:50.
        if (hour < 0) {
            hour = hour + 24;
        }
        // Masks keep the values in the ranges of the byte and short fields that SleepCfg takes.
        minute = minute & 0xff;
        hour = hour & 0xff;
        sleepTime = sleepTime & 0xffff;

        SleepDotPacket.SleepCfg cfg =
                new SleepDotPacket.SleepCfg((byte) hour,
                        (byte) minute,
                        (short) sleepTime,
                        weekBase
                );
        return requestDevice((byte) 33,
                new SleepDotPacket.SleepDotSetSleepCfgReq(cfg), false);
    }

    /**
     * Same window as setAutoStartSync but sent with requestPureDevice, without a reply; it first
     * copies the new config into the locally stored one.
     */
    public void setAutoStartPure(AutoStartClock config) {
        LogUtil.logE(TAG + "-自动监测启动 -setAutoStartSync--" + config);

        // The stored config is cast straight to SceneConfigMilky here, unlike setAutoStartAsy,
        // which checks the type first.
        SceneConfigMilky lcocalSceneConfigMilky = (SceneConfigMilky) AutoStartHelper.getMonitorConfigFromLocal(getDeviceType());
        if (lcocalSceneConfigMilky != null) {
            lcocalSceneConfigMilky.copy(config);
        }

        SleepDotPacket.WeekBase weekBase = new SleepDotPacket.WeekBase();

        //每天都启用
        weekBase.bMON = true;
        weekBase.bTUE = true;
        weekBase.bWED = true;
        weekBase.bTHU = true;
        weekBase.bFRI = true;
        weekBase.bSTA = true;
        weekBase.bSUN = true;

        //启动时间提前1小时30分钟，时长相应加90分钟
        int tempMinute = config.startMinute - 30;
        int tempHour = config.startHour - 1;
        int sleepTime = config.getSleepTime() + 90;

        int minute = 0;
        int hour = 0;
        if (tempMinute < 0) {
            minute = tempMinute + 60;
            hour = tempHour - 1;
        } else {
            minute = tempMinute;
            hour = tempHour;
        }

        if (hour < 0) {
            hour = hour + 24;
        }
        minute = minute & 0xff;
        hour = hour & 0xff;
        sleepTime = sleepTime & 0xffff;

        SleepDotPacket.SleepCfg cfg =
                new SleepDotPacket.SleepCfg((byte) hour,
                        (byte) minute,
                        (short) sleepTime,
                        weekBase
                );
        requestPureDevice((byte) 33,
                new SleepDotPacket.SleepDotSetSleepCfgReq(cfg));
    }


    @Override
    public BleManager getMaster() {
        return this;
    }

    @Override
    public void startSeeRawData() {
    }

    @Override
    public void stopSeeRawData() {
    }

    /**
     * Runs on the shared executor; on success the raw reply is replaced with its status value, and
     * type 10007 is set whether or not the request succeeded.
     */
    @Override
    public void powerGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = requestDevice((byte) 64);
                if (data.isSuccess()) {
                    SleepDotPacket.SleepDotStatusRsp resp = (SleepDotPacket.SleepDotStatusRsp) data.getResult();
                    data.setResult(resp.status);
                }
                data.setType(10007);
                dataCallback(data);
            }
        });

    }

    @Override
    public void workModeGet() {
        // This device has no work-mode query, so a not-supported result of type 10008 is reported
        // at once.
        CallbackData data = CallbackData.noSupportData(sender, 10008);
        dataCallback(data);
    }

    @Override
    public void alarmAdd(final SceneAlarmClock clock) {
        alarmControl((byte) 5, clock);
    }

    @Override
    public void alarmUpdate(final SceneAlarmClock clock) {
        alarmControl((byte) 6, clock);
    }

    @Override
    public void alarmReset(final List<SceneAlarmClock> clockList) {
        alarmControl((byte) 7, clockList);
    }

    @Override
    public void alarmDelete(final SceneAlarmClock clock) {
        alarmControl((byte) 4, clock);
    }

    @Override
    public void alarmClear() {
        // An empty alarm is sent with operation 1 because the request always takes a list, even
        // when clearing.
        alarmControl((byte) 1, new SceneAlarmClock());
    }

    @Override
    public void environmentDataGet() {
        CallbackData data = CallbackData.noSupportData(sender, 10011);
        dataCallback(data);
    }


    /**
     * Sends on the executor with the timeout flag true and passes the type-10009 result to the
     * callback.
     */
    private void alarmControl(final byte op, final List<SceneAlarmClock> clockList) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.logTemp(TAG + "  闹钟操作，指令："
                        + op + "  闹钟：" + clockList);
                CallbackData data = alarmControlSync(op, clockList, true);
                dataCallback(data);
            }
        });
    }


    /**
     * The result type is set to 10009 whatever the device answered, so listeners tell alarm
     * results apart from other ones.
     */
    private CallbackData alarmControlSync(byte op, List<SceneAlarmClock> clockList, boolean timeout) {
        CallbackData data = requestDevice((byte) 35,
                new SleepDotPacket.SleepDotSetAlarmCfgReq(op, clockList), timeout);
        data.setType(10009);
        return data;
    }

    /**
     * 闹钟指令
     *
     * @param op    操作 增删改
     * @param clock 闹钟内容
     */
    private void alarmControl(final byte op, final SceneAlarmClock clock) {
        // Wraps a single alarm in a list because every alarm request carries a list.
        List<SceneAlarmClock> list = new ArrayList<SceneAlarmClock>();
        list.add(clock);
        alarmControl(op, list);
    }

    @Override
    public void collectStop() {
        // Runs the stop request on the executor and reports it as type 10004; collectStopSyn does
        // the same on the caller's thread and also returns success.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cData = requestDevice((byte) 48);
                cData.setType(10004);
                dataCallback(cData);
            }
        });
    }

    @Override
    public boolean collectStopSyn() {
        CallbackData cd = requestDevice((byte) 48);
        cd.setType(10004);
        dataCallback(cd);
        return cd.isSuccess();
    }

    @Override
    public void realDataView() {
        //回调返回成功
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setType(10005);
        data.setStatus(0);
        dataCallback(data);
    }

    @Override
    public boolean realDataStopViewSyn() {
        //回调返回成功
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setType(10006);
        data.setStatus(0);
        dataCallback(data);
        return true;
    }


    @Override
    public void realDataStopView() {
        //回调返回成功
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setType(10006);
        data.setStatus(0);
        dataCallback(data);
    }

    @Override
    public boolean realDataViewSyn() {
        // Returns true without sending anything or calling back.
        return true;
    }

    @Override
    public void downHistory(final int startTime, final int endTime, final Handler handler) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BleDevice bleDevice = getDevice();
                int realEndTime = endTime;
                LogUtil.log(TAG + " downHistory stime:" + StringUtil.DATE_FORMAT.format(new Date(startTime * 1000L)) +
                        ",etime:" + StringUtil.DATE_FORMAT.format(new Date(endTime * 1000L)));
                // While a collection is running and its count is at most 180, the query ends one
                // second before that collection started, so a collection started at 1000000 gives
                // an end time of 999999.
                if (bleDevice.startCollectTime != 0 && bleDevice.collectCountTime <= 180) {
                    StatisticsLog.statisticsOperationAction(7,
                            StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                            10,
                            StatisticsLog.getSleepHelpDeviceType(),
                            mContext.getString(R.string.no_report2));
                    realEndTime = bleDevice.startCollectTime - 1;
                }
                List<Summary> summaries = querySummary(startTime, realEndTime);
                int size = summaries == null ? -1 : summaries.size();

                LogUtil.log(TAG + " downHistory newEndTime:" + StringUtil.DATE_FORMAT.format(new Date(realEndTime * 1000L)) +
                        ",size:" + size);
                LogUtil.logTemp("---历史数据条数：  " + size);
                // A null summary list means the query failed: message 0x64 is sent and nothing is
                // cleared.
                if (size == -1) {
                    TraceLog.LogAction((short) 1028, 0);
                    if (handler != null) {
                        handler.sendEmptyMessage(0x64);//错误
                    }
                    return;
                } else {
                    TraceLog.LogAction((short) 1028, 1);
                    TraceLog.LogAction((short) 1030, size);
                }
                if (size > 0) {
                    Detail detail = null;
                    ClientAnalyzeData cad = new ClientAnalyzeData();
                    int i = 0;
                    // Records are fetched in order; the first one with a download error sends 0x64
                    // with arg1 as its 1-based position and arg2 as the total, and stops the loop.
                    for (; i < size; i++) {
                        Summary summary = summaries.get(i);
                        detail = queryHistoryDetail(summary.getStartTime(), summary.getRecordCount());
                        LogUtil.eThrowable(
                                TAG, "downLoad========= i:" + i + "  detail.downloadError:" + detail.downloadError);

                        if (!detail.downloadError) {
                            // Each successful record is passed on with its index and total so the
                            // analysis step can report progress through the same handler.
                            cad.milkyAnalysDataAndUpdate2Server(summary, detail, handler, i, size);
                            LogUtil.logTemp("---下载条数：  " + (i + 1) + " 成功");
                        } else {
                            //报错
                            if (handler != null) {
                                handler.obtainMessage(0x64, i + 1, size).sendToTarget();
                            }
                            break;
                        }
                    }
                    // Stored timestamps and their caches are cleared after the loop, whether it
                    // finished or stopped at an error.
                    SPUtils.clearFlagTimestaps("click_startsleep_timestep");//清空时间戳
                    SPUtils.clearFlagTimestaps("CLOCK_RING_TIMESTEP");//清空时间戳
                    mStartSleepTimestaps = null;
                    mClockRingTimestaps = null;
                } else {//请求没数据时调用
                    if (handler != null) {
                        // No summaries left after filtering gives message 0 with arg1 1 and arg2
                        // 0.
                        handler.obtainMessage(0x0, 1, 0).sendToTarget();
                    }
                }
            }
        });
    }

    @Override
    public void setAutoStartAsy(AutoStartClock config) {
        LogUtil.logE(TAG + "-自动监测启动 -setAutoStartSync--" + config);
        AutoStartClock lcocalSceneConfigMilky = AutoStartHelper.getMonitorConfigFromLocal(getDeviceType());
        if (lcocalSceneConfigMilky != null) {
            if (lcocalSceneConfigMilky instanceof SceneConfigMilky) {
                ((SceneConfigMilky) lcocalSceneConfigMilky).copy(config);
            }
        }


        SleepDotPacket.WeekBase weekBase = new SleepDotPacket.WeekBase();

        //每天都启用
        weekBase.bMON = true;
        weekBase.bTUE = true;
        weekBase.bWED = true;
        weekBase.bTHU = true;
        weekBase.bFRI = true;
        weekBase.bSTA = true;
        weekBase.bSUN = true;

        //启动时间提前1小时30分钟，时长相应加90分钟
        int tempMinute = config.startMinute - 30;
        int tempHour = config.startHour - 1;
        int sleepTime = config.getSleepTime() + 90;

        int minute = 0;
        int hour = 0;
        if (tempMinute < 0) {
            minute = tempMinute + 60;
            hour = tempHour - 1;
        } else {
            minute = tempMinute;
            hour = tempHour;
        }

        if (hour < 0) {
            hour = hour + 24;
        }
        minute = minute & 0xff;
        hour = hour & 0xff;
        sleepTime = sleepTime & 0xffff;

        SleepDotPacket.SleepCfg cfg =
                new SleepDotPacket.SleepCfg((byte) hour,
                        (byte) minute,
                        (short) sleepTime,
                        weekBase
                );
        requestAsycDevice((byte) 33,
                new SleepDotPacket.SleepDotSetSleepCfgReq(cfg));
    }


    @Override
    public void collectStatusGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = requestDevice((byte) 66);
                data.setType(10002);
                SleepDotPacket.SleepDotCollectStatusRsp cStatusRsp =
                        (SleepDotPacket.SleepDotCollectStatusRsp) data.getResult();
                if (cStatusRsp != null) {
                    BleDevice bleDevice = getDevice();
                    bleDevice.startCollectTime = cStatusRsp.startTime;
                    bleDevice.collectCountTime = cStatusRsp.countTime;
                    data.setResult((int) cStatusRsp.status);
                } else {//不成功
                    data.setResult(0);
                }
                dataCallback(data);
            }
        });
    }

    @Override
    public void collectStart() {
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setType(10003);
        data.setStatus(0);
        dataCallback(data);
    }

    @Override
    public boolean collectStartSyn() {
        CallbackData data = new CallbackData();
        data.setSender(sender);
        data.setType(10003);
        data.setStatus(0);
        dataCallback(data);
        return true;
    }


    /**
     * 设置开始睡眠标志和闹铃标志--点点睡
     *
     * @param serverSecond 记录起始时间戳（秒）
     * @param index        数据index
     * @param totalCount   数据总条数
     * @param statusFlag   所有状态flag
     * @return 合并后的状态flag
     */
    protected int flag(int serverSecond, int index, int totalCount, int statusFlag) {//点点睡
        //缓存起始时间标志，闹铃时间标志集合
        if (mStartSleepTimestaps == null) {
            mStartSleepTimestaps = SPUtils.getFlagTimestaps("click_startsleep_timestep");
        }

        // Sample time in minutes: a record starting at 600000 seconds (minute 10000) gives 10005
        // for index 5.
        int timeStamp = serverSecond / 60 + index;
        if (mClockRingTimestaps == null) {
            mClockRingTimestaps = SPUtils.getFlagTimestaps("CLOCK_RING_TIMESTEP");
        }
        boolean ifFitStart = mStartSleepTimestaps.contains(timeStamp);
        boolean ifFitAlarm = mClockRingTimestaps.contains(timeStamp);

        if (ifFitStart) {
            // Bit 4 marks a start-sleep minute and bit 8 an alarm minute; they are ORed into the
            // device's own flags.
            statusFlag |= 4;
        }

        if (ifFitAlarm) {
            statusFlag |= 8;
            hadGotClockRingFlag = true;
            LogUtil.logTemp("加入闹钟flag---时间戳：" + timeStamp + "----flag值：" + statusFlag);
        }
        //最后一条仍未找到闹钟标志时，向后延长30分钟查找
        if (index == totalCount - 1 && !hadGotClockRingFlag) {
            for (int i = 0; i < 30; i++) {
                timeStamp += 1;
                if (mClockRingTimestaps.contains(timeStamp)) {
                    statusFlag |= 8;
                    LogUtil.logE("延长判读加入闹钟flag---时间戳：" + timeStamp + "----flag值：" + statusFlag);
                    LogUtil.logTemp("延长判读加入闹钟flag---时间戳：" + timeStamp + "----flag值：" + statusFlag);
                    break;
                }
            }
        }
        return statusFlag;
    }

    /**
     * Fetches count samples in requests of up to 100: count 250 asks for 100 at offset 0, 100 at
     * 100 and 50 at 200; count 200 stops after two rounds; count 0 sends nothing and returns empty
     * arrays.
     */
    public Detail queryHistoryDetail(int startTime, int count) {
        hadGotClockRingFlag = false;
        int turnRound = count / 100;
        int extraRound = count % 100;
        boolean downloadError = false;
        int[] breathRate = new int[count];
        int[] heartRate = new int[count];
        int[] status = new int[count];
        // cBeforePos is the offset of the current chunk and cBehindPos the offset of the next;
        // both move up by 100 each round.
        for (int i = 0, cBeforePos = 0, cBehindPos = 100; i <= turnRound; i++, cBeforePos =
                cBehindPos, cBehindPos += 100) {
            //整百条时最后一轮没有剩余数据
            if (i == turnRound && extraRound == 0) {
                break;
            }
            int tempCount;
            if (i == turnRound && extraRound != 0) {
                tempCount = extraRound;
            } else {
                tempCount = 100;
            }
            CallbackData cd = requestDevice((byte) 81,
                    new SleepDotPacket.SleepDotHistoryDetailQueryReq(startTime, (short) (cBeforePos & 0xFFFF), (byte) (tempCount & 0xFF)));
            LogUtil.logE("收到  SleepDotHistoryDetailQueryRsp,总共：" + turnRound + "   第：" + i);
            if (cd != null && cd.getStatus() == 0) {
                SleepDotPacket.SleepDotHistoryDetailQueryRsp resp = (SleepDotPacket.SleepDotHistoryDetailQueryRsp) cd.getResult();
                SleepDotPacket.SleepDotHistoryDetail[] details = (SleepDotPacket.SleepDotHistoryDetail[]) resp.responseMsg;
                if (details != null) {
                    // Assumes the reply holds at least tempCount entries; each goes to its
                    // absolute position, and the status gets the start and alarm flags from flag.
                    for (int j = 0; j < tempCount; j++) {
                        SleepDotPacket.SleepDotHistoryDetail detail = details[j];
                        breathRate[j + cBeforePos] = detail.feature1;
                        heartRate[j + cBeforePos] = detail.feature2;
                        status[j + cBeforePos] = flag(startTime, cBeforePos + j, count, detail.statusFlag);  //点点睡
                    }
                } else {
                    for (int j = 0; j < tempCount; j++) {
                        // Positions after the first are marked 32 only when status[0] is non-zero,
                        // so nothing is marked if the first chunk brought no data; an empty reply
                        // does not set downloadError.
                        if (((j + cBeforePos) > 0) && (status[0] != 0)) {
                            status[j + cBeforePos] = 32;//点点睡
                        }
                    }
                    LogUtil.logTemp("这条数据又给我返回空的内容，内容在下面");
                }
            } else {
                //请求失败，标记为无报告
                for (int j = 0; j < tempCount; j++) {
                    if (((j + cBeforePos) > 0) && (status[0] != 0)) {
                        status[j + cBeforePos] = 32;//点点睡
                    }
                }
                LogUtil.logTemp("这条数据返回空的");
                // A failed request marks the record as errored, but the remaining chunks are still
                // requested.
                downloadError = true;
            }
        }
        Detail detail = new Detail();
        detail.setBreathRate(breathRate);
        detail.setHeartRate(heartRate);
        detail.setStatus(status);
        detail.downloadError = downloadError;
        return detail;
    }


    @Override
    public boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int timeout, int tryTimes) {
        // Tries up to tryTimes times with a 100 ms pause after each failure; tryTimes of 0 or less
        // returns false without sending.
        for (int i = 0; i < tryTimes; i++) {
            if (sendUpdateDetail(detail, timeout)) {
                return true;
            }
            SystemClock.sleep(100);
        }
        return false;
    }

    private boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int timeout) {
        CallbackData cd = requestDevice((byte) 83, detail, timeout);
        return cd.isSuccess();
    }

    /**
     * Returns null only when the query reply is missing; otherwise returns a possibly empty list,
     * sorted by start time.
     */
    public List<Summary> querySummary(int queryStartTime, int queryEndTime) {
        SleepDotPacket.SleepDotHistoryQueryReq req = new SleepDotPacket.SleepDotHistoryQueryReq(queryStartTime, queryEndTime);
        LogUtil.logTemp("---查询历史数据  " + queryStartTime + "--->" + queryEndTime);
        CallbackData cd = requestDevice((byte) 80, req
        );
        SleepDotPacket.SleepDotHistoryQueryRsp resp = (SleepDotPacket.SleepDotHistoryQueryRsp) cd.getResult();
        if (resp == null) {
            LogUtil.logE("---下载历史数据，返回概要SleepDotHistoryQueryRsp为空");
            return null;
        }
        SleepDotPacket.SleepDotHistorySummary[] summaries = (SleepDotPacket.SleepDotHistorySummary[]) resp.responseMsg;
        int nowTime = (int) (System.currentTimeMillis() / 1000L);
        List<Summary> allSummaryList = new ArrayList<Summary>();
        if (summaries != null) {
            for (int i = 0; i < summaries.length; i++) {
                // Summaries older than 31104000 seconds before now are skipped, as are those with
                // 180 or fewer records.
                if (summaries[i].startTime >= (nowTime - 31104000)) {//12个月以内
                    if (summaries[i].recordCount <= 180) {//时长不超过180分钟的过滤掉
                        LogUtil.logE("过滤掉又一个没到180分钟的数据,开始时间：" + summaries[i].startTime + "----持续时间：" + summaries[i].recordCount);
                        continue;
                    }
                    Summary d = new Summary();
                    d.setSource(getDeviceType());
                    d.setMemberId(GlobalInfo.user.getUserId());
                    d.setDeviceId(getDevice().deviceId);
                    d.setStartTime(summaries[i].startTime);
                    d.setTimezone(TimeUtill.getTimeZone());
                    d.setRecordCount(summaries[i].recordCount);
                    d.setTimeStep(summaries[i].timeStep);
                    d.setStopMode(summaries[i].stopMode);
                    allSummaryList.add(d);
                }
            }
            // Ascending start time makes downHistory fetch and upload records oldest first.
            Collections.sort(allSummaryList, new Comparator<Summary>() {
                @Override
                public int compare(Summary s1, Summary s2) {
                    return s1.getStartTime() - s2.getStartTime();
                }
            });
            LogUtil.logE("---下载历史数据，返回概要条数：" + summaries.length);
        }
        return allSummaryList;
    }

    @Override
    public boolean sendUpdateSummary(DataPacket.UpdateSummary pack, int timeout) {
        // The timeout argument is used as the attempt count, with a 100 ms pause after each failed
        // attempt.
        for (int i = 0; i < timeout; i++) {
            if (sendUpdateSummary(pack)) {
                return true;
            }
            SystemClock.sleep(100);
        }
        return false;
    }

    private boolean sendUpdateSummary(DataPacket.UpdateSummary pack) {
        CallbackData cd = requestDevice((byte) 82, pack);
        LogUtil.logE(" sendUpdateSummary resp:" + cd.getStatus());
        return cd.isSuccess();
    }

}
