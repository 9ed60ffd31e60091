/*
 * Holds the server addresses and request paths the app uses, and picks the set of hosts when the
 * class loads, from an environment number kept in shared preferences. The static block reads that
 * number, falling back to SleepConfig.PACKAGE_ENVIRONMENT, and hands it to initEnvironment.
 * initEnvironment stores the number and fills the *_CHINA, sound-light, guide-video and report
 * fields for it. It then copies the China values into the active SERVER_HOST, HTML5_WEB and
 * SOCKET_ADRESS fields and rebuilds the discovery URLs through resetDiscoveryUrl. Most paths carry
 * no host, so callers can put whichever base is active in front of them. All of this state is
 * public, static and mutable, and nothing here synchronizes access to it.
 */
package com.renledex.xiangshui.utils.configs;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.LogUtil;

/**
 * 服务器接口地址配置
 *
 */
public class WebUrlConfig {

	public static String SERVER_HOST;
	/**
	 * Base for the discovery-service URLs. Those URLs are built by concatenation, so changing this
	 * field alone leaves MUSIC_* and URL_DISCOVERY_* pointing at the old host until
	 * resetDiscoveryUrl runs again.
	 */
	public static String SERVER_DISCOVERY_HOST;
	/**
	 * No branch of initEnvironment copies this into SERVER_HOST, so SERVER_HOST only takes this
	 * value if it is assigned somewhere outside this class.
	 */
	public static final String SERVER_HOST_OVERSEA = "https://webapi2.appvendor.example";
	public static String SERVER_HOST_CHINA;
	
	/**
	 * Active HTML5 base, copied from HTIM5_WEB_CHINA by initEnvironment each time the environment
	 * is set.
	 */
	public static String HTML5_WEB;
	public static String HTIM5_WEB_CHINA;
	public static final String HTIM5_WEB_OVERSEA = "https://webapi2.appvendor.example";
	public static String GUIDE_VIDEO_H5;
	/**
	 * Unlike the other bases, this one ends with a slash in every branch that sets it.
	 */
	public static String REPORT_BASE_URL;

	public static final String HTML5_WEB_HOST = "webapi2.appvendor.example";
	public static final String HOST_NAME_3 = "webapi.appvendor.example";
	public static final String HOST_NAME_4 = "http://192.168.1.100\uff1a81";
	public static final String HOST_NAME_1 = "203.0.113.10:89";
	public static final String HOST_NAME_2 = "webapi.test.appvendor.example";

	/**
	 * initEnvironment reads the _1 names for environment 1 and the _2 names for environments 2 and
	 * 7. Environment 3 and the default branch write their own literals instead, and take only
	 * GUIDE_VIDEO_HOST_NAME_3_3 from these groups.
	 */
	public static final String HTML5_HOST_NAME_1_5 = "203.0.113.10:89";
	public static final String HTML5_HOST_NAME_2_5 = "webapi.test.appvendor.example";
	public static final String HTML5_HOST_NAME_3_5 = "apph5.appvendor.example";
	
	//导管提示界面
	public static final String GUIDE_VIDEO_HOST_NAME_1_3 = "203.0.113.10:89";
	public static final String GUIDE_VIDEO_HOST_NAME_2_3 = "webapi.test.appvendor.example";
	public static final String GUIDE_VIDEO_HOST_NAME_3_3 = "apph5.appvendor.example";
	
	//音乐灯等新模块接口
	public static final String DISCOVERY_HOST_NAME_1_6 = "203.0.113.10:9880";
	public static final String DISCOVERY_HOST_NAME_2_6 = "discovery.test.appvendor.example";
	public static final String DISCOVERY_HOST_NAME_3_6 = "discovery.appvendor.example";
	
	//音乐灯html5
	public static String SOUNDLIGHT_HOST;
	/**
	 * SOUNDLIGHT_HOST above is assigned in every branch of initEnvironment except environment 4.
	 * Under environment 4 it keeps its previous value, which is null if no earlier call set it.
	 */
	public static final String SOUNDLIGHT_HOST_NAME_1_2 = "203.0.113.10:89";
	public static final String SOUNDLIGHT_HOST_NAME_2_2 = "discovery.test.appvendor.example";
	public static final String SOUNDLIGHT_HOST_NAME_3_2 = "discovery.appvendor.example";
	
