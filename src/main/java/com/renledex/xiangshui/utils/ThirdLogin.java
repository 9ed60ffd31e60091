/*
 * Logs in with a third-party account as a background task. A loading dialog may be shown first.
 * doInBackground then posts the account uid, platform code and nickname to the login endpoint. On
 * status 0 it fills GlobalInfo, the login preferences and the application preferences from the
 * response and from a chain of follow-up requests for devices, scenes, sleep config and
 * descriptions. onPostExecute runs on the passed Handler, closes the dialog and either records the
 * login and navigates through goWhere or shows an error tip. The fields status and errMsg carry
 * the outcome from the worker step to the post step, and goWhere may rewrite go2Where before
 * navigating.
 */
package com.renledex.xiangshui.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.comparator.MusicComparator;
import com.renledex.xiangshui.common.db.ParseDescription;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.activities.SexSelectActivity;
import com.renledex.xiangshui.splash.utils.LoginUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BaseTask subclass with a Boolean result, which is true only when the success path in
 * doInBackground reaches its final return.
 */
public class ThirdLogin extends BaseTask<Void, Void, Boolean> {

	private String TAG = getClass().getSimpleName();
	String uid;
	String openId;
	String nickName;
	/**
	 * Status read from the login response; it stays -1 until a non-empty response has been parsed.
	 */
	int status = -1;

	public static final String KEY_THIRD_LOGIN_UID = "third_login_uid";
	public static final String KEY_THIRD_LOGIN_OPENID = "third_login_openId";
	public static final String KEY_THIRD_LOGIN_NICK_NAME = "third_login_nickname";

	public static final String KEY_GOOGLE_LOGIN_UID = "google_login_uid";
	public static final String KEY_GOOGLE_LOGIN_NICK_NAME = "google_login_name";

	public static final String KEY_FACE_BOOK_LOGIN_UID = "facebook_login_uid";
	public static final String KEY_FACE_BOOK_LOGIN_NAME = "facebook_login_name";
	public Handler mHandler;
	/** 菊花dialog */
	public LoadingDialog loadingDialog;
	public BaseNetActivity baseNetActivity;
	public SharedPreferences loginPref;
	public ArrayList<User> members;
	/**
	 * Navigation target read by goWhere: 1 opens MainActivity and 3 opens SexSelectActivity. A
	 * value of 4 stops a first-time user from being redirected to 3, and any other value navigates
	 * nowhere.
	 */
	public int go2Where;
	public MusicComparator musicComparator;
	public boolean showLoadingDialog;

	/**
	 * Platform code sent to the server. The codes 100, 103 and 105 choose which preference keys
	 * saveThirdLoginSp writes and which logins goWhere may redirect; only 100 adds the otherInfo
	 * field carrying openId.
	 */
	public int thirdPlatform;

	/**
	 * Message from a non-zero login status, shown by onPostExecute; when it is empty there, the
	 * login_fail string is used instead.
	 */
	String errMsg;

	public ThirdLogin(BaseNetActivity activity, String uid, String openId, String nickName,
			LoadingDialog loadingDialog, SharedPreferences loginPref, ArrayList<User> members, int go2Where,
					  MusicComparator musicComparator, Handler mHandler, boolean showLoadingDialog, int thirdPlatform) {
		super(activity);
		this.uid = uid;
		this.openId = openId;
		this.nickName = nickName;
		this.loadingDialog = loadingDialog;
		this.baseNetActivity = activity;
		this.loginPref = loginPref;
		this.members = members;
		this.go2Where = go2Where;
		this.musicComparator = musicComparator;
		this.mHandler = mHandler;
		this.showLoadingDialog = showLoadingDialog;
		this.thirdPlatform = thirdPlatform;
		LogUtil.e(TAG, "===uid==:" + "==go2Where==:" + go2Where + "==members==:" + members);
	}

