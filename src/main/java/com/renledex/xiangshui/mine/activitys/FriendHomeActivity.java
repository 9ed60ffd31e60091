package com.renledex.xiangshui.mine.activitys;

import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.ReportWebViewActivity;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.control.view.RoundTransform;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.reports.view.graphview.interfs.ILineData;
import com.renledex.xiangshui.reports.view.graphview.reportview.LineChart;
import com.renledex.xiangshui.reports.view.graphview.reportview.LineData;
import com.renledex.xiangshui.scenes.bean.DayReportBean;
import com.renledex.xiangshui.scenes.bean.MonthReportBean;
import com.renledex.xiangshui.scenes.bean.WeekReportBean;
import com.renledex.xiangshui.scenes.utils.FlowConfigUtils;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a friend's latest day, week and month sleep reports, built from the flow config fetched
 * for the friend's userId, with a "new" badge on each report the user has not opened yet.
 */
public class FriendHomeActivity extends BaseActivity {

    //月报告日期x轴数组
    String[] date2 = {"1", "6", "11", "16", "21", "26", "31"};
    //周、月、日报告时间及标题文字
    private TextView mTvWeekTime, mTvMonthTime, mTvWeekReport,
            mTvMonthReport, mTvDayReport;
    //好友名字
    private TextView mTvFriendName;
    //用来绘制周的折线图
    private LineChart mWeekLineChart;
    //用来绘制月的折线图
    private LineChart mMonthLineChart;
    //Retry按钮，下一个按钮
    private Button mBtnRetry, mBtnNextSy;
    //头像
    private ImageView mIvPic;
    //头部
    private HeaderView mHeaderView;
    //图片加载配置
    private DisplayImageOptions options;
    //周，月报告布局,无数据布局
    private RelativeLayout layoutWeekReport, layoutMonthReport, relativeLayout;
    //日报告布局
    private LinearLayout layoutDayReport;
    //描述文字
    private TextView mTvDescription;
    //好友头像布局，网络加载失败布局
    private RelativeLayout rHeaderRl, mWebFialed;
    private ScrollView mScrollViewReport;
    //日报告周报告月报告new标识
    private ImageView mIvWeekNew, mIvMonthNew, mIvDayNew;
    //评分
    private com.renledex.xiangshui.reports.view.ScoreBar ring;
    //周，月折线图数据
    private ArrayList<ILineData> mWeekDataList = new ArrayList<>();
    private ArrayList<ILineData> mMonthDataList = new ArrayList<>();
    //日、周、月报告时间标识
    private String strWeekTime, strMonthTime, strDateTime;
    private LineData mLineData = new LineData();
    private LineData mLineData2 = new LineData();
    //好友集合
    private List<User> mFriends;
    //好友UserId
    private int userId;
    //跳转到好友详情的RequestCode
    private final int REQUEST_CODE = 5;
    /**
     * 传递到此Activity的User
     */
    public static final String EXTRA_USER = "extra_user";
    private User friend;
    //存储周，月做折线图的点
    public static ArrayList<PointF> mFriendWeekPointArrayList = new ArrayList<>();
    public static ArrayList<PointF> mFriendMonthPointArrayList = new ArrayList<>();
    //日报告，周报告，月报告集合
    public static List<DayReportBean> mFriendDayReportList = new ArrayList<>();
    public static List<WeekReportBean> mFriendWeekReportList = new ArrayList<>();
    public static List<MonthReportBean> mFriendMonthReportList = new ArrayList<>();

    @Override
    public void init(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and initIntent must run before
        // initHeadPic, which reads friend.
        setContentView(R.layout.actiivty_friend_home);
        initIntent();
        initView();
        initHeadPic();
        //判断网络是否连接,请求网络数据
        initData();
        initListener();
    }

    private void initHeadPic() {
        // Gender 1 picks the male default head; every other value, including unset, picks the
        // female one. The same resource is the Picasso error fallback, so a failed avatar load
        // still shows a head.
        int friendDefaultResId = friend.gender == 1 ? R.drawable.me_pic_defaulthead_men : R.drawable.me_pic_defaulthead_women;
        //好友头像显示
        if (!TextUtils.isEmpty(friend.getAvatar())) {
            Picasso.with(mContext).load(friend.getAvatar()).error(friendDefaultResId).transform(new RoundTransform()).into(mIvPic);
        } else {
            mIvPic.setImageResource(friendDefaultResId);
        }
        // 备注名称显示
        String remarkName = friend.remarkName;
        LogUtil.e(TAG, "===remarkName备注名==:" + remarkName);
        // A remark name set by the user takes precedence over the friend's own nickname.
        if (!TextUtils.isEmpty(remarkName)) {
            mTvFriendName.setText(remarkName);
        } else {
            mTvFriendName.setText(friend.getNickname());
        }
    }

