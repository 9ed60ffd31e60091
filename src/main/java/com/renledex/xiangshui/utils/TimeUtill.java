package com.renledex.xiangshui.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.renledex.xiangshui.SleepaceApplication;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Time helpers. Weeks start on Monday with at least 2 days in the first week of a year; week
 * report keys are the week's year * 100 + week, month keys year * 100 + month (1-based).
 */
public class TimeUtill {
    /** timezone argument meaning "the phone's time zone" */
    private static final float LOCAL_ZONE = -100;

    public static boolean HourIs24() {
        return DateFormat.is24HourFormat(SleepaceApplication.getInstance());
    }

    public static boolean isAM(int hour, int minute) {
        return hour < 12;
    }

    /** 0..23 to 1..12 */
    public static int getHour12(int hour) {
        int h = hour % 12;
        return h == 0 ? 12 : h;
    }

    /** 12-hour wheel value (1..12) plus apm (0 AM, 1 PM) to 0..23 */
    public static byte getHour24(int hour12, int minute, int apm) {
        int h = hour12 % 12;
        return (byte) (apm == 1 ? h + 12 : h);
    }

    /** "HH:mm" */
    public static String formatMinute(int hour, int minute) {
        return StringUtil.DF_2.format(hour) + ":" + StringUtil.DF_2.format(minute);
    }

    /** "mm" */
    public static String formatMinute(int minute) {
        return StringUtil.DF_2.format(minute);
    }

    /** the phone's offset from UTC now, in hours */
    public static float getTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    /** now, in seconds */
    public static int getCurrentTimeInt() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** now in a zone of timezone hours east of UTC; -100 = the phone's zone */
    public static Calendar getCalendar(float timezone) {
        Calendar c = timezone == LOCAL_ZONE ? Calendar.getInstance()
                : Calendar.getInstance(new SimpleTimeZone((int) (timezone * 3600000), "GMT"));
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(2);
        return c;
    }

    /** 0 = Monday .. 6 = Sunday */
    public static int getWeekIndex(Calendar c) {
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /** {year, month 1..12, week of year, the year that week belongs to} of a time in seconds seen in zone timezone */
    public static short[] getSleepTimeInfo(int startTime, float timezone) {
        Calendar c = getCalendar(timezone);
        c.setTimeInMillis(startTime * 1000L);
        return new short[]{(short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1),
                (short) c.get(Calendar.WEEK_OF_YEAR), (short) c.getWeekYear()};
    }

    /** a time in seconds as a date in zone timezone */
    public static String getDayDate(int startTime, float timezone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        f.setTimeZone(getCalendar(timezone).getTimeZone());
        return f.format(startTime * 1000L);
    }

    /** week key yyyyww as "yyyy/MM/dd-MM/dd" (Monday to Sunday) */
    public static String getWeekDate(Context context, int yearWeek) {
        Calendar c = getCalendar(LOCAL_ZONE);
        c.clear();
        c.set(Calendar.YEAR, yearWeek / 100);
        c.set(Calendar.WEEK_OF_YEAR, yearWeek % 100);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String start = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
        c.add(Calendar.DATE, 6);
        return start + "-" + new SimpleDateFormat("MM/dd").format(c.getTime());
    }

    /** title of a week key in the home flow: same text as the report's */
    public static String getFlowWeekTitleDate(Context context, int yearWeek) {
        return getWeekDate(context, yearWeek);
    }

    /** month key yyyymm as "yyyy/MM" in Chinese, else "Month yyyy" */
    public static String getMonthDate(Context context, int yearMonth) {
        int year = yearMonth / 100, month = yearMonth % 100;
        if (Locale.CHINESE.getLanguage().equals(locale(context).getLanguage())) {
            return year + "/" + StringUtil.DF_2.format(month);
        }
        return getMonthName(context, month - 1) + " " + year;
    }

    /** name of month 0..11 in the app's language */
    public static String getMonthName(Context context, int month) {
        return new DateFormatSymbols(locale(context)).getMonths()[month];
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
