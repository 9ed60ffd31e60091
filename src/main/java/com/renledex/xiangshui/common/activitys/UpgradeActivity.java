/*
 * Runs one upgrade: either downloading the app installer package, or downloading device firmware
 * and pushing it to a Bluetooth device. initUI reads the device extra and picks the VersionInfo to
 * use. Without a device it is the app's version info; otherwise it is the device type's version
 * info plus a BleManager. UpgradeTask then downloads the file and transfers it in one of two ways.
 * Device types 11 and 24 get it as a file over a bonded classic RFCOMM socket via ObexUtil. Other
 * devices get an update summary plus 512-byte detail packets through BleManager. The task reports
 * through publishProgress with a type code, and onProgressUpdate turns this into screen states and
 * the retry or confirm button. The task blocks on the shared lock, which the connection callback
 * or stopScan notifies, to learn that the device has connected or come back after updating.
 */
package com.renledex.xiangshui.common.activitys;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.interfs.IProgressListener;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.ObexUtil;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;
import com.renledex.xiangshui.devicemanager.ble.sleepdot.SleepDotPacket;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.activities.SplashActivity;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.UploadDeviceVersionTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * 施睡设备(家居设备、可穿戴设备)固件升级页面、APP应用升级页面
 */
public class UpgradeActivity extends BaseActivity {

	/**
	 * Intent extra key holding a serialized BleDevice; when it is absent, deviceType becomes -1
	 * and the page upgrades the app instead.
	 */
	public static final String EXTRA_DEVICE = "device";
    /**
     * Joined with the last three characters of the device name to form the name shown to the user
     * for device type 11, and matched against discovered names in the scan receiver.
     */
    private final static String NOX2_TAG = "Nox 902B Music";
    
	/**
	 * First value of every publishProgress call: PROGRESS_UPGRADE is followed by a percentage,
	 * UPGRADE_FAIL by nothing.
	 */
	private final static int PROGRESS_UPGRADE = 1;
	private final static int UPGRADE_FAIL = -1;
	

	private ScoreBar proBar;
	private ImageView vFail;
	private TextView tvProgressTitle, tvProgressMsg;
	private TextView tvFailReason;
	private Button btnOk, btnNextTime;
	
	private VersionInfo versionInfo;
	private BleDevice bleDevice;
	private BleManager bleManager;
	private ParingReceived mReceiver;
	private UpgradeTask upgradeTask;
	private short deviceType;
	
	/**
	 * Set when the user taps retry; a retry keeps the manager's own send interval instead of the
	 * faster interval used on the first attempt on Lollipop and later.
	 */
	boolean isRetry; // 是否重试升级
	
