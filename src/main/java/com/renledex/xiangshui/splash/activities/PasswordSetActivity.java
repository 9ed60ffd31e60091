/*
 * One screen with a single input field that serves three flows, chosen by the mFrom string from
 * the base activity. Coming from LoginActivity, the field takes an account (phone or email) and
 * leads to CheckoutActivity. Coming from RegisterActivity, it takes a password that either sets a
 * new password or registers a new account. Coming from BindAccountStep2Activity, it hands the
 * password back to the caller. FROM switches between password mode (visibility toggle,
 * 16-character cap) and account mode (64-character cap). Server replies arrive in onHttpCallback
 * by request code, and a successful registration ends in GetSceneInfoTask, which opens
 * SexSelectActivity.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.server.HistoryDataServer;
import com.renledex.xiangshui.mine.activitys.BindAccountStep2Activity;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.bean.LoginResultBean;
import com.renledex.xiangshui.splash.bean.VerificationCodeResultBean;
import com.renledex.xiangshui.splash.utils.MaxLengthWatcher;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.splash.utils.TimeFormatTask;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.UpLoadTimeZoneUtls;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

/**
 * 设置新密码
 */

public class PasswordSetActivity extends BaseNetActivity {
    /**
     * Cap on input length in account mode, used both by the input filter and by the manual
     * truncation in enableOrUnableConfirmButton.
     */
    public static final int MAX_EMAIL_LENGTH = 64;
    private static final String TAG = "PasswordSetActivity";
    @InjectView(R.id.head_iv_back)
    ImageView headIvBack;
    @InjectView(R.id.head_tv_title)
    TextView headTvTitle;
    @InjectView(R.id.head_right)
    @Optional
    TextView headRight;
    @InjectView(R.id.password_set_password)
    EditText passwordSetPassword;
    @InjectView(R.id.password_visible)
    ImageView passwordVisible;
    @InjectView(R.id.password_set_input)
    FrameLayout passwordSetInput;
    @InjectView(R.id.password_set_confirm)
    Button passwordSetConfirm;
    @InjectView(R.id.activity_password_set)
    RelativeLayout activityPasswordSet;
    private String get_password;
    private String mPhoneNumber;
    private String mVerficationCode;
    private boolean mPasswordShow = false;
    /**
     * 1 is password mode and 2 is account mode. It is set in init before initHead reads it.
     */
    private int FROM = 1; // 1 是手机 2 是邮箱

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_password_set);
        ButterKnife.inject(this);
        // mFrom is dereferenced directly, so it must be set before init. "RegisterActivity" and
        // the bind screen's simple name give 1; anything else, including "LoginActivity", gives 2.
        FROM = (mFrom.equals("RegisterActivity") || BindAccountStep2Activity
                .class.getSimpleName().equals
                (mFrom)) ? 1 : 2;
        Intent intent = getIntent();
        // A value of "set_psd" selects the set-password branch of the RegisterActivity flow in
        // onClick; otherwise that flow registers.
        get_password = intent.getStringExtra("SET_PASSWORD");
        // initHead depends on FROM, which is why FROM is computed first.
        initHead();
        initEvent();
        // The phone number and verification code are only read in password mode; in account mode
        // they stay null.
        if (FROM == 1) {
            mPhoneNumber = getIntent().getStringExtra("phoneNumber");
            mVerficationCode = getIntent().getStringExtra("verficationCode");
        }
    }

    private void initEvent() {
        passwordVisible.setOnClickListener(this);
        passwordSetConfirm.setOnClickListener(this);
    }

    private void initHead() {
        headIvBack.setOnClickListener(this);
        // LoginActivity gets the email-recovery title; every other origin gets the
        // password-setting title.
        headTvTitle.setText(getString(mFrom
                .equals("LoginActivity") ? R.string.email_find_password
                : R.string.password_setting));
        // headRight is bound as optional and may be null in this layout.
        if (headRight != null) {
            headRight.setVisibility(View.GONE);
        }
        if (FROM == 1) {
            passwordVisible.setVisibility(View.VISIBLE);
            passwordSetPassword.setHint(getString(R.string.psw_set_hint));
            // A LengthFilter of 16 stops longer input at the source. A MaxLengthWatcher with the
            // same limit is attached further down.
            passwordSetPassword.setFilters(new InputFilter[]
                    {new InputFilter.LengthFilter(16)});
            passwordSetConfirm.setText(getString(R.string.confirm));
            // mPasswordShow starts false, so the field opens masked with the closed-eye icon.
            if (mPasswordShow) {
                passwordSetPassword.setTransformationMethod
                        (HideReturnsTransformationMethod.getInstance());
                passwordVisible.setImageResource(R.drawable
                        .login_btn_eyesopen_nor);
            } else {
                passwordSetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordVisible.setImageResource(R.drawable
                        .login_btn_eyesclose_nor);
            }
        } else {
            passwordVisible.setVisibility(View.GONE);
            passwordSetPassword.setHint(getString(R.string.input_email));
            passwordSetPassword.setFilters(new InputFilter[]{new InputFilter
                    .LengthFilter(MAX_EMAIL_LENGTH)});
            passwordSetConfirm.setText(getString(R.string.get_check_code));
        }
        if (FROM == 1) {
            passwordSetPassword.addTextChangedListener(new MaxLengthWatcher
                    (16, passwordSetPassword));
        }
        // Re-runs the button rule on every edit in both modes.
        passwordSetPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                enableOrUnableConfirmButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Initial state: the field is empty, so the button starts disabled in both modes.
        enableOrUnableConfirmButton();
    }

    /**
     * Password mode enables the button at 6 or more characters (5 disables, 6 enables). Account
     * mode enables it at any non-empty text. Only enabling applies the COLOR_5 text and bt_bg
     * background.
     */
    private void enableOrUnableConfirmButton() {
        Editable password = passwordSetPassword.getText();
        int pswLength = password.length();
        if (FROM == 1) {
            if (pswLength < 6) {
                passwordSetConfirm.setEnabled(false);
            } else {
                passwordSetConfirm.setEnabled(true);
                passwordSetConfirm.setTextColor(getResources().getColor(R.color.COLOR_5));
                passwordSetConfirm.setBackgroundResource(R.drawable.bt_bg);
            }
        } else {
            if (pswLength > 0) {
                passwordSetConfirm.setEnabled(true);
                passwordSetConfirm.setTextColor(getResources().getColor(R.color.COLOR_5));
                passwordSetConfirm.setBackgroundResource(R.drawable.bt_bg);
            } else {
                passwordSetConfirm.setEnabled(false);
            }
            // Guard on top of the 64-character filter. For text of 70 characters with the cursor
            // at 70, the text is cut to its first 64 and the cursor is clamped to 64. setText
            // triggers this watcher again, but length 64 no longer exceeds the cap, so it does not
            // recurse further.
            if (pswLength > MAX_EMAIL_LENGTH) { // 最大输入长度控制
                int editStart = Selection.getSelectionEnd(password);
                String str = password.toString().substring(0, MAX_EMAIL_LENGTH);
                passwordSetPassword.setText(str);
                // setText replaces the buffer, so the Editable is fetched again before moving the
                // selection.
                password = passwordSetPassword.getText();
                int newLen = password.length();
                if (editStart > newLen) {
                    editStart = newLen;
                }
                Selection.setSelection(password, editStart);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_iv_back:
                finish();
                break;
            case R.id.password_visible:
                if (mPasswordShow) {
                    mPasswordShow = false;
                    // The caret position is saved and restored around the transformation change,
                    // so toggling visibility does not move the cursor.
                    int curse = passwordSetPassword.getSelectionStart();
                    passwordSetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordSetPassword.setSelection(curse);
                    passwordVisible.setImageResource(R.drawable
                            .login_btn_eyesclose_nor);
                } else {
                    mPasswordShow = true;
                    int curse = passwordSetPassword.getSelectionStart();
                    passwordSetPassword.setTransformationMethod
                            (HideReturnsTransformationMethod.getInstance());
                    passwordSetPassword.setSelection(curse);
                    passwordVisible.setImageResource(R.drawable
                            .login_btn_eyesopen_nor);
                }
                break;

            case R.id.password_set_confirm:
                // Account entry: the input must be a phone number or an email. USER_METHOD is 2
                // for phone and 1 for email; if both checks passed, the email put runs last and
                // leaves 1.
                if ("LoginActivity".equals(mFrom)) {
                    String trim = passwordSetPassword.getText().toString()
                            .trim();
                    if (!TextUtils.isEmpty(trim)) {
                        boolean phoneNumber = CheckInvalidUtils
                                .checkPhoneNumber(trim);
                        boolean email = StringUtil.validateEmail(trim);
                        if (phoneNumber || email) {
                            Intent intent = new Intent
                                    (PasswordSetActivity.this,
                                            CheckoutActivity.class);
                            if (phoneNumber) {
                                intent.putExtra("USER_METHOD", 2);
                            }
                            if (email) {
                                intent.putExtra("USER_METHOD", 1);
                            }
                            intent.putExtra("USER_ID", trim);
                            intent.putExtra("SET_PASSWORD", "set_psd");
                            startActivity(intent);
                        } else {
                            Toast.makeText(PasswordSetActivity.this, getString(R.string.account_type_erro), 0).show();
                        }
                    } else {
                        Toast.makeText(PasswordSetActivity.this, "账号为空", 0).show();
                    }
                } else if ("RegisterActivity".equals(mFrom)) {
                    // Set-password path: validates the password, reads type, user_id and code from
                    // the launching intent, and only sends RegisterUtils.setPassword when a
                    // network is available. The loading indicator appears after the request is
                    // issued.
                    if ("set_psd".equals(get_password)) {
                        String passwords = passwordSetPassword.getText().toString().toString();
                        if (CheckInvalidUtils.checkPassword(passwords)) {
                            Intent intent = getIntent();
                            String type = intent.getStringExtra("type");
                            String user_id = intent.getStringExtra("user_id");
                            String code = intent.getStringExtra("code");
                            if (NetUtils.getNetworkType(PasswordSetActivity.this) ==
                                    NetUtils.NetworkType.NETTYPE_NONET) {
                                Toast.makeText(PasswordSetActivity.this, getString(R.string.net_failed_try_layter), 0).show();
                                return;
                            } else {
                                RegisterUtils.setPassword(PasswordSetActivity.this, user_id, type, code, passwords);
                                showLoading(R.string.waiting);
                            }
                        } else {
                            Toast.makeText(PasswordSetActivity.this, getString(R.string.pwd_err), 0).show();
                        }
                    } else {
                        // Registration path: the trimmed password is passed both as the password
                        // and its confirmation, with "2" and the stored phone number and code.
                        // Loading is shown and cookies are cleared before the network check; if
                        // there is no network, loading is hidden again and nothing is sent.
                        String password = passwordSetPassword.getText()
                                .toString().trim();
                        if (RegisterUtils.checkRegisterArgs(PasswordSetActivity
                                .this, mPhoneNumber, password, "2", password,
                                mVerficationCode, true)) {
                            showLoading(R.string.waiting);
                            NetUtils.clearCookie();
                            if (NetUtils.getNetworkType(PasswordSetActivity.this) ==
                                    NetUtils.NetworkType.NETTYPE_NONET) {
                                Toast.makeText(PasswordSetActivity.this, getString(R.string.net_failed_try_layter), 0).show();
                                hideLoading();
                            } else {
                                RegisterUtils.doRegister(PasswordSetActivity.this, mPhoneNumber, password, "2", password, mVerficationCode);
                            }
                        }
                    }
                } else if (BindAccountStep2Activity.class.getSimpleName().equals(mFrom)) {
                    // 返回到绑定页面
                    Intent intent = new Intent();
                    intent.putExtra("extra_psw",
                            passwordSetPassword.getText().toString().trim());
                    String password = passwordSetPassword.getText().toString()
                            .trim();// 密码
                    String stringExtra = getIntent().getStringExtra("user_id");// 账号
                    mSp.edit().putString("account", stringExtra).commit();

                    mSp.edit().putString("password", password).commit();// 密码保存
                    mSp.edit().putString("extra_bind_set_psw", password)
                            .commit();
                    setResult(10, intent);
                    finish();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Dispatches by request code: 1 carries a LoginResultBean, 6 a VerificationCodeResultBean and
     * 1007 a ResultCommon. Each bean is cast to the type its code expects.
     */
    @Override
    public void onHttpCallback(int what, final BaseBean bean) {
        switch (what) {
            case 1:
                hideLoading();
                if (bean != null) {
                    LoginResultBean loginResultBean = (LoginResultBean) bean;
                    // Status 0 means success; any other status shows the server's message.
                    if (loginResultBean.getStatus() == 0) {
                        LoginResultBean.UserInfo user = loginResultBean.getData().getUser();
                        RegisterUtils.parseUserInfos(user);
                        GlobalInfo.user.setUserId(user.getUserId());
                        GlobalInfo.user.email = user.getEmail();
                        GlobalInfo.user.nickname = user.getNickname();
                        GlobalInfo.user.gender = user.getGender();
                        GlobalInfo.user.height = user.getHeight();
                        GlobalInfo.user.weight = user.getWeight();
                        GlobalInfo.user.birthday = user.getBirthday();
                        GlobalInfo.user.mobile = user.getMobile();
                        GlobalInfo.user.avatar = user.getAvatar();
                        // The stored password is taken from the field, not from the server reply.
                        GlobalInfo.user.password = passwordSetPassword.getText().toString().trim();
                        LoginResultBean.SystemInfo system = loginResultBean.getData().getSystem();
                        String xmly = system.getXmly(); // 喜马拉雅配置信息
                        String chunyuURL = system.getChunyu();
                        String samplan_url = system.getSmplan();
                        SleepUtil.SetGlobalInfos(system.getSleepSystem(),
                                chunyuURL, samplan_url, xmly);
                        // First commit stores the account, the password and the system info
                        // string. The member id is then set on the application before userInfo is
                        // added and committed, so the saved JSON includes the user id copied
                        // above.
                        SharedPreferences.Editor editor = mSp.edit();
                        editor.putString("account", mPhoneNumber);
                        editor.putString("password", GlobalInfo.user.password);
                        editor.putString("system", system.toString());
                        editor.commit();
                        SleepaceApplication.getInstance().setCurrentUserMemberID(GlobalInfo.user.getUserId());
                        editor.putString("userInfo", GlobalInfo.user.getJsonString());
                        editor.commit();
                        SleepaceApplication.getInstance().setCurrentUserSex(GlobalInfo.user.gender);
                        // After login data is saved, several background jobs start: demo history
                        // download, time-zone upload and a 12/24-hour format task.
                        HistoryDataServer dataServer = new HistoryDataServer();
                        dataServer.downloadDemoDataAsync(GlobalInfo.user.getUserId());
                        UpLoadTimeZoneUtls utls = new UpLoadTimeZoneUtls();
                        utls.uploadTimeZone(PasswordSetActivity.this);
                        int hourIs = TimeUtill.HourIs24() ? 24 : 12;
                        TimeFormatTask task = new TimeFormatTask(hourIs);
                        task.start();
                        // Started last; its onPostExecute performs the move to the next screen and
                        // closes this one.
                        GetSceneInfoTask getSceneInfoTask = new GetSceneInfoTask();
                        getSceneInfoTask.execute();
                    } else {
                        Toast.makeText(PasswordSetActivity.this, loginResultBean.getMsg(), 0).show();
                    }
                } else {
                    Toast.makeText(PasswordSetActivity.this, getString(R.string.create_account_fail), 0).show();
                }
                break;
            case 6:
                hideLoading();

                if (bean != null) {
                    VerificationCodeResultBean codeBean = (VerificationCodeResultBean) bean;
                    if (codeBean.getStatus() == 0) {
                        passwordSetPassword.getText().toString().toString();
                        // On success, the user_id from the launching intent is saved as "account"
                        // before LoginActivity opens.
                        String stringExtra = getIntent().getStringExtra("user_id");
                        mSp.edit().putString("account", stringExtra).commit();
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity4I(intent);
                        Toast.makeText(this, getString(R.string.set_password_success), 0).show();
                    } else {
                        Toast.makeText(this, codeBean.getMsg(), 0).show();

                    }
                }

                break;

            case 1007:
                ResultCommon resultCommon = (ResultCommon) bean;
                hideLoading();
                // Status 0 closes the screen; otherwise the server message is shown in a dialog.
                if (resultCommon.getStatus() == 0) {
                    finish();
                } else {
                    DialogUtil.showTips(mContext, resultCommon.getMsg());
                }
                break;
            default:
                break;

        }

    }

    /**
     * Fetches scene and clock data off the main thread after registration. onPostExecute shows the
     * registration toast and opens SexSelectActivity whatever Boolean it receives.
     */
    class GetSceneInfoTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Posted with null parameters. The raw reply is logged, then handed to SceneUtils.
            String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
            LogUtil.log(TAG + " sceneRes:" + sceneRes);
            // The && short-circuits: if scene parsing fails, getClockInfos is not called and the
            // result is false.
            return (SceneUtils.parseSceneInfos(sceneRes) && SceneUtils
                    .getClockInfos()) ? true : false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            String success = getString(R.string.register_success);
            Toast.makeText(PasswordSetActivity.this, success, 0).show();
            Intent intent = new Intent(mContext, SexSelectActivity.class);
            startActivity4I(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
