/*
 * Shows a bottom sheet of share platforms and sends the URL from the intent to the platform the
 * user taps. init builds the platform lists from the system language, binds them to a grid, and
 * creates the progress dialog that the share callbacks use. Each tap uses the grid position to
 * index parallel arrays and then takes one of four paths: a web card through the social SDK for
 * the two WeChat targets, a Google+ intent, the Facebook helper, or a plain text share. SDK
 * callbacks report to the caller through an OK result that carries a success flag and the
 * platform, and finish plays a slide-out animation before closing.
 */
package com.renledex.xiangshui.common.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusShare;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.FaceBookShareUtils;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ShareActivity extends BaseActivity implements AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_ARTICLE_ID = "extra_article_id";
    public static final String EXTRA_ICON_URL = "extra_icon_url";
    public static final String EXTRA_RESULT = "extra_result";
    public static final String EXTRA_PLATFORM = "extra_platform";
    private String mTitle;
    private String mIconUrl;
    private String mArticleId;
    private String mUrl;
    /**
     * Statistics code for the last successful share. It is kept across shares, so a platform
     * without a mapping reuses the previous value, which is 0 on first use.
     */
    private int shareType;
    /**
     * Set in onResume; this formatted time is sent with the share statistics record.
     */
    private String tempStartTime;
    private long tempCurrentMillis;
    /**
     * String resource of the tapped platform's name, used in the can't-share message.
     */
    private int mCurrentItemName;
    private FaceBookShareUtils facebookShare;
    private int[] mPlatformNameRes;
    private int[] mPlatformDrawableRes;
    /**
     * Default list, always replaced in initData. Entry i must line up with mPlatformNameRes[i] and
     * mPlatformDrawableRes[i], because onItemClick and the adapter index them together.
     */
    private SHARE_MEDIA[] medicas = {SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ};
    private SHARE_MEDIA mCurrentMedica;

    @InjectView(R.id.dialog_share_gd)
    GridView mGdShares;

    @InjectView(R.id.dialog_share_ll_content)
    LinearLayout mLlContent;

    private Animation mBottomIn;
    private Animation mBottomOut;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_share);
        ButterKnife.inject(this);
        initData();
        initMedia();
        mGdShares.setAdapter(new PlatFormAdapter());
        mGdShares.setOnItemClickListener(this);
        dialog = new ProgressDialog(this);
    }

    private void initMedia() {

    }

    /**
     * Simplified Chinese gets three entries whose media are SINA, WEIXIN_CIRCLE and WEIXIN. Other
     * languages get one Facebook entry and create the Facebook helper, whose callback only logs
     * the outcome.
     */
    private void initData() {
        if (LanguageUtil.isSimpleChinese()) {
            mPlatformNameRes = new int[]{
                    R.string.sina,
                    R.string.friend_cicle,
                    R.string.weixin_login,
            };

            mPlatformDrawableRes = new int[]{
                    R.drawable.btn_share_weibo,
                    R.drawable.btn_share_weixin_friend,
                    R.drawable.btn_share_weixin,
            };

            medicas = new SHARE_MEDIA[]{
                    SHARE_MEDIA.SINA,
                    SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.WEIXIN
            };
        } else {
            mPlatformNameRes = new int[]{
                    R.string.Facebook,
            };

            mPlatformDrawableRes = new int[]{
                    R.drawable.btn_share_facebook,
            };

            medicas = new SHARE_MEDIA[]{
                    SHARE_MEDIA.FACEBOOK,
                    SHARE_MEDIA.GOOGLEPLUS,
            };

            // This is created only in this branch, so facebookShare stays null under Simplified
            // Chinese, where no FACEBOOK entry is shown.
            facebookShare = new FaceBookShareUtils(this, new FacebookCallback() {
                @Override
                public void onSuccess(Object o) {
                    LogUtil.d("onSuccess=====" + o);
                }

                @Override
                public void onCancel() {
                    LogUtil.d("onCancel=====");
                }

                @Override
                public void onError(FacebookException e) {
                    LogUtil.d("error=====" + e);
                }
            });
        }

        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mIconUrl = getIntent().getStringExtra(EXTRA_ICON_URL);
        mArticleId = getIntent().getStringExtra(EXTRA_ARTICLE_ID);
        // When an extras bundle is present, the URL is read again from it under the same key.
        Bundle bundles = getIntent().getExtras();
        if (bundles != null) {
            mUrl = bundles.getString(EXTRA_URL);
        }
    }

    @Override
    @OnClick({R.id.dialog_share__outsize, R.id.dialog_share_tv_cancel})
    public void onClick(View v) {
        // Both the outside area and the cancel text close the sheet through the animated finish
        // below.
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The start time is captured each time the screen resumes, so the statistics reflect the
        // latest visit.
        tempStartTime = StringUtil.DATE_FORMAT.format(new Date());
        tempCurrentMillis = System.currentTimeMillis();
    }

    @Override
    public void onStart() {
        super.onStart();
        /**
         * 开始动画（主菜单栏）
         */
        if (mBottomIn == null) {
            // The animation is loaded once and reused on later starts; every start slides the
            // content in over 200 ms.
            mBottomIn = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
            mBottomIn.setDuration(200);
        }
        mLlContent.startAnimation(mBottomIn);
    }

    @Override
    public void finish() {
        // Defers the real close: the content slides out over 200 ms and only onAnimationEnd calls
        // the base finish. Posting to the UI thread lets any thread call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //对话框结束动画
                if (mBottomOut == null) {
                    mBottomOut = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
                    mBottomOut.setDuration(200);
                }
                mBottomOut.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        ShareActivity.super.finish();
                    }
                });
                mLlContent.startAnimation(mBottomOut);
            }
        });
    }


    /**
     * Picks the description per platform. Both WeChat targets share one text, SINA's text has the
     * app name filled in, and Google+ and Facebook share another. Any other platform, such as QQ,
     * gets an empty string.
     */
    private String getDescByType(SHARE_MEDIA platform) {
        String desc = "";
        switch (platform) {
            case WEIXIN_CIRCLE:
            case WEIXIN:
                desc = getString(R.string.share_detail2);
                break;
            case SINA:
                desc = SleepUtil.appNamePlaceHolder(this,getString(R.string.share_detail3));
                break;
            case GOOGLEPLUS:
                desc = getString(R.string.share_detail1);
                break;
            case FACEBOOK:
                desc = getString(R.string.share_detail1);
                break;

        }
        return desc;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("medicas[position]===========" + medicas[position]);
        // position indexes medicas and mPlatformNameRes together, so both must have at least as
        // many entries as the grid shows.
        mCurrentMedica = medicas[position];
        mCurrentItemName = mPlatformNameRes[position];

        LogUtil.d("传递分享的URL=====" + Uri.parse(mUrl));
        if (mCurrentMedica == SHARE_MEDIA.WEIXIN || mCurrentMedica == SHARE_MEDIA.WEIXIN_CIRCLE) {
            UMWeb web = new UMWeb(mUrl);
            // Moments gets a real title, while friend chats get three spaces as the title, leaving
            // the description to carry the text.
            web.setTitle(mCurrentMedica == SHARE_MEDIA.WEIXIN_CIRCLE ? getString(R.string.share_detail1) : "   ");
            web.setThumb(new UMImage(this, R.drawable.report_pic_share));  //缩略图


            web.setDescription(getDescByType(mCurrentMedica));
            new ShareAction(this).withMedia(web).setPlatform(mCurrentMedica).setCallback(umShareListener).share();
        } else if (mCurrentMedica == SHARE_MEDIA.GOOGLEPLUS) {//谷歌分享
            // The Google+ path does nothing unless sharePicUri is set, the app check passes and
            // mGoogleApiClient is non-null; only a failed app check shows a tip.
            if (SleepaceApplication.sharePicUri != null) {
                boolean isInstall = getAppInfo();
                if (isInstall) {
                    if (mGoogleApiClient != null) {
                        Intent shareIntent = new PlusShare.Builder(this)
                                .setType("text/plain")
                                .setContentUrl(Uri.parse(mUrl))
                                .setText(getString(R.string.share_detail1))
                                .getIntent();
                        // Uses request code 0; onActivityResult then closes the sheet for the
                        // Google+ and Facebook paths.
                        startActivityForResult(shareIntent, 0);
                    }
                }else {
                    DialogUtil.showTips(ShareActivity.this, getString(R.string.can_not_share, "Google+"));
                }
            }
        } else if (mCurrentMedica == SHARE_MEDIA.FACEBOOK) {
            LogUtil.d("facebook缩略图地址：" + WebUrlConfig.SERVER_HOST + WebUrlConfig.URL_SHARE_IMG);
            // Passes the report menu string as the title, the server host plus share-image path as
            // the thumbnail, an empty description, then the link.
            facebookShare.share(getString(R.string.menu_report), WebUrlConfig.SERVER_HOST + WebUrlConfig.URL_SHARE_IMG,
                    "", mUrl);
        } else {
            // SINA, from the Chinese list, lands here: its app-name text followed directly by the
            // URL, with no separator between them.
            new ShareAction(this).withText(getDescByType(mCurrentMedica) + mUrl).setPlatform(mCurrentMedica).setCallback(umShareListener).share();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("requestCode===========" + requestCode);
        LogUtil.d("resultCode==========" + resultCode);
        // Closes via super.finish, skipping the slide-out animation, whatever the requestCode or
        // resultCode.
        if (mCurrentMedica == SHARE_MEDIA.FACEBOOK) {
            super.finish();
        } else if (mCurrentMedica == SHARE_MEDIA.GOOGLEPLUS) {
            super.finish();
        }
    }

    private GoogleApiClient mGoogleApiClient;

    private ProgressDialog dialog;
    private final int MSG_TIME_OUT = 1;


    /**
     * Main-thread handler that the share listener uses to post and cancel the 15-second dialog
     * timeout.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TIME_OUT:
                    break;
            }
        }
    };


    /**
     * Closes the progress dialog when a share gets no callback in time, unless the activity is no
     * longer alive.
     */
    private Runnable timeOTrun = new Runnable() {

        @Override
        public void run() {
            if (!ActivityUtil.isActivityAlive(ShareActivity.this)) {
                return;
            }
            SocializeUtils.safeCloseDialog(dialog);
        }
    };


    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
            LogUtil.d("onStart========" + platform);
            // 15 * 1000 = 15000 ms until timeOTrun closes the dialog if no result has arrived by
            // then.
            handler.postDelayed(timeOTrun, 15 * 1000);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The timeout is cancelled only while the dialog shows; if it already fired, the
            // dialog is closed and nothing is left to cancel.
            if (dialog.isShowing()) {
                handler.removeCallbacks(timeOTrun);
                SocializeUtils.safeCloseDialog(dialog);
            }
            LogUtil.e(TAG, "====platfor===:" + platform + "=====articleId===:" + mArticleId);
            // Statistics are recorded first, then setResult, which also starts the animated
            // finish.
            statisticsShareArticle(platform);
            setResult(platform, true);

            DialogUtil.showTips(ShareActivity.this, getString(R.string.share_successful));
            ShareActivity.super.finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            String errorMsg = t.getMessage();
            LogUtil.d("onError========" + errorMsg);
            // The error code is the text before the first colon. For example, a message "2008:
            // ..." gives "2008", which shows the message naming the tapped platform; any other
            // code shows the generic failure tip.
            String errorCode = errorMsg.split(":")[0];
            if (errorCode.contains("2008")) {
                DialogUtil.showTips(ShareActivity.this, getString(R.string.can_not_share, getString(mCurrentItemName)));
            } else {
                DialogUtil.showTips(ShareActivity.this, getString(R.string.share_failed));
            }
            if (dialog.isShowing()) {
                handler.removeCallbacks(timeOTrun);
                SocializeUtils.safeCloseDialog(dialog);
            }
            // Failure still returns RESULT_OK, with the flag false, and closes the sheet.
            setResult(platform, false);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (dialog.isShowing()) {
                handler.removeCallbacks(timeOTrun);
                SocializeUtils.safeCloseDialog(dialog);
            }
            LogUtil.d("onCancel========");
            // Cancel is reported the same way as failure: RESULT_OK with the flag false.
            setResult(platform, false);
        }
    };

    @Override
    public void onConnected(@NonNull Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(@NonNull int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * The item count comes from the name array. getView inflates a fresh view on every call and
     * reads the drawable array at the same position, so both arrays need matching lengths.
     */
    class PlatFormAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPlatformNameRes.length;
        }

        @Override
        public Object getItem(int position) {
            return mPlatformNameRes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(mContext, R.layout.view_share, null);
            ImageView ivPic = (ImageView) convertView.findViewById(R.id.share_pic);
            TextView tvName = (TextView) convertView.findViewById(R.id.share_tv);
            ivPic.setImageResource(mPlatformDrawableRes[position]);
            tvName.setText(mPlatformNameRes[position]);
            return convertView;

        }
    }


    //统计文章分享
    private void statisticsShareArticle(SHARE_MEDIA platfor) {
        // Maps the platform to a share type: WEIXIN 0, WEIXIN_CIRCLE 1, QQ 2, QZONE 3. Others,
        // such as SINA, leave shareType unchanged. The record is sent with the start time from
        // onResume and the article id.
        LogUtil.e(TAG, "====platfor2===:" + platfor + "=====articleId===:" + mArticleId);
        if (platfor.equals(SHARE_MEDIA.WEIXIN)) {    //微信好友
            shareType = 0;
        } else if (platfor.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {    //微信朋友圈
            shareType = 1;
        } else if (platfor.equals(SHARE_MEDIA.QQ)) {
            shareType = 2;
        } else if (platfor.equals(SHARE_MEDIA.QZONE)){
            shareType = 3;
        }
        StatisticsLog.statisticsShareAction(4, StatisticsLog.getUserId(), -1, 1, tempStartTime, mArticleId, shareType);
    }

    /**
     * Always sets RESULT_OK. The caller reads success from EXTRA_RESULT, which is true only from
     * onResult, and the SHARE_MEDIA value from EXTRA_PLATFORM. It then starts the animated finish.
     */
    private void setResult(SHARE_MEDIA platform, boolean b) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, b);
        intent.putExtra(EXTRA_PLATFORM, platform);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * True only if a main, default-category activity labelled "Google+" from package
     * com.google.android.apps.plus is listed. Sorting by display name changes only the scan order,
     * not the answer.
     */
    private boolean getAppInfo() {
        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> mResolve = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
        Collections.sort(mResolve, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo resolveInfo : mResolve) {
            String name = resolveInfo.loadLabel(pm).toString();
            String packageName = resolveInfo.activityInfo.packageName;
            if (name.equals("Google+") && packageName.equals("com.google.android.apps.plus")) {
                return true;
            }
        }
        return false;
    }

}
