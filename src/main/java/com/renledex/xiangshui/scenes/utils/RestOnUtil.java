/*
 * Converts a Reston real-time report into RealTimeBean values, one per row of samples. Each column
 * is read according to its descriptor type, and every bean is tagged with the monitor device type.
 */
package com.renledex.xiangshui.scenes.utils;

import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;

import java.util.ArrayList;

public class RestOnUtil {

    /**
     * Column i of each row is read according to desc.descs[i].type, so descs must be at least as
     * long as each row. Unlisted types are ignored, and the masks keep the low 8 or 16 bits:
     * 0x1234 under type 0 sets a breath rate of 0x34.
     */
    public static ArrayList<RealTimeBean> parseRealData(RestonPacket.MsgRealUpReport dataReportResponse) {
        ArrayList<RealTimeBean> list = new ArrayList<>(dataReportResponse.values.length);
        for (int[] value : dataReportResponse.values) {
            RealTimeBean dataBean = new RealTimeBean();
            for (int i = 0; i < value.length; i++) {
                switch (dataReportResponse.desc.descs[i].type) {
                    case 48:  dataBean.setRaw(value[i]&0xFFFF); break;
                    case 0:   dataBean.setBreathRate((byte) (value[i]&0xFF));break;
                    case 49:  dataBean.setBreathRaw((int)(value[i]&0xFFFF)); break;
                    case 1:   dataBean.setHeartRate((short) (value[i]&0xFF)); break;
                    case 50: { dataBean.setHeartRaw((int) (value[i]&0xFFFF));  break;}
                    case 2:  dataBean.setStatus((byte) (value[i]&0xFF)); break ;
                    case 5:  dataBean.setSleepFlag(value[i]&0xFFFF); break;
                    case 6:  dataBean.setWakeFlag(value[i]&0xFFFF); break;
                }
            }
            // Every bean gets the same device state, read once per row.
            dataBean.setDeviceState(SceneUtils.getMonitorDeviceType(100));
            list.add(dataBean);
        }
        return list;
    }
}
