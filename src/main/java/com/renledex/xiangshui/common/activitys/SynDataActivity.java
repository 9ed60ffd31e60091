/*
 * Downloads the history data of either the signed-in user or, when EXTRA_USER holds a User, that
 * user, while a circular view shows progress. init picks the user id and starts the download.
 * HistoryDataServer reports back through progressHandler: progress messages drive the circle and,
 * on completion, call downOver, while an error message switches to the failure panel with a retry
 * button. Where the screen goes next depends on mFrom: the friend-center and web-view callers lead
 * to FriendReportActivity, and others to MainActivity. The back key is consumed, so the screen is
 * left only through next, cancel or completion.
 */
package com.renledex.xiangshui.common.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.mine.activitys.FriendCenterActivity;
import com.renledex.xiangshui.reports.activitys.FriendReportActivity;
import com.renledex.xiangshui.scenes.view.CircleProgressView;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.RemarkUtil;

/**
 * 同步数据
 */

public class SynDataActivity extends BaseNetActivity {
    public static final String EXTRA_USER = "extra_user";


    public static String LabelGoWhere = "LabelGoWhere";
    public static final String EXTRA_DOWNLOAD_COUNT = "extra_download_count";    //下载数据个数

    public static final int MSG_ARGS_NO_DATA = 65535;
    public static final int MSG_WHAT_DOWNLOAD = 200;
    public static final int MSG_WHAT_DOWNLOAING = 0;
    public static final int MSG_WHAT_DOWN_ERR = 100;

    private static final int RESULT_CODE_DOWNLOAD_OVER = 100;  //下载完成请求码
    private int mUserID;  //用户id
    public boolean mNext = false;
    private int mAllDataCount;    //下载是需要下载数据总个数
    @InjectView(R.id.activity_syn_data)
    RelativeLayout activitySynData;
    @InjectView(R.id.web_net_no_use)
    RelativeLayout synDataFaile;
    @InjectView(R.id.syn_data_success)
    RelativeLayout synDataSuccess;
    @InjectView(R.id.syn_data_tv_error)
    TextView synDataTvError;
    @InjectView(R.id.syn_data_tips)
    TextView synDataTips;
    @InjectView(R.id.syn_data_iv_error)
    ImageView synDataIvError;
    @InjectView(R.id.syn_data_circle)
    CircleProgressView synDataCircle;
    private TextView mTvCancel;
    private User mUser;
    public static final byte NoFriend = 0;
    public static final byte isFriendDay = 2;
    private byte isFromFirend = NoFriend;
    /**
     * Cancel clears this flag, so a completion arriving afterwards does not open the friend
     * report.
     */
    private boolean InterruptIntent = true;


    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_DOWNLOAING: // 进度更新
                    int downedNum = msg.arg1; // 下载历史数
                    int totalHistoryNum = msg.arg2;// 历史总数
                    int progress = 0;

                    if (totalHistoryNum != 0) {
                        // Integer percent with a 5% floor while items remain. For example, 3 of 80
                        // gives 300/80 = 3, shown as 5; 40 of 80 gives 50. A total of 0 counts as
                        // complete at 100.
                        progress = (downedNum * 100) / totalHistoryNum;
                        progress = (progress < 5) ? 5 : progress; // 进度最少显示5%
                    } else {
                        progress = 100;
                    }

