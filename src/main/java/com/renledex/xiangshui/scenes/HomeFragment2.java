/*
 * Shows the scene tab. Device and scene status comes from the scene 100 CentralManager and
 * GlobalInfo. The report card is filled from the static analysisList that FlowConfigUtils fills.
 * The flow is fetched by LoadFlowTask when it is marked stale, on a broadcast, or after a sync.
 * When needDownloadReport is set, onResume instead starts a sync through a Nox or the monitor
 * device. Connection callbacks and device progress messages come into mHandler, and mSyncing gates
 * them. finishSync ends the sync and reloads the flow so the card shows the new report.
 */
package com.renledex.xiangshui.scenes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.ReportWebViewActivity;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.scenes.bean.AdvertisingBean;
import com.renledex.xiangshui.scenes.bean.MonthReportBean;
import com.renledex.xiangshui.scenes.bean.MusicAlbumBean;
import com.renledex.xiangshui.scenes.bean.SleepAdviseBean;
import com.renledex.xiangshui.scenes.bean.WeekReportBean;
import com.renledex.xiangshui.scenes.utils.FlowConfigUtils;
import com.renledex.xiangshui.scenes.utils.LoadMusicTask;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 场景 tab: 场景 100 的监测设备和睡眠助手及其状态、最近一次报告卡片、"去睡觉"。
 * 首页信息流 (日/周/月报告、建议、广告) 由 FlowConfigUtils 解析进下面的静态列表;
 * 助眠专辑列表也放在这里, 供 SleepTheme2Activity 和 NoxSleepAidFragment 共用。
 */
public class HomeFragment2 extends BaseFragment {
    /**
     * showReport reads only element 0 of this list, as the newest report.
     */
    public static List<Analysis> analysisList = new ArrayList<>();
    public static List<WeekReportBean> weekReportList = new ArrayList<>();
    public static List<MonthReportBean> monthReportList = new ArrayList<>();
    public static List<SleepAdviseBean> sleepAdviseBeanList = new ArrayList<>();
    public static List<AdvertisingBean> advertisingBeanList = new ArrayList<>();
    public static ArrayList<PointF> mWeekPointArrayList = new ArrayList<>();
    public static ArrayList<PointF> mMonthPointArrayList = new ArrayList<>();
    /** 场景的助眠专辑, null 表示还没取到 */
    public static List<MusicAlbumBean.DataBean.RecordListBean> recordListBeanList;
    /**
     * The album count from the last successful LoadMusicTask result.
     */
    public static int totalCount;
    /**
     * The value is -1 until an album result has been copied from LoadMusicTask.
     */
    public static long startedAlbumId = -1;
    /** SleepActivity2 结束场景成功后置位: 回到首页时同步这一晚的数据 */
    public static boolean needDownloadReport;

    /**
     * These codes are kept apart from 0 and 100, which the download calls post to the same
     * handler.
     */
    private static final int MSG_START_DOWNLOAD = 71000;
    private static final int MSG_DISCONNECTED = 71001;

    private CentralManager mSleepManager;
    private TextView tvSceneState, tvMonitor, tvSleepAid, tvDuration, tvNoReport;
    private View layoutReport;
    private ScoreBar sbScore;
    private Button btnSleep;
    /**
     * Set while a sync is running. Connection callbacks and download messages are ignored unless
     * it is true, and finishSync and the disconnect case clear it.
     */
    private boolean mSyncing;
    /**
     * Starting true makes the first onResume fetch the flow.
     */
    private boolean mFlowStale = true;

