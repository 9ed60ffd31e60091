/*
 * Verification-code screen for resetting a password, reached with the account in the USER_ID extra
 * and its kind in the USER_METHOD extra. On start it shows a loading dialog and asks the server to
 * send a code. A successful send starts the TimeCountUtil countdown tied to the resend button. A
 * failed send cancels the countdown and re-enables that button. Resend goes through RegisterUtils,
 * and confirm asks the server to check the typed code. These calls report back through
 * onHttpCallback by request code, and an accepted code opens PasswordSetActivity with the account,
 * code, type and SET_PASSWORD value.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.splash.bean.RegisterResultBean;
import com.renledex.xiangshui.splash.bean.VerificationCodeResultBean;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.splash.utils.TimeCountUtil;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends BaseNetActivity {
    @InjectView(R.id.head_iv_back)
    ImageView headIvBack;
    @InjectView(R.id.head_tv_title)
    TextView headTvTitle;
    @InjectView(R.id.checkout_code)
    EditText checkoutCode;
    @InjectView(R.id.checkout_recode)
    Button checkoutRecode;
    @InjectView(R.id.checkout_get_code)
    RelativeLayout checkoutGetCode;
    @InjectView(R.id.checkout_instruction)
    TextView checkoutInstruction;
    @InjectView(R.id.checkout_confirm)
    Button checkoutConfirm;
    @InjectView(R.id.activity_checkout)
    RelativeLayout activityCheckout;

    private String user_id;
    /**
     * Replaced in initHead by the USER_METHOD extra. The value 1 selects email wording, 2 makes
     * the send task add the "+86 " prefix, and any other value gets phone wording.
     */
    int user_method = 1;

    /**
     * The SET_PASSWORD extra is not used here; it is passed on unchanged to PasswordSetActivity
     * after a code is accepted.
     */
    private String get_password;


    private TimeCountUtil timeCountUtil;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_checkout);
        ButterKnife.inject(this);
        get_password=getIntent().getStringExtra("SET_PASSWORD");
        initHead();
        // Built with 60000 ms and 1000 ms and tied to the resend button. It is started after a
        // successful send and cancelled on failure, and each cancel below also restores the
        // button's look and text by hand.
        timeCountUtil = new TimeCountUtil(CheckoutActivity.this, 60000, 1000, checkoutRecode);
        // initHead must run first, because it fills user_id and user_method, which this task
        // captures when it is constructed.
        new GetVerficationCodeTast(this, user_id, user_method).execute();

        findViewById(R.id.checkout_confirm).setOnClickListener(this);


        findViewById(R.id.checkout_recode).setOnClickListener(this);
        checkoutCode.setInputType(InputType.TYPE_CLASS_PHONE);
        enableOrUnanbleConfirmButton();
        checkoutCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableOrUnanbleConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void enableOrUnanbleConfirmButton() {
        // Confirm is enabled only when the code field holds exactly four characters; for example,
        // 3 or 5 characters disable it. It runs once at init so the button starts in the right
        // state, and again on every text change.
        if (checkoutCode.getText().length() != 4) {
            checkoutConfirm.setEnabled(false);
        } else {
            checkoutConfirm.setEnabled(true);
            checkoutConfirm.setTextColor(getResources().getColor(R.color.COLOR_5));
            checkoutConfirm.setBackgroundResource(R.drawable.bt_bg);

        }
    }

    private void initHead() {
        headIvBack.setOnClickListener(this);
        user_id = getIntent().getStringExtra("USER_ID");
        // If the extra is missing this becomes 0, which the title and instruction treat like any
        // value other than 1, so the phone wording is shown.
        user_method = getIntent().getIntExtra("USER_METHOD", 0);

        headTvTitle.setText(getString(user_method == 1 ? R.string.check_email : R.string.validate_phone));
        // The instruction string is formatted with user_id, so the account the code was sent to
        // appears in the text.
        checkoutInstruction.setText(getString(user_method == 1 ? R.string.checkout_email_instruction : R.string.checkout_phone_instruction, user_id));
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_iv_back:
                finish();
                break;
            case R.id.checkout_recode:
                // Resend goes ahead only if RegisterUtils accepts user_id and a network is
                // present. The boolean passed to forgetPasswordStepOne is true for any method
                // other than 1.
                if (RegisterUtils.checkGetVerificationCodeArgs(this, user_id)) {

                    if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_NONET) {
                        Toast.makeText(this, getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempId = RegisterUtils.getImei(CheckoutActivity.this);
                    RegisterUtils.forgetPasswordStepOne(this, user_id, user_method != 1, tempId);

                    if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_NONET) {
                        this.timeCountUtil.cancel();
                        checkoutRecode.setEnabled(true);
                        checkoutRecode.setTextColor(getResources().getColor(R.color.COLOR_9));
                        checkoutRecode.setBackgroundResource(R.drawable.bt_bg);
                        checkoutRecode.setText(getString(R.string.register_get_code));
                    } else {
                        timeCountUtil.start();
                    }
                }
                break;

            case R.id.checkout_confirm:
                String code = checkoutCode.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    // The type sent for checking comes from user_id itself, "2" when it passes the
                    // phone-number check and "1" otherwise, not from user_method.
                    String userMethod = (CheckInvalidUtils.checkPhoneNumber(this.user_id)) ? "2" : "1";
                    RegisterUtils.checkVerificationValid(this, this.user_id, userMethod, code);
                } else {
                    Toast.makeText(this, getString(R.string.verfication_code_empty), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onHttpCallback(int reqCode, BaseBean resultBean) {
        String toastStr = "";

        switch (reqCode) {

            case 5:
                if (resultBean != null) {
                    VerificationCodeResultBean ver = (VerificationCodeResultBean) resultBean;
                    if (ver.getStatus() == 0) {//获取验证码成功
                        toastStr = getString(R.string.get_verification_code_success);
                    } else if (ver.getStatus() == STATUS_VERFICATION_SENDED) {//验证码已发送
                        return;
                    } else {
                        toastStr = ver.getMsg();
                        this.timeCountUtil.cancel();
                        checkoutRecode.setEnabled(true);
                        checkoutRecode.setTextColor(getResources().getColor(R.color.COLOR_9));
                        checkoutRecode.setBackgroundResource(R.drawable.bt_bg);
                        // Request codes 5 and 2 handle failure the same way, except that 5 labels
                        // the button with checkout_retry and 2 with register_get_code.
                        checkoutRecode.setText(getString(R.string.checkout_retry));
                    }
                } else {
                    toastStr = getString(R.string.get_verification_code_fail);
                    this.timeCountUtil.cancel();
                    checkoutRecode.setEnabled(true);
                    checkoutRecode.setTextColor(getResources().getColor(R.color.COLOR_9));
                    checkoutRecode.setBackgroundResource(R.drawable.bt_bg);
                    checkoutRecode.setText(getString(R.string.checkout_retry));
                }
                Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();
                break;

            case 2:
                if (resultBean != null) {
                    VerificationCodeResultBean ver = (VerificationCodeResultBean) resultBean;
                    if (ver.getStatus() == 0) {//获取验证码成功
                        toastStr = getString(R.string.get_verification_code_success);
                    } else {
                        toastStr = ver.getMsg();
                        this.timeCountUtil.cancel();
                        checkoutRecode.setEnabled(true);
                        checkoutRecode.setTextColor(getResources().getColor(R.color.COLOR_9));
                        checkoutRecode.setBackgroundResource(R.drawable.bt_bg);
                        checkoutRecode.setText(getString(R.string.register_get_code));
                    }
                } else {
                    toastStr = getString(R.string.get_verification_code_fail);
                    this.timeCountUtil.cancel();
                    checkoutRecode.setEnabled(true);
                    checkoutRecode.setTextColor(getResources().getColor(R.color.COLOR_9));
                    checkoutRecode.setBackgroundResource(R.drawable.bt_bg);
                    checkoutRecode.setText(getString(R.string.register_get_code));
                }
                Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();
                break;

            case 8:
                if (resultBean != null) {
                    RegisterResultBean registerResultBean = (RegisterResultBean) resultBean;
                    // On success toastStr stays empty, so the check at the end shows no toast and
                    // only PasswordSetActivity opens.
                    if (registerResultBean.getStatus() == 0) {//验证码正确

                        String code = checkoutCode.getText().toString();
                        String userMethod = (CheckInvalidUtils.checkPhoneNumber(this.user_id)) ? "2" : "1";
                        Intent intent = new Intent(this,PasswordSetActivity.class);
                        intent.putExtra("user_id", this.user_id);
                        intent.putExtra("extra_from", "RegisterActivity");
                        intent.putExtra("code", code);
                        intent.putExtra("type", userMethod);
                        intent.putExtra("SET_PASSWORD",get_password);
                        startActivity(intent);
                    } else {
                        toastStr = registerResultBean.getMsg();
                    }
                } else {
                    toastStr = getString(R.string.check_verfication_fail);
                }

                if (toastStr != null && !toastStr.equals("")) {
                    Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Server status treated as already sent. The send task shows its msg and still starts the
     * countdown, while request code 5 returns without any toast.
     */
    public static final int STATUS_VERFICATION_SENDED = 2014;


    /**
     * Sends the first forget-password step when the screen opens, using the account and method
     * captured at construction. onPostExecute starts or resets the countdown from the reply's
     * status.
     */
    public class GetVerficationCodeTast extends BaseTask<Void, Void, String> {
        private String account;
        private int method;
        private LoadingDialog loadingDialog;

        public GetVerficationCodeTast(Context context, String account, int method) {
            super(context);
            this.account = account;
            this.method = method;
        }

        @Override
        protected void onPreExe() {
            loadingDialog = new LoadingDialog(CheckoutActivity.this.mContext);
            loadingDialog.setMessage(R.string.waiting);
            loadingDialog.show();
        }

        @Override
        public void onCancel() {
            super.onCancel();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the liveness check, so it is closed even when the
            // activity has already gone.
            loadingDialog.dismiss();
            if (!ActivityUtil.isActivityAlive(CheckoutActivity.this)) {
                return;
            }
            try {
                String content = "";

                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("status") == 0) {
                        content = getString(R.string.get_verification_code_success);
                        timeCountUtil.start();
                    }
                    else if (jsonObject.optInt("status") == STATUS_VERFICATION_SENDED) {
                        // getString throws JSONException when the reply lacks "msg". The catch
                        // below then only prints the stack trace, and no toast is shown.
                        content = jsonObject.getString("msg");
                        timeCountUtil.start();
                    }
                    else {
                        content = jsonObject.getString("msg");
                        CheckoutActivity.this.timeCountUtil.cancel();
                        checkoutRecode.setEnabled(true);
                        checkoutRecode.setTextColor(getResources().getColor(R.color.COLOR_9));
                        checkoutRecode.setBackgroundResource(R.drawable.bt_bg);
                        checkoutRecode.setText(getString(R.string.checkout_retry));
                    }
                } else {
                    content = getString(R.string.get_verification_code_fail);
                    CheckoutActivity.this.timeCountUtil.cancel();
                    checkoutRecode.setEnabled(true);
                    checkoutRecode.setTextColor(getResources().getColor(R.color.COLOR_9));
                    checkoutRecode.setBackgroundResource(R.drawable.bt_bg);
                    checkoutRecode.setText(getString(R.string.checkout_retry));
                }
                Toast.makeText(CheckoutActivity.this, content, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            Map<String, Object> registerParams = new HashMap<>();
            // The contains check keeps the "+86 " prefix from being added twice. A method-2
            // account without it gets the prefix, and one that already has it is sent as it is.
            if (method == 2 && !account.contains("+86 ")) {
                account = "+86 " + account;
            }
            registerParams.put("IMEI", RegisterUtils.getImei(CheckoutActivity.this));
            registerParams.put("username", account);
            registerParams.put("type", "" + method);

            return NetUtils.post("/pro/account/pwd/forget/setp1", registerParams);
        }
    }

}