	//主要接口
	public static final String SERVER_HOST_NAME_1_4 = "203.0.113.10:9880";
	public static final String SERVER_HOST_NAME_2_4 = "webapi.test.appvendor.example";
	public static final String SERVER_HOST_NAME_3_4 = "webapi.appvendor.example";
	
	//提前获取服务器Ip
	public static final String URL_IP_UPLOAD = "/pro/other/ip";
	
	/**
	 * Holds the same path as URL_ACCOUNT_EXIST, so a change to one does not carry over to the
	 * other.
	 */
	public static final String URL_CHECK_USER_EXIST = "/pro/account/user/exist";
	public static final String URL_CHECK_VERFICATION = "/pro/account/user/code/check";//校验验证码
	public static final String REGISTER_URL = "/pro/account/register";//注册
	
	/**获取验证码**/
	public static final String GET_VERIFICATION_CODE_URL = "/pro/account/register/code";
	
	public static final String URL_FORGET_PASSWORD_STEP_ONE = "/pro/account/pwd/forget/setp1";
	public static final String URL_FORGET_PASSWORD_STEP_SECOND = "/pro/account/pwd/forget/setp2";
	
	/**
	 * initEnvironment assigns a bare host or IP here with no scheme and no port, unlike the HTTP
	 * bases. The port is kept separately in SOCKET_PORT.
	 */
	public static String SOCKETADDRESS_CHINA;
	public static final String SOCKETADDRESS_OVERSEA = "cce.appvendor.example";
	public static String SOCKET_ADRESS;

	public static final String SOCKET_HOST_NAME_1_1 = "203.0.113.10";
	public static final String SOCKET_HOST_NAME_2_1 = "203.0.113.20";
	public static final String SOCKET_HOST_NAME_3_1 = "ccc.appvendor.example";
	/**
	 * Only the environment 7 branch writes this, setting it to 10127. Switching from 7 to another
	 * environment at runtime therefore leaves 10127 in place, because no other branch resets it to
	 * 9010.
	 */
	public static int SOCKET_PORT = 9010;
	public static int Long_SOCKETPORT=8071;

