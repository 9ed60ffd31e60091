/*
 * Manages the SleepDot 502T. getInstance and release maintain one shared instance.
 * environmentDataGet sends command 67 on sTheadExecutor and reports type 10011. queryHistoryDetail
 * downloads history with command 81 in chunks of up to 100 records and fills breath, heart,
 * status, temperature and humidity arrays of length size. It returns a Detail that flags whether
 * any chunk request failed.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;

import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ble.sleepdot.SleepDotPacket;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.LogUtil;

public class SleepDot502TManager extends SleepDotManager {
    private SleepDot502TManager(Context context) {
        super(context);
    }

    private static SleepDot502TManager sManager;

    static synchronized SleepDot502TManager getInstance(Context context) {
        if (sManager == null)
            sManager = new SleepDot502TManager(context);
        sManager.initUUID(Constants.UUID_SLEEPACE_WRITE_SERVICE, Constants.UUID_SLEEPACE_NOTIFY_SERVICE,
                Constants.UUID_SLEEPACE_WRITE_CHARACTER, Constants.UUID_SLEEPACE_NOTIFY_CHARACTER);
        return sManager;
    }

    @Override
    public void release() {
        super.release();
        sManager = null;
    }


    @Override
    public void environmentDataGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData callbackData = requestDevice((byte) 67);
                callbackData.setType(10011);
                LogUtil.log(TAG + " environmentDataGet data:" + callbackData);
                dataCallback(callbackData);
            }
        });
    }

    @Override
    public Detail queryHistoryDetail(int startTime, int size) {
        hadGotClockRingFlag = false;
        // With size 250, roundCount is 2 and remainder is 50, giving chunks at offsets 0, 100 and
        // 200 of 100, 100 and 50 records. With size 200, the third pass breaks at once. With size
        // 0, nothing is requested and the arrays are empty.
        int roundCount = size / 100;
        int remainder = size % 100;
        int[] breathRate, heartRate, status, eTemps, eHumiditys;
        breathRate = new int[size];
        heartRate = new int[size];
        status = new int[size];

        eTemps = new int[size];
        eHumiditys = new int[size];
        int readLenth = 100;
        boolean downloadError = false;
        //循环遍历出每次的数据
        for (int i = 0; i <= roundCount; i++) {
            if (i == roundCount && remainder == 0) break;
            int offset = 100 * i;
            if (i == roundCount && remainder != 0) {
                readLenth = remainder;
            }

            // readLenth is at most 100, so it fits in a byte, and the offset is kept to its low 16
            // bits.
            byte dataLenth = (byte) (readLenth & 0xff);
            CallbackData historyData = requestDevice((byte) 81,
                    new SleepDotPacket.SleepDotHistoryDetailQueryReq(startTime,
                            (short) (offset & 0xffff), dataLenth));

            LogUtil.logE("收到  SleepDotHistoryDetailQueryRsp,总共：" + roundCount + "   第：" + i);
            // Status 0 counts as success, and only then is the result unpacked.
            if (historyData != null && historyData.getStatus() == 0) {
                SleepDotPacket.SleepDot502THistoryDetail[] responseMsg = (SleepDotPacket.SleepDot502THistoryDetail[]) ((SleepDotPacket.SleepDotHistoryDetailQueryRsp) historyData.getResult()).responseMsg;
                if (responseMsg != null) {
                    // Copies readLenth entries, so the response must hold at least that many.
                    for (int j = 0; j < readLenth; j++) {
                        SleepDotPacket.SleepDot502THistoryDetail tempData = responseMsg[j];
                        int k = j + offset;
                        breathRate[k] = tempData.feature1;
                        heartRate[k] = tempData.feature2;
                        // Temperature is stored times 100, as in the other history paths.
                        eTemps[k] = tempData.eTem * 100;
                        eHumiditys[k] = tempData.eHumidity;
                        status[k] = flag(startTime, k, size, tempData.statusFlag);
                    }
                } else {
                    // For an empty body, every slot in the chunk except index 0 gets status 32,
                    // but only when status[0] is non-zero. downloadError is not set in this case.
                    for (int j = 0; j < readLenth; j++) {
                        int k = j + offset;
                        if (k > 0 && status[0] != 0) {
                            status[k] = 32;
                        }
                    }
                    LogUtil.logTemp("这条数据又给我返回空的内容，内容在下面");

                }
            } else {
                // For a failed request, status slots are filled the same way and the whole
                // download is marked as failed, though later chunks are still requested.
                for (int j = 0; j < readLenth; j++) {
                    int k = j + offset;
                    if (k > 0 && status[0] != 0) {
                        status[k] = 32;
                    }
                }
                LogUtil.logTemp("这条数据返回空的");
                downloadError = true;
            }

        }

        Detail detail = new Detail();
        detail.setBreathRate(breathRate);
        detail.setHeartRate(heartRate);
        detail.setStatus(status);
        detail.seteTemp(eTemps);
        detail.seteHumidity(eHumiditys);
        // true if any chunk's request was null or returned a non-zero status. Empty bodies do not
        // count as failures.
        detail.downloadError = downloadError;

        return detail;
    }

}
