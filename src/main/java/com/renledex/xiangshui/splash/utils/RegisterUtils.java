/*
 * Puts together the registration and password-reset steps. Screens first call a check method,
 * which shows a toast and returns false on the first problem it finds. Only on true do they call a
 * request method. Each request builds its form through account(), which puts "+86 " in front of
 * phone accounts, and then sends it with NetUtils.executePost using its own request code and
 * result type. Screens tell answers apart by that request code.
 */
package com.renledex.xiangshui.splash.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.splash.bean.CheckUserExistResultBean;
import com.renledex.xiangshui.splash.bean.LoginResultBean;
import com.renledex.xiangshui.splash.bean.RegisterResultBean;
import com.renledex.xiangshui.splash.bean.VerificationCodeResultBean;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration and password-reset requests. Each answers through NetUtils' broadcast to the
 * calling screen's onHttpCallback with its request code: 1 register, 2 registration code,
 * 5 reset code, 6 new password, 7 account exists, 8 code check. Type "1" is email, "2" phone.
 */
public class RegisterUtils {
    /**
     * This must match LoginUtils' prefix so that an account given with the prefix is not prefixed
     * twice.
     */
    private static final String PHONE_PREFIX = "+86 ";

    /** whether an app with this package name is installed */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // With flags 0, only the package's existence is tested. Any package that is not
            // installed throws NameNotFoundException, which gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** MD5 of the phone's IMEI (of the Android id where the IMEI can't be read) */
    public static String getImei(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // no permission or no telephony
        }
        // This covers both a null and an empty IMEI, for example when the read permission is
        // refused or the device has no telephony.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // When neither id can be read, the MD5 of an empty string is sent, so such devices all
        // share one value.
        return NetUtils.md5(id == null ? "" : id);
    }

    /**
     * Checks what a registration needs: an email (type 1) or phone and code (type 2), and with
     * checkPassword a valid password equal to confirm. A toast tells the first fault.
     */
    public static boolean checkRegisterArgs(Context context, String account, String confirm, String type,
                                            String password, String code, boolean checkPassword) {
        int msg = 0;
        // The checks stop at the first failure, in this order: account, format for the type, code,
        // password. With type "2", a valid number and an empty code, the user sees
        // verfication_code_empty and the password is not checked.
        if (TextUtils.isEmpty(account)) {
            msg = R.string.account_cannot_null;
        } else if ("1".equals(type) && !StringUtil.validateEmail(account)) {
            msg = R.string.email_address_error;
        } else if ("2".equals(type) && !CheckInvalidUtils.checkPhoneNumber(account)) {
            msg = R.string.phone_format_error;
        } else if ("2".equals(type) && TextUtils.isEmpty(code)) {
            msg = R.string.verfication_code_empty;
        } else if (checkPassword && TextUtils.isEmpty(password)) {
            msg = R.string.password_cannot_null;
        } else if (checkPassword && (!CheckInvalidUtils.checkPassword(password) || !password.equals(confirm))) {
            msg = R.string.pwd_err;
        }
        return toastIfFault(context, msg);
    }

    /** a code can be sent to a valid phone number or email */
    public static boolean checkGetVerificationCodeArgs(Context context, String account) {
        int msg = 0;
        if (TextUtils.isEmpty(account)) {
            msg = R.string.account_cannot_null;
        } else if (!CheckInvalidUtils.checkPhoneNumber(account) && !StringUtil.validateEmail(account)) {
            msg = R.string.account_type_erro;
        }
        return toastIfFault(context, msg);
    }

    private static boolean toastIfFault(Context context, int msg) {
        if (msg != 0) {
            Toast.makeText(context, context.getString(msg), Toast.LENGTH_SHORT).show();
        }
        // A zero msg means no check failed and no toast was shown.
        return msg == 0;
    }

    /** the registered account becomes the current user (a new one: nothing of a previous login stays) */
    public static void parseUserInfos(LoginResultBean.UserInfo info) {
        // A fresh User is built, so fields UserInfo does not carry, such as password, are empty in
        // the new current user.
        User user = new User();
        user.setUserId(info.getUserId());
        user.email = info.getEmail();
        user.nickname = info.getNickname();
        user.gender = info.getGender();
        user.height = info.getHeight();
        user.weight = info.getWeight();
        user.birthday = info.getBirthday();
        user.mobile = info.getMobile();
        user.avatar = info.getAvatar();
        GlobalInfo.setCurrentUser(user);
        // Members of any earlier session are dropped, so the new account starts with none.
        GlobalInfo.members.clear();
    }

    /** 1: registers the account (code only for phone accounts) → LoginResultBean */
    public static void doRegister(Context context, String account, String confirm, String type, String password, String code) {
        Map<String, Object> params = account(account, type);
        params.put("password", password);
        // A code is sent only when one is given, which lets email registration, with no code, use
        // the same call.
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }
        NetUtils.executPost(context, 1, WebUrlConfig.REGISTER_URL, params, LoginResultBean.class);
    }

    /** 2: sends a registration code to the phone → VerificationCodeResultBean */
    public static void getVerficationCode(Context context, String phone, String type, String imei) {
        Map<String, Object> params = account(phone, type);
        // The IMEI is expected to be the hashed value from getImei.
        params.put("IMEI", imei);
        NetUtils.executPost(context, 2, WebUrlConfig.GET_VERIFICATION_CODE_URL, params, VerificationCodeResultBean.class);
    }

    /** 5: sends a password-reset code to the phone or email → VerificationCodeResultBean */
    public static void forgetPasswordStepOne(Context context, String account, boolean isPhone, String imei) {
        // The boolean is mapped onto the type codes: true gives "2", phone, and false gives "1",
        // email.
        Map<String, Object> params = account(account, isPhone ? "2" : "1");
        params.put("IMEI", imei);
        NetUtils.executPost(context, 5, WebUrlConfig.URL_FORGET_PASSWORD_STEP_ONE, params, VerificationCodeResultBean.class);
    }

    /** 6: sets the new password of the account, with the reset code → VerificationCodeResultBean */
    public static void setPassword(Context context, String account, String type, String code, String password) {
        Map<String, Object> params = account(account, type);
        params.put("code", code);
        params.put("password", password);
        NetUtils.executPost(context, 6, WebUrlConfig.URL_FORGET_PASSWORD_STEP_SECOND, params, VerificationCodeResultBean.class);
    }

    /** 7: whether the account is registered → CheckUserExistResultBean */
    public static void checkUserExist(Context context, String account, String type) {
        // The request needs only username and type, so the map from account() is passed as it is.
        NetUtils.executPost(context, 7, WebUrlConfig.URL_CHECK_USER_EXIST, account(account, type), CheckUserExistResultBean.class);
    }

    /** 8: checks the code sent to the account → RegisterResultBean */
    public static void checkVerificationValid(Context context, String account, String type, String code) {
        Map<String, Object> params = account(account, type);
        params.put("code", code);
        NetUtils.executPost(context, 8, WebUrlConfig.URL_CHECK_VERFICATION, params, RegisterResultBean.class);
    }

    /** username (phone numbers with "+86 ") and type */
    private static Map<String, Object> account(String account, String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Only type "2" gets the prefix, and only when it is not already there. "13800000000"
        // becomes "+86 13800000000", while an email stays as typed. With type "2" the account must
        // not be null.
        if ("2".equals(type) && !account.startsWith(PHONE_PREFIX)) {
            account = PHONE_PREFIX + account;
        }
        params.put("username", account);
        params.put("type", type);
        return params;
    }
}
