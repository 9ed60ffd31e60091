/*
 * Keeps per-user sync bookkeeping in the private SleepDataRemark preferences file. It stores the
 * next download timestamp under SleepData plus the user id and a +-joined list of lost-packet
 * times under SleepDataLost plus the id. The phone time zone and time format are kept there too.
 */
package com.renledex.xiangshui.common.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.Map;

public class SleepDataRemarkDao {
	private final String Name = "SleepDataRemark";
	private SharedPreferences sf;
	private final String SleepData = "SleepData";
	private final String SleepDataLost = "SleepDataLost";
	private static final String TAG = "SleepDataRemarkDao";
	public SleepDataRemarkDao() {
		sf = SleepaceApplication.getInstance().getSharedPreferences(Name, Context.MODE_PRIVATE);
	}
	
	/** 删除所有*/
	public void clearData() {
		SharedPreferences.Editor editor = sf.edit();
		editor.clear();
		editor.commit();
	}

	/** 保存下载的数据最后时间戳*/
	public void saveSleepData(int data,int id) {
		LogUtil.logTemp("下载数据时间戳保存 :"+data);
		// Stores one past the given timestamp, and only when that exceeds what is stored, so the
		// value never decreases. With 100 saved it holds 101; a later call with 50 computes 51 and
		// is ignored.
		data = data+1;
		if(getSleepData(id)>=data){
			return;
		}
		SharedPreferences.Editor editor = sf.edit();
		editor.putInt(SleepData+id, data);
		editor.commit();
	}

	/** 清除好友ID下载数据 */
	public void clearFriendSleepData(int id) {
		LogUtil.logTemp("清除数据时间戳userId:"+id);
		Map<String, ?> map = sf.getAll();
		ArrayList<String> list = new ArrayList<>();
		for (String key : map.keySet()) {
			// Keeps only this id's SleepData entry. Keys starting with SleepDataLost share the
			// prefix, so every lost-packet list, this id's included, is removed too.
			if(key.startsWith(SleepData) && !key.equals(SleepData+id)){
				list.add(key);
			}
		}
		SharedPreferences.Editor edit = sf.edit();
		for (String key :list) {
			edit.remove(key);
		}
		edit.commit();
	}
	public int getSleepData(int id) {
		int time = sf.getInt(SleepData+id, 0);
		return time;
	}
	
	/** 保存漏包数据 */
	public void saveSleepDataLost(int lostTime,int id) {
		String lostTimes = getSleepDataLost(id);
		if(!lostTimes.contains(lostTime+"")){
			// Times are appended with a leading +: starting empty, saving 100 then 200 gives
			// +100+200.
			lostTimes = lostTimes+"+"+lostTime;
			SharedPreferences.Editor editor = sf.edit();
			editor.putString(SleepDataLost+id, lostTimes);
			editor.commit();
		}
	}
	
	/** 删除漏包数据 */
	public void deleteSleepDataLost(int lostTime,int id) {
		String lostTimes = getSleepDataLost(id);
		if(lostTimes.contains(lostTime+"")){
			// The time is replaced by + rather than removed, so deleting 100 from +100+200 leaves
			// +++200.
			lostTimes = lostTimes.replace(lostTime+"", "+");
			SharedPreferences.Editor editor = sf.edit();
			editor.putString(SleepDataLost+id, lostTimes);
			editor.commit();
		}
	}
	public String getSleepDataLost(int id) {
		String sleepDataLost = sf.getString(SleepDataLost+id, "");
		return sleepDataLost;
	}
	
	/**
	 * Type 1 saves a lost time and type 2 deletes one; both return an empty string. Type 3 returns
	 * the stored list, and any other type does nothing.
	 */
	public String SleepDataLost(int type,int time,int id){
		String time_ = "";
		switch (type) {
		case 1:
			saveSleepDataLost(time,id);
			break;
		case 2:
			deleteSleepDataLost(time,id);
			break;
		case 3:
			return getSleepDataLost(id);
		default:
			break;
		}
		return time_;
	}

	public void setPhoneTimeZone(float timeZone) {
		SharedPreferences.Editor editor = sf.edit();
		editor.putFloat("TIMEZONE1", timeZone);
		editor.commit();
	}

	public float getPhoneTimeZone() {
		// Returns -100 when no time zone has been saved.
		return sf.getFloat("TIMEZONE1", -100);
	}

	public void setTimeFormat(int type) {
		SharedPreferences.Editor editor = sf.edit();
		editor.putInt("TimeFormat", type);
		editor.commit();
	}

	public int getTimeFormt() {
		return sf.getInt("TimeFormat", 0);
	}

}
