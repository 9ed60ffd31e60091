/*
 * Drives a Nox SAW lamp. getInstance keeps one instance and resets its UUIDs and TCP connect type
 * on each call. login sends the user config with retries and then a batch of synchronous setup
 * calls. Most control methods queue a Runnable on mCommandExecutor; that Runnable sends one
 * command byte plus a packet through requestDevice, tags the CallbackData with a type code and
 * hands it to dataCallback. After a successful aromatherapy command, the aromatherapy speed is
 * mirrored into GlobalInfo.noxWorkMode. configDeviceAfterBindSync replays the user's stored
 * settings to the lamp after binding.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.ble.noxsa.NoxSAWPacket;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.List;

public class NoxSAWManager extends Nox2WManager {

    protected NoxSAWManager(Context context) {
        super(context);
    }

    private static NoxSAWManager sManager;

    /**
     * The connect type is reset to TCP on every call, not only on creation, so a caller that
     * changed it gets TCP back here.
     */
    static synchronized NoxSAWManager getInstance(Context context) {
        if (sManager == null)
            sManager = new NoxSAWManager(context);
        sManager.initUUID(Constants.UUID_SLEEPACE_WRITE_SERVICE, Constants.UUID_SLEEPACE_NOTIFY_SERVICE,
                Constants.UUID_SLEEPACE_WRITE_CHARACTER, Constants.UUID_SLEEPACE_NOTIFY_CHARACTER);
        sManager.mConnectType = DeviceManager.ConnectType.TCP;
        return sManager;
    }

    @Override
    public void release() {
        super.release();
        sManager = null;
    }

    @Override
    public boolean login() {
        // start() runs before the BLE check. Over BLE, login returns true without sending any user
        // config and without touching mIsLogin.
        start();
        if (mConnectType == DeviceManager.ConnectType.BLE) return true;
        LogUtil.log(TAG + " login device:" + device);
        CallbackData res = new CallbackData();
        if (GlobalInfo.user.getUserId() > 0) {
            byte systemLanguage = (byte) (SleepUtil.isSimpleChinese() ? 0 : 1);
            // Up to six setUserCfg attempts, stopping at the first that passes
            // checkCallbackDataStatus. The follow-up sync calls run only if the last attempt
            // passed. A user id of 0 or less skips all of this, and a fresh CallbackData is
            // reported instead.
            for (int i = 0; i < 6; i++) {
                res = setUserCfg(GlobalInfo.user.getUserId(), systemLanguage);
                LogUtil.log(TAG + " login res:" + res + ",i:" + i);
                if (checkCallbackDataStatus(res)) break;
            }
            if (checkCallbackDataStatus(res)) {
                setSyncTime();
                getDeviceVerSync();
                configAlarmsSyn();
                if (GlobalInfo.user.hasDevice(getDeviceType())) configDeviceAfterBindSync();
                workModeGetSyn();
            }
        }
        dataCallback(res);
        mIsLogin = res.isSuccess();
        return res.isSuccess();
    }

    @Override
    public void aromatherapyStart(final INoxManager.SleepAidCtrlMode sleepAidCtrlMode, final INoxManager.AromatherapySpeed speed) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Nox2Packet.AromatherapyReq req = new Nox2Packet.AromatherapyReq((byte) 1, sleepAidCtrlMode, speed);
                CallbackData res = requestDevice((byte) 55, req);
                LogUtil.logTemp(TAG + "  发送开始香薰指令结果:" + res);
                dataCallback(res);
                // The new speed is stored only if the request succeeded and the work mode already
                // holds a non-null speed. A null speed stays null.
                if (GlobalInfo.noxWorkMode != null
                        && GlobalInfo.noxWorkMode.aromatherapySpeed != null
                        && res.isSuccess())
                    GlobalInfo.noxWorkMode.aromatherapySpeed = speed;
            }
        });
    }

    @Override
    public void aromatherapyStop(final INoxManager.SleepAidCtrlMode sleepAidCtrlMode) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stop reuses command 55 with operation 0 and speed CLOSE, the same request type
                // that start sends with operation 1.
                Nox2Packet.AromatherapyReq req = new Nox2Packet.AromatherapyReq((byte) 0, sleepAidCtrlMode, INoxManager.AromatherapySpeed.CLOSE);
                CallbackData res = requestDevice((byte) 55, req);
                LogUtil.logTemp(TAG + "  发送关闭香薰指令结果:" + res);
                dataCallback(res);
                if (GlobalInfo.noxWorkMode != null && GlobalInfo.noxWorkMode.aromatherapySpeed != null
                        && res.isSuccess())
                    GlobalInfo.noxWorkMode.aromatherapySpeed = INoxManager.AromatherapySpeed.CLOSE;
            }
        });
    }


    /*
        灯光设置
     */
    @Override
    public CallbackData lightNightSetSync(NoxLight light) {
        // Unlike the other setters, this runs on the caller's thread and returns the result rather
        // than passing it to dataCallback. Type 7006 is set after the request.
        CallbackData callbackData = requestDevice((byte) 38, new NoxSAWPacket.LightNightReq(light));
        callbackData.setType(7006);
        return callbackData;
    }

    @Override
    public void sleepAidStart(SleepSceneConfig config) {
        // Starting sleep aid is operation 0 with the scene's light, music and aroma flags,
        // reported with type 8001.
        byte aroma = config.aromaFlag;
        sleepAidControl((byte) 0, config.light.lightFlag, config.music.musicOpenFlag, aroma, 8001);
    }

    public void sleepAidControl(final byte operation, final byte lightControl, final byte musicContrl, final byte aromaFlag, final int callbackType) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Operation, light, music and aroma flags go out in one command 51. callbackType
                // is applied to the result afterwards so listeners can tell which action it
                // answers.
                NoxSAWPacket.SleepAidOperationReq req = new NoxSAWPacket.SleepAidOperationReq(operation, lightControl, musicContrl, aromaFlag);
                CallbackData res = requestDevice((byte) 51, req);
                LogUtil.logTemp(TAG + "  Nox2发送助眠操作指令："+ operation +"   结果：" + res);
                res.setType(callbackType);
                dataCallback(res);
            }
        });
    }

    @Override
    public void sleepAidControl(byte operation, byte lightControl, byte musicControl, int callbackType) {
        // The four-argument form delegates with aromaFlag fixed at (byte) 0xff, which is -1 as a
        // signed byte.
        sleepAidControl(operation, lightControl, musicControl, (byte) 0xff, callbackType);
    }

    @Override
    public void buttonFuctionSet(final boolean isLightStart, final boolean isMusticStart, final boolean isAromatherapyStart) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The three booleans go in the order light, music, aromatherapy and are sent as
                // command 44, reported as type 7013.
                Nox2Packet.ButtonFunctionReq sleepDotStartReq = new Nox2Packet.ButtonFunctionReq(isLightStart, isMusticStart, isAromatherapyStart);
                CallbackData callbackData = requestDevice((byte) 44, sleepDotStartReq);
                callbackData.setType(7013);
                dataCallback(callbackData);
            }
        });
    }

    @Override
    public void aromatherapyTimerSet(final INoxManager.AromatherapyTimeCmd addList, final List<AromathrapyTimer> aromathrapyTimers) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The timer command (for example ADD_LIST) and the whole timer list travel in one
                // command 45, reported as type 7014.
                NoxSAWPacket.AromatherapyTimerReq sleepDotStartReq = new NoxSAWPacket.AromatherapyTimerReq(addList, aromathrapyTimers);
                CallbackData callbackData = requestDevice((byte) 45, sleepDotStartReq);
                callbackData.setType(7014);
                dataCallback(callbackData);
            }
        });
    }

    @Override
    public void onekeyOpen(final INoxManager.SleepAidCtrlMode sleepAidCtrlMode, final INoxManager.AromatherapySpeed speed, final NoxLight light) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // One-key open sends true with mode, speed and light on command 56, and the result
                // is reported as 7015. onekeyClose sends the same command with false and null
                // speed and light, reported as 7016.
                NoxSAWPacket.OneKeyPerationReq req = new NoxSAWPacket.OneKeyPerationReq(true, sleepAidCtrlMode, speed, light);
                CallbackData res = requestDevice((byte) 56, req);
                res.setType(7015);
                dataCallback(res);
            }
        });
    }

    @Override
    public void onekeyClose(final INoxManager.SleepAidCtrlMode sleepAidCtrlMode) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NoxSAWPacket.OneKeyPerationReq req = new NoxSAWPacket.OneKeyPerationReq(false, sleepAidCtrlMode, null, null);
                CallbackData res = requestDevice((byte) 56, req);
                res.setType(7016);
                dataCallback(res);
            }
        });
    }

    @Override
    public void configDeviceAfterBindSync() {
        LogUtil.logTemp(TAG + "   设置绑定后配置信息");
        // The steps below are spaced 50 ms apart. The helpers they call return at once and run
        // their requests on the lamp's command executor, in order.
        sceneConfigSetSync(SceneUtils.getSleepSceneConfig(getDeviceType()));
        SystemClock.sleep(50);
        // Without a stored value this defaults to "true,true,true". Each comma-separated item
        // enables the button function at the same position only if it equals "true", so
        // "true,false,true" gives light on, music off, aromatherapy on.
        String centerKeyConfig = SPUtils.getWithUserId("key_center_key_value" + getDeviceType(), "true,true,true");
        LogUtil.eThrowable(TAG, "中心键配置:" + centerKeyConfig + "deviceType:" + getDeviceType());
        boolean[] isCenterKeyOpen = new boolean[3];
        if (!TextUtils.isEmpty(centerKeyConfig)) {
            String[] centerKeyConfigSplit = centerKeyConfig.split(",");
            // The stored string may hold at most three items, because isCenterKeyOpen has only
            // three slots.
            for (int i = 0; i < centerKeyConfigSplit.length; i++) {
                String item = centerKeyConfigSplit[i];
                // An empty item ends the whole method, so the button, timer and tutorial steps are
                // all skipped. "true,,true" returns at the second item. A trailing comma, as in
                // "true,true,", yields no empty item because split drops trailing empties.
                if (TextUtils.isEmpty(item)) return;
                if (item.equals("true")) {
                    isCenterKeyOpen[i] = true;
                } else {
                    isCenterKeyOpen[i] = false;
                }
            }
        }

        buttonFuctionSet(isCenterKeyOpen[0], isCenterKeyOpen[1], isCenterKeyOpen[2]);
        SystemClock.sleep(50);
        // Stored timers are parsed from JSON (empty by default) and sent as one ADD_LIST only when
        // the parsed list is non-null and non-empty.
        String aromaTimerConfig = SPUtils.getWithUserId("key_aroma_timing_open_list" + getDeviceType(), "");
        List<AromathrapyTimer> mAromathrapyTimers = JsonParser.parseAromathrapyTimer(aromaTimerConfig);
        if (mAromathrapyTimers != null && mAromathrapyTimers.size() > 0)
            aromatherapyTimerSet(INoxManager.AromatherapyTimeCmd.ADD_LIST, mAromathrapyTimers);
        SystemClock.sleep(50);
        lightSoundTutorialSet(WebUrlConfig.SOUNDLIGHT_HOST);
    }

    @Override
    public void netSet(final INoxManager.ServerNetType netControlType, final String ip, final int port, final String httphost) {
        mCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.logTemp(TAG + " 设置网络控制方式：" + netControlType + "   ip:" + ip + "   port:" + port);
                // The port is narrowed to short, keeping its low 16 bits: 8080 stays 8080, while
                // 40000 becomes -25536 with the same bit pattern.
                NoxSAWPacket.NetSetReq netSetReq = new NoxSAWPacket.NetSetReq(netControlType, ip, (short) port, httphost);
                CallbackData callbackData = requestDevice((byte) 46, netSetReq);
                callbackData.setType(7017);
                dataCallback(callbackData);
            }
        });
    }

    @Override
    public void netSet() {
        // Uses WAN_LAN control with the socket address, socket port and server host from
        // WebUrlConfig.
        netSet(INoxManager.ServerNetType.WAN_LAN,WebUrlConfig.SOCKET_ADRESS,WebUrlConfig.SOCKET_PORT,WebUrlConfig.SERVER_HOST);
    }
}
