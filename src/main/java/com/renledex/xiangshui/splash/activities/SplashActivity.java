/*
 * Runs the launch screen: it picks the server environment, may show a cached ad image, sets up
 * crash capture and push, then walks a chain that decides where the user lands. The chain is
 * ordered as follows. checkPermissions asks for missing runtime permissions one at a time. Once
 * none are missing, checkUpdate records createTime and starts an update check. That check, or a
 * fixed delay when offline, runs animTask, which picks password login, a cached third-party login
 * or the login screen. goWhere then opens MainActivity or LoginActivity once a minimum display
 * time measured from createTime has passed. The ad fields (hasAd, mClickedAdLink,
 * mArrivateGoWhere) and the push extras are shared across these steps and onActivityResult.
 */
package com.renledex.xiangshui.splash.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.AuthActivity;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.UserAdBean;
import com.renledex.xiangshui.common.comparator.MusicComparator;
import com.renledex.xiangshui.common.db.ParseDescription;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.PermissionDialog;
import com.renledex.xiangshui.common.views.UpgradeDialog;
import com.renledex.xiangshui.splash.utils.LoginUtils;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.CrashHandler;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.ThirdLogin;
import com.renledex.xiangshui.utils.TraceLog;
import com.renledex.xiangshui.utils.configs.SleepConfig;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Relies on the inherited mSp preferences and mHandler. Every delayed step below is posted on
 * mHandler, so onDestroy can cancel the named ones.
 */
public class SplashActivity extends BaseNetActivity {
    private ImageView mIvLogo;
    /**
     * 最少启动时间
     */
    private static final int BOOT_MIN_TIME = 2000;

    private ArrayList<User> members = new ArrayList<User>();
    private long createTime;
    /**
     * Only ever 1 in this class. It is handed by value to ThirdLogin and
     * SleepUtil.CommonLoginMethod, so they cannot change this field, and goWhere navigates only
     * when it is 1.
     */
    private int go2Where = 1;
    private boolean isThirdPartLogin;
    private int loginType;
    private MusicComparator musicComparator = new MusicComparator();
    /**
     * Stays 0 here. It acts as a floor on the goWhere delay and as a factor in the loginOffLine
     * wait.
     */
    private int anim_duration = 0;
    private MyCB checkUpdateCB;

    private RelativeLayout mAdContainer;
    /**
     * True only when both the per-ad preference flag and the cached image file exist. When true,
     * goWhere raises the minimum splash time to 3000 ms.
     */
    private boolean hasAd;
    private ImageView ivAdBitma;
    private TextView tvIgnore;
    private UserAdBean userAdBean;
    /**是否点击了连接*/
    private boolean mClickedAdLink;
    /**
     * Push extras taken from the launching intent and forwarded to MainActivity, so a notification
     * tap opens the requested page after login.
     */
    private String mPushType;
    private String mPushPage;
    private View mBottomView;
    /**是否到达了界面*/
    private boolean mArrivateGoWhere;
    private ImageView logo_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 配置URL环境。
         */
        int env = mSp.getInt("sp_key_environment", SleepConfig.PACKAGE_ENVIRONMENT);
        WebUrlConfig.initEnvironment(env);
        new com.renledex.xiangshui.utils.TestModelUtils(this).initIp();// 测试模式保存的服务器地址覆盖环境地址

        setContentView(R.layout.activity_guide);
        ButterKnife.setDebug(false);

        // This local reads a different key from the loginType field. Only the value 3 here marks a
        // third-party account. The field, read next, chooses which provider animTask tries.
        int loginType = mSp.getInt("THIRD_PART_LOGIN_KEY", 0);
        isThirdPartLogin = (loginType == 3);
        this.loginType = mSp.getInt("third_login_type", 0);

