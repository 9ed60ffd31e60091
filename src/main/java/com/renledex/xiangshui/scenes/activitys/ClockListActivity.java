/*
 * Shows the user's alarms in a swipe-to-delete list, where each row's switch turns an alarm on or
 * off and the header and footer buttons add alarms. On every resume a GetClockTask fetches the
 * alarms, filters them by the configured sleep-scene device type, rebuilds the adapter and hands
 * the result to the central manager's alarmReset. A switch change or a delete goes to the device
 * through an IAlarmManager, whose answers reach mCallback; that callback then saves the change to
 * the server through EditAlarmHttp or DeleteAlarmHttp and refreshes the list. mCurrentAlarmClock,
 * mIsOpen and deleteData carry the alarm being changed from the device call to its answer.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuLayout;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.MedicaSwipMenuListView;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenu;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuCreator;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuItem;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.IAlarmManager;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.utils.MusicUtils;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑闹钟
 */
public class ClockListActivity extends BaseNetActivity implements MedicaSwipMenuListView.OnMenuItemClickListener {

    /**
     * Filled by ButterKnife.inject in init through ClockListActivity$$ViewInjector, which requires
     * each of these ids to exist in activity_clock_list.
     */
    @InjectView(R.id.clock_list_head_view)
    HeaderView mHeadView;
    @InjectView(R.id.clock_list_lv)
    MedicaSwipMenuListView mList;
    @InjectView(R.id.btn_add_clock_null)
    Button mNullBtnAddClock;

    /**
     * Empty-state panel, which holds mNullBtnAddClock; every refresh path shows it instead of
     * mList when the filtered alarm list is empty.
     */
    @InjectView(R.id.no_alarm)
    RelativeLayout rlNoAlarm;

    /**
     * 添加和编辑闹钟跳回来的方式
     */
    public static final String KEY_JUMPWAY = "GO_2_OTHER_ACTIVITY";

    /**
     * Manager for the device of the alarm most recently toggled or deleted. Every initAlarmManager
     * call replaces it, and it stays null when DeviceManager.getManager returns null.
     */
    private IAlarmManager mIAlarmManager;

    // 闹钟
    private ClockAdapter mAlarmAdapter;
    /**
     * Device of the alarm last passed to delete. The 5003 failure branch in mCallback reads it
     * again to pick its connect-fail dialog.
     */
    private Device device;
    /**
     * Device types shown in the add-alarm dialog, in the order SceneUtils.sort2 gives.
     * HelperItemListener maps a tapped position back to a type through this same list.
     */
    private List<Short> mSortDevicesType;

    /**
     * 是否可编辑状态
     */
    private boolean deleteEditStatus = false;

    /**
     * 添加闹钟
     */
    public static final int VALUE_ADD_WAY = 0;
    /**
     * 编辑闹钟
     */
    public static final int VALUE_EDIT_WAY = 1;
    /**
     * 设备类型
     */
    public static final String DEVICE_TYPE = "device_type";
    /**
     * 小箱子类型
     */
    private short mSleepSceneHelperType;
    /**
     * 连接成功后是否需要更新闹钟
     */
    private boolean mConnectedUpdateAlarm;
    /**
     * 暂存当前操作的闹钟
     */
    private SceneAlarmClock mCurrentAlarmClock;
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    /**
     * 小箱子设备类型集合
     */
    private List<Short> mSleepHelperDevicesType;

    /**
     * 需要列表显示的闹钟集合
     */
    private List<SceneAlarmClock> mAlarms;

    /**
     * 记录原始open状态,用于回退
     */
    private int mIsOpen;

    /**
     * 当前删除的闹钟
     */
    private SceneAlarmClock deleteData;

    /**
     * 是否已弹出过闹钟提示
     */
    private boolean noticeTips;

    /**
     * On a Bluetooth switch to fully off or fully on, drops phone alarms when the configured type
     * is not the phone and rebuilds the adapter. Turning states fall to the default branch, and
     * connectivity broadcasts are received but change nothing.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 网络变化不做处理
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_ON:
                        removePhoneAlarmIfNeed();
                        // A new adapter is needed because ClockAdapter copies its list. Rebuilding
                        // it also runs shouldIntercept again for every row against the new
                        // Bluetooth state, so switches that need Bluetooth start or stop being
                        // intercepted.
                        mAlarmAdapter = new ClockAdapter(mAlarms);
                        mList.setAdapter(mAlarmAdapter);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Order matters. Injection must come before initData and initView because both end up touching
     * bound views. initData must come before initView, since initView filters and shows mAlarms
     * and builds its footer from mSleepHelperDevicesType. initEvent comes last, once the list and
     * buttons exist.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clock_list);

        ButterKnife.inject(this);
        initData();
        initView();
        initEvent();

        IntentFilter filter = new IntentFilter();
        // connectivity change
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // bluetooth state
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered for the whole life of the activity, not only while resumed, and unregistered
        // in onDestroy.
        registerReceiver(myNetReceiver, filter);

    }

    /**
     * Runs each time the activity returns to the front, so alarms changed in the editors it starts
     * are fetched again. checkInvalidOnceAlarm here still works on the mAlarms held before
     * GetClockTask finishes; the task runs it again on the fresh list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setRightIconText();
        new GetClockTask().execute();
        updateAddAlarmButton();
        checkInvalidOnceAlarm();
        // 需要将音乐编辑给到设备
        if (GlobalInfo.isPlayClockMusic) {
            // Cleared before use, so the music mode is pushed to the device once for each time the
            // flag is set.
            GlobalInfo.isPlayClockMusic = false;
            setMusic2BluetoothModel();
        }
    }

    /**
     * 过滤可用的手机闹钟,并修改列表显示
     */
    private void filterAlarm() {
        // Works in two passes over mAlarms. First, device alarms whose type is not among the
        // sleep-helper device types are removed; phone alarms (-1) are kept, and nothing is
        // removed when the type list is null. Second, only when the configured type is the phone,
        // every phone alarm after the first is removed. Example: types [-1, 5, -1, 7] with helper
        // types [5] become [-1, 5, -1], then [-1, 5].
        List<SceneAlarmClock> needTogone = new ArrayList<SceneAlarmClock>();
        for (SceneAlarmClock alarm : mAlarms) {
            // 过滤其他设备列表
            if (alarm.deviceType != -1) {
                if (mSleepHelperDevicesType != null && !mSleepHelperDevicesType.contains(alarm.deviceType)) {
                    needTogone.add(alarm);
                }
            }
        }
        // Removal waits until after the loop because removing inside a for-each over mAlarms would
        // throw ConcurrentModificationException.
        mAlarms.removeAll(needTogone);
        // 手机闹钟只展示第一个可用的
        if (mSleepSceneHelperType == -1) {
            boolean find = false;
            // The same list is reused for the second pass, so it is emptied of the first pass's
            // entries.
            needTogone.clear();
            for (SceneAlarmClock sceneAlarmClock : mAlarms) {
                if (!find) {
                    if (sceneAlarmClock.deviceType == -1) {
                        // 找到了第一个手机闹钟,只保留这一个
                        find = true;
                    }
                } else {
                    // 后面的手机闹钟都移除
                    if (sceneAlarmClock.deviceType == -1) {
                        needTogone.add(sceneAlarmClock);
                    }
                }
            }
            mAlarms.removeAll(needTogone);
        }
    }


