/*
 * Runs the sign-up screen. It offers email registration, which is shown by default, and phone
 * registration with a texted code. It also offers third-party sign-in: WEIXIN through the Umeng
 * share API, or Facebook and Google, chosen by LanguageUtil.isP2SimpleChinese. Text watchers keep
 * emptiness flags, and enableOrUnableRegisterButton turns them into the state of the register
 * button. Clicks start request chains whose replies come back through onHttpCallback, keyed by a
 * request type. The phone chain runs type 7, then 8, then opens PasswordSetActivity. The email
 * chain runs type 1, then GetSceneInfoTask, which opens SexSelectActivity.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.comparator.MusicComparator;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.bean.CheckUserExistResultBean;
import com.renledex.xiangshui.splash.bean.LoginResultBean;
import com.renledex.xiangshui.splash.bean.RegisterResultBean;
import com.renledex.xiangshui.splash.bean.VerificationCodeResultBean;
import com.renledex.xiangshui.splash.utils.FacebookHelper;
import com.renledex.xiangshui.splash.utils.GooglePlusHelper;
import com.renledex.xiangshui.splash.utils.MaxLengthWatcher;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.splash.utils.TimeCountUtil;
import com.renledex.xiangshui.splash.utils.TimeFormatTask;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.ThirdLogin;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.UpLoadTimeZoneUtls;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseNetActivity {
    private static final String TAG = "RegisterActivity";

    //***********退出相关
    private static Boolean isExit = false;

    /**
     * The email account watcher cuts any longer text back to its first 64 characters.
     */
    private static final int MAX_EMAIL_ACCOUNT_LENGHT = 64;//注册时账号最大长度
    private static final int MSG_WATH_CLEAR_CLICK_NUMBER = 6001;
    // onActivityResult标识
    public static final int REQUEST_CODE_GOOGLE_PLUS = 10001;

    @InjectView(R.id.register_email_num)
    EditText mEmailRegisterAccountEditText;
    @InjectView(R.id.register_email_psw)
    EditText mEmailRegisterPasswordEditText;

    @InjectView(R.id.register_phone_num)
    EditText mPhoneNumberEditText;
    @InjectView(R.id.register_phone_code)
    EditText mPhoneVerficationCodeEditText;
    @InjectView(R.id.login_password_visible)
    ImageView mShowOrHidePassword;
    @InjectView(R.id.register_get_code)
    Button mGetVerificationCodeButton;

    @InjectView(R.id.regist_clause)
    CheckBox registClause;//注册协议
    @InjectView(R.id.register_tv_clause)
    TextView registerTvClause;//《电子协议》

    @InjectView(R.id.regist_eintragung)
    Button registEintragung;//确定注册
    @InjectView(R.id.regist_method)
    TextView registMethod;//其他注册方式

    @InjectView(R.id.register_weixin_iv)
    ImageView icon_weixin;//微信注册

    @InjectView(R.id.third_login_container)
    LinearLayout thirdLoginContainer;

    @InjectView(R.id.phone_way_regist)
    LinearLayout phoneRegisterContainer;

    @InjectView(R.id.regist_phone_way)
    LinearLayout view_phone;
    @InjectView(R.id.regist_email_way)
    LinearLayout view_email;

    @InjectView(R.id.google_login)
    RelativeLayout googleLogin;
    @InjectView(R.id.facebook_login)
    RelativeLayout facebookLogin;
    @InjectView(R.id.wexin_login)
    RelativeLayout weixinLogin;


    /**
     * Countdown on the get-code button, created in initEvent. The phone watcher in initUI calls
     * getIsOver on it, so initEvent has to run before any phone text can change.
     */
    TimeCountUtil timeCountUtil;
    private boolean mPasswordShow = false;
    /**
     * All four flags start as true because the fields start empty. Only IsEmptyTextWather changes
     * them, and only enableOrUnableRegisterButton reads them.
     */
    private boolean mIsPhoneNumberEmpty = true;//手机注册手机号是否为空
    private boolean mIsPhoneVerificationCodeEmpty = true;//手机注册验证码是否为空
    private boolean mIsEmailNumberEmpty = true;//邮箱注册账号是否为空
    private boolean mIsEmailPasswordEmpty = true;//邮箱注册密码是否为空
    public static final String EXTRA_PHONE_NUMBER = "phoneNumber";//手机号
    public static final String EXTRA_VERFICATIONCODE = "verficationCode";//验证码
    public static final String KEY_REGISTCODE_COUNT = "regist_code_count";
    public static final String EXTRA_REGISTER_WAY = "registerway";    //进入密码界面时区分是邮箱注册还是手机注册
    private User mUserInfo;
    private View phone_line;
    private View email_line;
    private TextView phone_way_regist_tv;
    private TextView emial_way_regist_tv;
    private List<View> views = new ArrayList<>();
    private String account, password;
    private boolean autoLogin;
    /**
     * Active mode: REGISTER_EMAIL (1) or REGISTER_PHONE (2). It starts as phone, but initUI
     * switches it to email, and the tab clicks change it after that. PasswordSetActivity receives
     * it as EXTRA_REGISTER_WAY.
     */
    private int REGISTERWAY = REGISTER_PHONE;
    private static final int REGISTER_EMAIL = 1;//邮箱注册方式
    private static final int REGISTER_PHONE = 2;//手机注册方式

    // 其他方式登录
    private FacebookHelper facebookHelper = new FacebookHelper();
    /**
     * members, musicComparator and go2Where are passed unchanged to every ThirdLogin that starts
     * here; go2Where stays 1.
     */
    private ArrayList<User> members = new ArrayList<User>();
    private MusicComparator musicComparator = new MusicComparator();
    private int go2Where = 1;
    private LoadingDialog loadingDialog;
    /**
     * MyHandler sets this back to 0 when it receives MSG_WATH_CLEAR_CLICK_NUMBER.
     */
    private int clickNum = 0;
    private boolean isOver = true;

    /**
     * Counts how many times the phone path has reached PasswordSetActivity since the last code
     * request. It is loaded from preferences in onResume and reset to 0 by the get-code click. The
     * register click refuses once it reaches 4.
     */
    private int mRegistCodeCount;   //注册获取验证码的点击次数

    @Override
    protected void onStart() {
        super.onStart();
        // The Google helper hooks run under the same test that shows the Google button in init, so
        // these two checks must stay identical.
        if (!LanguageUtil.isP2SimpleChinese()) {
            GooglePlusHelper.initGooglePlusOnstart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!LanguageUtil.isP2SimpleChinese()) {
            GooglePlusHelper.initGooglePlusOnstop();
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The layout and the injection come first because every later step touches injected views.
        // mHandler must exist before any third-party login or dialog timeout can post to it.
        // initEvent runs before initUI so that timeCountUtil is ready for the phone watcher.
        setContentView(R.layout.activity_register);
        ButterKnife.inject(this);
        mShareAPI = UMShareAPI.get(this);

        mHandler = new MyHandler(this);
        initEvent();//注-册界面的监听事件
        initUI();//注-册界面初始化
        // Outside simplified Chinese, Facebook and Google are shown, and WEIXIN is made INVISIBLE:
        // it keeps its space but cannot be clicked. Otherwise Facebook and Google are GONE, and
        // WEIXIN is the only third-party entry.
        if (!LanguageUtil.isP2SimpleChinese()) {
            facebookLogin.setVisibility(View.VISIBLE);
            googleLogin.setVisibility(View.VISIBLE);
            weixinLogin.setVisibility(View.INVISIBLE);
            facebookLogin.setClickable(true);
            googleLogin.setClickable(true);
            weixinLogin.setClickable(false);
            initFacebook(findViewById(R.id.facebook_login));
            GooglePlusHelper.initGooglePlus(this, googleLogin);
        } else {
            facebookLogin.setVisibility(View.GONE);
            googleLogin.setVisibility(View.GONE);
            weixinLogin.setVisibility(View.VISIBLE);
            facebookLogin.setClickable(false);
            googleLogin.setClickable(false);
            weixinLogin.setClickable(true);
        }
    }

    /**
     * 注册界面初始化
     */
    private void initUI() {

        mUserInfo = (User) getIntent().getSerializableExtra("user");

        account = mSp.getString("account", "");
        password = mSp.getString("password", "");
        autoLogin = mSp.getBoolean("autoLogin", true);

        // mPasswordShow is false on a new screen, so the password starts masked with the
        // closed-eye icon. The login_password_visible click toggles both later.
        if (mPasswordShow) {
            mEmailRegisterPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mShowOrHidePassword.setImageResource(R.drawable.login_btn_eyesopen_nor);
        } else {
            mEmailRegisterPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mShowOrHidePassword.setImageResource(R.drawable.login_btn_eyesclose_nor);
        }
        // MaxLengthWatcher is given a limit of 16 for the email password.
        mEmailRegisterPasswordEditText.addTextChangedListener(new MaxLengthWatcher(16, mEmailRegisterPasswordEditText));
        mPhoneNumberEditText.addTextChangedListener(new IsEmptyTextWather(mPhoneNumberEditText));
        // This watcher follows a rule based on length only. Under 11 characters, get-code is
        // disabled. At exactly 11 it is enabled only when the countdown has finished, so retyping
        // the number cannot end a countdown that is still running. Above 11, the button keeps its
        // current state.
        mPhoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = mPhoneNumberEditText.getText().length();
                if (length < 11) {
                    mGetVerificationCodeButton.setEnabled(false);
                } else if (length == 11 && timeCountUtil.getIsOver()) {
                    mGetVerificationCodeButton.setEnabled(true);
                    mGetVerificationCodeButton
                            .setTextColor(getResources().getColor(R.color.COLOR_5));
                    mGetVerificationCodeButton.setBackgroundResource(R.drawable.bt_bg);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPhoneVerficationCodeEditText.addTextChangedListener(new IsEmptyTextWather(mPhoneVerficationCodeEditText));
        // TYPE_CLASS_PHONE shows the phone keypad for the code entry.
        mPhoneVerficationCodeEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhoneVerficationCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable mEditable = mPhoneVerficationCodeEditText.getText();
                int len = mEditable.length();
                // Cuts the code down to 4 characters. setText calls this watcher again, but the
                // new length of 4 ends that second pass. Example: pasting 123456 with the caret at
                // 6 leaves 1234, with the caret clamped to 4.
                if (len > 4) {
                    int selEndIndex = Selection.getSelectionEnd(mEditable);
                    String str = mEditable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, 4);
                    mPhoneVerficationCodeEditText.setText(newStr);
                    mEditable = mPhoneVerficationCodeEditText.getText();

                    //新字符串的长度
                    int newLen = mEditable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = mEditable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(mEditable, selEndIndex);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mEmailRegisterPasswordEditText.addTextChangedListener(new IsEmptyTextWather(mEmailRegisterPasswordEditText));
        mEmailRegisterAccountEditText.addTextChangedListener(new IsEmptyTextWather(mEmailRegisterAccountEditText));
        mEmailRegisterAccountEditText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {

                Editable mEditable = mEmailRegisterAccountEditText.getText();
                int len = mEditable.length();

                // Uses the same truncation as the code field, with a limit of 64, and adds a toast
                // so the user knows the text was cut.
                if (len > MAX_EMAIL_ACCOUNT_LENGHT) {
                    int selEndIndex = Selection.getSelectionEnd(mEditable);
                    String str = mEditable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, MAX_EMAIL_ACCOUNT_LENGHT);
                    mEmailRegisterAccountEditText.setText(newStr);
                    mEditable = mEmailRegisterAccountEditText.getText();

                    //新字符串的长度
                    int newLen = mEditable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = mEditable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(mEditable, selEndIndex);

                    Toast.makeText(RegisterActivity.this, getString(R.string.max_email_account_lenght), Toast.LENGTH_SHORT).show();

                }

            }


            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }


            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        /**
         * 注册内容是否勾选
         */
        registClause
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        enableOrUnableRegisterButton();
                    }
                });
        // Applies both rules once to the empty starting fields. Every field is empty, so both
        // buttons end up disabled whatever the mode is.
        enableOrUnableRegisterButton();//注册按钮是否可用
        enableOrUnableGetVerficationButton();//获取验证码是否可
        phone_line = findViewById(R.id.phone_line);
        email_line = findViewById(R.id.email_line);
        emial_way_regist_tv = (TextView) findViewById(R.id.emial_way_regist_tv);
        phone_way_regist_tv = (TextView) findViewById(R.id.phone_way_regist_tv);
        // Only the email tab gets a listener here. The phone tab's listener comes from initEvent
        // on phone_way_regist, and that view is set to GONE just below, so the user sees email
        // mode.
        findViewById(R.id.email_way_regist).setOnClickListener(this);
        // 默认显示邮箱注册，隐藏手机注册入口
        thirdLoginContainer.setVisibility(View.VISIBLE);
        phoneRegisterContainer.setVisibility(View.GONE);

        view_phone.setVisibility(View.GONE);
        view_email.setVisibility(View.VISIBLE);
        // The mode is switched without running enableOrUnableRegisterButton again; the next text
        // or checkbox change applies the new mode.
        REGISTERWAY = REGISTER_EMAIL;
        phone_line.setVisibility(View.GONE);
        emial_way_regist_tv.setTextColor(getResources().getColor(R.color.COLOR_5));
        emial_way_regist_tv.setText(getString(R.string.register_account));
    }

    /**
     * 启用或禁用注册按钮
     */
    private void enableOrUnableRegisterButton() {
        // Enables the button only when both fields of the active mode are filled and the clause
        // box is ticked. REGISTERWAY is compared as text: "2" matches REGISTER_PHONE and "1"
        // matches REGISTER_EMAIL. Disabling leaves the text color and background as they were.
        if ((!mIsPhoneNumberEmpty && !mIsPhoneVerificationCodeEmpty &&
                registClause.isChecked() && String.valueOf(REGISTERWAY).equals("2"))
                ||
                (!mIsEmailNumberEmpty && !mIsEmailPasswordEmpty &&
                        registClause.isChecked() && String.valueOf(REGISTERWAY).equals("1"))) {
            registEintragung.setEnabled(true);
            registEintragung.setTextColor(getResources().getColor(R.color.COLOR_5));
            registEintragung.setBackgroundResource(R.drawable.bt_bg);
        } else {
            registEintragung.setEnabled(false);
        }
        // This second rule can enable the button again after the first rule disabled it. It
        // applies when both email fields are filled, the clause is ticked, and languageAssign !=
        // "zh-cn". It does not check REGISTERWAY.
        if ((!mIsEmailNumberEmpty && !mIsEmailPasswordEmpty &&
                registClause.isChecked() && LanguageUtil.languageAssign != "zh-cn")) {
            registEintragung.setEnabled(true);
            registEintragung.setTextColor(getResources().getColor(R.color.COLOR_5));
            registEintragung.setBackgroundResource(R.drawable.bt_bg);
        }
    }

    /**
     * 启用或禁用获取验证码
     */
    private void enableOrUnableGetVerficationButton() {
        // This check trims the text first, unlike the watcher, and it ignores the countdown.
        // Example: " 12345678901 " counts as 11 characters and enables the button.
        if (mPhoneNumberEditText.getText().toString().trim().length() == 11) {
            mGetVerificationCodeButton.setEnabled(true);
            mGetVerificationCodeButton.setTextColor(getResources().getColor(R.color.COLOR_5));
            mGetVerificationCodeButton.setBackgroundResource(R.drawable.bt_bg);
        } else {
            mGetVerificationCodeButton.setEnabled(false);
        }

    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // phone_way_regist is also the container that initUI hides, so its click only matters if
        // that container is shown again.
        findViewById(R.id.phone_way_regist).setOnClickListener(this);
        icon_weixin.setOnClickListener(this);
        registEintragung.setOnClickListener(this);
        registMethod.setOnClickListener(this);

        // appNamePlaceHolder fills in the app name in the clause text. The underline, click and
        // COLOR_4 spans then run from startIndex to the end of the text. For languages other than
        // zh, startIndex stays 0, so the whole sentence is the link.
        String agreeClause = SleepUtil.appNamePlaceHolder(this, getString(R.string.regist_clause));
        LogUtil.eThrowable(TAG, "xxxxxxxx agreeClause:");
        boolean containsAHB = agreeClause.contains("AHB");
        boolean containsSleepace = agreeClause.contains("Sleepace");
        int startIndex = 0;
        // For zh languages the link starts at a tag. The tag is agree_clause_tag by default. It
        // becomes the single letter S or A when the text contains the matching word, and the words
        // are checked in that order. indexOf uses the first occurrence of the tag.
        if (LanguageUtil.getLanguageFromAssign(this).startsWith("zh")) {
            String tag = getString(R.string.agree_clause_tag);
            if (containsSleepace) {
                tag = "S";
            } else if (containsAHB) {
                tag = "A";
            }
            startIndex = agreeClause.indexOf(tag);
        }
        SpannableString spannableString = new SpannableString(agreeClause);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, startIndex, agreeClause.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Clickable clickable = new Clickable();
        spannableString.setSpan(clickable, startIndex, agreeClause.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan spanColor = new ForegroundColorSpan(getResources().getColor(R.color.COLOR_4));
        spannableString.setSpan(spanColor, startIndex, agreeClause.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerTvClause.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps on the text.
        registerTvClause.setMovementMethod(LinkMovementMethod.getInstance());

        mGetVerificationCodeButton.setOnClickListener(this);
        mShowOrHidePassword.setOnClickListener(this);

        // Runs for 60000 ms in 1000 ms steps and drives the text and state of the get-code button.
        timeCountUtil = new TimeCountUtil(this, 60000, 1000,
                mGetVerificationCodeButton);

    }

    /**
     * Handles every click that init, initEvent and initUI register, switching on the id of the
     * view.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Switches to the email tab: it dims the phone label, moves the underline, and swaps
            // which form is visible. It does not run the register button rule again.
            case R.id.email_way_regist:
                phone_way_regist_tv.setTextColor(getResources().getColor(R.color.COLOR_5_50));
                emial_way_regist_tv.setTextColor(getResources().getColor(R.color.COLOR_5));
                REGISTERWAY = REGISTER_EMAIL;
                view_phone.setVisibility(View.GONE);
                view_email.setVisibility(View.VISIBLE);
                phone_line.setVisibility(View.INVISIBLE);
                email_line.setVisibility(View.VISIBLE);
                break;
            case R.id.phone_way_regist:
                phone_way_regist_tv.setTextColor(getResources().getColor(R.color.COLOR_5));
                emial_way_regist_tv.setTextColor(getResources().getColor(R.color.COLOR_5_50));
                REGISTERWAY = REGISTER_PHONE;
                view_phone.setVisibility(View.VISIBLE);
                view_email.setVisibility(View.GONE);
                phone_line.setVisibility(View.VISIBLE);
                email_line.setVisibility(View.INVISIBLE);
                break;
            case R.id.register_weixin_iv://微信注册
                // Needs the com.tencent.mm package and a network connection. It then shows the
                // loading dialog, which has a 30 s timeout, and starts authorization through
                // login.
                if (RegisterUtils.isAvilible(this, "com.tencent.mm")) {
                    if (NetUtils.getNetworkType(RegisterActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
                        Toast.makeText(this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showLoadingDialog(R.string.loading);
                    login(SHARE_MEDIA.WEIXIN);
                } else {
                    Toast.makeText(this, getString(R.string.weixin_not_installed), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.login_password_visible://账号密码是明文还是密文
                // Saves the caret position before swapping the transformation method and puts it
                // back afterwards, so the caret does not move while the visibility changes.
                if (mPasswordShow) {
                    mPasswordShow = false;
                    int index = mEmailRegisterPasswordEditText.getSelectionStart();
                    mEmailRegisterPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEmailRegisterPasswordEditText.setSelection(index);
                    mShowOrHidePassword.setImageResource(R.drawable.login_btn_eyesclose_nor);
                } else {
                    mPasswordShow = true;
                    int index = mEmailRegisterPasswordEditText.getSelectionStart();
                    mEmailRegisterPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEmailRegisterPasswordEditText.setSelection(index);
                    mShowOrHidePassword.setImageResource(R.drawable.login_btn_eyesopen_nor);
                }
                break;
            case R.id.regist_eintragung://确定注册
                // In phone mode, refuses once four round trips through the code check have been
                // made. Otherwise it validates the input format and starts the existence check,
                // whose reply arrives as request type 7.
                if (REGISTERWAY == Integer.parseInt("2")) {
                    if (mRegistCodeCount >= 4) {
                        Toast.makeText(mContext, getString(R.string.register_check_code), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String registPhone = mPhoneNumberEditText.getText().toString().trim();//注册手机号
                    String confirmPhone = "";
                    String verificationCode = mPhoneVerficationCodeEditText.getText().toString().trim();//验证码
                    boolean registOk = RegisterUtils.checkRegisterArgs(this, registPhone, confirmPhone,
                            "2", "", verificationCode, false);
                    if (registOk) {
                        RegisterUtils.checkUserExist(this, registPhone, String.valueOf(REGISTERWAY));// 校验用户是否存在
                    }
                } else {
                    // In email mode, the password is passed as both the confirm argument and the
                    // password argument, with an empty code. The loading view is shown before the
                    // network test and is hidden again if there is no network.
                    String registPhone = mEmailRegisterAccountEditText.getText().toString().trim();//邮箱注册账号
                    String confirmPhone = mEmailRegisterPasswordEditText.getText().toString().trim();//邮箱注册密码
                    String verificationCode = "";//邮箱注册不需要验证码
                    boolean registOk = RegisterUtils.checkRegisterArgs(this, registPhone, confirmPhone,
                            "1", confirmPhone, verificationCode, true);
                    if (registOk) {
                        showLoading(R.string.waiting);
                        NetUtils.clearCookie();
                        if (NetUtils.getNetworkType(RegisterActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
                            Toast.makeText(RegisterActivity.this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                            hideLoading();
                            return;
                        }
                        // The reply arrives in onHttpCallback as request type 1.
                        RegisterUtils.doRegister(this, registPhone, confirmPhone, "1", confirmPhone, verificationCode);//注册
                    }
                }
                break;
            case R.id.regist_method://其他注册方式
                startActivity(LoginActivity.class);
                break;

            case R.id.register_get_code:
                // Requesting a code resets the check counter. The request is sent before the
                // network test. With no network, the countdown is cancelled and the button goes
                // back to its idle text. Otherwise the 60 s countdown starts, and the reply
                // arrives as type 2.
                isOver = false;
                mRegistCodeCount = 0;   //重置验证码个数
                String registPhone = mPhoneNumberEditText.getText().toString().trim();//注册手机号
                boolean sendOk =
                        RegisterUtils.checkGetVerificationCodeArgs(this, registPhone);// 验证格式
                if (sendOk) {
                    String imeiMd5 = RegisterUtils.getImei(this);
                    RegisterUtils.getVerficationCode(this, registPhone, "2", imeiMd5);// 发送验证码
                    if (NetUtils.getNetworkType(RegisterActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
                        timeCountUtil.cancel();
                        mGetVerificationCodeButton.setEnabled(true);
                        mGetVerificationCodeButton
                                .setTextColor(getResources().getColor(R.color.COLOR_9));
                        mGetVerificationCodeButton.setBackgroundResource(R.drawable.bt_bg);
                        mGetVerificationCodeButton.setText(getString(R.string.register_get_code));
                    } else {
                        timeCountUtil.start();
                    }
                }
                break;
        }
    }

    /**
     * Receives the replies to the RegisterUtils requests, keyed by requestType, and casts data to
     * the bean type of that case. Every case treats null data as a failure.
     */
    @Override
    public void onHttpCallback(final int requestType, final BaseBean data) {
        String failMsg = "";

        switch (requestType) {
            case 1:// 请求注册
                // Status 0 with a user copies the user fields into GlobalInfo.user and keeps the
                // typed password. It saves the account, password, system settings and user JSON in
                // preferences. The loading view stays up until GetSceneInfoTask hides it.
                if (data != null) {
                    LoginResultBean ret = (LoginResultBean) data;
                    if (ret.getStatus() == 0) {
                        LoginResultBean.UserInfo info = ret.getData().getUser();
                        if (info != null) {
                            RegisterUtils.parseUserInfos(info);
                            GlobalInfo.user.setUserId(info.getUserId());
                            GlobalInfo.user.email = info.getEmail();
                            GlobalInfo.user.nickname = info.getNickname();
                            GlobalInfo.user.gender = info.getGender();
                            GlobalInfo.user.height = info.getHeight();
                            GlobalInfo.user.weight = info.getWeight();
                            GlobalInfo.user.birthday = info.getBirthday();
                            GlobalInfo.user.mobile = info.getMobile();
                            GlobalInfo.user.avatar = info.getAvatar();
                            GlobalInfo.user.password = mEmailRegisterPasswordEditText.getText().toString().trim();//注册密码
                            String registName = mEmailRegisterAccountEditText.getText().toString().trim();
                            String registPsw = mEmailRegisterPasswordEditText.getText().toString().trim();
                            LoginResultBean.SystemInfo mSystemInfo = ret.getData().getSystem();
                            String xmlyUrl = mSystemInfo.getXmly();
                            String chunYuUrl = mSystemInfo.getChunyu();
                            String smplanUrl = mSystemInfo.getSmplan();
                            String sleepSystemPeriod = mSystemInfo.getSleepSystem();
                            SleepUtil.SetGlobalInfos(sleepSystemPeriod, chunYuUrl, smplanUrl, xmlyUrl);
                            SharedPreferences.Editor editor = mSp.edit();
                            editor.putString("account", registName);
                            editor.putString("password", registPsw);

                            editor.putString("system", mSystemInfo.toString());
                            editor.commit();
                            // userInfo is written after the member id has been set, so it needs
                            // the second commit to be saved.
                            SleepaceApplication.getInstance()
                                    .setCurrentUserMemberID(
                                            GlobalInfo.user.getUserId());
                            editor.putString("userInfo", GlobalInfo.user.getJsonString());
                            editor.commit();
                            SleepaceApplication.getInstance().setCurrentUserSex(GlobalInfo.user.gender);
                            // 异步下载默认的样例数据
                            new HistoryDataServer().downloadDemoDataAsync(GlobalInfo.user
                                    .getUserId());

                            new UpLoadTimeZoneUtls().uploadTimeZone(this);

                            // Example: a device set to 24-hour time passes 24 to TimeFormatTask,
                            // and any other device passes 12.
                            int hourSystem = TimeUtill.HourIs24() ? 24 : 12;
                            new TimeFormatTask(hourSystem).start();

                            // 获取场景信息
                            new GetSceneInfoTask().execute();
                        }
                        break;
                    } else if (ret.getStatus() == 2009) {
                        // 用户已经注册
                        hideLoading();
                        Toast.makeText(this, getString(R.string.email_is_registed), Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        // 注册失败
                        hideLoading();
                        Toast.makeText(this, getString(R.string.create_account_fail), Toast.LENGTH_SHORT).show();
                    }
                } else {// 注册失败
                    hideLoading();
                    Toast.makeText(this, getString(R.string.create_account_fail), Toast.LENGTH_SHORT).show();
                }

                break;
            case 2:// 请求获取验证码
                if (data != null) {
                    String failMsg2 = "";
                    VerificationCodeResultBean ret = (VerificationCodeResultBean) data;
                    // Success only shows a toast. A failure status or a null reply cancels the
                    // countdown and restores the button, so a new code can be requested right
                    // away.
                    if (ret.getStatus() == 0) {
                        failMsg2 = (getString(R.string.get_verification_code_success));
                    } else {
                        failMsg2 = ret.getMsg();
                        timeCountUtil.cancel();
                        mGetVerificationCodeButton.setEnabled(true);
                        mGetVerificationCodeButton
                                .setTextColor(getResources().getColor(R.color.COLOR_9));
                        mGetVerificationCodeButton.setBackgroundResource(R.drawable.bt_bg);
                        mGetVerificationCodeButton.setText(getString(R.string.register_get_code));
                    }
                    Toast.makeText(this, failMsg2, Toast.LENGTH_SHORT).show();
                } else {
                    failMsg = (getString(R.string.get_verification_code_fail));
                    timeCountUtil.cancel();
                    mGetVerificationCodeButton.setEnabled(true);
                    mGetVerificationCodeButton
                            .setTextColor(getResources().getColor(R.color.COLOR_9));
                    mGetVerificationCodeButton.setBackgroundResource(R.drawable.bt_bg);
                    mGetVerificationCodeButton.setText(getString(R.string.register_get_code));
                    Toast.makeText(this, failMsg, Toast.LENGTH_SHORT).show();
                }
                break;
            case 8:// 校验验证码
                if (data != null) {
                    // 发送成功到下一步
                    RegisterResultBean info = (RegisterResultBean) data;
                    // A valid code opens PasswordSetActivity with the mode, the source class name,
                    // the phone and the code. It stores mRegistCodeCount + 1, which onResume reads
                    // back. Example: counts 0 to 3 each pass and store 1 to 4, and the fifth
                    // attempt finds 4 and is refused.
                    if (info.getStatus() == 0) {
                        String registPhone = mPhoneNumberEditText.getText().toString().trim();
                        String verificationCode = mPhoneVerficationCodeEditText.getText()
                                .toString().trim();
                        Intent intent = new Intent(this, PasswordSetActivity.class);
                        intent.putExtra(EXTRA_REGISTER_WAY, REGISTERWAY);
                        intent.putExtra("extra_from", RegisterActivity.class
                                .getSimpleName());
                        intent.putExtra(EXTRA_PHONE_NUMBER, registPhone);
                        intent.putExtra(EXTRA_VERFICATIONCODE, verificationCode);
                        mSp.edit().putInt(KEY_REGISTCODE_COUNT, mRegistCodeCount + 1).commit();//注册时获取验证码次数
                        startActivity(intent);
                    } else {
                        failMsg = info.getMsg();
                    }
                } else {
                    failMsg = (getString(R.string.check_verfication_fail));
                }

                // failMsg is still empty after a success, so no toast follows it.
                if (failMsg != null && !failMsg.equals("")) {
                    Toast.makeText(this, failMsg, Toast.LENGTH_SHORT).show();
                }
                break;
            case 7:  //校验用户是否存在
                if (data != null) {
                    CheckUserExistResultBean result = (CheckUserExistResultBean) data;
                    // Only a status-0 reply saying the number exists stops the flow. Otherwise the
                    // code is checked, with "+86 " added in front unless it is already there; for
                    // example, 12345678901 becomes "+86 12345678901". A non-zero status or a null
                    // reply opens PasswordSetActivity directly.
                    if (result.getStatus() == 0) {
                        if (result.getData().isExist()) {// 已存在
                            Toast.makeText(this, getString(R.string.phone_is_registed), Toast.LENGTH_SHORT).show();
                        } else {
                            String registPhone = mPhoneNumberEditText.getText().toString().trim();
                            String verificationCode = mPhoneVerficationCodeEditText.getText()
                                    .toString().trim();

                            String rigistPhoneTh;
                            if (!registPhone.contains("+86 ")) {
                                rigistPhoneTh = "+86 " + registPhone;
                            } else {
                                rigistPhoneTh = registPhone;
                            }
                            RegisterUtils.checkVerificationValid(this, rigistPhoneTh, "2",
                                    verificationCode);//检查验证码
                        }
                    } else {
                        String registPhone = mPhoneNumberEditText.getText().toString().trim();
                        String verificationCode = mPhoneVerficationCodeEditText.getText()
                                .toString().trim();

                        Intent intent = new Intent(RegisterActivity.this, PasswordSetActivity.class);
                        intent.putExtra(EXTRA_REGISTER_WAY, REGISTERWAY);
                        intent.putExtra("extra_from", RegisterActivity.class.getSimpleName());
                        intent.putExtra(EXTRA_PHONE_NUMBER, registPhone);
                        intent.putExtra(EXTRA_VERFICATIONCODE, verificationCode);
                        mSp.edit().putInt(KEY_REGISTCODE_COUNT, mRegistCodeCount + 1).commit();    //注册时获取验证码次数
                        startActivity(intent);
                    }
                } else {
                    String registPhone = mPhoneNumberEditText.getText().toString().trim();
                    String verificationCode = mPhoneVerficationCodeEditText.getText()
                            .toString().trim();

                    Intent intent = new Intent(RegisterActivity.this, PasswordSetActivity.class);
                    intent.putExtra(EXTRA_REGISTER_WAY, REGISTERWAY);
                    intent.putExtra("extra_from", RegisterActivity.class.getSimpleName());
                    intent.putExtra(EXTRA_PHONE_NUMBER, registPhone);
                    intent.putExtra(EXTRA_VERFICATIONCODE, verificationCode);
                    mSp.edit().putInt(KEY_REGISTCODE_COUNT, mRegistCodeCount + 1).commit();    //注册时获取验证码次数
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages and the dialog timeout do not
     * keep a finished activity in memory. Messages that arrive after the activity has been
     * collected are ignored.
     */
    private static class MyHandler extends Handler {

        WeakReference<RegisterActivity> mActivityReference;

        MyHandler(RegisterActivity activity) {
            mActivityReference = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final RegisterActivity activity = mActivityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_WATH_CLEAR_CLICK_NUMBER:
                        activity.clickNum = 0;
                        break;
                    // Copies arg1 of the message into count on the activity.
                    case 6002:
                        activity.count = msg.arg1;
                        break;
                }
            }
        }
    }

    /**
     * One instance is attached to each field. The switch on the field id picks which emptiness
     * flag to update, and then the register rule runs again. The length is not trimmed, so a field
     * that holds only spaces counts as filled.
     */
    class IsEmptyTextWather implements TextWatcher {
        private EditText mEditText;


        public IsEmptyTextWather(EditText et) {
            this.mEditText = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = mEditText.getText().length();
            switch (mEditText.getId()) {

                case R.id.register_email_num:
                    if (length > 0) {
                        mIsEmailNumberEmpty = false;
                    } else {
                        mIsEmailNumberEmpty = true;
                    }
                    enableOrUnableRegisterButton();
                    break;
                case R.id.register_email_psw:
                    if (length > 0) {
                        mIsEmailPasswordEmpty = false;
                    } else {
                        mIsEmailPasswordEmpty = true;
                    }
                    enableOrUnableRegisterButton();
                    break;
                case R.id.register_phone_code:
                    if (length > 0) {
                        mIsPhoneVerificationCodeEmpty = false;
                    } else {
                        mIsPhoneVerificationCodeEmpty = true;
                    }
                    enableOrUnableRegisterButton();
                    break;
                case R.id.register_phone_num:
                    if (length > 0) {
                        mIsPhoneNumberEmpty = false;
                    } else {
                        mIsPhoneNumberEmpty = true;
                    }
                    enableOrUnableRegisterButton();
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The span on the clause text that opens WebViewActivity on the terms page. The URL comes from
     * SleepUtil.getDescUrl("terms") when the netURL_2_native preference is true. Otherwise it
     * joins the two WebUrlConfig parts.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        @Override
        public void onClick(View widget) {
            Intent baihuang = new Intent(RegisterActivity.this, WebViewActivity.class);
            String url;
            if (mSp.getBoolean("netURL_2_native", false)) {
                url = SleepUtil.getDescUrl("terms");
            } else {
                url = WebUrlConfig.HTIM5_WEB_CHINA + WebUrlConfig.URL_USER_LICENCE;
            }
            baihuang.putExtra("extra_url", url);
            baihuang.putExtra("extra_need_host", false);
            baihuang.putExtra("extra_show", false);
            baihuang.putExtra("extra_from", RegisterActivity.class.getSimpleName());//用户老协议从注册那个页面跳转
            // The title goes through the same app-name placeholder as the clause text, so the two
            // stay consistent.
            String clauseTitle = getString(R.string.sleepace_terms_of_use);
            baihuang.putExtra("extra_title", SleepUtil.appNamePlaceHolder(RegisterActivity.this, clauseTitle));
            startActivity4I(baihuang);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resets the stored check count to 0, so the next registration screen starts with a fresh
     * limit of four.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        hideLoading();

        mSp.edit().putInt(KEY_REGISTCODE_COUNT, 0).commit();  //清空验证码获取个数
    }

    /**
     * Assigned in init. login always uses mPlatform, which is WEIXIN.
     */
    private UMShareAPI mShareAPI = null;
    SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN;

    /**
     * Runs after a successful email registration to load scene data before moving on to
     * SexSelectActivity.
     */
    class GetSceneInfoTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // 根据当前时区获取场景信息
            Map<String, Object> sceneInput = null;// 上传的信息
            String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, sceneInput);
            LogUtil.log(TAG + " sceneRes:" + sceneRes);

            //接口请求并获取字符串保存到本地
            String webText = NetUtils.post(WebUrlConfig.URL_ACTIVITY_TXT_INFOS, null);
            SleepUtil.saveWebTextInfos(webText);

            boolean sceneResult = SceneUtils.parseSceneInfos(sceneRes);
            return sceneResult && SceneUtils.getClockInfos();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * If the task is cancelled, onPostExecute does not run, so the loading view is hidden here
         * instead.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideLoading();

        }

        /**
         * The result is never read. Registration has already succeeded, so this hides the loading
         * view, shows the success toast, opens SexSelectActivity and finishes this screen,
         * whatever the fetch returned.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();
            String failMsg;
            failMsg = getString(R.string.register_success);
            Toast.makeText(RegisterActivity.this, failMsg, Toast.LENGTH_SHORT).show();


            Intent intent = new Intent(mContext, SexSelectActivity.class);

            startActivity4I(intent);
            finish();

        }

    }


    /**
     * Handles three sources. Request 100 with RESULT_OK carries third-party login extras.
     * REQUEST_CODE_GOOGLE_PLUS with data goes to startGoogleLogin. Every result is then handed to
     * the Facebook CallbackManager, which reacts only to Facebook's own requests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            int flag = data.getIntExtra("extra_operation", -1);
            boolean login = data.getBooleanExtra("extra_result", false);
            // Only operation 0 is handled. Complete extras are used, unless openid equals the
            // saved nickname, in which case all three values come from the saved third_login
            // entries. Incomplete extras always fall back to the saved values.
            if (flag == 0) {
                String uid = data.getStringExtra("extra_uid");
                String openid = data.getStringExtra("extra_openid");
                String nickname = data.getStringExtra("extra_nickname");
                if (!TextUtils.isEmpty(uid)
                        && !TextUtils.isEmpty(openid)
                        && !TextUtils.isEmpty(nickname)) {
                    String nickname_previous = mSp.getString("third_login_nickname", "");
                    if (openid.equals(nickname_previous)) {
                        uid = mSp.getString("third_login_uid", "");
                        openid = mSp.getString("third_login_openId", "");
                        nickname = mSp.getString("third_login_nickname", "");
                    }
                } else {
                    // 返回为空时，使用上一次保存的信息
                    uid = mSp.getString("third_login_uid", "");
                    openid = mSp.getString("third_login_openId", "");
                    nickname = mSp.getString("third_login_nickname", "");
                }
                // An extra_result of false shows the auth failure toast and starts no login.
                if (login) {
                    ThirdLogin thirdLogin = new ThirdLogin(this, uid,
                            openid, nickname, loadingDialog,
                            mSp, members, go2Where, musicComparator, mHandler, true, 100);
                    thirdLogin.execute();

                } else {
                    Toast.makeText(this, getString(R.string.get_author_failed), Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if (requestCode == REQUEST_CODE_GOOGLE_PLUS && data != null) {
            startGoogleLogin(data);
        }
        // 若是FB的回调，交给FB的CallbackManager处理
        if (facebookHelper == null || facebookHelper.facebookCallbackManager == null) {
            return;
        } else {
            facebookHelper.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * google+登录的触发回调
     *
     * @param data
     */
    private void startGoogleLogin(Intent data) {
        // getResult throws ApiException when sign-in fails. The catch takes any exception and
        // shows the auth failure toast. On success it passes the Google id as the uid, an empty
        // openid, the display name, go2Where 1 and 105.
        Log.i("morgan", "handleSignInResult执行了");
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String id = account.getId();// id
            String username = account.getDisplayName(); // 用户昵称
            new ThirdLogin(this, id, "", username, loadingDialog,
                    mSp, members, 1, musicComparator, mHandler, true, 105).execute();
        } catch (Exception error) {
            // 抓住apiException异常，防止程序崩溃
            Toast.makeText(RegisterActivity.this, getString(R.string.get_author_failed), Toast.LENGTH_LONG)
                    .show();
            error.printStackTrace();
        }
    }

    /**
     * Uses mPlatform rather than the argument. If the app is not yet authorized, doOauthVerify
     * runs first, and its completion with action 0 asks for the platform info. If it is already
     * authorized, it calls getPlatformInfo directly. Both report to umAuthListener.
     */
    private void login(SHARE_MEDIA platform) {
        enableOrUnableWeinClick(false);
        if (!mShareAPI.isAuthorize(mContext, mPlatform)) {
            mShareAPI.doOauthVerify(this, mPlatform, umAuthListener);
        } else {
            mShareAPI.getPlatformInfo(this, mPlatform, umAuthListener);
        }

    }

    private void enableOrUnableWeinClick(boolean enable) {
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Umeng callbacks can arrive after the screen has closed, so this returns early
            // instead of starting a login from a dead activity.
            if (!ActivityUtil.isActivityAlive(mContext)) {
                return;
            }
            if (action == 0) {//authorize
                LogUtil.logE("微信授权成功");
                mShareAPI.getPlatformInfo(mContext, platform, umAuthListener);
            } else if (action == 2) {//info
                //data 里面的值即为用户信息
                LogUtil.logE("获取微信用户信息成功");
                // Follows the same fallback rule as onActivityResult: any empty value, or an
                // openid equal to the saved nickname, swaps all three for the saved
                // third_login_uid, third_login_openId and third_login_nickname.
                String nickname = data.get("screen_name");
                String unionid = data.get("unionid");
                String openid = data.get("openid");
                //获取到微信返回为空时，拿上一次的们

                if (TextUtils.isEmpty(unionid) || TextUtils.isEmpty(openid)
                        || TextUtils.isEmpty(nickname)) {
                    unionid = mSp.getString("third_login_uid", "");
                    openid = mSp.getString("third_login_openId", "");
                    nickname = mSp.getString("third_login_nickname", "");

                } else {
                    String nickname_previous = mSp.getString("third_login_nickname", "");
                    if (openid.equals(nickname_previous)) {
                        unionid = mSp.getString("third_login_uid", "");
                        openid = mSp.getString("third_login_openId", "");
                        nickname = mSp.getString("third_login_nickname", "");
                    }

                }
                enableOrUnableWeinClick(true);
                ThirdLogin thirdLogin = new ThirdLogin(RegisterActivity.this, unionid,
                        openid, nickname, loadingDialog,
                        mSp, members, go2Where, musicComparator, mHandler, true, 100);
                thirdLogin.execute();

            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors and cancels both hide the loading view, so the 30 s dialog timeout does not
            // have to.
            hideLoading();
            Toast.makeText(RegisterActivity.this, getString(R.string.get_author_failed), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            hideLoading();
            Toast.makeText(RegisterActivity.this, getString(R.string.get_author_failed), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };


    /**
     * 重写onKeyDown
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back press goes through exitBy2Click; other keys are returned as not handled.
        if (keyCode == event.KEYCODE_BACK) {
            exitBy2Click();
            //返回true后，系统不再继续处理
            //返回false后，系统继续执行系统默认响应
            return false;
        } else {
            return false;
        }
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // isExit is static, so all instances share the armed state. The first press arms it for
        // 3000 ms, and a Timer thread clears it afterwards. A second press inside that window pops
        // every activity through mApp. Example: presses at 0 s and 2 s exit; presses at 0 s and 4
        // s only arm it again.
        Timer tExit = null;
        if (isExit == false) {
            //准备退出
            isExit = true;
            Toast.makeText(this, getString(R.string.once_more_exit_app), Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {

                    isExit = false; // 取消退出
                }
            }, 3000); // 3秒后取消退出状态

        } else {
            mApp.popAllActivity();
            overridePendingTransition(R.anim.mydialog_anim_in, R.anim.mydialog_anim_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the check count that onHttpCallback saved before PasswordSetActivity came to the
        // front. It also dismisses any WEIXIN loading dialog still showing and cancels its
        // timeout.
        mRegistCodeCount = mSp.getInt(KEY_REGISTCODE_COUNT, 0);
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mHandler.removeCallbacks(hideDialogRunnable);
        }
    }


    private Runnable hideDialogRunnable = new Runnable() {

        @Override
        public void run() {
            hideLoading();
        }
    };
    LoadingDialog mLoadingDialog;
    private static final int DIALOG_TIME_OUT = 30 * 1000;

    /**
     * The dialog is created once and cannot be cancelled by the user. Any pending timeout is
     * removed before a new 30 s timeout is posted, so only the timeout from the latest call fires.
     */
    private void showLoadingDialog(int msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(RegisterActivity.this);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        hideLoading();
        mLoadingDialog.setMessage(getString(msg));
        mLoadingDialog.show();
        mHandler.removeCallbacks(hideDialogRunnable);
        mHandler.postDelayed(hideDialogRunnable, DIALOG_TIME_OUT); // 30秒后隐藏提示框
    }

    /**
     * Hands a new LoginButton to FacebookHelper, along with the callbacks. A successful login
     * fetches the basic profile, which then starts ThirdLogin. Cancel shows a tip, and an error
     * shows the auth failure toast.
     */
    public void initFacebook(View mFacebook) {
        LoginButton loginButton = new LoginButton(this);
        facebookHelper.initFBLoginButton(mFacebook, loginButton, null, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginResult == null) {
                    return;
                }
                //返回得到一组已获得的权限的列表
                Set<String> grantedPermissions = loginResult.getRecentlyGrantedPermissions();
                // The loop over the granted permissions has no body, so only
                // getFacebookUserBasicInfo has any effect.
                for (String string : grantedPermissions) {
                }
                getFacebookUserBasicInfo();
            }

            @Override
            public void onCancel() {
                DialogUtil.showTips(RegisterActivity.this, getString(R.string.login_canceled, getString(R.string.Facebook)));
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.d("QWX====facebook登录出现异常:" + error);
                Toast.makeText(RegisterActivity.this, getString(R.string.get_author_failed), Toast.LENGTH_LONG).show();
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    private void getFacebookUserBasicInfo(){
        // On failure it signs out of Facebook, so the next attempt starts from a clean login.
        FacebookHelper.getUserFacebookBasicInfo(new FacebookHelper.FacebookUserInfoCallback() {
            @Override
            public void onCompleted(FacebookHelper.FaceBookUserInfo userBean) {
                startFaceBookLogin(userBean);
            }

            @Override
            public void onFailed(String errorMsg) {
                FacebookHelper.signOut();
            }
        });

    }

    /**
     * Null info does nothing. Otherwise it passes the Facebook id as the uid, an empty openid,
     * userName, go2Where 1 and 103.
     */
    private void startFaceBookLogin(final FacebookHelper.FaceBookUserInfo userInfo) {
        if (userInfo != null) {
            new ThirdLogin(RegisterActivity.this, userInfo.id, "", userInfo.userName,
                    loadingDialog, mSp, members, 1, musicComparator, mHandler, true, 103)
                .execute();
        }
    }
}