    /** 报告上传成功后 FlowConfigUtils.clearHomeFlowDate 发出, 信息流要重新取 */
    private BroadcastReceiver mFlowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the tab is hidden, marking the flow stale is enough, because onResume will then
            // load it.
            mFlowStale = true;
            if (mIsVisible) {
                loadFlow();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null root leaves layout params to the fragment container.
        View view = inflater.inflate(R.layout.fragment_home2, null);
        tvSceneState = (TextView) view.findViewById(R.id.home_tv_scene_state);
        tvMonitor = (TextView) view.findViewById(R.id.home_tv_monitor);
        tvSleepAid = (TextView) view.findViewById(R.id.home_tv_sleep_aid);
        layoutReport = view.findViewById(R.id.home_layout_report);
        sbScore = (ScoreBar) view.findViewById(R.id.home_sb_score);
        tvDuration = (TextView) view.findViewById(R.id.home_tv_duration);
        tvNoReport = (TextView) view.findViewById(R.id.home_tv_no_report);
        btnSleep = (Button) view.findViewById(R.id.home_btn_sleep);
        layoutReport.setOnClickListener(this);
        btnSleep.setOnClickListener(this);
        // This registration is undone in onDestroyView. The two must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        mActivity.registerReceiver(mFlowReceiver, new IntentFilter("action_fresh_home_flow_data"));
        initSceneStatus();
        // The first paint uses whatever the static lists already hold, before any fetch.
        showReport();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.unregisterReceiver(mFlowReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 绑定的设备可能在别的界面改过, 每次都重新取
        mSleepManager = SceneUtils.getCenteralManager(mActivity, 100);
        // This is paired with the unregister in onPause, so device callbacks only arrive while the
        // tab is resumed.
        mSleepManager.registCallBack(mCallback, TAG);
        initSceneStatus();
        // The flag is consumed once. A sync always ends in loadFlow through finishSync, so the
        // flow is not loaded twice here.
        if (needDownloadReport) {
            needDownloadReport = false;
            syncReport();
        } else if (mFlowStale) {
            loadFlow();
        }
        // 换了助眠设备后 MainActivity 把当前专辑置空, 这时按新设备重新取专辑
        if (recordListBeanList == null || mSleepManager.getCurSleepAidAlbumMusic() == null) {
            loadAlbums();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSleepManager.unRegistCallBack(mCallback);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSleep) {
            MainActivity main = (MainActivity) mActivity;
            // While the scene runs, the button only opens the sleep screen. Otherwise it starts
            // sleep with automatic start turned off.
            if (GlobalInfo.getSceneStatus()) {
                main.go2SleepActivity();
            } else {
                GlobalInfo.setSceneAutoStart(false);
                main.doStartSleep();
            }
        } else if (v == layoutReport) {
            startReportWebViewActivity(ReportWebViewActivity.class, GlobalInfo.user.getUserId(), 1);
        }
    }

    /**
     * 刷新场景状态和设备状态; MainActivity 在连接、场景开关等变化时调用, 界面还没建好时不做事。
     */
    public void initSceneStatus() {
        // MainActivity may call this before onCreateView or after detach. A null btnSleep means
        // the views do not exist yet.
        if (btnSleep == null || !isAdded()) {
            return;
        }
        boolean running = GlobalInfo.getSceneStatus();
        tvSceneState.setText(running ? R.string.home_scene_running : R.string.home_scene_stopped);
        btnSleep.setText(running ? R.string.home_btn_sleeping : R.string.home_btn_go_sleep);
        // A fresh manager is fetched because this also runs from onCreateView, before onResume has
        // set mSleepManager.
        CentralManager manager = SceneUtils.getCenteralManager(mActivity, 100);
        short monitorType = SceneUtils.getMonitorDeviceType(100);
        boolean monitorConnected = manager.getMonitorManager() != null && manager.getMonitorManager().isConnected();
        tvMonitor.setText(getString(R.string.home_monitor_device, deviceName(monitorType),
                deviceState(monitorType, monitorConnected, running && GlobalInfo.isMonitorDeviceWorking())));
        short aidType = SceneUtils.getSleepHelpDeviceType(100);
        boolean aidConnected = manager.getSleepAidManager() != null && manager.getSleepAidManager().isConnected();
        tvSleepAid.setText(getString(R.string.home_sleep_aid_device, deviceName(aidType),
                deviceState(aidType, aidConnected, false)));
    }

    private String deviceName(short type) {
        String name = SleepUtil.getDeviceTypeName(type);
        // A type without a name shows the no-device text.
        return TextUtils.isEmpty(name) ? getString(R.string.home_device_none) : name;
    }

    private String deviceState(short type, boolean connected, boolean working) {
        // No state text is shown when there is no device name.
        if (TextUtils.isEmpty(SleepUtil.getDeviceTypeName(type))) {
            return "";
        }
        if (working) {
            return getString(R.string.home_state_working);
        }
        // Type -1 shows the ready text whether or not anything is connected.
        if (type == -1) {
            return getString(R.string.home_state_ready);
        }
        return getString(connected ? R.string.home_state_connected : R.string.home_state_not_connected);
    }

    /** 最近一次报告卡片: 信息流 type 1 的评分和睡眠时长 (分钟) */
    private void showReport() {
        if (btnSleep == null || !isAdded()) {
            return;
        }
        boolean has = analysisList.size() > 0;
        layoutReport.setVisibility(has ? View.VISIBLE : View.GONE);
        tvNoReport.setVisibility(has ? View.GONE : View.VISIBLE);
        if (has) {
            Analysis analysis = analysisList.get(0);
            sbScore.setCricleProgressColor(SleepUtil.getColorLevel(mActivity, analysis.getScale()));
            sbScore.setProgress(analysis.getScale());
            // The duration is in minutes: 455 is shown as 7 and 35.
            tvDuration.setText(getString(R.string.home_report_duration, analysis.getDuration() / 60, analysis.getDuration() % 60));
        }
    }

    /**
     * 生成报告时加载框里的提示: 数据从哪个监测设备取; 手机监测或没有监测设备时为空 (只显示加载框)。
     */
    public static String getLoadingReportTis(Context context) {
        short type = SceneUtils.getMonitorDeviceType(100);
        String name = SleepUtil.getDeviceTypeName(type);
        // Type -1 or a nameless type returns an empty tip, so syncReport shows the plain loading
        // box.
        if (type == -1 || TextUtils.isEmpty(name)) {
            return "";
        }
        return context.getString(R.string.home_loading_report_tips, name);
    }

    private void loadFlow() {
        // The flag is cleared before the task starts, so a broadcast during the fetch marks the
        // flow stale again.
        mFlowStale = false;
        new LoadFlowTask().execute();
    }

    /** 取自己的首页信息流; 取不到时用上次缓存的 */
    private class LoadFlowTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            int userId = GlobalInfo.user.getUserId();
            HashMap<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            String json = NetUtils.post(WebUrlConfig.URL_CONFIG_FLOW_APP, map, false);
            // A null reply means the request failed, and the copy cached per user from the last
            // run is used instead.
            if (json == null) {
                json = SPUtils.getWithUserId("key_flow_config_" + userId, "");
            }
            if (!TextUtils.isEmpty(json)) {
                // Empty JSON, online or cached, leaves the static lists as they were.
                SPUtils.saveWithUserId("key_flow_config_" + userId, json);
                // Parsing fills the static lists on the background thread. The card is only
                // updated afterwards, on the main thread.
                FlowConfigUtils.parseConfigFlow(json);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // showReport checks that the views still exist, since the fragment may have been
            // destroyed during the fetch.
            showReport();
        }
    }

