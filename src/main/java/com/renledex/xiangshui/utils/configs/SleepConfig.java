/*
 * Shared constants for a sleep-monitoring app: score and sleep-stage codes, normal ranges for
 * breathing, heart rate and bedroom conditions, markers for invalid readings, monitoring modes,
 * update and relationship states, and keys for stored settings and guide flags. The class holds no
 * logic. Every field except PACKAGE_ENVIRONMENT is final, so callers read these values directly.
 */
package com.renledex.xiangshui.utils.configs;

public class SleepConfig {
    /**
     * Quality ratings run from BAD (1) to GOOD (3), with SUPPER (4) above them; the stage codes
     * below reuse 1 to 3, so a bare int does not show which scale it belongs to.
     */
    public static final int BAD = 1;//差
    public static final int GENEAL = 2;//一般
    public static final int GOOD = 3;//好
    /**
     * Stage numbers do not follow depth: REM is 2 and deep sleep is 3.
     */
    public static final int WAKE = 0;//清醒
    public static final int LIGHTSleep = 1;//浅睡
    public static final int DeepSleep = 3;//深睡
    public static final int REMSleep = 2;//快速眼动
    public static final int SUPPER = 4;//非常好

    public static final String SOCKET_FAIL_FILENAME = "socket_fail";
    public static final String SOCKET_FAIL_KEY = "fail_times";
    public final static byte Source_App = -1;//App

    public final static byte Save_Cancel = 0;//不确认
    public final static byte Save_Success = 1;//确认

    public final static int SIDE_LEFT = 0;//左
    public final static int SIDE_RIGHT = 1;//右
    /**
     * 256 does not fit in a byte, so the connection status is held as an int; 0 means success.
     */
    public static final int STATUS_FAIL = 256;//连接情况
    public static final int STATUS_SUCCESS = 0;
    public static final byte LeaveBedTimesHigh = 2;//离床次数上限
    public static final byte WakeUpTimesHigh = 2;//起床次数上限
    public static final byte SleepDiff = 6;//一个体征值跟平均值的差别太大
    public static final byte FallASleepTimeHigh = 30;//你的入睡时间比平均时间长

    public static final byte NightSleepCondition = 3;//晚上最近3天睡眠状况不好
    /**
     * Normal breathing is 10 to 20 breaths per minute for men and 12 to 20 for women; a male
     * reading of 11 is in range, but the same reading for a woman is below her lower limit of 12.
     */
    public static final byte BreathLowValueBoy = 10;//成人男正常呼吸频率下限
    public static final byte BreathLowValueGirl = 12;// 成人女正常呼吸频率下限
    public static final byte BreathHightValueBoy = 20;// 成人男正常呼吸频率上限 //20
    public static final byte BreathHightValueGirl = 20;// 成人女正常呼吸频率上限
    public static final byte HeartLowValue = 60;//一般成年人心率范围 60-100次/分钟
    public static final byte HeartHighValue = 100;
    /**
     * Reports use a lower heart-rate floor (50) than the general 60 to 100 range above, so a rate
     * of 55 is flagged in general use but not in a report.
     */
    public static final byte ReportHeartLowValue = 50;//报告心跳值
    public static final byte ReportHeartHightValue = 100;
    public static final byte ELightHighValue = 20;//环境光线 偏大
    public static final short ENoiseHighValue = 50;//噪声 偏大 大于50分
    public static final byte EWetLowValue = 35;//湿度,低
    public static final byte EWetHighValue = 70;//湿度,高
    public static final byte ETempLowValue = 16;//温度,低
    public static final byte ETempHighValue = 26;//温度,高
    public static final byte ConnTimeOut = -1;//获取设备信号超时
    public static final int HttpPostLeatTime = 2000;//http 访问间隔
    public static final int MAX_MONITOR_TIME = 960;    // 最大监测时间
    /**
     * Markers for readings that are not valid: 65535 and 255 are the largest unsigned 16-bit and
     * 8-bit values, and 32700 is 100 times 327.0.
     */
    public static final int ELightInvoid = 65535;//无效值

