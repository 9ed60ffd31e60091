/*
 * Runs the sign-in screen: account and password login goes through LoginTask, WeChat login through
 * UMShareAPI, and Google and Facebook login through their helpers, and these end in ThirdLogin or
 * goWhere. init restores the saved account and password, enables the login button only while both
 * fields hold text, and starts an automatic login when the preference allows. A failed automatic
 * login can fall back to offline login, after which goWhere picks the next screen from go2Where
 * and the user's gender. The message handler, the two loading dialogs and the 30-second timeout
 * are shared between click handlers, the async task and the auth callbacks.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.comparator.MusicComparator;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.splash.utils.FacebookHelper;
import com.renledex.xiangshui.splash.utils.GooglePlusHelper;
import com.renledex.xiangshui.splash.utils.LoginUtils;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.ThirdLogin;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uses the inherited fields mSp, mContext, mHandler, count, TAG and mApp; init assigns mHandler,
 * and MyHandler updates count.
 */
public class LoginActivity extends BaseNetActivity {


    /**
     * Delay in milliseconds, 30 000, after which hideDialogRunnable closes the third-party loading
     * dialog if it is still up.
     */
    private static final int DIALOG_TIME_OUT = 1000 * 30;

    //视图元素
    @InjectView(R.id.head_iv_back)
    ImageView headIvBack;
    @InjectView(R.id.head_tv_title)
    TextView headTvTitle;
    @InjectView(R.id.head_right)
    TextView headRight;
    @InjectView(R.id.login_account)
    EditText loginAccount;
    @InjectView(R.id.login_password)
    EditText loginPassword;

    @InjectView(R.id.login_password_visible)
    ImageView loginPasswordVisible;
    @InjectView(R.id.login_password_container)
    FrameLayout loginPasswordContainer;
    @InjectView(R.id.login)
    Button login;

    @InjectView(R.id.register_weixin_iv)
    ImageView register_weixin_iv;
    @InjectView(R.id.third_login_container)
    LinearLayout thirdLoginContainer;

    @InjectView(R.id.google_login)
    RelativeLayout googleLogin;
    @InjectView(R.id.facebook_login)
    RelativeLayout facebookLogin;
    @InjectView(R.id.wexin_login)
    RelativeLayout weixinLogin;


    /**
     * Message codes handled by MyHandler: the first resets clickNum to zero, and the second copies
     * msg.arg1 into the inherited count.
     */
    private static final int MSG_WATH_CLEAR_CLICK_NUMBER = 6001;
    private static final int MSG_WAHT_CURRENT_CLICK_COUNT = 6002;
    /**
     * Both flags start true, so the login button counts as disabled until each field has received
     * text.
     */
    private boolean mIsAccountEmpty = true;  //用户名是否为空
    private boolean mIsPasswordEmpty = true;  //密码是否为空
    /**
     * Read from the "autoLogin" preference in init, defaulting to true when unset.
     */
    private boolean autoLogin;
    /**
     * Dialog shown by LoginTask and passed to ThirdLogin; it is separate from mLoadingDialog,
     * which only the WeChat path and the timeout use.
     */
    private LoadingDialog loadingDialog;
    /**
     * The same list instance is passed to SleepUtil.CommonLoginMethod and to every ThirdLogin
     * started here.
     */
    private ArrayList<User> members = new ArrayList<User>();
    private MusicComparator musicComparator = new MusicComparator();
    /**
     * True while the password is shown in clear text; the eye icon toggles it.
     */
    private boolean mPasswordShow = false;
    private int clickNum = 0;

    private FacebookHelper facebookHelper = new FacebookHelper();

