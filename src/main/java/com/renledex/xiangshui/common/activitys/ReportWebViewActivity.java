/*
 * Shows the user's or a friend's daily, weekly or monthly sleep report in a WebView, whose URL is
 * a per-tab report page plus query arguments built from the launching intent. Tab clicks reload
 * the page, and WebView callbacks drive a loading overlay and a 10-second timeout that swaps in a
 * failure layout through the main-thread handler. The sync button first uploads pending error
 * history, then connects the monitor or Nox device through a central manager. Connection callbacks
 * post handler messages that start the history download and, when it completes, reload the page.
 * The page calls back through a JavaScript bridge that stores share parameters and toggles the
 * share button; sharing posts to the server before capturing the WebView as an image.
 */
package com.renledex.xiangshui.common.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.interfs.IReportData;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ClientAnalyzeData;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.manager.RestonManager;
import com.renledex.xiangshui.devicemanager.manager.SleepDotManager;
import com.renledex.xiangshui.mine.activitys.FriendHomeActivity;
import com.renledex.xiangshui.scenes.HomeFragment2;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BitmapDrawableIdTranslateUitls;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IReportData so other code can push a report type and a start time into this screen;
 * reportType stays -1 until changeReport is first called.
 */
public class ReportWebViewActivity extends BaseActivity implements IReportData {

    /**
     * Tabs are numbered from 1, and showView maps tab N to index N-1 of tvList and viewList, so a
     * new tab needs a matching entry in both lists.
     */
    public static final int TAB_DAILY = 1;
    public static final int TAB_WEEK = 2;
    public static final int TAB_MONTH = 3;
    /**
     * Read in initIntent; a missing user id defaults to 0, and that id goes into every report and
     * share URL.
     */
    public static final String EXTRA_FROM_USER_ID = "extra_from_user_id";
    public static final String EXTRA_TAB_TYPE = "extra_tab_type";


    /**
     * Codes for mHandler: MSG_ERROR swaps the WebView for the failure layout, and MSG_SHOW_SHARE
     * reveals the share button from the JavaScript bridge thread.
     */
    private final int MSG_ERROR = 4097;
    private final int MSG_SHOW_SHARE = 4098;
    private Button mBtnRetry;
    private int mCurrentTab = TAB_DAILY;
    /**-----------------报告部分------------------*/
    private WebView mReportWeb;
    private final int TYPE_MINE_REPORT = 0;
    private final int TYPE_FRIENDS_REPORT = 1;
    private int CurrentReportType = TYPE_MINE_REPORT;
    private boolean mHasRetryed = false;
    private LinearLayout mLayoutReport;
    private LinearLayout mRlDailyReport, mRlWeekReport, mRlMonthReport;
    private TextView mTvDailyReport, mTvWeekReport, mTvMonthReport;
    /**
     * Stays null until syncData first runs, which is why onResume and onPause check it; the
     * handler's cases 100 and MSG_WHAT_START_DOWNLOAD read it without a check, because only a sync
     * started by syncData produces those messages.
     */
    CentralManager mManager;

    private static final int LOAD_ERROR = 1002;
    /**
     * Filled in initData from SceneUtils and read by shouldShowSysnView to decide whether the sync
     * icon is visible.
     */
    private short mSleepHerpDeviceType;
    private short mMonitorDeviceType;