    public static final short EWetInvoid = 255;//无效值值
    public static final float ETempInvoid = (float) 327.0;//无效值
    public static final int ETempInvoid1 = 32700;//无效值
    public final static int EnoiseInvoid = 255;//无效值
    public static final short BreathAndHeartInvoid = 255;//无效值

    public static final short REALTIME_FREQUENCY_DEFAULT = 50;
    /**
     * One device model uses a real-time frequency of 150, three times the default of 50.
     */
    public static final short REALTIME_FREQUENCY_SAMSUNG_NOTE2 = 150;
    public final static byte Model_Test = 0;//测试模式
    public final static byte Model_nomal = 1;//正常模式
    public final static byte Model_sleepHelper = 2;//协助模式
    public final static byte Model_Alarm = 3;//闹钟模式

    /**
     * Update urgency rises with the number, from 0 (none) to 2 (forced).
     */
    public static final int UPDATE_TYPE_NONE = 0;    // 不需要更新
    public static final int UPDATE_TYPE_RECOMM = 1;  // 推荐更新
    public static final int UPDATE_TYPE_FORCE = 2;  // 强制更新
    public static final String SLEEPFONT = "sans-serif-light";//睡眠字体
    // 参数配置
    public static final String CONFIG_FILENAME = "proConfig";    // 配置文件
    public static final String CONFIG_USER = "user";    // 存储用户信息
    public static final String CONFIG_APP = "app";      // 存储App信息
    public static final String CONFIG_CLOCK = "clock";  // 存储闹钟信息

    public static final String CACHE_DIR = "/medica/images";	// 缓存文件目录
    // SharedPreferences 缓存相关
    public static final String RESTON_AUTO_START = "restonAutoStart";// 重启app后是否自动监测的key
    public static final String FUN_CLOCK = "clockFunTips";//闹钟功能说明
    public static final String GUIDE_LEFT_MENU = "leftMenuGuide";
    public static final String GUIDE_MONITOR = "monitorGuide";
    public static final String GUIDE_DAY_REPORT = "dayReportGuide";
    public static final String GUIDE_CHART = "chartGuide";
    public static final String GUIDE_EDITOR = "editorGuide";
    public static final String GUIDE_SYNC_DATA = "syncDataGuide";
    public static final String GUIDE_REALTIME = "realTimeGuide";
    public static final String GUIDE_SCORE_DETAIL = "scoreDetailGuide";
    public static final String GUIDE_SEE_SCORE = "seeScoreGuide";
    /**
     * Friend states run from 0 to 5; codes 0, 3 and 5 all mean not added, and 5 cannot be added
     * from this side.
     */
    public static final byte RELATIONSHIP_NONE = 0;//未添加 查询状态
    public static final byte RELATIONSHIP_INVITED = 1;//已发邀请 添加状态
    public static final byte RELATIONSHIP_WAIT = 2;//申请验证 添加状态
    public static final byte RELATIONSHIP_IGNORE = 3;//未添加 忽略状态
    public static final byte RELATIONSHIP_FRIEND = 4;// 已为好友 删除状态
    public static final byte RELATIONSHIP_DELETE = 5;//未添加 查询状态,不能主动添加的好友
    /**
     * Login types are the strings "1" and "2", not numbers, so they must be compared as strings.
     */
    public static final String ACCOUNT_EMAIL = "1";//邮箱登录
    public static final String ACCOUNT_PHONE = "2";//手机登录
    public static final int APP_STATUS = 3; // app退出状态
    public static final boolean LANGUAGE_SWITCH = true;//语言切换开关
    public static final String ZH_CN = "CN";//中文，大陆
    public static final String LANG_ZH = "zh";//中文
    public static final String LANG_EN = "en";//英文
    /**
     * This field is not final, so code can change it at run time, and every reader of this class
     * sees the change.
     */
    public static int PACKAGE_ENVIRONMENT = 3;//运行环境
}
