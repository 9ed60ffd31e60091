/*
 * Holds a daily time window, made of a start hour and minute and an end hour and minute, plus a
 * seven-bit day mask, and answers questions about it against the current clock. Each time query
 * builds Calendars for today with the stored hour and minute. Windows that cross midnight are
 * handled by pushing the end or the gap forward one day. Equality comes in two forms: an overload
 * that compares start time only, and equals(Object) with hashCode over id, flag, start, day mask
 * and TAG.
 */
package com.renledex.xiangshui.devicemanager;

import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;

import java.util.Calendar;

public class AutoStartClock extends BaseBean implements Cloneable{

    public long  seqid;
	public int   flag;
	                   
	public int startHour;
	public int startMinute=0;
	public int weekday;
	public byte endHour;
	public byte endMinute=0;

	public int  deviceType ;

	@Override
	protected Object clone() throws CloneNotSupportedException {
		AutoStartClock o = (AutoStartClock) super.clone();
		return o;
	}
	
	public short getSleepTime() {
		Calendar start = getStartCalendar();
		Calendar end = getEndCalendar();
		// A negative gap means the end falls on the next day. Start 22:00 and end 07:00 give minus
		// 15 hours, which becomes 540 minutes after adding a day.
		long l = end.getTimeInMillis() - start.getTimeInMillis();
		if (l < 0) {
			end.add(Calendar.DAY_OF_MONTH, 1);
			l = end.getTimeInMillis() - start.getTimeInMillis();
		}
		short sleepTime = (short) (l / 1000 / 60);
		return sleepTime;
	}

	private Calendar getEndCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, endHour);
		cal.set(Calendar.MINUTE, endMinute);
		return cal;
	}

	private Calendar getStartCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, startHour);
		cal.set(Calendar.MINUTE, startMinute);
		return cal;
	}

	public boolean isNowInMonitor() {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		// With a Nox1 present and the scene status on, the check looks one minute ahead.
		if((SceneUtils.hasNox1())&&(GlobalInfo.getSceneStatus())){
			now.add(Calendar.MINUTE, 1);
		}
		Calendar start = getStartCalendar();
		Calendar end = getEndCalendar();
		int youhaoHour = now.get(Calendar.HOUR_OF_DAY);
		int youhaoMinute = now.get(Calendar.MINUTE);
		// The range wraps past midnight when the end is not after the start
		if (endHour < startHour || (endHour == startHour && endMinute <= startMinute)) {
			// For start 22:00 and end 07:00, the times 23:30 and 06:00 match and 12:00 does not.
			// Equal start and end times also take this branch and match every time of day.
			return (now.equals(start) || now.after(start)
					|| now.before(end));
		} else {
			return (now.equals(start) || (now.after(start) && now
					.before(end)));
		}
	}

	public int getNowToStartIntervalMin() {
		Calendar cal = getStartCalendar();
		// Gives the minutes from now to today's start, truncated toward zero. A start already past
		// wraps to tomorrow, so at 23:00 a 22:00 start gives 1380.
		int minuteInt = (int) ((cal.getTimeInMillis() - System.currentTimeMillis()) / 60000);
		if (minuteInt < 0) {
			minuteInt += 24 * 60;
		}
		return minuteInt;
	}

	public AutoStartClock() {
	}
	
	public AutoStartClock(int startHour) {
		this.startHour = startHour;
		// 127 sets all seven day bits.
		this.weekday = 127;
		this.flag = 1;
		this.endHour = 7;
	}
	
	public AutoStartClock(AutoStartClock time) {
		copy(time);
	}
	
	/**
	 * deviceType is not copied.
	 */
	public void copy(AutoStartClock time) {
		this.seqid = time.seqid;
		this.flag = time.flag;
		this.startHour = time.startHour;
		this.startMinute = time.startMinute;
		this.endHour = time.endHour;
		this.endMinute = time.endMinute;
		this.weekday = time.weekday;
	}

	public AutoStartClock(int flag,int startHour) {
		this(startHour);
		this.flag = flag;
	}

	public int getWeekday() {
		return weekday;
	}

	public int getWeekday(byte[] weekday) {
		StringBuilder sb = new StringBuilder();
		sb.append("0");
		for(int i=0;i<7;i++){
			// weekday[0] becomes the lowest bit, so {1,0,0,0,0,0,1} gives 65. The array needs at
			// least seven entries, each 0 or 1, or an exception is thrown.
			sb.append(weekday[6-i]);
		}
		return Integer.valueOf(sb.toString(),2);
	}

	@SuppressWarnings("unused")
	public void init() {
		seqid = 0;
		flag = 0;
		startHour = 22;
		startMinute = 0;
		endHour = 7;
		endMinute = 0;
		weekday = 127;
	}

	public boolean getWeek(){
		return weekday > 0;
	}
	
	/**
	 * Matches on start hour and minute only. Java picks this overload when the argument's static
	 * type is AutoStartClock.
	 */
	public boolean equals(AutoStartClock src) {
		if (this.startHour == src.startHour
				&& this.startMinute == src.startMinute){
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AutoStartClock that = (AutoStartClock) o;

		if (seqid != that.seqid) return false;
		if (flag != that.flag) return false;
		if (startHour != that.startHour) return false;
		if (startMinute != that.startMinute) return false;
		if (weekday != that.weekday) return false;
		return TAG != null ? TAG.equals(that.TAG) : that.TAG == null;
	}

	@Override
	public int hashCode() {
		int result = TAG != null ? TAG.hashCode() : 0;
		result = 31 * result + (int) (seqid ^ (seqid >>> 32));
		result = 31 * result + flag;
		result = 31 * result + startHour;
		result = 31 * result + startMinute;
		result = 31 * result + weekday;
		return result;
	}

	@Override
	public String toString() {
		return "AutoStartClock{" +
				"seqid=" + seqid +
				", flag=" + flag +
				", startHour=" + startHour +
				", startMinute=" + startMinute +
				", weekday=" + weekday +
				", endHour=" + endHour +
				", endMinute=" + endMinute +
				", deviceType=" + deviceType +
				'}';
	}
}