    private void initListener() {
        rHeaderRl.setOnClickListener(this);
        layoutWeekReport.setOnClickListener(this);
        layoutMonthReport.setOnClickListener(this);
        layoutDayReport.setOnClickListener(this);
        //返回
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        //Retry
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initIntent() {
        //好友数据传递过来的值
        friend = (User) getIntent().getSerializableExtra(EXTRA_USER);
        // With no friend extra, userId stays 0, and the request and the stored badge keys use 0.
        if (friend != null) {
            userId = friend.getUserId();
            LogUtil.e(TAG, "userId:" + userId);
        }
    }

    private void initData() {
        // Only the report area or the no-network view is shown, never both. Retry calls this
        // again, so each retry can start another task.
        if (NetUtils.isNetworkConnected(mContext)) {
            mWebFialed.setVisibility(View.GONE);
            mScrollViewReport.setVisibility(View.VISIBLE);
            new LoadFriendConfigFlowTask().execute();
        } else {
            mScrollViewReport.setVisibility(View.GONE);
            mWebFialed.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        //头像
        rHeaderRl = (RelativeLayout) findViewById(R.id.rl_user_header_pic);
        //用户名字
        mTvFriendName = (TextView) findViewById(R.id.mine_tv_user_name);
        //头部
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mTvWeekReport = (TextView) findViewById(R.id.tv_week_report);
        mTvWeekTime = (TextView) findViewById(R.id.tv_week_time);
        //周报告评分折线图
        mWeekLineChart = (LineChart) findViewById(R.id.lineChart);
        mTvMonthReport = (TextView) findViewById(R.id.tv_month_report);
        mTvMonthTime = (TextView) findViewById(R.id.tv_month_time);
        //月报告评分折线图
        mMonthLineChart = (LineChart) findViewById(R.id.lineChart_month);
        //周新报告通知红点
        mIvWeekNew = (ImageView) findViewById(R.id.iv_week_new);
        //月新报告通知红点
        mIvMonthNew = (ImageView) findViewById(R.id.iv_month_new);
        //日新报告通知红点
        mIvDayNew = (ImageView) findViewById(R.id.iv_day_new);
        //周报告布局
        layoutWeekReport = (RelativeLayout) findViewById(R.id.include_week_report);
        //月报告布局
        layoutMonthReport = (RelativeLayout) findViewById(R.id.include_month_report);
        //日报告布局
        layoutDayReport = (LinearLayout) findViewById(R.id.include_friend_day_report);
        //描述文字
        mTvDescription = (TextView) findViewById(R.id.tv_description);
        //评分
        ring = (com.renledex.xiangshui.reports.view.ScoreBar) findViewById(R.id.sb_score);
        //Rl_NO_data
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_no_data);
        //时间显示
        mTvDayReport = (TextView) findViewById(R.id.tv_day_time);
        mIvPic = (ImageView) findViewById(R.id.mine_user_header_pic);
        mScrollViewReport = (ScrollView) findViewById(R.id.scrollView_friend_report);
        mWebFialed = (RelativeLayout) findViewById(R.id.web_no_net);
        mBtnRetry = (Button) findViewById(R.id.syn_data_bt_retry);
        mBtnNextSy = (Button) findViewById(R.id.syn_data_next);
        mBtnNextSy.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_header_pic:
                go2FriendDetail();
                break;
            case R.id.include_friend_day_report:
                // Opening a report with a visible badge stores that report's time under a key for
                // this friend, so the badge stays hidden next time until a newer report arrives.
                if (mIvDayNew.getVisibility() == View.VISIBLE) {
                    mIvDayNew.setVisibility(View.GONE);
                    //保持日届面读取的标识
                    SPUtils.save(userId + "_sp_key_day_flag", strDateTime);
                }
                // The last argument selects the report kind: 1 day, 2 week, 3 month, matching the
                // three cases here.
                startReportWebViewActivity(ReportWebViewActivity.class, userId, 1);
                break;
            case R.id.include_month_report:
                //设置日期左上角没有new标识
                if (mIvMonthNew.getVisibility() == View.VISIBLE) {
                    mIvMonthNew.setVisibility(View.GONE);
                    //保持月届面读取的标识
                    SPUtils.save(userId + "_sp_key_month_date_flag", strMonthTime);
                }
                startReportWebViewActivity(ReportWebViewActivity.class, userId, 3);
                break;
            case R.id.include_week_report:
                //设置日期左上角没有new标识
                if (mIvWeekNew.getVisibility() == View.VISIBLE) {
                    mIvWeekNew.setVisibility(View.GONE);
                    //保持周届面读取的标识
                    SPUtils.save(userId + "_sp_key_week_date_flag", strWeekTime);
                }
                startReportWebViewActivity(ReportWebViewActivity.class, userId, 2);
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到好友详细界面
     */
    private void go2FriendDetail() {
        Intent intent = new Intent(this, FriendDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_friend", friend);
        intent.putExtras(bundle);
        //有结果的Activity跳转
        startActivity4Result(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The header is refreshed only when the detail screen returns OK with a friend, for
        // example after the remark name was changed there.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            friend = (User) data.getSerializableExtra("extra_friend");
            if (friend != null) {
                initHeadPic();
            }
        }
    }


    private void setFriendConfigFlowInfo() {
        String[] strings = new String[]{getString(R.string.mon_1), getString(R.string.tue_1),
                getString(R.string.wed_1), getString(R.string.thu_1), getString(R.string.fri_1),
                getString(R.string.sat_1), getString(R.string.sun_1)};
        /***保持日、周、月报告标识**/
        String saveWeekDateFlag = SPUtils.get(userId + "_sp_key_week_date_flag", "");
        String saveMonthDateFlag2 = SPUtils.get(userId + "_sp_key_month_date_flag", "");
        String saveDayDateFlag = SPUtils.get(userId + "_sp_key_day_flag", "");

        Calendar calendarCurrent = Calendar.getInstance();
        //月份从0开始的，所以+1
        int currentMonth = calendarCurrent.get(Calendar.MONTH) + 1;
        /**** 日报告******/
        if (mFriendDayReportList.size() > 0) {
            layoutDayReport.setVisibility(View.VISIBLE);
            //设置进度条
            int scale = mFriendDayReportList.get(0).getScale();
            SleepUtil.getColorLevel(mContext, scale);
            ring.setCricleProgressColor(getResources().getColor(R.color.COLOR_2));
            ring.setProgress(scale);
            //设置上方描述文字
            int startTime = mFriendDayReportList.get(0).getStartTime();
            strDateTime = String.valueOf(startTime);
            String dayReportText = FlowConfigUtils.getFriendDayReportText(mContext, startTime);
            //判断昨日是否有独立报告，有就显示new
            if (!strDateTime.equals(saveDayDateFlag) &&
                    (dayReportText.equals(getString(R.string.label_yesterday)) || dayReportText.equals(getString(R.string.label_yesterday)))) {
                mIvDayNew.setVisibility(View.VISIBLE);
            } else {
                mIvDayNew.setVisibility(View.GONE);
            }
            //设置时间显示
            mTvDayReport.setText(dayReportText);
        } else {
            layoutDayReport.setVisibility(View.GONE);
        }
        /*******周报告****/
        //根据服务的周数据集合绘制周报告评分图形
        FlowConfigUtils.getFriendWeekPointArrayList();
        // The week card needs both chart points and a report; either list empty hides the card.
        if (mFriendWeekPointArrayList.size() > 0 && mFriendWeekReportList.size() > 0) {
            layoutWeekReport.setVisibility(View.VISIBLE);
            //设置时间显示
            int year1 = FlowConfigUtils.getServerCurrentYear(mFriendWeekReportList.get(0).getDate());
            String month1 = mFriendWeekReportList.get(0).getMonth();
            String day = mFriendWeekReportList.get(0).getDay();
            String weekText = FlowConfigUtils.getWeekText(mContext, year1, mFriendWeekReportList.get(0).getDate());
            //保持周届面读取的标识用
            strWeekTime = month1 + "/" + day;
            mLineData.setValue(mFriendWeekPointArrayList);
            mLineData.setColor(getResources().getColor(R.color.COLOR_2));
            mLineData.setPaintWidth(pxTodp(1.5f));
            mLineData.setTextSize(0f);
            // Appends to the list the chart draws; the same LineData object is reused for every
            // call.
            mWeekDataList.add(mLineData);
            mTvWeekTime.setText(weekText);
            mTvWeekReport.setText(getResources().getString(R.string.home_weekly_title));
            mWeekLineChart.setXAxisText(strings);
            mWeekLineChart.setIsWeekData(true);
            mWeekLineChart.setDataList(mWeekDataList);
            //判断上一周是否有独立报告，有就显示new
            if (!strWeekTime.equals(saveWeekDateFlag) && weekText.equals(getResources().getString(R.string.Label_last_week))) {
                mIvWeekNew.setVisibility(View.VISIBLE);
            } else {
                mIvWeekNew.setVisibility(View.GONE);
            }
        } else {
            layoutWeekReport.setVisibility(View.GONE);
        }

        /*********月报告****************/
        // 月报告折线图
        FlowConfigUtils.getFriendMonthPointArrayList();
        //绘制月报告评分图形
        if (mFriendMonthPointArrayList.size() > 0 && mFriendMonthReportList.size() > 0) {
            layoutMonthReport.setVisibility(View.VISIBLE);
            mLineData2.setValue(mFriendMonthPointArrayList);
            mLineData2.setColor(getResources().getColor(R.color.COLOR_2));
            mLineData2.setPaintWidth(pxTodp(1.5f));
            mLineData2.setTextSize(0f);
            mMonthDataList.add(mLineData2);
            String month2 = mFriendMonthReportList.get(0).getMonth();
            //根据月报告历史设置时间
            int year2 = FlowConfigUtils.getServerCurrentYear(mFriendMonthReportList.get(0).getDate());
            // The month key's format depends on the language: Chinese gives "2023/12", others give
            // the month name followed by the year. The stored mark is compared in the same format,
            // so it matches only if the language has not changed since it was saved.
            if ("zh-cn".equals(LanguageUtil.languageAssign) || "zh-tw".equals(LanguageUtil.languageAssign)) {
                strMonthTime = year2 + "/" + month2;
            } else {
                // getMonthName takes a zero-based month, hence the -1 on the 1-based server month.
                String engShowName = TimeUtill.getMonthName(mContext, Integer.valueOf(month2) - 1);
                strMonthTime = engShowName + " " + year2;
                LogUtil.e(TAG, "====转换后的month==:" + engShowName);
            }
            int currentYear = calendarCurrent.get(Calendar.YEAR);
            if (!TextUtils.isEmpty(month2)) {
                int iMonth = Integer.valueOf(month2);
                //显示上个月或上个月下年
                if (((currentMonth - iMonth == 1) && year2 == currentYear) ||
                        ((currentYear - year2 == 1) && (currentMonth == 1) && (iMonth == 12))) {
                    mTvMonthTime.setText(getResources().getString(R.string.pre_month));
                } else {
                    mTvMonthTime.setText(strMonthTime);
                }
            }
            mTvMonthReport.setText(getResources().getString(R.string.home_monthly_title));
            //根据服务器当前月份的天数，改变日期字符串数组值
            date2 = FlowConfigUtils.getCurrentMonthLastStr(date2, mFriendMonthPointArrayList);
            mMonthLineChart.setXAxisText(date2);
            mMonthLineChart.setIsWeekData(false);
            mMonthLineChart.setDataList(mMonthDataList);
            if (!TextUtils.isEmpty(month2)) {
                int iMonth = Integer.valueOf(month2);
                //判断非这个月或这个年这个月有独立报告有显示new,标记日期显示new
                if ((!strMonthTime.equals(saveMonthDateFlag2) && /*同年前一个月*/(currentMonth - iMonth == 1) && (year2 == currentYear)) ||
                        (!strMonthTime.equals(saveMonthDateFlag2) && /*上年 12月*/(currentYear - year2 == 1) && (currentMonth == 1) && (iMonth == 12))) {
                    mIvMonthNew.setVisibility(View.VISIBLE);
                } else {
                    mIvMonthNew.setVisibility(View.GONE);
                }
            }
        } else {
            layoutMonthReport.setVisibility(View.GONE);
        }

        // The no-data view shows only when all three report lists are empty. Week or month can
        // still be hidden when the report exists but has no points.
        if (mFriendDayReportList.size() == 0 && mFriendWeekReportList.size() == 0 && mFriendMonthReportList.size() == 0) {
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * px转dp
     **/
    private float pxTodp(float px) {
        // Treats the argument as dp and returns pixels for this display; for example, 1.5 at a
        // density of 2.0 gives 3.0.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, displaymetrics);
    }

    /**
     * 首先请求服务器提供流配置数据来配置页面上要显示的东西
     */
    private class LoadFriendConfigFlowTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("userId", userId);
                String json = NetUtils.post(WebUrlConfig.URL_CONFIG_FLOW_APP, params, false);
                LogUtil.e(TAG, "好友报告信息流config:" + json);
                // A null response falls back to the JSON cached for this friend, so the last known
                // reports still show offline or after a failed request.
                if (json == null) {
                    json = SPUtils.getWithUserId("key_flow_config_" + userId, "");
                    LogUtil.e(TAG, "请求数据为null，获取缓存信息：" + json);
                }
                // Non-empty JSON is written back to the cache before parsing, whether it came from
                // the server or from the cache.
                if (!TextUtils.isEmpty(json)) {
                    SPUtils.saveWithUserId("key_flow_config_" + userId, json);
                    FlowConfigUtils.parseFriendConfigFlow(json);
                }
            } catch (Exception e) {
                LogUtil.e("TAG", "gson error");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the background work, so the views can be changed safely
            // here.
            setFriendConfigFlowInfo();
        }
    }
}
