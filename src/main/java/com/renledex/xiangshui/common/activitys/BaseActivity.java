/*
 * Shared base for the app's screens. onCreate wires the application, the preferences and the
 * window flags, calls the subclass's init, then registers the activity with the application and
 * starts listening for broadcasts until onDestroy. Navigation helpers send their intents through
 * startActivity4I or startActivity4Result, which stamp the caller's TAG into EXTRA_FROM. onResume
 * re-syncs the device's 12/24-hour setting with the server when a stored login exists, and
 * onKeyDown plus a media-button receiver turn headset keys into music control. Two loading dialogs
 * are created lazily and hidden together, and the report dialog takes precedence.
 */
package com.renledex.xiangshui.common.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Optional;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.LoadingReportDialog;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devices.bean.Nox2Gesture;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.activities.SplashActivity;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Holds the runtime subclass's simple name, not BaseActivity's, so logs and the default
	 * EXTRA_FROM name the concrete screen.
	 */
	public String TAG = getClass().getSimpleName();

	public SleepaceApplication mApp;
	public BaseActivity mContext;
	public SharedPreferences mSp;
	/**
	 * Optional binding: it stays null on layouts without a header view, which is why every use
	 * checks for null.
	 */
	@InjectView(R.id.header) @Optional
	public HeaderView mHeaderView;
	public static final String EXTRA_FROM = "extra_from";
	public static final String EXTRA_DEVICE_TYPE = "extra_device_type";
	/**
	 * Caller name read from the launching intent in onCreate; null when the launcher did not set
	 * EXTRA_FROM.
	 */
	public String mFrom;
	private LoadingDialog mLoadingDialog;
	private LoadingReportDialog mReportLoadingDialog;

	// 收到保持界面前台的设置变化时重新应用窗口标志
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the preference, so a change made on another screen updates the flags of
			// this already open window.
			if (intent.getAction().equals("brocast_keep_activity_front_change")) {
				keepActivityFront();
			}
		}
	};

	/**
	 * Subclass hook called from onCreate after mApp, mSp and mContext are set; subclasses set
	 * their content view and inject views here, before the header check runs.
	 */
	public abstract void init(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (SleepaceApplication) getApplication();
		// mSp must be set before keepActivityFront, which reads it, and before any subclass code
		// in init.
		mSp = mApp.mSp;
		mContext = this;
		mFrom = getIntent().getStringExtra(EXTRA_FROM);
		keepActivityFront();
		// init runs before the header check so that views injected inside init, including
		// mHeaderView, are already bound.
		init(savedInstanceState);
		// Gives the header a default back action that finishes this screen, but only when init has
		// not set its own left listener.
		if (mHeaderView != null && mHeaderView.getLeftListener() == null) {
			mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
				@Override
				public void onLeftClick(View v) {
					finish();
				}
			});
		}
		// Recorded with the application so that popAllActivity can close it; finish removes it
		// again.
		mApp.pushActivity(this);
		registerReceiver(mReceiver, new IntentFilter("brocast_keep_activity_front_change"));
		// 蓝牙媒体控制按钮广播注册
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// Checked once at creation; when neither check passes, bluetoothReceiver stays null, and
		// onDestroy relies on that to skip unregistering.
		if(SceneUtils.hasNoxSab() || SceneUtils.hasNox2B()){
			bluetoothReceiver = new BluetoothReceiver();
			registerReceiver(bluetoothReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the unconditional registration in onCreate.
		unregisterReceiver(mReceiver);
		// 蓝牙媒体控制按钮广播反注册
		if (bluetoothReceiver != null) {
			unregisterReceiver(bluetoothReceiver);
		}
	}

	protected void onNetworkDisconnect() {
	}

	/**
	 * Each overload fills in defaults and delegates to the four-argument form: from is this
	 * class's simple name, the title defaults to empty and isNeedHost defaults to true.
	 */
	protected void startWebviewActivity(String url) {
		startWebviewActivity(url, getClass().getSimpleName(), "", true);
	}

	protected void startWebviewActivity(String url, boolean isNeedHost){
		startWebviewActivity(url, getClass().getSimpleName(), "", isNeedHost);
	}

	protected void startWebviewActivity(String url, String title) {
		startWebviewActivity(url, getClass().getSimpleName(), title, true);
	}

	protected void startWebviewActivity(String url, String title, boolean isNeedHost) {
		startWebviewActivity(url, getClass().getSimpleName(), title, isNeedHost);
	}

	protected void startWebviewActivity(String url, String from, String title, boolean isNeedHost) {
		Intent it = new Intent(this, WebViewActivity.class);
		// URLs without the fixed host substring are marked as outside pages with the
		// extra_outside_url flag.
		if(!url.contains(".sleepace.net")) {
			it.putExtra("extra_outside_url", 1);
		}
		// An empty or null title adds no title extras, so the web screen gets neither extra_title
		// nor extra_show.
		if (!TextUtils.isEmpty(title)) {
			it.putExtra("extra_title", title);
			it.putExtra("extra_show", true);
		}
		it.putExtra("extra_need_host", isNeedHost);
		it.putExtra("extra_url", url);
		it.putExtra("extra_from", from);
		// Goes through startActivity4I, so the from value set here is kept rather than replaced by
		// TAG.
		startActivity4I(it);
	}

	protected void startActivity(Class<?> clazz) {
		Intent it = new Intent(this, clazz);
		startActivity4I(it);
	}

	/**
	 * 启动睡眠报告（webview页面）
	 * @param clazz
	 * @param userId
	 */
	protected void startReportWebViewActivity(Class<?> clazz, int userId) {
		Intent intent = new Intent(this, clazz);
		intent.putExtra("extra_from_user_id", userId);
		startActivity4I(intent);
	}
	/**
	 * 启动睡眠报告详情（webview页面）
	 * @param clazz
	 * @param userId
	 * @param tabType 默认显示的tab类型
	 */
	protected void startReportWebViewActivity(Class<?> clazz, int userId, int tabType) {
		Intent intent = new Intent(this, clazz);
		intent.putExtra("extra_from_user_id", userId);
		intent.putExtra("extra_tab_type", tabType);
		startActivity4I(intent);
	}

	protected void startActivity(Class<?> clazz, int flag) {
		Intent it = new Intent(this, clazz);
		// These flags replace any set earlier, and startActivity4I then adds NEW_TASK and
		// CLEAR_TOP on top of them.
		it.setFlags(flag);
		startActivity4I(it);
	}

	/**
	 * Reads the keep-front preference (default false) and adds or clears all three lock-screen
	 * window flags together, so a change to the preference is applied in both directions.
	 */
	private void keepActivityFront() {
		boolean isKeepActivityFront = mSp.getBoolean(Constants.SP_KEY_KEEP_ACTIVITY_FRONT, false);
		if(isKeepActivityFront) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A login counts as present when both account and password are stored. Failing that, it
		// counts when the third-party flag is 3, the third-party type is 100, and uid, openId and
		// nickname are all non-empty. Only then is the hour format checked.
		int thirdLogin = mSp.getInt("THIRD_PART_LOGIN_KEY", 0);
		boolean isLoginThirdPart = thirdLogin == 3;
		int loginType = mSp.getInt("third_login_type", 0);
		boolean autoLogin = mSp.getBoolean("autoLogin", true);
		String account = mSp.getString("account", "");
		String password = mSp.getString("password", "");
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			if (isLoginThirdPart && loginType == 100) {
				String uid = mSp.getString("third_login_uid", "");
				String openId = mSp.getString("third_login_openId", "");
				String nickName = mSp.getString("third_login_nickname", "");
				if (!TextUtils.isEmpty(uid) &&!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(nickName)) {
					checkTimeFormatIsChange();
				}
			}
		} else {
			checkTimeFormatIsChange();
		}
		// Paired with the call in onPause for the analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.log(TAG+" onRestoreInstanceState-------------uid:"+GlobalInfo.user.getUserId());
		// A restored instance with user id 0 has no signed-in user, so every tracked activity is
		// closed and the splash screen restarts the flow in a new task.
		if(GlobalInfo.user.getUserId() == 0) {
			mApp.popAllActivity();
			Intent intent = new Intent(this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity4I(intent);
			finish();
		}
	}

	/**
	 * Example: the stored value is true (the default) and the device now uses a 12-hour clock, so
	 * the thread posts timeType 12. If the response's status is 0, the stored flag becomes false,
	 * and later resumes skip the request until the setting changes again.
	 */
	private void checkTimeFormatIsChange() {
		boolean is24HourFormatSp = mSp.getBoolean("key_24hour_format", true);
		boolean is24HourFormat = TimeUtill.HourIs24();
		if(is24HourFormat != is24HourFormatSp) {
			// The network call runs off the main thread; its result only updates preferences,
			// never the UI.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, Object> params = new HashMap<>();
					params.put("timeType", TimeUtill.HourIs24() ? 24 : 12);
					String response = NetUtils.post(WebUrlConfig.URL_EDIT_USER_EXT_INFO, params);
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject obj = new JSONObject(response);
							int status = obj.optInt("status");
							if (status == 0) {
								// commit writes synchronously, and it does so on this worker
								// thread rather than on the main thread.
								mSp.edit().putBoolean("key_24hour_format", TimeUtill.HourIs24()).commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.e(TAG, "====onKeyDown==:"+keyCode);
		// ret becomes true when this method handles a key, which consumes it; otherwise the key
		// goes on to the default handling at the end.
		boolean ret = false;
		// Fetched up front but used only by the play key.
		CentralManager centralManager = SceneUtils.getCenteralManager(this, 100);
		String action = event.getAction()+"";
		LogUtil.logE(TAG+" onKeyDown keyCode:"+keyCode+",event:"+action);
		// Reset on every key, so the flag stays true only while handling a next or previous key
		// whose gesture setting is music.
		GlobalInfo.isGestureChangeMusic = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:{
				// Next and previous change tracks only when the gesture settings stored for this
				// user and device type, parsed as JSON, set the wave gesture to music; otherwise
				// ret stays false and the key goes to the default handler.
				String sp_gesture_string = SPUtils.getWithUserIdAndDeviceType(SceneUtils.getSleepHelpDeviceType(100), "sp_key_gesture_info", "");
				if (!TextUtils.isEmpty(sp_gesture_string)) {
					Nox2Gesture nox2Gesture = (new Gson()).fromJson(sp_gesture_string, Nox2Gesture.class);
					if (nox2Gesture != null) {
						if("music".equals(nox2Gesture.getWave().getSettingValue())){
							GlobalInfo.isGestureChangeMusic=true;
						}
					}
				}
				if (GlobalInfo.isGestureChangeMusic) {
					AppManager appManager = AppManager.getInstance(this);
					if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
						appManager.musicPlayPre();
					} else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
						appManager.musicPlayNext();
					}
					ret = true;
				}
			}
			break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:{
				// Pause and play-pause both stop music and record that the stop came from a
				// gesture; the play key clears that record.
				GlobalInfo.isCloseMusicFromGesture = true;
				AppManager appManager = AppManager.getInstance(this);
				appManager.musicStop(null);
				ret = true;
			}
			break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:{
				GlobalInfo.isCloseMusicFromGesture = false;
				if (centralManager != null) {
					Music music = centralManager.getCurSleepAidAlbumMusic();
					centralManager.musicStart(music, INoxManager.SleepAidCtrlMode.SLEEPAID);
				}
				// Consumed even when no central manager is available, so the play key never
				// reaches default handling.
				ret = true;
			}
			break;
		}
		if (ret) {
			return ret;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static final String KEY_LAST_POSITION_TYPE = "the_last_check_position";
	public static final String KEY_SOLFT_DEGRESS = "the_solft_of_";

	/**
	 * Keeps an EXTRA_FROM the caller already set and otherwise fills in TAG; NEW_TASK and
	 * CLEAR_TOP are added to whatever flags the intent already has. Every plain start helper in
	 * this class ends here.
	 */
	public void startActivity4I(Intent intent) {
		String from = intent.getStringExtra(EXTRA_FROM);
		intent.putExtra(EXTRA_FROM, TextUtils.isEmpty(from) ? TAG : from);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected void startActivity4Result(Class<?> clazz, int requestCode) {
		Intent it = new Intent(this, clazz);
		startActivity4Result(it, requestCode);
	}

	public void startActivity4Result(Intent it, int requestCode) {
		// Unlike startActivity4I, this always overwrites EXTRA_FROM with TAG, including a value
		// copied from a bundle in startActivityWithBundle4Result.
		it.putExtra(EXTRA_FROM, TAG);
		startActivityForResult(it, requestCode);
	}

	public void startActivityWithBundle4Result(Class<? extends BaseActivity> clazz, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity4Result(intent, requestCode);
	}

	public void startActivityWithBundle(Class<? extends BaseActivity> clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity4I(intent);
	}

	@Override
	public void finish() {
		// Dialogs are dismissed and the activity is removed from the application's stack before
		// the platform finish runs.
		hideLoading();
		mApp.popActivity(this);
		super.finish();
	}

	protected void setImmerseLayout(View view) {
		// API 19 is the first level with a translucent status bar; the top padding, equal to the
		// bar's height, keeps the view's content below the bar.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			view.setPadding(0, SleepUtil.getStatusBarHeight(this), 0, 0);
		}
	}

	/**
	 * The background is COLOR_2 unless type is 1 or 2, which pick COLOR_6 or COLOR_7 and clear the
	 * title; any other type keeps the title as it was.
	 */
	protected void showExc(final Activity context, final View vg_network_exc, TextView title, String text, final View v_date_order_cancel, int type) {
		vg_network_exc.setVisibility(View.VISIBLE);
		vg_network_exc.setBackgroundResource(R.color.COLOR_2);
		if (type == 1) {
			vg_network_exc.setBackgroundResource(R.color.COLOR_6);
			title.setText("");
		} else if (type == 2) {
			vg_network_exc.setBackgroundResource(R.color.COLOR_7);
			title.setText("");
		}
		vg_network_exc.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_top_head_tips);
		vg_network_exc.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The banner stays visible for 3000 ms after the entry animation ends, then is
				// hidden.
				vg_network_exc.postDelayed(new Runnable() {
					@Override
					public void run() {
						vg_network_exc.setVisibility(View.GONE);
					}
				}, 3000);

			}
		});
	}

	public void showLoading() {
		// Uses an empty message by default.
		showLoading("");
	}

	public void showLoading(int resId) {
		showLoading(getString(resId));
	}

	public void showLoading(String msg) {
		// Returns early when ActivityUtil reports the activity is not alive, so no dialog is
		// created or shown for it.
		if (!ActivityUtil.isActivityAlive(this)) {
			return;
		}
		// Created once and reused; back presses and outside touches cannot cancel it, so it closes
		// through hideLoading.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		// The report dialog takes precedence: while it is showing, this call neither updates the
		// message nor shows the normal dialog.
		if(!isReportLoadingDialogShowing()) {
			mLoadingDialog.setMessage(msg);
			mLoadingDialog.show();
		}
	}

	public void showReportLoading(String msg) {
		if (!ActivityUtil.isActivityAlive(this)) {
			return;
		}
		if (mReportLoadingDialog == null) {
			mReportLoadingDialog = new LoadingReportDialog(this);
			mReportLoadingDialog.setCancelable(false);
			mReportLoadingDialog.setCanceledOnTouchOutside(false);
		}
		// Shown regardless of the normal dialog, which may stay open beneath it.
		mReportLoadingDialog.setMessage(msg);
		mReportLoadingDialog.show();
	}

	public boolean isLoadingDialogShowing() {
		return mLoadingDialog != null && mLoadingDialog.isShowing();
	}

	public boolean isReportLoadingDialogShowing() {
		return mReportLoadingDialog != null && mReportLoadingDialog.isShowing();
	}

	/**
	 * Dismisses whichever of the two dialogs is showing; finish calls this before closing the
	 * screen.
	 */
	public void hideLoading() {
		if (!ActivityUtil.isActivityAlive(this)) {
			return;
		}
		if (isLoadingDialogShowing()) {
			mLoadingDialog.dismiss();
		}
		if (isReportLoadingDialogShowing()) {
			mReportLoadingDialog.dismiss();
		}
	}

	public void setRightSaveFunction() {
		if (mHeaderView != null) {
			// Chinese locales get a text save button and others get the OK icon; a null header
			// leaves nothing to change.
			if (LanguageUtil.isChiness()) {
				mHeaderView.setRightViewVisible(true);
				mHeaderView.setRightImgVisible(false);
				mHeaderView.setRightTitle(getString(R.string.save));
			} else {
				mHeaderView.setRightViewVisible(false);
				mHeaderView.setRightImgVisible(true);
				mHeaderView.setRightIcon(R.drawable.nav_btn_ok);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity receives only touches that no view consumed, so a press on empty space
		// hides the soft keyboard from the focused view's window.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Null unless onCreate registered it.
	 */
	private BluetoothReceiver bluetoothReceiver;

	/**
	 * Stops music when a media pause button arrives while the screen is off; pauses that arrive
	 * with the screen on are only logged.
	 */
	private class BluetoothReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				//判断是否是暂停按钮
				if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
					//判断是否是屏幕息屏状态
					PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
					boolean isScreenOff = !pm.isScreenOn();
					LogUtil.logTemp(TAG+"收到蓝牙音频暂停广播，是否是灭频状态："+isScreenOff);
					if (isScreenOff) {
						//息屏状态下停止音乐
						AppManager appManager = AppManager.getInstance(context);
						appManager.musicStop(null);
						LogUtil.logTemp(TAG+"");
					}
				}
			}
		}
	}

}