        //广告页处理
        mAdContainer = (RelativeLayout) findViewById(R.id.ad_container);
        mBottomView = findViewById(R.id.bottom_view);
        tvIgnore = (TextView) findViewById(R.id.tv_ignore);
        tvIgnore.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mAdContainer.setVisibility(View.GONE);
            }
        });
        ivAdBitma = (ImageView) findViewById(R.id.iv_ad);

        // One ad is chosen at random each launch. With 3 parsed ads, nextInt(3) yields index 0, 1
        // or 2.
        ArrayList<UserAdBean> ads = MainActivity.parseUserAd(this);
        LogUtil.eThrowable(TAG, "广告图片：" + ads.size());
        if(ads.size() > 0) {
            Random random = new Random();
            int i = random.nextInt(ads.size());
            userAdBean = ads.get(i);

            if(userAdBean != null){
                hasAd = mSp.getBoolean("boolean_ad" + userAdBean.id, false);
                // The image path is the directory plus "ad.jpg" plus the id, e.g. "ad.jpg7" for id
                // 7. If the file is gone, the stored flag is reset so a stale true cannot trigger
                // decoding a missing image later.
                if(!new File(Constants.AD_BITMAP_DIR + "ad.jpg" + userAdBean.id).exists()){
                    hasAd = false;
                    mSp.edit().putBoolean("boolean_ad" + userAdBean.id, false).commit();
                }

                if(hasAd){
                    // The ad appears 1000 ms after creation, over the bottom view. Without a
                    // usable ad, both the skip text and the container stay hidden.
                    mHandler.postDelayed(showAdContainerRunnable, 1000);
                }else {
                    tvIgnore.setVisibility(View.GONE);
                    mAdContainer.setVisibility(View.GONE);
                }
                ivAdBitma.setOnClickListener(new View.OnClickListener() {
                    // Only an ad with non-empty content is clickable. The click sets
                    // mClickedAdLink so the pending goWhere navigation parks instead of leaving
                    // the screen.
                    @Override public void onClick(View v) {
                        if(!TextUtils.isEmpty(userAdBean.content)){
                            mClickedAdLink = true;
                            SPUtils.saveWithUserId("weixin_login_ad", mClickedAdLink);
                            // Request code 200 is the code onActivityResult treats as the return
                            // from the ad link, where navigation resumes.
                            SleepUtil.checkContentStatus(SplashActivity.this, userAdBean.content,
                                    userAdBean.contentStatus, 200, null);
                        }
                    }
                });
            }
        }else {
            tvIgnore.setVisibility(View.GONE);
            mAdContainer.setVisibility(View.GONE);
        }

        ParseDescription.parseDesc();
        Intent intent = getIntent();
        mPushType = intent.getStringExtra("extra_type");
        mPushPage = intent.getStringExtra("extra_page");

        WindowManager wm = this.getWindowManager();
        SleepaceApplication.getInstance().setWindowManager(wm);
        LogUtil.log(TAG + " onCreate---------");

        // A launch marked "old" forwards straight to MainActivity and finishes the splash.
        if ("old".equals(getIntent().getStringExtra("extra_from"))) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        //初始化 全局caught 异常捕捉
        CrashHandler.getInstance().init(mContext);

        /**
         * 日志上报
         */
        TraceLog traceLog = new TraceLog();
        traceLog.UpTranceLog();
        SummaryDao summaryDao = new SummaryDao();
        summaryDao.getLastMonthData(0);

        // 极光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // This is the start of the permission, update and login chain. Nothing else in onCreate
        // leads to navigation.
        checkPermissions();
    }

    @Override
    public void onClick(View arg0) {

    }

    private Runnable showAdContainerRunnable = new Runnable() {
        @Override public void run() {
            // The runnable is delayed, so the activity may already be finishing. Touching its
            // views then is skipped.
            if(!ActivityUtil.isActivityAlive(SplashActivity.this)){
                return;
            }
            mBottomView.setVisibility(View.GONE);
            tvIgnore.setVisibility(View.GONE);
            mAdContainer.setVisibility(View.VISIBLE);
            // Decodes the same file whose existence set hasAd in onCreate.
            ivAdBitma.setImageBitmap(BitmapFactory.decodeFile(Constants.AD_BITMAP_DIR + "ad.jpg" + userAdBean.id));
        }
    };

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    public void init(Bundle savedInstanceState) {
    }
    /**
     * 102 tags the runtime permission request and 103 tags the return from the system app-settings
     * screen. Both are matched in the result callbacks below.
     */
    private final int requestCode = 102;
    private final int requestSetCode = 103;
    /**
     * These are filled by the latest permission result and read by showAuthorizationDialog and its
     * button listener.
     */
    boolean hasPermissionDismiss = false;//有权限没有通过
    boolean noFurtherNotice = false;
    String dismissPermission = "";

    List<String> unauthoPersssions = new ArrayList<>();
    String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION
    };

    private void checkPermissions(){
        // Rebuilt on every pass, so permissions granted since the last pass drop out.
        unauthoPersssions.clear();
        for(int i=0; i<permissions.length; i++){
            if(ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED){
                LogUtil.e(TAG, "添加未授权的权限============="+permissions[i]);
                unauthoPersssions.add(permissions[i]);
            }
        }
        LogUtil.eThrowable(TAG, "===unauthoPersssions==:" + unauthoPersssions.size());
        if(unauthoPersssions.size() > 0){
            // Only the first missing permission is requested. With both missing, storage is asked
            // first. A grant makes onRequestPermissionsResult call back here, which then asks for
            // location. checkUpdate is reached only once the list comes back empty.
            ActivityCompat.requestPermissions(this, new String[]{unauthoPersssions.get(0)}, requestCode);
        }else {
            //升级处理
            checkUpdate();
        }
    }

    private void checkUpdate(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            checkUpdateCB = new MyCB(SplashActivity.this);
            // With no network, the update check is skipped and animTask runs after a fixed 2000
            // ms.
            if (NetUtils.isNetWork(this)) {
                CheckUpdateUtil.checkUpdate(checkUpdateCB, this);
            } else {
                mHandler.postDelayed(animTask, 2000);
            }
            // Start of the minimum-display clock used by go2LoginAfterBootTime and goWhere.
            createTime = System.currentTimeMillis();
        }else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},  1);
        }
    }

    @Override
    protected void onHttpCallback(int reqId, BaseBean model) {
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(mContext);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the named delayed steps so they cannot start activities or read views after
        // destruction.
        mHandler.removeCallbacks(animTask);
        mHandler.removeCallbacks(LoginDelayTask);
        mHandler.removeCallbacks(showAdContainerRunnable);
        super.onDestroy();
    }

    private Runnable animTask = new Runnable() {

        @Override
        public void run() {
            // autoLogin defaults to true when never stored. It decides whether a cancelled
            // LoginTask falls back to offline data.
            boolean bool = mSp.getBoolean("autoLogin", true);
            String username = mSp.getString("account", "");
            String password = mSp.getString("password", "");
            String tag = TAG + " animTask auto:" + bool + ",account:" + username;
            Log.e(TAG, tag);

            LogUtil.e(TAG,"===是否第三方登录===："+isThirdPartLogin+"===第三方登录类型====："+loginType);

            //如果获取到的用户名密码为空，则尝试第三方登录或进入登录界面
            if ((!TextUtils.isEmpty(username)) && (!TextUtils.isEmpty(password))) {
                new LoginTask(SplashActivity.this,bool, username, password).execute();
            } else {
                if(isThirdPartLogin) {

                    if(loginType == 100) {
                        // Type 100 needs the package "com.tencent.mm" installed. Without it, the
                        // user is told so and sent to LoginActivity.
                        if(RegisterUtils.isAvilible(SplashActivity.this , "com.tencent.mm")) {
                            if (NetUtils.getNetworkType(SplashActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
                                loginOffLine();
                            } else {
                                //连接微信登录
                                String uid = mSp.getString("third_login_uid", "");
                                String openId = mSp.getString("third_login_openId", "");
                                String name = mSp.getString("third_login_nickname", "");
                                // If any cached identity field is missing, a fresh authorization
                                // goes through login() and onActivityResult. Otherwise the cached
                                // uid, openId and nickname are sent straight to ThirdLogin.
                                if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(name)){
                                    login(SHARE_MEDIA.WEIXIN);
                                }else {
                                    new ThirdLogin(SplashActivity.this, uid, openId, name, new LoadingDialog(mContext),
                                            mSp, members, go2Where, musicComparator, mHandler, false,100).execute();
                                }
                            }
                        }else {
                            Toast.makeText(SplashActivity.this,getString(R.string.weixin_not_installed),Toast.LENGTH_LONG).show();
                            startActivity(LoginActivity.class);
                            finish();
                        }
                    }else if (loginType == 103) {
                        String uid = mSp.getString("facebook_login_uid", "");
                        String name = mSp.getString("facebook_login_name", "");
                        LogUtil.e(TAG,"====faceBook账号自动登录 uid===："+uid+"====用户名===："+name);

                        // Types 103 and 105 cache only uid and name, so they pass an empty openId.
                        // Missing values send the user to the login screen after the minimum time.
                        if( TextUtils.isEmpty(uid) || TextUtils.isEmpty(name)){
                            go2LoginAfterBootTime();
                        }else {
                            if (NetUtils.getNetworkType(SplashActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
                                loginOffLine();
                            } else {
                                new ThirdLogin(SplashActivity.this, uid, "", name, new LoadingDialog(mContext),
                                        mSp, members, go2Where, musicComparator, mHandler, false,103).execute();
                            }
                        }
                    }else if (loginType == 105) {
                        String uid = mSp.getString("google_login_uid", "");
                        String name = mSp.getString("google_login_name", "");
                        LogUtil.e(TAG,"====谷歌账号自动登录 uid===："+uid+"====用户名===："+name);

                        if( TextUtils.isEmpty(uid) || TextUtils.isEmpty(name)){
                            go2LoginAfterBootTime();
                        }else {
                            if (NetUtils.getNetworkType(SplashActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
                                loginOffLine();
                            } else {
                                new ThirdLogin(SplashActivity.this, uid, "", name, new LoadingDialog(mContext),
                                        mSp, members, go2Where, musicComparator, mHandler, false,105).execute();
                            }
                        }
                    }else {
                        startActivity(LoginActivity.class);
                        finish();
                    }
                }else{
                    go2LoginAfterBootTime();
                }
            }
        }
    };

    /**
     * The wait is whatever remains of BOOT_MIN_TIME since createTime. After 500 ms the wait is
     * 1500 ms. After 2500 ms, max clamps it to 0.
     */
    private void go2LoginAfterBootTime(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(LoginActivity.class);
                finish();
            }
        }, Math.max(0, BOOT_MIN_TIME - (System.currentTimeMillis() - createTime)));
    }

    /**
     * Opens UpgradeActivity tagged with extra_from "login2" and closes the splash.
     */
    private void go2UpgradeFromLogin2(){
        Intent intent = new Intent(mContext, UpgradeActivity.class);
        intent.putExtra("extra_from", "login2");
        startActivity(intent);
        finish();
    }
    private Runnable LoginDelayTask = new Runnable() {

        @Override
        public void run() {
            // 有保存的账号时尝试离线登录
            String try_username = mSp.getString("account", "");
            String try_password = mSp.getString("password", "");
            if ((!TextUtils.isEmpty(try_username))
                    && (!TextUtils.isEmpty(try_password))) {
                // Cancels any pending animTask first, so an online login attempt does not also
                // start alongside the offline path.
                mHandler.removeCallbacks(animTask);
                loginOffLine();
            }else if(isThirdPartLogin){//如果是第三方登录
                String try_thirdLoginUid = mSp.getString("third_login_uid", "");
                String try_thirdLoginOpenId = mSp.getString("third_login_openId", "");
                String try_thirdLoginName = mSp.getString("third_login_nickname", "");
                if ((!TextUtils.isEmpty(try_thirdLoginUid))
                        && (!TextUtils.isEmpty(try_thirdLoginOpenId))&& (!TextUtils.isEmpty(try_thirdLoginName))) {
                    mHandler.removeCallbacks(animTask);
                    loginOffLine();
                }
            }else{
                // Reached with no saved password and no third-party flag. Unlike other exits, the
                // splash is not finished here.
                startActivity(LoginActivity.class);
            }
        }
    };

    private void loginOffLine() {
        long start = System.currentTimeMillis();
        // 获取离线数据
        LoginUtils.loginOffLine();

        long end = System.currentTimeMillis();
        long loadTime = end - start;
        // This equals 3 × anim_duration − loadTime. With anim_duration at 0, a 40 ms load gives
        // −40, clamped to 0 below.
        long waitTime = anim_duration * 2 - loadTime + anim_duration;
        if (waitTime < 0) {
            waitTime = 0;
        }
        mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goWhere();
                    }
                }, waitTime);
    }

    private void goWhere() {
        final int where = go2Where;
        String tag = TAG + " goWhere:" + where + ",count:" + count;
        LogUtil.log(tag);
        long elapsed = System.currentTimeMillis() - createTime;
        // An ad forces a 3000 ms minimum. Otherwise a connected network with count above 0 needs
        // no minimum, and anything else needs 2000 ms. For example, with an ad and 1200 ms
        // elapsed, the delay is max(0, 1800) = 1800 ms.
        long minTime = hasAd ? 3000 : ((NetUtils.isNetworkConnected(SplashActivity.this) && count > 0) ? 0 : BOOT_MIN_TIME);
        long delay = Math.max(anim_duration, minTime - elapsed);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While the ad link is open, navigation is only recorded. onActivityResult with
                // code 200 completes it when the user comes back.
                if (mClickedAdLink) {
                    mArrivateGoWhere = true;
                    return;
                }
                if (where == 1) {
                    // Network plus a positive count goes straight to MainActivity. Otherwise a
                    // saved password still allows MainActivity, and its absence means
                    // LoginActivity.
                    if (NetUtils.isNetworkConnected(SplashActivity.this) && count > 0) {
                        startActivity(MainActivity.class);
                    } else {
                        if (mPushType == null) {
                            String account = mSp.getString("account", "");
                            String password = mSp.getString("password", "");
                            if ((!TextUtils.isEmpty(account)) && (!TextUtils.isEmpty(password))) {
                                startActivity(MainActivity.class);
                            } else {
                                startActivity(LoginActivity.class);
                            }
                        } else {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("extra_type", mPushType);
                            intent.putExtra("extra_page", mPushPage);
                            startActivity(intent);
                        }
                    }
                    finish();
                }
            }
        }, delay);
    }

    /**
     * Receives the update check result. operation 0 means the check succeeded, and any other value
     * resumes the login chain at once.
     */
    private class MyCB implements SleepCallBack {
        WeakReference<SplashActivity> mActivityReference;
        MyCB(SplashActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }
        @Override
        public void sleepCallBack(int operation, Object obj) {
            SplashActivity activity = mActivityReference.get();
            if(activity != null) {
                if (operation == 0) {
                    // A result arriving after the splash began finishing is dropped, so no dialog
                    // is shown on a closing screen.
                    if (activity.isFinishing()) {
                        return;
                    }

                    final float ignor_oldVerCode = mSp.getFloat("old_ignor_app_version", 0);
                    // The dialog appears only when a newer version exists that the user has not
                    // already ignored. If 2.1 was ignored and 2.1 is offered, animTask runs with
                    // no dialog.
                    if (GlobalInfo.appVerInfo.hasNewVersion()
                            && GlobalInfo.appVerInfo.newVerCode != ignor_oldVerCode) {
                        // Pending login steps are cancelled while the dialog is up. Each dialog
                        // choice reposts animTask or leaves for UpgradeActivity.
                        activity.mHandler.removeCallbacks(activity.animTask);
                        activity.mHandler.removeCallbacks(activity.LoginDelayTask);

                        // 升级对话框逻辑处理
                        UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
                            @Override
                            public void onUpgrade() {
                                // showLiuLiangDialogIfNeed gates the download. Confirming opens
                                // UpgradeActivity and finishes, while cancelling continues to
                                // login.
                                DialogUtil.showLiuLiangDialogIfNeed(mContext, new DialogUtil.LiuliangOperation() {
                                    @Override
                                    public void onConfirm() {
                                        LogUtil.logTemp(TAG + "开始下载升级APP");
                                        Intent upInten = new Intent(mContext, UpgradeActivity.class);
                                        SplashActivity.this.startActivity4I(upInten);
                                        finish();
                                    }

                                    @Override
                                    public void onCancel() {
                                        mHandler.post(animTask);
                                    }
                                });
                            }

                            @Override
                            public void onIgnor() {
                                // Storing the offered version makes later launches skip the dialog
                                // until a different version is offered.
                                mSp.edit().putFloat("old_ignor_app_version", GlobalInfo.appVerInfo.newVerCode)
                                        .commit();
                                mHandler.post(animTask);
                            }

                            @Override
                            public void onClose() {
                                mHandler.post(animTask);
                            }
                        };
                        UpgradeDialog upgradeDialog = new UpgradeDialog(mContext, (short) -1);
                        upgradeDialog.setOperationListener(listener);
                        upgradeDialog.show();
                    } else {
                        mHandler.postDelayed(animTask, 0);
                    }

                } else {// 升级检查失败
                    mHandler.postDelayed(animTask, 0);
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.e(TAG, "onRequestPersionResult================= length:" + permissions.length+ "grandLenght:"+grantResults.length);
        hasPermissionDismiss = false;
        //如果请求被取消，则结果为空数组
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.requestCode == requestCode) {
            // Stops at the first denial. Its permission chooses the dialog text.
            for(int i=0; i<grantResults.length;i++){
                if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                    hasPermissionDismiss = true;
                    dismissPermission = permissions[i];
                    // After a denial, a false rationale means the system will not show the prompt
                    // again. The dialog button then opens app settings instead of re-requesting.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this, dismissPermission)){
                        noFurtherNotice = true;
                    }
                    break;
                }
            }
            if(hasPermissionDismiss){
                LogUtil.eThrowable(TAG, "有权限未授予============ 不再提示：" + noFurtherNotice);
                showAuthorizationDialog(dismissPermission);
            }else {
                // Everything in this round was granted, so the list is re-checked and the next
                // missing permission is requested.
                checkPermissions();
            }
        }
    }


    private void showAuthorizationDialog(String dismissPermission){
        LogUtil.eThrowable(TAG, "授权框:" + dismissPermission);
        // The storage text is the default. Location gets its own text, and any other permission
        // keeps the default.
        String message = getString(R.string.permission_save, getString(R.string.app_name));
        if(dismissPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            message = getString(R.string.permission_save, getString(R.string.app_name));
        }else if(dismissPermission.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
            message = getString(R.string.permission_location, getString(R.string.app_name));
        }
        String btnMessage = getString(R.string.permission_btn);
        final PermissionDialog permissionDialog = new PermissionDialog(this, message, btnMessage, onClickListener);
        // The dialog cannot be dismissed by tapping outside or pressing back, so the only way on
        // is its button, which re-enters the permission loop.
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if(noFurtherNotice){
                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                // The settings screen returns with requestSetCode, and onActivityResult then
                // re-runs checkPermissions.
                startActivityForResult(localIntent, requestSetCode);
            }else {
                checkPermissions();
            }
        }
    };

    private void login(SHARE_MEDIA share_media){
        // The share_media argument is not forwarded. AuthActivity receives operation 0, and its
        // result returns under request code 100.
        Intent intent = new Intent(mContext, AuthActivity.class);
        intent.putExtra("extra_operation", 0);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == RESULT_OK){
            int operation = data.getIntExtra("extra_operation", -1);
            boolean success = data.getBooleanExtra("extra_result", false);
            if(operation == 0){
                mSp.edit();
                String uid = data.getStringExtra("extra_uid");
                String openId = data.getStringExtra("extra_openid");
                String name = data.getStringExtra("extra_nickname");
                // If the authorization result lacks any identity field, the previously cached
                // values are used instead.
                if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(name)){
                    uid = mSp.getString("third_login_uid", "");
                    openId = mSp.getString("third_login_openId", "");
                    name = mSp.getString("third_login_nickname", "");

                }else if(openId.equals(mSp.getString("third_login_nickname", ""))) {
                    uid = mSp.getString("third_login_uid", "");
                    openId = mSp.getString("third_login_openId", "");
                    name = mSp.getString("third_login_nickname", "");
                }
                int loginType = 100;
                // Success runs ThirdLogin with type 100. A failed authorization shows an error and
                // falls back to the login screen.
                if(success){
                    ThirdLogin thirdLogin = new ThirdLogin(this, uid,openId, name, new LoadingDialog(mContext), mSp, members, go2Where, musicComparator, mHandler, true, loginType);
                    thirdLogin.execute();
                }else{
                    Toast.makeText(mContext,getString(R.string.get_author_failed),Toast.LENGTH_LONG).show();
                    startActivity(LoginActivity.class);
                    finish();
                }
            }
        }else if(requestCode == 100){
            startActivity(LoginActivity.class);
            finish();
        }else if(requestCode == 200){//广告链接返回的处理
            mClickedAdLink = false;
            // For password users, the screen is left only if goWhere had already parked. Otherwise
            // the still-pending goWhere runnable will navigate, since mClickedAdLink is now false.
            if (!isThirdPartLogin) {
                if(mArrivateGoWhere) {
                    mArrivateGoWhere = false;
                    if (mPushType == null) {
                        startActivity(MainActivity.class);
                    } else {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("extra_type", mPushType);
                        intent.putExtra("extra_page", mPushPage);
                        startActivity(intent);
                    }
                    finish();
                }
            }else {
                //清除点击过的广告标志
                SPUtils.saveWithUserId("weixin_login_ad", false);
                if (mPushType == null) {
                    startActivity(MainActivity.class);
                } else {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("extra_type", mPushType);
                    intent.putExtra("extra_page", mPushPage);
                    startActivity(intent);
                }
                finish();
            }
        }else if(requestCode == requestSetCode){
            checkPermissions();
        }
    }

    /**
     * Runs the password login off the main thread. It ends in goWhere on success and in the
     * offline path on failure or cancel.
     */
    class LoginTask extends BaseTask<Void, Void, Boolean> {
        boolean autoLogin;
        LoginActivity.LoginArgs loginArgs;
        int status = -1;
        long startTime, endTime;

        public LoginTask(Context context, boolean autoLogin, String username, String password) {
            super(context, false);
            this.autoLogin = autoLogin;
            loginArgs = new LoginActivity.LoginArgs();
            loginArgs.setAccount(username);
            loginArgs.setPassword(password);
        }

        @Override
        public void onCancel() {
            super.onCancel();
            // Falls back to offline data only when auto-login was allowed. Otherwise a cancel
            // leaves the splash waiting.
            if (autoLogin) {
                // 获取离线数据
                loginOffLine();
            }
        }

        @Override
        protected void onPreExe() {
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            // Login is delegated entirely to SleepUtil.CommonLoginMethod. Its Boolean result picks
            // the branch in onPostExecute.
            return SleepUtil.CommonLoginMethod(loginArgs, status, mContext, members, go2Where, mHandler, count);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // The task can outlive the activity, so results for a dead activity are ignored.
            if(!ActivityUtil.isActivityAlive(SplashActivity.this)){
                return;
            }
            String tag = "onPostExecute==================== result = " + result;
            LogUtil.e(TAG, tag);
            if (result) {
                // 登录成功
                if (GlobalInfo.user.getUserId() != 0) {
                    GlobalInfo.user.password = loginArgs.password;
                    TextUtils.isEmpty(GlobalInfo.user.avatar);
                }
                // 统计日志
                StatisticsLog statisticsLog = new StatisticsLog();
                statisticsLog.upStatisticsLog2Server();
                //跳转到主界面
                goWhere();
            } else {

                // Status 2017 clears the saved password. The next launch then skips the password
                // branch of animTask, and goWhere without push extras sends the user to
                // LoginActivity.
                if (loginArgs.getStatus() == 2017) {// 密码错误
                    SharedPreferences.Editor editor = mSp.edit();
                    editor.putString("password", "");
                    editor.commit();
                }
                // Falls back to the generic login-failure text when no server message was set, so
                // the 1500 ms tip is never blank.
                if (TextUtils.isEmpty(loginArgs.getErrMsg())) {
                    loginArgs.setErrMsg(getString(R.string.login_fail));
                }
                DialogUtil.showTips(mContext, loginArgs.getErrMsg(), 1500);
                // After any failure, the saved offline data is still loaded and the user is routed
                // through goWhere.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 获取离线数据
                        loginOffLine();
                    }

                }, 0);

            }
        }

    }



}