                    updateProgress(progress);
                    //arg1:已下载数据条数  arg2:总数据条数
                    if (msg.arg1 == msg.arg2 || progress == 100) {
                        // Reached when every item is in or the percentage reaches 100.
                        downOver();
                        mNext = true;
                    }
                    // The latest total reported by the server is kept here.
                    mAllDataCount = msg.arg2;
                    break;
                case MSG_WHAT_DOWN_ERR: // 下载异常
                    // On error, the failure panel replaces the progress view and cancel is hidden.
                    updateUI(true);
                    mNext = true;
                    break;
            }
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_syn_data);
        ButterKnife.inject(this);
        mTvCancel = (TextView) findViewById(R.id.tv_cancle);
        // The cancel text is shown only for the friend-center caller. Its click arrives through
        // setOnClickListener below, not through the OnClick annotation.
        if (FriendCenterActivity.class.getSimpleName().equals(mFrom)) {
            mTvCancel.setVisibility(View.VISIBLE);
        }
        mTvCancel.setOnClickListener(this);
        mUser = (User) getIntent().getSerializableExtra(EXTRA_USER);
        // With no user passed in, the id comes from GlobalInfo.user, which must already be set.
        if (mUser == null) {              //没有用户那就是下载自己的
            mUserID = GlobalInfo.user.getUserId();
        } else {        //下载好友
            mUserID = mUser.getUserId();
        }
        downloadData();

    }

    private void downloadData() {
        if (NetUtils.isNetWork(mContext)) {
            beginDownUserHistory();
        } else {
            // When offline, the friend-center caller skips the download and goes straight to
            // downOver; other callers see the failure panel.
            if (FriendCenterActivity.class.getSimpleName().equals(mFrom)) {
                downOver();
            } else {
                synDataFaile.setVisibility(View.VISIBLE);
                synDataSuccess.setVisibility(View.GONE);
                mTvCancel.setVisibility(View.GONE);
            }
        }
    }

    @OnClick({R.id.syn_data_bt_retry, R.id.syn_data_next})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.syn_data_bt_retry:   //重试  ->下载历史数据
                // Resets the panels and the circle to 0 before downloading again.
                updateUI(false);
                downloadData();
                break;
            case R.id.syn_data_next:   //下一步

                // Friend-center and web-view callers just close; others continue to MainActivity.
                if (!FriendCenterActivity.class.getSimpleName().equals(mFrom) && !(WebViewActivity.class.getSimpleName().equals(mFrom))) {
                    startActivity(MainActivity.class);
                }
                finish();
                break;
            case R.id.tv_cancle:
                InterruptIntent = false;
                finish();
                break;
        }
    }

    /**
     * 开始下载用户历史数据
     */
    private void beginDownUserHistory() {
        // Both downloads start for the same user id; only HistoryDataServer reports progress
        // through the handler.
        new HistoryDataServer().downHistoryWithThread(progressHandler, mUserID);
        new RemarkUtil().down(mUserID);

    }

    /**
     * 更新进度
     *
     * @param progress 进度
     */
    private void updateProgress(int progress) {
        // 设置进度
        int temp = progress > 100 ? 100 : progress;
        // Values above 100 are clamped before reaching the circle.
        synDataCircle.setProgress(temp);
    }

    /**
     * 数据下载完成
     */
    private void downOver() {
        // Friend-center and web-view callers open the report for mUser unless cancel was pressed.
        // Others go to MainActivity while isFromFirend is NoFriend. The screen closes in every
        // case.
        if (FriendCenterActivity.class.getSimpleName().equals(mFrom) || (WebViewActivity.class.getSimpleName().equals(mFrom))) {
            if (InterruptIntent) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(EXTRA_USER, mUser);
                startActivityWithBundle(FriendReportActivity.class, bundle);
            }
        } else {
            if (isFromFirend == NoFriend)
                startActivity(new Intent(SynDataActivity.this, MainActivity.class));
        }

        finish();
    }

    private void updateUI(boolean b) {
        if (b) {
            synDataFaile.setVisibility(View.VISIBLE);
            synDataSuccess.setVisibility(View.GONE);
            mTvCancel.setVisibility(View.GONE);
        } else {
            synDataFaile.setVisibility(View.GONE);
            synDataSuccess.setVisibility(View.VISIBLE);
            synDataCircle.setProgress(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed here and not passed on, so the download screen cannot be dismissed
            // with it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHttpCallback(int what, BaseBean data) {

    }
}