    /**
     * Posted with a DIALOG_TIME_OUT delay. It checks that the activity is still alive, because it
     * may run after the screen has closed, then dismisses mLoadingDialog only if it is showing.
     */
    private Runnable hideDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ActivityUtil.isActivityAlive(LoginActivity.this))
                return;
            if (isLoadingDialogShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    };

    private int anim_duration = 500;
    /**
     * Destination code read by goWhere: 1 opens MainActivity, 3 opens SexSelectActivity, 4 only
     * finishes and 2 does nothing. It is also passed to the login helpers.
     */
    private int go2Where = 1;

    //参数
    private String mPushType;
    private String mPushPage;

    @Override
    public void init(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.inject, and mHandler must exist before any
        // LoginTask below starts, because the task passes it on.
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);
        mShareAPI = UMShareAPI.get(this);
        mHandler = new MyHandler(this);
        String account = mSp.getString("account", "");
        String password = mSp.getString("password", "");
        autoLogin = mSp.getBoolean("autoLogin", true);
        initHead();
        findViewById(R.id.register_weixin_iv).setOnClickListener(this);
        headRight.setOnClickListener(this);
        login_tv_goto_regist=((TextView)findViewById(R.id.login_tv_goto_regist));
        login_tv_goto_regist.setOnClickListener(this);
        findViewById(R.id.login_password_visible).setOnClickListener(this);
        // The watchers are added before the saved values are written into the fields. The setText
        // calls below therefore update the empty flags and enable the login button when both
        // values were saved.
        loginAccount.addTextChangedListener(new IsEmptyTextWather(loginAccount));
        loginPassword.addTextChangedListener(new IsEmptyTextWather(loginPassword));
        // Caps the password at 16 characters by cutting longer input to its first 16 and clamping
        // the cursor. For example, pasting into a 10-character password to make 22 characters with
        // the cursor at 22 leaves 16 characters with the cursor at 16. The setText here fires this
        // watcher again, but at length 16 it does nothing, so it cannot loop.
        loginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = loginPassword.getText();
                int len = editable.length();
                if (len > 16) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, 16);
                    loginPassword.setText(newStr);
                    editable = loginPassword.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The saved account is shown after LoginUtils.removePrefix, while the automatic login
        // below uses the raw saved account.
        loginAccount.setText(LoginUtils.removePrefix(account));
        loginPassword.setText(password);
        // Places the cursor after the restored account text.
        Editable editable = loginAccount.getText();
        int loginEditTextLen = editable.length();
        Selection.setSelection(editable, loginEditTextLen);
        login.setOnClickListener(this);
        Intent intent = getIntent();
        mPushType = intent.getStringExtra("extra_type");
        mPushPage = intent.getStringExtra("extra_page");
        // Sets the transformation and the eye icon from mPasswordShow so the field and the icon
        // start in agreement.
        if (mPasswordShow) {
            //显示密码
            loginPassword.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            loginPasswordVisible.setImageResource(R.drawable.login_btn_eyesopen_nor);

        } else {
            //隐藏密码
            loginPassword.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            loginPasswordVisible.setImageResource(R.drawable.login_btn_eyesclose_nor);
        }
        LogUtil.e(TAG, "-----init------account:  " + account + "   autoLogin: " + autoLogin);
        // Automatic login runs only when an account and a password were both saved and the
        // autoLogin preference is on. Its LoginTask gets autoLogin true, so a failure may fall
        // back to offline login.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && autoLogin) {
            new LoginTask(this, autoLogin, account, password)
                    .execute();
        }

        // The order of these entries matters to the click handler below: the first four switch the
        // server environment and the last toggles logging.
        List<String> list = new ArrayList<>();
        list.add("内网100环境");
        list.add("预生产环境");
        list.add("正式环境");
        list.add("展会环境");
        list.add("切换log");
        // The list starts hidden, and only the tap counter in onClick reveals it.
        lv_test_environment.setVisibility(View.GONE);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, list);
        lv_test_environment.setAdapter(arrayAdapter);
        lv_test_environment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every row but the last maps to environment index position + 1, so row 0 gives 1
                // and row 3 gives 4. The last row, position 4 of five, flips LogUtil.logEnable and
                // shows the new state in a toast.
                if (position < parent.getCount() - 1) {
                    WebUrlConfig.initEnvironment(position + 1);
                } else {
                    LogUtil.logEnable = !LogUtil.logEnable;
                    String msg = LogUtil.logEnable ? "打开log成功" : "关闭log成功";
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }

                // The list hides itself after any choice, so it has to be unlocked by tapping
                // again.
                lv_test_environment.setVisibility(View.GONE);
            }
        });


        // 非国内版隐藏微信登录，显示google 和Facebook登录入口
        if(!LanguageUtil.isP2SimpleChinese()){
            facebookLogin.setVisibility(View.VISIBLE);
            googleLogin.setVisibility(View.VISIBLE);
            weixinLogin.setVisibility(View.INVISIBLE);
            facebookLogin.setClickable(true);
            googleLogin.setClickable(true);
            weixinLogin.setClickable(false);
            // 初始化Facebook登录按钮
            initFacebook(findViewById(R.id.facebook_login));
            GooglePlusHelper.initGooglePlus(this, googleLogin);
        }else{ // 国内版隐藏Google 和Facebook 登录入口，显示微信登录入口
            facebookLogin.setVisibility(View.GONE);
            googleLogin.setVisibility(View.GONE);
            weixinLogin.setVisibility(View.VISIBLE);
            facebookLogin.setClickable(false);
            googleLogin.setClickable(false);
            weixinLogin.setClickable(true);
        }

    }

    /**
     * The screen shows no back arrow; leaving goes through onKeyDown.
     */
    private void initHead() {
        headIvBack.setVisibility(View.GONE);
        headTvTitle.setText(getString(R.string.login));
    }

    /**
     * Login is enabled only when neither mIsAccountEmpty nor mIsPasswordEmpty is set.
     */
    private void enableOrUnableLoginButton() {
        if (mIsAccountEmpty || mIsPasswordEmpty) {
            login.setEnabled(false);
        } else {
            login.setEnabled(true);
        }
    }

    /**
     * @param v view
     */
    @Override
    @OnClick(R.id.test_id_tv_change_environment)
    public void onClick(View v) {
        // One click handler serves the views registered in init and the environment text bound by
        // the injector, choosing the case by view id.
        switch (v.getId()) {
            case R.id.head_right:
                Intent intent = new Intent(this, PasswordSetActivity.class);
                intent.putExtra("extra_from", "LoginActivity"); // 从哪里跳转过去的
                startActivity(intent);
                break;
            case R.id.login_tv_goto_regist: //未注册
                startActivity(RegisterActivity.class);
                break;
            case R.id.login_password_visible:
                // The selection start is read before the transformation changes and restored
                // afterwards, so the cursor stays where the user left it, and the icon is swapped
                // to match the new state.
                if (mPasswordShow) { // 显示的
                    mPasswordShow = false;
                    int index = loginPassword.getSelectionStart();
                    loginPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    loginPassword.setSelection(index);
                    loginPasswordVisible.setImageResource(R.drawable.login_btn_eyesclose_nor);
                } else { //隐藏的
                    mPasswordShow = true;
                    int index = loginPassword.getSelectionStart();
                    loginPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    loginPassword.setSelection(index);
                    loginPasswordVisible.setImageResource(R.drawable.login_btn_eyesopen_nor);
                }

                break;

            case R.id.login:
                // Both values are trimmed before checking. The task runs only when
                // LoginUtils.checkLoginArgs accepts them and a network is available.
                String account = loginAccount.getText().toString().trim();
                String password = loginPassword.getText().toString().trim();
                String latestMessageId = "" + mSp.getInt("sp_key_newest_msg_id", 0);
                if (LoginUtils.checkLoginArgs(this, account, password)) {
                    if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_NONET) {
                        Toast
                                .makeText(this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // 发起请求用户信息
                    new LoginTask(mContext, false, account, password)
                            .execute();
                }
                break;

            case R.id.register_weixin_iv:
                LogUtil.d("==========================微信登陆==========================");
                //判断微信是否安装
                if (RegisterUtils.isAvilible(this, "com.tencent.mm")) {
                    if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_NONET) {
                        Toast
                                .makeText(this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    showLoadingDialog(R.string.loading);
                    login(SHARE_MEDIA.WEIXIN);
                } else {
                    Toast.makeText(this, getString(R.string.weixin_not_installed), Toast.LENGTH_LONG).show();
                }
                break;
            // 连续点击超过10次后显示环境切换列表
            case R.id.test_id_tv_change_environment:
                if (lv_test_environment.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (v.getTag() != null) {
                    int tag = Integer.parseInt(v.getTag().toString());
                    if (tag >= 10) {
                        lv_test_environment.setVisibility(View.VISIBLE);
                        v.setTag(0);
                        return;
                    }
                    tag++;
                    v.setTag(tag);
                } else {
                    v.setTag(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loading dialog for the WeChat path, created lazily and reused; hideLoading,
     * hideDialogRunnable and onResume close it.
     */
    LoadingDialog mLoadingDialog;

    private void showLoadingDialog(int strRid) {
        // The back key and outside touches cannot dismiss the dialog, so only the timeout and the
        // callbacks close it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        // Any current display closes before the new message is shown. The pending timeout is
        // removed before it is posted again, so repeated calls restart the 30-second window
        // instead of stacking timers.
        hideLoading();
        mLoadingDialog.setMessage(getString(strRid));
        mLoadingDialog.show();
        mHandler.removeCallbacks(hideDialogRunnable);
        mHandler.postDelayed(hideDialogRunnable, DIALOG_TIME_OUT);
    }

    /**
     * Only mLoadingDialog is checked; the loadingDialog used by LoginTask is not.
     */
    @Override
    public boolean isLoadingDialogShowing() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    @Override
    public void hideLoading() {
        // Returns early once the activity is no longer alive, so dismiss is never attempted on a
        // finished screen.
        if (!ActivityUtil.isActivityAlive(this))
            return;
        if (isLoadingDialogShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Left empty, so results delivered through the base class's HTTP callback are ignored on this
     * screen.
     */
    @Override
    public void onHttpCallback(int urlId, BaseBean bean) {

    }

    /**
     * Holds one login attempt. The account and password go in, and onPostExecute reads status and
     * errMsg after the background call, using a default message when errMsg is empty.
     */
    public static class LoginArgs {

        String errMsg;
        String account;
        String password;
        int status;

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * The password is always printed as asterisks, so logging a LoginArgs, as onPostExecute
         * does, never shows it.
         */
        @Override
        public String toString() {
            return "LoginArgs{" +
                    "errMsg='" + errMsg + '\'' +
                    ", account='" + account + '\'' +
                    ", password='***'" +
                    ", status=" + status +
                    '}';
        }
    }

    /**
     * (检测用户信息，保存用户信息，进入主界面)
     */

    class LoginTask extends BaseTask<Void, Void, Boolean> {
        /**
         * Set in onPreExe when the request starts.
         */
        long startTime;
        /**
         * Boxed value passed to SleepUtil.CommonLoginMethod; onPostExecute reads the status from
         * loginArgs instead.
         */
        Integer status = -1;
        /**
         * True only for the automatic login started from init, and it decides whether cancellation
         * or failure falls back to offline login.
         */
        boolean autoLogin;
        LoginArgs loginArgs;

        /**
         * Stores the account and password in a fresh LoginArgs for the background call and passes
         * false as the second argument to the base task.
         */
        public LoginTask(Context context, boolean autoLogin, String phone, String password) {
            super(context, false);
            this.autoLogin = autoLogin;
            loginArgs = new LoginArgs();
            loginArgs.account = phone;
            loginArgs.password = password;
        }

        @Override
        public void onCancel() {
            super.onCancel();
            if (autoLogin) {
                loginOffLine();
            }
        }

        @Override
        protected void onPreExe() {
            //显示加载对话框
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.show();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // SleepUtil.CommonLoginMethod does the network work on the background thread, and its
            // boolean result chooses between the success and failure branches below.
            return SleepUtil.CommonLoginMethod(loginArgs, status, mContext, members, go2Where, mHandler, count); //各种网络状态下登录，获取用户信息等
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Nothing is done once the activity is gone, not even dismissing the dialog.
            if (!ActivityUtil.isActivityAlive(LoginActivity.this))
                return;
            loadingDialog.dismiss();
            LogUtil.log(TAG + "----onPostExecute------result:" + result + ",loginArgs:  " + loginArgs);
            if (result) {
                LogUtil.log(TAG + " login ok----------uid:" + GlobalInfo.user.getUserId());
                // The typed password is attached to the global user only when a non-zero user id
                // came back.
                if (GlobalInfo.user.getUserId() != 0) {
                    GlobalInfo.user.password = loginArgs.password;
                }

                new StatisticsLog().upStatisticsLog2Server();
                StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 3,
                        StatisticsLog.getSleepHelpDeviceType(), getString(R.string.login_success_log));
                // Success ends in goWhere, which may still redirect to gender selection.
                goWhere();
            } else {
                String savedAccount = mSp.getString("account", "");
                String savedPsw = mSp.getString("password", "");
                // 是否断网登录，且有账号密码保存，且状态码不是2003状态码
                StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                        3, StatisticsLog.getSleepHelpDeviceType(), getString(R.string.login_fail_log));
                // The offline fallback needs an automatic login, a saved account and password, and
                // a status other than 2003 and 2017. For example, an automatic login failing with
                // the default status 0 goes offline, while one failing with 2017 shows the error.
                if (autoLogin && !TextUtils.isEmpty(savedAccount)
                        && !TextUtils.isEmpty(savedPsw)) {
                    if (loginArgs.getStatus() != 2003 && loginArgs.getStatus() != 2017) {
                        // 断网登录
                        loginOffLine();
                        return;
                    }
                }

                //状态码2017时清空保存的密码
                if (loginArgs.getStatus() == 2017) {
                    SharedPreferences.Editor editor = mSp.edit();
                    editor.putString("password", "");
                    editor.commit();
                }
                // 如果为null
                if (TextUtils.isEmpty(loginArgs.getErrMsg())) {
                    loginArgs.setErrMsg(getString(R.string.login_fail));
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                            3, StatisticsLog.getSleepHelpDeviceType(), getString(R.string.login_fail_no_net));
                }
                // The tip is shown with a duration argument of 1500.
                DialogUtil.showTips(mContext, loginArgs.getErrMsg(), 1500);
            }
        }
    }


    //注册文本改变事件：（用于控制登陆按钮是否可点击）
    class IsEmptyTextWather implements TextWatcher {
        private EditText mEditText;

        /**
         * One instance is attached to each of the two fields, and it keeps its field so it can
         * read the current text length.
         */
        public IsEmptyTextWather(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int
                after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the length of the whole field rather than the changed range, updates the flag
            // for that field's id and recomputes the button state. Other ids are ignored.
            int len = mEditText.getText().length();
            switch (mEditText.getId()) {
                case R.id.login_account:
                    if (len > 0) {
                        mIsAccountEmpty = false;
                    } else {
                        mIsAccountEmpty = true;
                    }
                    enableOrUnableLoginButton();
                    break;
                case R.id.login_password:
                    if (len > 0) {
                        mIsPasswordEmpty = false;
                    } else {
                        mIsPasswordEmpty = true;
                    }
                    enableOrUnableLoginButton();
                    break;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    /**
     * Records the offline statistic, calls LoginUtils.loginOffLine, then posts goWhere to the
     * handler so navigation runs as a separate message.
     */
    private void loginOffLine() {

        //使用断网登录
        StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                3, StatisticsLog.getSleepHelpDeviceType(), getString(R.string.off_line_login_log));
        long before, after;
        before = System.currentTimeMillis();
        LoginUtils.loginOffLine();
        after = System.currentTimeMillis();
        long disTime = after - before;
        long anim = anim_duration * 2 - disTime;
        anim += anim_duration;
        if (anim < 0) {
            anim = 0;
        }
        mHandler.postDelayed(new Runnable() {
            public void run() {
                goWhere();
            }
        }, 0);

    }

    //进入主界面
    private void goWhere() {

        // 如果跳转标志不是4且性别未设置，则先去选择性别
        if (go2Where != 4 && GlobalInfo.user.gender == 0) {
            go2Where = 3;
        }

        // Copied to a final local so the posted runnable uses the value chosen now, even if
        // go2Where changes before it runs.
        final int where = go2Where;

        LogUtil.log(TAG + " goWhere:" + where + ",count:" + count);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (where == 1) {
                    // Push extras are forwarded only when a push type was supplied, and in both
                    // cases this screen finishes after starting MainActivity.
                    if (TextUtils.isEmpty(mPushType)) {
                        startActivity(MainActivity.class);
                    } else {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("extra_type", mPushType);
                        intent.putExtra("extra_page", mPushPage);
                        startActivity(intent);
                    }
                    finish();
                } else if (where == 2) {
                } else if (where == 3) {
                    Intent t = new Intent(mContext, SexSelectActivity.class);
                    t.putExtra("extra_from", "login");
                    // Gender selection is told it came from login, and this screen then finishes.
                    startActivity4I(t);
                    finish();
                } else if (where == 4) {
                    finish();
                }
            }
        }, 0);
    }

    /**
     * Obtained in init and used by login() and the WeChat auth listener.
     */
    private UMShareAPI mShareAPI = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three kinds of result. Request 100 with RESULT_OK carries a WeChat auth result
        // in extras, and REQUEST_CODE_GOOGLE_PLUS carries a Google sign-in intent. Every result is
        // also handed to the Facebook callback manager when one exists.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            int operation = data.getIntExtra("extra_operation", -1);
            boolean result = data.getBooleanExtra("extra_result", false);
            // Only operation 0 is handled, and other operations are ignored.
            if (operation == 0) {
                String uid = data.getStringExtra("extra_uid");
                String openId = data.getStringExtra("extra_openid");
                String nickName = data.getStringExtra("extra_nickname");
                //获取不到值时使用保存的第三方登录信息
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(nickName)) {
                    uid = mSp.getString("third_login_uid", "");
                    openId = mSp.getString("third_login_openId", "");
                    nickName = mSp.getString("third_login_nickname", "");
                } else {
                    if (openId.equals(mSp.getString("third_login_nickname", ""))) {
                        uid = mSp.getString("third_login_uid", "");
                        openId = mSp.getString("third_login_openId", "");
                        nickName = mSp.getString("third_login_nickname", "");
                    }
                }
                enableOrUnableWeinXinClick(true);
                // ThirdLogin gets the current go2Where here, while the WeChat listener, Google and
                // Facebook paths pass 1.
                if (result) {
                    new ThirdLogin(this, uid, openId,
                            nickName, loadingDialog, mSp, members,
                            go2Where, musicComparator, mHandler, true, 100
                    ).execute();
                } else {
                    Toast.makeText(this, getString(R.string.get_author_failed), Toast.LENGTH_LONG).show();
                }
            }

        } else if (requestCode == REQUEST_CODE_GOOGLE_PLUS) {
            // A null result intent is skipped.
            if (data != null) {
                startGoogleLogin(data);
            }
        }
        if (facebookHelper != null && facebookHelper.facebookCallbackManager != null) {
            facebookHelper.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startGoogleLogin(Intent data) {
        Log.i("tester", "handleSignInResult执行了");
        // getResult throws when sign-in failed, and that or any other exception ends in a toast.
        // Success starts ThirdLogin with the Google id, an empty open id and the display name.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            new ThirdLogin(this, account.getId(), "", account.getDisplayName(), loadingDialog, mSp, members, 1, musicComparator, mHandler, true, 105).execute();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.get_author_failed), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN;

    /**
     * Request code that onActivityResult matches for the Google sign-in result; init gives
     * GooglePlusHelper this activity.
     */
    public static final int REQUEST_CODE_GOOGLE_PLUS = 10001;

    /**
     * If the platform is not yet authorised, the loading dialog is hidden and OAuth starts;
     * otherwise user info is requested directly. Both use umAuthListener, which links the two
     * steps.
     */
    private void login(SHARE_MEDIA platform) {
        enableOrUnableWeinXinClick(false);
        LogUtil.d("==========================login==========================" + !mShareAPI.isAuthorize(mContext, mPlatform));
        LogUtil.d("platform=================" + platform);
        if (!mShareAPI.isAuthorize(mContext, platform)) {
            hideLoading();
            LogUtil.d("doOauthVerify=================");
            mShareAPI.doOauthVerify(LoginActivity.this, platform, umAuthListener);
        } else {
            mShareAPI.getPlatformInfo(LoginActivity.this, platform, umAuthListener);
        }
    }

    /**
     * Serves both steps. Action 0 is a finished authorisation, which requests user info through
     * this same listener, and action 2 is the user info, which starts ThirdLogin. Other actions
     * are ignored.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtil.d("onStart=================");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtil.d("onComplete=================");
            // A callback that arrives after the activity has closed is dropped.
            if (!ActivityUtil.isActivityAlive(mContext))
                return;
            if (action == 0) {
                LogUtil.logE("微信授权成功 data:" + data);
                LogUtil.d("微信授权成功 data:" + data);
                mShareAPI.getPlatformInfo(mContext, platform, umAuthListener);
            } else if (action == 2) {
                LogUtil.logE("获取微信用户信息成功：" + data);
                LogUtil.d("获取微信用户信息成功：" + data);
                // The nickname, union id and open id come from the map keys "screen_name",
                // "unionid" and "openid"; if any of them is empty, all three are replaced with the
                // saved values.
                String nickName = data.get("screen_name");
                String uid = data.get("unionid");
                String openId = data.get("openid");
                //处理获取不到值的情况
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(nickName)) {
                    uid = mSp.getString("third_login_uid", "");
                    openId = mSp.getString("third_login_openId", "");
                    nickName = mSp.getString("third_login_nickname", "");
                } else {
                    if (openId.equals(mSp.getString("third_login_nickname", ""))) {
                        uid = mSp.getString("third_login_uid", "");
                        openId = mSp.getString("third_login_openId", "");
                        nickName = mSp.getString("third_login_nickname", "");
                    }
                }
                enableOrUnableWeinXinClick(true);
                LogUtil.d("      ThirdLogin           ");
                new ThirdLogin(LoginActivity.this, uid, openId,
                        nickName, loadingDialog, mSp, members,
                        1, musicComparator, mHandler, true, 100
                ).execute();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors and cancellation both close the loading dialog and show the same
            // authorisation-failure toast.
            hideLoading();
            Toast.makeText(LoginActivity.this, getString(R.string.get_author_failed), Toast.LENGTH_LONG).show();
            LogUtil.d("==========================onError==========================" + platform);
            LogUtil.d("==========================action==========================" + action);
            LogUtil.d("==========================t==========================" + t);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            hideLoading();
            Toast.makeText(LoginActivity.this, getString(R.string.get_author_failed), Toast.LENGTH_LONG).show();
            LogUtil.d("==========================platform==========================" + platform);
            LogUtil.d("==========================action==========================" + action);
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and uses a dialog-style exit animation when it was
        // opened from AccountManagerActivity; the event is still passed to the superclass.
        String from = getIntent().getStringExtra("extra_from");
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                finish();
                if ("AccountManagerActivity".equals(from)) {
                    overridePendingTransition(R.anim.mydialog_anim_in, R.anim.mydialog_anim_out);
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // When the running activity is reused, the fields are refilled from the saved account and
        // password and the cursor moves to the end of the account, as in init but without starting
        // an automatic login.
        super.onNewIntent(intent);
        String account = mSp.getString("account", "");
        String password = mSp.getString("password", "");
        loginAccount.setText(LoginUtils.removePrefix(account));
        loginPassword.setText(password);
        Editable editable = loginAccount.getText();
        int loginEditTextLen = editable.length();
        Selection.setSelection(editable, loginEditTextLen);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The licence dialog appears on every resume until the user accepts. Declining closes all
        // activities through mApp, and accepting commits the flag. The terms link opens either
        // SleepUtil's description URL or the China web licence URL, depending on
        // "netURL_2_native".
        if (!mSp.getBoolean("license_agreed", false)) { // 用户协议：同意前每次回到登录页都提示，不同意则退出
            DialogUtil.showLicenseDialog(this, getString(R.string.sleepace_terms_of_use), getString(R.string.license_msg),
                    getString(R.string.license_tips), getString(R.string.license_disagree), getString(R.string.license_agree),
                    new DialogUtil.AlertLicenseDialogListener() {
                        @Override
                        public void onCheckLicense(CommonDialog dialog) {
                            startWebviewActivity(mSp.getBoolean("netURL_2_native", false) ? SleepUtil.getDescUrl("terms")
                                    : WebUrlConfig.HTIM5_WEB_CHINA + WebUrlConfig.URL_USER_LICENCE, getString(R.string.sleepace_terms_of_use), false);
                        }

                        @Override
                        public void leftButton(CommonDialog dialog) {
                            mApp.popAllActivity();
                        }

                        @Override
                        public void rightButton(CommonDialog dialog) {
                            mSp.edit().putBoolean("license_agreed", true).commit();
                        }
                    });
        }
        // The third-party container is made visible on every resume.
        thirdLoginContainer.setVisibility(View.VISIBLE); // 确保第三方登录入口显示
        // Any loading dialog still showing when the screen resumes is closed and its timeout
        // cancelled.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mHandler.removeCallbacks(hideDialogRunnable);
        }

    }

    /**
     * 非国内版google相关初始化
     */

    @Override
    protected void onStart() {
        // The Google helper is started and stopped with the activity only outside Simplified
        // Chinese, matching the branch in init that initialises it.
        super.onStart();
        // 非国内版
        if (!LanguageUtil.isP2SimpleChinese()) {
            GooglePlusHelper.initGooglePlusOnstart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 非国内版
        if (!LanguageUtil.isP2SimpleChinese()) {
            GooglePlusHelper.initGooglePlusOnstop();
        }
    }



    /**
     * 初始化Facebook登录按钮
     * @param view
     */
    public void initFacebook(View view) {
        // A Facebook LoginButton is created in code and handed, together with the visible
        // container, to FacebookHelper. A successful login leads to getFacebookUserBasicInfo,
        // cancellation shows a tip and errors show a toast.
        LoginButton fbLoginButton = new LoginButton(this);
        //在页面上引用一个默认或自定义的FB登录按钮，实现点击时的回调，包括登录成功、登录失败等
        facebookHelper.initFBLoginButton(view, fbLoginButton, null, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {//登录成功回调

                // A null result ends the flow without any message.
                if (loginResult == null) {
                    return;
                }
                Set<String> ds = loginResult.getRecentlyGrantedPermissions();

                for (String each : ds) {
                }
                getFacebookUserBasicInfo();
            }

            @Override
            public void onCancel() { //取消登录回调
                DialogUtil.showTips(LoginActivity.this, getString(R.string.login_canceled, getString(R.string.Facebook)));
            }

            @Override
            public void onError(FacebookException e) {//登录失败回调
                LogUtil.d("QRT====facebook登录出现异常:" + e);
                Toast.makeText(LoginActivity.this, getString(R.string.get_author_failed), Toast.LENGTH_LONG).show();
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    /**
     * 获取用户的Facebook 基本信息
     */
    private void getFacebookUserBasicInfo() {

        // On success the user info goes to startFaceBookLogin; on failure the Facebook session is
        // signed out and nothing else happens.
        FacebookHelper.FacebookUserInfoCallback fbUserCallback = new FacebookHelper.FacebookUserInfoCallback() {
            @Override
            public void onCompleted(FacebookHelper.FaceBookUserInfo info) {
                startFaceBookLogin(info); // 去服务器在此登录
            }

            @Override
            public void onFailed(String msg) {
                FacebookHelper.signOut();
            }
        };

        FacebookHelper.getUserFacebookBasicInfo(fbUserCallback);
    }


    /**
     * 开始facebook 登录
     *
     * @param info
     */
    private void startFaceBookLogin(FacebookHelper.FaceBookUserInfo info) {
        // Null info is ignored. Otherwise ThirdLogin runs with the Facebook id, an empty open id
        // and the user name.
        if (info != null) {
            new ThirdLogin(LoginActivity.this, info.id, "", info.userName, loadingDialog, mSp, members, 1, musicComparator, mHandler, true, 103
            ).execute();
        }
    }

    private void enableOrUnableWeinXinClick(boolean isClickAvailable) {

    }

    /**
     * Looked up by hand in init rather than injected, and registered with this activity as its
     * click listener.
     */
    private TextView login_tv_goto_regist;
    @InjectView(R.id.test_id_lv_change_environment)
    ListView lv_test_environment;

    /**
     * Static, holding only a weak reference, so pending messages do not keep a closed activity in
     * memory; messages that arrive after it is collected are ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<LoginActivity> mActivityReference;

        MyHandler(LoginActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity activity = mActivityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_WATH_CLEAR_CLICK_NUMBER:
                        activity.clickNum = 0;
                        break;
                    case MSG_WAHT_CURRENT_CLICK_COUNT:
                        // Sets the inherited count from arg1; goWhere logs it and LoginTask passes
                        // it to CommonLoginMethod.
                        activity.count = msg.arg1;
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