	/**
	 * Registered with bleManager in initUI and removed in onDestroy, so it only exists in device
	 * mode.
	 */
	private BaseCallback callback = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager device, String action, CONNECTION_STATE state) {
            LogUtil.log(TAG + " onStateChange-----------state:" + state);
            if (state == CONNECTION_STATE.DISCONNECT) {
            	// showConnErr is true only while the task itself is connecting. During that window
            	// a disconnect is left alone; otherwise, as when the device reboots after an
            	// update, a reconnect is scheduled 2 seconds later.
            	if (!showConnErr) {
                    proBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bleManager.connectDevice();
                        }
                    }, 2000);
				}
            } else if (state == CONNECTION_STATE.CONNECTED) {
				// Wakes the task if it is waiting for a connection or for the device to return
				// after the update, so a CONNECTED event ends those timed waits early.
				synchronized (lock) {
					lock.notify();
				}
			}
        }

		@Override
		public void onDataCallback(CallbackData cData) {
			
		}
	};
	
	/**
	 * Monitor shared by the callback, stopScan and the background task; every wait on it has a
	 * timeout, so a missing notify only delays the task.
	 */
	private final Object lock = 0;
	private boolean showConnErr = false;
    private boolean mScanning = false;
    /**
     * Together with mScanning and scanTaskRun, this flag is read and written only by scanDevice,
     * stopScan and the scan receiver.
     */
    private boolean scaned = false; // 是否扫描到广播
    private boolean scanTaskRun = false;
    /**
     * Created while the activity is constructed on the main thread, so stopScanTask runs there.
     */
    private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		
		findView();
		initListener();
		initUI();
	}
	
	@Override
	public void init(Bundle savedInstanceState) {
		
	}
	
	protected void findView() {
		vFail = (ImageView) findViewById(R.id.iv_fail);
		proBar = (ScoreBar) findViewById(R.id.cv_progress);
		tvProgressTitle = (TextView) findViewById(R.id.tv_progress_title);
		tvProgressMsg = (TextView) findViewById(R.id.tv_progress_msg);
		tvFailReason = (TextView) findViewById(R.id.tv_see_fail_reason);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnNextTime = (Button) findViewById(R.id.btn_next_time);
	}
	
	protected void initListener(){
		btnOk.setOnClickListener(this);
		btnNextTime.setOnClickListener(this);
		tvFailReason.setOnClickListener(this);
	}

	protected void initUI() {
	    // A missing extra gives deviceType -1 (app mode). Later code tells the modes apart by this
	    // value or by comparing versionInfo to GlobalInfo.appVerInfo by reference.
	    bleDevice = (BleDevice) getIntent().getSerializableExtra(EXTRA_DEVICE);
		if (bleDevice != null) {
            deviceType = bleDevice.deviceType;
		} else {
		    deviceType = -1;
		}
		if (deviceType == -1) {
            versionInfo = GlobalInfo.appVerInfo;
		} else {
            versionInfo = GlobalInfo.getDeviceVersion(deviceType);
            // Only device mode gets a bleManager; in app mode it stays null, which onDestroy
            // checks before unregistering.
            bleManager = (BleManager) DeviceManager.getManager(this, bleDevice);
            bleManager.registCallBack(callback, TAG);
        }
		LogUtil.log(TAG + " initUI from:" + mFrom + ",ver:" + versionInfo + ",bleDevice:" + bleDevice);
		startUpdate();
	}
	
	/**开始升级*/
	private void startUpdate() {
		// Reference comparison: only app mode holds that exact object, so every device upgrade
		// first requires Bluetooth to be on.
		if (versionInfo != GlobalInfo.appVerInfo) {
			// 更新硬件时，蓝牙不可用则请求打开蓝牙
			if (!BluetoothUtil.isBluetoothEnabled()) {
				// Asks the system to turn Bluetooth on and returns. The task starts only when
				// onActivityResult sees request code 2457 with RESULT_OK; a refusal leaves the
				// page idle.
				startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2457);
				return;
			}
		}
		upgradeTask = new UpgradeTask();
		upgradeTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2457) {
			if (resultCode == RESULT_OK) {
				startUpdate();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleManager != null) {
            bleManager.unRegistCallBack(callback);
        }
    }

	/**返回*/
	private void goBack(){
		LogUtil.log(TAG + " goBack from:" + mFrom);
		// While the task is unfinished, leaving is refused with a tip. After it finishes, the
		// pairing receiver (if one was registered) is removed first.
		if (upgradeTask != null && upgradeTask.getStatus() != AsyncTask.Status.FINISHED) {
			DialogUtil.showTips(mContext, R.string.upgrading_not_exit);
		} else {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
            // When the page was opened from the splash screen, leaving goes on to the login
            // screen.
            if (SplashActivity.class.getSimpleName().equals(mFrom)) {
                startActivity(LoginActivity.class);
            }
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			// onProgressUpdate sets this tag: "retry" after a failure, "ok" after success. With no
			// tag yet, a click does nothing.
			Object tag = v.getTag();
			if (tag != null) {
				if ("ok".equals(tag)) {
					goBack();
				} else if ("retry".equals(tag)) {
					isRetry = true;
					// startUpdate always builds a new UpgradeTask, since an AsyncTask instance can
					// execute only once.
					startUpdate();
				}
			}
		} else if (v == btnNextTime) {
			goBack();
		} else if (v == tvFailReason) {
            SleepUtil.deviceConnFailReasonH5(this, bleDevice.deviceType);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; goBack decides whether the page actually closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return false;
	}
	
	/**
	 * Background worker: onPreExecute resets the screen, doInBackground downloads and transfers,
	 * and onProgressUpdate applies every reported state on the UI thread.
	 */
	private final class UpgradeTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Starting value for the connection polling loop, which raises it by one per poll. OBEX
		 * progress below it is not published.
		 */
		private int mProgress;
		private File tmpFile;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Global flags read elsewhere; onProgressUpdate clears them on failure or completion.
			if (versionInfo != GlobalInfo.appVerInfo) {
                GlobalInfo.BLE_DEVICE_UPGRADING = true;
            }
            if (GlobalInfo.appVerInfo.hasNewVersion()) {
                GlobalInfo.APP_IS_UPGRADE = true;
            }
            vFail.setVisibility(View.GONE);
            vFail.setImageResource(R.drawable.device_icon_upgrade_defeated);
            proBar.setProgress(0);
            proBar.setVisibility(View.VISIBLE);
            tvFailReason.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            btnNextTime.setVisibility(View.GONE);
            String title, msg;
            if (deviceType == -1) {
                title = getString(R.string.download_upgrade_package);
                msg = "";
            } else {
                String devName = SleepUtil.getDeviceTypeName(deviceType);
                title = getString(R.string.upgrade_, devName);
                if (deviceType == 11) {
                    // Needs a device name of at least three characters; the last three become the
                    // suffix in the instruction text.
                    String suffix = bleDevice.deviceName.substring(bleDevice.deviceName.length() - 3);
                    msg = getString(R.string.tips_upgrade_dev_nox2_, devName, NOX2_TAG + " " + suffix);
                } else {
                    msg = getString(R.string.tips_upgrade_dev_, devName);
                }
            }
            tvProgressTitle.setText(title);
            tvProgressMsg.setText(msg);
            // Each run starts with callback-driven reconnects enabled.
            showConnErr = false;
		}

		@SuppressWarnings("resource")
		@Override
		protected Void doInBackground(Void... params) {
			try {
				mProgress = 0;
				publishProgress(PROGRESS_UPGRADE, mProgress);
				// 下载固件
				File dir = new File(Constants.FIRMWARE_DIR);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Saves under the last path segment of the URL, e.g. ".../fw/v2.bin" becomes
				// "v2.bin"; a URL with no slash uses tmp.dat. Any file left from an earlier run is
				// removed first.
				int index = versionInfo.fileUrl.lastIndexOf("/");
				String fileName = "tmp.dat";
				if (index != -1) {
					fileName = versionInfo.fileUrl.substring(index + 1);
				}
				tmpFile = new File(dir, fileName);
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
                LogUtil.logTemp(TAG + "   下载固件：" + versionInfo.fileUrl);
				HttpURLConnection conn = NetUtils.getConnection(versionInfo.fileUrl, true);
				// A connect timeout of 3 s or a read timeout of 8 s throws, and the outer catch
				// reports failure.
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(8000);
				int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream input = conn.getInputStream();
					int fileSize = conn.getContentLength();
					LogUtil.logTemp(TAG + " download file size:" + fileSize);
					FileOutputStream fos = new FileOutputStream(tmpFile);
					int bufSize = fileSize / 50;
					// 长度未知或文件很小时使用最大缓冲区，避免零长度缓冲区
					int length = (bufSize <= 0 || bufSize > 100 * 1024) ? (100 * 1024) : bufSize;
					byte[] buffer = new byte[length];
					int len = 0, total = 0;
					while ((len = input.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						// APP应用升级进度会更新
						if (versionInfo == GlobalInfo.appVerInfo && fileSize > 0) {
							publishProgress(PROGRESS_UPGRADE, (int)(((float)total / fileSize) * 100));
						}
					}
					fos.flush();
					fos.close();
					input.close();
					// 长度未知时下载完成后再更新为100
					if (versionInfo == GlobalInfo.appVerInfo && fileSize <= 0) {
						publishProgress(PROGRESS_UPGRADE, 100);
					}
					LogUtil.logTemp(TAG + "下载固件包成功");
					StatisticsLog.statisticsOperationAction(7,
							StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
							getString(R.string.update_firmware_package_success));
				} else {
					LogUtil.logTemp(TAG + "下载固件包失败(网络连接失败)");
					StatisticsLog.statisticsOperationAction(7,
							StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
							getString(R.string.update_firmware_package_fail));
					publishProgress(UPGRADE_FAIL);
					return null;
				}
				LogUtil.log(TAG + " upgrade versionInfo:" + versionInfo);
				if (versionInfo != GlobalInfo.appVerInfo) { // 非APP应用升级时
				    // 通过系统蓝牙传输固件的设备
				    if (deviceType == 11 || deviceType == 24) {
                        // Polls up to 10 times, 2 seconds apart (about 20 s), moving the bar from
                        // 0 to 9. It does not fail here if still disconnected; the address check
                        // below decides.
                        if (!bleManager.isConnected()) { // 蓝牙未连接，连接设备
                            bleManager.connectDevice();
                            showConnErr = true;
                            while(!bleManager.isConnected() && mProgress < 10) {
                                publishProgress(PROGRESS_UPGRADE, mProgress ++);
                                SystemClock.sleep(2000);
                            }
                        }
                        // The classic Bluetooth address comes from the manager's device, not from
                        // the intent extra.
                        bleDevice.btAddress = bleManager.getDevice().btAddress;
						LogUtil.log(TAG + " 真正升级时，蓝牙地址:" + bleDevice.btAddress + "  连接状态：" + bleManager.isConnected());
						// 蓝牙地址为空时升级失败
						if (TextUtils.isEmpty(bleDevice.btAddress)) {
							StatisticsLog.statisticsOperationAction(7,
									StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
									getString(R.string.update_fail_ble_close));
							publishProgress(UPGRADE_FAIL);
							return null;
						}
						// 通过地址获取系统蓝牙传输
						if(BluetoothAdapter.checkBluetoothAddress(bleDevice.btAddress)){
							BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter()
                                    .getRemoteDevice(bleDevice.btAddress);
							if(remoteDevice == null) {
								StatisticsLog.statisticsOperationAction(7,
										StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
										getString(R.string.update_connect_fail));
								publishProgress(UPGRADE_FAIL);
								return null;
							}
							LogUtil.log(TAG + " bt address:" + bleDevice.btAddress + ",boundS:" + remoteDevice.getBondState());
                            // 配对系统蓝牙传输
							if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
								// The receiver is registered before bonding starts so it can
								// answer the pairing request that bonding triggers.
								mReceiver = new ParingReceived(remoteDevice);
								IntentFilter filter = new IntentFilter();
								// 配对过程就会获得的广播
								filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
								// Highest priority so this receiver gets the ordered pairing
								// broadcast first and can abort it.
								filter.setPriority(Integer.MAX_VALUE);
								registerReceiver(mReceiver, filter);

								boolean bondRes = false;
								try {
									if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
										bondRes = BluetoothUtil.createBond(remoteDevice);
									}
									LogUtil.log(TAG + " bound----------bondRes:" + bondRes);
								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.log(TAG + " bound fail----------" + e.getMessage());
								}
							}
                            // 等待跟系统蓝牙配对完成
							LogUtil.log(TAG + " wait bound state----------:" + remoteDevice.getBondState());
							// 1000 polls of 60 ms give 60 s. Every 100 polls (about 6 s), if the
							// bond state has fallen back to none, bonding is started again.
							int count = 1000; // 60秒
							while (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED && count > 0) {
								SystemClock.sleep(60);
								count --;
								if (count % 100 == 0) {
									LogUtil.log(TAG + " check bound count:" + count + ",state:" + remoteDevice.getBondState());
									if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
										boolean bondRes = BluetoothUtil.createBond(remoteDevice);
										LogUtil.log(TAG + " check bound----------bondRes:" + bondRes);
									}
								}
							}
							if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
								// 蓝牙配对失败
								publishProgress(UPGRADE_FAIL);
								StatisticsLog.statisticsOperationAction(7,
										StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
										getString(R.string.update_ble_bond_fail));
								LogUtil.log(TAG + " 系统蓝牙连接失败");
								return null;
							}
							// 配对成功后通过socket打开系统蓝牙；若打开失败，则不进行升级操作
							BluetoothSocket socket = null;
							try {
								// Any exception leaves socket null, which is reported below as a
								// connection failure.
								socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(BleHelper.UUID_FILE);
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.log(TAG + " 打开系统蓝牙Socket连接失败");
							}
                            LogUtil.log(TAG + " socket:" + (socket == null));
							if (socket != null) {
								try {
									LogUtil.log(TAG + " Socket连接成功");
									socket.connect();
									OutputStream os = socket.getOutputStream();
									InputStream is = socket.getInputStream();
									ObexUtil tool = new ObexUtil(is, os);
									boolean sendRes = tool.sendFile(tmpFile, new IProgressListener() {

										@Override
										public void onProgressChanged(int percent) {
											// Capped at 99 so that 100 is only published after the
											// wait for the device. A value of 99 also switches the
											// text to the reboot tips.
											if (percent > 99) {
												percent = 99;
											}
											if (percent > mProgress) {
												publishProgress(PROGRESS_UPGRADE, percent);
											}
									    }
									});
									LogUtil.log(TAG + " send file sendRes-------" + sendRes);
									is.close();
									os.close();
									socket.close();
									// After a successful send, waits up to 30 s for the callback's
									// CONNECTED notify. It then reports 100 whether or not the
									// notify came.
									if (sendRes) {
										// 等待蓝牙设备更新完成
										synchronized (lock) {
											try {
												lock.wait(30000);
											} catch (InterruptedException e) {
											}
										}
										publishProgress(PROGRESS_UPGRADE, 100);
									} else {
										publishProgress(UPGRADE_FAIL);
									}
								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.log(TAG + " socket connect fail-------e:" + e.getMessage());
									publishProgress(UPGRADE_FAIL);
									StatisticsLog.statisticsOperationAction(7,
											StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
											getString(R.string.update_connect_fail));
								}
							} else {
								StatisticsLog.statisticsOperationAction(7,
										StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
										getString(R.string.update_connect_fail));
								publishProgress(UPGRADE_FAIL);
							}
						}  else {
							StatisticsLog.statisticsOperationAction(7,
									StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
									getString(R.string.update_connect_fail));
							publishProgress(UPGRADE_FAIL);
						}
					} 
					// 施睡设备
					else {
                        // Waits up to 30 s for the callback's notify. An interrupt here has no
                        // inner catch, so it reaches the outer catch as a failure.
                        if (!bleManager.isConnected()) { // 蓝牙未连接，连接设备
                            bleManager.connectDevice();
                            showConnErr = true;
                            // 等待连接成功，最多30秒
                            synchronized (lock) {
                                lock.wait(30000);
                            }
                            if (!bleManager.isConnected()) {
                                StatisticsLog.statisticsOperationAction(7,
                                        StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
                                        getString(R.string.update_fail_ble_close));
                                publishProgress(UPGRADE_FAIL);
                                return null;
                            }
                        }
						// Cleared after connecting, so the disconnect when the device reboots
						// triggers the callback's reconnect, and that reconnect's notify ends the
						// final wait.
						showConnErr = false;

						DataPacket.UpdateSummary usInfo;
						int fileSize = (int) tmpFile.length();
						if (DeviceType.isSleepDot(deviceType)) {
							// The version number times 100, rounded, e.g. 1.23 becomes 123.
							usInfo = new SleepDotPacket.SleepDotUpdateSummary((short) Math.round(versionInfo.newVerCode * 100),
									fileSize, (int) versionInfo.crcDes, (int) versionInfo.crcBin);
						} else {
							// 解析新固件版本号
							String strVer = String.valueOf(versionInfo.newVerCode);
							// Expects exactly "major.minor" in the string form, e.g. 2.5 gives
							// major 2, minor 5; any other shape fails the upgrade.
							String[] strs = strVer.trim().split("\\.");
							if (strs.length != 2) {
								publishProgress(UPGRADE_FAIL);
								return null;
							}
							int major = Integer.valueOf(strs[0]);
							int minor = Integer.valueOf(strs[1]);
							// 由设备名解析硬件版本号
							String hd = bleDevice.deviceName;
							LogUtil.log(TAG + " strVer:" + strVer + ",deviceName:" + hd);
							// The hardware version bytes are the first two characters of the
							// device name.
							RestonPacket.Version hardwareVer = new RestonPacket.Version(
									(byte) hd.charAt(0), (byte) hd.charAt(1));
							// 生成固件信息描述包
							usInfo = new RestonPacket.RestonUpdateSummary(
									hardwareVer, new RestonPacket.Version(
									(byte) (major & 0xFF), (byte) (minor & 0xFF)), fileSize,
									(int) (versionInfo.crcDes & 0xFFFFFFFFL),
									(int) (versionInfo.crcBin & 0xFFFFFFFFL));
						}
						LogUtil.log(TAG + " sendUpdateSummary fileSize:" + fileSize);
						// Every detail packet is sent only after the summary is accepted; a
						// refused summary fails the run.
						boolean sended = bleManager.sendUpdateSummary(usInfo, 5);
						if (sended) {
							int bytesRemain = (int) tmpFile.length();
							LogUtil.log(TAG + " sendUpdateSummary length:" + bytesRemain);
							FileInputStream fis = new FileInputStream(tmpFile);
							// The send interval is saved so it can be restored after the loop,
							// including when the loop stops early.
							int oldSendTime = bleManager.getSendDuration();
							if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && !isRetry) {
								LogUtil.logTemp(TAG + "  升级加速，手机版本：" + Build.VERSION.SDK_INT);
								bleManager.setSendDuration(10);
							}
							int idxOff = 0;
							while (bytesRemain > 0) {
								// Chunks of at most 512 bytes, e.g. 1300 bytes go as 512, 512 and
								// 276 at offsets 0, 512 and 1024. Only the last chunk gets the
								// longer 6000 timeout.
								int toRead = bytesRemain > 512 ? 512 : bytesRemain;
								byte[] idxBuf = new byte[toRead];
								fis.read(idxBuf);
								DataPacket.UpdateDetail ud = new DataPacket.UpdateDetail(idxOff,(short) (idxBuf.length & 0xFFFF), idxBuf);
								if (bytesRemain > 512) {
									sended = bleManager.sendUpdateDetail(ud, 2000, 5);
								} else {
									sended = bleManager.sendUpdateDetail(ud, 6000, 5);
								}
								if (sended) {
									idxOff += idxBuf.length;
									bytesRemain -= idxBuf.length;
									// For 1300 bytes, after the first chunk 788 remain, giving 39.
									// The value 100 is never published from this loop.
									int prog = (int) (((float) (fileSize - bytesRemain) / fileSize) * 100);
									// 进度100%时显示100%的地方不应该在这里，固件升级成功后要等到蓝牙设备更新升级
									// 进度显示100%时再进行操作
									if (prog < 100) {
										publishProgress(PROGRESS_UPGRADE, prog);
									}
								} else {
									// A refused chunk leaves bytesRemain above zero, which is
									// reported as failure below.
									break;
								}
							}
							bleManager.setSendDuration(oldSendTime);
							LogUtil.logE(TAG + " sendUpdateDetail remain:" + bytesRemain);
							fis.close();
							if (bytesRemain > 0) {
								publishProgress(UPGRADE_FAIL);
							} else {
								// 等待蓝牙设备更新完成
								synchronized (lock) {
									try {
										// Waits up to 35 s for the device to reconnect after
										// applying the firmware, then reports completion.
										lock.wait(35000);
									} catch (InterruptedException e) {
									}
								}
								publishProgress(PROGRESS_UPGRADE, 100);
							}
							StatisticsLog.statisticsOperationAction(7,
									StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
									getString(R.string.update_summary_info_success));
						} else {
							StatisticsLog.statisticsOperationAction(7,
									StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
									getString(R.string.update_summary_info_fail));
							publishProgress(UPGRADE_FAIL);
						}
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from download, file, socket or wait ends in the same failure screen.
			publishProgress(UPGRADE_FAIL);
			LogUtil.logTemp(TAG + "升级异常：" + e.getMessage());
			StatisticsLog.statisticsOperationAction(7,
					StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
					getString(R.string.update_device_fail));
		}
		return null;
	}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
            // Skips screen updates once the activity is no longer alive, since the task can
            // outlive it.
            if (!ActivityUtil.isActivityAlive(UpgradeActivity.this)) {
                return;
            }
			int type = values[0];

			LogUtil.logTemp(TAG + "  类型：" + type + "   升级进度：" + (values.length > 1 ? values[1] : ""));
			if (type == UPGRADE_FAIL) { // 升级失败
                // Every progress or failure message clears APP_IS_UPGRADE, which onPreExecute set.
                GlobalInfo.APP_IS_UPGRADE = false;
				vFail.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.GONE);
				if (versionInfo != GlobalInfo.appVerInfo) {
                    GlobalInfo.BLE_DEVICE_UPGRADING = false;
                    String deviceName = SleepUtil.getDeviceTypeName(deviceType);
                    String title = getString(R.string.dev_upgrade_fail_, deviceName);
                    String msg;
                    if (deviceType == 11) {
                        String suffix = bleDevice.deviceName.substring(bleDevice.deviceName.length() - 3);
                        msg = getString(R.string.tips_scan_nox2_, NOX2_TAG + " " + suffix);
                    } else {
                        String msgError = deviceType == 24 ? getString(R.string.device_ble_update_fail_tip,deviceName) : getString(R.string.err_dev_upgrade_fail_, deviceName);
                        msg = DeviceType.isSleepDot(deviceType) ? getString(R.string.tips_bind_milky_err, deviceName) : msgError;
                    }
                    tvProgressTitle.setText(title);
                    tvProgressMsg.setText(msg);
                } else {
                    LogUtil.logTemp(TAG + "APP安装包下载失败");
                    tvProgressTitle.setText(R.string.app_upgrade_fail);
                    tvProgressMsg.setText(R.string.package_download_fail);
                }
				// The tag makes the next tap on btnOk start a fresh task.
				btnOk.setTag("retry");
				btnOk.setText(R.string.retry);
				btnOk.setVisibility(View.VISIBLE);
				btnNextTime.setVisibility(View.VISIBLE);

				// 删除下载的旧文件
				if (tmpFile != null) {
					// The downloaded file is removed, so a retry always downloads again.
					tmpFile.delete();
				}
				LogUtil.logTemp(TAG + "升级失败");
				StatisticsLog.statisticsOperationAction(7,
						StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
						getString(R.string.update_device_fail));
			} else if (type == PROGRESS_UPGRADE) {
                GlobalInfo.APP_IS_UPGRADE = false;
                int progress = values[1];
				proBar.setProgress(progress);
				// A value of 99 means the transfer is done and the device is updating; only device
				// mode changes the text.
				if (progress == 99) {
					if (versionInfo != GlobalInfo.appVerInfo) {
                        String deviceName = SleepUtil.getDeviceTypeName(deviceType);
                        tvProgressTitle.setText(getString(R.string.tips_reboot_title_, deviceName));
                        tvProgressMsg.setText(getString(R.string.tips_reboot_msg_, deviceName));
					}
				} else if (progress == 100) {
					// Resets updateType to 0 on the shared VersionInfo after success.
					versionInfo.updateType = 0;
					btnOk.setText(R.string.confirm);
					btnOk.setTag("ok");
					btnOk.setVisibility(View.VISIBLE);
					if (versionInfo != GlobalInfo.appVerInfo) {
                        GlobalInfo.BLE_DEVICE_UPGRADING = false;
                        String deviceName = SleepUtil.getDeviceTypeName(deviceType);
                        proBar.setVisibility(View.GONE);
                        vFail.setImageResource(R.drawable.device_icon_upgrade_success);
                        vFail.setVisibility(View.VISIBLE);
                        tvProgressTitle.setText(getString(R.string.dev_upgrade_success_, deviceName));
                        tvProgressMsg.setText("");
                        // The cached device version is updated and returned to the caller as the
                        // activity result.
                        VersionInfo devInfo = GlobalInfo.getDeviceVersion(deviceType);
                        devInfo.curVerCode = versionInfo.newVerCode;
                        devInfo.curVerName = versionInfo.newVerName;
                        Intent intent = new Intent();
                        intent.putExtra("curVerCode", devInfo.curVerCode);
                        intent.putExtra("curVerName", devInfo.curVerName);
                        setResult(RESULT_OK, intent);
                        // The new version is uploaded and saved locally only when the user owns
                        // this device type.
                        if (GlobalInfo.user.hasDevice(deviceType)) {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("deviceType", deviceType);
                            params.put("deviceId", bleDevice.deviceId);
                            params.put("deviceVersion", String.valueOf(devInfo.curVerName));
                            new UploadDeviceVersionTask(params).execute();
                            SPUtils.save("sp_key_device_version_" + bleDevice.deviceType, devInfo.curVerName);
                        }

                        // 删除下载的旧文件
                        tmpFile.delete();
                    } else {
						LogUtil.logTemp(TAG + "APP升级成功");
                        // App mode opens the system installer on the downloaded package. From
                        // Android N a file URI cannot be shared with another app, so a
                        // FileProvider content URI with a read grant is used instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri apkUri = FileProvider.getUriForFile(mContext, "com.ahbeard.sleeptracker.fileprovider", tmpFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(tmpFile), "application/vnd.android.package-archive");
                        }
						startActivity(intent);
						// Closes the app's activities so the installer can replace the app.
						SleepaceApplication.getInstance().popAllActivity();
					}
					StatisticsLog.statisticsOperationAction(7,
							StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7, deviceType,
							getString(R.string.update_device_success));
				}
			}
		}
	}

	/**
	 * Answers the pairing request for one remote device during bonding in UpgradeTask.
	 */
	class ParingReceived extends BroadcastReceiver {

		BluetoothDevice bluetoothDevice;

		ParingReceived(BluetoothDevice blueDevice) {
			this.bluetoothDevice = blueDevice;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				BluetoothDevice curDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Pairing requests for other devices are ignored.
				if(curDevice == null || !curDevice.getAddress().equals(bluetoothDevice.getAddress())){
					LogUtil.log(TAG + " ParingReceived onReceive-----other------curName:" + curDevice.getName()
							+ ",preName:" + bluetoothDevice.getName());
					return;
				}
				// Stops lower-priority receivers from getting this pairing request.
				abortBroadcast();
				// Supplies a fixed PIN through BluetoothUtil.setPin.
				boolean setPin = BluetoothUtil.setPin(bluetoothDevice.getClass(), bluetoothDevice, "1234");
				LogUtil.log(TAG + " ParingReceived onReceive-----------ok---setPin:" + setPin);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs classic discovery for at most 10 s, guarded by mScanning so a second call does nothing
	 * while a scan is active.
	 */
	private void scanDevice() {
		if (!mScanning) {
			mScanning = true;
			scanTaskRun = true;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			registerReceiver(receiver, intentFilter);
			BluetoothAdapter.getDefaultAdapter().startDiscovery();
			// 搜索设备10秒中后停止搜索
			handler.postDelayed(stopScanTask, 10000);
		}
	}

	private void stopScan() {
		if (mScanning) {
			mScanning = false;
			scanTaskRun = false;
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			synchronized (lock) {
				// Wakes a thread waiting on lock once scanning ends, whether by a match or by the
				// 10 s timeout.
				lock.notify();
			}
		}
	}

	private Runnable stopScanTask = new Runnable() {
		@Override
		public void run() {
			stopScan();
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				LogUtil.logTemp(TAG + " onReceive dName:" + device.getName() + ",btAddr:" + device.getAddress()
                        + ",bleDevice:" + bleDevice + "----scan:" + scaned  +",scanTaskRun:" + scanTaskRun);
				// Results that arrive after stopScan are ignored.
				if (!scanTaskRun) {
					return;
				}
				if (device.getName() != null) {
					// 1.匹配蓝牙广播的名称
					if (device.getName().equals(bleDevice.deviceName)) {
						LogUtil.logTemp(TAG + " onReceive ok1------dName:" + device.getName()
                                + ",btAddr:" + device.getAddress());
						scaned = true;
						bleDevice.btAddress = device.getAddress();
						stopScan();
					}
					// 2.匹配NOX2蓝牙名称的末段
					else if (device.getName().indexOf(NOX2_TAG) != -1) {
						// Names containing NOX2_TAG split on spaces; the fourth token, the suffix
						// after the three-word tag, must end the stored device name.
						String[] strs = device.getName().split(" ");
						if (bleDevice.deviceName.endsWith(strs[3])) {
							LogUtil.logTemp(TAG + " onReceive ok2------dName:" + device.getName()
                                    + ",btAddr:" + device.getAddress());
							scaned = true;
							bleDevice.btAddress = device.getAddress();
							stopScan();
						}
					}
				}
			} else {
				// Discovery that ended without a match inside the scan window is restarted;
				// stopScanTask ends it after 10 s.
				if (!scaned && scanTaskRun) {
					BluetoothAdapter.getDefaultAdapter().startDiscovery();
                }
			}
		}
	};
	
}