    private void loadAlbums() {
        new LoadMusicTask(mActivity) {
            @Override
            protected void onPostExecute(MusicAlbumBean bean) {
                super.onPostExecute(bean);
                // A failed load leaves recordListBeanList as it was. If it was null, the next
                // onResume tries again.
                if (bean == null || bean.getData() == null) {
                    return;
                }
                totalCount = bean.getData().getRecordCount();
                // qualified: inside the task its own static fields of the same names would be meant
                HomeFragment2.recordListBeanList = LoadMusicTask.recordListBeanList == null
                        ? new ArrayList<MusicAlbumBean.DataBean.RecordListBean>()
                        : new ArrayList<>(LoadMusicTask.recordListBeanList);
                HomeFragment2.startedAlbumId = LoadMusicTask.startedAlbumId;
            }
        }.execute();
    }

    /** Nox 做助眠或闹钟设备时历史数据由它上传, 要经它同步; 否则为 null */
    private NoxManager historyNox() {
        // The sleep aid manager is checked first and the alarm manager second. The first one that
        // is a NoxManager is used.
        Object m = mSleepManager.getSleepAidManager() instanceof NoxManager ? mSleepManager.getSleepAidManager() : mSleepManager.getAlarmManager();
        return m instanceof NoxManager ? (NoxManager) m : null;
    }