    /**
     * Acts only when the central manager exists, has a current sleep-aid album track and reports
     * music playing. A track played on the phone is then handed to MusicUtils with true; any other
     * play way is left alone.
     */
    private void setMusic2BluetoothModel() {
        CentralManager centralManager = SceneUtils.getCenteralManager(this, 100);
        if (null != centralManager) {
            Music music = centralManager.getCurSleepAidAlbumMusic();
            if (null != music && centralManager.musicIsPlaying(null)) {
                // 如果是手机模式，那么就修改手机模式
                if (music.playWay == Music.PlayWay.PHONE) {
                    MusicUtils.nox2BluetoothPlayModeCtl(mContext, true, music);
                }
            }
        }
    }

    /**
     * Leaving edit mode and closing any open swipe menu here means the list comes back in normal
     * mode, and setRightIconText in onResume shows the edit icon again.
     */
    @Override
    protected void onPause() {
        deleteEditStatus = false;
        mList.smoothCloseMenu();
        // The list listens only while in front: the alarm editors' answers (5002) are not its own
        // and made it write its older alarms over the edited one.
        unInitAlarmManager();
        super.onPause();
    }

    @Override
    protected void onHttpCallback(int returnWhat, BaseBean baseBean) {

    }

    /**
     * Looks up the manager for the given device and registers mCallback under TAG. A null manager
     * leaves mIAlarmManager null, and the callers check for that before they use it.
     */
    private void initAlarmManager(Device device) {
        mIAlarmManager = (IAlarmManager) DeviceManager.getManager(this, device);
        if (null != mIAlarmManager)
            mIAlarmManager.registCallBack(mCallback, TAG);
    }

    /**
     * Does nothing when no toggle or delete has created a manager yet.
     */
    private void unInitAlarmManager() {
        if (null != mIAlarmManager)
            mIAlarmManager.unRegistCallBack(mCallback);
    }