	/**搜索用户**/
	public static String URL_SEARCH_USER = "/pro/account/user/search";
	/**发送关注请求**/
	public static String URL_ATTENTION_USER = "/pro/account/friend/request/v2";
	/**获取好友请求列表**/
	public static String URL_FRIEND_REQUEST = "/pro/account/friend/request/list";
	/**同意好友请求**/
	public static String URL_AGREE_REQUEST = "/pro/account/friend/agree";
	/**忽略来自朋友的关注请求**/
	public static String URL_IGNORE_REQUEST = "/pro/account/friend/ignore";
	/**获取关注列表**/
	public static String URL_FRIEND_LIST = "/pro/account/friend/list";
	/**取消关注**/
	public static String URL_CANCEL_ATTENTION = "/pro/account/friend/del";
	/**编辑关注人备注名字**/
	public static String URL_EDIT_REMARKNAME = "/pro/account/friend/remark";
	public static String AttendFriend = "/rank/attentionF.html";
	public static String RANK_FRIEND = "/rank/rankList.html";
	/**绑定设备**/
	public static String URL_BIND_DEVICE = "/pro/account/device/bind";
	/**解绑绑定设备**/
	public static String URL_UNBIND_DEVICE = "/pro/account/device/unbind";
	/**获取绑定设备列表**/
	public static String URL_DEVICE_LIST = "/pro/account/device/info";
	public static String URL_AHB_DEVICE_UPDATE_DEVICE_INFO = "/pro/account/device/update";
	public static String URL_EDIT_DEVICE_WIFI_NAME = "/pro/account/device/wifi";
	public static String URL_SELECT_DEVICE_LIST = "/pro/device/devicelist";
	/**绑定注册**/
	public static String URL_REGIST = "/pro/account/register";
	public static String URL_CREATE_MEMBER = "/pro/old/member/create"; // 新增该设备成员
	public static String URL_DELETE_MEMBER = "/pro/old/member/del"; // 移除成员
	public static String URL_SET_MAINACCOUNT = "/pro/old/member/choose"; // 选择成员账号
	/**绑定设备下载历史数据**/
	public static String URL_DOWN_HISTORY = "/pro/data/history";
	public static String URL_UPDATE_TIMEZONE = "/pro/account/timezone";
	public static String URL_REQUEST_CODE = "/pro/account/servercode";
	/**Demo数据下载**/
	public static String URL_DOWN_DEMO_DATA = "/pro/data/history/demo";
	/***检测设备最新版本号***/
	public static String URL_CHECK_UPDATE = "/pro/version/update/v2";
	public static String URL_STATISTICS_LOG = "/pro/other/log";
	/**上传头像**/
	public static String URL_UPLOAD_IMAGE = "/pro/account/user/avator";
	/**修改用户信息**/
	public static String URL_EDIT_USERINFO = "/pro/account/user/edit";
	public static String URL_EDIT_USER_INFOS = "/pro/account/user/ext";
	/**重置密码**/
	public static String URL_RESET_PWD = "/pro/account/pwd/reset";
	/**Nox版本信息上传**/
	public static String URL_UPLOAD_VERSION = "/pro/account/device/version";
	/**睡眠数据上传**/
	public static String URL_UPLOAD_HISTORY = "/pro/data/history/upload";
	/**获取多个数据**/
	public static String URL_COMPOSITE = "/pro/other/multi";
	/**获取升级日志信息**/
	public static String URL_DESCRIPTION = "/pro/other/description";
	/**反馈**/
	public static String URL_FEEDBACK = "/pro/feedback/upload";
	/**帮助文档**/
	public static String URL_ACTIVITY_TXT_INFOS = "/pro/other/description/copyinfo";
	/**概览圆环数据**/
	public static String URL_EDIT_USER_EXT_INFO = "/pro/account/user/ext/edit";
	/**警报是数据分享**/
	public static String URL_DATA_SHARE = "/pro/data/dataShare/add";
	/**呼吸异常页面详情**/
	public static String URL_DATA_EXCEPTION = "/faqs/detail.html";
	// 最后一次呼吸暂停时间戳
	public static String URL_LAST_REPORT = "/pro/data/history/lastReport";
	/**获取音乐列表**/
	public static String URL_MUSIC_LIST = "/pro/config/music";
	/**设备升级中断后请求设备的最新信息**/
	public static String URL_GET_DEVICE_NEW_VERSION = "/pro/account/device/detail";
	/**获取睡眠辅助放设置**/
	public static String URL_GET_SLEEP_CONFIG = "/pro/account/sleep/remind";
	/**获取设备的睡觉定时任务版本**/
	public static String URL_GET_DEVICE_CONFIG_INFO = "/pro/scene/config/info";
	/**上传睡眠辅助放设置**/
	public static String URL_SET_SLEEP_REMIND_CONFIG = "/pro/account/sleep/remind/replace";
	/**上传睡觉定时任务**/
	public static String URL_SET_AUTO_SLEEP = "/pro/account/sleep/timing/se/replace";
	/**上传助眠设置**/
	public static String URL_SLEEP_HELPER_SETTING = "/pro/account/sleep/aiding/replace";
	/**获取睡眠目标**/
	public static String URL_GET_SLEEP_TARGET = "/pro/account/user/ext";
	/**上传睡眠目标**/
	public static String URL_SLEEP_TARGET = "/pro/account/user/ext/edit";
	public static String URL_SET_AUTO_START_CONFIG = "/pro/scene/config/reston";
	/**智能闹钟**/
	public static String URL_EDIT_SMARTCLOCK = "/pro/account/sleep/clock/repalce";
	public static String URL_DELETE_SMARTCLOCK = "/pro/account/sleep/clock/del";

	public static String URL_ACCOUNT_EXIST = "/pro/account/user/exist";
	public static String URL_ACCOUNT_UNBIND = "/pro/account/user/unbind";
	public static String URL_ACCOUNT_BIND_STEP1 = "/pro/account/user/bind/step1";
	public static String URL_ACCOUNT_BIND_STEP2 = "/pro/account/user/bind/step2";
	public static String URL_ACCOUNT_THIRD_BIND = "/pro/account/third/bind";
	public static String URL_ACCOUNT_THIRD_UNBIND = "/pro/account/third/unbind";
	public static String URL_LOGIN = "/pro/account/newLogin";
	public static String URL_THIRD_PART_LOGIN = "/pro/account/third/newLogin";//社交平台登录-新版本