    /** 场景结束后从设备同步这一晚的数据, 完成后刷新报告卡片 */
    private void syncReport() {
        NoxManager nox = historyNox();
        // With neither a Nox nor a monitor there is nothing to download, so only the flow is
        // refreshed.
        if (nox == null && mSleepManager.getMonitorManager() == null) {
            loadFlow();
            return;
        }
        String tips = getLoadingReportTis(mActivity);
        if (TextUtils.isEmpty(tips)) {
            showLoading();
        } else {
            showGenerateReportLoading(tips);
        }
        // The flag is set before connecting, so the CONNECTED callback that the connect call leads
        // to is not dropped.
        mSyncing = true;
        // An already connected device starts the download now. Otherwise it is connected, and
        // onStateChange posts the start.
        if (nox != null ? nox.isConnected() : mSleepManager.getMonitorManager().isConnected()) {
            mHandler.sendEmptyMessage(MSG_START_DOWNLOAD);
        } else if (nox != null) {
            nox.connectDevice();
        } else {
            mSleepManager.getMonitorManager().connectDevice();
        }
    }

    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
            // State changes outside a sync are ignored, so normal reconnects never start a
            // download.
            if (!mSyncing) {
                return;
            }
            if (state == CONNECTION_STATE.CONNECTED) {
                mHandler.sendEmptyMessage(MSG_START_DOWNLOAD);
            } else if (state == CONNECTION_STATE.DISCONNECT) {
                mHandler.sendEmptyMessage(MSG_DISCONNECTED);
            }
        }

        @Override
        public void onDataCallback(CallbackData data) {
        }
    };

    /** what 0: 同步进度 arg1/arg2 (arg2 为 0 或 0xFFFF 表示没有新报告); what 100: 同步出错 */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the fragment is detached are dropped, because the handler
            // touches views and resources.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case MSG_START_DOWNLOAD:
                    if (!mSyncing) {
                        return;
                    }
                    // This drops a second queued start, for example one from syncReport and one
                    // from a connect callback, so only one download runs.
                    mHandler.removeMessages(MSG_START_DOWNLOAD);
                    // The download covers from the time SleepDataRemarkDao returns for the user up
                    // to now, both in seconds.
                    int start = new SleepDataRemarkDao().getSleepData(GlobalInfo.user.getUserId());
                    int end = (int) (System.currentTimeMillis() / 1000);
                    LogUtil.log(TAG + " sync report start:" + start + ",end:" + end);
                    NoxManager nox = historyNox();
                    if (nox != null) {
                        // The handler is passed so the device code can post what 0 progress and
                        // what 100 errors back here.
                        nox.downHistory(start, end, mHandler, NoxManager.HistoryUpdateStatus.STATUS_FINISH);
                    } else {
                        mSleepManager.downHistory(start, end, mHandler);
                    }
                    break;
                case 0:
                    // arg1 3 with arg2 5 keeps waiting. 5 of 5 finishes with reports, and 0 of 0
                    // finishes with the no-report tip.
                    if (msg.arg1 < msg.arg2) {
                        break;
                    }
                    finishSync(msg.arg2 == 0 || msg.arg2 == 0xFFFF);
                    break;
                case 100:
                    // An error ends the sync the same way as an empty result, with the no-report
                    // tip.
                    finishSync(true);
                    break;
                case MSG_DISCONNECTED:
                    if (mSyncing) {
                        mSyncing = false;
                        hideLoading();
                        // The failure dialog names the sleep aid type when there is a Nox and the
                        // monitor type otherwise.
                        DialogUtil.showConnectFailDialg(SceneUtils.hasNox() ? SceneUtils.getSleepHelpDeviceType(100) : SceneUtils.getMonitorDeviceType(100), mActivity);
                    }
                    break;
            }
        }
    };

    private void finishSync(boolean noReport) {
        // A second finish, such as progress arriving after an error, is ignored.
        if (!mSyncing) {
            return;
        }
        mSyncing = false;
        hideLoading();
        if (noReport) {
            DialogUtil.showTips(mActivity, R.string.no_new_report);
        }
        // The flow is reloaded whether or not new reports were found, so the card always reflects
        // the server.
        loadFlow();
    }
}
