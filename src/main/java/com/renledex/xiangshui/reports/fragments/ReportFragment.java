/*
 * Shows sleep reports in a pager that can switch between day (type 1), week (2) and month (3)
 * views. Each switch reads data on a new thread and posts it to `handler`, which builds a new
 * adapter and picks the opening page. Selecting a page then updates the date label and the arrows,
 * and tells that page's fragment to load. The day pager ends with an extra sync page. Syncing goes
 * through a CentralManager: syncData checks the devices, downloadHistory connects or starts the
 * download, and mHandler reacts to connection, progress and failure messages. isSyncingData blocks
 * a second sync until one of those outcomes clears it.
 */
package com.renledex.xiangshui.reports.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.interfs.IReportData;
import com.renledex.xiangshui.common.server.WeekServer;
import com.renledex.xiangshui.common.views.CustomViewPager;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.manager.RestonManager;
import com.renledex.xiangshui.devicemanager.manager.SleepDotManager;
import com.renledex.xiangshui.reports.view.DateDialog;
import com.renledex.xiangshui.reports.view.ReportTypeDialog;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.GuideDialogUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportFragment extends BaseFragment implements IReportData {

    @InjectView(R.id.header)
    RelativeLayout headerView;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.iv_sys_data)
    ImageView ivSysData;
    @InjectView(R.id.iv_calendar)
    ImageView ivCalendar;
    @InjectView(R.id.iv_pre)
    ImageView ivPre;
    @InjectView(R.id.tv_date)
    TextView tvDate;
    @InjectView(R.id.iv_next)
    ImageView ivNext;
    @InjectView(R.id.viewpage)
    CustomViewPager viewPager;

    /**
     * Current report type: 1 day, 2 week, 3 month, -1 none yet. A value set before the view exists
     * is consumed by initUI.
     */
    private int reportType = -1;
    private ReportTypeDialog reportTypeDialog;
    /**
     * Picks from the type dialog go to changeReport, which does nothing when the picked type
     * equals the current one.
     */
    private ReportTypeDialog.ReportTypeChangedListener reportTypeChangedListener = new ReportTypeDialog.ReportTypeChangedListener() {
        @Override
        public void onTypeChanged(int type) {
            changeReport(type);
        }
    };

    /**
     * Puts back the dropdown arrow that onClick swaps for the dropup arrow when the type dialog
     * opens.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.report_nav_btn_dropdown);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    drawable, null);
        }
    };

    private DateDialog dateDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_reports, null);
        // Injection must come before initUI, because changeReport writes to tvTitle, ivCalendar
        // and ivSysData.
        ButterKnife.inject(this, v);
        initUI();
        return v;
    }

    @Override
    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }

    /**
     * 初始化报告类型，未设置时默认显示日报告
     */
    private void initUI() {
        // Example: setCurrentType(2) gives initType 2 and resets reportType to -1, so
        // changeReport(2) sees a change and loads week data. Without the reset, changeReport(2)
        // would return at once and load nothing. With no preset type, the day report is used.
        int initType = reportType;
        if (initType == -1) {
            initType = 1;
        } else {
            reportType = -1;
        }
        changeReport(initType);
    }

    private int starttime;

    @Override
    @OnClick({R.id.tv_title, R.id.iv_sys_data, R.id.iv_calendar, R.id.iv_pre, R.id.iv_next})
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog is built once and kept, so its top position is measured only on the first
            // tap.
            case R.id.tv_title:
                Drawable drawable = getResources().getDrawable(
                        R.drawable.report_nav_btn_dropup);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        drawable, null);
                if (reportTypeDialog == null) {
                    int top[] = new int[2];
                    headerView.getLocationInWindow(top);
                    // The dialog top is the header's bottom edge in window coordinates. For
                    // example, a header at y 50 with height 120 gives 170.
                    int topY = top[1] + headerView.getHeight();
                    reportTypeDialog = new ReportTypeDialog(getActivity(), topY);
                    reportTypeDialog.setReportTypeChangedListener(reportTypeChangedListener);
                    reportTypeDialog.setOnDismissListener(dismissListener);
                }
                reportTypeDialog.show(reportType);
                break;
            case R.id.iv_sys_data:
                // A sync started from the title bar passes no callback, so syncError reports
                // nothing for it.
                syncData(null);
                break;
            case R.id.iv_calendar:
                int options[] = new int[2];
                // A new date dialog is made on every tap. It is placed at the pager's top and
                // opened on the day currently shown; curVisibleReportStarttime stays 0 until a day
                // report page is selected.
                viewPager.getLocationInWindow(options);
                dateDialog = new DateDialog(getActivity(), options[1], curVisibleReportStarttime);
                dateDialog.setDateSelectListener(dateSelectListener);
                dateDialog.show();
                break;
            case R.id.iv_pre:
                LogUtil.log(TAG + " pre----------");
                if (adapter != null) {
                    // Moves one page back, but stays put on page 0.
                    int index = viewPager.getCurrentItem();
                    int pre = index - 1;
                    if (pre >= 0) {
                        viewPager.setCurrentItem(pre, true);
                    }
                }
                break;
            case R.id.iv_next:
                LogUtil.log(TAG + " next----------");
                if (adapter != null) {
                    // Moves one page forward, up to count-1. In the day pager, that last page is
                    // the sync page.
                    final int count = adapter.getCount();
                    int index = viewPager.getCurrentItem();
                    int next = index + 1;
                    if (next < count) {
                        viewPager.setCurrentItem(next, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set for each sync. When it is null, syncError does nothing.
     */
    private SyncReportFragment.SyncCallback mSyncCallback;

    /**
     * Starts a download of history from the device, unless one is already running. The manager is
     * fetched and mCallback registered before the device checks, so registration happens even when
     * a check below ends the sync.
     */
    protected void syncData(SyncReportFragment.SyncCallback callback) {
        if (isSyncingData) {
            //数据正在同步
            return;
        }
        mSyncCallback = callback;
        mManager = SceneUtils.getCenteralManager(mActivity, 100);
        mManager.registCallBack(mCallback, MainActivity.class.getSimpleName());
        isSyncingData = true;
        if (mManager.getMonitorManager() == null) {
            //需要先绑定监测设备
            DialogUtil.showTips(mActivity, R.string.to_choose_monitor_device_first);
            // Every early return clears isSyncingData, so the next tap can try again.
            isSyncingData = false;
            return;
        }
        // Only the case where the phone is the aid device and the monitor is a Bluetooth device
        // needs Bluetooth to be on here.
        if (mManager.getSleepAidManager() instanceof AppManager && mManager.getMonitorManager() instanceof BleManager) {
            //移动设备作为辅助设备
            if (!BluetoothUtil.isBluetoothEnabled()) {
                final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Asks the system to turn Bluetooth on and ends this attempt without downloading.
                startActivityForResult(intent, 2457);
                isSyncingData = false;
                return;
            }
        }
        // If a scene is running, nothing is downloaded unless the user confirms; the question has
        // no other answer, so isSyncingData stays true until the download ends.
        if (GlobalInfo.getSceneStatus()) {
            //场景正在运行，询问用户是否继续同步
            DialogBean dialogBean = new DialogBean();
            dialogBean.setContent(getString(R.string.sleep_scene_is_running_sync_history));
            DialogUtil.showAlertDialog(getActivity(), dialogBean, new DialogUtil.AlertDialogListener() {
                @Override
                public void onConfirm() {
                    downloadHistory();
                }
            });
        } else {
            downloadHistory();
        }
    }

    /**
     * Null until the first syncData call, so onResume and onPause check it before using it.
     */
    CentralManager mManager;
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager iDeviceManager, String macAddress, CONNECTION_STATE state) {
            BaseActivity aliverActivity = (BaseActivity) getActivity();
            if (!isAdded() || !ActivityUtil.isActivityAlive(aliverActivity)) {
                return;
            }
            // Connection events arriving outside a sync are ignored. Work is posted to mHandler
            // rather than done in this callback.
            if (!isSyncingData) {
                return;
            }
            switch (state) {
                case CONNECTED:
                    mHandler.sendEmptyMessage(MSG_WHAT_START_DOWNLOAD);
                    break;
                case DISCONNECT:
                    mHandler.sendEmptyMessage(MSG_WHAT_DISCONNECTED);
                    break;
            }
        }

        @Override
        public void onDataCallback(CallbackData callbackData) {
            // Only checks that the fragment is attached; data callbacks are not used.
            BaseActivity aliverActivity = (BaseActivity) getActivity();
            if (!isAdded() || !ActivityUtil.isActivityAlive(aliverActivity)) {
                return;
            }
        }
    };

    /**
     * Set by syncData. Cleared by the early returns, by a missing network in downloadHistory, by
     * disconnect, by the final progress message, by the failure message (what 100), and by the
     * day-data result handler.
     */
    private boolean isSyncingData;
    /**
     * These ids must differ from 0 and 100, which are the progress and failure message codes
     * handled by the same handler.
     */
    private static final int MSG_WHAT_START_DOWNLOAD = 71000;
    private static final int MSG_WHAT_DISCONNECTED = 71001;
    /**
     * Receives both this fragment's own sync messages and the messages from downHistory, since
     * this handler is passed to it. arg1/arg2 of what 0 hold progress; what 100 means failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity aliverActivity = (BaseActivity) getActivity();
            if (!isAdded() || !ActivityUtil.isActivityAlive(aliverActivity)) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_START_DOWNLOAD:
                    // The download range runs from the stored date for this user to now, in Unix
                    // seconds.
                    int sleepHelpMaxDate = new SleepDataRemarkDao().getSleepData(GlobalInfo.user.getUserId());
                    int date = (int) (System.currentTimeMillis() / 1000);
                    if (mManager.getSleepAidManager() instanceof NoxManager || mManager.getAlarmManager() instanceof NoxManager) {
                        //开始同步数据
                        final NoxManager mangaer = (NoxManager) ((mManager.getSleepAidManager() instanceof NoxManager) ? mManager.getSleepAidManager() : mManager.getAlarmManager());
                        mangaer.downHistory(sleepHelpMaxDate, date, mHandler, NoxManager.HistoryUpdateStatus.STATUS_FINISH);
                    } else {
                        mManager.downHistory(sleepHelpMaxDate, date, mHandler);
                    }
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1,
                            StatisticsLog.getCurrentPlayTime(), 10, StatisticsLog.getSleepHelpDeviceType(),
                            getString(R.string.synchronize_report_start));
                    LogUtil.logE(TAG + "同步报告开始");
                    break;
                case MSG_WHAT_DISCONNECTED:
                    hideLoading();
                    isSyncingData = false;
                    // The failure dialog names the sleep-aid device when a Nox is present,
                    // otherwise the monitor device.
                    short devName = SceneUtils.hasNox() ? SceneUtils.getSleepHelpDeviceType(100) : SceneUtils.getMonitorDeviceType(100);
                    DialogUtil.showConnectFailDialg(devName, mActivity);
                    break;
                case 0:
                    int cnt = msg.arg1;
                    int sum = msg.arg2;
                    LogUtil.logTemp(TAG + "同步报告:" + cnt + "---总数：" + sum);
                    // Progress is final once cnt reaches sum. Example: cnt 3, sum 5 only logs,
                    // while cnt 5, sum 5 ends the sync and reloads day data. A sum of 0 means
                    // nothing new. A sum of 65535 is treated as an error and shown with the
                    // non_no_report description.
                    if (cnt >= sum) {
                        hideLoading();
                        isSyncingData = false;
                        if (sum == 65535) {
                            String desc = SleepUtil.getDescUrl("non_no_report");
                            syncError(desc);
                        } else if (sum == 0) {
                            //无新数据
                            DialogUtil.showTips(mActivity, R.string.no_new_report);
                            StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1,
                                    StatisticsLog.getCurrentPlayTime(), 10, StatisticsLog.getSleepHelpDeviceType(),
                                    getString(R.string.no_report9));
                        } else {
                            // Reloading day data rebuilds the adapter. The result handler then
                            // hides the loading view and clears isSyncingData again.
                            findDayData(SleepaceApplication.getInstance().getCurrentUserMemberID());
                            StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1,
                                    StatisticsLog.getCurrentPlayTime(), 10, StatisticsLog.getSleepHelpDeviceType(),
                                    getString(R.string.synchronize_report_success));
                            LogUtil.logTemp(TAG + "同步报告成功，去查找数据:" + sum);
                        }
                    }
                    break;
                // Download failure: records it, ends the sync, shows the no-new-report tip, and
                // passes a help description chosen by monitor type to syncError.
                case 100:
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1,
                            StatisticsLog.getCurrentPlayTime(), 10, StatisticsLog.getSleepHelpDeviceType(),
                            getString(R.string.synchronize_report_fail));
                    hideLoading();
                    isSyncingData = false;
                    LogUtil.logE(TAG + "同步报告出错");
                    DialogUtil.showTips(mActivity, R.string.no_new_report);
                    String descUrl = null;
                    if (mManager.getMonitorManager() instanceof SleepDotManager) {
                        // For a SleepDot monitor, device type 16 selects the second description
                        // and any other type keeps the first. For other monitor kinds the URL can
                        // stay null, and it is passed on as null.
                        descUrl = SleepUtil.getDescUrl("sleepdot_no_report");
                        if (mManager.getDeviceType() == 10) {
                            descUrl = SleepUtil.getDescUrl("sleepdot_no_report");
                        } else if (mManager.getDeviceType() == 16) {
                            descUrl = SleepUtil.getDescUrl("sleepdot2_no_report");
                        }
                    } else if (mManager.getMonitorManager() instanceof RestonManager) {
                        if (SceneUtils.hasRestOn()) {
                            descUrl = SleepUtil.getDescUrl("reston_no_report");
                        } else {
                            descUrl = SleepUtil.getDescUrl("pillow_no_report");
                        }

                    } else if (mManager.getMonitorManager() instanceof AppManager) {
                        descUrl = SleepUtil.getDescUrl("app_no_report");
                    }
                    syncError(descUrl);
                    break;
            }
        }
    };

    /**
     * Reaches a callback only for syncs started with one, such as from the sync page; a null url
     * is passed through as is.
     */
    private void syncError(String url) {
        if (mSyncCallback == null) {
            return;
        }
        mSyncCallback.onSyncError(url);
    }

    /**
     * Either posts the start message right away if the device is already connected, or asks it to
     * connect. In that case mCallback's CONNECTED event posts the start message later. The loading
     * view is shown in both cases.
     */
    private void downloadHistory() {
        if (mManager.getSleepAidManager() instanceof NoxManager || mManager.getAlarmManager() instanceof NoxManager) {
            // Nox syncs also need a network. Without one, the sync ends here before the loading
            // view is shown.
            if (!NetUtils.isNetWork(mActivity)) {
                isSyncingData = false;
                StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1,
                        StatisticsLog.getCurrentPlayTime(), 10, StatisticsLog.getSleepHelpDeviceType(),
                        getString(R.string.synchronize_report_fail2));
                return;
            }
            //开始同步Nox数据
            final NoxManager mangaer = (NoxManager) ((mManager.getSleepAidManager() instanceof NoxManager) ? mManager.getSleepAidManager() : mManager.getAlarmManager());
            if (mangaer.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                mHandler.sendEmptyMessage(MSG_WHAT_START_DOWNLOAD);
            } else {
                mangaer.connectDevice();
            }
        } else {
            if (mManager.getMonitorManager().isConnected()) {
                mHandler.sendEmptyMessage(MSG_WHAT_START_DOWNLOAD);
            } else {
                mManager.getMonitorManager().connectDevice();
            }
        }
        showLoading();
    }

    /**
     * Example with 4 pages: at index 0 the previous arrow is hidden and next is shown; at index 3
     * next is hidden. With 1 page the previous arrow is left as it was, and next is hidden because
     * 0 >= 0.
     */
    private void updatePreNextIcon(int current, int total) {
        if (total > 1) {
            if (current <= 0) {
                ivPre.setVisibility(View.INVISIBLE);
            } else {
                ivPre.setVisibility(View.VISIBLE);
            }
        }

        if (current >= total - 1) {
            ivNext.setVisibility(View.INVISIBLE);
        } else if (current < total) {
            ivNext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeReport(int type) {
        if (reportType != type) {
            reportType = type;
            switch (type) {
                case 1:
                    tvTitle.setText(R.string.ReportDayTitle);
                    ivCalendar.setVisibility(View.VISIBLE);
                    ivSysData.setVisibility(View.VISIBLE);
                    findDayData(SleepaceApplication.getInstance().getCurrentUserMemberID());
                    break;
                case 2:
                    // Clears any requested day start time, so a later switch back to the day view
                    // opens on the newest summary.
                    starttime = 0;
                    tvTitle.setText(R.string.ReportWeekTitle);
                    // Calendar jump and manual sync are only offered in the day view.
                    ivCalendar.setVisibility(View.GONE);
                    ivSysData.setVisibility(View.GONE);
                    findWeekOrMonthData(SleepaceApplication.getInstance().getCurrentUserMemberID(), true);
                    break;
                case 3:
                    starttime = 0;
                    tvTitle.setText(R.string.ReportMonthTitle);
                    ivCalendar.setVisibility(View.GONE);
                    ivSysData.setVisibility(View.GONE);
                    findWeekOrMonthData(SleepaceApplication.getInstance().getCurrentUserMemberID(), false);
                    break;
            }
        }
    }

    @Override
    public void setReportDate(int startTime, float timezone) {
        LogUtil.log(TAG + " setReportDate type:" + reportType + ",zone:" + timezone + "," + "reportTitleTime:" + startTime + ",date:" + StringUtil.DATE_FORMAT.format(new Date((long)startTime*1000)));
        if (reportType == 1) {
            // A start time equal to this fixed value shows the demo_data string instead of a date.
            if (startTime == 973955349) {
                tvDate.setText(R.string.demo_data);
            } else {
                // The day date is shifted back 21600 seconds (6 hours). This undoes the 6*60*60
                // that onPageSelected adds to the current time for the sync page.
                startTime -= 21600;
                tvDate.setText(TimeUtill.getDayDate(startTime, timezone));
            }
        } else if (reportType == 2) {
            Calendar demoCalendar = TimeUtill.getCalendar(-100.0F);
            demoCalendar.clear();
            demoCalendar.setTimeInMillis(973955349000L);
            // Example: a week value of 201712 gives 201712/100 = 2017. The demo label is shown
            // only if that equals the year of the fixed instant set just above.
            if (demoCalendar.get(Calendar.YEAR) == (startTime/100)) {
                tvDate.setText(R.string.demo_data);
            }else {
                tvDate.setText(TimeUtill.getWeekDate(getActivity(), startTime));
            }
        } else if (reportType == 3) {
            Calendar demoCalendar = TimeUtill.getCalendar(-100.0F);
            demoCalendar.clear();
            demoCalendar.setTimeInMillis(973955349000L);
            if (demoCalendar.get(Calendar.YEAR) == (startTime/100)) {
                tvDate.setText(R.string.demo_data);
            }else {
                tvDate.setText(TimeUtill.getMonthDate(getActivity(), startTime));
            }
        }
    }

    @Override
    public int getReportType() {
        return reportType;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        LogUtil.log(TAG + " onDestroyView------------");
    }

    // 后台线程查询日报告
    private void findDayData(final int userId) {
        new Thread() {
            public void run() {
                super.run();
                SummaryDao dao = new SummaryDao();
                List<Summary> summs = dao.getAllSummary(userId, true);
                int count = summs == null ? 0 : summs.size();
                LogUtil.log(TAG + " findData memId:" + userId + ",size:" + count);
                handler.obtainMessage(1, 1, 0, summs).sendToTarget();
            }
        }.start();
    }

    // 后台线程查询周/月报告
    private void findWeekOrMonthData(final int userId, final boolean isWeek) {
        new Thread() {
            public void run() {
                super.run();
                WeekServer dao = new WeekServer();
                Object obj = dao.queryExitDataOfDate(userId, isWeek, true);
                LogUtil.log(TAG + " findWeekOrMonthData mid:" + userId + ",isweek:" + isWeek + ",obj:" + obj);
                handler.obtainMessage(1, isWeek ? 2 : 3, 0, obj).sendToTarget();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        regiseterObserver();
        if (mManager != null) {
            mManager.registCallBack(mCallback, MainActivity.class.getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mManager != null) {
            mManager.unRegistCallBack(mCallback);
        }
        unRegisterOberser();
    }


    /**
     * Declared after mHandler, so mHandler is already set when this runs, and observer changes are
     * delivered on that handler.
     */
    private SummaryObserver mSummaryObserver = new SummaryObserver(mHandler);

    private void regiseterObserver() {
    }

    private void unRegisterOberser() {
        getActivity().getContentResolver().unregisterContentObserver(mSummaryObserver);
    }

    /**
     * On a content change, reloads the data for whichever report type is current. Any other type
     * value does nothing.
     */
    private class SummaryObserver extends ContentObserver {
        public SummaryObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            switch (reportType) {
                case 1:
                    findDayData(SleepaceApplication.getInstance().getCurrentUserMemberID());
                    break;
                case 2:
                    findWeekOrMonthData(SleepaceApplication.getInstance().getCurrentUserMemberID(), true);
                    break;
                case 3:
                    findWeekOrMonthData(SleepaceApplication.getInstance().getCurrentUserMemberID(), false);
                    break;
            }
        }
    }

    /**
     * Meant to be called before the view is created. initUI then loads this type and resets the
     * field so the load is not skipped.
     */
    public void setCurrentType(int type) {
        this.reportType = type;
    }

    /**
     * Receives query results on the thread that built the fragment. It replaces the adapter, so
     * the pager is rebuilt from scratch on every load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity aliverActivity = (BaseActivity) getActivity();
            // Drops results that arrive after the activity is gone or after ButterKnife.reset has
            // nulled the views.
            if (!ActivityUtil.isActivityAlive(aliverActivity) || viewPager == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // A result for a type other than the current one is dropped. Example:
                    // switching from day to week before the day query ends gives arg1 1 against
                    // reportType 2, and nothing is changed.
                    if (msg.arg1 != reportType) {
                        break;
                    }
                    if (reportType == 1) {
                        summs = (List<Summary>) msg.obj;
                        adapter = new DayAdapter(getChildFragmentManager());
                        // Removing before adding keeps one copy of the listener even though this
                        // runs on every reload.
                        viewPager.removeOnPageChangeListener(onPageChange);
                        viewPager.addOnPageChangeListener(onPageChange);
                        viewPager.setAdapter(adapter);
                        int count = adapter.getCount();
                        // By default the pager opens on the newest summary, the one just before
                        // the sync page. Example: 3 summaries give count 4 and index 2. The loop
                        // covers only summary indexes 0..count-2, so a matching starttime picks
                        // its own page.
                        int idex = count - 2;
                        if (starttime > 0) {
                            for (int i = 0; i < count - 1; i++) {
                                Summary summ = summs.get(i);
                                if (summ.getStartTime() == starttime) {
                                    idex = i;
                                    break;
                                }
                            }
                        }
                        // With no summaries count is 1 and the default index is -1; it is clamped
                        // to 0, the sync page.
                        if (idex < 0) {
                            idex = 0;
                        }
                        viewPager.setCurrentItem(idex, true);
                        // For two or three pages opening at index 0, the listener is called
                        // directly so the date and arrows are set for that page.
                        if (count == 2 || count == 3) {
                            if (idex == 0) {
                                onPageChange.onPageSelected(idex);
                            }
                        }
                        hideLoading();
                        isSyncingData = false;
                        LogUtil.log(TAG + " handle day count:" + adapter.getCount() + ",starttime:" + starttime + ",idex:" + idex);
                    } else {
                        list = (List<Integer>) msg.obj;
                        adapter = new WeekOrMonthAdapter(getChildFragmentManager());
                        viewPager.removeOnPageChangeListener(onPageChange);
                        viewPager.addOnPageChangeListener(onPageChange);
                        viewPager.setAdapter(adapter);
                        // Week and month views open on their last entry.
                        viewPager.setCurrentItem(adapter.getCount() - 1, true);
                        LogUtil.log(TAG + " handler weekOrMonth count:" + adapter.getCount());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by the handler, the page listener, the arrow buttons and the date dialog. It is null
     * until the first query result arrives.
     */
    private FragmentStatePagerAdapter adapter;
    /**
     * Day summaries in page order. Page index i shows summs.get(i), and the page after the last
     * one is the sync page.
     */
    private List<Summary> summs;
    /**
     * Week or month keys in page order. Each value goes to setReportDate and to the page
     * fragment's title time.
     */
    private List<Integer> list;
    private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            BaseActivity aliverActivity = (BaseActivity) getActivity();
            if (!isAdded() || !ActivityUtil.isActivityAlive(aliverActivity)) {
                return;
            }
            updatePreNextIcon(index, adapter.getCount());
            if (reportType == 1) {
                // The last day page is the sync page and has no summary, so the header shows
                // today's date instead.
                if (index == adapter.getCount() - 1) {
                    Calendar calendar = TimeUtill.getCalendar(-100.0F);
                    float timezone = TimeUtill.getTimeZone();
                    // Adds 6*60*60 seconds, which setReportDate takes away again.
                    int curTime = (int) (calendar.getTimeInMillis() / 1000) + 6 * 60 * 60;
                    setReportDate(curTime, timezone);
                } else {
                    Summary summ = summs.get(index);
                    int stime = summ.getStartTime();
                    float timezone = summ.getTimezone();
                    setReportDate(stime, timezone);
                    // On a FragmentStatePagerAdapter this returns the fragment already made for
                    // that position if there is one, so the visible page gets the title time and
                    // the load request.
                    BaseReportFragment f = (BaseReportFragment) adapter.instantiateItem(viewPager, index);
                    f.setReportTitleTime(stime, timezone);
                    // Kept 21600 seconds before the summary start, and passed to the date dialog
                    // as the day to open on.
                    curVisibleReportStarttime = summ.getStartTime() - 21600;
                    // findData is called only if the page fragment is already added.
                    if (f.isAdded()) {
                        f.findData();
                    }
                }
            } else {
                int count = list == null ? 0 : list.size();
                if (count > 0) {
                    int stime = list.get(index);
                    // Week and month entries carry no timezone, so 0 is used.
                    float timezone = 0;
                    setReportDate(stime, timezone);
                    BaseReportFragment f = (BaseReportFragment) adapter.instantiateItem(viewPager, index);
                    f.setReportTitleTime(stime, timezone);
                    if (f.isAdded()) {
                        f.findData();
                    }
                }
            }
            // The guide check uses summs for any report type, and is skipped when the index has no
            // summary; that includes the day sync page.
            int summsSize = null == summs ? 0 : summs.size();
            if (index >= summsSize) {
                return;
            }
            boolean isShow = SleepUtil.judgeNight(summs.get(index).getDuration());
            if (isShow) {
                showGuideDialog();
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Jumps to the day whose summary start time equals the picked value exactly; a date with no
     * matching summary leaves the pager where it is.
     */
    private DateDialog.DateSelectListener dateSelectListener = new DateDialog.DateSelectListener() {
        @Override
        public void onDateSelected(int startTime) {
            int count = summs == null ? 0 : summs.size();
            for (int i = 0; i < count; i++) {
                Summary summ = summs.get(i);
                if (summ.getStartTime() == startTime) {
                    LogUtil.log(TAG + " select idx:" + i);
                    viewPager.setCurrentItem(i, true);
                    break;
                }
            }
        }

        @Override
        public void backToday() {
            // Goes to the last page, which in the day view is the sync page.
            viewPager.setCurrentItem(adapter.getCount() - 1, true);
        }
    };

    /**
     * Last day-report start shown, minus 21600 seconds.
     */
    private int curVisibleReportStarttime;

    /**
     * Pages are the summaries plus one final sync page. Each summary page is a night or short
     * report depending on SleepUtil.judgeNight of its duration.
     */
    private class DayAdapter extends FragmentStatePagerAdapter {

        public DayAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // With no summaries the sync page is the only page, so no page change sets the header;
            // it is set here to the current time plus six hours.
            if (index == getCount() - 1) {
                if (getCount() == 1) {
                    updatePreNextIcon(index, getCount());
                    Calendar calendar = TimeUtill.getCalendar(-100.0F);
                    float timezone = TimeUtill.getTimeZone();
                    int curTime = (int) (calendar.getTimeInMillis() / 1000) + 6 * 60 * 60;
                    setReportDate(curTime, timezone);
                }
                SyncReportFragment syncFragment = new SyncReportFragment();
                // The sync page gets a reference back to this fragment.
                syncFragment.setmReportFragment(ReportFragment.this);
                return syncFragment;
            }
            Summary summ = summs.get(index);
            LogUtil.e(TAG, "判断睡眠记录条数是否为夜睡眠模式："+SleepUtil.judgeNight(summ.getDuration()));
            if (SleepUtil.judgeNight(summ.getDuration())) {
                return new DayNightReportFragment();
            } else {
                return new DaySmallReportFragment();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }


        @Override
        public int getCount() {
            return isNoData() ? 1 : (summs.size() + 1);
        }

        private boolean isNoData() {
            return summs == null || summs.size() == 0;
        }
    }

    /**
     * One page per week or month key, or a single NoReportFragment page when the list is null or
     * empty.
     */
    private class WeekOrMonthAdapter extends FragmentStatePagerAdapter {

        public WeekOrMonthAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // An empty pager fires no page change, so the arrows are set while the page is
            // created.
            if(isNoData()){
                updatePreNextIcon(index, getCount());
                return new NoReportFragment();
            }
            BaseReportFragment fragment = null;
            if (reportType == 2) {
                fragment = new WeekReportFragment();
            } else {
                fragment = new MonthReportFragment();
            }
            // A single-entry pager likewise fires no selection, so the header date and page title
            // are set here with timezone 0.
            if (getCount() == 1) {
                updatePreNextIcon(index, getCount());
                Integer time = list.get(0);
                setReportDate(time, 0);
                fragment.setReportTitleTime(time, 0);
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return isNoData() ? 1 : list.size();
        }

        private boolean isNoData() {
            return list == null || list.size() == 0;
        }
    }

    /**
     * Three guide dialogs are shown one after another, each only while its preference flag is
     * still true. Each flag is written false before its dialog is shown and again on touch, and
     * the next dialog is built only from the touch callback of the one before.
     */
    private void showGuideDialog() {
        if (mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT, true)) {
            //展示日报告卡片页面
            GuideDialogUtils guideDialogUtils = new GuideDialogUtils(mActivity, new GuideDialogUtils.Callback() {
                @Override
                public void OnTouchCallback() {
                    mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT, false).commit();
                    if (mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_MORE_REPRORT, true)) {
                        //展示详细指标卡片页面
                        GuideDialogUtils guideDialogUtil_02 = new GuideDialogUtils(mActivity, new GuideDialogUtils.Callback() {
                            @Override
                            public void OnTouchCallback() {
                                mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_MORE_REPRORT, false).commit();
                                if (mSp.getBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT_TITILE, true)) {
                                    //展示日报告题目页面
                                    GuideDialogUtils guideDialogUtil_03 = new GuideDialogUtils(mActivity, new GuideDialogUtils.Callback() {
                                        @Override
                                        public void OnTouchCallback() {
                                            mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT_TITILE, false).commit();
                                        }
                                    });
                                    // The third guide is offset upward by half the screen height
                                    // minus 200. Example: a 1920-pixel display gives 960 and an
                                    // offset of -760.
                                    int height = mActivity.getWindowManager().getDefaultDisplay().getHeight() / 2;
                                    mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT_TITILE, false).commit();
                                    if (isAdded()) {
                                        guideDialogUtil_03.showDialog(mActivity, 0, -(height - 200), mActivity.getResources().getString(R.string.guide_app_10), R.drawable.device_pic_guideline_up, 2);
                                    }
                                }
                            }
                        });
                        // The second guide is offset down by half the display height.
                        int height_02 = mActivity.getWindowManager().getDefaultDisplay().getHeight() / 2;
                        mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_MORE_REPRORT, false).commit();
                        if (isAdded()) {
                            guideDialogUtil_02.showDialog(mActivity, 0, height_02, mActivity.getResources().getString(R.string.guide_app_5), R.drawable.device_pic_guide_kneading, 2);
                        }
                    }
                }
            });
            int height = 0;
            mSp.edit().putBoolean(SceneUtils.KEY_SP_IS_FIRST_IN_DAY_REPORT, false).commit();
            // The first guide is shown at offset 0, and only while the fragment is attached.
            if (isAdded()) {
                guideDialogUtils.showDialog(mActivity, 0, height, mActivity.getResources().getString(R.string.guide_app_4), R.drawable.device_pic_guideline_up, 2);
            }
        }
    }
}