	/** 帮助中心 **/
	public static String URL_HELP_CENTER = "/faqs/index.html";
	public static String URL_SHARE_IMG = "/resource/image/07/807/1520236325085sfac.png";
	/** 教程 **/
	public static String URL_TUTORIAL_SUMMARY = "/appvendor-discovery/tutorial/summary";
	public static String URL_TUTORIAL_SUMMARY2 = "/appvendor-discovery/tutorial/summary2";
	public static String URL_TUTORIAL_DETAIL = "/appvendor-discovery/tutorial/detail";
	public static String URL_TUTORIAL_DETAIL2 = "/appvendor-discovery/tutorial/detail2";
	/** 音乐专辑列表 **/
	public static String URL_MUSIC_ALBUM_CHANNEL_MUSIC = "/appvendor-discovery/musicAlbum/channelMusic";// 音乐专辑列表（包括渠道查询）
	/** 用户AD **/
	public static String URL_GET_USER_AD = "/pro/account/channel/ad";

	/** sleep theme **/
	public static String SCENE_BANNER = "/pro/other/banner";

	public static String URL_FORGET_PWD = "/pro/account/pwd/forget";
	public static String URL_ACTIVATE = "/pro/account/activate/send";
	public static String URL_BIND_PLATFORM_ACCOUNT = "/pro/account/third/bind";
	/** 用户协议 **/
	public static String URL_USER_LICENCE = "/other/terms.html";
	/** 获取lite即拍即测地址 **/
	public static String URL_PHOTO_LITE = "http://webapi.appvendor.example/webapi";

	// ////////////////////////////////——NOX2配置信息接口
	/** 获取设备手势配置 **/
	public static final String NOX2_GESTURE_INFO_GET_V2 = "/pro/config/device/setting/info/v2";
	/** 设置设备手势配置 **/
	public static final String NOX2_GESTURE_INFO_SET = "/pro/config/device/setting/update";
	public static final int NOX2_WIFI_TCP_PORT = 56789;
	public static final String NOX2_WIFI_UDP_IP = "224.0.1.2";
	public static final int NOX2_WIFI_UDP_PORT = 60000;
	
	public static String Bind_BRAND_USER = "/pro/brand/userBindBrand";
	
	public static String URL_CONFIG_NOX_SLEEPHELPER = "/pro/scene/config/nox";
	
	/** 售卖产品列表 **/
	public static String URL_GET_BRAND = "/pro/brand/getBrand";
	//mobile product
	public static String GET_CATEGORY_DEVICELIST = "/pro/brand/getCategoryDeviceList";

	/**
	 * Holds the same path as URL_DEVICE_LIST, but this copy is final and the other can be
	 * reassigned.
	 */
	public static final String DEVICE_LIST_URL = "/pro/account/device/info";

	// 日记
	public static String URL_GET_MESSAGE_LIST = "/pro/message/list";
	/**
	 * 获取日记 DiaryItem
	 */
	public static String DOWNLOAD_Remark_URL = "/pro/data/remark";
	/**
	 * 上传Diary
	 */
	public static String UPLOAD_Remark_URL = "/pro/data/remark/upload";
	/**
	 * 下载睡眠历史数量
	 */
	public static String DOWNLOAD_HISTORYCOUNT = "/pro/data/history/count";
	/**
	 * 下载睡眠数据之前 先下载该数据
	 */
	public static String DOWNLOAD_ADVICECOMMENT = "/pro/data/advicecomment/v2";

    public static String DOWNLOAD_ADVICECOMMENT_V3 = "/pro/data/advicecomment/v3";

	public static String URL_GET_LAST_NOX_INFO = "/pro/account/device/last";

	/**
	 * Holds the same path as URL_DATA_EXCEPTION.
	 */
	public static String URL_SPECIAL_SCENE = "/faqs/detail.html";

	// start 精油机
	/**精油机AD**/
	public static String URL_AROMA_SUPPLIER_H5 = "/pro/commodity/commodityList";
    public static String URL_AROMA_TIMER_ADD = "/pro/device/aromaOpenSetting/insert";
    public static String URL_AROMA_TIMER_OPEN_LIST = "/pro/device/aromaOpenSetting";
    public static String URL_AROMA_TIMER_UPDATE = "/pro/device/aromaOpenSetting/update";
    public static String URL_AROMA_DELETE = "/pro/device/aromaOpenSetting/del";
    // end 精油机
	
	
	public static final String SLEEP_AID_CONFIG = "/pro/scene/device/config";

	/**
	 * These seven discovery fields hold full URLs, unlike the bare paths above. They are built
	 * from SERVER_DISCOVERY_HOST in the static block and again in resetDiscoveryUrl, and they go
	 * stale if that host changes without a call to it.
	 */
	public static String MUSIC_RECOMMEND_URL;
	public static String MUSIC_COLLECT_URL;//音乐点播列表
	public static String MUSIC_COLLECTIONS_URL;//音乐收藏列表
	public static String MUSIC_REMOVE_COLLECTION; //取消收藏
	