    /**
     * Timeout in milliseconds: a page that has not finished 10 s after onPageStarted (or after an
     * SSL "go on") lets errorRun show the failure layout.
     */
    private final int OUT_TIME = 10000;
    /**
     * Fallback root for the report pages, used only when the remote description URL for a tab
     * comes back empty.
     */
    private final String baseUrl = WebUrlConfig.REPORT_BASE_URL;
    private final String dailyUrl = "daily/index.html";//日报
    private final String weekUrl = "week/index.html";//周报
    private final String monthUrl = "month/index.html";//月报
    /**
     * webVars is mCommonUrlArgs plus the session id and is appended to every loaded page; shareUrl
     * uses mCommonUrlArgs alone, so a shared link carries no sid. For example, userId 0 gives
     * "?plat=android&lang=<language>&userId=0" before "&sid=" is added.
     */
    private String webVars;
    private String mCommonUrlArgs;
    private ImageView mRlShare;
    private RelativeLayout mWebFialed;
    // 加载超时后显示加载失败界面
    private Runnable errorRun = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            mHandler.sendEmptyMessage(MSG_ERROR);
        }
    };
    /**
     * True until the first page finishes while no sync is running; while it stays true, every
     * finished page reloads firstUrl and the loading overlay is kept.
     */
    private boolean onlyOnce = true;
    private int userId;
    /**
     * Gate that lets shareMyReport run at most once every 3 seconds; a Timer thread clears it
     * again.
     */
    private boolean doubleClick = false;
    /**
     * Set only by the page through Js2Android.shareLink and handed to ShareActivity; it stays null
     * if the page never calls shareLink.
     */
    private String shareUrl;

    private int starttime;
    private RelativeLayout mHeadCenterContainer;
    private TextView mTitle;
    /**
     * startT is the report time the page last passed to shareLink, and the share request posts it
     * as "startTime".
     */
    private long startT;
    private boolean haveReport;
    private String order;
    /**
     * Set by a resource error on API 21+ and cleared at each page start; checkeBeforeSync reloads
     * the page when it is set, even if the upload reports nothing new.
     */
    private boolean h5Error;
    /**
     * URL of the tab most recently chosen; onPageFinished reloads it while onlyOnce is still true.
     */
    private String firstUrl;
    private ImageView ivSysData;
    /**
     * Both lists are filled in initData in daily, week, month order, so list index = tab constant
     * - 1.
     */
    private ArrayList<TextView> tvList;
    private ArrayList<View> viewList;
    private View mViewDaily, mViewWeek, mViewMonth;
    /**
     * True from downloadHistory until the handler sees completion, failure or disconnect.
     * mCallback ignores connection changes while it is false, and syncData returns early while it
     * is true, so only one sync runs at a time.
     */
    private boolean isSyncingData;
    /**
     * Registered under MainActivity's simple name by syncData and onResume, and removed in
     * onPause. It only turns connection changes into handler messages, so all follow-up work runs
     * on the main thread.
     */
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String deviceMac, CONNECTION_STATE state) {
            if(!ActivityUtil.isActivityAlive(ReportWebViewActivity.this)) {
                return;
            }
            if(!isSyncingData) {
                return;
            }
            // Other states are ignored. CONNECTED starts the download whether the connection came
            // from downloadHistory's connectDevice or from elsewhere during a sync.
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
        public void onDataCallback(CallbackData data) {
            // The callback data is not read; the liveness check is the whole body.
            if(!ActivityUtil.isActivityAlive(ReportWebViewActivity.this)) {
                return;
            }
        }
    };


    /**
     * mHandler is also passed to downHistory, and the handler treats what 0 as download progress
     * and what 100 as failure, so these two codes are kept away from those values.
     */
    private static final int MSG_WHAT_START_DOWNLOAD = 71000;
    private static final int MSG_WHAT_DISCONNECTED = 71001;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(!ActivityUtil.isActivityAlive(ReportWebViewActivity.this)) {
                return;
            }
            switch (msg.what) {
                // arg1 is the current count and arg2 the total; nothing happens until current >=
                // total. Then a total of 0xFFFF goes to syncError, 0 shows "no new report", and
                // anything else reloads the page. For example, arg1=2, arg2=5 only logs, arg1=5,
                // arg2=5 refreshes, and arg1=0, arg2=0 shows the tip. The 0xFFFF case also needs
                // arg1 of at least 0xFFFF to get past the first check.
                case 0:
                    LogUtil.logTemp(TAG + "同步报告:" + msg.arg1 + "---总数：" + msg.arg2);
                    int current = msg.arg1;
                    int total = msg.arg2;
                    if(current >= total) {
                        hideLoading();
                        isSyncingData = false;
                        if(msg.arg2 == 0xFFFF) {
                            String url = SleepUtil.getDescUrl("non_no_report");
                            syncError(url);
                        } else if(msg.arg2 == 0) {
                            DialogUtil.showTips(ReportWebViewActivity.this, R.string.no_new_report);
                            StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 10, StatisticsLog.getSleepHelpDeviceType(), getString(R.string.no_report9));
                        } else {
                            refreshH5();
                            StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 10, StatisticsLog.getSleepHelpDeviceType(), getString(R.string.synchronize_report_success));
                            LogUtil.logTemp(TAG + "同步报告成功，去查找数据:" + msg.arg2);
                        }
                    }
                    break;
                // Download failure: a description key is picked by the monitor manager's class.
                // For SleepDot, deviceType 16 selects the "sleepdot2" key and any other type keeps
                // "sleepdot"; for Reston, hasRestOn chooses between reston and pillow. An
                // unmatched manager leaves url null.
                case 100:
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 10, StatisticsLog.getSleepHelpDeviceType(), getString(R.string.synchronize_report_fail));
                    hideLoading();
                    isSyncingData = false;
                    LogUtil.logE(TAG + "同步报告出错");
                    DialogUtil.showTips(ReportWebViewActivity.this, R.string.no_new_report);
                    String url = null;
                    if(mManager.getMonitorManager() instanceof SleepDotManager) {
                        url = SleepUtil.getDescUrl("sleepdot_no_report");
                        if(mManager.getMonitorDevice() != null) {
                            if(mManager.getMonitorDevice().deviceType == 10) {
                                url = SleepUtil.getDescUrl("sleepdot_no_report");
                            } else if(mManager.getMonitorDevice().deviceType == 16) {
                                url = SleepUtil.getDescUrl("sleepdot2_no_report");
                            }
                        }
                    } else if(mManager.getMonitorManager() instanceof RestonManager) {
                        if(SceneUtils.hasRestOn()) {
                            url = SleepUtil.getDescUrl("reston_no_report");
                        } else {
                            url = SleepUtil.getDescUrl("pillow_no_report");
                        }
                    } else if(mManager.getMonitorManager() instanceof AppManager) {
                        url = SleepUtil.getDescUrl("app_no_report");
                    }
                    syncError(url);
                    break;
                case MSG_WHAT_START_DOWNLOAD:
                    // The range runs from the start time the DAO returns for the current user up
                    // to now, in seconds. For example, 1,234,567,890 ms gives an endTime of
                    // 1,234,567 s.
                    SleepDataRemarkDao dao = new SleepDataRemarkDao();
                    int startTime = dao.getSleepData(GlobalInfo.user.getUserId());
                    int endTime = (int)(System.currentTimeMillis() / 1000);
                    LogUtil.e(TAG, "开始同步报告=======startTime:" + startTime + "   endTime:" + endTime);
                    // When both the sleep-aid and alarm managers are Nox, the sleep-aid one is
                    // used; Nox devices take an extra finish status, while all others go through
                    // the central manager.
                    if(mManager.getSleepAidManager() instanceof NoxManager || mManager.getAlarmManager() instanceof NoxManager) {
                        // the one that is a Nox (a phone sleep aid with a Nox alarm was cast and threw)
                        ((NoxManager) (mManager.getSleepAidManager() instanceof NoxManager ? mManager.getSleepAidManager() : mManager.getAlarmManager())).downHistory(startTime, endTime, mHandler, NoxManager.HistoryUpdateStatus.STATUS_FINISH);
                    } else {
                        mManager.downHistory(startTime, endTime, mHandler);
                    }

                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 10, StatisticsLog.getSleepHelpDeviceType(), getString(R.string.synchronize_report_start));
                    LogUtil.logE(TAG + "同步报告开始");
                    break;
                case MSG_WHAT_DISCONNECTED:
                    hideLoading();
                    isSyncingData = false;
                    // The failure dialog gets the sleep-help device type when a Nox is present,
                    // otherwise the monitor type.
                    DialogUtil.showConnectFailDialg(SceneUtils.hasNox() ? SceneUtils.getSleepHelpDeviceType(100) : SceneUtils.getMonitorDeviceType(100), ReportWebViewActivity.this);
                    break;
                case MSG_SHOW_SHARE:
                    LogUtil.eThrowable(TAG, "显示分享===========");
                    mRlShare.setVisibility(View.VISIBLE);
                    break;
                case MSG_ERROR:
                    hideLoading();
                    mWebFialed.setVisibility(View.VISIBLE);
                    mReportWeb.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private boolean loadErr = false;

    private boolean loadOver = false;


    @Override
    public void init(Bundle savedInstanceState) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_report_webview);
        showLoading();
        initIntent();
        initView();
        initWeb();
        initData();

        initUI();
    }

    private void initIntent() {
        Intent intent = getIntent();
        userId = intent.getIntExtra(EXTRA_FROM_USER_ID, 0);
        LogUtil.e(TAG, "===用户userId==:" + userId);
        mCurrentTab = intent.getIntExtra(EXTRA_TAB_TYPE, TAB_DAILY);
        // Keeps the sid out of mCommonUrlArgs so shareLink can build a public link from it.
        mCommonUrlArgs = "?plat=android&lang=" + LanguageUtil.getLanguage(this) + "&userId=" + userId;
        webVars = mCommonUrlArgs + "&sid=" + NetUtils.SID;
    }

    /**
     * 初始化报告的view
     */
    private void initView() {
        // Binds the views and makes the activity the click listener for the tabs, sync icon, share
        // button and retry button; the back icon simply finishes.
        showLoading();
        ImageView iv_left_webview = (ImageView)findViewById(R.id.iv_left_webview);
        iv_left_webview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivSysData = (ImageView)findViewById(R.id.iv_sys_data);
        mRlDailyReport = (LinearLayout)findViewById(R.id.rl_daily_report);
        mRlWeekReport = (LinearLayout)findViewById(R.id.rl_week_report);
        mRlMonthReport = (LinearLayout)findViewById(R.id.rl_month_report);
        mRlShare = (ImageView)findViewById(R.id.rl_share);

        mTvDailyReport = (TextView)findViewById(R.id.tv_daily_report);
        mViewDaily = findViewById(R.id.view_daily);
        mTvWeekReport = (TextView)findViewById(R.id.tv_week_report);
        mViewWeek = findViewById(R.id.view_week);
        mTvMonthReport = (TextView)findViewById(R.id.tv_month_report);
        mViewMonth = findViewById(R.id.view_month);
        mReportWeb = (WebView)findViewById(R.id.web_report_container);
        mHeadCenterContainer = (RelativeLayout)findViewById(R.id.rl_center_title);
        mTitle = (TextView)findViewById(R.id.tv_center_title);


        mLayoutReport = (LinearLayout)findViewById(R.id.ll_my_report);
        mWebFialed = (RelativeLayout)findViewById(R.id.web_no_net);
        mBtnRetry = (Button)findViewById(R.id.syn_data_bt_retry);
        findViewById(R.id.syn_data_next).setVisibility(View.GONE);
        mRlDailyReport.setOnClickListener(this);
        mRlWeekReport.setOnClickListener(this);
        mRlMonthReport.setOnClickListener(this);
        ivSysData.setOnClickListener(this);
        mRlShare.setOnClickListener(this);
        mBtnRetry.setOnClickListener(this);
    }

    private void initData() {
        // Builds fresh lists on every call, so refreshH5 calling it again replaces the old lists
        // instead of adding to them.
        tvList = new ArrayList<>();
        viewList = new ArrayList<>();
        tvList.add(mTvDailyReport);
        tvList.add(mTvWeekReport);
        tvList.add(mTvMonthReport);

        viewList.add(mViewDaily);
        viewList.add(mViewWeek);
        viewList.add(mViewMonth);

        mMonitorDeviceType = SceneUtils.getMonitorDeviceType(100);
        mSleepHerpDeviceType = SceneUtils.getSleepHelpDeviceType(100);
    }

    private boolean shouldShowSysnView() {
        // The sync icon shows only when a monitor device type exists (not -1) and the sleep-help
        // type is not 2.
        return mMonitorDeviceType != -1 &&
                2 != mSleepHerpDeviceType;
    }

    private void initUI() {
        // Friend mode, chosen by the caller name in mFrom: it shows a title, hides the tabs, sync
        // and share controls, and loads the chosen tab without changing mCurrentTab. Otherwise it
        // highlights the tab and force-loads it.
        if(mFrom.equals(FriendHomeActivity.class.getSimpleName())) {
            mHeadCenterContainer.setVisibility(View.VISIBLE);
            mTitle.setText(getTitleByTab(mCurrentTab));
            mRlDailyReport.setVisibility(View.GONE);
            mRlWeekReport.setVisibility(View.GONE);
            mRlMonthReport.setVisibility(View.GONE);
            ivSysData.setVisibility(View.INVISIBLE);
            mRlShare.setVisibility(View.INVISIBLE);
            ivSysData.setClickable(false);
            mRlShare.setClickable(false);
            showFriendReportWebView(mCurrentTab);
        } else {

            showView(mCurrentTab);
            // A forced load is needed because mCurrentTab already equals this tab from the intent,
            // and a non-forced call would load nothing.
            showReportTab(mCurrentTab, true);

            boolean shouldShow = shouldShowSysnView();
            ivSysData.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);

        }

        mReportWeb.getViewTreeObserver().addOnTouchModeChangeListener(new ViewTreeObserver.OnTouchModeChangeListener() {
            @Override
            public void onTouchModeChanged(boolean inTouchMode) {
                LogUtil.logTemp("onTouchModeChanged=====" + inTouchMode);
            }
        });
    }

    /**
     * Non-forced variant: it loads only when the tab differs from mCurrentTab, and unknown tab
     * values are ignored.
     */
    private void showReportTab(int Tab) {
        switch (Tab) {
            case TAB_DAILY:
                showDailyReport();
                break;
            case TAB_WEEK:
                showWeekReport();
                break;
            case TAB_MONTH:
                showMonthReport();
                break;
        }
    }

    /**
     * Forced variant: it reloads the tab even when it is already current.
     */
    private void showReportTab(int Tab, boolean forceRefresh) {
        switch (Tab) {
            case TAB_DAILY:
                showDailyReport(forceRefresh);
                break;
            case TAB_WEEK:
                showWeekReport(forceRefresh);
                break;
            case TAB_MONTH:
                showMonthReport(forceRefresh);
                break;
        }
    }

    private void showFriendReportWebView(int type) {
        // Sets firstUrl so the onlyOnce reload in onPageFinished targets the same friend page.
        if(mReportWeb != null) {
            firstUrl = getLinkUrl(type) + webVars;
            mReportWeb.loadUrl(firstUrl);
        }
    }

    public String getLinkUrl(int type) {
        // The remote description URL for the tab's key comes first; when it is empty, baseUrl plus
        // the tab's page path is used. An unknown type returns null.
        String url = null;
        switch (type) {
            case TAB_DAILY:
                url = SleepUtil.getDescUrl("report_day");
                break;
            case TAB_WEEK:
                url = SleepUtil.getDescUrl("report_week");
                break;
            case TAB_MONTH:
                url = SleepUtil.getDescUrl("report_month");
                break;
            default:
                break;
        }
        if(TextUtils.isEmpty(url)) {
            switch (type) {
                case TAB_DAILY:
                    url = baseUrl + dailyUrl;
                    break;
                case TAB_WEEK:
                    url = baseUrl + weekUrl;
                    break;
                case TAB_MONTH:
                    url = baseUrl + monthUrl;
                    break;
                default:
                    break;
            }
        }
        return url;
    }


    private void showView(int currentType) {
        // Highlights tab currentType at index currentType-1 and dims the rest. For example,
        // TAB_WEEK (2) shows viewList[1] and colours tvList[1] COLOR_5, while indices 0 and 2 get
        // GONE and COLOR_5_50.
        int i = 0;
        while (i < tvList.size()) {
            if(currentType - 1 == i) {
                viewList.get(i).setVisibility(View.VISIBLE);
                tvList.get(i).setTextColor(getResources().getColor(R.color.COLOR_5));
            } else {
                viewList.get(i).setVisibility(View.GONE);
                tvList.get(i).setTextColor(getResources().getColor(R.color.COLOR_5_50));
            }
            i++;
        }
    }

    /**
     * 设置日报开始时间
     */
    @Override
    public void setStarttime(int starttime) {
        // Only stores the value.
        this.starttime = starttime;
    }

    /**
     * view的点击事件
     */
    @Override
    public void onClick(View view) {
        // Tab clicks update the highlight and then make a non-forced load, so clicking the tab
        // already shown leaves the page as it is. Retry does nothing without a network (see
        // refreshH5), and share first asks the server through NoticeServiceClientTask.
        switch (view.getId()) {
            case R.id.rl_daily_report://切换日报
                showView(TAB_DAILY);
                showDailyReport();
                break;
            case R.id.rl_week_report://切换周报
                showView(TAB_WEEK);
                showWeekReport();
                break;
            case R.id.rl_month_report://切换月报
                showView(TAB_MONTH);
                showMonthReport();
                break;
            case R.id.syn_data_bt_retry:
                refreshH5();
                break;
            case R.id.iv_sys_data:
                checkeBeforeSync();
                break;
            case R.id.rl_share:
                sendMsg2ServiceClient();
                break;
        }
    }

    /**
     * Reports a share to the server. Status 0 goes on to capture and share; any other status shows
     * "share failed". An empty result, a missing status or a parse error only hides the loading
     * overlay.
     */
    private class NoticeServiceClientTask extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, Object> httpBody = new HashMap<>();
            // startT comes from the last shareLink call and is 0 if the page never called it.
            httpBody.put("startTime", startT);
            httpBody.put("type", mCurrentTab);
            return NetUtils.post(WebUrlConfig.URL_DATA_SHARE, httpBody);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, but the activity may already be gone by the
            // time the request returns.
            if(!ActivityUtil.isActivityAlive(ReportWebViewActivity.this)) {
                return;
            }
            hideLoading();
            if(!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    if(!json.isNull("status")) {
                        int status = json.optInt("status");
                        if(status == 0) {
                            shareMyReport();
                        } else {
                            DialogUtil.showTips(ReportWebViewActivity.this, getString(R.string.share_failed));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendMsg2ServiceClient() {
        // A new task is made for each click, since an AsyncTask instance can be executed only
        // once.
        NoticeServiceClientTask task = new NoticeServiceClientTask();
        task.execute();
    }

    private void refreshH5() {
        // Posted to the UI thread because it is also called from the handler and from the upload
        // callback. Without a network nothing changes; with one, it rebuilds the web settings,
        // lists and UI, and initUI force-reloads the current tab.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(NetUtils.NetWorkConnect(ReportWebViewActivity.this)) {
                    mReportWeb.setVisibility(View.VISIBLE);
                    mLayoutReport.setVisibility(View.VISIBLE);
                    mWebFialed.setVisibility(View.GONE);
                    mHasRetryed = false;
                    LogUtil.e(TAG, "重新加载web数据");
                    initWeb();
                    initData();
                    initUI();
                }
            }
        });
    }


    /**
     * 显示周报界面
     */
    private void showWeekReport() {
        showWeekReport(false);
    }

    private void showWeekReport(boolean force) {
        // firstUrl is updated even when no load follows. A forced call always loads. Otherwise it
        // loads only when switching, and mCurrentTab is set first so the share request and
        // shareLink use the new tab.
        firstUrl = getLinkUrl(TAB_WEEK) + webVars;
        if(force) {
            if(mReportWeb != null) {
                LogUtil.d("TAB_WEEK=========" + getLinkUrl(TAB_WEEK) + webVars);
                mReportWeb.loadUrl(getLinkUrl(TAB_WEEK) + webVars);
            }
        } else {
            if(mCurrentTab != TAB_WEEK) {
                mCurrentTab = TAB_WEEK;
                if(mReportWeb != null) {
                    LogUtil.d("TAB_WEEK=========" + getLinkUrl(TAB_WEEK) + webVars);
                    mReportWeb.loadUrl(getLinkUrl(TAB_WEEK) + webVars);
                }
            }
        }
    }

    /**
     * 显示日报界面
     */
    private void showDailyReport() {
        showDailyReport(false);
    }

    private void showDailyReport(boolean force) {
        // Same flow as showWeekReport(boolean), for the daily page.
        firstUrl = getLinkUrl(TAB_DAILY) + webVars;
        if(force) {
            if(mReportWeb != null) {
                LogUtil.d("TAB_DAILY=========" + getLinkUrl(TAB_DAILY) + webVars);
                mReportWeb.loadUrl(getLinkUrl(TAB_DAILY) + webVars);
            }
        } else {
            if(mCurrentTab != TAB_DAILY) {
                mCurrentTab = TAB_DAILY;
                if(mReportWeb != null) {
                    LogUtil.d("TAB_DAILY=========" + getLinkUrl(TAB_DAILY) + webVars);
                    mReportWeb.loadUrl(getLinkUrl(TAB_DAILY) + webVars);
                }
            }
        }
    }

    /**
     * 显示月报界面
     */
    private void showMonthReport() {
        showMonthReport(false);
    }

    private void showMonthReport(boolean force) {
        // Same flow as showWeekReport(boolean), for the monthly page.
        firstUrl = getLinkUrl(TAB_MONTH) + webVars;
        if(force) {
            if(mReportWeb != null) {
                LogUtil.d("TAB_MONTH=========" + getLinkUrl(TAB_MONTH) + webVars);
                mReportWeb.loadUrl(getLinkUrl(TAB_MONTH) + webVars);
            }
        } else {
            if(mCurrentTab != TAB_MONTH) {
                mCurrentTab = TAB_MONTH;
                if(mReportWeb != null) {
                    LogUtil.d("TAB_MONTH=========" + getLinkUrl(TAB_MONTH) + webVars);
                    mReportWeb.loadUrl(getLinkUrl(TAB_MONTH) + webVars);
                }
            }
        }
    }

    private void shareMyReport() {
        if(!doubleClick) {
            doubleClick = true;
            // The Timer runs on its own thread and clears doubleClick after 3000 ms.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    doubleClick = false;
                }
            },3000);
            // Captures the WebView into a bitmap and inserts it into MediaStore. A null path
            // leaves a null Uri, and a null bitmap leaves the application's share fields with
            // whatever they held before. ShareActivity then opens with shareUrl and request code
            // 100.
            final Bitmap bitmap = BitmapDrawableIdTranslateUitls.viewShot(mReportWeb);
            if(bitmap != null) {
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                Uri uri = path != null ? Uri.parse(path) : null;
                SleepaceApplication.sharePicUri = uri;
                SleepaceApplication.sharePicBitmap = bitmap;
            }
            Bundle data = new Bundle();
            data.putString("extra_url", shareUrl);
            startActivityWithBundle4Result(ShareActivity.class, data, 100);
        }
    }

    private void checkeBeforeSync() {
        // Needs a network. It uploads pending error history first: a Boolean true result, or an
        // earlier page error, reloads the page. The overlay is hidden and syncData runs in every
        // case, whatever the result type.
        if (!NetUtils.isNetworkConnected(this)) {
            DialogUtil.showTips(this, R.string.net_failed_try_layter);
            return;
        }
        showLoading();
        ClientAnalyzeData.uploadErrHistory(GlobalInfo.user.getUserId(), new SleepCallBack() {
            @Override
            public void sleepCallBack(int resultType, Object arg) {
                if(arg instanceof Boolean) {
                    boolean upload = (Boolean)arg;
                    if(upload || h5Error) {
                        refreshH5();
                    }
                }
                hideLoading();
                syncData();
            }
        });
    }

    protected void syncData() {
        // Runs on the UI thread, drops repeat calls while a sync is active, and fetches the
        // central manager again each time before registering mCallback. It stops with a tip when
        // there is no monitor, and asks to enable Bluetooth (request 2457) for an app sleep aid
        // with a BLE monitor. While a scene is running it asks for confirmation, and declining
        // starts no sync.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!ActivityUtil.isActivityAlive(ReportWebViewActivity.this)) {
                    return;
                }
                if(isSyncingData) {
                    return;
                }
                mManager = SceneUtils.getCenteralManager(ReportWebViewActivity.this, 100);
                mManager.registCallBack(mCallback, MainActivity.class.getSimpleName());
                if(mManager.getMonitorManager() == null) {
                    DialogUtil.showTips(ReportWebViewActivity.this, R.string.to_choose_monitor_device_first);
                    isSyncingData = false;
                    return;
                }
                boolean isSleepAidBleDevice = mManager.getSleepAidManager() instanceof AppManager && mManager.getMonitorManager() instanceof BleManager;
                if(isSleepAidBleDevice && !BluetoothUtil.isBluetoothEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 2457);
                    isSyncingData = false;
                    return;
                }
                if(GlobalInfo.getSceneStatus()) {
                    DialogBean dialogBean = new DialogBean();
                    dialogBean.setContent(getString(R.string.sleep_scene_is_running_sync_history));
                    DialogUtil.showAlertDialog(ReportWebViewActivity.this, dialogBean, new DialogUtil.AlertDialogListener() {
                        @Override
                        public void onConfirm() {
                            downloadHistory();
                        }
                    });
                } else {
                    downloadHistory();
                }
            }
        });
    }

    private void downloadHistory() {
        // isSyncingData is set before sending or connecting so that mCallback accepts the
        // CONNECTED event. An already connected device starts the download at once; otherwise
        // connectDevice is called and the handler waits for CONNECTED. Nox devices are checked
        // through their own connection state, all others through the monitor manager.
        if(mManager.getSleepAidManager() instanceof NoxManager || mManager.getAlarmManager() instanceof NoxManager) {
            final NoxManager mgr = (NoxManager) (mManager.getSleepAidManager() instanceof NoxManager ? mManager.getSleepAidManager() : mManager.getAlarmManager());
            String statusInfo = HomeFragment2.getLoadingReportTis(this);
            // Uses the loading text from HomeFragment2 when there is one, otherwise the plain
            // loading overlay.
            if(TextUtils.isEmpty(statusInfo)) {
                showLoading();
            } else {
                showReportLoading(statusInfo);
            }
            isSyncingData = true;
            if (mgr.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                mHandler.sendEmptyMessage(MSG_WHAT_START_DOWNLOAD);
            } else {
                mgr.connectDevice();
            }
        } else {
            String statusInfo = HomeFragment2.getLoadingReportTis(this);
            if(TextUtils.isEmpty(statusInfo)) {
                showLoading();
            } else {
                showReportLoading(statusInfo);
            }
            isSyncingData = true;
            if (mManager.getMonitorManager().isConnected()) {
                mHandler.sendEmptyMessage(MSG_WHAT_START_DOWNLOAD);
            } else {
                mManager.getMonitorManager().connectDevice();
            }
        }
    }

    private void syncError(String url) {
    }

    @Override
    public void changeReport(int reportType) {
        if(this.reportType != reportType) {
            this.reportType = reportType;
        }
    }

    private int reportType = -1;

    @Override
    public void setReportDate(int reportTitleTime, float zone) {
        // Logs only. reportTitleTime is in seconds, and multiplying by 1000L keeps the result a
        // long: for example, 3,000,000 s gives 3,000,000,000 ms, which is above the int maximum of
        // 2,147,483,647.
        LogUtil.log(TAG + " setReportDate type:" + reportType + ",zone:" + zone + ",reportTitleTime:" + reportTitleTime + ",date:" + StringUtil.DATE_FORMAT.format(new Date(reportTitleTime * 1000L)));
    }

    @Override
    public int getReportType() {
        return reportType;
    }

    @Override
    protected void onDestroy() {
        // Clears the queued messages for these codes. Anything still queued, including errorRun,
        // is stopped by the handler's liveness check instead.
        super.onDestroy();
        mHandler.removeMessages(MSG_WHAT_START_DOWNLOAD);
        mHandler.removeMessages(MSG_ERROR);
        mHandler.removeMessages(MSG_WHAT_DISCONNECTED);
        LogUtil.log(TAG + " onDestroyView------------");
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mManager != null) {
            mManager.registCallBack(mCallback, MainActivity.class.getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mManager != null) {
            mManager.unRegistCallBack(mCallback);
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb() {
        // 检测网络
        checkNet();

        WebSettings webSettings  = mReportWeb.getSettings();
        //启用支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        Js2Android js = new Js2Android();
        mReportWeb.addJavascriptInterface(js, "sleepace");

        mReportWeb.setBackgroundColor(0);
        mReportWeb.setWebViewClient(webViewClient);
        mReportWeb.setWebChromeClient(chromeClient);
        //启用插件
        mReportWeb.getSettings().setPluginState(WebSettings.PluginState.ON);
        mReportWeb.setWebChromeClient(new WebChromeClient());
    }

    private void checkNet() {
        // Only toggles between the failure layout and the WebView; with no network it also hides
        // the loading overlay.
        if (!NetUtils.isNetworkConnected(mContext)) {
            hideLoading();
            mReportWeb.setVisibility(View.GONE);
            mWebFialed.setVisibility(View.VISIBLE);
        } else {
            mWebFialed.setVisibility(View.GONE);
            mReportWeb.setVisibility(View.VISIBLE);
        }
    }


    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(!ActivityUtil.isActivityAlive(ReportWebViewActivity.this)) {
                return;
            }
            h5Error = false;
            mReportWeb.clearView();
            showLoading();
            mHandler.postDelayed(errorRun, OUT_TIME);
            LogUtil.logTemp(TAG + "onPageStarted:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(!ActivityUtil.isActivityAlive(ReportWebViewActivity.this)) {
                return;
            }
            if(onlyOnce) {
                mReportWeb.loadUrl(firstUrl);
            }
            lastTime = System.currentTimeMillis();
            if(!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
            LogUtil.logTemp(TAG + "onPageFinished:" + url + "isSyncingData:" + isSyncingData);
            mHandler.removeCallbacks(errorRun);
            if(!isSyncingData) {
                if(!onlyOnce) {
                    hideLoading();
                }
                onlyOnce = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            h5Error = true;
            LogUtil.e(TAG, "onReceiverError============error:" + error);
        }

        // Makes the SSL dialog appear at most once per WebViewClient; later SSL errors get the
        // default handling.
        private boolean hasShowedSSlDialog;

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            if(!ActivityUtil.isActivityAlive(ReportWebViewActivity.this)) {
                return;
            }
            if(!hasShowedSSlDialog) {
                hasShowedSSlDialog = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(ReportWebViewActivity.this);
                builder.setMessage(R.string.ssl_error);
                builder.setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                        mHandler.postDelayed(errorRun, OUT_TIME);
                    }
                });
                builder.setNegativeButton(R.string.give_up, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.cancel();
                        finish();
                    }
                });
                // The timeout is paused while the user decides. "Go on" restarts it, while "give
                // up" or cancelling the dialog finishes the activity.
                mHandler.removeCallbacks(errorRun);
                dialog.show();
            } else {
                super.onReceivedSslError(view, handler, error);
            }

        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.logTemp("shouldOverrideUrlLoading==============" + url);

            if(url.contains("taobao") || url.contains("tmall")) {//淘宝页面在当前WebView中加载
                return false;
            }
            return !url.startsWith("http:") && !url.startsWith("https:");
        }
    };


    private long lastTime = 0;

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }
    };


    private String getTitleByTab(int tab) {
        // Unknown tabs fall back to the daily title.
        String str = getString(R.string.friends_daily_newspaper);
        switch (tab) {
            case TAB_DAILY:
                str = getString(R.string.friends_daily_newspaper);
                break;
            case TAB_WEEK:
                str = getString(R.string.friend_weekly);
                break;
            case TAB_MONTH:
                str = getString(R.string.friends_monthly);
                break;
        }
        return str;
    }

    /**
     * Exposed to the page as window.sleepace. Its methods run on the WebView's JavaScript thread,
     * not the UI thread, so UI changes go through mHandler.
     */
    public class Js2Android {


        @JavascriptInterface
        public void changeWebStart() {
            WebView wv = mReportWeb;
        }

        @JavascriptInterface
        public void changeWebEnd() {
            WebView wv = mReportWeb;
        }

        @JavascriptInterface
        public void androidMethod() {
        }

        @JavascriptInterface
        public void shareLink(long selectTime, boolean hasReportData, String id) {
            startT = selectTime;
            haveReport = hasReportData;
            order = id;
            shareUrl = getLinkUrl(mCurrentTab) + mCommonUrlArgs + "&startTime=" + selectTime + "&order=" + id;
            if(!hasReportData) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mRlShare.getVisibility() == View.VISIBLE) {
                            mRlShare.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            } else {
                if(mRlShare.getVisibility() == View.INVISIBLE && !mFrom.equals(FriendHomeActivity.class.getSimpleName())) {
                    mHandler.sendEmptyMessage(MSG_SHOW_SHARE);
                }
            }
        }
    }


}
