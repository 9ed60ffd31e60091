/*
 * Extends the BLE device with the state the bed screens need: the mattress type, which side the
 * device serves, and a custom string. For single mattresses the custom string sets the side. The
 * type also decides whether a base counts as divided.
 */
package com.renledex.xiangshui.devices.activitys.mattress_base;

import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.ahb.AHBMattressPacket;
import com.renledex.xiangshui.devicemanager.manager.AHBMattressManager;

public class AHBDevice extends BleDevice {

	public AHBMattressManager.MattressType mattressType;
	public AHBMattressPacket.Side side = AHBMattressPacket.Side.LEFT;
	private String custom;

	public void setCustom(String custom){
		this.custom = custom;
		// setCustom reads deviceType when it is called, so deviceType must be set first, or the
		// side keeps its old value.
		if (DeviceType.isAHBSingleMattress(deviceType)){
			// Only the exact string "0" gives LEFT. Null or any other value, such as "1", gives
			// RIGHT.
			side = "0".equals(custom) ?  AHBMattressPacket.Side.LEFT : AHBMattressPacket.Side.RIGHT;
		}
	}

	public String getCustom(){
		return this.custom;
	}


	public boolean isDividedBase(){
		return DeviceType.isAHBBase(deviceType) && mattressType == AHBMattressManager.MattressType.PumpTypeSuperKing;
	}

	public int getDeviceType4Http() {
		// Masks the short type to its low 16 bits so a negative type is sent as a positive number.
		// For example, -1 becomes 65535.
		return deviceType & 0xFFFF;
	}

	@Override
	public String toString() {
		return "dType:" + deviceType + ",mattressType:" + mattressType + ",side:" + side+",custom:"+custom + ",dName:" + deviceName + ",deviceId:" + deviceId;
	}
}