	public static String URL_DISCOVERY_BANNER_AD; //发现BANNER广告页
	public static String URL_DISCOVERY_NEWS; //发现资讯列表
	public static String URL_DISCOVERY_RECOMMEND_GOODS; //发现商品推荐列表
	
	//音乐灯接口
	public static String URL_SCENE_MUSIC_ALBUM = "/appvendor-discovery/musicAlbum/albumsPtoB";//音乐灯专辑列表,AB型
		
	/**
	 * Holds the same path as URL_CONFIG_NOX_SLEEPHELPER.
	 */
	public static String URL_SCENE_CONFIG_NOX = "/pro/scene/config/nox";
	public static String URL_SCENE_CONFIG_NOXSA = "/pro/scene/config/aroma";
	public static String URL_SCENE_CONFIG_MILKY = "/pro/scene/config/milky";
	public static String URL_SCENE_CONFIG_PHONE = "/pro/scene/config/mobile";
	
	public static String URL_SLEEP_THEME_ALBUM_LIST = "/appvendor-discovery/musicAlbum/albums"; //一日一设推荐专辑列表
	public static String URL_SLEEP_THEME_ALBUM_LIST2 = "/appvendor-discovery/musicAlbum/albums2"; //一日一设推荐专辑列表
	public static String URL_SLEEP_THEME_UPDATE_SELECTED_ALBUM = "/appvendor-discovery/musicAlbum/updateSelectedAlbum"; //已更换专辑时调用
	public static String URL_SLEEP_THEME_UPDATE_LOCAL_MUSIC = "/appvendor-discovery/musicAlbum/localMusic";
	
	public static String URL_SCENE_ALARM_ADD = "/pro/scene/clock/add";
	public static String URL_SCENE_ALARM_GET = "/pro/scene/clock/get";
	public static String URL_SCENE_ALARM_UPDATE = "/pro/scene/clock/update";
	public static String URL_SCENE_ALARM_DEL = "/pro/scene/clock/del";
	public static String URL_SCENE_UPDATE = "/pro/scene/update";
	public static String URL_SCENE_INFO = "/pro/scene/info";
	/**
	 * Holds the same path as the final SLEEP_AID_CONFIG.
	 */
	public static String URL_SCENE_DEVICE_CONFIG = "/pro/scene/device/config";

	public static String URL_SMALL_NIGHT_LIGHT_UPDATA = "/pro/scene/nightlight/update";
	public static String URL_SMALL_NIGHT_LIGHT_GET = "/pro/scene/nightlight/get";

	static {
		// Reads the saved environment and uses SleepConfig.PACKAGE_ENVIRONMENT when none was
		// stored. The class is loaded on first access and this line goes through
		// getInstance().mSp, so that first access must come after the application instance and its
		// preferences exist.
		int sp_environment = SleepaceApplication.getInstance().mSp.getInt("sp_key_environment", SleepConfig.PACKAGE_ENVIRONMENT);
		initEnvironment(sp_environment);
		SERVER_HOST = SERVER_HOST_CHINA;
		HTML5_WEB = HTIM5_WEB_CHINA;
		SOCKET_ADRESS = SOCKETADDRESS_CHINA;
		MUSIC_RECOMMEND_URL = SERVER_DISCOVERY_HOST + "/appvendor-discovery/music/recommends";
		MUSIC_COLLECT_URL = SERVER_DISCOVERY_HOST + "/appvendor-discovery/music/collection";
		MUSIC_COLLECTIONS_URL = SERVER_DISCOVERY_HOST + "/appvendor-discovery/music/collections";
		MUSIC_REMOVE_COLLECTION  = SERVER_DISCOVERY_HOST + "/appvendor-discovery/music/removeCollection";
		URL_DISCOVERY_BANNER_AD = SERVER_DISCOVERY_HOST + "/appvendor-discovery/discovery/slide/info";
		URL_DISCOVERY_NEWS = SERVER_DISCOVERY_HOST + "/appvendor-discovery/discovery/article/index";
		URL_DISCOVERY_RECOMMEND_GOODS = SERVER_DISCOVERY_HOST + "/appvendor-discovery/discovery/slide/products";
	}