    // mCallback回调
    private BaseCallback mCallback = new BaseCallback() {

        // mCallback receives connection changes and command results from the alarm manager. In
        // onStateChange, mConnectedUpdateAlarm links a connect started by the switch handler to
        // the update waiting for it.
        @Override
        public void onStateChange(IDeviceManager dm, String address, CONNECTION_STATE newState) {
            // Once the device connects, the waiting update of mCurrentAlarmClock is sent one time
            // and the flag is cleared.
            if (newState == CONNECTION_STATE.CONNECTED) {
                if (mConnectedUpdateAlarm) {
                    if (mIAlarmManager != null) {
                        mIAlarmManager.alarmUpdate(mCurrentAlarmClock);
                    }
                    mConnectedUpdateAlarm = false;
                }
            }

            // If the connection drops while an update is waiting, editAlarmFail rolls the switch
            // back. Clearing the flag keeps a later connect from resending the old change.
            if (newState == CONNECTION_STATE.DISCONNECT) {
                if (mConnectedUpdateAlarm) {
                    editAlarmFail();
                    mConnectedUpdateAlarm = false;
                }
            }
        }

        /**
         * 编辑和保存闹钟成功回调
         * 其余设备保存成功后,要把数据提交到服务器
         * @param callbackData
         */
        @Override
        public void onDataCallback(final CallbackData callbackData) {
            // Result handling touches views and dialogs, so it is posted to the UI thread whatever
            // thread the manager calls from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (callbackData.getType()) {
                        case 5002:
                            // On success, a phone alarm while the sleep scene is on is first
                            // marked valid and started in GlobalInfo. A failed result rolls the
                            // switch back through editAlarmFail.
                            if (callbackData.isSuccess()) {
                                // GlobalInfo.getSceneStatus()睡眠场景
                                // 当前是手机闹钟且睡眠场景开着
                                if (null != mCurrentAlarmClock && (mCurrentAlarmClock.deviceType == -1)
                                        && GlobalInfo.getSceneStatus()) {
                                    GlobalInfo.setPhoneAlarmValid(true);
                                    GlobalInfo.mStart = true;
                                }

                                // 部分设备不走http请求
                                if (mCurrentAlarmClock != null && needHttp(mCurrentAlarmClock.deviceType)) {
                                    if (mCurrentAlarmClock != null) {
                                        // 到服务器保存下
                                        new EditAlarmHttp().execute();
                                    }
                                } else {
                                    // Types that needHttp rejects finish here with a tip and a
                                    // local alarm reinit. The others get their tip from
                                    // EditAlarmHttp once the server answers.
                                    hideLoading();
                                    DialogUtil.showTips(ClockListActivity.this, getString(R.string.save_data_success));

                                    AlarmUtils.alarmInitLocal(User.getSceneConfigAlarmArrayList());
                                    LogUtil.e(TAG, "闹钟弹框");
                                    // The phone-alarm tip shows at most once per activity
                                    // instance. noticeTips starts from the stored
                                    // 'alarm_tips_no_notice_again' preference, so a stored true
                                    // keeps it from showing at all.
                                    if (mSleepSceneHelperType == -1
                                            && !noticeTips) {
                                        noticeTips = true;
                                        PhoneEditClockActivity.showTips(ClockListActivity.this);
                                    }
                                }
                            } else {
                                editAlarmFail();
                            }
                            break;
                        // Success, or error code 4, sends the broadcast and goes on to delete
                        // deleteData on the server. Any other result closes the loading and shows
                        // the connect-fail dialog for the device chosen in delete.
                        case 5003:
                            // The code is already on the UI thread here, so Activity.runOnUiThread
                            // runs this body at once rather than queueing it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callbackData.isSuccess() || callbackData.getErrorCode() == 4) {
                                        // 发送命令，开启闹钟计时
                                        mContext.sendBroadcast(new Intent("action_brocast_start_time_tick"));
                                        // Passing false for onlyHttp makes DeleteAlarmHttp also
                                        // remove the alarm from the list and refresh once the
                                        // server confirms.
                                        new DeleteAlarmHttp(deleteData, false).execute();
                                    } else {
                                        hideLoading();
                                        DialogUtil.showConnectFailDialg(device.deviceType, ClockListActivity.this);
                                    }
                                }
                            });
                            break;
                    }
                }
            });
        }

        /**
         * 需要使用Http请求
         *
         * @param deviceType
         * @return
         */
        private boolean needHttp(int deviceType) {
            // Example: a phone alarm (-1) or type 2 gives false and ends with the local tip, while
            // type 12 gives true and is saved through EditAlarmHttp.
            if (deviceType == -1 || deviceType == 2) {
                return false;
            }
            return true;
        }
    };

    /**
     * 列表闹钟点击事件
     */
    private AdapterView.OnItemClickListener mClockItemClick = new AdapterView.OnItemClickListener() {

        // Phone alarms open PhoneEditClockActivity with no extras. Device alarms open
        // AddOrEditClockActivity in edit mode with the alarm's seqid and device type.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.e(TAG, "clock item 点击事件");
            // Guards positions past the alarms, such as the footer row holding the add button.
            if (position >= mAlarms.size())
                return;
            final SceneAlarmClock mSelectAlarmClock = mAlarms.get(position);
            // 作息手机闹钟编辑
            if (mSelectAlarmClock.deviceType == -1) {
                startActivity(PhoneEditClockActivity.class);
                return;
            }
            Intent intent = new Intent(ClockListActivity.this, AddOrEditClockActivity.class);
            intent.putExtra("alarmid", mSelectAlarmClock.getSeqid());
            intent.putExtra(KEY_JUMPWAY, VALUE_EDIT_WAY);
            intent.putExtra(DEVICE_TYPE, mSelectAlarmClock.deviceType);
            startActivity(intent);
        }
    };

    /**
     * 读取数据库数据，因为部分设备不支持编辑闹钟，所以需要过滤一部分闹钟
     */
    private void initData() {
        // Also reads the saved 'no notice again' flag, so a user who dismissed the phone-alarm tip
        // for good does not see it again.
        sleepHelpDeviceType = SceneUtils.getSleepHelpDeviceType(100);
        noticeTips = mSp.getBoolean("alarm_tips_no_notice_again", false);

        // Each step below feeds initView: the full alarm list, the sleep-helper types for the
        // footer button, and the configured sleep-scene type that decides which phone alarms
        // survive.
        mAlarms = SceneUtils.getAllAlarms();
        for (SceneAlarmClock sceneAlarmClock : mAlarms) {
            LogUtil.e(TAG, "initData============ sceneAlarmClock:" + sceneAlarmClock);
        }

        // 所有小箱子设备类型，为了显示手机底部增加闹钟按钮
        mSleepHelperDevicesType = SceneUtils.getAllSleepHelperDeviceTypes();

        // 获取睡眠场景设备类型（配置）
        mSleepSceneHelperType = SceneUtils.getSleepHelpDeviceType(100);

        // 去掉不可用的手机闹钟
        removePhoneAlarmIfNeed();
    }

    /**
     * 判断去掉手机闹钟
     */
    private void removePhoneAlarmIfNeed() {
        // When the configured sleep-scene type is not the phone (-1), every phone alarm is removed
        // from mAlarms; with the phone configured the list is unchanged. Example: types [-1, 5]
        // with configured type 5 become [5].
        if (mSleepSceneHelperType != -1) {
            List<SceneAlarmClock> alarmClocks = new ArrayList<SceneAlarmClock>();
            for (SceneAlarmClock alarmClock : mAlarms) {
                if (alarmClock.deviceType == -1) {
                    alarmClocks.add(alarmClock);
                }
            }
            // 睡眠场景设备类型（配置）若不是手机，刷新数据
            mAlarms.removeAll(alarmClocks);
            // The adapter is still null while initData runs, since initView creates it afterwards.
            if (null != mAlarmAdapter) {
                mAlarmAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 操作失败回调
     */
    private void editAlarmFail() {
        // Rolls the toggled alarm's isOpen back to mIsOpen, which the switch handler saves just
        // before changing it, then redraws so the switch shows the old state. Posting to the UI
        // thread lets onStateChange and the other callers reach it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                if (null == mCurrentAlarmClock) {
                    LogUtil.logTemp(TAG + "编辑闹钟，mCurrentAlarmClock为空异常");
                    return;
                }
                // 提示操作失败
                DialogUtil.showConnectFailDialg(mCurrentAlarmClock.deviceType, ClockListActivity.this);
                // 设置回原状态
                mCurrentAlarmClock.isOpen = mIsOpen;
                if (null != mAlarmAdapter) {
                    mAlarmAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Closes the row's menu, then records the row in deleteData so the 5003 answer and
     * DeleteAlarmHttp know which alarm to drop. Phone alarms stop after that and are never
     * deleted.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // getChildAt takes a visible-child index, so the position is made relative to the first
        // visible row. The menu is closed either way.
        View clickedView = mList.getChildAt(position - mList.getFirstVisiblePosition());
        if (clickedView instanceof SwipeMenuLayout) {
            SwipeMenuLayout view = (SwipeMenuLayout) clickedView;
            view.closeMenu();
        } else {
            mList.smoothCloseMenu();
        }
        // Read from the adapter's own copy, which matches the rows on screen.
        deleteData = mAlarmAdapter.getItem(position);// 记录当前删除项
        // 手机闹钟判断
        if (deleteData.deviceType == -1) {
            // 删除手机闹钟不走逻辑
            return true;
        }
        delete(deleteData);
        return true;
    }

    /**
     * Registers the manager for the alarm's device before any command, so mCallback receives the
     * 5003 answer. Nothing queues the delete while disconnected; it runs again only from another
     * menu tap after the device connects.
     */
    private void delete(final SceneAlarmClock mSceneAlarmClock) {
        device = SceneUtils.getDevice(mSceneAlarmClock.getDeviceType());
        initAlarmManager(device);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The body is posted, so the activity may have been closed in between; a closed
                // activity shows nothing.
                if (!ActivityUtil.isActivityAlive(ClockListActivity.this)) {
                    return;
                }

                // 此处判断 是否打开附近的设备和蓝牙
                if (AddOrEditClockActivity.judgeBeforeAlarmOperation(ClockListActivity.this, device.deviceType, true)) {
                    // A true result from judgeBeforeAlarmOperation stops the delete here, before
                    // any loading is shown.
                    return;
                }

                // The loading stays up until mCallback's 5003 branch or DeleteAlarmHttp closes it,
                // or the not-connected branch below does.
                showLoading(R.string.waiting);

                if (mIAlarmManager != null) {
                    if (mIAlarmManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                        // 删除闹钟
                        mIAlarmManager.alarmDelete(mSceneAlarmClock);
                        // 此处可能是成功后回调,也可能是失败后回调
                    } else {
                        hideLoading();
                        DialogUtil.showConnectFailDialg(device.deviceType, ClockListActivity.this);
                        // The connect is only started; unlike a switch change, no flag makes the
                        // delete resume when it succeeds.
                        mIAlarmManager.connectDevice();
                    }
                }
            }
        });
    }

    private void initEvent() {
        mList.setOnItemClickListener(mClockItemClick);

        mList.setOnMenuItemClickListener(this);
        // The empty-state button goes through this activity's onClick, while the footer button
        // uses its own listener set in addFooterView.
        mNullBtnAddClock.setOnClickListener(this);

        // 手机闹钟处理
        mList.setOnSwipeListener(new MedicaSwipMenuListView.OnSwipeListener() {
            // Keeps a phone alarm in row 0 from being swiped: touch state 0 is set when a swipe
            // starts or moves there, and its end closes any menu that still opened. Device alarm
            // rows swipe normally.
            @Override
            public void onSwipeStart(int position) {
                // The row is checked against mAlarms, not the adapter copy; both start from the
                // same filtered list after each refresh.
                SceneAlarmClock bleAlarmClock = mAlarms.get(0);
                if (position <= 0 && bleAlarmClock.deviceType == -1) {
                    mList.setTouchState(0);
                }
            }

            @Override
            public void onSwipeMoving(int position) {
                SceneAlarmClock bleAlarmClock = mAlarms.get(0);
                if (position <= 0 && bleAlarmClock.deviceType == -1) {
                    mList.setTouchState(0);
                }
            }

            @Override
            public void onSwipeEnd(int position) {
                SceneAlarmClock bleAlarmClock = mAlarms.get(0);
                if (position <= 0 && bleAlarmClock.deviceType == -1) {
                    mList.smoothCloseMenu();
                }
            }

            @Override
            public void onSwipePre(int subX) {

            }
        });
    }

    /**
     * 是否存在过期单次闹钟,修改下数据库
     */
    private void checkInvalidOnceAlarm() {
        // Turns off one-time alarms that are still open but no longer valid per
        // isValidForOnceAlarm, changing the objects in mAlarms in place. Only those are sent to
        // the server. This local list hides the mList view field inside the method.
        ArrayList<SceneAlarmClock> mList = new ArrayList<SceneAlarmClock>();
        for (SceneAlarmClock alarmClock : mAlarms) {
            // 单次
            if (alarmClock.isOnceAlarm()) {
                if (!alarmClock.isValidForOnceAlarm(mSp) && alarmClock.isOpen == 1) {
                    alarmClock.isOpen = 0;
                    mList.add(alarmClock);
                }
            }
        }
        // The task starts even when no alarm qualifies; it then posts nothing.
        new UpdateClocksTask(mList).execute();
    }

    /**
     * Gives every row a single Delete swipe item, then adds the footer and sets the adapter. It
     * finally switches between the list and the empty panel and sets the edit button.
     */
    private void initView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(mContext);
                item.setBackground(new ColorDrawable(getResources().getColor(R.color.COLOR_7)));
                item.setWidth(getResources().getDimensionPixelSize(R.dimen.swiper_listview_menu_width));
                item.setTitle(getString(R.string.delete));
                item.setTitleSize(14);
                item.setTitleColor(getResources().getColor(R.color.COLOR_9));
                menu.addMenuItem(item);
            }
        };
        mList.setMenuCreator(creator);
        // Added before setAdapter, which ListView requires on older platform versions for a footer
        // to appear.
        addFooterView(mList);

        // 过滤下手机闹钟
        filterAlarm();

        // The adapter copies mAlarms after filtering, so only the filtered alarms become rows.
        mAlarmAdapter = new ClockAdapter(mAlarms);
        mList.setAdapter(mAlarmAdapter);

        mHeadView.setTitle(getString(R.string.alarm));
        mHeadView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });

        mHeadView.setRightTextColor(getResources().getColor(R.color.COLOR_5));
        mHeadView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View view) {
                // Toggling edit mode redraws every row, and getView shows delete icons in place of
                // switches while it is on.
                deleteEditStatus = !deleteEditStatus;
                setRightIconText();
                mAlarmAdapter.notifyDataSetChanged();
            }
        });

        // A non-empty list shows the edit icon; an empty one hides the list and resets edit state
        // through alarmSizeZero.
        if (mAlarms != null && mAlarms.size() > 0) {
            mHeadView.setRightImgVisible(true);
            rlNoAlarm.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        } else {
            mHeadView.setRightImgVisible(false);
            rlNoAlarm.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            alarmSizeZero();
        }
        // 设置编辑图标
        editeIcon();
    }

    // 设置编辑图标
    private void editeIcon() {
        // When the only alarm left is the phone alarm, which cannot be deleted, the edit button is
        // hidden and edit mode is forced off.
        if (mAlarms != null && mAlarms.size() == 1) {
            if (mAlarms.get(0).deviceType == -1) {
                mHeadView.setRightImgVisible(false);
                deleteEditStatus = false;
                mAlarmAdapter.notifyDataSetChanged();
            }
        }

    }

    // 当alram数目为0的处理
    private void alarmSizeZero() {
        // The list view's status flag is static, so it is shared across instances; onDestroy
        // clears it as well.
        MedicaSwipMenuListView.status = false;
        deleteEditStatus = false;
        mHeadView.setRightViewVisible(false);
        mHeadView.setRightImgVisible(false);
    }

    // 设置按钮行为
    private void setRightIconText() {
        // Counts alarms straight from SceneUtils, not the filtered mAlarms. With more than one, or
        // a single device alarm, Chinese shows a Save text while editing and an edit icon
        // otherwise, and other languages show an icon that flips between edit and OK. With none,
        // or only a phone alarm, the header is left as it was.
        List<SceneAlarmClock> clockList = SceneUtils.getAllAlarms();
        if (clockList.size() > 1) {
            if (LanguageUtil.isChiness()) {
                if (deleteEditStatus) {
                    mHeadView.setRightViewVisible(true);
                    mHeadView.setRightImgVisible(false);
                    mHeadView.setRightTitle(getString(R.string.save));
                } else {
                    mHeadView.setRightViewVisible(false);
                    mHeadView.setRightImgVisible(true);
                    mHeadView.setRightIcon(R.drawable.nav_btn_edit);
                }
            } else {
                mHeadView.setRightViewVisible(false);
                mHeadView.setRightImgVisible(true);
                mHeadView.setRightIcon(deleteEditStatus == false ? R.drawable.nav_btn_edit : R.drawable.nav_btn_ok);
            }
        } else if (clockList.size() == 1) {
            if (clockList.get(0).getDeviceType() != -1) {
                if (LanguageUtil.isChiness()) {
                    if (deleteEditStatus) {
                        mHeadView.setRightViewVisible(true);
                        mHeadView.setRightImgVisible(false);
                        mHeadView.setRightTitle(getString(R.string.save));
                    } else {
                        mHeadView.setRightViewVisible(false);
                        mHeadView.setRightImgVisible(true);
                        mHeadView.setRightIcon(R.drawable.nav_btn_edit);
                    }
                } else {
                    mHeadView.setRightViewVisible(false);
                    mHeadView.setRightImgVisible(true);
                    mHeadView.setRightIcon(deleteEditStatus == false ? R.drawable.nav_btn_edit : R.drawable.nav_btn_ok);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the empty-state add button is routed here; other ids are ignored.
        switch (view.getId()) {
            case R.id.btn_add_clock_null:
                addClock();
                break;
        }
    }

    /**
     * 添加闹钟
     */
    private void addClock() {
        // The path depends on how many sleep-helper device types exist. With none nothing happens
        // beyond a log, with one the editor opens for that type, and with more than one a picker
        // dialog lets the user choose.
        if (mSleepHelperDevicesType.isEmpty()) {
            // case#1: no sleephelper device at all
            LogUtil.e(TAG, "addAlarm=============== case 1, no sleephelper device");


        } else if (mSleepHelperDevicesType.size() == 1) {

            // case#2: there is a sleephelper device
            LogUtil.e(TAG, "addAlarm=============== case 2, one sleephelper device");
            int count = SceneUtils.getAlarmCountByType(mSleepHelperDevicesType.get(0));
            // Five is the per-device alarm limit (the dialog path checks it the same way).
            if (count >= 5) {
                DialogUtil.showTips(this, R.string.max_count_per_device);
            } else {
                Intent intent = new Intent(this, AddOrEditClockActivity.class);
                intent.putExtra(KEY_JUMPWAY, VALUE_ADD_WAY);
                intent.putExtra(DEVICE_TYPE, mSleepHelperDevicesType.get(0));
                startActivity(intent);
            }

        } else {
            // case#3: there are more than one sleephelper devices
            LogUtil.e(TAG, "addAlarm=============== case 3, two or more sleephelper device");

            showMenu();

        }
    }

    /**
     * 是否需要拦截开启闹钟
     *
     * @param SceneAlarmClock
     * @return
     */
    private boolean shouldIntercept(SceneAlarmClock SceneAlarmClock) {
        // 没有网络、没有开启蓝牙，都需要操作蓝牙的设备，给出提示
        boolean cp = NetUtils.isNetworkConnected(this) && (BluetoothUtil.isBluetoothEnabled() || !needBle(SceneAlarmClock.deviceType));
        // 使用手机流量且设备需要wifi，也拦截
        boolean cpNetwork = !(NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_MOBILE && needWifi(SceneAlarmClock.deviceType));
        // The switch acts only when the network is connected, Bluetooth is on or not needed, and
        // the phone is not on mobile data for a type needing Wi-Fi. Example: type 24 with the
        // network up and Bluetooth off gives cp false, so true is returned and the switch is
        // intercepted.
        if (cp && cpNetwork) {
            return false;
        }
        return true;
    }

    /**
     * Clears the static list flag, the manager callback and the receiver registered in init.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MedicaSwipMenuListView.status = false;
        unInitAlarmManager();

        if (myNetReceiver != null) {
            unregisterReceiver(myNetReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2457 is the request code of the Bluetooth enable prompt opened from an intercepted
        // switch; neither its result nor a cancel is acted on here.
        if (requestCode == 2457) {
            if (SleepUtil.isSamsungNote3()) {
                // 三星Note3取消开启蓝牙时不做处理
                if (resultCode == RESULT_CANCELED) {
                }
            }
        } else {
            // Any other request code closes a loading dialog that may still be showing.
            hideLoading();
        }
    }

    /**
     * 去除手机设备和空ID
     *
     * @param devices
     */
    private void removePhoneAndNull(ArrayList<Device> devices) {
        // The iterator's remove lets entries be dropped during the loop; phone (-1) and
        // SceneBase.NONE devices are removed from the caller's list in place.
        Iterator<Device> it = devices.iterator();
        while (it.hasNext()) {
            Device device = it.next();
            if (device.deviceType == -1 || device.deviceType == SceneBase.NONE) {
                it.remove();
            }
        }
    }

    /**
     * One adapter is kept for all dialogs, and showMenu gives it fresh data each time it opens.
     */
    HelperItemAdatper adatper = new HelperItemAdatper();

    /**
     * Lists the helper devices other than the phone or none, sorted by SceneUtils.sort2, in a
     * dialog at the bottom of the screen.
     */
    private void showMenu() {
        // 不允许手机自己添加
        ArrayList<Device> devices = SceneUtils.getAllSleepHelperDevices();
        removePhoneAndNull(devices);
        devices = SceneUtils.sort2(devices);
        mSortDevicesType = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            short clock = devices.get(i).deviceType;
            mSortDevicesType.add(clock);
        }
        // The adapter and HelperItemListener share mSortDevicesType, so a tapped row index maps
        // straight to its device type.
        adatper.setData(mSortDevicesType);

        // 自定义对话框，布局文件view_show_clocklist_helper_list
        CommonDialog alertDialog = new CommonDialog(ClockListActivity.this, R.style.DateDialog,
                R.layout.view_show_clocklist_helper_list, 1.0F);
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);// 显示在底部
        dialogWindow.setWindowAnimations(R.style.common_dialog_style);
        alertDialog.setMethod(new CommonDialog.Method() {

            @Override
            public void setView(CommonDialog commonDialog, View view) {
                // 设置对话框的监听器
                ListView listView = (ListView) view.findViewById(R.id.lv_clock_list_helper);
                listView.setAdapter(adatper);
                // The listener gets the dialog so it can close it once a type is accepted.
                listView.setOnItemClickListener(new HelperItemListener(commonDialog));
                // 隐藏底部按钮
                Button button = (Button) view.findViewById(R.id.bt_bottom);
                button.setVisibility(View.GONE);
            }

        });
        alertDialog.show();
    }

    /**
     * AlertDialog列表点击监听器
     *
     */
    private class HelperItemListener implements AdapterView.OnItemClickListener {
        /**
         * Dialog to close after a valid choice; it may be null.
         */
        private CommonDialog commonDialog;

        public HelperItemListener(CommonDialog commonDialog) {
            this.commonDialog = commonDialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            //点击后，根据选中的item的type，进入设备
            final short deviceType = mSortDevicesType.get(position);
            // A type that already has five or more alarms keeps the dialog open and shows a tip;
            // otherwise the dialog closes and the editor opens in add mode for that type.
            int count = SceneUtils.getAlarmCountByType(deviceType);
            if (count >= 5) {
                DialogUtil.showTips(ClockListActivity.this, R.string.max_count_per_device);
            } else {
                if (commonDialog != null) {
                    commonDialog.dismiss();
                }

                Intent intent = new Intent(ClockListActivity.this, AddOrEditClockActivity.class);
                intent.putExtra(ClockListActivity.KEY_JUMPWAY, ClockListActivity.VALUE_ADD_WAY);
                LogUtil.eThrowable(TAG, "选择闹钟设备类型============== deviceType:" + deviceType);
                intent.putExtra(DEVICE_TYPE, deviceType);
                ClockListActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * 弹框适配器
     *
     */
    private class HelperItemAdatper extends BaseAdapter {
        /**
         * Set by showMenu to mSortDevicesType and read by position. This field hides the activity
         * field of the same name.
         */
        private List<Short> mSleepHelperDevicesType;

        public void setData(List<Short> mSleepHelperDevicesType) {
            this.mSleepHelperDevicesType = mSleepHelperDevicesType;
        }

        class ViewHolder {
            TextView tvDeviceName;
        }

        @Override
        public int getCount() {
            // Shows no rows until setData gives a non-empty list.
            if (mSleepHelperDevicesType != null && mSleepHelperDevicesType.size() > 0) {
                return mSleepHelperDevicesType.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return mSleepHelperDevicesType.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mUserAdatperHolder = null;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs once for each
            // row view created.
            if (convertView == null) {
                mUserAdatperHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.view_show_clocklist_helper_item, null);
                mUserAdatperHolder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_clocklist_helper_item);
                convertView.setTag(mUserAdatperHolder);
            } else {
                mUserAdatperHolder = (ViewHolder) convertView.getTag();
            }
            final short deviceType = mSleepHelperDevicesType.get(position);
            mUserAdatperHolder.tvDeviceName.setText(SleepUtil.getProductName(deviceType));
            return convertView;
        }
    }

    /**
     * The footer add button is added only when at least one sleep-helper device type exists.
     * mSleepHelperDevicesType must already be loaded, as initData does.
     */
    private void addFooterView(MedicaSwipMenuListView mList) {
        if (mList != null && mSleepHelperDevicesType.size() > 0) {
            View sigleButton = View.inflate(this, R.layout.view_single_button, null);
            Button btnAddClock = (Button) sigleButton.findViewById(R.id.btn_add_clock);
            btnAddClock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addClock();
                }
            });
            mList.addFooterView(sigleButton);
        }
    }

    /**
     * 部分设备需要连接蓝牙才能进行闹钟设置
     *
     * @return
     */
    private boolean needBle(short deviceType) {
        // Example: type 24 with Bluetooth off makes shouldIntercept return true, and lifting a
        // finger on its switch opens the Bluetooth enable prompt.
        return deviceType == 24 || deviceType == 11;
    }

    // 是否需要访问网络的设备
    private boolean needNetWork(short deviceType) {
        return deviceType == 2 || deviceType == 12 || deviceType == 23;
    }

    // 是否需要连接同一个wifi的设备
    private boolean needSameWifi(short deviceType) {
        // Same types as needWifi, 12 and 23, which then go through the Nox2WManager SSID check
        // before a toggle.
        return needWifi(deviceType);
    }

    private short sleepHelpDeviceType;

    // 是否需要连接wifi
    private boolean needWifi(short deviceType) {
        // On mobile data these types make shouldIntercept return true, and the intercepted switch
        // shows a no-Wi-Fi tip or the connect-fail dialog.
        return deviceType == 23 || deviceType == 12;
    }

    /**
     * 更新添加闹钟按钮
     */
    private void updateAddAlarmButton() {
    }

    /**
     * Shows the loading before the background fetch and hides it afterwards unless the activity is
     * gone. On success it repeats the setup of initData and initView on fresh data, then passes
     * the filtered alarms to the central manager's alarmReset.
     */
    private class GetClockTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onPostExecute(Boolean isOK) {
            super.onPostExecute(isOK);
            // The task can end after the activity closes, and then no views are touched.
            if (!ActivityUtil.isActivityAlive(ClockListActivity.this)) {
                return;
            }

            hideLoading();

            // On false the screen keeps the list it showed before.
            if (isOK) {
                mAlarms = SceneUtils.getAllAlarms();
                mSleepHelperDevicesType = SceneUtils.getAllSleepHelperDeviceTypes();
                removePhoneAlarmIfNeed();
                // 处理单次闹钟逻辑
                checkInvalidOnceAlarm();
                // 过滤闹钟列表
                filterAlarm();

                // A new adapter is built because ClockAdapter copies mAlarms; notifyDataSetChanged
                // on the old one would not show the new alarms.
                mAlarmAdapter = new ClockAdapter(mAlarms);
                mList.setAdapter(mAlarmAdapter);
                updateAddAlarmButton();
                if ((mAlarms != null && mAlarms.size() > 0)) {
                    setRightIconText();
                    rlNoAlarm.setVisibility(View.GONE);
                    mList.setVisibility(View.VISIBLE);
                } else {
                    mHeadView.setRightImgVisible(false);
                    rlNoAlarm.setVisibility(View.VISIBLE);
                    mList.setVisibility(View.GONE);
                    alarmSizeZero();
                }
                // 设置编辑图标
                editeIcon();
                // 重置闹钟到本地
                SceneUtils.getCenteralManager(mContext, 100).alarmReset(mAlarms);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs off the UI thread; its result only decides whether onPostExecute reloads from
            // SceneUtils.
            return SceneUtils.getClockInfos();
        }
    }

    /**
     * 闹钟列表适配器
     *
     */
    class ClockAdapter extends BaseAdapter {
        /**
         * Holds a row's child views. getView sets every one of them on each bind, so recycled rows
         * carry no state from the alarm they showed before.
         */
        class ViewHolder {
            TextView tvTime;
            TextView tvSelected;
            TextView tvApm;
            ImageView tvDeviceTypeName;
            TextView tvSmartMark;
            SlipButton sbEnable;

            ImageView ivDeleteView;
        }

        /**
         * The adapter's own copy of the list. Later changes to mAlarms appear only when a new
         * ClockAdapter is built, as the refresh paths do.
         */
        private List<SceneAlarmClock> list;
        private LayoutInflater inflater;

        ClockAdapter(List<SceneAlarmClock> list) {
            LogUtil.eThrowable(TAG, "ClockAdapter============== list.size:" + list.size());
            for (int i = 0; i < list.size(); i++) {
                LogUtil.e(TAG, "================ clock:" + list.get(i));
            }
            inflater = LayoutInflater.from(mContext);
            this.list = new ArrayList<SceneAlarmClock>();
            this.list.addAll(list);
        }

        @Override
        public int getCount() {
            // The copy made in the constructor is never null, so this is just its size.
            return list == null ? 0 : list.size();
        }

        @Override
        public SceneAlarmClock getItem(int position) {
            // Returns null only for an empty list; a position past the end still throws.
            return getCount() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows fall into two states: in edit mode a delete icon replaces the switch; otherwise the
         * switch either acts or, when shouldIntercept says so, shows tips.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_clock_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tvApm = (TextView) convertView.findViewById(R.id.time_unit);
                viewHolder.tvSelected = (TextView) convertView.findViewById(R.id.tv_selected);
                viewHolder.tvDeviceTypeName = (ImageView) convertView.findViewById(R.id.iv_device_type);
                viewHolder.tvSmartMark = (TextView) convertView.findViewById(R.id.tv_smartclock_mark);
                viewHolder.sbEnable = (SlipButton) convertView.findViewById(R.id.sb_switch);
                viewHolder.ivDeleteView = (ImageView) convertView.findViewById(R.id.iv_delete);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 设置是否可编辑状态
            viewHolder.ivDeleteView.setVisibility(deleteEditStatus ? View.VISIBLE : View.GONE);
            // Both visibilities are set on every bind, so a recycled row follows the current edit
            // mode.
            viewHolder.sbEnable.setVisibility(deleteEditStatus ? View.GONE : View.VISIBLE);

            // The clock is captured as final for the listeners below, which act on this row's
            // alarm object, shared with mAlarms.
            final SceneAlarmClock clock = getItem(position);
            // Row 0 as the phone alarm gets a disabled delete icon; other (recycled) rows get the
            // normal one back.
            if (position == 0 && clock.deviceType == -1) {
                viewHolder.ivDeleteView.setImageResource(R.drawable.device_btn_editalbum_subtract_dis);
                viewHolder.ivDeleteView.setClickable(false);
            } else {
                viewHolder.ivDeleteView.setImageResource(R.drawable.scenes_alarm_delete);
                viewHolder.ivDeleteView.setClickable(true);
            }
            // The icon only opens this row's swipe menu, whose item then runs onMenuItemClick; on
            // a phone alarm in row 0 the tap does nothing.
            viewHolder.ivDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0 && clock.deviceType == -1) {
                    } else {
                        mList.smoothOpenMenu(position);
                    }
                }
            });

            LogUtil.log(TAG + " hour24:" + clock.startHour + "," + "houer12:" + TimeUtill.getHour12(clock.startHour));
            // The AM/PM label is hidden in 24-hour mode and shown otherwise, so a recycled row
            // never keeps the other mode's label.
            if (TimeUtill.HourIs24()) {
                viewHolder.tvTime.setText(StringUtil.DF_2.format(clock.startHour) + ":" + StringUtil.DF_2.format(clock.startMinute));
                viewHolder.tvApm.setVisibility(View.GONE);
            } else {
                int houer12 = TimeUtill.getHour12(clock.startHour);
                viewHolder.tvTime.setText(houer12 + ":" + StringUtil.DF_2.format(clock.startMinute));
                viewHolder.tvApm.setVisibility(View.VISIBLE);
                if (TimeUtill.isAM(clock.startHour, clock.startMinute)) {
                    viewHolder.tvApm.setText(R.string.am);
                } else {
                    viewHolder.tvApm.setText(R.string.pm);
                }
            }

            viewHolder.tvSelected.setText(clock.getSelectDay(mContext));
            // 手机闹钟固定显示每天
            if (clock.deviceType == -1) {
                viewHolder.tvSelected.setText(getString(R.string.evertyday));
            }

            // Visibility is set in both branches so a recycled row does not keep another alarm's
            // smart mark.
            if (clock.smartFlag == 1) {
                viewHolder.tvSmartMark.setVisibility(View.VISIBLE);
                viewHolder.tvSmartMark.setText(getString(R.string.smart_clock1));
            } else {
                viewHolder.tvSmartMark.setVisibility(View.GONE);
            }
            // The device icon is chosen from the alarm's type, with -1 for the phone alarm.
            viewHolder.tvDeviceTypeName.setImageResource(SleepUtil.getClockDeviceIcon(clock.deviceType));

            // 条件不满足时拦截开关操作并给出提示
            if (shouldIntercept(clock)) {
                // A recycled switch drops the change listener of an earlier binding.
                viewHolder.sbEnable.SetOnChangedListener(null);
                // The touch listener returns true for every event, so the switch never toggles. On
                // finger lift it shows a tip for each condition that fails, and more than one can
                // show.
                viewHolder.sbEnable.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            if (!NetUtils.isNetworkConnected(ClockListActivity.this)) {
                                DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
                            }
                            // On mobile data for a Wi-Fi type, Wi-Fi being off leads to the
                            // no-Wi-Fi tip and Wi-Fi being on to the connect-fail dialog.
                            if (NetUtils.getNetworkType(ClockListActivity.this) == NetUtils.NetworkType.NETTYPE_MOBILE && needWifi(clock.deviceType)) {
                                WifiManager localWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                boolean wifiEnable = localWifiManager.isWifiEnabled();
                                // 如果是没有wifi的状态需要提醒
                                if (!wifiEnable) {
                                    DialogUtil.showNoWifiTips(mContext);
                                } else {
                                    // 之前具备条件,但是设备已经不在可用
                                    DialogUtil.showConnectFailDialg(clock.deviceType, mContext);
                                }
                            }
                            // Asks the system to turn Bluetooth on; the result returns to
                            // onActivityResult under 2457.
                            if (!BluetoothUtil.isBluetoothEnabled() && needBle(clock.deviceType)) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, 2457);
                            }
                        }
                        return true;
                    }
                });
                // Each bind closes any open swipe menu, including binds caused by
                // notifyDataSetChanged.
                mList.smoothCloseMenu();
            } else {
                // A recycled switch drops the intercepting touch listener of an earlier binding.
                viewHolder.sbEnable.setOnTouchListener(null);
                // Handles a real toggle: it saves the old state, sends the change to the device or
                // connects first, and leaves the rollback to mCallback or editAlarmFail.
                viewHolder.sbEnable.SetOnChangedListener(new SlipButton.OnCheckChangedListener() {
                    @Override
                    public void onCheckChanged(SlipButton CheckBox, boolean isCheck) {
                        // 如果是网络设备,检查是否在同一wifi
                        if (needSameWifi(clock.deviceType)) {
                            byte switchFlag = isCheck ? (byte) 1 : (byte) 0;
                            // The SSID check runs only when the requested state differs from the
                            // stored isOpen. When it returns true the redraw puts the switch back
                            // and nothing is sent.
                            if (switchFlag != (clock.isOpen == 1 ? 1 : 0)) {
                                // 检查网络连接
                                if (Nox2WManager.checkNoxWSsid(ClockListActivity.this, clock.deviceType)) {
                                    // 还原原始数据
                                    notifyDataSetChanged();
                                    hideLoading();
                                    return;
                                }
                            }
                        }

                        // Example: turning an off alarm on gives isOpen 1. mIsOpen keeps 0, so a
                        // later failure restores 0.
                        byte isOpen = isCheck ? (byte) 1 : (byte) 0;
                        // 备份下老数据,以便回退
                        mIsOpen = clock.isOpen;
                        // Only a state that differs from isOpen sends anything; an unchanged value
                        // returns without a device call.
                        if (clock.isOpen != isOpen) {
                            // 赋新值,切换开关
                            clock.isOpen = isOpen;
                            // 更新当前操作闹钟
                            mCurrentAlarmClock = clock;
                            // mCurrentAlarmClock must be set before this, because mCallback and
                            // EditAlarmHttp read it when the answer arrives.
                            initAlarmManager(SceneUtils.getDevice(mCurrentAlarmClock.getDeviceType()));
                            // Shown first: the phone answers within alarmUpdate, and a loading
                            // shown after its answer would never close.
                            showLoading();
                            // mIAlarmManager can be null if getManager returns null, and the
                            // switch is then rolled back.
                            if (mIAlarmManager == null) {
                                editAlarmFail();
                                return;
                            }
                            // When disconnected, the update waits in onStateChange until the
                            // device connects, and is rolled back if it disconnects instead.
                            if (mIAlarmManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                                mIAlarmManager.alarmUpdate(clock);
                            } else {
                                mIAlarmManager.connectDevice();
                                // 连接成功后再更新闹钟
                                mConnectedUpdateAlarm = true;
                            }
                        }
                    }
                });
                mList.smoothCloseMenu();
            }
            // Runs on every bind, so a recycled switch shows this alarm's isOpen, including a
            // value rolled back by editAlarmFail.
            viewHolder.sbEnable.setChecked(clock.isOpen == 1);

            return convertView;
        }
    }

    /**
     * 批量更新过期的单次闹钟到服务器
     */
    private class UpdateClocksTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Expired one-time alarms already switched off in mAlarms by checkInvalidOnceAlarm.
         */
        private ArrayList<SceneAlarmClock> alarmclocks;

        public UpdateClocksTask(ArrayList<SceneAlarmClock> alarmclocks) {
            this.alarmclocks = alarmclocks;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // One map is reused for every alarm. Each round sets all the same keys again, so no
            // value carries over from one alarm to the next.
            HashMap<String, Object> params = new HashMap<String, Object>();
            for (SceneAlarmClock clock : alarmclocks) {
                params.put("seqid", clock.getSeqid());
                params.put("sceneId", 100);
                params.put("deviceId", clock.getDeviceId());
                params.put("deviceType", clock.getDeviceType());
                params.put("hour", clock.getHour());
                params.put("minute", clock.getMinute());
                params.put("weekday", clock.getWeekday());
                params.put("cycle", clock.getCycle());
                params.put("lazy", clock.getLazy());
                params.put("volum", clock.getVolum());
                params.put("lightIntensity", clock.getLightIntensity());
                params.put("oscillatorFlag", clock.getOscillatorFlag());
                params.put("musicSeqid", clock.getMusicSeqid());
                params.put("isOpen", clock.getIsOpen());
                params.put("smartFlag", clock.getSmartFlag());
                params.put("smartOffset", clock.getSmartOffset());
                // Posts one update per alarm from the background thread. The response is not read,
                // so a failure leaves the server copy open.
                NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_UPDATE, params);
            }
            // The result is ignored, and onPostExecute does nothing beyond the super call.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 将编辑后的闹钟保存到服务器
     */
    private class EditAlarmHttp extends AsyncTask<Void, Void, Boolean> {
        /**
         * Saves mCurrentAlarmClock to the server after the device accepted the change; a failure
         * rolls the switch back through editAlarmFail.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onPostExecute(Boolean isOK) {
            super.onPostExecute(isOK);

            // Runs without an activity-alive check, unlike GetClockTask.
            hideLoading();
            if (isOK) {
                DialogUtil.showTips(ClockListActivity.this, getString(R.string.save_data_success));

                AlarmUtils.alarmInitLocal(User.getSceneConfigAlarmArrayList());

                // 移除不需要显示手机闹钟
                filterAlarm();
                // A new adapter shows the refiltered list, since ClockAdapter copies it.
                mAlarmAdapter = new ClockAdapter(mAlarms);
                mList.setAdapter(mAlarmAdapter);

                LogUtil.e(TAG, "保存闹钟：" + mSleepSceneHelperType + "===noticeTips==" + noticeTips);
                // Same once-per-instance phone-alarm tip as the local-save branch in mCallback.
                if (mSleepSceneHelperType == -1
                ) {
                    if (!noticeTips) {
                        noticeTips = true;
                        PhoneEditClockActivity.showTips(ClockListActivity.this);
                    }
                }
            } else {
                editAlarmFail();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Unlike UpdateClocksTask, this save also sends musicFrom.
            params.put("musicFrom", mCurrentAlarmClock.musicFrom.value);
            params.put("seqid", mCurrentAlarmClock.getSeqid());
            params.put("sceneId", 100);
            params.put("deviceId", mCurrentAlarmClock.getDeviceId());
            params.put("deviceType", mCurrentAlarmClock.getDeviceType());
            params.put("hour", mCurrentAlarmClock.getHour());
            params.put("minute", mCurrentAlarmClock.getMinute());
            params.put("weekday", mCurrentAlarmClock.getWeekday());
            params.put("cycle", mCurrentAlarmClock.getCycle());
            params.put("lazy", mCurrentAlarmClock.getLazy());
            params.put("volum", mCurrentAlarmClock.getVolum());
            params.put("lightIntensity", mCurrentAlarmClock.getLightIntensity());
            params.put("oscillatorFlag", mCurrentAlarmClock.getOscillatorFlag());
            params.put("musicSeqid", mCurrentAlarmClock.getMusicSeqid());
            params.put("isOpen", mCurrentAlarmClock.getIsOpen());
            params.put("smartFlag", mCurrentAlarmClock.getSmartFlag());
            params.put("smartOffset", mCurrentAlarmClock.getSmartOffset());
            // An empty response or JSON that fails to parse counts as failure.
            String result = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_UPDATE, params);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // optInt returns 0 when status is missing, so a JSON object without status
                    // also counts as success.
                    int status = object.optInt("status");
                    if (status == 0) {
                        // 成功更新
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 更新失败
            return false;
        }
    }

    private class DeleteAlarmHttp extends AsyncTask<Void, Void, Boolean> {
        /**
         * Copied from the alarm at construction, so the request uses the seqid the alarm had when
         * the task was made.
         */
        private long seqid;
        private SceneAlarmClock mSceneAlarmClock;
        private boolean onlyHttp;

        /**
         * With onlyHttp true, a confirmed delete does nothing more on screen. With false, the list
         * is updated and reloaded, as the 5003 branch asks for.
         */
        public DeleteAlarmHttp(SceneAlarmClock mSceneAlarmClock, boolean onlyHttp) {
            this.mSceneAlarmClock = mSceneAlarmClock;
            seqid = mSceneAlarmClock.seqid;
            this.onlyHttp = onlyHttp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean isOK) {
            super.onPostExecute(isOK);

            // Failure closes the loading and shows a network tip, whatever onlyHttp is.
            if (isOK) {
                // Success clears the alarm's one-time tag, removes deleteData from mAlarms,
                // updates the empty state and the edit icon, then reloads with GetClockTask.
                if (!onlyHttp) {
                    hideLoading();
                    // 清理与单次相关的标记
                    mSceneAlarmClock.clearOnceAlarmTodayTag(mSp);
                    // 结果拿到了进行删除
                    if (deleteData != null) {
                        mAlarms.remove(deleteData);
                    }
                    // Only the empty case rebuilds the adapter right away; otherwise the rows are
                    // refreshed by the GetClockTask started below.
                    if (mAlarms.size() == 0) {
                        mAlarmAdapter = new ClockAdapter(mAlarms);
                        mList.setAdapter(mAlarmAdapter);
                        rlNoAlarm.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                        alarmSizeZero();
                    } else {
                        rlNoAlarm.setVisibility(View.GONE);
                        mList.setVisibility(View.VISIBLE);
                    }
                    // 设置编辑图标
                    editeIcon();
                    // The reload refetches, filters and rebuilds the list, so the adapter's copy
                    // drops the deleted alarm.
                    new GetClockTask().execute();
                }
            } else {
                hideLoading();
                DialogUtil.showTips(ClockListActivity.this, getString(R.string.net_failed_try_layter));
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("seqid", seqid);
            // Runs off the UI thread; only the seqid is sent.
            String result = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_DEL, params);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // optInt returns 0 when status is missing, so such a response also counts as a
                    // successful delete.
                    int status = object.optInt("status");
                    // 成功删除
                    if (status == 0) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 删除失败
            return false;
        }
    }
}
