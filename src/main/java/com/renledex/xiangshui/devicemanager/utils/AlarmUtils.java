/*
 * Keeps the current user's alarm list as one JSON array string under the "sp_alarms" key, stored
 * through SPUtils per user id. alarmGetLocal parses that string into SceneAlarmClock objects. The
 * update and delete methods load the whole list, change it in memory and write the whole list back
 * through alarmInitLocal, which serializes it with Gson using the same "yyyy-MM-dd HH:mm:ss" date
 * pattern the parser expects. mergeAlarms separately reduces a scene's alarms to the nearest open
 * one within the next day.
 */
package com.renledex.xiangshui.devicemanager.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmUtils {
	/**
	 * sp_alarm 修改指定alarm对象
	 * @param sceneAlarmClock
	 * @return
	 */
	public static boolean alarmUpdateLocal(SceneAlarmClock sceneAlarmClock) {
		// This clears ringDate on the caller's own object before saving, so it is not stored (Gson
		// leaves null fields out by default).
		sceneAlarmClock.ringDate = null;
		// This stays -1 when no stored alarm has the same seqid, which makes the call an insert
		// rather than a replace.
		int index = -1;
		List<SceneAlarmClock> arrlist = alarmGetLocal();
		for(SceneAlarmClock mSceneAlarmClock : arrlist) {
			if(sceneAlarmClock.getSeqid() == mSceneAlarmClock.getSeqid()) {
				index = arrlist.indexOf(mSceneAlarmClock);
			}
		}	// end for
		// A match is replaced at its old position so list order is kept; otherwise the alarm is
		// appended. Either way the full list is rewritten.
		if(index >= 0) {
			if(arrlist.size() > 0) arrlist.remove(index);
			arrlist.add(index, sceneAlarmClock);
			return alarmInitLocal(arrlist);
		}
		arrlist.add(sceneAlarmClock);
		return alarmInitLocal(arrlist);
	}
	
	/**
	 * sp_alarm 删除指定的alarm对象
	 * @param sceneAlarmClock
	 * @return
	 */
	public static boolean alarmDeleteLocal(SceneAlarmClock sceneAlarmClock) {
		List<SceneAlarmClock> arralarms = alarmGetLocal();
		// The loaded list holds freshly parsed objects, not the caller's instance, so matching
		// depends on SceneAlarmClock's equals. Only the first equal element is removed.
		if(arralarms.contains(sceneAlarmClock)) {
			arralarms.remove(sceneAlarmClock);
			return alarmInitLocal(arralarms);
		}
		LogUtil.logE("删除闹钟失败，未找到闹钟");
		return false;
	}
	
	/**
	 * sp_alarm 删除指定型号的所有alarm对象
	 * @param deviceType 设备类型
	 * @return
	 */
	public synchronized static boolean alarmDeleteLocalByType(short deviceType) {
		boolean b;
		List<SceneAlarmClock> arralarms = alarmGetLocal();
		// Removing through the iterator lets matching alarms be dropped while walking the list
		// without a ConcurrentModificationException.
		Iterator<SceneAlarmClock> it = arralarms.iterator();
		while (it.hasNext()) {
			SceneAlarmClock alarm = it.next();
			if(alarm.deviceType == deviceType){
				it.remove();
			}
		}	// end while
		// If every alarm was of this type, the list is now empty. alarmInitLocal then stores an
		// empty array.
		b = alarmInitLocal(arralarms);
		return b;
	}
	
	/**
	 * read the list of alarm from saved in SharedPreference
	 * @return
	 */
	public static List<SceneAlarmClock> alarmGetLocal() {
		// A missing or empty stored value skips parsing and returns an empty list.
		String alarmsStr = SPUtils.getWithUserId("sp_alarms", "");
		LogUtil.logTemp("从本地获取闹钟=========== 闹钟信息:" + alarmsStr);
		List<SceneAlarmClock> arrList = new ArrayList<SceneAlarmClock>();
		if(!TextUtils.isEmpty(alarmsStr)) {
			// A JSON or date error stops the loop, and the alarms parsed before the failing item
			// are still returned.
			try {
				JSONArray array = new JSONArray(alarmsStr);
				JSONObject item;
				SceneAlarmClock alarm;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				int length = array == null ? 0 : array.length();
				for (int i = 0; i < length; i++) {
					item = array.optJSONObject(i);
					alarm = new SceneAlarmClock();
					// A missing date comes back from optString as "", which SimpleDateFormat.parse
					// rejects with a ParseException, ending the parse at this item.
					alarm.setCreateDate(sdf.parse(item.optString("createDate")));
					alarm.setCycle(item.optInt("cycle"));
					alarm.setDeviceId(item.optString("deviceId"));
					alarm.setDeviceType((short) item.optInt("deviceType"));
					alarm.flag = item.optInt("flag");
					alarm.isOpen = item.optInt("isOpen");
					// Unlike the other fields, lazy is read with getInt, so an item without it
					// throws JSONException instead of defaulting to 0.
					alarm.lazy = item.getInt("lazy");
					alarm.lightIntensity = item.optInt("lightIntensity");
					alarm.musicSeqid = item.optInt("musicSeqid");
					alarm.musicType = item.optInt("musicType");
					alarm.oscillatorFlag = item.optInt("oscillatorFlag");
					alarm.sceneId = item.optInt("sceneId");
					alarm.seqid = item.optInt("seqid");
					alarm.smartFlag = item.optInt("smartFlag");
					alarm.smartOffset = item.optInt("smartOffset");
					alarm.startHour = item.optInt("startHour");
					alarm.startMinute = item.optInt("startMinute");
					alarm.setUpdateDate(sdf.parse(item.optString("updateDate")));
					alarm.userId = item.optInt("userId");
					alarm.volum = item.optInt("volum");
					alarm.weekday = item.optInt("weekday");
					// A missing musicFrom counts as LOCAL. Any other stored value leaves musicFrom
					// and musicFromConfig as the new object has them.
					if(item.optString("musicFrom", "LOCAL").equals(Music.MusicFrom.LOCAL.name())) {
						alarm.musicFrom = Music.MusicFrom.LOCAL;
						alarm.musicFromConfig = new Music.MusicFromConfigLocalOther(alarm.getMusicSeqid());
					}
					alarm.aromaFlag = (byte) item.optInt("aromaFlag");
					// Missing or unrecognised speed names fall through to CLOSE.
					String aroSpeed = item.optString("aromatherapySpeed", "CLOSE");
					if(aroSpeed.equals(INoxManager.AromatherapySpeed.SLOW.name())) {
						alarm.aromatherapySpeed = INoxManager.AromatherapySpeed.SLOW;
					} else if(aroSpeed.equals(INoxManager.AromatherapySpeed.COMMON.name())) {
						alarm.aromatherapySpeed = INoxManager.AromatherapySpeed.COMMON;
					} else if(aroSpeed.equals(INoxManager.AromatherapySpeed.FAST.name())) {
						alarm.aromatherapySpeed = INoxManager.AromatherapySpeed.FAST;
					} else if(aroSpeed.equals(INoxManager.AromatherapySpeed.CLOSE.name())) {
						alarm.aromatherapySpeed = INoxManager.AromatherapySpeed.CLOSE;
					} else {
						alarm.aromatherapySpeed = INoxManager.AromatherapySpeed.CLOSE;
					}
					arrList.add(alarm);
				}	// end for
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}	// end if
		return arrList;
	}
	
	/**
	 * init the vector of alarm
	 * @param alarms
	 * @return
	 */
	public static synchronized boolean alarmInitLocal(final List<SceneAlarmClock> alarms) {
		// A null list is rejected. An empty list stores an empty array, clearing what was
		// stored before.
		if(alarms == null) return false;
		if(alarms.size() == 0) { SPUtils.saveWithUserId("sp_alarms", "[]"); return true; }
		// This pattern must match the one alarmGetLocal parses with, or the saved dates will fail
		// to load.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		Vector<SceneAlarmClock> vector = new Vector<SceneAlarmClock>();
		for(SceneAlarmClock alarm : alarms) {
			vector.add(alarm);
		}
		synchronized (vector) {
			SPUtils.saveWithUserId("sp_alarms", gson.toJson(vector));
		}
		return true;
	}
	
	/**
	 * init once alarm clock
	 * @param alarms
	 */
	public static synchronized void initOnceAlarm(final List<SceneAlarmClock> alarms) {
		// The loop walks an array copy of the list, and null entries are skipped. Only alarms with
		// weekday 0 get their once-alarm time saved to the application's mSp.
		for(SceneAlarmClock alarm : alarms.toArray(new SceneAlarmClock[alarms.size()])) {
			if(alarm != null && alarm.weekday == 0) {
				alarm.saveOnceAlarmTime(SleepaceApplication.getInstance().mSp);
			}
		}
	}
	
	/**
	 * 获取一个场景下最近的一个待执行的闹钟（关闭的闹钟会过滤掉）
	 * 此方法供场景闹钟类型使用(终极闹钟会将其余的合并为一个闹钟返回)
	 * @param list
	 * @return 起床时间最近的一个闹钟,若闹钟列表为空则返回null
	 */
	public static SceneAlarmClock mergeAlarms(ArrayList<SceneAlarmClock> list) {
		SceneAlarmClock alarm = null;
		if(list == null || list.size() == 0) {
			LogUtil.logE("场景闹钟为空");
			return alarm;
		}
		Calendar current = Calendar.getInstance();//当前时间
		// The baseline is now plus 24 hours, so only open alarms ringing strictly before that
		// instant can be chosen.
		long time = current.getTimeInMillis() + 24*60*60*1000;//后一天的时间(用来作比较的基准时间/实际最终闹钟时间)
		long smartTime = time;//智能唤醒闹钟提前时间
		Calendar temp;//闹钟时间
		//获取最近的一个闹钟
		for(SceneAlarmClock item : list) {
			if(item.isOpen != 1) continue;
			temp = item.getStartCalendar();			
			// A start time already past today is moved to tomorrow. For example, 06:00 checked at
			// 22:00 becomes 06:00 the next day.
			if(temp.before(current)) {
				temp.add(Calendar.DAY_OF_MONTH, 1);
			}
			if(time > temp.getTimeInMillis()) {
				time = temp.getTimeInMillis();
				alarm = item;
			}
			//判断是否有智能闹钟，且闹钟提前时间更早
			if(item.smartFlag == 1 && smartTime > temp.getTimeInMillis()-item.smartOffset*60*1000) {
				smartTime = temp.getTimeInMillis()-item.smartOffset*60*1000;
			}
		}
		//判断是否有智能唤醒的闹钟且提前时间更长
		if(alarm != null) {
			// Example: B rings at 06:45 with no smart wake, and A rings at 07:00 with a 30-minute
			// offset. B is chosen, smartTime is 06:30, and B gets smartFlag 1 with smartOffset 15.
			// The chosen item in the list is changed in place.
			if(time <= smartTime) {//无提前唤醒
				alarm.smartFlag = 0;
			} else {//有提前唤醒，提前唤醒时间更早
				alarm.smartFlag = 1;
				alarm.smartOffset = (int)((time-smartTime)/(60*1000));
			}
		}
		return alarm;
	}
}