	/**
	 * Switches all host-dependent fields to the given environment and saves the choice. Any field
	 * that a branch does not assign keeps the value it had before the call.
	 */
	public static void initEnvironment(int environment){
		LogUtil.log("initEnvironment:" + environment);
		// commit() writes synchronously, so the number is saved before the branches below run, and
		// the static block reads it back on the next process start.
		SleepaceApplication.getInstance().mSp.edit().putInt("sp_key_environment", environment).commit();
		SleepConfig.PACKAGE_ENVIRONMENT = environment;
		// Logging is off for environments 3 and 5 and on for every other number; for example, 2
		// gives true and 5 gives false.
		LogUtil.logEnable = SleepConfig.PACKAGE_ENVIRONMENT != 3 && SleepConfig.PACKAGE_ENVIRONMENT != 5;
		if (SleepConfig.PACKAGE_ENVIRONMENT == 1) {
			SERVER_DISCOVERY_HOST = "http://" + DISCOVERY_HOST_NAME_1_6;
			HTIM5_WEB_CHINA = "http://" + HTML5_HOST_NAME_1_5;
			SERVER_HOST_CHINA = "http://" + SERVER_HOST_NAME_1_4;
			SOCKETADDRESS_CHINA = SOCKET_HOST_NAME_1_1;
			SOUNDLIGHT_HOST = "http://" + SOUNDLIGHT_HOST_NAME_1_2;
			GUIDE_VIDEO_H5 = "http://" + GUIDE_VIDEO_HOST_NAME_1_3 + "/streamMedia/index.html";
			REPORT_BASE_URL = "http://203.0.113.10:96/pages/";
		} else if (SleepConfig.PACKAGE_ENVIRONMENT == 2) {
			// Environment 2 uses https for the API, discovery, HTML5 and sound-light hosts, but
			// plain http for the guide video and report pages.
			SOUNDLIGHT_HOST = "https://" + SOUNDLIGHT_HOST_NAME_2_2;
			SERVER_DISCOVERY_HOST = "https://" + DISCOVERY_HOST_NAME_2_6;
			HTIM5_WEB_CHINA = "https://" + HTML5_HOST_NAME_2_5;
			SERVER_HOST_CHINA = "https://" + SERVER_HOST_NAME_2_4;
			SOCKETADDRESS_CHINA = SOCKET_HOST_NAME_2_1;
			GUIDE_VIDEO_H5 = "http://" + GUIDE_VIDEO_HOST_NAME_2_3 + "/streamMedia/index.html";
			REPORT_BASE_URL = "http://report.test.appvendor.example/pages/";
		} else if (SleepConfig.PACKAGE_ENVIRONMENT == 3) {
			// Environment 3 writes exactly the same values as the default branch below.
			// Environment 5, and any number other than 1, 2, 4 and 7, falls into that default.
			SERVER_DISCOVERY_HOST = "https://partner.discovery.appvendor.example";
			HTIM5_WEB_CHINA = "https://partner.apph5.appvendor.example";
			SERVER_HOST_CHINA = "https://partner.webapi.appvendor.example";
			SOCKETADDRESS_CHINA = "203.0.113.30";
			SOUNDLIGHT_HOST = "https://partner.discovery.appvendor.example";
			GUIDE_VIDEO_H5 = "http://" + GUIDE_VIDEO_HOST_NAME_3_3 + "/streamMedia/index.html";
			REPORT_BASE_URL = "https://partnerh5report.appvendor-intl.example/pages/"; // the pages are joined to it
		}  else if (SleepConfig.PACKAGE_ENVIRONMENT == 4) {
			// Environment 4 sets only the four base hosts. SOUNDLIGHT_HOST, GUIDE_VIDEO_H5 and
			// REPORT_BASE_URL keep whatever an earlier call left in them, or null on the first
			// call.
			SERVER_DISCOVERY_HOST = "http://192.168.1.199:9080";
			HTIM5_WEB_CHINA = "http://192.168.1.100:81";
			SERVER_HOST_CHINA = "http://192.168.1.199:9080";
			SOCKETADDRESS_CHINA = "192.168.1.199";
		}else if (SleepConfig.PACKAGE_ENVIRONMENT == 7) {
			// Environment 7 matches environment 2 except for two things: the API and HTML5 bases
			// share one host, and the socket port becomes 10127.
			SOUNDLIGHT_HOST = "https://" + SOUNDLIGHT_HOST_NAME_2_2;
			SERVER_DISCOVERY_HOST = "https://" + DISCOVERY_HOST_NAME_2_6;
			HTIM5_WEB_CHINA = "https://" + "webapitest3.appvendor-intl.example";
			SERVER_HOST_CHINA = "https://" + "webapitest3.appvendor-intl.example";
			SOCKETADDRESS_CHINA = SOCKET_HOST_NAME_2_1;
			GUIDE_VIDEO_H5 = "http://" + GUIDE_VIDEO_HOST_NAME_2_3 + "/streamMedia/index.html";
			REPORT_BASE_URL = "http://report.test.appvendor.example/pages/";
			SOCKET_PORT = 10127;
		} else {
			SERVER_DISCOVERY_HOST = "https://partner.discovery.appvendor.example";
			HTIM5_WEB_CHINA = "https://partner.apph5.appvendor.example";
			SERVER_HOST_CHINA = "https://partner.webapi.appvendor.example";
			SOCKETADDRESS_CHINA = "203.0.113.30";
			SOUNDLIGHT_HOST = "https://partner.discovery.appvendor.example";
			GUIDE_VIDEO_H5 = "http://" + GUIDE_VIDEO_HOST_NAME_3_3 + "/streamMedia/index.html";
			REPORT_BASE_URL = "https://partnerh5report.appvendor-intl.example/pages/"; // the pages are joined to it
		}
		// Copies the chosen China values into the active fields. Without these three lines a
		// switch would only change the *_CHINA fields, and the active bases would keep their old
		// values.
		SERVER_HOST = SERVER_HOST_CHINA;
		HTML5_WEB = HTIM5_WEB_CHINA;
		SOCKET_ADRESS = SOCKETADDRESS_CHINA;

		LogUtil.log("切换环境：" + environment + "----host:" + SERVER_HOST);
		// This call must come after SERVER_DISCOVERY_HOST is assigned above, because the discovery
		// URLs are built from its new value.
		resetDiscoveryUrl();
	}

