/*
 * Converts and formats sleep-app values: scores become levels, strings and colors, Celsius becomes
 * Fahrenheit, week-repeat flags are packed and unpacked, and alarm times become labels. It maps
 * numeric device-type codes to icons, names and help pages, and it drives lamp colors through
 * INoxManager by turning a wheel angle or slider progress into signed RGB bytes. CommonLoginMethod
 * posts the credentials through NetUtils, then fetches and caches user, member, device, scene,
 * reminder, advert and report data into GlobalInfo, SleepaceApplication and SharedPreferences via
 * SPUtils. Several method pairs share preference keys and must change together:
 * putLocalSleepMusic/getLocalSleepMusic, reSaveDescURL/getDescUrl, saveWebTextInfos/getTextByKey,
 * and getSleepAidDeviceConfig with its local reader. The remaining helpers cover wheel pickers,
 * status-bar padding, popup banners, WebView launching, CPU architecture probes and checks for
 * specific device models.
 */
package com.renledex.xiangshui.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.db.ParseDescription;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AHBMattressManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLightingSceneConfig;
import com.renledex.xiangshui.devices.activitys.mattress_base.AHBDevice;
import com.renledex.xiangshui.reports.bean.DataBean;
import com.renledex.xiangshui.reports.util.ReportGraphsUtils;
import com.renledex.xiangshui.reports.view.graphview.GraphView;
import com.renledex.xiangshui.scenes.bean.InterpretationURLBean;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.utils.LoginUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepUtil {

	private static final String TAG = SleepUtil.class.getSimpleName();

	// 睡眠状态
	public static final int WAKE = 0;
	public static final int LIGHTSleep = 1;
	public static final int REMSleep = 2;
	public static final int DeepSleep = 3;

	public static final int SLEEP_POINT = 1;
	public static final int AWAKE_POINT = 2;

	// 睡眠等级
	public static final int BAD = 1;
	public static final int GENEAL = 2;
	public static final int GOOD = 3;
	public static final int SUPPER = 4;

	// 灯光类型
	public static final int SINGLE_LIGHT = 10;
	public static final int SLEEP_HELP_LIGHT = 80;
	public static final int COLORFULE_LIGHT = 99;

	public static final int MSG_WORK_MODE = 4;
	public static final int MSG_LIGHT_ONOFF = 6;

	// 设备连接状态
	public static final int STATUS_DEVICE_CONNECTED = 0;
	public static final int STATUS_DEVICE_DISCONNECTED = 1;
	public static final int STATUS_DEVICE_CONNECTING = 2;
	public static final int STATUS_DEVICE_BLE_UNCONNECT = 3;
	public static final int STATUS_WIFI_UNCONNECT = 5;
	public static final int STATUS_DEVICE_NET_UNCONNECT = 7;

	// 内容跳转类型
	public static final int CONN_NO_JUMP = 1;
	public static final int CONN_PURE_TXT = 2;
	public static final int CONN_APP_TITLE = 3;
	public static final int CONN_USE_APP_BACK_TITLE = 4;
	public static final int CONN_HOLD = 5;
	public static final int CONN_OUTSIDE_LINK = 6;

	// 替换应用名的占位符
	private static final String APP_NAME_PLACE_HOLDER = "[%%Sleepace%%]";
	/**
	 * The two placeholders differ only in doubled versus single percent signs, and neither
	 * contains the other, so appNamePlaceHolder and singleAppNamePlaceHolder each replace only
	 * their own form.
	 */
	private static final String SINGLEAPP_NAME_PLACE_HOLDER = "[%Sleepace%]";

	// 小时滚轮跨越12点时切换上下午
	public static void ScrollAPM(int value, int oldValue, int newValue,
			WheelView wv_am, changeTime listner) {
		// Each matched combination of value, old and new positions sets the AM/PM wheel to item 0
		// and calls changeTime(true), or sets item 1 and calls changeTime(false); a combination
		// not listed leaves both the wheel and the listener untouched. For example, value 11 with
		// oldValue 12 and newValue 1 selects item 0, while the same case with newValue 0 selects
		// item 1. Each case accepts two alternative oldValues (12 or 0, 1 or 13, 11 or 23).
		if (value == 11 && (oldValue == 12 || oldValue == 0) && newValue == 1) {
			wv_am.setCurrentItem(0);
			listner.changeTime(true);
		} else if (value == 11 && (oldValue == 12 || oldValue == 0)
				&& newValue == 0) {
			wv_am.setCurrentItem(1);
			listner.changeTime(false);
		} else if (value == 1 && (oldValue == 12 || oldValue == 0)
				&& newValue == 0) {
			wv_am.setCurrentItem(0);
			listner.changeTime(true);
		} else if (value == 1 && (oldValue == 12 || oldValue == 0)
				&& newValue == 1) {
			wv_am.setCurrentItem(1);
			listner.changeTime(false);
		} else if (value == 12 && (oldValue == 1 || oldValue == 13)
				&& newValue == 0) {
			wv_am.setCurrentItem(0);
			listner.changeTime(true);
		} else if (value == 12 && (oldValue == 1 || oldValue == 13)
				&& newValue == 1) {
			wv_am.setCurrentItem(1);
			listner.changeTime(false);
		} else if (value == 12 && (oldValue == 11 || oldValue == 23)
				&& newValue == 0) {
			// With value 12 and oldValue 11 or 23 the mapping is the reverse of the oldValue 1 or
			// 13 cases just above: newValue 0 selects item 1 and newValue 1 selects item 0.
			wv_am.setCurrentItem(1);
			listner.changeTime(false);
		} else if (value == 12 && (oldValue == 11 || oldValue == 23)
				&& newValue == 1) {
			wv_am.setCurrentItem(0);
			listner.changeTime(true);
		}
	}

	/**
	 * 归位wheelview
	 * 
	 * @param wvHour
	 * @param wvMinute
	 * @param wvAPM
	 * @param is24
	 *            是否24小时
	 * @param onHourItemSelectedListener
	 * @param onMiniteItemSelectedListener
	 * @param onAmPmItemSelectedListener
	 */
	public static void moveToTarget(WheelView wvHour, WheelView wvMinute,
			WheelView wvAPM, boolean is24,
			OnItemSelectedListener onHourItemSelectedListener,
			OnItemSelectedListener onMiniteItemSelectedListener,
			OnItemSelectedListener onAmPmItemSelectedListener) {
		// Setting each wheel to its own current item snaps it onto that item, and the matching
		// listener is then called with the settled index, so callers get the same callback as for
		// a user selection. Each listener is required whenever its wheel is non-null, because it
		// is called without a null check.
		if (wvMinute != null) {
			wvMinute.setCurrentItem(wvMinute.getCurrentItem());
			onMiniteItemSelectedListener.onItemSelected(wvMinute
					.getCurrentItem());
			wvMinute.clearAnimation();
		}
		if (wvHour != null) {
			wvHour.clearAnimation();

			// In 12-hour mode the hour wheel is moved one item back from its current position
			// before the listener reads the index; for example, item 5 becomes item 4. In 24-hour
			// mode the item is kept as it is.
			if (is24) {
				wvHour.setCurrentItem(wvHour.getCurrentItem());
			} else {
				wvHour.setCurrentItem(wvHour.getCurrentItem() - 1);
			}
			onHourItemSelectedListener.onItemSelected(wvHour.getCurrentItem());
		}
		if (wvAPM != null && !is24) {
			// Only an AM/PM index of exactly 10000 maps to item 0; every other index, including 0
			// itself, maps to item 1. In 24-hour mode the AM/PM wheel is not touched.
			if (wvAPM.getCurrentItem() == 10000) {
				wvAPM.setCurrentItem(0);
			} else {
				wvAPM.setCurrentItem(1);
			}
			onAmPmItemSelectedListener.onItemSelected(wvAPM.getCurrentItem());
			wvAPM.clearAnimation();
		}
	}

	/**
	 * Configures the three time wheels in one pass. The minute wheel gets a cyclic 0–59 adapter
	 * and the AM/PM wheel a non-cyclic adapter built from the application's getAPM array. The hour
	 * wheel gets only styling and a listener, so its adapter must be set elsewhere before use.
	 * TimeUtill.HourIs24 decides whether the AM/PM wheel is shown and which scroll rates apply.
	 */
	private void initWheelView(WheelView wvHour, WheelView wvMinute,
			WheelView wvAPM, boolean is24,
			OnItemSelectedListener onHourItemSelectedListener,
			OnItemSelectedListener onMiniteItemSelectedListener,
			OnItemSelectedListener onAmPmItemSelectedListener) {
		int[] data = SleepaceApplication.getInstance().getAPM();
		boolean Hour24 = TimeUtill.HourIs24();
		wvHour.setTextSize(20);
		wvHour.setCyclic(true);
		wvHour.setOnItemSelectedListener(onHourItemSelectedListener);

		wvMinute.setAdapter(new NumericWheelAdapter(0, 59));
		wvMinute.setTextSize(20);
		wvMinute.setCyclic(true);
		wvMinute.setOnItemSelectedListener(onMiniteItemSelectedListener);

		wvAPM.setAdapter(new NumericWheelAdapter(data, 0));
		wvAPM.setTextSize(20);
		wvAPM.setCyclic(false);
		wvAPM.setOnItemSelectedListener(onAmPmItemSelectedListener);

		// In 24-hour mode the hour and minute rates are 1.25 and 0.5 and the AM/PM wheel is
		// removed from layout with GONE. In 12-hour mode the rates are 1.5, 1.0 and 0.5 for hour,
		// minute and AM/PM.
		if (Hour24) {
			wvHour.setRate(1.25f);
			wvMinute.setRate(0.5f);
			wvAPM.setVisibility(View.GONE);
		} else {
			wvHour.setRate(1.5f);
			wvMinute.setRate(1.0f);
			wvAPM.setRate(0.5f);
			wvAPM.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否简体中文
	 * 
	 * @return
	 */
	public static boolean isSimpleChinese() {
		// The result is fixed at true whatever the device locale is, so every check through this
		// method takes its simplified-Chinese path.
		return true;
	}

	/**
	 * 获取当前语言
	 * 
	 * @return
	 */
	public static String getLanguage() {
		// Returns the string held in LanguageUtil.languageAssign rather than reading the system
		// locale, so the result changes only when that field is assigned.
		return LanguageUtil.languageAssign;
	}

	/**
	 * 获取地区
	 * 
	 * @return
	 */
	public static String getCountry(Context context) {
		// Reads the region from the context's current resource configuration; a locale with no
		// region part gives an empty string.
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		return config.locale.getCountry();
	}

	/**
	 * 判断睡眠时长（秒）是否达到夜间睡眠（不少于3小时）
	 */
	public static boolean judgeNight(int sleepTime) {
		// 3 * 60 * 60 is 10800 seconds, so a 10800-second record counts as a night and a
		// 10799-second one does not.
		if (sleepTime >= 3 * 60 * 60)
			return true;
		else {
			return false;
		}
	}

	/**
	 * 从用户列表中删除某一用户
	 * 
	 * @param memberId
	 */
	public static void delMember(int memberId) {
		// Removes only the first member whose user id matches. The break right after remove stops
		// the enhanced for loop from moving on over the list it just changed, which would
		// otherwise throw ConcurrentModificationException on the standard list types. When nothing
		// matches, GlobalInfo.members is left unchanged.
		for (User m : GlobalInfo.members) {
			if (m.getUserId() == memberId) {
				GlobalInfo.members.remove(m);
				break;
			}
		}
	}

	/**
	 * 获取jsonarray数组String
	 * 
	 * @param users
	 * @return
	 */
	public static String getUsersJsonArrayString(ArrayList<User> users) {
		// Builds the JSON array text by hand from each user's getJsonString, joined with commas. A
		// null or empty list yields an empty string, not "[]", so readers of the result must
		// handle both forms.
		StringBuilder sb = new StringBuilder();
		int count = users == null ? 0 : users.size();
		if (count > 0) {
			sb.append("[");
			for (int i = 0; i < count; i++) {
				sb.append(users.get(i).getJsonString());
				if (i < (count - 1)) {
					sb.append(",");
				}
			}
			sb.append("]");
		}
		return sb.toString();
	}

	/**
	 * 获取比对等级
	 * 
	 * @return
	 */
	public static int getSleepLevel(int sleepScore) {
		// Maps a score onto the level constants: 90 and above gives 4 (SUPPER), 80–89 gives 3
		// (GOOD), 60–79 gives 2 (GENEAL), and anything below 60, negatives included, gives 1
		// (BAD). For example, 85 returns 3.
		int currentSleepLevel = 1;
		if (sleepScore >= 90) {
			currentSleepLevel = 4;
		} else if (sleepScore >= 80) {
			currentSleepLevel = 3;
		} else if (sleepScore >= 60) {
			currentSleepLevel = 2;
		} else {
			currentSleepLevel = 1;
		}
		return currentSleepLevel;
	}

	/**
	 * Stores the id string under a key made of albumId, the literal local_music_ and musicFrom;
	 * albumId 7 with musicFrom 2 gives 7local_music_2. getLocalSleepMusic builds the same key, so
	 * the two must change together. commit writes synchronously on the calling thread.
	 */
	public static void putLocalSleepMusic(int musicFrom, String ids,
			long albumId) {
		SleepaceApplication app = SleepaceApplication.getInstance();
		SharedPreferences sp = app.mSp;
		sp.edit()
				.putString(albumId + "local_music_" + musicFrom, ids).commit();
	}

	/**
	 * Reads the string saved by putLocalSleepMusic, with an empty string when nothing was stored,
	 * and passes it with alarmRingMusicId to JsonParser.parseSleepMusic, which builds the returned
	 * list.
	 */
	public static ArrayList<SleepMusic> getLocalSleepMusic(int musicFrom,
			byte alarmRingMusicId, long albumId) {
		SleepaceApplication app = SleepaceApplication.getInstance();
		SharedPreferences sp = app.mSp;
		String localMusicJson = sp.getString(
				albumId + "local_music_" + musicFrom, "");

		ArrayList<SleepMusic> list = JsonParser.parseSleepMusic(
				alarmRingMusicId, localMusicJson);

		return list;
	}

	/**
	 * 解析short数组json字符串
	 * 
	 * @param array
	 * @param list
	 * @return
	 */
	public static List<Short> parseShortArray(String array, List<Short> list) {
		// The caller's list is cleared first, filled in place and returned. Null, empty or
		// malformed JSON leaves it empty. Entries that are not numbers become 0 through optInt
		// before the cast, and values outside the short range wrap, so 40000 becomes -25536.
		list.clear();
		JSONArray ja = null;
		try {
			if (!TextUtils.isEmpty(array)) {
				ja = new JSONArray(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int count = ja == null ? 0 : ja.length();
		for (int i = 0; i < count; i++) {
			list.add((short) ja.optInt(i));
		}
		return list;
	}

	/**
	 * 判断app是否在运行状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppRunning(Context context) {
		// Asks ActivityManager for up to 100 running tasks and returns true if any task has both
		// its top and its base activity in this package. getRunningTasks is deprecated and on
		// newer Android versions returns only the caller's own tasks.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		boolean isAppRunning = false;

		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(
					context.getPackageName())
					&& info.baseActivity.getPackageName().equals(
							context.getPackageName())) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

	/**
	 * 将int数组转换成byte数组
	 * 
	 * @param values
	 * @return
	 */
	public static byte[] int2ByteArray(int[] values) {
		// Each int keeps only its low 8 bits: 300 becomes 44 and 255 becomes -1. The output has
		// the same length as the input, and a null array throws NullPointerException.
		byte[] array = new byte[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = (byte) values[i];
		}
		return array;
	}

	/**
	 * 转为short数组
	 * 
	 * @param values
	 * @return
	 */
	public static short[] int2ShortArray(int[] values) {
		// Keeps the low 16 bits of each value: 70000 becomes 4464 and 65535 becomes -1.
		short[] array = new short[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = (short) values[i];
		}
		return array;
	}

	/**
	 * Keeps the low 16 bits as an unsigned char code: -1 becomes the char with code 65535 and 65
	 * becomes 'A'.
	 */
	public static char[] int2CharArray(int[] values) {
		char[] array = new char[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = (char) values[i];
		}
		return array;
	}

	/**
	 * 获取webview显示内容(带文本颜色）
	 * 
	 * @param content
	 * @param textSize
	 * @param textColor
	 * @return
	 */
	public static String getWebViewContent(String content, int textSize,
			int textColor, int alpha) {
		// Integer.toHexString drops leading zeros, and substring(2) removes the first two hex
		// digits. For an opaque color such as 0xFF777777 those digits are the alpha byte, which
		// leaves 777777. alpha is a percentage, so 80 becomes CSS opacity 0.8, and the text size
		// is written in px.
		String color = "#" + Integer.toHexString(textColor).substring(2);//将颜色装换成#777777的格式
		float opacity = alpha / 100.0f;
		String result = "";
		result = "<html><head></head>" + "<body style=\"text-align:justify;"
				+ "color:" + color + ";" + "opacity" + ":" + opacity + ";"
				+ "font-family:"  + "sans-serif-light"
				+ ";font-size:" + textSize + "px;\">" + content
				+ "</body></html>";
		return result;
	}

	/**
	 * 设置webview的显示内容
	 */
	public static void setWebviewContent(String content, int mInfoColor,
			int alpha, WebView webview) {
		// Uses the same HTML wrapper as getWebViewContent but fixes the font size at 18px, then
		// loads the result into the WebView with an empty base URL, text/html and utf-8.
		String color = "#" + Integer.toHexString(mInfoColor).substring(2);//将颜色装换成#777777的格式
		float opacity = alpha / 100.0f;
		String result = "";
		result = "<html><head></head>" + "<body style=\"text-align:justify;"
				+ "color:" + color + ";" + "opacity" + ":" + opacity + ";"
				+ "font-family:" + "sans-serif-light"
				+ ";font-size:18px;\">" + content + "</body></html>";
		webview.loadDataWithBaseURL("", result, "text/html", "utf-8", "");

	}

	/**
	 * 替换字段
	 * 
	 * @param content
	 * @param replaceStrMap
	 * @return
	 */
	public static String setReplaceStr(String content,
			Map<String, String> replaceStrMap) {
		// Applies each key–value pair of the map as a literal (non-regex) replace, one after
		// another. A value that contains another key can therefore be replaced again, depending on
		// the map's iteration order. A null map returns content unchanged; a null content with a
		// non-empty map throws.
		String newContent = content;
		if (replaceStrMap != null) {
			Iterator<String> it = replaceStrMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = replaceStrMap.get(key);
				newContent = newContent.replace(key, value);
			}
		}

		return newContent;
	}

	/**
	 * 获取温度单位（当前用的，不是要切换成的单位）
	 * 
	 * @return 0:摄氏度C 1:华氏°F
	 */
	public static int getTempUnit() {
		// Reads the per-user unit through SPUtils.getWithUserId and falls back to 1 (Fahrenheit
		// per the javadoc) when nothing has been saved; CommonLoginMethod writes this key at
		// login.
		return SPUtils.getWithUserId("the_temperature_unit", 1);
	}

	/**
	 * 温度转换（设备传过来的摄氏度转华氏度）
	 *
	 * @param c 摄氏温度
	 * @return 华氏温度
	 */
	public static float eTempC2eTempF(float c) {
		// Applies F = 32 + 1.8 × C, then rounds half-up to one decimal with BigDecimal. For
		// example, 25 gives 77.0, and 36.6 gives about 97.88, which is returned as 97.9.
		float f = 32 + 1.8f * c;
		BigDecimal bigf = new BigDecimal(f);
		BigDecimal bgf = bigf.setScale(1, BigDecimal.ROUND_HALF_UP);
		return bgf.floatValue();
	}

	/**
	 * 按比例再加一格求最大值
	 * 
	 * @param min
	 * @param max
	 * @param count
	 * @return
	 */
	public static int getGraphMaxValue(int min, int max, int count) {
		// Adds two extra steps above the range. With min 10, max 55 and count 5: 45 / 5 + 2 = 11
		// steps of 5, giving 65. When max is below min the step count can fall to zero or less,
		// and the result is then raised to min + count; min 10, max 0, count 5 gives 15. A count
		// of 0 throws ArithmeticException.
		int value = (max - min) / count + 2;
		int result = min + value * count;
		if (result - min < count) {
			result = min + count;
		}
		return result;
	}

	/**
	 * Rounds max up to the next multiple of count: max 23 with count 5 gives 25. An exact multiple
	 * still rises by a full step, so 25 gives 30. Any max below count gives count itself, and a
	 * zero count with a max of at least 0 throws ArithmeticException.
	 */
	public static int getGraphMaxValueCanMax(int max, int count) {
		int result;
		if (max < count) {
			result = count;
		} else {
			result = (count - max % count) + max;
		}
		return result;
	}

	/**
	 * 1到最大数内随机
	 * 
	 * @param max
	 * @return
	 */
	public static int GetRandom(int max) {
		// Math.random returns a value in [0, 1), so a positive max gives 1 to max inclusive; max 6
		// gives 1–6. A max of 0 always yields 1.
		int r = (int) (Math.random() * max) + 1;
		return r;
	}

	// ====================================version===============================

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getVerCode(Context context) {
		// Returns -1 when the package lookup throws NameNotFoundException; versionCode is the
		// deprecated int field of PackageInfo.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	/**
	 * 获取版本名
	 * 
	 * @return 当前应用的版本名
	 */
	public static String getVerName(Context context) {
		// Returns null when the package lookup fails, so callers must handle a missing name.
		String verName = null;
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	// ===================================time====================================

	/**
	 * 获取日期参数
	 * 
	 * @param timeOfSec
	 * @return 0:今天 -1:昨天 -2:前天 -3:更早
	 */
	public static int getDay(int timeOfSec) {
		// Compares an epoch-second timestamp with local midnight. It returns 0 for today up to the
		// current second, -1 for the previous day, -2 for the day before that, and -3 for anything
		// older or later than now. Each day is taken as 86400 seconds, and milliseconds are not
		// cleared but are dropped by the division by 1000.
		int result = -3;
		Calendar c = Calendar.getInstance();
		long curTime = c.getTimeInMillis() / 1000;
		final int DAY_SECOND = 24 * 60 * 60;
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		int todayStartTime = (int) (c.getTimeInMillis() / 1000);
		int yestodayStartStime = todayStartTime - DAY_SECOND;
		if (timeOfSec >= todayStartTime && timeOfSec <= curTime) {
			result = 0;
		} else if (timeOfSec >= yestodayStartStime
				&& timeOfSec < todayStartTime) {
			result = -1;
		} else if (timeOfSec >= yestodayStartStime - DAY_SECOND
				&& timeOfSec < yestodayStartStime) {
			result = -2;
		} else {
			result = -3;
		}
		return result;
	}

	/**
	 * x轴最近处找到
	 * 
	 * @param line
	 * @param x
	 * @return
	 */
	public static GraphView.GraphViewData findNear(GraphView.GraphViewData[] line, int x) {
		// Scans the points in order and returns the first one whose x is at least the target, so
		// the array must be sorted by ascending x for this to be the nearest point to the right.
		// It returns null for a null or empty array, when the first point already lies beyond x,
		// or when every point lies below x. For x values 0, 10, 20 and target 12 it returns the
		// point at 20.
		GraphView.GraphViewData near = null;
		if (line == null || line.length == 0) {
			return near;
		}

		if (line[0].getX() > x) {
			return near;
		}

		for (int i = 0; i < line.length; i++) {
			if (line[i].getX() >= x) {
				near = line[i];
				break;
			}
		}
		return near;
	}

	/**
	 * x轴最近处找到在集合中
	 * 
	 * @param line
	 * @param x
	 * @param dt
	 * @return
	 */
	public static GraphView.GraphViewData findNear(GraphView.GraphViewData[] line, int x,
			List<GraphView.GraphViewData> dt) {
		// Runs the same search as the two-argument findNear, but when the found point's x also
		// appears in dt it moves one step forward, if a next point exists. Only one step is taken,
		// even if that next point is also in dt. With x values 0, 10, 20, target 5 and dt holding
		// x 10, the result is the point at 20.
		GraphView.GraphViewData near = null;
		if (line == null || line.length == 0) {
			return near;
		}

		if (line[0].getX() > x) {
			return near;
		}

		for (int i = 0; i < line.length; i++) {
			if (line[i].getX() >= x) {
				near = line[i];
				if (dt != null) {
					for (GraphView.GraphViewData gv : dt) {
						if (gv.getX() == line[i].getX()) {
							if (i + 1 < line.length) {
								near = line[i + 1];
							}
							break;
						}
					}
				}
				break;
			}
		}
		return near;
	}

	/**
	 * 获取等级字符串
	 * 
	 * @param context
	 * @param score
	 * @return
	 */
	public static String getStrLevel(Context context, int score) {
		// Turns the score into its level with getSleepLevel and returns the BAD, GENERAL, GOOD or
		// SUPERB string resource for that level.
		String result = "";
		switch (getSleepLevel(score)) {
		case BAD:
			result = context.getString(R.string.BAD);
			break;
		case GENEAL:
			result = context.getString(R.string.GENERAL);
			break;
		case GOOD:
			result = context.getString(R.string.GOOD);
			break;
		case SUPPER:
			result = context.getString(R.string.SUPERB);
			break;
		}
		return result;
	}

	/**
	 * 获取等级颜色
	 * 
	 * @param context
	 * @param score
	 * @return
	 */

	public static int getColorLevel(Context context, int score) {
		// Picks the ring color for the score's level; the default branch also uses the bad color.
		// Resources.getColor(int) is deprecated on newer Android versions but still returns the
		// color.
		int color;
		switch (getSleepLevel(score)) {
		case BAD:
			color = context.getResources().getColor(R.color.monthring_bad);
			break;

		case GENEAL:
			color = context.getResources().getColor(R.color.monthring_general);
			break;

		case GOOD:
			color = context.getResources().getColor(R.color.monthring_good);
			break;

		case SUPPER:
			color = context.getResources().getColor(R.color.monthring_super);
			break;
		default:
			color = context.getResources().getColor(R.color.monthring_bad);
			break;
		}
		return color;
	}

	/**
	 * 获取离床label
	 * 
	 * @param type
	 * @return
	 */
	public static int getLeaveDeviceCountLabelRes(ReportGraphsUtils.DataType type) {
		// Chooses the leave-count label from the report data type. No pillow, and any unlisted
		// type, use the leave-bed label; pillow only uses the leave-pillow label; pillow with
		// other devices uses the combined label. A null type throws when switched on.
		int res = R.string.label_leaveBedTimes;
		switch (type) {
		case DATA_NO_PILLOW:
			res = R.string.label_leaveBedTimes;
			break;
		case DATA_PILLOW:
			res = R.string.leave_pillow_count;
			break;
		case DATA_PILLOW_AND_OTHER:
			res = R.string.report_pillow_bed;
			break;

		default:
			break;
		}
		return res;
	}

	/**
	 * 获取离床label
	 * 
	 * @return
	 */
	public static int getLeaveDeviceCountLabelRes() {
		// Overload without a type; it always returns the leave-bed label.
		int res = R.string.label_leaveBedTimes;

		return res;
	}

	/**
	 * 比较结果
	 * 
	 * @param mySleep
	 * @param otherSleep
	 * @param rate
	 * @return
	 */
	public static byte compareReault(int mySleep, int otherSleep, float rate) {
		// Returns 1 when mySleep exceeds otherSleep, -1 when it is lower, and 0 when the two are
		// equal or differ by less than mySleep × rate, truncated to int. If either value is 0 the
		// tolerance is ignored and only the sign of the difference counts. With mySleep 400 and
		// rate 0.1 the tolerance is 40: otherSleep 430 returns 0, 500 returns -1 and 350 returns
		// 1.
		byte v = 0;
		int will = (int) (mySleep * rate);
		if (mySleep == 0 || otherSleep == 0) {
			if (otherSleep > mySleep) {
				v = -1;
			} else if (otherSleep < mySleep) {
				v = 1;
			} else if (otherSleep == mySleep) {
				v = 0;
			}
		} else if (otherSleep > mySleep) {
			int sm = otherSleep - mySleep;
			if (sm < will) {
				v = 0;
			} else {
				v = -1;
			}
		} else if (otherSleep < mySleep) {
			if (mySleep - otherSleep < will) {
				v = 0;
			} else {
				v = 1;
			}

		} else if (otherSleep == mySleep) {
			v = 0;
		}
		return v;
	}

	/**
	 * Adds FLAG_TRANSLUCENT_STATUS to the window attributes so content draws under the status bar;
	 * the OR keeps every flag already set.
	 */
	public static void setStatus(Activity context) {
		Window window = context.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;// 透明状态栏
		window.setAttributes(params);
	}

	/**
	 * Gets the status bar height id by reflection on the internal com.android.internal.R$dimen
	 * class, then converts it to pixels. Any failure, such as the class or field being
	 * unavailable, is printed and 0 is returned. getStatusBarHeight below gets the same value
	 * through the public getIdentifier call.
	 */
	public static int getStatusHei(Activity context) {
		int statusHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusHeight;
	}

	/**
	 * Looks up the framework dimen status_bar_height. getIdentifier returns 0 when no such
	 * resource exists, and the method then returns 0 pixels.
	 */
	public static int getStatusBarHeight(Context c) {
		int result = 0;
		int resourceId = c.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = c.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * Call after setContentView. On KitKat and later the status bar is made translucent, and the
	 * title view then gets a top padding equal to the status bar height so the bar does not cover
	 * it. setPadding replaces all four paddings, so any left, right or bottom padding defined on
	 * the title view is reset to 0. A null activity does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void initAfterSetContentView(Activity currentActivity,View titleViewGroup){
		//判断SDK版本如果是4.4以上就设置状态栏透明
		if(currentActivity!=null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				//透明状态栏
				currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			//如果标题View不为空就给标题加一个等同于系统状态栏的padding值
			if(titleViewGroup!=null){
				int statusH=SleepUtil.getStatusBarHeight(currentActivity);
				titleViewGroup.setPadding(0, statusH, 0, 0);
			}
		}
	}

	/**
	 * 选择月视图数据（每天一个数据）
	 * 
	 * @param list
	 * @return
	 */
	public static List<DataBean> selectMonthResults(List<DataBean> list) {
		// Keeps one entry per day value. The first entry seen for a day is added, and a later
		// entry for the same day replaces it only if its duration is strictly longer; on a tie the
		// earlier entry stays. The key is only the day number from getSumm, so entries from
		// different months with the same day collide. A replaced entry moves to the end of the
		// result; for day 5 entries of 6 h and then 7 h, the 7 h entry is kept.
		int count = list == null ? 0 : list.size();
		List<DataBean> newList = new ArrayList<DataBean>(count);
		HashMap<Byte, DataBean> map = new HashMap<Byte, DataBean>();
		for (int i = 0; i < count; i++) {
			DataBean db = list.get(i);
			if (!map.containsKey(db.getSumm().getDay())) {
				newList.add(db);
				map.put(db.getSumm().getDay(), db);
			} else {// 已存在
				DataBean db_temp = map.get(db.getSumm().getDay());
				if (db.getSumm().getDuration() > db_temp.getSumm()
						.getDuration()) {// 根据睡眠时间最大原则
					newList.remove(db_temp);
					newList.add(db);
					map.put(db.getSumm().getDay(), db);
				}
			}
		}

		return newList;
	}

	/**
	 * 是否是当前月份
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static boolean isCurrentMonth(int year, int month) {
		// Compares against the calendar returned by TimeUtill.getCalendar(-100). Calendar.MONTH is
		// zero-based, hence the + 1, so month must be given as 1–12.
		boolean isCurrent = false;
		Calendar c = TimeUtill.getCalendar(-100);
		int currentYear = c.get(Calendar.YEAR);
		int currentMonth = c.get(Calendar.MONTH) + 1;
		if (year == currentYear && month == currentMonth) {
			isCurrent = true;
		}
		return isCurrent;
	}

	/**
	 * Looks only at the most recent task and returns true when its top activity belongs to this
	 * package; a null or empty task list gives false.
	 */
	public static boolean isAppForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
		if (task != null && task.size() > 0) {
			ComponentName topActivity = task.get(0).topActivity;
			if (topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置屏幕亮度
	 * 
	 * @param activity
	 * @param brightness
	 */
	public static void setScreenBrightness(Activity activity, int brightness) {
		// Converts a 0–255 brightness to the window's 0.0–1.0 scale, so 128 gives about 0.502. It
		// changes only this activity's window, not the system setting.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = (float) brightness / 255;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 获取用户设置的屏幕亮度值
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenBrightness(Context context) {

		// Reads the system SCREEN_BRIGHTNESS setting (0–255). When the setting is missing, the
		// exception is swallowed and 0 is returned.
		int value = 0;

		ContentResolver cr = context.getContentResolver();

		try {

			value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);

		} catch (Settings.SettingNotFoundException e) {
		}

		return value;
	}

	/**
	 * 获取重复周期（手机用）
	 * 
	 * @param weekRepeat
	 * @return
	 */
	public static byte getWeekRepeat(byte[] weekRepeat) {
		// Packs seven 0/1 day flags into a byte, reading index 6 first so that index 0 becomes the
		// lowest bit. The leading "0" keeps the eight-digit binary string within 0–127, because
		// Byte.valueOf with radix 2 rejects larger values. For example, {1,0,1,0,0,0,0} builds
		// 00000101, which is 5. Any element other than 0 or 1 makes the parse fail, and the array
		// needs at least seven elements.
		StringBuilder byteString = new StringBuilder("0");
		//星期的排序，排列成一排(和设备定)
		for (int i = 6; i >= 0; i--) {
			byteString.append(weekRepeat[i]);
		}
		return Byte.valueOf(byteString.toString(), 2);
	}

	/**
	 * 获取重复周期
	 * 
	 * @param weekRepeat
	 * @return
	 */
	public static byte[] getWeekRepeat(byte weekRepeat) {
		// Reverses the array version. The byte is written in binary, left-padded with zeros to
		// seven digits, then read from the rightmost digit so that bit 0 lands in index 0. For
		// example, 5 gives 101, padded to 0000101, which produces {1,0,1,0,0,0,0}. The padding is
		// a zero-filled String.format whose width equals the number of missing digits.
		String s = Integer.toBinaryString(weekRepeat);
		int length = 7 - s.length();
		if (length > 0) {

			s = String.format("%0" + length + "d", 0) + s;
		}
		byte[] bb = new byte[7];
		for (int i = 0; i < 7; i++) {
			//星期排成一列
			bb[i] = Byte.valueOf(String.valueOf(s.charAt(s.length() - 1 - i)));
		}

		return bb;
	}

	/**
	 * 是否HTC M8St
	 *
	 * @return
	 */
	public static boolean isHTC_M8St() {
		// Compares the upper-cased Build.MODEL with one fixed model string, so the match is exact
		// apart from case.
		String model = Build.MODEL;
		if (model.toUpperCase().equals("HTC M8ST")) {
			return true;
		}
		return false;
	}

	/**
	 * 音乐是否已经下载
	 *
	 * @param deviceType
	 * @param music
	 * @return
	 */
	public static boolean isMusicDownload(short deviceType, SleepMusic music) {
		// Ids 1 and 2 always count as downloaded without touching the disk. Any other track counts
		// only if a file named after its id exists in Constants.MUSIC_DIR and its length equals
		// music.size exactly, so a partial or oversized file is treated as not downloaded.
		boolean isDownload = false;
		if (music.id == 1 || music.id == 2) {//id为1、2的音乐视为已下载
			isDownload = true;
		} else {
			File file = new File(Constants.MUSIC_DIR, music.id + "");
			if ((file.exists() && file.length() == music.size)) {
				isDownload = true;
			}
		}
		return isDownload;
	}

	/**
	 * ELF header constants used by isLibc64: byte 4 of the 16-byte identification block holds the
	 * class, where 1 marks 32-bit objects and 2 marks 64-bit objects.
	 */
	private static final int ELFCLASS32 = 1;
	private static final int ELFCLASS64 = 2;
	private static final int EI_CLASS = 4;
	/**
	 * Paths and the property key read by the CPU checks further down: libc in both library
	 * folders, the 64-bit ABI list property and the kernel's cpuinfo file.
	 */
	private static final String SYSTEM_LIB_C_PATH = "/system/lib/libc.so";
	private static final String SYSTEM_LIB_C_PATH_64 = "/system/lib64/libc.so";
	private static final String CPU_ARCHITECTURE_KEY_64 = "ro.product.cpu.abilist64";
	private static final String PROC_CPU_INFO_PATH = "/proc/cpuinfo";
	/**
	 * 是否三星note3
	 *
	 * @return
	 */
	public static boolean isSamsungNote3() {
		// Matches when Build.BRAND contains a fixed brand name in any case and the upper-cased
		// Build.MODEL starts with a fixed prefix, so every model that shares that prefix matches.
		String manufacturer = Build.BRAND;
		String model = Build.MODEL;
		if (manufacturer.toLowerCase().indexOf("samsung") != -1) {
			if (model.toUpperCase().startsWith("SM-N9")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据设备类型获取对应图标
	 */
	public static int[] getDeviceIconByType(int deviceType) {
		// Returns a two-element array of drawable ids, normal first and selected second. Unlisted
		// types fall back to the initial pair, which equals the pair for types 1 and 9. Types 18,
		// -32512, -32511 and -32510 use the same drawable for both states. A new array is created
		// on each call, so callers may keep or modify it.
		int[] ids = {
				R.drawable.device_icon_reston, R.drawable.device_icon_reston_sel
		};
		switch (deviceType) {
			case 1:
			case 9:
				ids = new int[]{
						R.drawable.device_icon_reston,
						R.drawable.device_icon_reston_sel
				};
				break;
			case 2:
				ids = new int[]{
						R.drawable.device_icon_nox,
						R.drawable.device_icon_nox_sel
				};
				break;
			case 11:
				ids = new int[]{
						R.drawable.device_icon_nox2,
						R.drawable.device_icon_nox2_sel
				};
				break;
			case 12:
				ids = new int[]{
						R.drawable.device_icon_nox2_wifi,
						R.drawable.device_icon_nox2_wifi_sel
				};
				break;
			case 10:
				ids = new int[]{
						R.drawable.device_icon_dot,
						R.drawable.device_icon_dot_sel
				};
				break;
			case 16:
			case 17:
				ids = new int[]{
						R.drawable.device_icon_dot2,
						R.drawable.device_icon_dot2_sel
				};
				break;
			case -1:
				ids = new int[]{
						R.drawable.device_icon_phone,
						R.drawable.device_icon_phone_sel
				};
				break;
			case 3:
				ids = new int[]{
						R.drawable.device_icon_xiangshuipillow,
						R.drawable.device_icon_xiangshuipillow_sel
				};
				break;

			case 22:
				ids = new int[]{
						R.drawable.w_u1_device_icon_z500_nor,
						R.drawable.device_icon_z500_sel
				};
				break;

			case 23:
				ids = new int[]{
						R.drawable.device_icon_sa1001,
						R.drawable.device_icon_sa1001_sel
				};
				break;

			case 24:
				ids = new int[]{
						R.drawable.device_icon_sa1001_2,
						R.drawable.device_icon_sa1001_2_sel
				};
				break;

			case 18:
				ids = new int[]{
						R.drawable.device_icon_yanzhao,
						R.drawable.device_icon_yanzhao
				};

				break;

			case -32512:
			case -32511:
				ids = new int[]{
						R.drawable.device_icon_mattress,
						R.drawable.device_icon_mattress
				};
				break;

			case -32510:
				ids = new int[]{
						R.drawable.device_icon_base,
						R.drawable.device_icon_base
				};
				break;

			case 20000:
				ids = new int[]{
						R.drawable.device_icon_notwant,
						R.drawable.device_icon_notwant_sel
				};
				break;

		}
		return ids;
	}

	/**
	 * Returns the picture drawable for the add-device screen. Types not listed return 0, which is
	 * not a valid resource id, so callers must check before using it. Types 1 and 9 share a
	 * picture, as do types 16 and 17.
	 */
	public static int getSelectDeviceIconByType(short deviceType) {
		int iconId = 0;
		switch (deviceType) {
			case 10:
				iconId = R.drawable.device_pic_add_dot;
				break;

			case 16:
			case 17:
				iconId = R.drawable.device_pic_add_dot2;
				break;

			case 2:
				iconId = R.drawable.device_pic_add_nox1;
				break;

			case 11:
				iconId = R.drawable.device_pic_add_nox2_music;
				break;

			case 12:
				iconId = R.drawable.device_pic_add_nox2_ertong;
				break;

			case 3:
				iconId = R.drawable.device_pic_add_pillow_yimian;
				break;

			case 1:
			case 9:
				iconId = R.drawable.device_pic_add_reston;
				break;

			case 22:
				iconId = R.drawable.device_pic_add_reston_z400;
				break;

			case 18:
				iconId = R.drawable.device_pic_add_yanzhao;
				break;

			case 23:
				iconId = R.drawable.device_pic_add_aroma_sa1001;
				break;

			case 24:
				iconId = R.drawable.device_pic_add_aroma_sa1001_2;
				break;
		}
		return iconId;
	}

	/**
	 * 根据闹钟设备类型获取对应图标
	 */
	public static int getClockDeviceIcon(short deviceType) {
		// Returns the alarm icon for the ringing device; the phone icon is both the default and
		// the explicit result for -1.
		int iconId = R.drawable.w_u1_icon_alarm_mobile;
		switch (deviceType) {
			case -1:
				iconId = R.drawable.w_u1_icon_alarm_mobile;
				break;


			case 2:
				iconId = R.drawable.w_u1_icon_alarm_nox;
				break;

			case 11:
				iconId = R.drawable.w_u1_icon_alarm_nox2;
				break;

			case 12:
				iconId = R.drawable.w_u1_icon_alarm_nox2_wifi;

				break;

			case 23:
				iconId = R.drawable.w_u1_icon_alarm_aroma_light;

				break;

			case 24:
				iconId = R.drawable.w_u1_icon_alarm_aroma_light_sa1001_2;
				break;
		}

		return iconId;
	}

	/**
	 * 监测设备名称
	 *
	 * @param deviceType
	 * @return
	 */
	public static String getDeviceTypeName(int deviceType) {
		// The int is cast to short before the switch, so a value above the short range wraps;
		// 33024 becomes -32512. For several types the name comes first from getTextByKey, the
		// server text cached by saveWebTextInfos, and falls back to the bundled string only when
		// that text is empty. Types not listed return null.
		String deviceTypeName = null;
		Resources res = SleepaceApplication.getInstance().getResources();
		switch ((short) deviceType) {
			case 10:
				String dotName = getTextByKey("sleepdot_pname");
				if (!TextUtils.isEmpty(dotName)) {
					deviceTypeName = dotName;
				} else {
					deviceTypeName = res.getString(R.string.sleepdot_pname);

				}
				break;
			case 16:
			case 17:
				String dot2Name = getTextByKey("device_sleepdot2");
				if (!TextUtils.isEmpty(dot2Name)) {
					deviceTypeName = dot2Name;
				} else {
					deviceTypeName = res.getString(R.string.device_sleepdot2);

				}
				break;
			case 2:
				deviceTypeName = res.getString(R.string.nox);
				break;
			case 11:
				deviceTypeName = res.getString(R.string.nox2);
				break;
			case 12:
				deviceTypeName = res.getString(R.string.nox2w_pname);
				break;
			case 3:
				String pillowName = getTextByKey("pillow_name1");
				if (!TextUtils.isEmpty(pillowName)) {
					deviceTypeName = pillowName;
				} else {
					deviceTypeName = res.getString(R.string.pillow_name1);

				}
				break;
			case -1:
				deviceTypeName = res.getString(R.string.phone_name);
				break;
			case 1:
			case 9:
				deviceTypeName = res.getString(R.string.reston);
				break;

			case 22:
				String z500Name = getTextByKey("restonz4_name1");
				if (!TextUtils.isEmpty(z500Name)) {
					deviceTypeName = z500Name;
				} else {
					deviceTypeName = res.getString(R.string.restonz4_name1);
				}
				break;
			case 23:
				String sa1001Name = getTextByKey("sa1001_name1");
				if (!TextUtils.isEmpty(sa1001Name)) {
					deviceTypeName = sa1001Name;
				} else {
					deviceTypeName = res.getString(R.string.sa1001_name1);

				}

				break;
			case 24:
				String sa1001_2_name = getTextByKey("sa1001_2_name1");
				if (!TextUtils.isEmpty(sa1001_2_name)) {
					deviceTypeName = sa1001_2_name;
				} else {
					deviceTypeName = res.getString(R.string.sa1001_2_name1);

				}
				break;
			case -32512:
			case -32511:
				deviceTypeName = res.getString(R.string.product_name_bed);
				break;

			case 18:
				String yanzhaoName = getTextByKey("headphone_name");
				if (!TextUtils.isEmpty(yanzhaoName)) {
					deviceTypeName = yanzhaoName;
				} else {
					deviceTypeName = res.getString(R.string.headphone_name);
				}
				break;

			case -32510:
				deviceTypeName = res.getString(R.string.ahb_base_name);
				break;
		}

		return deviceTypeName;
	}

	/**
	 * Works like getDeviceTypeName but returns the product name, uses separate text keys, and
	 * switches on the int without a short cast. For type 12, nox2Type 3 selects an alternative
	 * name and every other nox2Type uses the default one. Unlisted types return null.
	 */
	public static String getProductName(int deviceType, int nox2Type) {
		String productName = null;
		Resources res = SleepaceApplication.getInstance().getResources();
		switch (deviceType) {
			case 10:
				String dotName = getTextByKey("sleepdot_pname");
				if (!TextUtils.isEmpty(dotName)) {
					productName = dotName;
				} else {
					productName = res.getString(R.string.sleepdot_pname);
				}
				break;
			case 16:
			case 17:
				String dot2Name = getTextByKey("device_sleepdot2");
				if (!TextUtils.isEmpty(dot2Name)) {
					productName = dot2Name;
				} else {
					productName = res.getString(R.string.device_sleepdot2);
				}
				break;
			case 2:
				productName = res.getString(R.string.nox_pname);
				break;
			case 11:
				productName = res.getString(R.string.nox2_pname);
				break;

			case 12:
				if (nox2Type == 3) {
					productName = res.getString(R.string.noxw_pname2);
				} else {
					productName = res.getString(R.string.nox2w_pname);
				}
				break;
			case 3:
				String pillowName = getTextByKey("pillow_name2");
				if (!TextUtils.isEmpty(pillowName)) {
					productName = pillowName;
				} else {
					productName = res.getString(R.string.pillow_name1);

				}
				break;
			case -1:
				productName = res.getString(R.string.phone_name);
				break;

			case 1:
			case 9:
				productName = res.getString(R.string.reston_pname);
				break;

			case 22:
				String z500Name = getTextByKey("restonz4_name2");
				if (!TextUtils.isEmpty(z500Name)) {
					productName = z500Name;
				} else {
					productName = res.getString(R.string.restonz4_name2);
				}
				break;

			case -32512:
			case -32511:
				productName = res.getString(R.string.product_name_bed);
				break;

			case -32510:
				productName = res.getString(R.string.ahb_base_name);
				break;

			case 23:
				String lightsawName = getTextByKey("sa1001_name2");
				if (!TextUtils.isEmpty(lightsawName)) {
					productName = lightsawName;
				} else {
					productName = res.getString(R.string.sa1001_name2);
				}
				break;

			case 24:
				String lightsabName = getTextByKey("sa1001_2_name2");
				if (!TextUtils.isEmpty(lightsabName)) {
					productName = lightsabName;
				} else {
					productName = res.getString(R.string.sa1001_2_name2);
				}
				break;

			case 18:
				String yanzhaoName = getTextByKey("headphone_name");
				if (!TextUtils.isEmpty(yanzhaoName)) {
					productName = yanzhaoName;
				} else {
					productName = res.getString(R.string.headphone_name);

				}
				break;
		}

		return productName;
	}

	/**
	 * Overload that passes nox2Type 0, so type 12 always gets its default product name.
	 */
	public static String getProductName(int deviceType) {
		return getProductName(deviceType, 0);
	}

	/**
	 * @param result
	 * @return
	 */
	public static String parseResultCode(short result) {
		// Maps device and server result codes to user text from the application's resources. Codes
		// 4, 5, 8, 12 and 13 go through StringUtil.stringNameReplace with 100. Code 7 returns an
		// empty string, and any unlisted code returns an English fallback with the number, so 99
		// gives Unknown Err!code:99.
		String resStr = "";
		Resources res = SleepaceApplication.getInstance().getResources();
		switch (result) {
			case -1:
				resStr = res.getString(R.string.Requst_timeOut);
				break;
			case 0:
				resStr = res.getString(R.string.Ack_notice_Success);
				break;
			case 1:
				resStr = res.getString(R.string.Ack_notice_ServerWrong);
				break;
			case 2:
				resStr = res.getString(R.string.Ack_notice_NoLogin);
				break;
			case 3:
				resStr = res.getString(R.string.Ack_notice_LightNoBind);
				break;
			case 4:
				resStr = StringUtil.stringNameReplace(
						R.string.Ack_notice_RestOnNoBind, 100);
				break;
			case 5:
				resStr = StringUtil.stringNameReplace(
						R.string.Ack_notice_RestOnBinded, 100);
				break;
			case 6:
				resStr = res.getString(R.string.Ack_notice_LightNoLine);
				break;
			case 7:
				break;
			case 8:
				resStr = StringUtil.stringNameReplace(
						R.string.Ack_notice_RestOnNoLine, 100);
				break;
			case 9:
				resStr = res.getString(R.string.Ack_notice_RequestDataNoExit);
				break;
			case 10:
				resStr = res.getString(R.string.Ack_notice_NoPermission);
				break;
			case 11:
				resStr = res.getString(R.string.ActionIsFail);
				break;
			case 12:
				resStr = StringUtil.stringNameReplace(R.string.RestOnNotFind,
						100);
				break;
			case 13:
				resStr = StringUtil.stringNameReplace(R.string.RestOnNotFind,
						100);
				break;
			case 14:
				resStr = res.getString(R.string.BLEBusing);
				break;
			case 15:
				resStr = res.getString(R.string.DeviceIsUpdating);
				break;
			case 254:
				resStr = res.getString(R.string.nox1_connect_fail);
				break;
			default:
				resStr = "Unknown Err!code:" + result;
				break;
		}
		return resStr;
	}

	/**
	 * 手机型号是否是Google Nexus 6
	 *
	 * @return
	 */
	public static boolean isGoogleNexus6() {
		// Returns true only when Build.BRAND and Build.MODEL equal one fixed brand and model pair
		// exactly, including case.
		String manufacturer = Build.BRAND;
		String model = Build.MODEL;
		if (manufacturer.equals("google")) {
			if (model.equals("Nexus 6")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 手机型号是否是HONOR STF-AL00
	 *
	 * @return
	 */
	public static boolean isHuaWeiSTFAL00() {
		// Makes the same exact, case-sensitive brand and model comparison as the check above, for
		// a different fixed pair.
		String manufacturer = Build.BRAND;
		String model = Build.MODEL;
		if (manufacturer.equals("HONOR")) {
			if (model.equals("STF-AL00")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 手机型号是否是HUAWEI EVA-AL00
	 *
	 * @return
	 */
	public static boolean isHuaWeiEVAAL00() {
		// Makes the same exact, case-sensitive brand and model comparison, for another fixed pair.
		String manufacturer = Build.BRAND;
		String model = Build.MODEL;
		if (manufacturer.equals("HUAWEI")) {
			if (model.equals("EVA-AL00")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 手机型号是否是Meizu m1
	 *
	 * @return
	 */
	public static boolean isMeizuM1() {
		// Makes the same exact, case-sensitive brand and model comparison, for another fixed pair.
		String manufacturer = Build.BRAND;
		String model = Build.MODEL;
		if (manufacturer.equals("Meizu")) {
			if (model.equals("m1")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 手机型号是否是samsung SM-C5000
	 *
	 * @return
	 */
	public static boolean isSamsungSMC5000() {
		// Makes the same exact, case-sensitive brand and model comparison, for another fixed pair.
		String manufacturer = Build.BRAND;
		String model = Build.MODEL;
		if (manufacturer.equals("samsung")) {
			if (model.equals("SM-C5000")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up a description URL by key in the JSON that reSaveDescURL saved under
	 * url_interpretation, parsed with Gson into InterpretationURLBean. Every entry is scanned, and
	 * the last one whose type equals key wins. If nothing is cached, no entry matches, or the
	 * matched content is empty, the bundled ParseDescription.getInfo(key) value is used instead.
	 */
	public static String getDescUrl(String key) {
		String str = SleepaceApplication.getInstance().mSp.getString("url_interpretation", null);
		String descURL = "";
		if (str != null) {
			Gson gson = new Gson();
			//解释页面接口
			InterpretationURLBean parseObject = gson.fromJson(str, InterpretationURLBean.class);
			if (parseObject != null) {
				List<InterpretationURLBean.DataBean.DescriptionsBean> descriptionsBeanList = parseObject.getData().getDescriptions();
				if(descriptionsBeanList!=null&&descriptionsBeanList.size()>0){
					for (int i = 0; i < descriptionsBeanList.size(); i++) {
						InterpretationURLBean.DataBean.DescriptionsBean descriptionsBean = descriptionsBeanList.get(i);
						if(descriptionsBean!=null){
							String type = descriptionsBean.getType();
							if(key!=null&type.equals(key)){
								descURL = descriptionsBean.getContent();
							}
						}
					}
				}
			}
		}
		// 网络链接为空时使用本地链接
		if (TextUtils.isEmpty(descURL)) {
			descURL = ParseDescription.getInfo(key);
		}
		return descURL;
	}

	/**
	 * 是否需要停用其他应用程序
	 *
	 * @return
	 */
	public static boolean needDisableOthers() {
		// Returns false only when isGoogleNexus6 matches, and true on every other device.
		return !SleepUtil.isGoogleNexus6();
	}

	/**
	 * Routes the wheel angle to the handler for the current light mode. Any type other than the
	 * three light constants does nothing and sends no command.
	 */
	public static void setColor(float curAngle, int currentColorLightType,
			INoxManager noxManager, NoxLight noxLightConfig) {
		switch (currentColorLightType) {
			case COLORFULE_LIGHT:
				setColorfulLight(curAngle, noxManager, noxLightConfig);
				break;
			case SLEEP_HELP_LIGHT:
				setSleepHelpColorLight(curAngle, noxManager, noxLightConfig);
				break;
			case SINGLE_LIGHT:
				setSingleLightness(curAngle, noxManager, noxLightConfig);
				break;
			default:
				break;
		}

	}

	/**
	 * 设置彩色灯
	 *
	 * @param curAngle
	 * @param noxLightConfig
	 */
	public static void setColorfulLight(float curAngle, INoxManager noxManager,
			NoxLight noxLightConfig) {
		// Splits 0–360 degrees into six 60-degree segments of a hue wheel. In each segment one
		// channel stays full (-1, which is 255 unsigned), one is 0 and one ramps up or down.
		// per_color is (int)(255 / 60) = 4, so a ramp tops out at 240, not 255. For example, 30
		// degrees gives r 255, g 120, b 0, and 90 degrees gives r 135 (byte -121), g 255, b 0.
		// Angles above 360 keep the previous colors, and the config is still sent.
		final float per_angle = 60;
		final int per_color = (int) (255 / per_angle);// 每度的颜色递增值
		if (curAngle <= 60) {
			int color_g = (int) (per_color * curAngle);
			noxLightConfig.r = -1;
			noxLightConfig.g = (byte) color_g;
			noxLightConfig.b = 0;
		} else if (curAngle > 60 && curAngle <= 120) {
			int color_r = 255 - (int) ((curAngle - 60) * per_color);
			noxLightConfig.r = (byte) color_r;
			noxLightConfig.g = -1;
			noxLightConfig.b = 0;
		} else if (curAngle > 120 && curAngle <= 180) {
			int color_b = (int) (per_color * (curAngle - 120));
			noxLightConfig.r = 0;
			noxLightConfig.g = -1;
			noxLightConfig.b = (byte) color_b;
		} else if (curAngle > 180 && curAngle <= 240) {
			int color_g = 255 - (int) ((curAngle - 180) * per_color);
			noxLightConfig.r = 0;
			noxLightConfig.g = (byte) color_g;
			noxLightConfig.b = -1;
		} else if (curAngle > 240 && curAngle <= 300) {
			int color_r = (int) ((curAngle - 240) * per_color);
			noxLightConfig.r = (byte) color_r;
			noxLightConfig.g = 0;
			noxLightConfig.b = -1;
		} else if (curAngle > 300 && curAngle <= 360) {
			int color_b = 255 - (int) ((curAngle - 300) * per_color);
			noxLightConfig.r = -1;
			noxLightConfig.g = 0;
			noxLightConfig.b = (byte) color_b;
		}
		noxManager.lightColorSet(noxLightConfig);
	}

	/**
	 * 设置助睡灯
	 *
	 * @param curAngle
	 * @param noxLightConfig
	 */
	public static void setSleepHelpColorLight(float curAngle,
			INoxManager noxManager, NoxLight noxLightConfig) {
		// Green falls linearly from 120 at 0 degrees to 0 at 180 and rises back to 120 at 360,
		// with red full and blue and white off; 90 and 270 degrees both give g 60. The caller's
		// noxLightConfig is modified before lightColorSet sends it.
		int color_g;
		if (curAngle < 180) {
			color_g = 120 - (int) (120 * curAngle / 180);
		} else {
			color_g = (int) (120 * (curAngle - 180) / 180);
		}
		noxLightConfig.r = -1;
		noxLightConfig.g = (byte) color_g;
		noxLightConfig.b = 0;
		noxLightConfig.w = 0;
		noxManager.lightColorSet(noxLightConfig);

	}

	/**
	 * 设置单色灯
	 *
	 * @param curAngle
	 * @param noxLightConfig
	 */
	public static void setSingleLightness(float curAngle, INoxManager noxManager,
			NoxLight noxLightConfig) {
		// Maps an angle to white brightness in two halves, each 180 degrees wide and covering 256
		// steps (per_angle = 360 / 512 = 0.703125). In the first half the white value runs
		// downward as 257 - light, so 90 degrees gives light 128 and w 129; light 0 or 1 sends a
		// fixed preset of r -101, g 32, b 93, w -1 instead. In the second half w equals light
		// directly, so 270 degrees gives 128 (byte -128), and exactly 360 degrees (light 256)
		// sends the same preset.
		int light;
		// 负角度取绝对值
		if (curAngle < 0) {
			curAngle = -curAngle;
		}
		final float per_angle = 360f / 512;
		//0-180 与 180-360 分段处理
		if (curAngle < (360 / 2)) {
			light = (int) (curAngle / per_angle);
			if (light != 0 && light != 1) {
				noxLightConfig.r = -1;
				noxLightConfig.g = 100;
				noxLightConfig.b = 0;
				noxLightConfig.w = (byte) (256 - light + 1);

				noxManager.lightColorSet(noxLightConfig);
			} else {
				noxLightConfig.r = -101;
				noxLightConfig.g = 32;
				noxLightConfig.b = 93;
				noxLightConfig.w = -1;

				noxManager.lightColorSet(noxLightConfig);
			}
		} else {
			light = (int) ((curAngle - 180) / per_angle);
			if (light == 256) {
				noxLightConfig.r = -101;
				noxLightConfig.g = 32;
				noxLightConfig.b = 93;
				noxLightConfig.w = -1;

				noxManager.lightColorSet(noxLightConfig);
			} else {
				noxLightConfig.r = -1;
				noxLightConfig.g = 100;
				noxLightConfig.b = 0;
				noxLightConfig.w = (byte) light;

				noxManager.lightColorSet(noxLightConfig);
			}

		}
	}

	/**
	 * 设置数据
	 *
	 * @param wv
	 * @param data
	 * @param listener
	 */
	public static void SetWheelView(WheelView wv, int[] data,
			OnItemSelectedListener listener) {
		// Installs a cyclic numeric adapter over data, starting at index 0, with text size 20 and
		// the given selection listener.
		wv.setAdapter(new NumericWheelAdapter(data, 0));
		wv.setTextSize(20);
		wv.setCyclic(true);
		wv.setOnItemSelectedListener(listener);

	}

	/**
	 * Only the exact lowercase string true turns a flag on; null, empty or any other text, True
	 * included, sets it to false. All four GlobalInfo flags are overwritten on every call.
	 */
	public static void SetGlobalInfos(String strSleepSystem, String strChunyu,
			String strSmplan, String strXmly) {
		boolean sleepSystem = false;
		boolean chunyu = false;
		boolean smplan = false;
		boolean xmly = false;

		if ("true".equals(strSleepSystem)) {
			sleepSystem = true;
		}

		if ("true".equals(strChunyu)) {
			chunyu = true;
		}

		if ("true".equals(strSmplan)) {
			smplan = true;
		}

		if ("true".equals(strXmly)) {
			xmly = true;
		}

		GlobalInfo.sleepSystem = sleepSystem;
		GlobalInfo.chunyu = chunyu;
		GlobalInfo.smplan = smplan;
		GlobalInfo.setXmly(xmly);
	}

	/**
	 * Runs the whole blocking login sequence, with several network requests, and returns true only
	 * when every required step has finished. On status 0 it caches server configuration, fills
	 * GlobalInfo with the user, members, platforms and devices, and pulls per-device settings,
	 * scenes, reminders, adverts, timer lists, text infos and the last report. A non-zero status
	 * stores the server message in loginArgs; an empty response or any exception returns false.
	 */
	public static Boolean CommonLoginMethod(LoginActivity.LoginArgs loginArgs,
			Integer status, Activity mContext, ArrayList<User> members,
			int go2Where, Handler handler, int killerTask) {
		Boolean isLoginSuccess = false;

		SharedPreferences mSp = SleepaceApplication.getInstance().mSp;

		SharedPreferences.Editor deviceEditor = mSp.edit();

		HashMap<String, Object> args = new HashMap<String, Object>();
		String deviceVersionKey = mSp.getString("device_version_code"
				+ LanguageUtil.getLanguageFromAssign(mContext), "");

		String TAG = mContext.getClass().getSimpleName();

		// Accounts that CheckInvalidUtils accepts as phone numbers get the +86 prefix with a
		// trailing space, unless it is already present. loginArgs is changed in place, so the
		// prefixed account is also the one saved later.
		if (CheckInvalidUtils.checkPhoneNumber(loginArgs.getAccount())) {
			if (!loginArgs.getAccount().contains("+86 ")) {
				loginArgs.setAccount("+86 " + loginArgs.getAccount());
			}
		}

		args.put("username", loginArgs.getAccount());
		args.put("password", loginArgs.getPassword());

		// newestMsgId defaults to 0 when no message id has been stored. deviceListVersion sends
		// the locally known device list version for the current language, which is empty on the
		// first login.
		String newestMsgId = "" + mSp.getInt("sp_key_newest_msg_id", 0);
		args.put("newestMsgId", newestMsgId);

		args.put("deviceListVersion", deviceVersionKey);

		try {
			String loginRes = "";
			int loginCount = 0;
			// 仅在服务器信息解析失败时重试
			while (loginCount < 2) {
				loginRes = NetUtils.post(WebUrlConfig.URL_LOGIN,
						args, false);
				
				if (!TextUtils.isEmpty(loginRes)) {
					JSONObject loginJson = new JSONObject(loginRes);

					Integer loginStatus = loginJson.optInt("status");

					loginArgs.setStatus(loginStatus);

					// Status 0 means success. The data object and its system object are used
					// without a null check, so a missing one throws and ends in the outer catch.
					if (loginStatus == 0) {
						JSONObject json = loginJson.optJSONObject("data");
						int unReadMsgCount = json.optInt("unReadMessage");
						int unReadFriendReqCount = json
								.optInt("unReadFriendRequest");// 好友请求消息数量

						JsonParser.parseVersionInfoData(json);

						JSONObject system = json.optJSONObject("system");
						String sleepSystem = system.optString("sleepSystem");// 自定义睡眠系统
						String chunyu = system.optString("chunyu3.0");// 春雨医生
						system.optString("wenjuan");// 问卷调查
						String describe = system.optString("describe");// 解释文档版本

						String strSmplan = system.optString("smplan");
						String strXMLY = system.optString("xmly");
						// logFlag is updated only for the strings true or false, in any case; a
						// missing or different value keeps the current GlobalInfo.logFlag.
						if (!json.isNull("logFlag")) {
							String flag = json.optString("logFlag").toLowerCase();
							if (flag.equals("true")) {
								GlobalInfo.logFlag = true;
							} else if (flag.equals("false")) {
								GlobalInfo.logFlag = false;
							}
						}

						// ******判断是否有登录默认设备的改变********
						String promp_login_version_code = system
								.optString("deviceListVersion");
						String deviceVersionKey2 = mSp.getString(
								"device_version_code"
										+ LanguageUtil
												.getLanguageFromAssign(mContext), "");

						// The whole login response is cached under server_infos plus the language
						// code before the device list version is compared.
						deviceEditor.putString(
								"server_infos"
										+ LanguageUtil
												.getLanguageFromAssign(mContext),
								loginRes).commit();
						// When the server's device list version differs from the stored one, the
						// device category list is fetched separately and the new version is
						// stored. Later logins skip this request until the server version changes
						// again.
						if (!deviceVersionKey2.equals(promp_login_version_code)) {
							JsonParser.parseSelectDevicesInfos(NetUtils.post(WebUrlConfig.URL_SELECT_DEVICE_LIST, null)); // 设备分类列表另取（登录返回的不是列表）
							deviceEditor.putString(
									"device_version_code"
											+ LanguageUtil
													.getLanguageFromAssign(mContext),
									promp_login_version_code).commit();

						}
						SetGlobalInfos(sleepSystem, chunyu, strSmplan, strXMLY);

						GlobalInfo.mHaveNewFriendRequest = unReadFriendReqCount > 0;
						GlobalInfo.mUnReadMessage = unReadMsgCount;

						// newestVersion defaults to the bundled description version, so on a first
						// run a server describe value that differs from it triggers reSaveDescURL.
						String newestVersion = mSp.getString("newest_desc_version", ParseDescription.getInfo("version"));

						String currentLanguage = LanguageUtil
								.getLanguage(mContext);
						String savedLanguage = mSp.getString("prelanguage",
								currentLanguage);

						// The current language is saved before the comparison, so a language
						// change triggers reSaveDescURL only on the first login after the change.
						// This check and the version check can both call reSaveDescURL in the same
						// login.
						mSp.edit().putString("prelanguage", currentLanguage)
								.commit();
						if (!savedLanguage.equals(currentLanguage)) {
							reSaveDescURL();
						}

						// 解释文档版本变化时重新拉取链接
						if (!describe.equals(newestVersion)) {
							reSaveDescURL();
						}

						// Account, password and the raw system object are saved together and
						// committed synchronously.
						SharedPreferences.Editor e = mSp.edit();
						e.putString("account", loginArgs.getAccount());
						e.putString("password", loginArgs.getPassword());
						e.putString("system", system.toString());

						e.commit();
						//serverInfos
						try {
							// If server info parsing reports failure, the loop repeats the whole
							// login post; after the second failure it exits with the result still
							// false. An exception while reading serverInfo, such as a missing
							// object, is only printed, and the login carries on.
							JSONObject serverInfo = json.getJSONObject("serverInfo");
							if (!JsonParser.parseServerInfo(serverInfo)) {
								loginCount++;
								continue;
							}
						} catch (Exception serverinfoEx) {
							serverinfoEx.printStackTrace();
						}
						

						//**********************获取用户信息************************
						boolean fistLogin2 = false;
						LogUtil.e(TAG, "----CommonLoginMethod----fistLogin2:  "
								+ fistLogin2);

						if (fistLogin2) {// 多用户
							JSONArray jsMem = json.optJSONArray("members");
							int len = jsMem.length();
							for (int i = 0; i < len; i++) {
								User mem = JsonParser.parseUserInfo(jsMem
										.getJSONObject(i));
								members.add(mem);
							}
							if (len <= 1) {
								User user = members.get(0);
								GlobalInfo.setCurrentUser(user);
								e.putString("userInfo", user.getJsonString());
								e.commit();
							}
						} else {// 单账号
							// Parses the user object, keeps the entered password on it and makes
							// it the current user before the rest of this branch reads
							// GlobalInfo.user.
							JSONObject user = json.optJSONObject("user");
							e.putString("userInfo", user.toString());
							e.commit();
							User loginM = JsonParser.parseUserInfo(user);
							loginM.password = loginArgs.getPassword();
							GlobalInfo.setCurrentUser(loginM);

							JSONObject userExt = json.optJSONObject("userExt");// 扩展字段信息
							// The temperature unit defaults to 1 when userExt is absent. Otherwise
							// the server's temperatureType is narrowed to a byte and saved per
							// user, where getTempUnit reads it.
							int temp_type = 1;
							if (userExt != null) {
								temp_type = (byte) userExt.optInt("temperatureType");// 温度单位
							}
							SPUtils.saveWithUserId("the_temperature_unit", temp_type);
							if (userExt != null) {
								GlobalInfo.user.heightType = userExt.optInt("heightType");
								GlobalInfo.user.weightType = userExt.optInt("weightType");
							}
							JSONArray jfriends = json.optJSONArray("friends");
							SPUtils.saveWithUserId("friends", jfriends.toString());

							//**********************获取家庭成员信息************************
							GlobalInfo.members.clear();
							// After the clear above, the members are rebuilt from the response
							// with every one marked userGroup 2. The raw array is cached only when
							// it holds at least one entry.
							JSONArray jmembers = json.optJSONArray("members");
							int mcount = jmembers == null ? 0 : jmembers.length();
							for (int i = 0; i < mcount; i++) {
								User m = JsonParser.parseUserInfo(jmembers
										.getJSONObject(i));
								m.userGroup = 2;
								GlobalInfo.members.add(m);
							}

							if (mcount > 0) {
								e.putString("members", jmembers.toString())
										.commit();

							}

							// Third-party platforms are appended to GlobalInfo.user.platforms on
							// the user set just above, and the raw array is cached when present.
							JSONArray jPlatforms = json
									.optJSONArray("thirdPlatform");
							int pcount = jPlatforms == null ? 0 : jPlatforms
									.length();
							for (int i = 0; i < pcount; i++) {
								User.ThirdPlatform ptf = JsonParser
										.parsePlatform(jPlatforms
												.getJSONObject(i));
								GlobalInfo.user.platforms.add(ptf);
							}
							if (pcount > 0) {
								e.putString("platforms", jPlatforms.toString())
										.commit();//保存三方平台的数据
							}

							//**********************获取设备信息************************
							String deviceRes = NetUtils.post(
									"/pro/account/device/info", null, false);
							LogUtil.log(TAG + " login deviceRes:" + deviceRes);
							// The device list is cached per user and parsed into GlobalInfo.user's
							// devices before the loop reads them. A null response or a non-zero
							// status skips both the per-device loop and the gesture lock fetch.
							if (deviceRes != null) {
								JSONObject json1 = new JSONObject(deviceRes);
								if (json1.optInt("status") == 0) {
									JSONArray jsonArr = json1.optJSONArray("data");

									String strDevices = "";
									if (jsonArr != null) {
										strDevices = jsonArr.toString();
									}

									SPUtils.saveWithUserId(
											"deviceInfo", strDevices);
									JsonParser.parseDeviceInfo(strDevices, false);
									int count = GlobalInfo.user.getDeviceCount();
									Device device;
									for (int i = 0; i < count; i++) {
										device = GlobalInfo.user.getDevices().get(i);
										// Types 2, 11 and 12 fetch the small night light config
										// into the Nox object, and type 12 also fetches its
										// settings and stores them through parseSetInfos. Type 23
										// fetches its settings and then continues into the 10, 16
										// and 17 branch to load the auto-start config. The cast to
										// Nox requires JsonParser to have created Nox instances
										// for types 2, 11 and 12.
										switch (device.deviceType) {

											case 2:
											case 11:
											case 12: {

												// 获取NOX小夜灯
												HashMap<String, Object> args2 = new HashMap<String, Object>();
												args2.put("deviceId",
														device.deviceId);

												String res3 = NetUtils
														.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET,
																args2);

												((Nox) device).smallLight = JsonParser
														.parseNoxLightConfig(res3);
												if (device.deviceType == 12) {

													// 获取设备设置信息
													HashMap<String, Object> mparams = new HashMap<String, Object>();
													mparams.put("deviceId",
															device.deviceId);
													mparams.put("deviceType", device.deviceType);

													String sawSetInfos = NetUtils
															.post("/pro/config/device/setting/info/v2",
																	mparams);
													parseSetInfos(sawSetInfos,
															device.deviceType);

												}
											}
											break;
											// There is no break after this block, so type 23
											// continues into the auto-start request below.
											case 23: {
												// 获取设备设置信息
												HashMap<String, Object> mparams = new HashMap<String, Object>();
												mparams.put("deviceId", device.deviceId);
												mparams.put("deviceType", device.deviceType);

												String sawSetInfos = NetUtils
														.post("/pro/config/device/setting/info/v2",
																mparams);
												parseSetInfos(sawSetInfos,
														device.deviceType);
											}
											// 继续获取该设备的自启动配置
											case 10:
											case 16:
											case 17:

												// Fetches the auto-start config for scene 100.
												// Failures here are caught locally, so one device's
												// error does not end the login.
												try {
													HashMap<String, Object> params = new HashMap<String, Object>();
													params.put("sceneId", 100);
													params.put("deviceId", device.deviceId);
													params.put("deviceType", device.deviceType);
													String res = NetUtils
															.post(WebUrlConfig.URL_GET_DEVICE_CONFIG_INFO,
																	params);

													if (!TextUtils.isEmpty(res)) {
														JSONObject jsonObject = new JSONObject(res);
														int configStatus = jsonObject.optInt("status");
														if (configStatus == 0) {
															jsonObject = jsonObject.optJSONObject("data");
															JSONObject configJson = jsonObject.optJSONObject("config");
															if (configJson != null) {
																AutoStartHelper.monitorConfigInitLocal(JsonParser.parseAutoStart(configJson));
															}
														}

													}
												} catch (Exception e2) {
													e2.printStackTrace();
												}

												break;
											default:
												break;
										}
									}

									// Runs only after a successful device list response.
									LoginUtils.getGestureSetting();//获取手势锁设置
								}
							}


							JsonParser.parseNoxInfo(userExt);
							//**********************获取情景列表************************
							String composite = NetUtils.post(WebUrlConfig.URL_COMPOSITE, null);
							// If the scene composite info cannot be parsed, the method returns
							// false at once and skips the reminders, sleep-aid configs, adverts,
							// report and current-member setup that follow.
							if (!SceneUtils.parseCompositeInfo(composite)) {//获取情景合成服务器信息
								return false;
							}
							//***********************获取睡眠提醒配置信息**********************
							String sleepRemindRes = NetUtils.post(
									WebUrlConfig.URL_GET_SLEEP_CONFIG, null, false);
							if (!TextUtils.isEmpty(sleepRemindRes)) {
								json = new JSONObject(sleepRemindRes);
								// A repeating reminder (weekday > 0) is always scheduled. A
								// one-off reminder is scheduled only if its start time today has
								// not passed yet: at 22:00 a 21:30 reminder is skipped and a 23:00
								// one is set. In both cases the config is saved locally.
								if (json.optInt("status") == 0) {
									json = json.optJSONObject("data");
									JSONObject jsonRemind = json
											.optJSONObject("remind");
									if (jsonRemind != null) {
										GlobalInfo.sleepConfig.sleepRemind = JsonParser
												.parseSleepRemind(jsonRemind);
										if (GlobalInfo.sleepConfig.sleepRemind
												.getWeekday() > 0) {// 重复
											SleepRemindHelper
													.setRemind(
															mContext,
															GlobalInfo.sleepConfig.sleepRemind);
										} else {
											Calendar calendar = Calendar
													.getInstance();
											calendar.set(Calendar.HOUR_OF_DAY,
													GlobalInfo.sleepConfig.sleepRemind.startHour);
											calendar.set(Calendar.MINUTE,
													GlobalInfo.sleepConfig.sleepRemind.startMinute);
											if (calendar.getTimeInMillis() >= System
													.currentTimeMillis()) {
												SleepRemindHelper
														.setRemind(
																mContext,
																GlobalInfo.sleepConfig.sleepRemind);
											}
										}
										SleepRemindHelper
												.saveConfig2Local(GlobalInfo.sleepConfig.sleepRemind);
									}

								}
							}

						}

						//******************************获取情景助睡设备设置******************************
						int count2 = GlobalInfo.user.getDeviceCount();
						Device device2;
						// Each sleep-aid device whose type differs from the current scene 100
						// sleep-aid type gets its scene config fetched and cached; devices of the
						// currently assigned type are skipped.
						short currentSleepAidType = SceneUtils
								.getSleepHelpDeviceType(100);
						for (int i = 0; i < count2; i++) {
							device2 = GlobalInfo.user.getDevices().get(i);
							if (DeviceType.isSleepAidDevice(device2.deviceType)) {
								if (device2.deviceType != currentSleepAidType) {
									getSleepAidDeviceConfig(device2.deviceType,
											device2.deviceId);
								}
							}
						}
						//******************************获取启动广告******************************
						getUserAd(args);

						getAllSaxTimingList();

						SleepaceApplication app = SleepaceApplication.getInstance();
						int mid = GlobalInfo.user.getUserId();
						// The current member id and gender are copied into the application from
						// GlobalInfo.user, which the branch above set.
						SleepaceApplication.getInstance().setCurrentUserMemberID(
								mid);
						app.setCurrentUserSex(GlobalInfo.user.gender);

						String noxTxtInfos = NetUtils.post(
								WebUrlConfig.URL_ACTIVITY_TXT_INFOS, null);
						saveWebTextInfos(noxTxtInfos);

						SleepaceApplication.getInstance().checkTimezone();

						// args is shared: getUserAd and getLastReport each clear it before adding
						// their own parameters, so the login credentials are not sent with those
						// requests.
						getLastReport(args);

						// Success is set only after every step has run, and break ends the retry
						// loop.
						isLoginSuccess = true;
						break;
					} else {
						// A non-zero status keeps the server message for the caller and ends the
						// loop without retrying.
						loginArgs.setErrMsg(loginJson.optString("msg"));
						isLoginSuccess = false;
						break;
					}
				} else {
					isLoginSuccess = false;
					break;
				}
			}
		} catch (Exception e) {
			// Any exception, including one from a missing data, system or friends object, makes
			// the login return false, although caches and GlobalInfo may already be partly
			// updated.
			e.printStackTrace();
			isLoginSuccess = false;
		}
		return isLoginSuccess;
	}

	/**
	 * 根据设备类型获取对应设备配置信息
	 *
	 * @param deviceType
	 * @param deviceId
	 */
	public static void getSleepAidDeviceConfig(short deviceType, String deviceId) {
		// Fetches the scene 100 config for one sleep-aid device, parses it into memory, and caches
		// the raw response per user under key_sleep_aid_config_ followed by type, an underscore
		// and id; type 2 with id abc gives key_sleep_aid_config_2_abc. An empty response leaves
		// both the memory and the cache unchanged.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sceneId", 100);
		params.put("deviceType", deviceType);
		params.put("deviceId", deviceId);
		String str = NetUtils
				.post(
						"/pro/scene/device/config",
						params);
		LogUtil.log(TAG + " getSleepAidDeviceConfig str:" + str);
		if (!TextUtils.isEmpty(str)) {
			JsonParser.parseSleepAidConfig(deviceType, str);
			String key = "key_sleep_aid_config_" + deviceType + "_" + deviceId;
			SPUtils.saveWithUserId(key, str);
		}
	}

	/**
	 * 从本地获取助睡设备配置
	 *
	 * @param deviceType
	 * @param deviceId
	 */
	public static void getSleepAidDeviceConfigFromLocal(short deviceType,
			String deviceId) {
		// Reads the response cached by getSleepAidDeviceConfig, using the same key format. When
		// nothing is cached, an empty string is passed to parseSleepAidConfig.
		String str = SPUtils.getWithUserId("key_sleep_aid_config_" + deviceType
				+ "_" + deviceId, "");
		JsonParser.parseSleepAidConfig(deviceType, str);
	}

	/**
	 * 获取定时器列表
	 */
	public static void getAllSaxTimingList() {
		// Collects types 24 and 23 when those devices exist, and fetches the aroma timer list for
		// each one that has no cached list. The response is cached only if it parses to at least
		// one timer, so an empty server list is requested again on the next call.
		// SceneUtils.getDevice must return a device for each type that hasNoxSab or hasNoxSaw
		// reported.
		List<Short> list = new ArrayList<>();
		if (SceneUtils.hasNoxSab()) {
			list.add((short) 24);
		}
		if (SceneUtils.hasNoxSaw()) {
			list.add((short) 23);
		}
		String result = "";

		for (int i = 0; i < list.size(); i++) {

			String listJson = SPUtils.getWithUserId(
					"key_aroma_timing_open_list" + String.valueOf(list.get(i)), "");

			if (TextUtils.isEmpty(listJson)) {


				Device device = SceneUtils.getDevice(list.get(i));

				HashMap<String, Object> args = new HashMap<>();
				args.put("deviceType", device.deviceType);
				args.put("deviceId", device.deviceId);
				result = NetUtils.post(WebUrlConfig.URL_AROMA_TIMER_OPEN_LIST, args);

				if (!TextUtils.isEmpty(result)) {
					List<AromathrapyTimer> aromathrapyTimers = JsonParser.parseAromathrapyTimer(result);
					if (aromathrapyTimers != null && aromathrapyTimers.size() > 0) {

						SPUtils.saveWithUserId("key_aroma_timing_open_list" + String.valueOf(list.get(i)), result);
					}
				}
			}
		}
	}

	/**
	 * Parses a device setting response and stores its fields per user. When centerButton is
	 * present, six values are saved under key_center_key_ names suffixed with currentDevicetype.
	 * Otherwise, when collectType is present, only settingValue is saved, as an int under
	 * wireless_auto_mode_ plus the deviceType read from the JSON. Missing fields keep their
	 * defaults of an empty string or 0.
	 */
	public static void parseSetInfos(String centerInfos, short currentDevicetype) {

		if (!TextUtils.isEmpty(centerInfos)) {

			String devicrId = "";
			int deviceType = 0;
			long seqid = 0;
			String settingItem = "";
			String settingValue = "";
			int userId = 0;

			try {

				JSONObject mJsonObject = new JSONObject(centerInfos);
				if (!(mJsonObject.isNull("data"))) {


					mJsonObject = mJsonObject.optJSONObject("data");
					if (!(mJsonObject.isNull("centerButton"))) {


						JSONObject mCenterButton = mJsonObject.optJSONObject("centerButton");
						if (!(mCenterButton.isNull("deviceId"))) {


							devicrId = mCenterButton.optString("deviceId");
						}

						if (!(mCenterButton.isNull("deviceType"))) {


							deviceType = mCenterButton.optInt("deviceType");
						}

						if (!(mCenterButton.isNull("seqid"))) {


							seqid = mCenterButton.optLong("seqid");
						}

						if (!(mCenterButton.isNull("settingItem"))) {


							settingItem = mCenterButton.optString("settingItem");
						}

						if (!(mCenterButton.isNull("settingValue"))) {


							settingValue = mCenterButton.optString("settingValue");
						}

						if (!(mCenterButton.isNull("userId"))) {


							userId = mCenterButton.optInt("userId");
						}

						// The saved value holds three booleans in light, music, aroma order, each
						// followed by a comma, whatever separators settingValue uses; light,aroma
						// gives true,false,true, with a trailing comma. An empty settingValue
						// gives false,false,false with no trailing comma.
						StringBuilder builder = new StringBuilder();
						if (!TextUtils.isEmpty(settingValue)) {
							if (settingValue.contains(",")) {
								builder.append(settingValue.contains("light") + ",");
								builder.append(settingValue.contains("music") + ",");
								builder.append(settingValue.contains("aroma") + ",");
							} else {
								builder.append(settingValue.contains("light") + ",");
								builder.append(settingValue.contains("music") + ",");
								builder.append(settingValue.contains("aroma") + ",");
							}
						} else {
							builder.append("false,false,false");
						}


						SPUtils.saveWithUserId(
								"key_center_key_value" + currentDevicetype,
								builder.toString());
						SPUtils.saveWithUserId(
								"key_center_key_deviceid" + currentDevicetype,
								devicrId);
						SPUtils.saveWithUserId(
								"key_center_key_device_type" + currentDevicetype,
								deviceType);
						SPUtils.saveWithUserId(
								"key_center_key_seqid" + currentDevicetype,
								seqid);
						SPUtils.saveWithUserId(
								"key_center_key_setting_item" + currentDevicetype,
								settingItem);
						SPUtils.saveWithUserId(
								"key_center_key_user_id" + currentDevicetype,
								userId);
					} else if (!(mJsonObject.isNull("collectType"))) {

						JSONObject mCollectType = mJsonObject.optJSONObject("collectType");
						if (!(mCollectType.isNull("deviceId"))) {

							devicrId = mCollectType.optString("deviceId");
						}

						if (!(mCollectType.isNull("deviceType"))) {

							deviceType = mCollectType.optInt("deviceType");
						}

						if (!(mCollectType.isNull("seqid"))) {

							seqid = mCollectType.optLong("seqid");
						}

						if (!(mCollectType.isNull("settingItem"))) {

							settingItem = mCollectType.optString("settingItem");
						}

						if (!(mCollectType.isNull("settingValue"))) {

							settingValue = mCollectType.optString("settingValue");
						}

						if (!(mCollectType.isNull("userId"))) {

							userId = mCollectType.optInt("userId");
						}

						// settingValue is parsed as an int, so 1 stores 1, and the key uses the
						// type from the JSON rather than currentDevicetype.
						SPUtils.saveWithUserId("wireless_auto_mode_"
								+ deviceType, Integer.parseInt(settingValue));

					} else {
						LogUtil.d("没有值----------settingValue空的");
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}

	}

	/**
	 * Clears the passed map and reuses it for the advert request with a fixed size parameter. The
	 * full response is cached under user_ad only when it parses and has status 0.
	 */
	public static void getUserAd(HashMap<String, Object> args) {
		args.clear();
		args.put("size", "720x1000");
		String user_ad = NetUtils.get(WebUrlConfig.URL_GET_USER_AD, args, false);
		if (!TextUtils.isEmpty(user_ad)) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(user_ad);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (obj != null && obj.optInt("status") == 0) {
				SleepaceApplication.getInstance().mSp.edit().putString("user_ad", user_ad).commit();
			}
		}
	}

	/**
	 * Clears and reuses args, then records the end time of the last report as startTime +
	 * recordCount × timeStep; 1000 + 480 × 60 gives 29800. A status-0 response without data clears
	 * the stored records, and an unparsable or failed response changes nothing.
	 */
	public static void getLastReport(HashMap<String, Object> args) {
		args.clear();
		String lastReport = NetUtils.get(WebUrlConfig.URL_LAST_REPORT, args, false);
		LogUtil.logTemp(TAG + "lastReport=========== " + lastReport);
		if (!TextUtils.isEmpty(lastReport)) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(lastReport);
			} catch (JSONException e) {
				e.printStackTrace();
			}



			if (obj != null && obj.optInt("status") == 0) {

				SleepDataRemarkDao dao = new SleepDataRemarkDao();
				if(!obj.isNull("data")) {
					JSONObject data = obj.optJSONObject("data");
					int startTime = data.optInt("startTime");
					int recordCount = data.optInt("recordCount");
					int timeStep = data.optInt("timeStep");
					int endTime = startTime + recordCount * timeStep;
					int user_id = data.optInt("userId");
					dao.saveSleepData(endTime, user_id);
				}else{//如果没有报告，清空本地的记录数据
					dao.clearData();

				}

			}



		}
	}

	/**
	 * Fetches the description link list for a fixed channel id. Only when the descriptions array
	 * is non-empty does it save the raw response as url_interpretation (read by getDescUrl) and
	 * the version as newest_desc_version (compared in CommonLoginMethod), and set netURL_2_native.
	 * Any other outcome keeps the previous cache.
	 */
	public static void reSaveDescURL() {
		try {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("channelId", "10800");
			String mDescribUrl = NetUtils.post(WebUrlConfig.URL_DESCRIPTION, arg, false);
			LogUtil.logTemp("mDescribUrl===============" + mDescribUrl);
			if (!TextUtils.isEmpty(mDescribUrl)) {
				JSONObject json = new JSONObject(mDescribUrl);
				if (json.optInt("status") == 0) {
					JSONObject jsonObject = (JSONObject) json.opt("data");
					if (jsonObject != null) {
						JSONArray descriptions = jsonObject.optJSONArray("descriptions");
						if (descriptions != null) {
							int length = descriptions.length();
							if (length > 0) {//长度不为0
								SleepaceApplication.getInstance().mSp.edit().putString("url_interpretation", mDescribUrl).commit();
								String version = (String) jsonObject.opt("version");
								SleepaceApplication.getInstance().mSp.edit().putString("newest_desc_version", version).commit();
								//成功标识
								SleepaceApplication.getInstance().mSp.edit().putBoolean("netURL_2_native", true).commit();
							}

						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens WebViewActivity for a link. contentStatus 3, 4 and 6 equal CONN_APP_TITLE,
	 * CONN_USE_APP_BACK_TITLE and CONN_OUTSIDE_LINK. Statuses 3 and 6 turn extra_show off, 4 turns
	 * it on and adds extra_contentStatus 4, and other statuses add no show flag. Status 6 sets
	 * extra_describe_url and extra_need_host to false; every other status sets extra_describe_url
	 * to true. Nothing starts when url is empty.
	 */
	public static void checkContentStatus(Activity context, String url, int contentStatus, int request_code, String title, int linkType, String tutorialId) {
		Intent intent = new Intent(context, WebViewActivity.class);
		switch (contentStatus) {
			case 3:
				intent.putExtra("extra_show", false);
				break;
			case 4:
				intent.putExtra("extra_show", true);
				intent.putExtra("extra_contentStatus", 4);
				break;
			case 6:
				intent.putExtra("extra_show", false);
				break;
		}

		if (!TextUtils.isEmpty(title)) {
			intent.putExtra("extra_title", title);
		}
		intent.putExtra("extra_link_type", linkType);
		//链接
		intent.putExtra("extra_url", url);
		//教程
		intent.putExtra("extra_tutorial_id", tutorialId);
		if (contentStatus == 6) {
			intent.putExtra("extra_describe_url", false);
			intent.putExtra("extra_need_host", false);
		} else {
			//本地链接
			intent.putExtra("extra_describe_url", true);
		}

		if (!TextUtils.isEmpty(url)) {
			// A non-zero request code starts the activity for a result; 0 starts it normally.
			if (request_code != 0) {
				context.startActivityForResult(intent, request_code);
			} else {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Works like the seven-argument version without the link type and tutorial id. Here
	 * extra_contentStatus is always set to the given status, and it is replaced by 4 when a
	 * non-zero request code asks for a result.
	 */
	public static void checkContentStatus(Activity context, String url, int contentStatus, int request_code, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		switch (contentStatus) {
			case 3:
				intent.putExtra("extra_show", false);
				break;
			case 4:
				intent.putExtra("extra_show", true);
				break;
			case 6:
				intent.putExtra("extra_show", false);
				break;
		}

		if (!TextUtils.isEmpty(title)) {
			intent.putExtra("extra_title", title);
		}
		intent.putExtra("extra_contentStatus", contentStatus);
		//链接
		intent.putExtra("extra_url", url);
		if (contentStatus == 6) {
			intent.putExtra("extra_describe_url", false);
			intent.putExtra("extra_need_host", false);
		} else {
			//本地链接
			intent.putExtra("extra_describe_url", true);
		}

		if (!TextUtils.isEmpty(url)) {
			if (request_code != 0) {
				intent.putExtra("extra_contentStatus", 4);

				context.startActivityForResult(intent, request_code);
			} else {
				context.startActivity(intent);
			}
		}
	}


	/////////////////////////////////////cpu相关//////////////////////////////////////////

	/**
	 * 检查是否x86 cpu
	 * @return true:x86  false:no x86
	 */
	public static boolean checkIfCPUx86(){
		// Reads ro.product.cpu.abi and checks it for x86. The reflective get receives an empty
		// default, so a missing property gives an empty string and false; the arm default applies
		// only if the reflection itself fails.
		String cpuAbi = getSystemProperty("ro.product.cpu.abi", "arm");
		return cpuAbi.contains("x86");
	}

	/**
	 * 检查是否是32位CPU
	 * @param context
	 * @return
	 */
	public static boolean isCPU32(Context context) {
		// A non-empty 64-bit ABI list means the CPU is 64-bit. Otherwise the CPU counts as 32-bit
		// unless /proc/cpuinfo or libc's ELF header indicates 64-bit.
		String abi64 = getSystemProperty(CPU_ARCHITECTURE_KEY_64, "");
		if (abi64.length() > 0)
			return false;
		boolean isArch32 = !(isCPUInfo64() || isLibc64());
		return isArch32;
	}

	/***
	 * use cpuinfo check is 64 or 32
	 */
	private static boolean isCPUInfo64() {
		// Reads only the first line of /proc/cpuinfo and checks, ignoring case, whether it
		// contains arch64. An empty first line or any error gives false, and both streams are
		// closed in finally.
		File file = new File(PROC_CPU_INFO_PATH);
		if (file == null || !file.exists()) {
			return false;
		}
		FileInputStream localFileInputStream = null;
		BufferedReader localBufferedReader = null;
		try {
			localFileInputStream = new FileInputStream(file);
			localBufferedReader = new BufferedReader(new InputStreamReader(localFileInputStream), 512);
			String str = localBufferedReader.readLine();
			if (str == null || str.length() <= 0)
				return false;
			else {
				boolean isCPU64 = str.toLowerCase(Locale.US).contains("arch64") ? true : false;
				return isCPU64;
			}
		} catch (Throwable e) {
			return false;
		} finally {
			if (localBufferedReader != null) {
				try {
					localBufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (localFileInputStream != null) {
				try {
					localFileInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/***
	 * check system lib is 64 or 32 bit.
	 */
	private static boolean isLibc64() {
		// Checks libc in the 32-bit library folder first and then in the 64-bit one, returning
		// true as soon as either file's ELF class byte equals ELFCLASS64.
		File file = new File(SYSTEM_LIB_C_PATH);
		if (file != null && file.exists()) {
			byte[] header = readELFHeadrIndentArray(file);
			if (header != null && header[EI_CLASS] == ELFCLASS64) {
				return true;
			}
		}

		file = new File(SYSTEM_LIB_C_PATH_64);
		if (file != null && file.exists()) {
			byte[] header = readELFHeadrIndentArray(file);
			if (header != null && header[EI_CLASS] == ELFCLASS64) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the first 16 bytes of the file, its ELF identification block. It returns null if the
	 * file is missing, if the single read returns fewer than 16 bytes, or if an error occurs.
	 */
	private static byte[] readELFHeadrIndentArray(File file) {
		if (file == null || !file.exists())
			return null;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			if (fis != null) {
				byte[] ident = new byte[16];
				int readLen = fis.read(ident, 0, 16);
				if (readLen == 16) {
					return ident;
				}
			}
		} catch (Throwable e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Calls the hidden android.os.SystemProperties.get(key, def) through reflection, passing an
	 * empty string as def; defaultVal is returned only when the reflective call fails.
	 */
	private static String getSystemProperty(String key, String defaultVal) {
		String value = defaultVal;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			value = (String) (get.invoke(c, key, ""));
		} catch (Exception ex) {
			LogUtil.log("getSystemProperty fail------------");
		}

		return value;
	}

	/**
	 * 检查设备状态
	 *
	 * @param currentActivity 当前界面
	 * @param status          状态
	 */
	public static void checkNoxStatus(final Activity currentActivity,
			final int status) {
		// Shows the dialog for a device status code on the activity's UI thread, so it can be
		// called from any thread. Codes 4, 5 and 8 format their message with the reston string.
		// Codes 12 and 13 show the connect-failure dialog for the scene 100 monitor device. Codes
		// not listed, such as 0 or 9, show nothing.
		currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				switch (status) {
					case 1:// 服务器问题
						DialogUtil.showWarningTips(currentActivity,currentActivity.getString(R.string.Ack_notice_ServerWrong), currentActivity.getString(R.string.confirm));
						break;

					case 2:// 未登录
						DialogUtil.showWarningTips(currentActivity,currentActivity.getString(R.string.Ack_notice_NoLogin), currentActivity.getString(R.string.confirm));
						break;

					case 3:// 未绑定设备
						DialogUtil.showWarningTips(currentActivity,currentActivity.getString(R.string.Ack_notice_LightNoBind), currentActivity.getString(R.string.confirm));
						break;

					case 4:
						DialogUtil.showWarningTips(currentActivity, String.format(currentActivity.getString(R.string.Ack_notice_RestOnNoBind),currentActivity.getString(R.string.reston)),currentActivity.getString(R.string.confirm));
						break;

					case 5:
						DialogUtil.showWarningTips(currentActivity,String.format(currentActivity.getString(R.string.Ack_notice_RestOnBinded),currentActivity.getString(R.string.reston)),currentActivity.getString(R.string.confirm));
						break;

					case 6:// 设备未连接
						DialogUtil.showWarningTips(currentActivity,currentActivity.getString(R.string.Ack_notice_LightNoLine), currentActivity.getString(R.string.confirm));
						break;

					case 7:// APP离线
						DialogUtil.showWarningTips(currentActivity,currentActivity.getString(R.string.tips_app_offline), currentActivity.getString(R.string.confirm));
						break;

					case 8:// 设备未连接
						DialogUtil.showWarningTips(currentActivity, String.format(currentActivity.getString(R.string.Ack_notice_RestOnNoLine),currentActivity.getString(R.string.reston)),currentActivity.getString(R.string.confirm));
						break;

					case 10:// 无权限
						DialogUtil.showWarningTips(currentActivity,currentActivity.getString(R.string.Ack_notice_NoPermission), currentActivity.getString(R.string.confirm));
						break;

					case 11:// 操作失败
						DialogUtil.showWarningTips(currentActivity,currentActivity.getString(R.string.ActionIsFail), currentActivity.getString(R.string.confirm));
						break;

					case 12:
					case 13:
						DialogUtil.showConnectFailDialg(SceneUtils.getMonitorDeviceType(100), currentActivity);
						break;

					case 14:
						DialogUtil.showWarningTips(currentActivity,
								currentActivity.getString(R.string.BLEBusing), currentActivity.getString(R.string.confirm));
						break;
					case 15:
						DialogUtil.showWarningTips(currentActivity,
								currentActivity.getString(R.string.tips_updating_load), currentActivity.getString(R.string.confirm));
						break;
				}
			}
		});
	}

	/**
	 * Formats the current time with the pattern and parses it back, which drops every field the
	 * pattern does not hold; yyyy-MM-dd yields today at local midnight. Returns null if parsing
	 * fails. SimpleDateFormat uses the default locale here.
	 */
	public static Date getCurrentTime(String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);// 设置日期格式
		Date date = new Date();
		String returnStr = df.format(date);
		Date returnDate = null;
		try {
			returnDate = df.parse(returnStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnDate;
	}

	/**
	 * 按屏幕宽度等比缩放图片控件
	 */
	public static void MeasureIv(Context context, ImageView ivPic, int id) {
		// Decodes the resource only to read its pixel size, then sizes the view to the full screen
		// width with its height scaled by the same ratio. A 720 × 360 bitmap on a screen 1080
		// pixels wide gives scale 1080 / 720.5 ≈ 1.499 and a height of 539. The view must already
		// have layout params.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		int h = bitmap.getHeight();
		int w = bitmap.getWidth();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int phoneW = manager.getDefaultDisplay().getWidth();
		double scale = phoneW / (w + 0.5);
		int wh = (int) (h * scale);
		ViewGroup.LayoutParams params = ivPic.getLayoutParams();
		params.width = phoneW;
		params.height = wh;
		ivPic.setLayoutParams(params);
	}

	/**
	 * Receives each status view right after it is inflated and before it is added, so the caller
	 * can bind text or click handlers to it.
	 */
	public interface ConnectStatusListener {
		void ConnectStataus(View connectView);
	}

	/**
	 * Shows or hides a connection banner inside the container according to a state code.
	 * STATUS_DEVICE_CONNECTED only hides the container. The BLE, Wi-Fi, network and disconnected
	 * states inflate the same unconnected layout, and CONNECTING inflates the loading layout. Each
	 * of these clears the container first, so only one banner is present. Unlisted codes leave the
	 * container visible with its old content, and listener must be non-null for the non-connected
	 * states.
	 */
	public static void setView(Activity context,
			FrameLayout mStatusContainer, int type, ConnectStatusListener listener
	) {

		if (mStatusContainer != null) {
			mStatusContainer.setVisibility(View.VISIBLE);
			if (type == STATUS_DEVICE_BLE_UNCONNECT) {
				// 蓝牙未连接
				mStatusContainer.removeAllViews();
				View mConnectView = context.getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
				listener.ConnectStataus(mConnectView);
				mStatusContainer.addView(mConnectView);

			} else if (type == STATUS_WIFI_UNCONNECT) {
				// wifi未连接
				mStatusContainer.removeAllViews();
				View mConnectView = context.getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
				listener.ConnectStataus(mConnectView);
				mStatusContainer.addView(mConnectView);
			} else if (type == STATUS_DEVICE_CONNECTING) {
				// 连接中
				mStatusContainer.removeAllViews();
				View mConnectView = context.getLayoutInflater().inflate(R.layout.view_loading, null);
				listener.ConnectStataus(mConnectView);
				mStatusContainer.addView(mConnectView);
				mStatusContainer.setVisibility(View.VISIBLE);
			} else if (type == STATUS_DEVICE_DISCONNECTED) {
				// 连接断开
				mStatusContainer.removeAllViews();
				View mConnectView = context.getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
				listener.ConnectStataus(mConnectView);
				mStatusContainer.addView(mConnectView);
				mStatusContainer.setVisibility(View.VISIBLE);
			} else if (type == STATUS_DEVICE_CONNECTED) {
				// 连接之后
				mStatusContainer.setVisibility(View.GONE);
			} else if (type == STATUS_DEVICE_NET_UNCONNECT) {
				// 设备未联网
				mStatusContainer.removeAllViews();
				View mConnectView = context.getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
				listener.ConnectStataus(mConnectView);
				mStatusContainer.addView(mConnectView);
			}

		}
	}


	/**
	 * Scans every public field of R.id by reflection and returns the name whose int value equals
	 * id. It returns null when no field matches or reflection fails, and the cost grows with the
	 * number of ids.
	 */
	public static String getViewIdStr(int id) {
		String str = null;
		try {
			Field[] f = R.id.class.getFields();
			for (Field field : f) {
				if (field.getInt(null) == id) {
					return field.getName();
				}
			}
		} catch (Exception ex) {
			return str;
		}
		return str;
	}

	/**
	 * Builds a night-light config from a server response. Empty input returns null, and so does a
	 * JSONException. A response that parses but has a non-zero status or no nightLight object
	 * still returns a config with an empty NoxLight and the default seqId. lightRGB is read as
	 * three comma-separated decimal values; 255,128,0 stores r -1, g -128, b 0 as bytes.
	 */
	public static NoxLightingSceneConfig ParseSmallLightData(String res) {

		NoxLightingSceneConfig smallconfig = null;
		if (!TextUtils.isEmpty(res)) {
			smallconfig = new NoxLightingSceneConfig();
			NoxLight smNightLight = new NoxLight();
			smallconfig.smallNightLight = smNightLight;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(res);
				int status = jsonObject.optInt("status");
				if (status == 0) {
					JSONObject jsonObject2 = jsonObject.optJSONObject("data");
					if (jsonObject2 != null) {
						JSONObject jsonObject3 = jsonObject2
								.optJSONObject("nightLight");
						if (jsonObject3 != null) {

							int startHour = jsonObject3.optInt("startHour");
							int startMinute = jsonObject3
									.optInt("startMinute");
							int endHour = jsonObject3.optInt("endHour");
							int endMinute = jsonObject3.optInt("endMinute");
							int lightIntensity = jsonObject3
									.optInt("lightIntensity");
							int nightLightFlag = jsonObject3
									.optInt("nightLightFlag");

							int lightW = jsonObject3.optInt("lightW");
							int userId = jsonObject3.optInt("userId");
							int seqId = jsonObject3.optInt("seqId");
							String deviceId = jsonObject3.optString("deviceId");
							String lightRGB = jsonObject3.optString("lightRGB");

							String RGB[] = lightRGB.split(",");
							smallconfig.smallNightLight.startHour = (byte) startHour;
							smallconfig.smallNightLight.startMinute = (byte) startMinute;
							smallconfig.smallNightLight.endHour = (byte) endHour;
							smallconfig.smallNightLight.endMinute = (byte) endMinute;
							smallconfig.smallNightLight.brightness = (byte) lightIntensity;
							smallconfig.smallNightLight.lightFlag = (byte) nightLightFlag;
							smallconfig.smallNightLight.w = (byte) lightW;

							if (RGB != null) {
								byte r = (byte) Integer.parseInt(lightRGB
										.split(",")[0]);
								byte g = (byte) Integer.parseInt(lightRGB
										.split(",")[1]);
								byte b = (byte) Integer.parseInt(lightRGB
										.split(",")[2]);
								smallconfig.smallNightLight.r = r;
								smallconfig.smallNightLight.g = g;
								smallconfig.smallNightLight.b = b;
							}

							smallconfig.seqId = seqId;
						} // jsonObject3!=null end
					}
				}
			} catch (JSONException e1) {
				smallconfig = null;
				e1.printStackTrace();
			}

		}
		return smallconfig;
	}

	/**
	 * Background choice for the warning popups: COLOR_GREEN picks the green color, and any other
	 * value picks red.
	 */
	public static enum WARM_BG_COLOR {
		COLOR_RED,
		COLOR_GREEN,
	}

	/**
	 * Shows the warning layout at full width as a dropdown under parent and dismisses it after
	 * 3000 ms. The dismissal uses a Handler bound to the calling thread's Looper, so the method
	 * must be called on a thread that has one, normally the main thread.
	 */
	private static void showPop(Context context, String errorMsg, WARM_BG_COLOR type, View parent) {

		View contentView = LayoutInflater.from(context).inflate(R.layout.pop_warms, null);
		RelativeLayout rlContainer = (RelativeLayout) contentView.findViewById(R.id.rl_container);
		rlContainer.setBackgroundColor(type == WARM_BG_COLOR.COLOR_GREEN ? context.getResources().getColor(R.color.green) : context.getResources().getColor(R.color.red));
		TextView tvTips = (TextView) contentView.findViewById(R.id.tv_warm_tips);
		tvTips.setText(errorMsg);
		final PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setAnimationStyle(R.style.anim);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(false);
		//获取当前控件的宽度
		int popupWidth = popWindow.getWidth();
		int width = parent.getWidth();
		popWindow.showAsDropDown(parent, (width - popupWidth) / 2, 0);

		//3s后自动消失pop
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				popWindow.dismiss();
			}
		}, 3000);
	}

	/**
	 * Builds the alarm label. The start of the smart window is the alarm time minus smartOffset
	 * minutes. When smartFlag is 1 the label is start~alarm; otherwise it is just the alarm time.
	 * Alarm 7:30 with offset 30 gives 420 minutes, which is 07:00, so 24-hour mode shows
	 * 07:00~07:30, and in 12-hour mode the start part reads 7:00AM.
	 */
	public static String getAlarmRange(SceneAlarmClock mSceneAlarmClock) {
		String startHour_ = "";
		String startMinu = "";
		String unit = "";
		String alarmStartTime = "";
		String startTime = "";
		if (mSceneAlarmClock != null) {
			boolean mHaveRange = mSceneAlarmClock.smartFlag == 1 ? true : false;
			startHour_ = StringUtil.DF_2.format(mSceneAlarmClock.startHour);
			startMinu = StringUtil.DF_2.format(mSceneAlarmClock.startMinute);
			int holeMinute = mSceneAlarmClock.startHour * 60 + mSceneAlarmClock.startMinute;
			int newholeMinute = holeMinute - mSceneAlarmClock.smartOffset;
			int hour = newholeMinute / 60;
			int minute = newholeMinute % 60;
			String muituTime = "";
			if (!TimeUtill.HourIs24()) {
				muituTime = (TimeUtill.getHour12(mSceneAlarmClock.startHour))
						+ ":"
						+ StringUtil.DF_2
						.format(mSceneAlarmClock.startMinute)
						+ (TimeUtill.isAM(mSceneAlarmClock.startHour,
						mSceneAlarmClock.startMinute) ? "AM" : "PM");
				unit = TimeUtill.isAM(mSceneAlarmClock.startHour,
						mSceneAlarmClock.startMinute) ? "AM" : "PM";
			} else {
				muituTime = startHour_ + ":" + startMinu;
			}
			startHour_ = StringUtil.DF_2.format(hour);
			startMinu = StringUtil.DF_2.format(minute);
			LogUtil.e(TAG, "===startHour_开始时间==:" + startHour_
                    + "===startMinu开始分钟==:" + startMinu);
			// A start before midnight is pinned to hour 23, and the minute becomes newholeMinute +
			// 60. For example, alarm 0:10 with offset 30 gives -20, shown as 23:40 or 11:40PM.
			if (newholeMinute < 0) {
				// 开始时间跨到前一天
				startHour_ = (11) + "";
				hour = 23;
				startMinu = StringUtil.DF_2.format(newholeMinute + 60);
				unit = "PM";

			} else {
				// A start on the same day is converted to 12-hour form: 13–23 become 1–11 PM, 12
				// stays 12 PM, and 0 becomes 12 AM in 12-hour mode. The 24-hour label uses hour
				// instead.
				int currentHour = Integer.valueOf(startHour_);// 获取小时
				if (currentHour > 12) {
					startHour_ = ((currentHour) % 12) + "";
					unit = "PM";
				} else if (currentHour == 12) {
					startHour_ = "12";
					unit = "PM";
				} else {
					startHour_ = ((currentHour) % 12) + "";
					if (!TimeUtill.HourIs24() && currentHour == 0) {
						startHour_ = "12";
					}
					unit = "AM";
				}
			}
			if (!TimeUtill.HourIs24()) {
				startTime = startHour_ + ":" + startMinu + unit;
			} else {

				if (hour < 10) {
					startTime = "0" + hour + ":" + startMinu;
				} else {
					startTime = hour + ":" + startMinu;
				}
			}
			if (mHaveRange) {
				alarmStartTime = startTime + "~" + muituTime;
			} else {
				alarmStartTime = muituTime;
			}
		}
		return alarmStartTime;
	}

	/**
	 * Formats the alarm time itself. In 12-hour mode 13:05 gives 1:05PM, 12:00 gives 12:00PM, and
	 * 0:05 gives 0:05AM, because hour 0 is not remapped here. In 24-hour mode both parts are
	 * zero-padded, as in 07:05. A null alarm returns an empty string.
	 */
	public static String getAlarmEndTime(SceneAlarmClock mSceneAlarmClock) {
		String startHour_ = "";
		String startMinu = "";
		String unit = "";
		String alarmEndTime = "";
		if (mSceneAlarmClock != null) {
			startHour_ = StringUtil.DF_2.format(mSceneAlarmClock.startHour);
			startMinu = StringUtil.DF_2.format(mSceneAlarmClock.startMinute);
			int currentHour = Integer.valueOf(startHour_);// 获取小时
			if (currentHour > 12) {
				startHour_ = ((currentHour) % 12) + "";
				unit = "PM";
			} else if (currentHour == 12) {
				startHour_ = "12";
				unit = "PM";

			} else {
				startHour_ = ((currentHour) % 12) + "";
				unit = "AM";
			}
			if (!TimeUtill.HourIs24()) {
				alarmEndTime = startHour_ + ":" + startMinu + unit;
			} else {
				alarmEndTime = StringUtil.DF_2
						.format(mSceneAlarmClock.startHour)
						+ ":"
						+ StringUtil.DF_2.format(mSceneAlarmClock.startMinute);
			}

		}
		return alarmEndTime;
	}

	/**
	 * Does nothing when the activity is no longer alive. Otherwise the warning layout is placed at
	 * the decor view's on-screen position without taking focus. A Handler on the calling thread
	 * dismisses it after 3000 ms, again only if the activity is still alive then.
	 */
	public static void showPop(final Activity context, String str, WARM_BG_COLOR type) {
		//判断当前界面是否存活
		if (ActivityUtil.isActivityAlive(context)) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.pop_warms, null);
			RelativeLayout rlContainer = (RelativeLayout) contentView.findViewById(R.id.rl_container);
			rlContainer.setBackgroundColor(type == WARM_BG_COLOR.COLOR_GREEN ? context.getResources().getColor(R.color.green) : context.getResources().getColor(R.color.red));
			TextView tvTips = (TextView) contentView.findViewById(R.id.tv_warm_tips);
			tvTips.setText(str);
			//获取顶部的view
			final View decorView = context.getWindow().getDecorView();
			final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			//获取View在屏幕上的位置
			int[] location = new int[2];
			decorView.getLocationOnScreen(location);
			popupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY,
					location[0],
					location[1] - popupWindow.getHeight());
			//3s后自动消失pop
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ActivityUtil.isActivityAlive(context)) {
						popupWindow.dismiss();
					}
				}
			}, 3000);
		}
	}

	/**
	 * Callback for ScrollAPM: it receives true when the AM/PM wheel was set to item 0 and false
	 * when it was set to item 1.
	 */
	public interface changeTime {
		void changeTime(boolean pmFlag);
	}

	/**
	 * Encodes the image as JPEG at quality 100, then re-encodes at 90, 80 and so on until the data
	 * is at most 100 KB by integer division, that is, under 103424 bytes. The result is decoded
	 * into a new Bitmap. If the outputs at 100 and 90 are both too large, the third pass uses
	 * quality 80. JPEG has no alpha channel, so transparency is lost.
	 */
	public static Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 90;
		while (baos.toByteArray().length / 1024 > 100) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();//重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;//每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
		return bitmap;

	}

/**
     * 设备连接失败帮助h5
     */
    public static void deviceConnFailReasonH5(Activity context, short monitorDeviceType) {
        // Opens the connection-failure help page for the monitor type. Types 1 and 9, 10, 16, 11,
        // 2 and 12 each use their own description key through getDescUrl; any other type opens the
        // page without extra_url. Host prepending and extra_show are both turned off.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_describe_url", true);

        if (monitorDeviceType == 1 || monitorDeviceType == 9) {
            intent.putExtra("extra_url", SleepUtil.getDescUrl("reston_connect_fail"));
        } else if (monitorDeviceType == 10) {
            intent.putExtra("extra_url", SleepUtil.getDescUrl("sleepdot_connect_fail"));
        } else if (monitorDeviceType == 16) {
            intent.putExtra("extra_url", SleepUtil.getDescUrl("sleepdot2_connect_fail"));
        } else if (monitorDeviceType == 11) {
            intent.putExtra("extra_url", SleepUtil.getDescUrl("nox2_connect_fail"));
        } else if (monitorDeviceType == 2) {
            intent.putExtra("extra_url", SleepUtil.getDescUrl("nox_connect_fail"));
        } else if (monitorDeviceType == 12) {
            intent.putExtra("extra_url", SleepUtil.getDescUrl("nox2w_connect_fail"));
        }

        intent.putExtra("extra_need_host", false);
        intent.putExtra("extra_show", false);
        context.startActivity(intent);

    }

	/**
	 * pid获取进程名process name
	 *
	 * @param cxt
	 * @param pid
	 * @return
	 */
	public static String getProcessName(Context cxt, int pid) {
		// Returns the name of the running process with that pid from ActivityManager, or null when
		// the list is null or no entry matches.
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps != null) {
			for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
				if (procInfo.pid == pid) {
					return procInfo.processName;
				}
			}
		}
		return null;
	}

	/**
	 * Key shared by saveWebTextInfos, which writes the raw text-info response, and getTextByKey,
	 * which reads it.
	 */
	private static final String SP_KEY_TEXT_INFOS = "web_txt_infos";


    /**
     * Empty or null input is ignored, so a failed fetch keeps the previously cached texts.
     */
    public static void saveWebTextInfos(String infos) {
        if (!TextUtils.isEmpty(infos)) {
            SharedPreferences mSP = SleepaceApplication.getInstance().mSp;
            mSP.edit().putString(SP_KEY_TEXT_INFOS, infos).commit();
        }
    }

    /**
     * 从本地获取官网说明txt
     *
     * @param key
     * @return
     */
    public static String getTextByKey(String key) {
        // Looks up data.copyinfo[language][key] in the cached text-info JSON. The assigned
        // language code has its hyphen replaced by an underscore for zh-cn, zh-tw and en-us; other
        // codes are used unchanged. It returns an empty string when anything is missing, the
        // status is non-zero, or parsing throws, which is why the name helpers test the result
        // with TextUtils.isEmpty.
        if (!TextUtils.isEmpty(key)) {
            String str = SleepaceApplication.getInstance().mSp.getString(SP_KEY_TEXT_INFOS, "");
            if (!TextUtils.isEmpty(str)) {
                try {
                    String code = LanguageUtil.getLanguageFromAssign(SleepaceApplication.getInstance());
                    if (code.equals("zh-cn")) {
                        code = "zh_cn";
                    } else if (code.equals("zh-tw")) {
                        code = "zh_tw";
                    } else if (code.equals("en-us")) {
                        code = "en_us";
                    }

                    JSONObject mJsonObject = new JSONObject(str);
                    int status = mJsonObject.optInt("status");
                    if (status == 0) {
                        mJsonObject = mJsonObject.optJSONObject("data");

                        if (!(mJsonObject.isNull("version"))) {

                            mJsonObject.optString("version");
                        }

                        JSONObject mJsonArray = mJsonObject.optJSONObject("copyinfo");
                        if (mJsonArray != null) {
                            if (!(mJsonArray.isNull(code))) {

                                JSONObject languageJson = mJsonArray.optJSONObject(code);
                                if (languageJson != null) {

                                    if (!(languageJson.isNull(key))) {

                                        return languageJson.optString(key);
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG + " getTextByKey Exception:" + ex.toString());
                    return "";
                }
            }
        }
        return "";
    }

    /***
     * 监测设备
     * @param deviceType
     * @return
     */
    public static boolean isMonitorDevice(short deviceType){
        // True for any type that DeviceType classifies as a reston, sleep dot or pillow device.
        if (DeviceType.isReston(deviceType) || DeviceType.isSleepDot(deviceType) || DeviceType.isPillow(deviceType)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是助睡设备
     * @param deviceType
     * @return
     */
    public static boolean isSleepHelpDevice(short deviceType){
        return DeviceType.isNox(deviceType);
    }

    /**
     * 是否是香薰灯设备
     * @param deviceType
     * @return
     */
    public static boolean isSamLight(short deviceType){
        return DeviceType.isNoxSa(deviceType);
    }

    /**
     * 重置新手引导对话框标记
     * @param device
     */
    public static void initGuideDialogSp(Device device) {
        // Resets the four per-screen guide flags for this device type to false, each with its own
        // synchronous commit; a null device does nothing.
        if (device != null) {
            LogUtil.e(TAG, "初始化新手引导");
            SleepaceApplication.getInstance().mSp.edit().putBoolean("MainActivitykey_nox_guide" + device.deviceType, false).commit();
            SleepaceApplication.getInstance().mSp.edit().putBoolean("SleepActivitykey_nox_guide" + device.deviceType, false).commit();
            SleepaceApplication.getInstance().mSp.edit().putBoolean("ClockListActivitykey_nox_guide" + device.deviceType, false).commit();
            SleepaceApplication.getInstance().mSp.edit().putBoolean("DevicesControlCenterActivitykey_nox_guide" + device.deviceType, false).commit();

        }

    }

    /**
     * 获取手机网络ip
     *
     * @return
     */
    public static String getLocalIpAddress() {
        // Returns the first non-loopback IPv4 address across all network interfaces, in
        // enumeration order. It returns the string 0 when there is none or when enumeration fails.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
            return "0";
        }
        return "0";
    }

    /**
     * 跳转主页面
     *
     */
    public static void go2Main(Context context, int tab) {
        // Starts MainActivity with CLEAR_TOP, so an existing instance is reused and everything
        // above it is cleared, and passes the tab index and the int value of R.attr.from as
        // extra_from.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", tab);
        intent.putExtra("extra_from", R.attr.from);
        context.startActivity(intent);
    }

    /*** nox *****************************************************************/
    public static NoxLight getColors(int progress, NoxLight noxLight) {

        // Maps a progress of 0–600 to six hue segments of 100 each (perProgress 2.55). In each
        // segment one channel is full (-1), one is 0 and one ramps by progress × 2.55. For
        // example, 50 gives r 255, g 127, b 0, and 150 gives r 127, g 255, b 0. Values outside
        // 0–600 leave noxLight unchanged, and the & 0xff keeps only the low byte before the cast.
        final float perProgress = 255f / 100;
        int colorValue = 0;
        if (progress >= 0 && progress <= (255 / perProgress)) {
            colorValue = ((int) (perProgress * progress)) & 0xff;
            noxLight.r = -1;
            noxLight.g = (byte) colorValue;
            noxLight.b = 0;
        } else if (progress > (255 / perProgress) && progress <= (255 * 2 / perProgress)) {
            colorValue = ((int) (255 - ((progress - (255 / perProgress)) * perProgress))) & 0xff;
            noxLight.r = (byte) colorValue;
            noxLight.g = -1;
            noxLight.b = 0;
        } else if (progress > (255 * 2 / perProgress) && progress <= (255 * 3 / perProgress)) {
            colorValue = ((int) ((progress - (255 * 2 / perProgress)) * perProgress)) & 0xff;
            noxLight.r = 0;
            noxLight.g = -1;
            noxLight.b = (byte) colorValue;
        } else if (progress > (255 * 3 / perProgress) && progress <= (255 * 4 / perProgress)) {
            colorValue = ((int) (255 - ((progress - (255 * 3 / perProgress)) * perProgress))) & 0xff;
            noxLight.r = 0;
            noxLight.g = (byte) colorValue;
            noxLight.b = -1;

        } else if (progress > (255 * 4 / perProgress) && progress <= (255 * 5 / perProgress)) {
            colorValue = ((int) ((progress - (255 * 4 / perProgress)) * perProgress)) & 0xff;
            noxLight.r = (byte) colorValue;
            noxLight.g = 0;
            noxLight.b = -1;
        } else if (progress > (255 * 5 / perProgress) && progress <= (255 * 6 / perProgress)) {
            colorValue = ((int) (255 - ((progress - (255 * 5 / perProgress)) * perProgress))) & 0xff;
            noxLight.r = -1;
            noxLight.g = 0;
            // At exactly 600, blue is set to 1 instead of 0, so r 255, g 0, b 1 differs from the
            // result for progress 0 and getProgressByLightconfig can map it back to 600.
            if (progress < (255 * 6 / perProgress)) {
                noxLight.b = (byte) colorValue;
            } else if (progress == (255 * 6 / perProgress)) {
                noxLight.b = 1;
            }
        }


        return noxLight;
    }

    /**
     * Reverses getColors. The channels are read as unsigned 0–255, the first matching segment test
     * wins, and the ramping channel is divided by 2.55 and truncated. For example, r 255, g 127, b
     * 0 gives 49, one below the 50 that produced it. r 255, g 0, b 1 is forced to 600, and colors
     * that are not on the wheel return 0.
     */
    public static int getProgressByLightconfig(NoxLight lightConfig) {
        int returnProgress = 0;
        int r = (lightConfig.r) & 0xff;
        int g = (lightConfig.g) & 0xff;
        int b = (lightConfig.b) & 0xff;
        final float perProgress = 255f / 100;
        if (r == 255 && b == 0)
            returnProgress = (int) (g / perProgress);
        else if (g == 255 && b == 0)
            returnProgress = (int) ((255 - r) / perProgress + 100);
        else if (r == 0 && g == 255)
            returnProgress = (int) ((b / perProgress + 200));
        else if (r == 0 && b == 255)
            returnProgress = (int) ((255 - g) / perProgress + 300);
        else if (g == 0 && b == 255)
            returnProgress = (int) ((r / perProgress + 400));
        else if (r == 0 && g == 0)
            returnProgress = (int) ((255 - b) / perProgress + 500);
        if (r == 255 && g == 0 && b == 1) {
            returnProgress = 600;
        }
        return returnProgress;
    }

    //////////////////////////////sa相关/////////////////////////////////////////////////////
    public static NoxLight getColorByProgress(int progress, NoxLight lightConfig) {
        // Maps a 0–360 slider position for the aroma light. From 0 to 50, red fades from 255 to 0
        // with blue full, in steps of 255 / 50. From 130 to 180, green rises with blue full. The
        // four 45-step segments from 180 to 360 use 255 / 45 per step. Positions 51–129, and any
        // outside 0–360, leave lightConfig unchanged. For example, 200 gives b = 255 - 5.67 × 20 ≈
        // 141, with g full and r 0.
        final float perProgress_180 = 255f / 45;
        final float perProgress_90 = 255f / 50;
        int colorValue = 0;
        if (progress >= 0 && progress <= 50) {
            colorValue = ((int) (255 - (perProgress_90 * progress))) & 0xff;
            lightConfig.r = (byte) colorValue;
            lightConfig.g = 0;
            lightConfig.b = -1;
        } else if (progress >= 130 && progress <= (180)) {
            colorValue = ((int) (perProgress_90 * (progress - 130))) & 0xff;
            lightConfig.r = 0;
            lightConfig.g = (byte) colorValue;
            lightConfig.b = -1;
        } else if (progress > (180) && progress <= 225) {
            colorValue = ((int) (255 - (perProgress_180 * (progress - 180)))) & 0xff;
            lightConfig.r = 0;
            lightConfig.g = -1;
            lightConfig.b = (byte) colorValue;

        } else if (progress > 225 && progress <= 270) {
            colorValue = ((int) ((perProgress_180 * (progress - 225)))) & 0xff;
            lightConfig.r = (byte) colorValue;
            lightConfig.g = -1;
            lightConfig.b = 0;
        } else if (progress > (270) && progress <= 315) {
            colorValue = ((int) (255 - (perProgress_180 * (progress - 270)))) & 0xff;
            lightConfig.r = -1;
            lightConfig.g = (byte) colorValue;
            lightConfig.b = 0;
        } else if (progress > (315) && progress <= 360) {
            colorValue = ((int) ((perProgress_180 * (progress - 315)))) & 0xff;
            lightConfig.r = -1;
            lightConfig.g = 0;
            lightConfig.b = (byte) colorValue;
        }
        return lightConfig;
    }
    ///////////////////////////////////////ahb//////////////////////////////////////////////////////

    /**
     * 获取AHB设备名
     * @param device
     * @return
     */
    public static String getAHBDeviceName(AHBDevice device) {
        // The mattress branch and the base branch both name the device from mattressType, so a
        // base is labelled with its mattress size; any other type returns null.
        String deviceName = null;
        if (DeviceType.isAHBMattress(device.deviceType)) {
            deviceName = getAHBMattressDeviceName(device.mattressType);
        } else if (DeviceType.isAHBBase(device.deviceType)) {
            deviceName = getAHBMattressDeviceName(device.mattressType);
        }

        return deviceName;
    }

    /**
     * Maps each pump mattress type to its size string; any other value, null included, returns
     * null.
     */
    private static String getAHBMattressDeviceName(AHBMattressManager.MattressType type) {
        Resources res = SleepaceApplication.getInstance().getResources();
        String name = null;
        if (type == AHBMattressManager.MattressType.PumpTypeLongSingle) {
            name = res.getString(R.string.mattress_size_long_single);
        } else if (type == AHBMattressManager.MattressType.PumpTypeKingSingle) {
            name = res.getString(R.string.mattress_size_king_single);
        } else if (type == AHBMattressManager.MattressType.PumpTypeDouble) {
            name = res.getString(R.string.mattress_size_double);
        } else if (type == AHBMattressManager.MattressType.PumpTypeQueen) {
            name = res.getString(R.string.mattress_size_queen);
        } else if (type == AHBMattressManager.MattressType.PumpTypeKing) {
            name = res.getString(R.string.mattress_size_king);
        } else if (type == AHBMattressManager.MattressType.PumpTypeSplitKing) {
            name = res.getString(R.string.mattress_size_split_king);
        } else if (type == AHBMattressManager.MattressType.PumpTypeSuperKing) {
            name = res.getString(R.string.mattress_size_super_king);
        }

        return name;
    }

    //////////////////////////跳转常见问题///////////////////////////
    public static void go2CommonQuestionWeb(Context context, short type) {
        // Picks the FAQ category from the device type, testing the AHB base and mattress helpers
        // before the numeric codes; an unmatched type sends an empty category. The page URL comes
        // from getDescUrl with pro_faqs and is opened without host prepending, with the caller's
        // class name as extra_from.
        String category = "";
        if (DeviceType.isAHBBase(type)) {
            category = "ahb_base";
        } else if (DeviceType.isAHBMattress(type)) {
            category = "ahb_mattress";
        } else if (type == 11) {
            category = "nox2";
        } else if (type == 12) {
            category = "nox2w";
        } else if (type == 23) {
            category = "aroma";
        } else if (type == 24) {
            category = "aroma_sa1001_2";
        } else if (type == 2) {
            category = "nox";
        } else if (type == 3) {
            category = "pillow";
        } else if (type == 1 || type == 9) {
            category = "reston";
        } else if (type == 22) {
            category = "restonz4";
        } else if (type == 10
                || type == 16
                || type == 17) {
            category = "milky";
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_title", context.getString(R.string.common_problem));
        String url = SleepUtil.getDescUrl("pro_faqs");
        intent.putExtra("extra_url", url);
        intent.putExtra("tab", "problem");
        intent.putExtra("TitleShow", false);
        intent.putExtra("extra_category", category);
        intent.putExtra("extra_need_host", false);
        intent.putExtra("extra_from", context.getClass().getSimpleName());
        context.startActivity(intent);
    }

    ///////////////////////////////App名称替换//////////////////////////////////////////////////
    public static String appNamePlaceHolder(Context context,String origin) {
        // Replaces every occurrence of the double-percent placeholder with the launch_name string;
        // null input returns an empty string rather than null.
        String placeholderResult = "";
        String appName = context.getResources().getString(R.string.launch_name);
        if (origin != null) {
            placeholderResult = origin.replace(APP_NAME_PLACE_HOLDER, appName);
        }
        return placeholderResult;
    }

    public static String singleAppNamePlaceHolder(Context context, String origin) {
        String placeholderResult = "";
        // Does the same as appNamePlaceHolder, but for the single-percent placeholder.
        String appName = context.getResources().getString(R.string.launch_name);
        if (origin != null) {
            placeholderResult = origin.replace(SINGLEAPP_NAME_PLACE_HOLDER, appName);
        }
        return placeholderResult;
    }

}
