/*
 * Manages the Reston Z4. When the current device reports material 3, history and environment
 * queries use their own field layout and commands; otherwise, including when there is no device,
 * they defer to RestonManager. getHistoryData fetches one chunk with a six-field layout.
 * queryHistoryDetail repeats that chunk by chunk, retrying each chunk up to five times, and
 * spreads the values into per-record arrays for a Detail. environmentDataGet sends command 34 on
 * sTheadExecutor and reports type 10011.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.SystemClock;

import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;

public class RestonZ4Manager extends RestonManager {
    private RestonZ4Manager(Context context) {
        super(context);
    }

    private static RestonZ4Manager sManager;

    static synchronized RestonZ4Manager getInstance(Context context) {
        if (sManager == null)
            sManager = new RestonZ4Manager(context);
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
    protected CallbackData getHistoryData(int startTime, int offset, int size) {
        if (getDevice() == null || getDevice().material != 3)
            return super.getHistoryData(startTime, offset, size);
        // Requests the six field types 0, 1, 2, 3, 16 and 17, each paired with 1. These are
        // exactly the types that queryHistoryDetail's switch decodes.
        RestonPacket.StructureDesc mStructureDesc = new RestonPacket.StructureDesc(new RestonPacket.StructureDesc.FieldDesc[]{
                new RestonPacket.StructureDesc.FieldDesc((byte) 0, (byte) 1), new RestonPacket.StructureDesc.FieldDesc((byte) 1, (byte) 1),
                new RestonPacket.StructureDesc.FieldDesc((byte) 2, (byte) 1), new RestonPacket.StructureDesc.FieldDesc((byte) 3, (byte) 1),
                new RestonPacket.StructureDesc.FieldDesc((byte) 16, (byte) 1), new RestonPacket.StructureDesc.FieldDesc((byte) 17, (byte) 1)
        });
        // size is masked to 16 bits before the cast to short, so 70000 would be sent as 4464.
        RestonPacket.MsgHistoryDownRequest request = new RestonPacket.MsgHistoryDownRequest(startTime, offset, ((short) (size & 0x0FFFF)), mStructureDesc);
        return requestDevice((byte) 11, request);
    }

    @Override
    public Detail queryHistoryDetail(int startTime, int offset, int size) {
        LogUtil.logTemp(TAG + "   历史数据详细信息查询  设备材质：" + (getDevice() == null ? "设备空" : getDevice().material));
        if (getDevice() == null || getDevice().material != 3)
            return super.queryHistoryDetail(startTime, offset, size);
        // Each array holds size slots, and the record at absolute position offset+kk lands in that
        // slot.
        int[] breathRate, heartRate, status, statusValue, eTemps, eHumiditys;
        breathRate = new int[size];
        heartRate = new int[size];
        status = new int[size];
        statusValue = new int[size];
        eTemps = new int[size];
        eHumiditys = new int[size];
        while (true) {
            RestonPacket.MsgHistoryDownResponse historyDownResponse = null;
            int i = 0;
            // up to 5 attempts per chunk
            while (i < 5) {
                CallbackData res = getHistoryData(startTime, offset, size);
                if (res.isSuccess()) {
                    historyDownResponse = (RestonPacket.MsgHistoryDownResponse) res.getResult();
                    break;
                }
                i++;
            }
            // If all five attempts fail, the whole query returns null and records already read
            // from earlier chunks are discarded.
            if (historyDownResponse == null)
                return null;
            // Records that would land at or past size are skipped, so a chunk can never write
            // outside the arrays.
            for (int kk = 0; kk < historyDownResponse.count && kk + offset < size; kk++) {
                int[] values = historyDownResponse.values[kk];
                for (int hh = 0; hh < values.length; hh++) {
                    // Each column's meaning comes from the layout in the response, not the one
                    // requested. Unknown types are ignored.
                    switch (historyDownResponse.desc.descs[hh].type) {
                        case 0:
                            // Values are cut to their low byte and read as signed, so 200 is
                            // stored as -56.
                            breathRate[kk + offset] = (byte) (values[hh] & 0xff);
                            break;
                        case 1:
                            heartRate[kk + offset] = (byte) (values[hh] & 0xff);
                            break;
                        case 2:
                            status[kk + offset] = (byte) (values[hh] & 0xff);
                            break;
                        case 3:
                            statusValue[kk + offset] = (byte) (values[hh] & 0xff);
                            break;
                        case 16:
                            // Temperature is the signed byte times 100, so 25 becomes 2500 and
                            // 0xF6 becomes -1000.
                            eTemps[kk + offset] = (byte) (values[hh] & 0xff) * 100;
                            break;
                        case 17:
                            eHumiditys[kk + offset] = (byte) (values[hh] & 0xff);
                            break;
                    }
                }
            }

            // offset moves on by the number of records received. A response with count 0 ends
            // the query with the data gathered so far.
            offset += historyDownResponse.count;
            // With size 300 and chunks of 120, 120 and 60 records, offset goes 120, 240, 300.
            // There is a 50 ms pause between chunks, and the Detail is built once offset reaches
            // 300.
            if (offset < size && historyDownResponse.count > 0) {
                SystemClock.sleep(50);
            } else {
                Detail detail = new Detail();
                detail.setBreathRate(breathRate);
                detail.setHeartRate(heartRate);
                detail.setStatus(status);
                detail.setStatusValue(statusValue);
                detail.setStartTime(startTime);
                detail.seteTemp(eTemps);
                detail.seteHumidity(eHumiditys);
                detail.setMemberId(GlobalInfo.user.getUserId());
                return detail;
            }
        }
    }

    @Override
    public void environmentDataGet() {
        if (getDevice() == null || getDevice().material != 3) {
            super.environmentDataGet();
            return;
        }
        // This runs on sTheadExecutor rather than a command queue; the result is tagged 10011 for
        // the environment listener.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData callbackData = requestDevice((byte) 34);
                callbackData.setType(10011);
                dataCallback(callbackData);
            }
        });
    }
}
