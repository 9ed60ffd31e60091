/*
 * Parses the server's sleep-report JSON into static lists held by HomeFragment2 (own data) and
 * FriendHomeActivity (a friend's data), builds chart points from the week and month lists, and
 * turns server dates and second-based timestamps into report labels. A parse call must run before
 * its point builder, because each builder reads the report lists that the parse filled and then
 * replaces the matching point list. When the server returns an empty own-week or own-month array,
 * built-in sample reports fill the gap and a public flag records this. Other shared state is the
 * static day count mNumDaysInMonth and the static Calendar c. All date formatting uses the
 * device's default time zone.
 */
package com.renledex.xiangshui.scenes.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.mine.activitys.FriendHomeActivity;
import com.renledex.xiangshui.scenes.HomeFragment2;
import com.renledex.xiangshui.scenes.bean.AdvertisingBean;
import com.renledex.xiangshui.scenes.bean.DayReportBean;
import com.renledex.xiangshui.scenes.bean.MonthReportBean;
import com.renledex.xiangshui.scenes.bean.SleepAdviseBean;
import com.renledex.xiangshui.scenes.bean.WeekReportBean;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowConfigUtils {
    private static final String TAG = FlowConfigUtils.class.getSimpleName();
    private String month;
    //是否使用本地模拟数据
    public static boolean isWeekSimulateData;
    /**
     * Set only by parseConfigFlow: true when the matching server array was empty or missing and
     * sample reports from setWeekSimulatedDate or setMonthSimulateDate were loaded instead, false
     * when real reports were parsed. They keep their old value if a response has no type 2 or type
     * 3 item.
     */
    public static boolean isMonthSimulateData;

    /**
     * Chart Y value is score times this factor: a score of 80 gives 2.4 and a score of 100 gives
     * 3.0.
     */
    public static float ratio = 0.03f; //分数乘以该比例得到图表Y值
    /**
     * Created once when the class loads and never reset here, so the sample data's month and year,
     * and the week fallback in getWeekOfYear, reflect the time the class was loaded.
     */
    public static Calendar c = Calendar.getInstance();
    /**
     * Shared by the home and friend month builders, so the last builder that found a month wins.
     * It stays 0 until a month is parsed, and while it is 0 those builders emit no points.
     */
    private static int mNumDaysInMonth; //当前月份有多少天

    //解析app配置流量数据
    public static void  parseConfigFlow(String jsonData){
        // The lists are cleared before parsing, so a failed or partial parse leaves only what was
        // added before the failure, never data from an earlier response.
        HomeFragment2.analysisList.clear();
        HomeFragment2.weekReportList.clear();
        HomeFragment2.monthReportList.clear();
        HomeFragment2.sleepAdviseBeanList.clear();
        HomeFragment2.advertisingBeanList.clear();
        try {
            JSONObject json = new JSONObject(jsonData);
            // optInt returns 0 when "status" is absent, so a body without that key is handled like
            // a success.
            int status = json.optInt("status");
            if (status == 0){ //状态为0 代表是获取成功
                JSONArray jsonArraySleepData = json.optJSONArray("data");
                // A missing or non-array "data" gives length 0, so nothing is added and the
                // cleared lists stay empty.
                int length = jsonArraySleepData == null ? 0 : jsonArraySleepData.length();
                for (int i = 0; i < length; i++) {
                    // optJSONObject returns null for a non-object entry, and the next line then
                    // throws; the catch below stops the loop, so later items in the same response
                    // are not parsed.
                    JSONObject jsonObject = jsonArraySleepData.optJSONObject(i);
                    int type = jsonObject.optInt("type");
                    // Each item carries its own type: 1 holds one day summary object, 2 and 3 hold
                    // arrays of daily entries, and 4 and 5 hold one advice or one advertising
                    // object. Unknown types are skipped.
                    if (type == 1) { //数据类型 1 总睡眠指数
                        JSONObject jsonReport = jsonObject.optJSONObject("data");
                        LogUtil.e(TAG,"====jsonReport日报告数据===:" + jsonReport);
                        //日报告 总睡眠指数
                        if (jsonReport != null){
                            Analysis analysis = new Analysis();
                            analysis.setDuration(jsonReport.optInt("duration"));
                            analysis.setScale(jsonReport.optInt("scale"));
                            analysis.setAsleepTime(jsonReport.optInt("asleepTime"));
                            HomeFragment2.analysisList.add(analysis);
                            LogUtil.e(TAG,"===analysis==:"+analysis.getDuration());
                        }
                    } else if (type == 2) { //2 周报告
                        JSONArray jsonArrayWeek = jsonObject.optJSONArray("data");
                        int length1 = jsonArrayWeek == null ? 0 : jsonArrayWeek.length();
                        // An empty week array switches to seven sample days, so the week chart
                        // still shows a curve instead of being blank.
                        if (length1 == 0){//如果返回的服务器的数据为空  走本地模拟数据
                            isWeekSimulateData = true;
                            setWeekSimulatedDate();//模拟数据
                        } else { //服务器数据不为空
                            isWeekSimulateData = false;
                            // Entries are appended in server order; getWeekPointArrayList later
                            // places each one by its weekDay text, not by its position in this
                            // list.
                            for (int j = 0; j < length1; j++) {
                                JSONObject jsonWeekData = jsonArrayWeek.optJSONObject(j);
                                WeekReportBean weekReportBean = new WeekReportBean();
                                weekReportBean.setWeekDay(jsonWeekData.optString("weekDay"));
                                weekReportBean.setMonth(jsonWeekData.optString("month"));
                                weekReportBean.setDay(jsonWeekData.optString("day"));
                                weekReportBean.setDate(jsonWeekData.optString("date"));
                                weekReportBean.setRecordCount(jsonWeekData.optInt("recordCount"));
                                weekReportBean.setScale(jsonWeekData.optInt("scale"));
                                HomeFragment2.weekReportList.add(weekReportBean);
                            }
                        }
                    } else if (type == 3) { //月报告
                        JSONArray jsonArrayMonth = jsonObject.optJSONArray("data");
                        int length1 = jsonArrayMonth == null ? 0 : jsonArrayMonth.length();
                        if (length1 == 0){ //服务器返回没有数据  走本地模拟数据
                            isMonthSimulateData = true;
                            // Loads 31 sample days; getMonthPointArrayList keeps only as many as
                            // the parsed month has days.
                            setMonthSimulateDate(); //模拟数据
                        } else {
                            isMonthSimulateData = false;
                            for (int j = 0; j < length1; j++) {
                                JSONObject jsonMonthData = jsonArrayMonth.optJSONObject(j);
                                MonthReportBean monthReportBean = new MonthReportBean();
                                monthReportBean.setWeekDay(jsonMonthData.optString("weekDay"));
                                monthReportBean.setMonth(jsonMonthData.optString("month"));
                                monthReportBean.setDay(jsonMonthData.optString("day"));
                                monthReportBean.setDate(jsonMonthData.optString("date"));
                                monthReportBean.setRecordCount(jsonMonthData.optInt("recordCount"));
                                monthReportBean.setScale(jsonMonthData.optInt("scale"));
                                HomeFragment2.monthReportList.add(monthReportBean);
                            }
                        }
                   }else if (type == 4){ //4 建议
                        // Advice and advertising objects are copied field by field; absent string
                        // keys become "" and absent numbers become 0 through optString and optInt.
                        JSONObject jsonSleepAdvise = jsonObject.optJSONObject("data");
                        if (jsonSleepAdvise != null){
                            SleepAdviseBean sleepAdviseBean = new SleepAdviseBean();
                            sleepAdviseBean.setChannelId(jsonSleepAdvise.optInt("channelId"));
                            sleepAdviseBean.setContent(jsonSleepAdvise.optString("content"));
                            sleepAdviseBean.setContentStatus(jsonSleepAdvise.optInt("contentStatus"));
                            sleepAdviseBean.setCreateTime(jsonSleepAdvise.optString("createTime"));
                            sleepAdviseBean.setImageUrl(jsonSleepAdvise.optString("imageUrl"));
                            sleepAdviseBean.setLang(jsonSleepAdvise.optString("lang"));
                            sleepAdviseBean.setSeqId(jsonSleepAdvise.optInt("seqId"));
                            sleepAdviseBean.setStatus(jsonSleepAdvise.optInt("status"));
                            sleepAdviseBean.setTips(jsonSleepAdvise.optString("tips"));
                            sleepAdviseBean.setTitle(jsonSleepAdvise.optString("title"));
                            sleepAdviseBean.setUpdateTime(jsonSleepAdvise.optString("updateTime"));
                            HomeFragment2.sleepAdviseBeanList.add(sleepAdviseBean);
                        }
                   } else if (type == 5){ //广告
                        JSONObject jsonAdver = jsonObject.optJSONObject("data");
                        if (jsonAdver != null){
                            AdvertisingBean advertisingBean = new AdvertisingBean();
                            advertisingBean.setChannelId(jsonAdver.optInt("channelId"));
                            advertisingBean.setContent(jsonAdver.optString("content"));
                            advertisingBean.setContentStatus(jsonAdver.optInt("contentStatus"));
                            advertisingBean.setCreatTime(jsonAdver.optString("creatTime"));
                            advertisingBean.setImageUrl(jsonAdver.optString("imageUrl"));
                            advertisingBean.setIsOpen(jsonAdver.optInt("isOpen"));
                            advertisingBean.setLang(jsonAdver.optString("lang"));
                            advertisingBean.setSeqid(jsonAdver.optInt("seqid"));
                            advertisingBean.setSortNum(jsonAdver.optInt("sortNum"));
                            advertisingBean.setStatus(jsonAdver.optInt("status"));
                            advertisingBean.setUpdateTime(jsonAdver.optString("updateTime"));
                            HomeFragment2.advertisingBeanList.add(advertisingBean);
                        }
                   }
                }
            }
        } catch (Exception e){
            // Any exception, including the JSONException from a body that is not a JSON object,
            // ends up here and is only logged; nothing is rethrown to the caller.
            e.printStackTrace();
            LogUtil.log(TAG + " parseConfigFlow err:"+e.getMessage());
        }
    }

    //解析好友配置流量数据
    public static void  parseFriendConfigFlow(String jsonData){
        // Only the three friend report lists are reset; this parser has no advice, advertising or
        // sample-data branch.
        FriendHomeActivity.mFriendDayReportList.clear();
        FriendHomeActivity.mFriendWeekReportList.clear();
        FriendHomeActivity.mFriendMonthReportList.clear();
        try {
            JSONObject json = new JSONObject(jsonData);
            int status = json.optInt("status");
            if (status == 0){ //状态为0 代表是获取成功
                JSONArray jsonArraySleepData = json.optJSONArray("data");
                int length = jsonArraySleepData == null ? 0 : jsonArraySleepData.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArraySleepData.optJSONObject(i);
                    int type = jsonObject.optInt("type");
                    if (type == 1) { //1 日报告
                        JSONObject jsonDayReport = jsonObject.optJSONObject("data");
                        LogUtil.e(TAG,"===好友 天报告数据==："+jsonDayReport);
                        if (jsonDayReport != null){
                            DayReportBean dayReportBean = new DayReportBean();
                            dayReportBean.setScale(jsonDayReport.optInt("scale"));
                            dayReportBean.setCreateDate(jsonDayReport.optString("createDate"));
                            dayReportBean.setStartTime(jsonDayReport.optInt("startTime"));
                            FriendHomeActivity.mFriendDayReportList.add(dayReportBean);
                        }
                    } else if (type == 2) { //2 周报告
                        JSONArray jsonArrayWeek = jsonObject.optJSONArray("data");
                        // Unlike the home parser, an empty friend week array leaves the list
                        // empty, and getFriendWeekPointArrayList then returns no points.
                        int length1 = jsonArrayWeek == null ? 0 : jsonArrayWeek.length();
                            for (int j = 0; j < length1; j++) {
                                JSONObject jsonWeekData = jsonArrayWeek.optJSONObject(j);
                                WeekReportBean weekReportBean = new WeekReportBean();
                                weekReportBean.setWeekDay(jsonWeekData.optString("weekDay"));
                                weekReportBean.setMonth(jsonWeekData.optString("month"));
                                weekReportBean.setDay(jsonWeekData.optString("day"));
                                weekReportBean.setDate(jsonWeekData.optString("date"));
                                weekReportBean.setRecordCount(jsonWeekData.optInt("recordCount"));
                                weekReportBean.setScale(jsonWeekData.optInt("scale"));
                                FriendHomeActivity.mFriendWeekReportList.add(weekReportBean);
                                LogUtil.e(TAG,"===周报告数据==:"+weekReportBean.getWeekDay());
                        }
                    } else if (type == 3) { //月报告
                        JSONArray jsonArrayMonth = jsonObject.optJSONArray("data");
                        int length1 = jsonArrayMonth == null ? 0 : jsonArrayMonth.length();
                            for (int j = 0; j < length1; j++) {
                                JSONObject jsonMonthData = jsonArrayMonth.optJSONObject(j);
                                MonthReportBean monthReportBean = new MonthReportBean();
                                monthReportBean.setWeekDay(jsonMonthData.optString("weekDay"));
                                monthReportBean.setMonth(jsonMonthData.optString("month"));
                                monthReportBean.setDay(jsonMonthData.optString("day"));
                                monthReportBean.setDate(jsonMonthData.optString("date"));
                                monthReportBean.setRecordCount(jsonMonthData.optInt("recordCount"));
                                monthReportBean.setScale(jsonMonthData.optInt("scale"));
                                FriendHomeActivity.mFriendMonthReportList.add(monthReportBean);
                        }
                   }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            LogUtil.log(TAG + " parseConfigFlow err:"+e.getMessage());
        }
    }

    /**
     * Rebuilds HomeFragment2.mWeekPointArrayList with exactly seven points from weekReportList,
     * even when that list is empty.
     */
    public static void  getWeekPointArrayList(){
        // Fixed X positions 0 to 3 in steps of 0.5, one per weekday; every Y starts at 0, so a day
        // without a report stays on the baseline.
        float[][] pointsFloat = {{0f,0f},{0.5f,0},{1f,0},{1.5f,0},
                {2f,0},{2.5f,0},{3f,0}};
        HomeFragment2.mWeekPointArrayList.clear();
        for (int i = 0; i < HomeFragment2.weekReportList.size() ; i++) {
            String strWeekDay = HomeFragment2.weekReportList.get(i).getWeekDay();
            int scale = HomeFragment2.weekReportList.get(i).getScale();
            for (int j = 0; j < 7; j++) {
                // weekDay text "1" to "7" selects index 0 to 6; any other text, such as "0" or
                // "8", matches nothing and is dropped. If two entries share a weekDay, the later
                // one overwrites the earlier.
                if (strWeekDay.equals(String.valueOf(j+1))){
                    // A score of 0 or below is raised to 1, so a reported day sits at 0.03 and
                    // stays distinguishable from a day with no report at 0. Example: weekDay "3"
                    // with score 90 sets point 2 to (1.0, 2.7).
                    pointsFloat[j][1] = ratio * (scale <= 0 ? 1 : scale);
                }
            }
        }

        for (int i = 0; i < 7; i++) {
            HomeFragment2.mWeekPointArrayList.add(new PointF(pointsFloat[i][0],pointsFloat[i][1]));
        }
    }

    public static void  getMonthPointArrayList(){
        // 31 fixed X positions from 0 to 3.0 in steps of 0.1; shorter months use only the first 28
        // to 30, so their last point ends before 3.0.
        float[][] pointsFloat = {{0f,0f}, {0.1f,0},{0.2f,0},{0.3f,0},{0.4f,0}, {0.5f,0},{0.6f,0},{0.7f,0},
                {0.8f,0},{0.9f,0}, {1.0f,0},{1.1f,0},{1.2f,0},{1.3f,0}, {1.4f,0},{1.5f,0},{1.6f,0},{1.7f,0},
                {1.8f,0},{1.9f,0},{2.0f,0},{2.1f,0}, {2.2f,0},{2.3f,0},{2.4f,0},{2.5f,0},
                {2.6f,0}, {2.7f,0},{2.8f,0},{2.9f,0},{3.0f,0}};
        // Cleared first (like the week builder), so an empty list leaves no old month points.
        HomeFragment2.mMonthPointArrayList.clear();
        // With no month reports the point list stays empty, and mNumDaysInMonth keeps its previous
        // value.
        if (HomeFragment2.monthReportList.size() == 0) return;
        int intMonth = 0;
        // Month and year come from the first entry only; all entries are assumed to belong to that
        // month. A non-numeric month makes Integer.valueOf throw NumberFormatException out of this
        // method.
        String strMonth = HomeFragment2.monthReportList.get(0).getMonth();
        if (!TextUtils.isEmpty(strMonth)){
            intMonth = Integer.valueOf(strMonth);
            // The year is read from the first four characters of the first entry's date; sample
            // entries store only the year there, which works with this read.
            int serverCurrentYear = getServerCurrentYear(HomeFragment2.monthReportList.get(0).getDate());
            mNumDaysInMonth = getNumberOfDaysInMonth(serverCurrentYear,intMonth);
        }
        LogUtil.e(TAG,"现在是哪一年："+getServerCurrentYear(HomeFragment2.monthReportList.get(0).getDate()));
        LogUtil.e(TAG,"当前月份："+strMonth);
        LogUtil.e(TAG,"这个月天数"+mNumDaysInMonth);
        for (int i = 0; i < HomeFragment2.monthReportList.size(); i++) {
            String strDay = HomeFragment2.monthReportList.get(i).getDay();
            int scale = HomeFragment2.monthReportList.get(i).getScale();
            // All four cases do the same mapping and differ only in how many days they accept.
            // Example: 2024 and month "2" give 29 days, so day texts "1" to "29" fill indices 0 to
            // 28, while "30" and "31" are ignored. A count outside 28 to 31, which is only the
            // initial 0, matches no case.
            switch (mNumDaysInMonth){
                case 28:
                    for (int j = 0; j < 28; j++) {
                        if (strDay.equals(String.valueOf(j+1))){
                            pointsFloat[j][1] = ratio * (scale <= 0 ? 1 : scale) ;
                        }
                    }
                    break;
                case 29:
                    for (int j = 0; j < 29; j++) {
                        if (strDay.equals(String.valueOf(j+1))){
                            pointsFloat[j][1] = ratio * (scale <= 0 ? 1 : scale) ;
                        }
                    }
                    break;
                case 30:
                    for (int j = 0; j < 30; j++) {
                        if (strDay.equals(String.valueOf(j+1))){
                            pointsFloat[j][1] = ratio * (scale <= 0 ? 1 : scale) ;
                        }
                    }
                    break;
                case 31:
                    for (int j = 0; j < 31; j++) {
                        if (strDay.equals(String.valueOf(j+1))){
                            pointsFloat[j][1] = ratio * (scale <= 0 ? 1 : scale) ;
                        }
                    }
                    break;
            }
        }
        // Emits one point per day of the month, so the list size equals the day count, including
        // days with no report at Y 0.
        for (int i = 0; i < mNumDaysInMonth; i++) {
            HomeFragment2.mMonthPointArrayList.add(new PointF(pointsFloat[i][0],pointsFloat[i][1]));
        }
    }

    /**
     * Replaces the last label of the given array in place with the point count and returns the
     * same array: a 30-point list makes the last label "30". An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] getCurrentMonthLastStr(String[] xValues,  ArrayList<PointF> mPointArrayList ) {
        xValues[xValues.length -1] = mPointArrayList.size() + "";
        return xValues;
    }

    public static int getServerCurrentYear(String serverTime){
        Calendar calendar = Calendar.getInstance();
        // Text of four or more characters is treated as starting with the year, so "2023-08" gives
        // 2023; a non-digit prefix throws NumberFormatException. Null, empty or shorter text falls
        // back to the device's current year.
        if (!TextUtils.isEmpty(serverTime) && serverTime.length() >= 4){
            String strYear = serverTime.substring(0, 4);
            return Integer.valueOf(strYear);
        }
        return calendar.get(Calendar.YEAR);
    }

    public static void  getFriendWeekPointArrayList(){
        float[][] pointsFloat = {{0f,0f},{0.5f,0},{1f,0},{1.5f,0},
                {2f,0},{2.5f,0},{3f,0}};
        FriendHomeActivity.mFriendWeekPointArrayList.clear();
        // Unlike the home week builder, an empty friend list leaves the point list empty instead
        // of producing seven baseline points.
        if (FriendHomeActivity.mFriendWeekReportList.size() == 0) return;
        for (int i = 0; i < FriendHomeActivity.mFriendWeekReportList.size() ; i++) {
            String strWeekDay = FriendHomeActivity.mFriendWeekReportList.get(i).getWeekDay();
            int scale = FriendHomeActivity.mFriendWeekReportList.get(i).getScale();
            for (int j = 0; j < 7; j++) {
                if (strWeekDay.equals(String.valueOf(j+1))){
                    pointsFloat[j][1] = ratio * (scale <= 0 ? 1 : scale);
                }
            }
        }

        for (int i = 0; i < 7; i++) {
            FriendHomeActivity.mFriendWeekPointArrayList.add(new PointF(pointsFloat[i][0],pointsFloat[i][1]));
        }
    }

    public static void  getFriendMonthPointArrayList(){
        float[][] pointsFloat = {{0f,0f}, {0.1f,0},{0.2f,0},{0.3f,0},{0.4f,0}, {0.5f,0},{0.6f,0},{0.7f,0},
                {0.8f,0},{0.9f,0}, {1.0f,0},{1.1f,0},{1.2f,0},{1.3f,0}, {1.4f,0},{1.5f,0},{1.6f,0},{1.7f,0},
                {1.8f,0},{1.9f,0},{2.0f,0},{2.1f,0}, {2.2f,0},{2.3f,0},{2.4f,0},{2.5f,0},
                {2.6f,0}, {2.7f,0},{2.8f,0},{2.9f,0},{3.0f,0}};
        int intMonth = 0;
        FriendHomeActivity.mFriendMonthPointArrayList.clear();
        // Same steps as getMonthPointArrayList but over the friend lists; it also writes the
        // shared mNumDaysInMonth.
        if (FriendHomeActivity.mFriendMonthReportList.size() == 0) return;
        String strMonth = FriendHomeActivity.mFriendMonthReportList.get(0).getMonth();
        // An empty month text leaves mNumDaysInMonth as the last month builder set it, so the day
        // count can come from an earlier call.
        if (!TextUtils.isEmpty(strMonth)){
            intMonth = Integer.valueOf(strMonth);
            int serverYear = getServerCurrentYear(FriendHomeActivity.mFriendMonthReportList.get(0).getDate());
            mNumDaysInMonth = getNumberOfDaysInMonth(serverYear,intMonth);
        }
        for (int i = 0; i < FriendHomeActivity.mFriendMonthReportList.size(); i++) {
            String strDay = FriendHomeActivity.mFriendMonthReportList.get(i).getDay();
            int scale = FriendHomeActivity.mFriendMonthReportList.get(i).getScale();
            switch (mNumDaysInMonth){
                case 28:
                    for (int j = 0; j < 28; j++) {
                        if (strDay.equals(String.valueOf(j+1))){
                            pointsFloat[j][1] = ratio * (scale <= 0 ? 1 : scale) ;
                        }
                    }
                    break;
                case 29:
                    for (int j = 0; j < 29; j++) {
                        if (strDay.equals(String.valueOf(j+1))){
                            pointsFloat[j][1] = ratio * (scale <= 0 ? 1 : scale) ;
                        }
                    }
                    break;
                case 30:
                    for (int j = 0; j < 30; j++) {
                        if (strDay.equals(String.valueOf(j+1))){
                            pointsFloat[j][1] = ratio * (scale <= 0 ? 1 : scale) ;
                        }
                    }
                    break;
                case 31:
                    for (int j = 0; j < 31; j++) {
                        if (strDay.equals(String.valueOf(j+1))){
                            pointsFloat[j][1] = ratio * (scale <= 0 ? 1 : scale) ;
                        }
                    }
                    break;
            }
        }
        for (int i = 0; i < mNumDaysInMonth; i++) {
            FriendHomeActivity.mFriendMonthPointArrayList.add(new PointF(pointsFloat[i][0],pointsFloat[i][1]));
        }
    }

    /**
     * 返回指定年份的月份包含的天数
     * @param year 年份
     * @param month 月份，1 -12
     * @return 天数
     */
    public static int getNumberOfDaysInMonth(int year, int month){
        // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. So 2024 and
        // 2000 give 29, while 1900 gives 28.
        if (month == 2){
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0){
                return 29;
            }else {
                return 28;
            }
        }else if (month == 1|| month == 3 || month == 5|| month == 7|| month == 8|| month == 10|| month == 12){
            return 31;
        }else if (month == 4 || month == 6|| month ==9 || month == 11){
            return 30;
        }
        // Months outside 1 to 12, including 0 from an unparsed month, are answered with 30.
        return 30;
    }

    /**
     * Appends without clearing, so it relies on parseConfigFlow having cleared weekReportList
     * first; a second call doubles the entries.
     */
    public static void setWeekSimulatedDate(){
        int scale[] = {72,80,76,90,82,85,78};
        for (int i = 0; i < 7; i++) {
            WeekReportBean reportBean = new WeekReportBean();
            // weekDay runs "1" to "7", which matches the "1" to "7" mapping in
            // getWeekPointArrayList, so every sample day gets a point.
            reportBean.setWeekDay(""+(i+1));
            // Calendar.MONTH is zero-based, hence the +1 to match the 1-to-12 month text used by
            // the server data.
            reportBean.setMonth(String.valueOf(c.get(Calendar.MONTH)+1));
            reportBean.setDay("18");
            // Only the year goes into date, so getServerCurrentYear still reads the first four
            // characters as the year.
            reportBean.setDate(String.valueOf(c.get(Calendar.YEAR)));
            reportBean.setRecordCount(775);
            reportBean.setScale(scale[i]);
            HomeFragment2.weekReportList.add(reportBean);
        }
    }

    public static void setMonthSimulateDate(){
        // Holds 31 scores, one per possible day; the loop below indexes it by day and must not
        // exceed its length.
        int scale[] = {87,79,82,76,68,80,77,83,80,90,85,79,78,70,78,67,75,74,82,82,84,79,85,75,78,92,78,69,72,75,83};
        for (int i = 0; i < 31; i++) {
            MonthReportBean reportBean = new MonthReportBean();
            reportBean.setWeekDay(""+(i+1));
            reportBean.setMonth(String.valueOf(c.get(Calendar.MONTH)+1));
            // Day texts "1" to "31" line up with the month builder, which keeps only the days of
            // the current month.
            reportBean.setDay(""+(i+1));
            reportBean.setDate(String.valueOf(c.get(Calendar.YEAR)));
            reportBean.setRecordCount(775);
            reportBean.setScale(scale[i]);
            HomeFragment2.monthReportList.add(reportBean);
        }
    }

    //清除所有的流量数据
    public static void clearAllFlowDate(){
        // Clears home and friend report lists but not the chart point lists, which keep their
        // points until a builder runs again.
        HomeFragment2.weekReportList.clear();
        HomeFragment2.monthReportList.clear();
        HomeFragment2.sleepAdviseBeanList.clear();
        HomeFragment2.advertisingBeanList.clear();
        HomeFragment2.analysisList.clear();
        FriendHomeActivity.mFriendDayReportList.clear();
        FriendHomeActivity.mFriendWeekReportList.clear();
        FriendHomeActivity.mFriendMonthReportList.clear();
    }

    //清除home数据流量数据
    public static void clearHomeFlowDate(){
        // Clears only the home report lists, then sends the broadcast so any registered receiver
        // can reload the home flow data.
        HomeFragment2.weekReportList.clear();
        HomeFragment2.monthReportList.clear();
        HomeFragment2.sleepAdviseBeanList.clear();
        HomeFragment2.advertisingBeanList.clear();
        HomeFragment2.analysisList.clear();
        SleepaceApplication.getInstance().sendBroadcast(new Intent("action_fresh_home_flow_data"));
    }

    //获取周报标题时间
    public static String getWeekText(Context context,int intDate , String strDate){
        // Parses strDate as yyyy-MM-dd with the default time zone; text after the day part is
        // ignored by parse.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        Date serverDate = null;
        LogUtil.e(TAG,"===服务端返回时间strDate==:"+strDate+"当年有多少个周:"+getMaxWeekNumOfYear(getServerCurrentYear(strDate)));
        try {
            // On a ParseException serverDate stays null, and getWeekOfYear then returns the week
            // of the static Calendar c instead of the server's week.
            serverDate = simpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        LogUtil.e(TAG,"===转换后的==:"+serverDate);
        //改为第几周
        int weekOfYear = getWeekOfYear(serverDate);
        // Packs intDate and the week number into one int for TimeUtill.getFlowWeekTitleDate:
        // intDate 2024 with week 5 gives 202405, and week 15 gives 202415.
        int realDate = intDate*100+weekOfYear;
        String flowWeekTitle = TimeUtill.getFlowWeekTitleDate(context, realDate);
        LogUtil.e(TAG,"===转换后的时间字符串==："+flowWeekTitle);
        return flowWeekTitle;
    }

    /**
     * 获取一年最大多少周
     */
    public static int getMaxWeekNumOfYear(int currentYear) {
        GregorianCalendar gc = new GregorianCalendar();
        // Month 11 is December because Calendar months are zero-based, so this is the last second
        // of the year.
        gc.set(currentYear, 11, 31, 23, 59, 59);
        // Uses the Monday-start, two-day-minimum rules of getWeekOfYear; when the last day of the
        // year belongs to the next year's first week the result is 1. Here it only feeds the log
        // in getWeekText.
        return getWeekOfYear(gc.getTime());
    }

    /**
     *  获取当前日期是第多少周
     */
    public static int getWeekOfYear(Date date) {
        if (date == null){
            // The null fallback uses the static Calendar c with the default locale's week rules,
            // not the Monday and two-day rules set below.
            return c.get(Calendar.WEEK_OF_YEAR);
        }
        GregorianCalendar gc = new GregorianCalendar();
        gc.setFirstDayOfWeek(Calendar.MONDAY);
        // A week counts as week 1 only if at least two of its days fall in the new year; otherwise
        // the first days of January belong to the previous year's last week.
        gc.setMinimalDaysInFirstWeek(2);
        gc.setTime(date);
        return gc.get(Calendar.WEEK_OF_YEAR);
    }

    public static String formatDate(long time) {
        // Input is in seconds; multiplying by 1000L makes the product a long, so large second
        // values do not overflow int arithmetic. Result is always yyyy-MM-dd-HH-mm, where
        // characters 0 to 9 are the date and 11 to 12 the hour.
        String str = new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(time * 1000L);
        return str;
    }

    //服务器返回秒级时间戳，6:00之前算昨天
    public static String getFriendDayReportText(Context context,int intDate) {
        // Both the timestamp and the current time are formatted with the same pattern, so their
        // date prefixes can be compared as plain strings.
        Date curDate = new Date();
        String dateTime = formatDate(intDate); //按yyyy-MM-dd-HH-mm格式转化10位时间
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        String currentTime = format1.format(curDate); //↑↑↑↑↑↑↑↑↑↑↑↑↑↑转 同样格式为了比较
        // Yesterday is taken as exactly 24 hours before now, in the device's time zone.
        Date beforeDate = new Date(new Date().getTime() - 24*3600*1000); //前一天
        String beforeTime = format1.format(beforeDate); //↑↑↑↑↑↑↑↑↑↑↑同样格式为了比较
        LogUtil.e(TAG,"===获取当前时间==:"+currentTime+"==获取昨天的时间==:"
                +beforeTime+"==转换云端返回的时间==："+dateTime+"===初始值intDateTime==："+intDate);
        //是同一天都显示今天
        if (dateTime.substring(0,10).equals(currentTime.substring(0,10))){
            // Characters 11 to 12 are the hour; on the current day an hour of 6 or later counts as
            // today and an earlier hour as yesterday.
            String substring = dateTime.substring(11, 13);
            int intSubstring = Integer.valueOf(substring);
            if (intSubstring >= 6){ //6点之后都算今天的
                return context.getResources().getString(R.string.label_today);
            } else { //6点之前都算昨天的
                return context.getResources().getString(R.string.label_yesterday);
            }
        } else if (dateTime.substring(0,10).equals(beforeTime.substring(0,10))){
            // A timestamp on yesterday's date is labelled yesterday at any hour, so the 6 o'clock
            // split applies only to today.
            return context.getResources().getString(R.string.label_yesterday); //昨天
        } else {
            // 显示月日
            if ("zh-cn".equals(LanguageUtil.languageAssign) || "zh-tw".equals(LanguageUtil.languageAssign)){
                // For the zh-cn and zh-tw settings the label is month/day from characters 5 to 9,
                // with a single leading zero dropped from the month only, so "03-05" becomes
                // "3/05". The length check always passes for a four-digit year.
                if (!TextUtils.isEmpty(dateTime) && dateTime.length() >= 9) {
                    String substring = dateTime.substring(5, 10).replace("-", "/");
                    if (substring.startsWith("0")){
                        substring = substring.substring(1,substring.length());
                    }
                    LogUtil.e(TAG,"===dateTime==:"+substring);
                    return substring;
                }
                return dateTime;
            }else {
                if (!TextUtils.isEmpty(dateTime) && dateTime.length() >= 9) {
                    // Other languages get the month name and the day: the month text loses a
                    // leading zero, is turned into a number and passed zero-based to
                    // TimeUtill.getMonthName, and the two-digit day keeps its zero, as in "03-05"
                    // becoming the third month's name plus " 05".
                    String substring = dateTime.substring(5, 10);
                    String strMonth = "";
                    if (substring.startsWith("0")){
                        strMonth = substring.substring(1, 2);
                    } else {
                        strMonth = substring.substring(0, 2);
                    }
                    LogUtil.e(TAG,"===好友报告月份==:"+strMonth);
                    String month = TimeUtill.getMonthName(context, Integer.valueOf(strMonth)-1);
                    String strTime = substring.substring(3, substring.length());
                    LogUtil.e(TAG,"===month==:"+month+"===strTime==:"+strTime);
                    return month+" " +strTime;
                }
            }
        }
        // Reached only when the length check fails, and then returns the raw formatted text.
        return dateTime;
    }

    //服务器返回秒级时间戳，今天或昨天的报告才显示
    public static boolean isShowReport(int intDate) {
        Date curDate = new Date();
        String dateTime = formatDate(intDate); //按yyyy-MM-dd-HH-mm格式转化10位时间
        // Only the yyyy-MM-dd part of the timestamp is compared with today's and yesterday's
        // dates, so any hour on those two days returns true and there is no 6 o'clock split here.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        String currentTime = format1.format(curDate); //↑↑↑↑↑↑↑↑↑↑↑↑↑↑转 同样格式为了比较
        Date beforeDate = new Date(new Date().getTime() - 24*3600*1000); //前一天
        String beforeTime = format1.format(beforeDate); //↑↑↑↑↑↑↑↑↑↑↑同样格式为了比较
        LogUtil.e(TAG,"===获取当前时间==:"+currentTime+"==获取昨天的时间==:"+beforeTime+
                "==转换云端返回的时间==："+dateTime);
        //只比较日期部分
        return dateTime.substring(0, 10).equals(currentTime) || dateTime.substring(0, 10).equals(beforeTime);
    }
}
