/*
 * Keeps a device's auto-start clock and per-device-type monitoring configs in step between the
 * server and SharedPreferences. saveConfig2Server runs SaveConfigTask, which posts the clock in
 * the background and then, on the main thread, writes it locally. It also sets a per-device
 * need-sync flag to the opposite of the upload result, so isConfigNeedSync tells a later caller
 * whether to retry. Monitoring configs are stored as JSON under a device-type key and read back as
 * the subclass that matches the type. Keys are scoped to the current user id, so a logged-in user
 * is needed.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.scenes.bean.SceneConfigMilky;
import com.renledex.xiangshui.scenes.bean.SceneConfigReston;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AutoStartHelper {
	private static final String TAG = AutoStartHelper.class.getSimpleName();
	public static void saveConfig2Server(Device device ,SleepCallBack callBack) {
		// AsyncTask.execute must be called from the main thread; the callback then fires there
		// after the upload.
		new SaveConfigTask(device, callBack).execute();
	};
	
	public static void saveConfig2Local(Device device){
		SharedPreferences sp = SleepaceApplication.getInstance().getSharedPreferences("app", Context.MODE_PRIVATE);
		int userId = GlobalInfo.user.getUserId();
		Gson tgson = new Gson();
		// The key combines the user id and deviceId, and commit writes synchronously on the
		// calling thread.
		sp.edit().putString("autoStart_" + userId + "_" + device.deviceId, tgson.toJson(device.autoStart)).commit();
	}
	public static boolean isConfigNeedSync(Device device){
		// Defaults to false when no flag has been stored for this device.
		return SPUtils.getWithUserId("autoStart_" + device.deviceId + "_needSyc", false);
	}
	
	public static void setConfigNeedSync(boolean sync, Device device){
		SPUtils.saveWithUserId("autoStart_" + device.deviceId + "_needSyc", sync);
	}
	
	
	private static class SaveConfigTask extends AsyncTask<Void, Void, Boolean> {
		
		private Device device;
		private SleepCallBack callback;
		
		public SaveConfigTask(Device device ,SleepCallBack callBack) {
			this.device = device;
			this.callback = callBack;
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			AutoStartClock clock = this.device.autoStart;
			String URL = "";
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("flag", String.valueOf(clock.flag));
			paramsMap.put("weekday", String.valueOf(clock.getWeekday()));
			// Sleep dot devices post raw values plus an end time to the scene-config URL. Other
			// types post mostly string values, without end fields, to the auto-start URL.
			if (DeviceType.isSleepDot(device.deviceType)) {
				URL = WebUrlConfig.URL_SCENE_CONFIG_MILKY;
				paramsMap.put("sceneId", String.valueOf(100));
				paramsMap.put("deviceId", device.deviceId);
				paramsMap.put("deviceType",device.deviceType);
				paramsMap.put("weekday", clock.weekday);
				paramsMap.put("startHour", clock.startHour);
				paramsMap.put("startMinute", clock.startMinute);
				
				paramsMap.put("endHour", clock.endHour);
				paramsMap.put("endMinute", clock.endMinute);
				paramsMap.put("flag", clock.flag);
			}else {
				URL = WebUrlConfig.URL_SET_AUTO_START_CONFIG;
				paramsMap.put("sceneId", String.valueOf(100));
				paramsMap.put("deviceId", device.deviceId);
				paramsMap.put("deviceType", String.valueOf(device.deviceType));
				paramsMap.put("startHour", String.valueOf(clock.startHour));
				paramsMap.put("startMinute", String.valueOf(clock.startMinute));
				paramsMap.put("flag", clock.flag);
				paramsMap.put("weekday", clock.weekday);
			}
			
			try {
				// The network call runs off the main thread; any exception or non-zero status
				// yields false.
				String result = NetUtils.post(URL, paramsMap);
				LogUtil.logE(TAG+" setAutoStartSync res:" + result);
				if (result != null) {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					// Status 0 in the JSON response means success.
					if (status == 0) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Saved locally whatever the outcome, so the clock is kept even when the upload fails.
			saveConfig2Local(device);
			if (result) {
				// The need-sync flag is cleared on success and set on failure, so a later check
				// can retry.
				setConfigNeedSync(false, device);
			}else {
				setConfigNeedSync(true, device);
			}
			if (callback != null) {
				// 256: 失败, 0: 成功
				callback.sleepCallBack(!result ? 256 : 0, null);
			}
		}
		
	}
	
	/*****************************************
	 * 监测配置   需要先登陆
	 ******************************************/
	/**保存监测配置*/
	public static boolean monitorConfigInitLocal(List<AutoStartClock> configs)
	{
		// A null list returns false. Null entries are skipped, and a later config with the same
		// deviceType overwrites an earlier one.
		if (configs == null) {
			return false;
		}
		// Uses the same date format as getMonitorConfigFromLocal, so saved dates parse back.
		Gson tgson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		for (AutoStartClock tclock : configs) {
			if (tclock != null) {
				SPUtils.saveWithUserId("sp_monitor_configs" + tclock.deviceType, tgson.toJson(tclock));
			}
		}
		return true;
	}

	/**保存监测配置*/
	public static boolean monitorConfigInitLocal(AutoStartClock config)
	{
		// Returns false only for null; otherwise it stores under the same per-type key as the list
		// version.
		if (config == null) {
			return false;
		}

		Gson tgson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		if (config != null) {
			SPUtils.saveWithUserId("sp_monitor_configs" + config.deviceType, tgson.toJson(config));
		}
		return true;
	}

	/**从本地获取监测配置*/
	public static AutoStartClock getMonitorConfigFromLocal(short deviceType)
	{
		// Starts from an init() default, which is returned when nothing is stored or the type is
		// neither heart-breath nor sleep dot.
		AutoStartClock tclock = new AutoStartClock();
		tclock.init();
		Gson tgson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		String tclockConfigStr = SPUtils.getWithUserId("sp_monitor_configs" + deviceType, "");
		LogUtil.logTemp(TAG + "未获取到云端的监测信息，从手机本地获取监测信息：" + tclockConfigStr);
		if (!TextUtils.isEmpty(tclockConfigStr))
		{
			// Deserializes into the subclass for the device type so its extra fields are restored.
			if (DeviceType.isHeartBreathDevice(deviceType)) {
				tclock = tgson.fromJson(tclockConfigStr, SceneConfigReston.class);
			}else if (DeviceType.isSleepDot(deviceType)) {
				tclock = tgson.fromJson(tclockConfigStr, SceneConfigMilky.class);
			}
		}

		return tclock;
	}

	/**删除保存的本地监测配置*/
	public static void deleteMonitorConfigLocal(short deviceType)
	{
		// Removes the key that monitorConfigInitLocal writes for this type.
		SPUtils.removeWithUserId("sp_monitor_configs" + deviceType);
	}
}