	/**
	 * initEnvironment always sets SERVER_HOST equal to SERVER_HOST_CHINA, so this returns true
	 * until SERVER_HOST is reassigned to another string, such as SERVER_HOST_OVERSEA. It throws a
	 * NullPointerException if SERVER_HOST_CHINA is null, though every branch of initEnvironment
	 * assigns it.
	 */
	public static boolean isChineseServer() {
		return SERVER_HOST_CHINA.equals(SERVER_HOST);
	}
	
	public static void resetDiscoveryUrl() {
		MUSIC_RECOMMEND_URL = SERVER_DISCOVERY_HOST + "/appvendor-discovery/music/recommends";
		MUSIC_COLLECT_URL = SERVER_DISCOVERY_HOST + "/appvendor-discovery/music/collection";
		MUSIC_COLLECTIONS_URL = SERVER_DISCOVERY_HOST + "/appvendor-discovery/music/collections";
		MUSIC_REMOVE_COLLECTION  = SERVER_DISCOVERY_HOST + "/appvendor-discovery/music/removeCollection";
		URL_DISCOVERY_BANNER_AD = SERVER_DISCOVERY_HOST + "/appvendor-discovery/discovery/slide/info";
		URL_DISCOVERY_NEWS = SERVER_DISCOVERY_HOST + "/appvendor-discovery/discovery/article/index";
		URL_DISCOVERY_RECOMMEND_GOODS = SERVER_DISCOVERY_HOST + "/appvendor-discovery/discovery/slide/products";
		// URL_CONFIG_FLOW_APP is declared after the static block. During class loading its own
		// initializer therefore runs after this assignment and stores the same string again.
		URL_CONFIG_FLOW_APP = "/pro/flow/configFlowApp/newGet";
	}

	/** 运营日志错误错误 **/
	public static final String Upload_Err_log = "http://logstats.appvendor.example/log-service/z1/log-error.do";
	/** 用户行为追踪日志 **/
	public static final String URL_TraceLog = "http://logstats.appvendor.example/log-service/z1/log-op.do";
	/**
	 * These log URLs are absolute and fixed, so initEnvironment does not switch them when the
	 * environment changes.
	 */
	public static final String URL_TraceLog_Test = "http://203.0.113.10:8060/log-service/z1/log-op.do";

	// 流量-配置流量接口
	public static String URL_CONFIG_FLOW_APP = "/pro/flow/configFlowApp/newGet";
	
}
