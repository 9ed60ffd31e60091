/*
 * Lets the user edit five custom light colors for the type-12 device, previewing each change on
 * the lamp, then saving to the device and the server. Colors load at start from saved gesture
 * info, or else from per-circle preferences, into mapList, one NoxLight per circle. The selected
 * circle's NoxLight becomes the shared colorfulLightConfig. The wheel, picker and seek bars feed
 * short-lived worker threads through queues; these send the light and post a redraw that copies it
 * into mapList and marks the circle changed. Saving sends all five lights to the device, and the
 * device's success callback starts the server updates.
 */
package com.renledex.xiangshui.control.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.control.utils.ColorPickGradient;
import com.renledex.xiangshui.control.view.SmallCircleView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devices.bean.Nox2Gesture;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.GradientView;
import com.renledex.xiangshui.scenes.view.WheelMenu;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

//编辑nox2w灯光颜色
public class LightColorEditActivity extends BaseNetActivity implements GradientView.OnColorChangedListener,
		WheelMenu.WheelChangeListener {
	/**
	 * Preference key suffixes for a circle's saved channels. Each is prefixed with the circle's
	 * enum name, e.g. SMALL_TYPE_FIRST + VALUE_COLOR_RED, which are the keys initBottomView falls
	 * back to and the edit paths write.
	 */
	public static final String VALUE_COLOR_RED = "light_color_edit_red";
	public static final String VALUE_COLOR_GREEN = "light_color_edit_green";
	public static final String VALUE_COLOR_BLUE = "light_color_edit_blue";
	public static final String VALUE_COLOR_W = "light_color_edit_w";
	public static final String VALUE_COLOR_R="light_color_edit_roate";
	/**
	 * Picker-position keys, prefixed with the circle name and TAG. CURRENT holds the live position
	 * and PRE a snapshot taken when the circle is selected, which the discard paths copy back into
	 * CURRENT.
	 */
	private static final String KEY_CURRENT_CIRCLE_CURRENT_X = "circle_point_current_x";
	private static final String KEY_CURRENT_CIRCLE_PRE_X = "circle_point_pre_x";
	private static final String KEY_CURRENT_CIRCLE_CURRENT_Y = "circle_point_current_y";
	private static final String KEY_CURRENT_CIRCLE_PRE_Y = "circle_point_pre_y";
	@InjectView(R.id.lightset_top_set)
	FrameLayout mStatusContainer;
	@InjectView(R.id.scv_color_1)
	SmallCircleView scvColor1;
	@InjectView(R.id.scv_color_2)
	SmallCircleView scvColor2;
	@InjectView(R.id.scv_color_3)
	SmallCircleView scvColor3;
	@InjectView(R.id.scv_color_4)
	SmallCircleView scvColor4;
	@InjectView(R.id.scv_color_5)
	SmallCircleView scvColor5;
	@InjectView(R.id.sb_brightness_progress_sub)
	SeekBar mSubSeekbar;
	@InjectView(R.id.sb_brightness_progress)
	SeekBar mColorfulSeekbar;
	/**
	 * One NoxLight per circle. This map is the source for the device list in saveConfig and for
	 * the values save2Net uploads.
	 */
	private Map<SMALLCIRCLETYPE, NoxLight> mapList;
	/**
	 * Number of server updates save2Net has issued; onHttpCallback closes the screen when netCount
	 * reaches it.
	 */
	private int size = 0;
	private List<NoxLight> initMapList;
	private Animation animation;
	private SharedPreferences.Editor editor;
	/**
	 * Reused list of the five lights in circle order, cleared at the start of each device save.
	 */
	private List<NoxLight> lights;
	/**
	 * Server gesture items, rebuilt in sorted order by getColorInfos so that index i belongs to
	 * circle i+1. Supplies seqid, device id and device type for each upload.
	 */
	private List<Nox2GestureItem> colorsGestureList;
	private Device mDevice;
	private INoxManager noxManager;
	private final static int MSG_SET_COLOR = 0;
	/**
	 * The light being edited and sent. After selection it is the circle's mapList entry itself.
	 * changeColor and changeWseekBar reassign it from SleepUtil.getColors, which is why
	 * setCenterGvColor copies its channels back into the map entry.
	 */
	public NoxLight colorfulLightConfig = new NoxLight();
	ColorPickGradient mColorPickGradient;
	/**
	 * Stops for the white bar's gradient: white at 0, the current opaque color at 1.
	 */
	private int[] mSubPbBarColor;
	private final float[] SUB_PB_POSTION = { 0f, 1f };
	/**
	 * Latest opaque color of colorfulLightConfig; the white bar's shader factories read it when
	 * they build the gradient.
	 */
	int color = Color.RED;

	/**
	 * The five circles in display order. The enum name prefixes every per-circle preference key,
	 * and the order matches indices 0 to 4 of list, colors and colorChagned.
	 */
	public enum SMALLCIRCLETYPE {
		SMALL_TYPE_FIRST, SMALL_TYPE_SECEND, SMALL_TYPE_THIRD, SMALL_TYPE_FOURTH, SMALL_TYPE_LAST;
	}

	private SMALLCIRCLETYPE mCurrentCircle = SMALLCIRCLETYPE.SMALL_TYPE_FIRST;
	/**
	 * Set by any user selection or edit. When true, selecting a circle sends its color to the
	 * lamp; the initial selection in initViews runs while it is still false, so nothing is sent
	 * then. Whether to prompt for saving depends on colorChagned, not on this flag.
	 */
	private boolean isChangedOrNot = false;
	private boolean showView_01 = false;
	private boolean showView_02 = false;
	private boolean showView_03 = false;
	private boolean showView_04 = false;
	private boolean showView_05 = false;

	/**
	 * Display density, used to scale the dp-based default picker positions.
	 */
	float scale;
	/**
	 * Base hue angle of each circle's color, from SceneUtils.getAngle. sendColor adds the wheel
	 * angle to the selected circle's value.
	 */
	private float angle_01;
	private float angle_02;
	private float angle_03;
	private float angle_04;
	private float angle_05;
	/**
	 * Last wheel angle sendColor saw. It is used to skip changes of one degree or less, and by
	 * stopTask to skip resending the same value.
	 */
	private float preColorAngle = 0f;
	private SendColorControlTask ColorTask;
	private WhiteValueControlTask wControlTask;
	/**
	 * Successful server updates so far in the current save; reset to zero by a failed one.
	 */
	private int netCount = 0;
	/**
	 * Built during field initialization on the activity's thread. MSG_SET_COLOR posted from worker
	 * threads therefore runs setCenterGvColor on the UI thread.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SET_COLOR) {
				setCenterGvColor();
			}
		}
	};
	/**
	 * Device events. Registered in onResume under TAG and removed in onPause, so they are handled
	 * only while the screen is in front.
	 */
	private BaseCallback callBack = new BaseCallback() {

		// Updates the status bar on the UI thread, only for device type 12. With Wi-Fi connected,
		// the mode given to SleepUtil.setView follows the state: 2 while connecting or scanning, 0
		// when connected, 1 when disconnected. With the phone's Wi-Fi switch off it is 5;
		// otherwise it is 1. Each listener fills in the view that mode shows.
		@Override
		public void onStateChange(IDeviceManager manager, String type, final CONNECTION_STATE flag) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mDevice.deviceType == 12) {
						if (NetUtils.isWifiConnected(LightColorEditActivity.this)) {
							if (flag == CONNECTION_STATE.CONNECTING || flag == CONNECTION_STATE.SCANNING) {
								SleepUtil.setView(LightColorEditActivity.this, mStatusContainer,
										2, new SleepUtil.ConnectStatusListener() {

											@Override
											public void ConnectStataus(View view) {
												initConnecting(view);

											}
										});
							} else if (flag == CONNECTION_STATE.CONNECTED) {
								// Every CONNECTED event sends preview(1, 0, 0), including the one
								// initManager raises directly when the device is already
								// connected.
								if (noxManager != null) {
									noxManager.preview((byte) 1, (byte) 0, (byte) 0);
								}

								SleepUtil.setView(LightColorEditActivity.this, mStatusContainer,
										0, new SleepUtil.ConnectStatusListener() {

											@Override
											public void ConnectStataus(View view) {

											}
										});
							} else if (flag == CONNECTION_STATE.DISCONNECT) {
								SleepUtil.setView(LightColorEditActivity.this, mStatusContainer,
										1, new SleepUtil.ConnectStatusListener() {

											@Override
											public void ConnectStataus(View view) {
												initDisConnectView(view);
											}
										});
							}
						} else if (!NetUtils.getPhoneWifiIconSwitch(LightColorEditActivity.this)) {
							SleepUtil.setView(LightColorEditActivity.this, mStatusContainer,
									5, new SleepUtil.ConnectStatusListener() {

										@Override
										public void ConnectStataus(View view) {
											initNetView(view);

										}
									});
						} else {
							SleepUtil.setView(LightColorEditActivity.this, mStatusContainer,
									1, new SleepUtil.ConnectStatusListener() {

										@Override
										public void ConnectStataus(View view) {
											initDisConnectView(view);
										}
									});
						}
					}

				}
			});
		}

		@Override
		public void onDataCallback(CallbackData data) {
			// Events sent for another screen's tag are ignored.
			if (!data.getSender().equals(TAG)) {
				return;
			}
			switch (data.getType()) {
			case 7001:
				// A successful reply only sets lightFlag on the current config.
				if (data.isSuccess()) {
					colorfulLightConfig.lightFlag = 1;
				}
				break;

			case 7007:
				// Loading is hidden whatever the outcome.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideLoading();
					}
				});
				if (data.isSuccess()) {

					// Success starts the server upload of changed circles.
					save2Net();
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// On failure the user can leave, which closes the screen and sends
							// preview(0, 0, 1), or retry the whole device save through saveConfig.
							DialogUtil.showSaveAndNetDialog(LightColorEditActivity.this,
									getString(R.string.sleep_scene_connect_noxw_fail),
									getString(R.string.try_next_time),
									getString(R.string.retry), new DialogUtil.AlertDialogListener() {
										@Override
										public void leftButton(CommonDialog dialog) {
											super.leftButton(dialog);
											LightColorEditActivity.this.finish();
											if (noxManager != null) {
												noxManager.preview((byte) 0, (byte) 0, (byte) 1);
											}
										}

										@Override
										public void onConfirm() {

										}

										@Override
										public void rightButton(CommonDialog dialog) {
											super.rightButton(dialog);
											saveConfig();
										}

									});
						}
					});

				}
				break;
			}
		}

	};

	/**
	 * Handles request code 1024, the code save2Net posts with. A null result is ignored.
	 */
	@Override
	protected void onHttpCallback(int requestCode, BaseBean result) {
		switch (requestCode) {
		case 1024:
			hideLoading();
			ResultCommon common = (ResultCommon) result;
			if (common != null) {
				// Each success rewrites the saved gesture info from mData, which save2Net already
				// filled with the current colors. The screen closes only when the count reaches
				// size and a manager exists.
				if (common.getStatus() == 0) {
					netCount++;
					DialogUtil.showTips(mContext, getString(R.string.save_data_success));
					if (netCount == size) {
						if (noxManager != null) {
							noxManager.preview((byte) 0, (byte) 1, (byte) 1);
							LightColorEditActivity.this.finish();
						}
					}
					SPUtils.saveWithUserIdAndDeviceType(mDevice.deviceType, "sp_key_gesture_info",
							new Gson().toJson(mData));

				} else {
					// A failure restarts the count and sends preview(0, 0, 1) but leaves the
					// screen open for another try.
					netCount = 0;
					if (noxManager != null) {
						noxManager.preview((byte) 0, (byte) 0, (byte) 1);
					}
					DialogUtil.showTips(mContext, common.getMsg());

				}
			}
			break;
		}

	}

	/**
	 * Color bar listener. Each drag gets a fresh ColorValueControlTask that sends positions to the
	 * lamp, and every progress change also recolors the white bar at once.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		private ColorValueControlTask sendColorTask;

		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {
			sendColorTask.stopTask(seekbar.getProgress());
			changeWseekBar(seekbar.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {
			// A new task per drag; onStopTrackingTouch has already stopped the previous one.
			sendColorTask = new ColorValueControlTask();
			sendColorTask.start();
		}

		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

			// Programmatic setProgress calls also land here. Before any drag the task is created
			// but never started, so values only queue until onStartTrackingTouch replaces it.
			if (sendColorTask == null) {
				sendColorTask = new ColorValueControlTask();
			}
			sendColorTask.addValue(progress);
			changeWseekBar(progress);

		}
	};

	/**
	 * Views must be bound before initData sets circle colors. initProgress reads
	 * colorfulLightConfig, which initViews leaves pointing at the first circle.
	 */
	@Override
	public void init(Bundle savedInstance) {
		setContentView(R.layout.activity_light_color_edit);
		ButterKnife.inject(this);
		initData();
		initViews();
		initManager();
		initProgress();
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (noxManager != null) {
			noxManager.registCallBack(callBack, TAG);
		}
	}

	/**
	 * Selects the first circle and lights only its ring.
	 */
	private void initViews() {
		smallColor2Main(mCurrentCircle);
		scvColor1.CircleClick(true);
		scvColor2.CircleClick(false);
		scvColor3.CircleClick(false);
		scvColor4.CircleClick(false);
		scvColor5.CircleClick(false);
		// The right header button saves when any circle changed; otherwise it sends preview(0, 0,
		// 1) and closes. The left button goes through goBack's prompt.
		mHeaderView.setRightListener(new HeaderView.onClickRightListener() {

			@Override
			public void onRightClick(View v) {
				showLoading();
				if (isModify()) {
					saveConfig();
				} else {
					if (noxManager != null) {
						noxManager.preview((byte) 0, (byte) 0, (byte) 1);
					}
					LightColorEditActivity.this.finish();
				}

			}
		});
		mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {

			@Override
			public void onLeftClick(View v) {
				showLoading();
				goBack();

			}
		});
		setRightSaveFunction();
	}

	/**
	 * getColorInfos must run before the initBottomView calls because they read list, which it
	 * fills. The rotation turns once every 400 ms, linearly and without end, to spin the
	 * connecting indicator.
	 */
	private void initData() {

		mDevice = GlobalInfo.user.getDevice(12);
		scale = getResources().getDisplayMetrics().density;
		mapList = new HashMap<LightColorEditActivity.SMALLCIRCLETYPE, NoxLight>();
		initMapList = new ArrayList<NoxLight>();
		lights = new ArrayList<NoxLight>();
		editor = mSp.edit();
		getColorInfos();
		initBottomView(SMALLCIRCLETYPE.SMALL_TYPE_FIRST);
		initBottomView(SMALLCIRCLETYPE.SMALL_TYPE_SECEND);
		initBottomView(SMALLCIRCLETYPE.SMALL_TYPE_THIRD);
		initBottomView(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH);
		initBottomView(SMALLCIRCLETYPE.SMALL_TYPE_LAST);
		colorfulLightConfig.brightness = 100;
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(400);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
	}

	/**
	 * Builds one circle's NoxLight. Server values in list take priority, with entry n holding
	 * 'r,g,b,w' strings for circle n+1. With no list, per-circle preferences are read with
	 * built-in defaults. If list is non-empty but the entry is null, 255, 0, 0, 0 stays. The
	 * circle preview uses alpha 255 - w, so more white means more transparent: w = 55 gives alpha
	 * 200.
	 */
	private void initBottomView(SMALLCIRCLETYPE type) {
		switch (type) {
		case SMALL_TYPE_FIRST:
			NoxLight light = new NoxLight();
			int red_main = 255, green_main = 0, blue_main = 0, w_main = 0;
			if (list != null && list.size() > 0) {
				if (list.get(0) != null) {
					red_main = (Integer.valueOf(list.get(0)[0]));
					green_main = (Integer.valueOf(list.get(0)[1]));
					blue_main = (Integer.valueOf(list.get(0)[2]));
					w_main = (Integer.valueOf(list.get(0)[3]));
				}

			} else {
				red_main = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FIRST + VALUE_COLOR_RED, 255);
				green_main = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FIRST + VALUE_COLOR_GREEN, 0);
				blue_main = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FIRST + VALUE_COLOR_BLUE, 0);
				w_main = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FIRST + VALUE_COLOR_W, 0);
			}
			// Channels are kept as bytes, so 200 is stored as -56. Readers restore 0..255 with &
			// 0xFF or byte2Int.
			light.r = (byte) red_main;
			light.g = (byte) green_main;
			light.b = (byte) blue_main;
			light.w = (byte) w_main;
			light.brightness = 100;
			light.ctrlMode = INoxManager.SleepAidCtrlMode.LIGHT;

			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_FIRST, light);

			int color = Color.argb(255 - w_main, red_main, green_main, blue_main);
			scvColor1.setNewCenterColor(color);
			angle_01 = SceneUtils.getAngle(light, 1);
			// Only the first circle becomes the initial colorfulLightConfig, matching the initial
			// selection.
			colorfulLightConfig = light;
			initMapList.add(light);
			break;

		case SMALL_TYPE_SECEND:
			NoxLight light2 = new NoxLight();
			int red_second = 255, green_second = 0, blue_second = 0, w_second = 0;
			if (list != null && list.size() > 0) {
				if (list.get(1) != null) {
					red_second = (Integer.valueOf(list.get(1)[0]));
					green_second = (Integer.valueOf(list.get(1)[1]));
					blue_second = (Integer.valueOf(list.get(1)[2]));
					w_second = (Integer.valueOf(list.get(1)[3]));
				}

			} else {
				red_second = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_SECEND + VALUE_COLOR_RED, 255);
				green_second = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_SECEND + VALUE_COLOR_GREEN, 100);
				blue_second = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_SECEND + VALUE_COLOR_BLUE, 0);
				w_second = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_SECEND + VALUE_COLOR_W, 0);
			}
			light2.r = (byte) red_second;
			light2.g = (byte) green_second;
			light2.b = (byte) blue_second;
			light2.w = (byte) w_second;
			light2.brightness = 100;
			light2.ctrlMode = INoxManager.SleepAidCtrlMode.LIGHT;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_SECEND, light2);

			int colorSecond = Color.argb(255 - w_second, red_second, green_second, blue_second);
			scvColor2.setNewCenterColor(colorSecond);
			angle_02 = SceneUtils.getAngle(light2, 1);
			initMapList.add(light2);
			break;
		case SMALL_TYPE_THIRD:
			NoxLight light3 = new NoxLight();
			int red_third = 255, green_third = 0, blue_third = 0, w_third = 0;
			if (list != null && list.size() > 0) {
				if (list.get(2) != null) {
					red_third = (Integer.valueOf(list.get(2)[0]));
					green_third = (Integer.valueOf(list.get(2)[1]));
					blue_third = (Integer.valueOf(list.get(2)[2]));
					w_third = (Integer.valueOf(list.get(2)[3]));
				}

			} else {
				red_third = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_THIRD + VALUE_COLOR_RED, 0);
				green_third = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_THIRD + VALUE_COLOR_GREEN, 255);
				blue_third = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_THIRD + VALUE_COLOR_BLUE, 255);
				w_third = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_THIRD + VALUE_COLOR_W, 0);

			}
			light3.r = (byte) red_third;
			light3.g = (byte) green_third;
			light3.b = (byte) blue_third;
			light3.w = (byte) w_third;
			light3.brightness = 100;
			light3.ctrlMode = INoxManager.SleepAidCtrlMode.LIGHT;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_THIRD, light3);

			int colorthird = Color.argb(255 - w_third, red_third, green_third, blue_third);
			scvColor3.setNewCenterColor(colorthird);
			angle_03 = SceneUtils.getAngle(light3, 1);
			initMapList.add(light3);
			break;
		case SMALL_TYPE_FOURTH:
			NoxLight light4 = new NoxLight();
			int red_fourth = 255, green_fourth = 0, blue_fourth = 0, w_fourth = 0;
			if (list != null && list.size() > 0) {
				if (list.get(3) != null) {
					red_fourth = (Integer.valueOf(list.get(3)[0]));
					green_fourth = (Integer.valueOf(list.get(3)[1]));
					blue_fourth = (Integer.valueOf(list.get(3)[2]));
					w_fourth = (Integer.valueOf(list.get(3)[3]));
				}

			} else {

				red_fourth = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH + VALUE_COLOR_RED, 0);
				green_fourth = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH + VALUE_COLOR_GREEN, 125);
				blue_fourth = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH + VALUE_COLOR_BLUE, 255);
				w_fourth = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH + VALUE_COLOR_W, 0);

			}
			light4.r = (byte) red_fourth;
			light4.g = (byte) green_fourth;
			light4.b = (byte) blue_fourth;
			light4.w = (byte) w_fourth;
			light4.brightness = 100;
			light4.ctrlMode = INoxManager.SleepAidCtrlMode.LIGHT;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH, light4);
			int colorfourth = Color.argb(255 - w_fourth, red_fourth, green_fourth, blue_fourth);
			scvColor4.setNewCenterColor(colorfourth);
			angle_04 = SceneUtils.getAngle(light4, 1);
			initMapList.add(light4);
			break;
		case SMALL_TYPE_LAST:
			NoxLight light5 = new NoxLight();
			int red_last = 255, green_last = 0, blue_last = 0, w_last = 0;
			if (list != null && list.size() > 0) {
				if (list.get(4) != null) {
					red_last = (Integer.valueOf(list.get(4)[0]));
					green_last = (Integer.valueOf(list.get(4)[1]));
					blue_last = (Integer.valueOf(list.get(4)[2]));
					w_last = (Integer.valueOf(list.get(4)[3]));
				}

			} else {
				red_last = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_LAST + VALUE_COLOR_RED, 155);
				green_last = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_LAST + VALUE_COLOR_GREEN, 0);
				blue_last = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_LAST + VALUE_COLOR_BLUE, 255);
				w_last = mSp.getInt(SMALLCIRCLETYPE.SMALL_TYPE_LAST + VALUE_COLOR_W, 0);

			}
			light5.r = (byte) red_last;
			light5.g = (byte) green_last;
			light5.b = (byte) blue_last;
			light5.w = (byte) w_last;
			light5.brightness = 100;
			light5.ctrlMode = INoxManager.SleepAidCtrlMode.LIGHT;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_LAST, light5);
			int colorfifth = Color.argb(255 - w_last, red_last, green_last, blue_last);
			scvColor5.setNewCenterColor(colorfifth);
			angle_05 = SceneUtils.getAngle(light5, 1);
			initMapList.add(light5);
			break;
		}
	}

	/**
	 * Marks the screen as touched before smallColor2Main so the chosen circle's color is sent to
	 * the lamp. Exactly one ring is then highlighted.
	 */
	@Override
	@OnClick({ R.id.scv_color_1, R.id.scv_color_2, R.id.scv_color_3, R.id.scv_color_4, R.id.scv_color_5 })
	public void onClick(View v) {
		isChangedOrNot = true;
		switch (v.getId()) {
		case R.id.scv_color_1:
			mCurrentCircle = SMALLCIRCLETYPE.SMALL_TYPE_FIRST;
			smallColor2Main(mCurrentCircle);
			scvColor1.CircleClick(true);
			scvColor2.CircleClick(false);
			scvColor3.CircleClick(false);
			scvColor4.CircleClick(false);
			scvColor5.CircleClick(false);
			break;
		case R.id.scv_color_2:
			mCurrentCircle = SMALLCIRCLETYPE.SMALL_TYPE_SECEND;
			smallColor2Main(mCurrentCircle);
			scvColor1.CircleClick(false);
			scvColor2.CircleClick(true);
			scvColor3.CircleClick(false);
			scvColor4.CircleClick(false);
			scvColor5.CircleClick(false);
			break;
		case R.id.scv_color_3:
			mCurrentCircle = SMALLCIRCLETYPE.SMALL_TYPE_THIRD;
			smallColor2Main(mCurrentCircle);
			scvColor1.CircleClick(false);
			scvColor2.CircleClick(false);
			scvColor3.CircleClick(true);
			scvColor4.CircleClick(false);
			scvColor5.CircleClick(false);
			break;
		case R.id.scv_color_4:
			mCurrentCircle = SMALLCIRCLETYPE.SMALL_TYPE_FOURTH;
			smallColor2Main(mCurrentCircle);
			scvColor1.CircleClick(false);
			scvColor2.CircleClick(false);
			scvColor3.CircleClick(false);
			scvColor4.CircleClick(true);
			scvColor5.CircleClick(false);
			break;
		case R.id.scv_color_5:
			mCurrentCircle = SMALLCIRCLETYPE.SMALL_TYPE_LAST;
			smallColor2Main(mCurrentCircle);
			scvColor1.CircleClick(false);
			scvColor2.CircleClick(false);
			scvColor3.CircleClick(false);
			scvColor4.CircleClick(false);
			scvColor5.CircleClick(true);
			break;
		}
	}

	/**
	 * Makes the circle's mapList entry the working config and moves both bars to it. It sends the
	 * entry to the lamp once the user has interacted, then snapshots the circle's picker position
	 * through initCircle.
	 */
	private void smallColor2Main(SMALLCIRCLETYPE type) {
		showViewVisiable(type);
		NoxLight light = getCurrentNoxLight(type);
		int rgb = Color.rgb(light.r & 0xFF, light.g & 0xFF, light.b & 0xFF);
		// Shared object: edits made through colorfulLightConfig change this map entry directly
		// until something reassigns the field.
		colorfulLightConfig=light;
		setColorSeekbarPosition(colorfulLightConfig);
		if (isChangedOrNot) {
			if (noxManager != null) {
				noxManager.lightOpen(colorfulLightConfig);
			}
		}
		switch (type) {
		case SMALL_TYPE_FIRST:
			if (!showView_01) {
				showView_01 = true;
			}
			break;
		case SMALL_TYPE_SECEND:
			if (!showView_02) {
				showView_02 = true;
			}
			break;
		case SMALL_TYPE_THIRD:
			if (!showView_03) {
				showView_03 = true;
			}
			break;
		case SMALL_TYPE_FOURTH:
			if (!showView_04) {
				showView_04 = true;
			}
			break;
		case SMALL_TYPE_LAST:
			if (!showView_05) {
				showView_05 = true;
			}
			break;
		}
		initCircle();
	}

	/**
	 * Copies the circle's CURRENT picker position into its PRE keys so a discard can restore it.
	 * The defaults are the bottom center of a 280 dp square: at density 2, X = 280 and Y = 560 -
	 * 24 = 536.
	 */
	private void initCircle() {
		int X = mSp.getInt(mCurrentCircle + TAG + KEY_CURRENT_CIRCLE_CURRENT_X, (int) (scale * 280f * 0.5));
		int Y = mSp.getInt(mCurrentCircle + TAG + KEY_CURRENT_CIRCLE_CURRENT_Y, (int) (scale * 280f
				- scale * 24f * 0.5));
		editor.putInt(mCurrentCircle + TAG + KEY_CURRENT_CIRCLE_PRE_X, X);
		editor.putInt(mCurrentCircle + TAG + KEY_CURRENT_CIRCLE_PRE_Y, Y);
		editor.commit();
		switch (mCurrentCircle) {
		case SMALL_TYPE_FIRST:

			break;
		case SMALL_TYPE_SECEND:

			break;
		case SMALL_TYPE_THIRD:

			break;
		case SMALL_TYPE_FOURTH:

			break;
		case SMALL_TYPE_LAST:

			break;

		}

	}

	private void showViewVisiable(SMALLCIRCLETYPE type) {

		for (int i = 0; i < types.length; i++) {

		}
	}

	/**
	 * If already connected, the CONNECTED branch of callBack runs directly so the status bar and
	 * preview match a fresh connection. Otherwise ConnectDevice shows the current state and starts
	 * connecting.
	 */
	private void initManager() {
		noxManager = (INoxManager) DeviceManager.getManager(this, mDevice);
		if (noxManager != null) {
			if (!noxManager.isConnected()) {
				ConnectDevice();

			} else {
				callBack.onStateChange(noxManager, TAG, CONNECTION_STATE.CONNECTED);
			}
		}
	}

	/**
	 * Setting item name for each position, filled by getColorInfos and reordered by sort. Sent as
	 * settingItem in uploads.
	 */
	private String[] colors = new String[5];
	/**
	 * Parsed 'r,g,b,w' strings per circle in sorted order; empty when no gesture info was saved.
	 */
	private List<String[]> list = new ArrayList<String[]>();
	Nox2Gesture mData;
	/**
	 * Per-circle dirty flags, set by setCenterGvColor and getHeight. isModify decides the save
	 * prompt from them, and save2Net uploads only flagged circles.
	 */
	private boolean[] colorChagned = new boolean[] { false, false, false, false, false };

	/**
	 * Writes every circle's current color into mData, then posts one update per changed circle and
	 * counts each in size.
	 */
	private void save2Net() {
		for (int i = 0; i < colorChagned.length; i++) {
			if (mData != null) {
				mData.getColor().get(i).setSettingValue(getColorValue(i));
			}
			if (colorChagned[i]) {
				String settingItem = colors[i];
				String color_value = getColorValue(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (colorsGestureList != null) {
					int mSeqid = colorsGestureList.get(i).getSeqid();
					String mDeviceId = colorsGestureList.get(i).getDeviceId();
					int mDeviceType = colorsGestureList.get(i).getDeviceType();
					// An empty device id returns at once. Later circles are neither written into
					// mData nor posted nor counted.
					if (TextUtils.isEmpty(mDeviceId)) {
						return;
					}
					map.put("seqid", mSeqid);
					map.put("deviceId", mDeviceId);
					map.put("deviceType", mDeviceType);
					map.put("settingItem", settingItem);
					map.put("settingValue", color_value);
					NetUtils.executPost(mContext, 1024, "/pro/config/device/setting/update", map,
							ResultCommon.class);
					size++;
				}

			}
		}
	}

	/**
	 * Formats a circle's light as unsigned 'r,g,b,w'. For example, bytes (-56, 0, 100, 0) become
	 * '200,0,100,0'.
	 */
	private String getColorValue(int i) {
		SMALLCIRCLETYPE type = null;
		switch (i) {
		case 0:
			type = SMALLCIRCLETYPE.SMALL_TYPE_FIRST;
			break;
		case 1:
			type = SMALLCIRCLETYPE.SMALL_TYPE_SECEND;
			break;
		case 2:
			type = SMALLCIRCLETYPE.SMALL_TYPE_THIRD;
			break;
		case 3:
			type = SMALLCIRCLETYPE.SMALL_TYPE_FOURTH;
			break;
		case 4:
			type = SMALLCIRCLETYPE.SMALL_TYPE_LAST;
			break;
		}
		NoxLight light = mapList.get(type);

		return byte2Int(light.r) + "," + byte2Int(light.g) + "," + byte2Int(light.b) + "," + byte2Int(light.w);
	}

	/**
	 * Maps a signed byte to 0..255: -1 becomes 255, and 100 stays 100.
	 */
	private int byte2Int(Byte data) {
		if (data < 0) {
			return data + 256;
		} else {
			return data;
		}
	}

	/**
	 * With no network, a dialog offers leaving or retrying. Leaving restores every circle's picker
	 * position from its PRE snapshot and closes; retrying calls this method again.
	 */
	private void saveConfig() {
		if (!NetUtils.isNetworkConnected(mContext)) {
			DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.net_failed_try_layter),
					getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
						@Override
						public void leftButton(CommonDialog dialog) {
							super.leftButton(dialog);
							dialog.dismiss();
							for (int i = 0; i < types.length; i++) {
								int X = mSp.getInt(types[i] + TAG + KEY_CURRENT_CIRCLE_PRE_X, (int) (scale * 280f * 0.5));
								int Y = mSp.getInt(types[i] + TAG + KEY_CURRENT_CIRCLE_PRE_Y, (int) (scale * 24f));
								editor.putInt(types[i] + TAG + KEY_CURRENT_CIRCLE_CURRENT_X, X);
								editor.putInt(types[i] + TAG + KEY_CURRENT_CIRCLE_CURRENT_Y, Y);
							}
							editor.commit();
							LightColorEditActivity.this.finish();

						}

						@Override
						public void onConfirm() {

						}

						@Override
						public void rightButton(CommonDialog dialog) {
							super.rightButton(dialog);
							dialog.dismiss();
							saveConfig();
						}
					});

			return;
		}

		// For device type 12 on Wi-Fi, the current SSID must equal the one saved under
		// 'wifi_name12'. On mobile data the save stops with a tip. Both stops hide the loading the
		// header showed.
		if (mDevice.deviceType == 12) {
			String ssid = SPUtils.getWithUserId("wifi_name12", "");
			if (NetUtils.isWifiConnected(this)) {
				if (!DialogUtil.getWifiSsid(this).equals(ssid)) {
					hideLoading();
					DialogUtil.showWarningTips(this, getString(R.string.noxw_different_wifi, ssid),
							getString(R.string.confirm));
					return;
				}
			} else {
				if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
					hideLoading();
					DialogUtil.showNoWifiTips(this);
					return;
				} else {
					// 无网络 不做处理
				}
			}
		}
		lights.clear();
		// Lights are picked by fixed index, so position 0 is the first circle whatever the
		// HashMap's iteration order.
		for (int i = 0; i < mapList.size(); i++) {
			NoxLight light = null;
			switch (i) {
			case 0:
				light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FIRST);
				break;
			case 1:
				light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_SECEND);
				break;
			case 2:
				light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_THIRD);
				break;
			case 3:
				light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH);
				break;
			case 4:
				light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_LAST);
				break;
			}
			lights.add(light);

		}
		// The five lights are stored locally as JSON before they are handed to the device manager.
		SPUtils.saveWithUserId("key_nox2w_gesture_custom_color", new Gson().toJson(lights));
		if (noxManager != null) {
			noxManager.gestureLightListSet(lights);
		}
	}

	/**
	 * Shows the status bar for the manager's current state, using the same modes as callBack.
	 * Then, whenever a manager exists, it asks it to connect.
	 */
	public void ConnectDevice() {
		if (mDevice.deviceType == 12) {
			if (NetUtils.isWifiConnected(this)) {
				if (noxManager != null) {
					if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTING || noxManager.getConnectionState() == CONNECTION_STATE.SCANNING) {
						SleepUtil.setView(this, mStatusContainer, 2, new SleepUtil.ConnectStatusListener() {

							@Override
							public void ConnectStataus(View view) {
								initConnecting(view);

							}
						});
					} else if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {

						SleepUtil.setView(this, mStatusContainer, 0, new SleepUtil.ConnectStatusListener() {

							@Override
							public void ConnectStataus(View view) {

							}
						});
					} else if (noxManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
						SleepUtil.setView(this, mStatusContainer, 1, new SleepUtil.ConnectStatusListener() {

							@Override
							public void ConnectStataus(View view) {
								initDisConnectView(view);
							}
						});
					}
				}
			} else if (!NetUtils.getPhoneWifiIconSwitch(this)) {
				SleepUtil.setView(this, mStatusContainer, 5, new SleepUtil.ConnectStatusListener() {

					@Override
					public void ConnectStataus(View view) {
						initNetView(view);
					}
				});
			} else {
				SleepUtil.setView(this, mStatusContainer, 1, new SleepUtil.ConnectStatusListener() {

					@Override
					public void ConnectStataus(View view) {
						initDisConnectView(view);
					}
				});
			}
		}
		if (noxManager != null) {
			noxManager.connectDevice();
		}

	}

	/**
	 * Parses the saved gesture info. Each color item's setting value splits on ',' into channel
	 * strings, and its setting item goes into colors. The items are then ordered by the integer in
	 * each setting item, keeping values, names and items aligned. The result fills list and
	 * rebuilds colorsGestureList in that order.
	 */
	private void getColorInfos() {
		Gson gson = new Gson();
		String saveDataInfo = SPUtils.getWithUserIdAndDeviceType(mDevice.deviceType, "sp_key_gesture_info", "");
		if (!TextUtils.isEmpty(saveDataInfo)) {
			mData = gson.fromJson(saveDataInfo, Nox2Gesture.class);
		}
		LogUtil.logTemp(TAG + "手势控制信息:" + saveDataInfo);
		if (mData != null) {
			Map<Integer, String[]> map = new HashMap<Integer, String[]>();
			colorsGestureList = mData.getColor();
			if (colorsGestureList != null && colorsGestureList.size() > 0) {
				for (int i = 0; i < colorsGestureList.size(); i++) {
					String[] str = colorsGestureList.get(i).getSettingValue().split(",");
					map.put(i, str);
					colors[i] = colorsGestureList.get(i).getSettingItem();
				}
			}
			int[] temRs = new int[5];
			for (int i = 0; i < colors.length; i++) {
				// All five colors slots are parsed. Each must hold a name whose text between the
				// first and second 'r' is an integer.
				temRs[i] = Integer.parseInt(colors[i].split("r")[1]);
			}

			Nox2GestureItem[] temP = new Nox2GestureItem[5];
			for (int i = 0; i < colorsGestureList.size(); i++) {
				temP[i] = colorsGestureList.get(i);

			}
			sort(temRs, colors, map, temP);
			colorsGestureList.clear();
			for (int i = 0; i < map.size(); i++) {
				list.add(map.get(i));
				LogUtil.d("temRs       " + temRs[i]);
				LogUtil.d("colors       " + colors[i]);
				String[] color = map.get(i);
				LogUtil.d(i + "    0    " + color[0]);
				LogUtil.d(i + "     1    " + color[1]);
				LogUtil.d(i + "     2    " + color[2]);
				LogUtil.d("*****************************");
				colorsGestureList.add(temP[i]);

			}

		}
	}

	/**
	 * Bubble sort on integers that applies every swap to colors, the map entries and items as
	 * well, so all four stay aligned. For example, [3, 1, 2, 5, 4] becomes [1, 2, 3, 4, 5] after
	 * swaps at positions 0-1, 1-2 and 3-4.
	 */
	public void sort(int[] integers, String[] colors, Map<Integer, String[]> map, Nox2GestureItem[] items) {
		for (int i = 0; i < integers.length - 1; i++) {
			for (int j = 0; j < integers.length - 1 - i; j++) {
				if (integers[j] > integers[j + 1]) {
					int m = integers[j];
					integers[j] = integers[j + 1];
					integers[j + 1] = m;
					String dt = colors[j];
					colors[j] = colors[j + 1];
					colors[j + 1] = dt;

					String[] dt2 = map.get(j);
					String[] dt3 = map.get(j + 1);
					map.put(j, dt3);
					map.put(j + 1, dt2);

					Nox2GestureItem item1 = items[j];
					items[j] = items[j + 1];
					items[j + 1] = item1;
				}
			}
		}

	}

	/**
	 * Saves the picker's live position for the selected circle; initCircle later snapshots it into
	 * the PRE keys.
	 */
	@Override
	public void onColorChanged(int[] xy) {
		mSp.edit().putInt(mCurrentCircle + TAG + KEY_CURRENT_CIRCLE_CURRENT_X, xy[0]).commit();
		mSp.edit().putInt(mCurrentCircle + TAG + KEY_CURRENT_CIRCLE_CURRENT_Y, xy[1]).commit();
	}

	/**
	 * Picker drag start: sends the current light, then starts a WhiteValueControlTask seeded with
	 * the starting value.
	 */
	@Override
	public void onBeginGetHeight(float progress) {
		if (noxManager != null) {
			noxManager.lightOpen(colorfulLightConfig);
		}
		wControlTask = new WhiteValueControlTask();
		wControlTask.start();
		wControlTask.addValue((int) progress);
	}

	@Override
	public void onEndGetHeight(float progress) {
		// The drag's final value is applied at once on the calling thread.
		wControlTask.stopTask((int) progress);
	}

	/**
	 * Each picker step queues the value for the lamp and saves it as the circle's w. It also
	 * copies the current r, g, b plus w = progress into the circle's mapList entry and marks the
	 * circle changed. progress is truncated to int and then cast to byte, so 200 is stored as -56.
	 */
	@Override
	public void getHeight(float progress) {

		isChangedOrNot = true;
		wControlTask.addValue((int) progress);
		editor.putInt(mCurrentCircle + VALUE_COLOR_W, (int) progress).commit();
		NoxLight light;
		switch (mCurrentCircle) {
		case SMALL_TYPE_FIRST:
			colorChagned[0] = true;
			light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FIRST);
			light.r = colorfulLightConfig.r;
			light.g = colorfulLightConfig.g;

			light.b = colorfulLightConfig.b;
			light.w = (byte) progress;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_FIRST, light);
			break;
		case SMALL_TYPE_SECEND:
			colorChagned[1] = true;
			light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_SECEND);
			light.r = colorfulLightConfig.r;

			light.g = colorfulLightConfig.g;

			light.b = colorfulLightConfig.b;

			light.w = (byte) progress;

			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_SECEND, light);
			break;
		case SMALL_TYPE_THIRD:
			colorChagned[2] = true;
			light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_THIRD);
			light.r = colorfulLightConfig.r;

			light.g = colorfulLightConfig.g;

			light.b = colorfulLightConfig.b;

			light.w = (byte) progress;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_THIRD, light);
			break;
		case SMALL_TYPE_FOURTH:
			colorChagned[3] = true;
			light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH);
			light.r = colorfulLightConfig.r;

			light.g = colorfulLightConfig.g;

			light.b = colorfulLightConfig.b;

			light.w = (byte) progress;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH, light);
			break;
		case SMALL_TYPE_LAST:
			colorChagned[4] = true;
			light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_LAST);
			light.r = colorfulLightConfig.r;

			light.g = colorfulLightConfig.g;

			light.b = colorfulLightConfig.b;

			light.w = (byte) progress;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_LAST, light);
			break;
		}

	}

	/**
	 * Returns the map entry itself, so callers that modify it modify mapList.
	 */
	private NoxLight getCurrentNoxLight(SMALLCIRCLETYPE type) {
		NoxLight light = null;
		switch (type) {
		case SMALL_TYPE_FIRST:
			light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FIRST);
			break;
		case SMALL_TYPE_SECEND:
			light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_SECEND);
			break;
		case SMALL_TYPE_THIRD:
			light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_THIRD);
			break;
		case SMALL_TYPE_FOURTH:
			light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH);
			break;
		case SMALL_TYPE_LAST:
			light = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_LAST);
			break;
		}
		return light;
	}

	/**
	 * Circles in index order, used by the discard loops to restore every circle's picker position.
	 */
	private SMALLCIRCLETYPE[] types = { SMALLCIRCLETYPE.SMALL_TYPE_FIRST, SMALLCIRCLETYPE.SMALL_TYPE_SECEND,
			SMALLCIRCLETYPE.SMALL_TYPE_THIRD, SMALLCIRCLETYPE.SMALL_TYPE_FOURTH, SMALLCIRCLETYPE.SMALL_TYPE_LAST };

	/**
	 * Wheel callbacks. onBegin starts a SendColorControlTask and sends the current light, each
	 * selection change queues the angle, and onStop sends the final angle.
	 */
	@Override
	public void onSelectionChange(int position, float angle, Point selectedPosition) {
		ColorTask.addValue((int) angle);
	}

	@Override
	public void onBegin() {
		ColorTask = new SendColorControlTask();
		ColorTask.start();
		if (noxManager != null) {
			noxManager.lightOpen(colorfulLightConfig);
		}
	}

	@Override
	public void onStop(int position, float angle, Point selectedPosition) {
		ColorTask.stopTask((int) angle);
	}

	private void sendColor(float angle) {
		// A negative angle is wrapped into range: -30 becomes -30 % 360 + 360 = 330.
		if (angle < 0) {
			angle = angle % 360 + 360;
		}
		// The change applies only when consecutive angles differ by more than one degree, measured
		// as the int of the difference of absolute values. 100 then 101.5 gives -1, so it is
		// skipped.
		int difValue = (int) (Math.abs(preColorAngle) - Math.abs(angle));

		if (Math.abs(difValue) > 1) {
			isChangedOrNot = true;
			// The hue is the circle's base angle plus the wheel angle, mod 360. A base of 90 and a
			// wheel angle of 300 give 390 % 360 = 30.
			int currentAngle = (int) (getCurrentAngle(mCurrentCircle) + angle) % 360;
			SleepUtil.setColor(currentAngle, 99, noxManager, colorfulLightConfig);
			// The redraw is posted to the UI thread, and the channels are saved under the selected
			// circle's keys, which initBottomView reads back when no server list exists.
			myHandler.sendEmptyMessage(MSG_SET_COLOR);
			editor.putInt(mCurrentCircle + VALUE_COLOR_RED, colorfulLightConfig.r & 0xff);
			editor.putInt(mCurrentCircle + VALUE_COLOR_GREEN, colorfulLightConfig.g & 0xff);
			editor.putInt(mCurrentCircle + VALUE_COLOR_BLUE, colorfulLightConfig.b & 0xff);
			editor.putInt(mCurrentCircle + VALUE_COLOR_W, colorfulLightConfig.w & 0xff);
			editor.commit();
		}

		// Updated even when the change was skipped, so a slow drag is compared with the latest
		// sample, not the last one sent.
		preColorAngle = angle;
	}

	private float getCurrentAngle(SMALLCIRCLETYPE type) {
		float angle = 0f;
		switch (type) {
		case SMALL_TYPE_FIRST:
			angle = angle_01;

			break;
		case SMALL_TYPE_SECEND:
			angle = angle_02;
			break;
		case SMALL_TYPE_THIRD:
			angle = angle_03;
			break;
		case SMALL_TYPE_FOURTH:
			angle = angle_04;
			break;
		case SMALL_TYPE_LAST:
			angle = angle_05;
			break;
		}
		return angle;

	}

	/**
	 * Runs on the UI thread through myHandler. Recolors the selected circle with alpha 255 - w,
	 * copies r, g and b (not w) from colorfulLightConfig into its mapList entry, and marks it
	 * changed. This is the step that makes wheel and bar edits count for saving.
	 */
	private void setCenterGvColor() {
		int R = colorfulLightConfig.r & 0xff;
		int G = colorfulLightConfig.g & 0xff;
		int B = colorfulLightConfig.b & 0xff;
		int W = colorfulLightConfig.w & 0xff;
		int color = Color.argb(255 - W, R, G, B);
		NoxLight noxLight;
		switch (mCurrentCircle) {
		case SMALL_TYPE_FIRST:
			scvColor1.setNewCenterColor(color);
			noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FIRST);
			noxLight.r = (byte) R;
			noxLight.g = (byte) G;
			noxLight.b = (byte) B;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_FIRST, noxLight);
			colorChagned[0] = true;
			break;
		case SMALL_TYPE_SECEND:
			scvColor2.setNewCenterColor(color);
			noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_SECEND);
			noxLight.r = (byte) R;
			noxLight.g = (byte) G;
			noxLight.b = (byte) B;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_SECEND, noxLight);
			colorChagned[1] = true;
			break;
		case SMALL_TYPE_THIRD:
			scvColor3.setNewCenterColor(color);
			noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_THIRD);
			noxLight.r = (byte) R;
			noxLight.g = (byte) G;
			noxLight.b = (byte) B;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_THIRD, noxLight);
			colorChagned[2] = true;
			break;
		case SMALL_TYPE_FOURTH:
			scvColor4.setNewCenterColor(color);
			noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH);
			noxLight.r = (byte) R;
			noxLight.g = (byte) G;
			noxLight.b = (byte) B;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_FOURTH, noxLight);
			colorChagned[3] = true;
			break;
		case SMALL_TYPE_LAST:
			scvColor5.setNewCenterColor(color);
			noxLight = mapList.get(SMALLCIRCLETYPE.SMALL_TYPE_LAST);
			noxLight.r = (byte) R;
			noxLight.g = (byte) G;
			noxLight.b = (byte) B;
			mapList.put(SMALLCIRCLETYPE.SMALL_TYPE_LAST, noxLight);
			colorChagned[4] = true;
			break;
		}
	}

	/**
	 * Sends wheel angles from a queue. After a 100 ms start delay it takes at most one value every
	 * 50 ms, so a fast drag is replayed in order rather than collapsed. sendOver is checked around
	 * each wait so stopTask can end the loop, and mLock keeps a loop send from overlapping the
	 * final send.
	 */
	public class SendColorControlTask extends Thread {
		LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
		boolean sendOver = false;
		byte[] mLock = new byte[0];

		public void run() {
			SystemClock.sleep(100);

			int value;
			while (!sendOver) {
				SystemClock.sleep(50);
				if (sendOver) {
					break;
				}
				Integer integer = values.poll();
				if (integer == null) {
					continue;
				}
				if (sendOver) {
					break;
				}

				synchronized (mLock) {
					value = integer;
					sendColor(value);
				}

			}
		}

		/**
		 * Stops the loop and sends the final angle, unless sendColor already recorded that exact
		 * angle.
		 */
		public void stopTask(int value) {
			sendOver = true;
			synchronized (mLock) {
				if (preColorAngle == value) {
					return;
				}
				sendColor(value);
			}

		}

		public void addValue(int value) {
			values.offer(value);
		}
	}

	/**
	 * Same queue pattern for the picker, starting with one lightOpen. The loop polls again
	 * immediately instead of waiting between values, and each value goes through changeColor while
	 * a manager exists.
	 */
	public class WhiteValueControlTask extends Thread {
		LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
		boolean sendOver = false;
		byte[] mLock = new byte[0];

		public void run() {

			int value;
			if (!sendOver && noxManager != null) {
				noxManager.lightOpen(colorfulLightConfig);
			}
			while (!sendOver) {
				if (sendOver) {
					break;
				}
				Integer integer = values.poll();
				if (integer == null) {
					continue;
				}
				if (sendOver) {
					break;
				}

				synchronized (mLock) {
					if (noxManager != null) {
						value = integer;
						changeColor(value);
					}
				}

			}
		}

		public void stopTask(int value) {
			sendOver = true;
			synchronized (mLock) {
				if (noxManager != null) {
					changeColor(value);
				}
			}
		}

		public void addValue(int value) {
			values.offer(value);
		}
	}

	/**
	 * Derives the light from a bar or picker value through SleepUtil.getColors, replacing
	 * colorfulLightConfig. It then sends the light, posts the redraw and saves all four channels
	 * under the selected circle's keys. noxManager must not be null; both task callers check it
	 * first.
	 */
	private void changeColor(int value) {
		colorfulLightConfig = SleepUtil.getColors(value,colorfulLightConfig);
		color = Color.argb(255,colorfulLightConfig.r & 0xff,colorfulLightConfig.g & 0xff,colorfulLightConfig.b & 0xff);
		noxManager.lightOpen(colorfulLightConfig);
		isChangedOrNot = true;
		myHandler.sendEmptyMessage(MSG_SET_COLOR);
		editor.putInt(mCurrentCircle + VALUE_COLOR_RED, colorfulLightConfig.r & 0xff);
		editor.putInt(mCurrentCircle + VALUE_COLOR_GREEN, colorfulLightConfig.g & 0xff);
		editor.putInt(mCurrentCircle + VALUE_COLOR_BLUE, colorfulLightConfig.b & 0xff);
		editor.putInt(mCurrentCircle + VALUE_COLOR_W, colorfulLightConfig.w & 0xff);
		editor.commit();
	}

	/**
	 * The back key is routed to goBack and consumed, so unsaved changes always get the prompt.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With unsaved changes, asks first. Discarding sends preview(0, 0, 1), restores every circle's
	 * picker position from PRE, with defaults X = scale*140 and Y = scale*24, and closes. Saving
	 * runs saveConfig. Without changes, it sends preview(0, 0, 1) and closes.
	 */
	private void goBack() {
		if (isModify()) {
			DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.content_modify_save),
					getString(R.string.no_save), getString(R.string.save), new DialogUtil.AlertDialogListener() {
						@Override
						public void leftButton(CommonDialog dialog) {
							super.leftButton(dialog);
							dialog.dismiss();
							if (noxManager != null) {
								noxManager.preview((byte) 0, (byte) 0, (byte) 1);
							}

							for (int i = 0; i < types.length; i++) {
								int X = mSp.getInt(types[i] + TAG + KEY_CURRENT_CIRCLE_PRE_X, (int) (scale * 280f * 0.5));
								int Y = mSp.getInt(types[i] + TAG + KEY_CURRENT_CIRCLE_PRE_Y, (int) (scale * 24f));
								editor.putInt(types[i] + TAG + KEY_CURRENT_CIRCLE_CURRENT_X, X);
								editor.putInt(types[i] + TAG + KEY_CURRENT_CIRCLE_CURRENT_Y, Y);
							}
							editor.commit();
							LightColorEditActivity.this.finish();

						}

						@Override
						public void onConfirm() {

						}

						@Override
						public void rightButton(CommonDialog dialog) {
							super.rightButton(dialog);
							dialog.dismiss();
							saveConfig();
						}
					});
		} else {
			if (noxManager != null) {
				noxManager.preview((byte) 0, (byte) 0, (byte) 1);
			}
			LightColorEditActivity.this.finish();
		}
	}

	/**
	 * True as soon as any circle's dirty flag is set; isChangedOrNot plays no part.
	 */
	private boolean isModify() {
		for (int i = 0; i < colorChagned.length; i++) {
			if (colorChagned[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the loading image spinning with the shared rotation built in initData.
	 */
	public void initConnecting(View view) {
		ImageView iv = (ImageView) view.findViewById(R.id.pb);
		iv.setImageResource(R.drawable.device_loading);
		iv.startAnimation(animation);
	}

	/**
	 * Disconnected status bar. The refresh icon reconnects through ConnectDevice, and tapping the
	 * bar itself opens the connection help page in a web view without the host prefix.
	 */
	private void initDisConnectView(View view) {
		view.findViewById(R.id.bt_start).setVisibility(View.GONE);
		TextView tv_status = (TextView) view.findViewById(R.id.tv_connect_status);
		tv_status.setText(String.format(getString(R.string.not_connect), getString(R.string.nox2w_pname)));
		ImageView ivRight = (ImageView) view.findViewById(R.id.iv_right_refresh);
		ivRight.setImageResource(R.drawable.icon_refresh);
		ivRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConnectDevice();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LightColorEditActivity.this, WebViewActivity.class);
				intent.putExtra("extra_describe_url", true);
				intent.putExtra("extra_url", SleepUtil.getDescUrl("nox2w_connect_fail"));
				intent.putExtra("extra_need_host", false);
				LightColorEditActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Wi-Fi-off status bar: only the text is shown, and neither the start button nor the refresh
	 * icon is shown.
	 */
	private void initNetView(View view) {
		view.findViewById(R.id.bt_start).setVisibility(View.GONE);
		TextView tv_status = (TextView) view.findViewById(R.id.tv_connect_status);
		tv_status.setText(R.string.wifi_off);
		ImageView ivRight = (ImageView) view.findViewById(R.id.iv_right_refresh);
		ivRight.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {

		super.onPause();
		if (noxManager != null) {
			noxManager.unRegistCallBack(callBack);
		}
	}

	/**
	 * Drops the view references bound by ButterKnife and swaps in an empty layout before
	 * requesting garbage collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
		setContentView(R.layout.null_view);
		System.gc();
	}

	/**
	 * Sets both bars from colorfulLightConfig before their listeners exist, so these setProgress
	 * calls send nothing. The white bar is inverted: progress = 255 - w, so w = 55 shows as 200,
	 * and a saved preference w takes priority over the light's own w.
	 */
	private void initProgress() {
		color = Color.rgb(
				colorfulLightConfig.r & 0xff, 
				colorfulLightConfig.g & 0xff, 
				colorfulLightConfig.b & 0xff);
		mSubPbBarColor = new int[] { Color.WHITE, color };
		int progressByLightconfig = SleepUtil.getProgressByLightconfig(colorfulLightConfig);
		mColorfulSeekbar.setProgress(progressByLightconfig);
		int renewW=255-mSp.getInt(mCurrentCircle + VALUE_COLOR_W, colorfulLightConfig.w & 0xff);
		mSubSeekbar.setProgress(renewW);
		
		mColorPickGradient = new ColorPickGradient();
		// The color bar uses the fixed multi-stop gradient from ColorPickGradient. The white bar
		// runs from white to the current opaque color.
		ShapeDrawable.ShaderFactory fac = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				LinearGradient linearGradient = new LinearGradient(0, 0, width, height,
						ColorPickGradient.PICKCOLORBAR_COLORS, ColorPickGradient.PICKCOLORBAR_POSITIONS,
						Shader.TileMode.CLAMP);
				return linearGradient;
			}
		};
		PaintDrawable p = new PaintDrawable();
		p.setShape(new RectShape());
		p.setCornerRadius(50);
		p.setShaderFactory(fac);
		mColorfulSeekbar.setProgressDrawable(p);
		mColorfulSeekbar.setOnSeekBarChangeListener(seekBarListener);

		ShapeDrawable.ShaderFactory fac2 = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				LinearGradient linearGradient = new LinearGradient(0, 0, width, height, mSubPbBarColor, SUB_PB_POSTION,
						Shader.TileMode.REPEAT);

				return linearGradient;
			}
		};
		PaintDrawable p2 = new PaintDrawable();
		p2.setShape(new RectShape());
		p2.setCornerRadius(50);
		p2.setShaderFactory(fac2);
		mSubSeekbar.setProgressDrawable(p2);
		// White bar listener: each drag gets a SendWTask. Progress maps to w = 255 - progress,
		// with 0 lifted to 1 during the drag, so progress 255 sends w = 1. The release value is
		// sent as computed.
		mSubSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private SendWTask sendWTask;
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				int w = 255 - seekbar.getProgress();
				sendWTask.stopTask(w);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
				sendWTask = new SendWTask();
				sendWTask.start();
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				LogUtil.e(TAG, "w进度变化=========");
				int w = 255 - progress;
				if (w == 0) {
					w = 1;
				}
				if(sendWTask==null){
					sendWTask=new SendWTask();
				}
				sendWTask.addValue(w);

			}
		});
	}

	/**
	 * Moves both bars to a light. Once listeners are attached this also fires their
	 * onProgressChanged, so the bar tasks receive the new values.
	 */
	private void setColorSeekbarPosition(NoxLight light) {
		int progressByLightconfig = SleepUtil.getProgressByLightconfig(light);
		mColorfulSeekbar.setProgress(progressByLightconfig);
		setWSeekbarPostion(light);
	}

	private void setWSeekbarPostion(NoxLight light) {
		int renewW=255-mSp.getInt(mCurrentCircle + VALUE_COLOR_W, light.w & 0xff);
		mSubSeekbar.setProgress(renewW);
	}

	/**
	 * Recomputes the light from the color bar value and repaints the white bar so its gradient
	 * ends at that color. It also re-highlights the selected circle's ring.
	 */
	private void changeWseekBar(int value) {
		colorfulLightConfig = SleepUtil.getColors(value, colorfulLightConfig);
		color = Color.rgb(colorfulLightConfig.r & 0xff, colorfulLightConfig.g & 0xff, colorfulLightConfig.b & 0xff);
		// A new factory and drawable are installed because the gradient is created when the
		// drawable is sized, reading the color field at that moment.
		ShapeDrawable.ShaderFactory fac2 = new ShapeDrawable.ShaderFactory() {

			@Override
			public Shader resize(int width, int height) {
				int[] colors = { Color.WHITE, color };
				LinearGradient linearGradient = new LinearGradient(0, 0, width, height, colors, SUB_PB_POSTION,
						Shader.TileMode.REPEAT);
				return linearGradient;
			}
		};
		PaintDrawable p2 = new PaintDrawable();
		p2.setShape(new RectShape());
		p2.setCornerRadius(50);
		p2.setShaderFactory(fac2);
		mSubSeekbar.setProgressDrawable(p2);
		SetSmallViewCircle();

	}

	private void SetSmallViewCircle() {
		switch (mCurrentCircle) {
		case SMALL_TYPE_FIRST:
			scvColor1.CircleClick(true);
			break;
		case SMALL_TYPE_SECEND:
			scvColor2.CircleClick(true);
			break;
		case SMALL_TYPE_THIRD:
			scvColor3.CircleClick(true);
			break;
		case SMALL_TYPE_FOURTH:
			scvColor4.CircleClick(true);
			break;
		case SMALL_TYPE_LAST:
			scvColor5.CircleClick(true);
			break;
		}
	}

	/**
	 * Color bar worker. At start it sends the current light, then every 50 ms applies at most one
	 * queued position through changeColor while a manager exists. stopTask applies the release
	 * position.
	 */
	public class ColorValueControlTask extends Thread{
		LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
		boolean sendOver = false;
		byte[] mLock = new byte[0];
		
		public void run() {
			
			int value;
			if (!sendOver) {
				if(noxManager!=null){
					noxManager.lightOpen(colorfulLightConfig);
				}
			}
			while (!sendOver) {
				SystemClock.sleep(50);
				if (sendOver) {
					break;
				}
				Integer integer = values.poll();
				if (integer == null) {
					continue;
				}
				if (sendOver) {
					break;
				}
				
				synchronized (mLock) {
					if(noxManager!=null){
						value = integer;
						changeColor(value);
					}
				}
				
			}
		}
		
		public void stopTask(int value) {
			sendOver = true;
			synchronized (mLock) {
				if(noxManager!=null){
					changeColor(value);
				}
			}
			
		}
		
		public void addValue(int value) {
			values.offer(value);
		}
		
	}
	
	/**
	 * White bar worker. After 100 ms it sends the current light, then every 50 ms applies one
	 * queued w. Each w is set on colorfulLightConfig, sent as brightness and color, redrawn, and
	 * saved for the selected circle. stopTask applies the release value the same way.
	 */
	class SendWTask extends Thread{
		LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
		boolean sendOver = false;
		byte[] mLock = new byte[0];
		public void run() {
			SystemClock.sleep(100);
			if (!sendOver) {
				noxManager.lightOpen(colorfulLightConfig);
			}
			while (!sendOver) {
				SystemClock.sleep(50);
				if (sendOver) {
					break;
				}
				Integer integer = values.poll();
				if (integer == null) {
					continue;
				}
				if (sendOver) {
					break;
				}
				
				synchronized (mLock) {
					int value = integer;
					colorfulLightConfig.w = (byte) value;
					noxManager.lightBrightness(colorfulLightConfig);
					noxManager.lightColorSet(colorfulLightConfig);
					myHandler.sendEmptyMessage(MSG_SET_COLOR);
					editor.putInt(mCurrentCircle + VALUE_COLOR_W, colorfulLightConfig.w & 0xff).commit();
					
				}
				
			}
		}
		
		public void stopTask(int value) {
			sendOver = true;
			synchronized (mLock) {
				if (colorfulLightConfig.w == value) {
					return;
				}
				colorfulLightConfig.w = (byte) value;
				noxManager.lightBrightness(colorfulLightConfig);
				noxManager.lightColorSet(colorfulLightConfig);
				myHandler.sendEmptyMessage(MSG_SET_COLOR);
				editor.putInt(mCurrentCircle + VALUE_COLOR_W, colorfulLightConfig.w & 0xff).commit();
			}
			
		}
		
		public void addValue(int value) {
			values.offer(value);
		}
	}
	
	/**
	 * Same queue pattern, but each value is written into w and sent only through lightBrightness,
	 * with no redraw or save.
	 */
	class SendBrightnessTask extends Thread{
		LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
		boolean sendOver = false;
		byte[] mLock = new byte[0];
		public void run() {
			SystemClock.sleep(100);
			if (!sendOver) {
				noxManager.lightOpen(colorfulLightConfig);
			}
			while (!sendOver) {
				SystemClock.sleep(50);
				if (sendOver) {
					break;
				}
				Integer integer = values.poll();
				if (integer == null) {
					continue;
				}
				if (sendOver) {
					break;
				}
				
				synchronized (mLock) {
					int value = integer;
					colorfulLightConfig.w = (byte) value;
					noxManager.lightBrightness(colorfulLightConfig);
				}
				
			}
		}
		
		public void stopTask(int value) {
			sendOver = true;
			synchronized (mLock) {
				
				colorfulLightConfig.w = (byte) value;
				noxManager.lightBrightness(colorfulLightConfig);
				
			}
			
		}
		
		public void addValue(int value) {
			values.offer(value);
		}
	}
}