	/**
	 * Dismisses the dialog on cancel, but only while the activity is still alive, so a finished
	 * activity is not touched.
	 */
	@Override
	public void onCancel() {
		super.onCancel();
		if (ActivityUtil.isActivityAlive(this.baseNetActivity) && loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	long startTime, endTime;

	/**
	 * Creates and shows a non-cancelable loading dialog when showLoadingDialog is set and the
	 * activity is alive; otherwise the dialog passed to the constructor is kept.
	 */
	@Override
	protected void onPreExe() {
		startTime = System.currentTimeMillis();
		if (!ActivityUtil.isActivityAlive(this.baseNetActivity)) {
			return;
		}
		if (showLoadingDialog) {
			loadingDialog = new LoadingDialog(this.baseNetActivity);
			loadingDialog.setMessage(R.string.loding);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
	}

	/**
	 * Runs the login and all follow-up loading off the main thread. Returns true only after every
	 * success step has run, and false on a non-zero status, an empty response, a failed composite
	 * parse or any caught exception.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", uid);
		param.put("thirdPlatform", thirdPlatform + "");
		// Only platform 100 sends openId, wrapped as a one-field JSON string in otherInfo.
		if (thirdPlatform == 100) {
			param.put("otherInfo", "{\"openId\":\"" + openId + "\"}");
		}
		param.put("nickname", nickName);
		LogUtil.e(TAG, "===用户uid==:" + uid + "===第三方平台thirdPlatform==:" + thirdPlatform + "====用户昵称==：" + nickName);
		SharedPreferences.Editor updateEditor = null;
		int connectTime = 0;
		// Makes at most two passes: the loop repeats only when parseServerInfo rejects serverInfo,
		// and every other pass ends in a return.
		while (connectTime < 2) {
			try {
				String loginRes = NetUtils.post(WebUrlConfig.URL_THIRD_PART_LOGIN, param, false);
				LogUtil.e(TAG, "===第三方登录返回数据loginRes===:" + loginRes);
				if (!TextUtils.isEmpty(loginRes)) {
					JSONObject jsonObject = new JSONObject(loginRes);
					status = jsonObject.optInt("status");
					if (status == 0) {
						// 第三方登录成功,做相应的本地数据的记录操作
						saveThirdLoginSp();
						JSONObject dataJson = jsonObject.optJSONObject("data");

						// 保存下载的客户端版本信息
						JsonParser.parseVersionInfoData(dataJson);

						int unReadMessage = dataJson.optInt("unReadMessage");
						int unReadFriendRequest = dataJson.optInt("unReadFriendRequest");
						GlobalInfo.isFirstLogin = dataJson.optBoolean("firstLogin");
						JSONObject systemJson = dataJson.optJSONObject("system");
						String sleepSystem = systemJson.optString("sleepSystem");
						String chunyu = systemJson.optString("chunyu3.0");
						systemJson.optString("wenjuan");
						String newestDescVersion = systemJson.optString("describe");
						String smplan = systemJson.optString("smplan");
						String xmly = systemJson.optString("xmly");
						String deviceListVersion = systemJson.optString("deviceListVersion");
						String sys = systemJson.toString();
						// The whole system object is kept under "system"; this editor is reused
						// below for userInfo, members and platforms.
						updateEditor = loginPref.edit();
						updateEditor.putString("system", sys);
						updateEditor.commit();

						// Only the strings true or false, in any letter case, change the log flag;
						// a missing or different value leaves it unchanged.
						if (!dataJson.isNull("logFlag")) {
							String logFlagStr = dataJson.optString("logFlag");
							logFlagStr = logFlagStr.toLowerCase();
							if (logFlagStr.equals("true")) {
								GlobalInfo.logFlag = true;
							} else if (logFlagStr.equals("false")) {
								GlobalInfo.logFlag = false;
							}
						}
						SleepUtil.SetGlobalInfos(sleepSystem, chunyu, smplan, xmly);
						GlobalInfo.mHaveNewFriendRequest = (unReadFriendRequest > 0) ? true : false;
						GlobalInfo.mUnReadMessage = unReadMessage;

						// Compares the server's describe version with the stored one, which
						// defaults to the bundled version. Any difference refetches the
						// descriptions and stores the new version; for example, stored 3 against
						// server 4 triggers one refresh.
						String currentDescVersion = SleepaceApplication.getInstance().mSp.getString("newest_desc_version", ParseDescription.getInfo("version"));
						if (!newestDescVersion.equals(currentDescVersion)) {
							// 更新释义
							SleepUtil.reSaveDescURL();
							SleepaceApplication.getInstance().mSp.edit().putString("newest_desc_version", newestDescVersion).commit();
						}
						try {
							// A false result counts one attempt and restarts the loop, which
							// reposts the login. A missing serverInfo throws here and is only
							// printed, so the login goes on.
							if (!JsonParser.parseServerInfo(dataJson.getJSONObject("serverInfo"))) {
								connectTime = connectTime + 1;
								continue;
							}
						} catch (Exception ee) {
							ee.printStackTrace();
						}
						// Under fistLogin2 only the member list is parsed, into the caller's
						// members list, and the full user setup in the else branch is skipped.
						if (dataJson.optBoolean("fistLogin2")) {
							JSONArray array = dataJson.optJSONArray("members");
							int length = array.length();

							User user;
							for (int i = 0; i < length; i++) {
								user = JsonParser.parseUserInfo(array.getJSONObject(i));
								members.add(user);
							}

							// 只有一个账号时直接设为当前用户
							if (length <= 1) {
								// With a single member, that member becomes the current user and
								// is saved as userInfo; with several members, no current user is
								// set here.
								user = members.get(0);
								GlobalInfo.setCurrentUser(user);
								// 保存用户
								updateEditor.putString("userInfo", user.getJsonString());
								updateEditor.commit();

							}

						} else {
							// 保存用户
							JSONObject userJson = dataJson.optJSONObject("user");
							updateEditor.putString("userInfo", userJson.toString());
							updateEditor.commit();
							// 解析用户
							User user = JsonParser.parseUserInfo(userJson);
							GlobalInfo.setCurrentUser(user);
							JSONObject userExtJson = dataJson.optJSONObject("userExt");
							// The temperature unit defaults to 1 when userExt is absent and is
							// stored per user as a byte.
							int unit = 1;
							if (userExtJson != null) {
								unit = userExtJson.optInt("temperatureType");
							}
							//保存体温单位
							SPUtils.saveWithUserId("the_temperature_unit", (byte) unit);

							// 解析绑定
							JSONObject bindJson = dataJson.optJSONObject("userBind");
							// GlobalInfo.user was set just above, so brandId lands on the user
							// parsed from this response.
							if (null != bindJson)
								GlobalInfo.user.brandId = bindJson.optInt("brandId");
							JSONArray friendsArray = dataJson.optJSONArray("friends");
							int f_len = (null == friendsArray) ? 0 : friendsArray.length();
							if (f_len > 0) {
								SPUtils.saveWithUserId("friends", friendsArray.toString());
							}
							// The global members list is rebuilt from scratch with each entry
							// tagged userGroup 2, and the raw array is saved only when it is
							// non-empty.
							GlobalInfo.members.clear();
							JSONArray array = dataJson.optJSONArray("members");
							int length = (null == array) ? 0 : array.length();
							for (int i = 0; i < length; i++) {
								user = JsonParser.parseUserInfo(array.getJSONObject(i));
								user.userGroup = 2;
								GlobalInfo.members.add(user);
							}
							if (length > 0)
								updateEditor.putString("members", array.toString()).commit();
							// 解析第三方平台信息
							JSONArray platformArray = dataJson.optJSONArray("thirdPlatform");
							int p_len = (null == platformArray) ? 0 : platformArray.length();
							// Parsed platforms are appended to the current user's platforms list
							// rather than replacing it.
							for (int i = 0; i < p_len; i++) {
								JSONObject obj = platformArray.getJSONObject(i);
								User.ThirdPlatform thirdPlatform = JsonParser.parsePlatform(obj);
								GlobalInfo.user.platforms.add(thirdPlatform);
								LogUtil.e(TAG, "===第三方登录返回的平台信息===：" + thirdPlatform);
							}
							if (p_len > 0)
								updateEditor.putString("platforms", platformArray.toString()).commit();
							// 登录成功后就拉下设备列表
							String deviceInfoRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null, false);
							if (deviceInfoRes != null) {
								JSONObject deviceListObj = new JSONObject(deviceInfoRes);
								int deviceListStatus = deviceListObj.optInt("status");
								if (deviceListStatus == 0) {
									JSONArray deviceListArray = deviceListObj.optJSONArray("data");
									String json = "";
									if (null != deviceListArray) {
										json = deviceListArray.toString();
									}
									SPUtils.saveWithUserId("deviceInfo", json);
									JsonParser.parseDeviceInfo(json, false);
									int length1 = GlobalInfo.user.getDevices().size();
									for (int i = 0; i < length1; i++) {
										Device device = GlobalInfo.user.getDevices().get(i);
										// Types 2, 11 and 12 are cast to Nox and get their
										// small-light config; type 12 also loads its device
										// settings.
										switch (device.deviceType) {
											case 2:
											case 11:
											case 12:
												Map<String, Object> params2 = new HashMap<String, Object>();
												params2.put("deviceId", device.deviceId);
												String noxLightConfig = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, params2);
												LogUtil.log(this.TAG + " bind ok device:" + device + ",config:" + noxLightConfig);
												Nox nox = (Nox) device;
												nox.smallLight = JsonParser.parseNoxLightConfig(noxLightConfig);
												if (device.deviceType == 12) {
													Map<String, Object> settingParams = new HashMap<String, Object>();
													settingParams.put("deviceId", device.deviceId);
													settingParams.put("deviceType", device.deviceType);
													String settingRes = NetUtils.post("/pro/config/device/setting/info/v2", settingParams);
													SleepUtil.parseSetInfos(settingRes, device.deviceType);
												}
												break;
											// Type 23 loads its device settings and, having no
											// break, falls through to the auto-start config fetch
											// shared with types 10, 16 and 17.
											case 23: {
												Map<String, Object> settingParams = new HashMap<String, Object>();
												settingParams.put("deviceId", device.deviceId);
												settingParams.put("deviceType", device.deviceType);
												String settingRes = NetUtils.post("/pro/config/device/setting/info/v2", settingParams);
												SleepUtil.parseSetInfos(settingRes, device.deviceType);
											}
											// 继续获取智能启动配置
											case 10:
											case 16:
											case 17:
												// 获取设备列表中设备的智能启动配置开关
												try {
													HashMap<String, Object> sendArgument = new HashMap<>();
													sendArgument.put("sceneId", 100);
													sendArgument.put("deviceId", device.deviceId);
													sendArgument.put("deviceType", device.deviceType);
													String jsonValue = NetUtils.post(WebUrlConfig.URL_GET_DEVICE_CONFIG_INFO, sendArgument);
													if (!TextUtils.isEmpty(jsonValue)) {
														JSONObject configJson = new JSONObject(jsonValue);
														// This local status shadows the field, so the login
														// status kept for the task is unaffected.
														int status = configJson.optInt("status");
														if (status == 0) {
															JSONObject dataJsonObj = configJson.optJSONObject("data");
															JSONObject configJsonObj = dataJsonObj.optJSONObject("config");
															if (configJsonObj != null) {
																AutoStartHelper.monitorConfigInitLocal(
																		JsonParser.parseAutoStart(configJsonObj));
															}
														}
													}
												} catch (Exception ee) {
													ee.printStackTrace();
												}
												break;
											default:
												break;
										}
									}
									// Gesture settings are fetched once after the device loop, and
									// only when the device list status is 0.
									LoginUtils.getGestureSetting();
								}
							}
							// 解析Nox信息
							JsonParser.parseNoxInfo(userExtJson);
							// A failed composite parse returns false, while the user, device and
							// preference writes made above stay in place.
							if (!SceneUtils.parseCompositeInfo(NetUtils.post(WebUrlConfig.URL_COMPOSITE, null))) {
								return false;
							}
							String sleepConfigRes = NetUtils.post(WebUrlConfig.URL_GET_SLEEP_CONFIG, null, false);
							if (!TextUtils.isEmpty(sleepConfigRes)) {
								JSONObject sleepConfigJson = new JSONObject(sleepConfigRes);
								if (sleepConfigJson.optInt("status") == 0) {
									JSONObject remindJson = sleepConfigJson.optJSONObject("data").optJSONObject("remind");
									if (remindJson != null) {
										GlobalInfo.sleepConfig.sleepRemind = JsonParser.parseSleepRemind(remindJson);
										// A weekday value above 0 marks a repeating remind, which
										// is set at once. Otherwise the remind is set only if
										// today's start time has not passed; for example, a 22:30
										// start checked at 23:00 gives an earlier time, so no
										// alarm is set.
										if (GlobalInfo.sleepConfig.sleepRemind.getWeekday() > 0) {
											SleepRemindHelper.setRemind(baseNetActivity, GlobalInfo.sleepConfig.sleepRemind);
										} else {
											// 不重复的提醒只在今天的提醒时间还没过时设置
											Calendar calendar = Calendar.getInstance();
											calendar.set(Calendar.HOUR_OF_DAY, GlobalInfo.sleepConfig.sleepRemind.startHour);
											calendar.set(Calendar.MINUTE, GlobalInfo.sleepConfig.sleepRemind.startMinute);
											if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
												SleepRemindHelper.setRemind(baseNetActivity, GlobalInfo.sleepConfig.sleepRemind);
											}
										}
										// The remind is saved locally in both cases, even when no
										// alarm was set.
										SleepRemindHelper.saveConfig2Local(GlobalInfo.sleepConfig.sleepRemind);
									}
								}
							}
						}
						// Runs in both branches: the response is stored under url_interpretation
						// only when its status is 0 and its descriptions array is non-empty.
						Map<String, Object> paramM = new HashMap<String, Object>();
						paramM.put("channelId", "10800");
						String mDescribUrl = NetUtils.post(WebUrlConfig.URL_DESCRIPTION, paramM, false);
						LogUtil.e(TAG, "------WebUrlConfig.URL_DESCRIPTION--------mDescribUrl:  " + mDescribUrl);
						if (!TextUtils.isEmpty(mDescribUrl)) {
							JSONObject json = new JSONObject(mDescribUrl);
							int statu = json.optInt("status");
							if (statu == 0) {
								JSONObject dataObject;
								dataObject = (JSONObject) json.opt("data");
								if (dataObject != null) {
									JSONArray interaryObject = dataObject.optJSONArray("descriptions");
									if (interaryObject != null && interaryObject.length() > 0) {
										SleepaceApplication.getInstance().mSp.edit().putString("url_interpretation",mDescribUrl).commit();
									}
								}
							}
						}
						// param is the login request map, reused here for the ad request and later
						// for the last-report request.
						SleepUtil.getUserAd(param);
					// Each device of the current user that is a sleep-aid type, except the type
					// that getSleepHelpDeviceType(100) returns, gets its config fetched.
					int reDeviceNum = GlobalInfo.user.getDeviceCount();
					short sceneHelpType = SceneUtils.getSleepHelpDeviceType(100);
					for (int i = 0; i < reDeviceNum; i++) {
							// 取设备信息
							Device deviceReal = GlobalInfo.user.getDevices().get(i);
							if (DeviceType.isSleepAidDevice(deviceReal.deviceType) && deviceReal.deviceType != sceneHelpType) {
							SleepUtil.getSleepAidDeviceConfig(deviceReal.deviceType,deviceReal.deviceId);
						}
					}

						SleepUtil.getAllSaxTimingList();

						// The member id and sex are copied to the application only after the
						// current user has been settled by either branch.
						SleepaceApplication.getInstance().setCurrentUserMemberID(GlobalInfo.user.getUserId());
						SleepaceApplication.getInstance().setCurrentUserSex(GlobalInfo.user.gender);
						SleepUtil.saveWebTextInfos(NetUtils.post(WebUrlConfig.URL_ACTIVITY_TXT_INFOS, null));
						//刷新时区
						SleepaceApplication.getInstance().checkTimezone();
						SleepUtil.getLastReport(param);
						// 设备分类列表版本变化时重新拉取（同账号登录的做法）
						String deviceVersionKey = "device_version_code" + LanguageUtil.getLanguageFromAssign(baseNetActivity);
						if (!deviceListVersion.equals(loginPref.getString(deviceVersionKey, ""))) {
							JsonParser.parseSelectDevicesInfos(NetUtils.post(WebUrlConfig.URL_SELECT_DEVICE_LIST, null));
							loginPref.edit().putString(deviceVersionKey, deviceListVersion).commit();
						}
						return true;
					} else {
						// On a non-zero status the server message is kept, and the pass falls
						// through to return false.
						errMsg = jsonObject.optString("msg");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after a non-zero status, an empty response or a caught exception; these
			// cases are not retried.
			return false;
		}
		return false;
	}

	/**
	 * Posts the result handling to mHandler with no delay, so the dialog and navigation work runs
	 * on that handler's thread.
	 */
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		endTime = System.currentTimeMillis();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (showLoadingDialog) {
					if (!ActivityUtil.isActivityAlive(baseNetActivity))
						return;
					loadingDialog.dismiss();
				}
				if (result) {
					// The uid is kept as the user's password only when a user with a non-zero id
					// has been set.
					if (GlobalInfo.user.getUserId()!=0) {
						GlobalInfo.user.password = uid;
					}
					// Stores THIRD_PART_LOGIN_KEY as 3 and the platform code under
					// third_login_type.
					loginPref.edit().putInt("THIRD_PART_LOGIN_KEY", 3).commit();
					loginPref.edit().putInt("third_login_type", thirdPlatform).commit();
					StatisticsLog statisticsLog = new StatisticsLog();
					statisticsLog.upStatisticsLog2Server();
					// Navigation is skipped while the per-user weixin_login_ad flag is true.
					if (!SPUtils.getWithUserId("weixin_login_ad", false)) {
						goWhere(); // 为1则跳转到主页面,3则跳转到性别信息获取界面
					}
				} else {
					if (TextUtils.isEmpty(errMsg))
						errMsg = baseNetActivity.getString(R.string.login_fail);
					DialogUtil.showTips(baseNetActivity, errMsg);
				}
			}
		}, 0);
	}

	/**
	 * Writes uid and nickname, plus openId for platform 100, to the application preferences under
	 * the key group for platform 100, 105 or 103; any other code writes nothing.
	 */
	private void saveThirdLoginSp() {
		// 按平台保存第三方登录信息
		if (thirdPlatform == 100) {
			SharedPreferences.Editor editor = SleepaceApplication.getInstance().mSp.edit();
			editor.putString(KEY_THIRD_LOGIN_UID, uid);
			editor.putString(KEY_THIRD_LOGIN_OPENID, openId);
			editor.putString(KEY_THIRD_LOGIN_NICK_NAME, nickName);
			editor.commit();
		} else if (thirdPlatform == 105) {
			SharedPreferences.Editor editor = SleepaceApplication.getInstance().mSp.edit();
			editor.putString(KEY_GOOGLE_LOGIN_UID, uid);
			editor.putString(KEY_GOOGLE_LOGIN_NICK_NAME, nickName);
			editor.commit();
		} else if (thirdPlatform == 103) {
			SharedPreferences.Editor editor = SleepaceApplication.getInstance().mSp.edit();
			editor.putString(KEY_FACE_BOOK_LOGIN_UID, uid);
			editor.putString(KEY_FACE_BOOK_LOGIN_NAME, nickName);
			editor.commit();
		}
	}

	/**
	 * For platforms 100, 103 and 105 a first-time user is sent to 3 unless go2Where is 4. For
	 * example, platform 103 with go2Where 1 and isFirstLogin true ends at SexSelectActivity.
	 */
	private void goWhere() {

		if (thirdPlatform == 100 ||
				thirdPlatform == 103 ||
				thirdPlatform == 105) {
			if (go2Where != 4) {
				//首次登录通过第三方登录的，也需要去设置性别
				if (GlobalInfo.isFirstLogin) { //是否刚注册的用户
					go2Where = 3;
				}
			}
		}
		final int where = go2Where;
		// Navigation is posted to the handler, with the target captured in where so later changes
		// to go2Where do not affect it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (where == 1) {// 跳转到主页面,并且退出当前activity
					Intent intent = new Intent(baseNetActivity, MainActivity.class);
					baseNetActivity.startActivity(intent);
					// The login activity is finished and removed from the application's activity
					// stack after the next screen is started.
					baseNetActivity.finish();
					SleepaceApplication.getInstance().popActivity(baseNetActivity);
				} else if (where == 3) {// 跳转到性别信息获取界面
					Intent intent = new Intent(baseNetActivity, SexSelectActivity.class);
					intent.putExtra("extra_from", "RegisterActivity");
					baseNetActivity.startActivity(intent);
					baseNetActivity.finish();
					SleepaceApplication.getInstance().popActivity(baseNetActivity);
				}

			}
		}, 0);

	}

}
