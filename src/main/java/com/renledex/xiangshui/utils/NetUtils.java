/*
 * Networking helpers for the app. They check connectivity, send GET and POST requests over
 * HttpURLConnection, parse JSON replies with Gson, and upload or download files. The executGet and
 * executPost overloads run the request on a shared cached thread pool, then hand the reply to
 * handleResult. handleResult broadcasts an intent with action BROCAST_DATA_CALLBACK carrying the
 * caller's request code and the parsed bean. Session state lives in the static SESSION_ID and SID
 * fields, which every request shares. Both post and get call checkCookieTimeout and then
 * checkAndLogin before connecting, so a missing or expired session is rebuilt by replaying stored
 * credentials. Selected URLs also get signed headers made of a base64 timestamp and an MD5 over
 * the key, a value, the time and the key.
 */
package com.renledex.xiangshui.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.HttpResult;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.interfs.IProgressListener;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Every member is static, so the session cookie, the executor and the header settings are shared
 * by all callers and threads in the process.
 */
public class NetUtils {
    private static final String TAG = NetUtils.class.getSimpleName();
    /**
     * Preference key under which post saves SID through SPUtils after taking it from a Set-Cookie
     * header.
     */
    public static final String SID_KEY="sid_key";
    /**
     * Value sent as the Cookie header, built as the sid token plus ";" and then the remember
     * token. An empty value means there is no session, and checkAndLogin then logs in before the
     * next request.
     */
    public static String SESSION_ID="";//cookie
    /**
     * The sid cookie value with its "sid=" prefix removed, for example "abc" from "sid=abc". It is
     * cleared together with SESSION_ID in clearCookie.
     */
    public static String SID="";//sid
    /**
     * Key placed both before and after the signed value in every md5 signature built in
     * addHeaderForVerficationUrl.
     */
    public static final String PASSWORD="YOUR_SIGN_KEY";//与服务器交互时，合法性验证MD5签名密码
    /**
     * 1000*60*60*8 = 28,800,000 ms, or eight hours. checkCookieTimeout compares the time since the
     * last stored interaction against this.
     */
    public final static long COOKIE_TIME_OUT=1000*60*60*8; //cookie过期时间
    /**
     * post, get and the file methods pass the same 3000 and 8000 values as literals and do not
     * read these fields.
     */
    public static final int CONNECT_TIMEOUT=3000;
    public static final int READ_TIMEOUT=8000;
    /**
     * Intent action for every result broadcast. Receivers tell requests apart by
     * BROCAST_EXTRA_CODE.
     */
    public static final String BROCAST_DATA_CALLBACK="brocast_data_callback";
    public static final String BROCAST_EXTRA_CODE="extra_code";
    public static final String BROCAST_EXTRA_MODEL="extra_model";
    /**
     * Compared with the status field parsed from a POST reply; a match refreshes the interaction
     * timestamp.
     */
    public static final int SUCCESS=0;
    /**
     * A POST reply with this status clears the session, so the next request goes through
     * checkAndLogin again.
     */
    public static final int STATUS_COOKIE_INVALID=2001;
    private static final int WHAT_NET_RESULT=101;
    /**
     * A cached pool makes threads on demand, so several async requests can run at once. They all
     * read and write the static session fields.
     */
    private static ExecutorService executorServer =Executors.newCachedThreadPool();

    // 上一次与服务器交互的时间戳
    public static final String SP_KEY_LAST_INTERACTION_TIME="last_interaction_time";
    /**
     * Calls the hidden ConnectivityManager method setMobileDataEnabled by reflection. Any
     * exception, such as a missing method or a refused invoke, is only logged, so callers cannot
     * tell whether it worked.
     */
    public static void setMobileData(Context context,boolean enable){
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(context.CONNECTIVITY_SERVICE);
            Method method = cm.getClass().getMethod(
                    "setMobileDataEnabled", boolean.class);
            method.invoke(cm, enable);
            LogUtil.log(TAG + " setMobileData enable:" + enable);
        }catch (Exception e){
            LogUtil.log(TAG+" setMobileData fail--------------");
        }
    }

    /**
     * 网络类型
     */
    public enum NetworkType {
        NETTYPE_WIFI, NETTYPE_MOBILE, NETTYPE_NONET,
    }

    /**
     * 获取网络类型
     * 
     * @param context
     * @return
     */
    public static NetworkType getNetworkType(Context context) {
        NetworkType nettype = NetworkType.NETTYPE_NONET;
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // No active network means no connection at all.
        if (info == null) {
            return nettype;
        }
        // Types other than TYPE_MOBILE and TYPE_WIFI leave the default NETTYPE_NONET, so such a
        // connection counts as offline for isNetWork and NetWorkConnect.
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            nettype = NetworkType.NETTYPE_MOBILE;
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            nettype = NetworkType.NETTYPE_WIFI;
        }
        return nettype;
    }

    /**
     * 打开手机的网络连接页面
     * 
     * @param context
     */
    public static void openSetting(Context context) {
        Intent intent = null;
        // API level 11 and above use the public Wi-Fi settings action. Older releases name the
        // settings component directly.
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName comp = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
        }
        context.startActivity(intent);
    }

    /**
     * 打开网页界面
     * 
     * @param context
     */
    public static void startWebsite(Context context, String url) {
        Uri uri = Uri.parse(url);
        // If no installed app handles the URI, startActivity throws ActivityNotFoundException to
        // the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * 检查是否有网络
     * 
     * @param context
     * @return
     */
    public static boolean isNetWork(Context context) {
        // Unlike NetWorkConnect, this check also shows a tip through DialogUtil when offline, so
        // it is a visible step in every executGet and executPost path.
        if (getNetworkType(context) == NetworkType.NETTYPE_NONET) {
            DialogUtil.showTips(context, R.string.net_failed_try_layter);
            return false;
        }
        return true;
    }

    /**
     * 检查是否有网络
     * 
     * @param context
     * @return
     */
    public static boolean NetWorkConnect(Context context){
        // Same test as isNetWork, but with no dialog.
        if (getNetworkType(context)==NetworkType.NETTYPE_NONET){
            return false;
        }
        return true;
    }

    /**
     * 执行网络请求 Get
     * 
     * @param context  当前正在运行的Activity
     * @param code  请求码
     * @param url   WebUrlConfig配置的url
     * @param clazz 结果解析对应的bean
     */
    public static void executGet(final Context context, final int code, final String url, Class<? extends BaseBean> clazz){
        // Passes null args, so no query string is added; the chain ends in the six-argument
        // overload with isWholeUrl false.
        executGet(context,code,url,null,clazz);
    }

    /**
     * 执行网络请求 Get
     *
     * @param context  当前正在运行的Activity
     * @param code  请求码
     * @param url    WebUrlConfig配置的url
     * @param type 结果解析对应的bean
     */
    public static void executGet(final Context context, final int code, final String url, Type type){
        // Same as the Class variant, but keeps a Type so that a generic bean, such as one holding
        // a list, can be parsed.
        executGet(context,code,url,null,type);
    }

    /**
     * 执行网络请求 Get
     * 
     * @param context  当前正在运行的Activity
     * @param code  请求码
     * @param url  WebUrlConfig配置的url
     * @param args 参数列表
     * @param clazz 结果解析对应的bean
     */
    public static void executGet(final Context context, final int code, final String url
            , final Map<String,Object> args, final Class<? extends BaseBean> clazz){
        // isWholeUrl false: the url is a path appended to WebUrlConfig.SERVER_HOST in
        // getConnection.
        executGet(context,code,url,args,clazz,false);
    }

    /**
     * 执行网络请求 Get
     *
     * @param context  当前正在运行的Activity
     * @param code  请求码
     * @param url  WebUrlConfig配置的url
     * @param args 参数列表
     * @param type 结果解析对应的bean  主要用于解析bean之外还带有list
     */
    public static void executGet(final Context context, final int code, final String url
            , final Map<String,Object> args, final Type type){
        executGet(context,code,url,args,type,false);
    }

    /**
     * 执行网络请求 Get
     * 
     * @param context  当前正在运行的Activity
     * @param code  请求码
     * @param url  WebUrlConfig配置的url
     * @param args 参数列表
     * @param clazz  结果解析对应的bean
     * @param isWholeUrl 传进来的url是否为完整的url
     */
    public static void executGet(final Context context, final int code, final String url,
                                 final Map<String,Object> args, final Class<? extends BaseBean> clazz, final boolean isWholeUrl){
        // When offline, a broadcast carrying only the request code is sent right away on the
        // caller's thread, so the receiver still gets an answer for that code.
        if (!isNetWork(context)){//判断网络情况
            LogUtil.logE("Get请求无无网络");
            handleResult(context,null,code,null);
            return;
        }
        // The request and handleResult both run on a pool thread, so the broadcast is sent from
        // that thread and not from the caller's.
        executorServer.execute(new Runnable() {
            @Override
            public void run() {
                // get returns null on any failure or non-200 reply, which leaves the broadcast
                // without a usable model.
                String strGet=NetUtils.get(url,args,isWholeUrl);
                handleResult(context,strGet,code,clazz);
            }
        });
    }

    /**
     * 执行网络请求 Get
     *
     * @param context  当前正在运行的Activity
     * @param code  请求码
     * @param url  WebUrlConfig配置的url
     * @param args 参数列表
     * @param clazz  结果解析对应的bean
     * @param isWholeUrl 传进来的url是否为完整的url
     * @param checkNetwork  是否检查网络
     */
    public static void executGet(final Context context, final int code, final String url,
                                 final Map<String,Object> args, final Class<? extends BaseBean> clazz, final boolean isWholeUrl
            , boolean checkNetwork){
        // With checkNetwork false the connectivity check and its dialog are skipped, and the
        // request is tried even when offline.
        if (checkNetwork&&!isNetWork(context)){//判断网络情况
            LogUtil.logE("Get请求无无网络");
            handleResult(context,null,code,null);
            return;
        }
        executorServer.execute(new Runnable() {
            @Override
            public void run() {
                String strGet=NetUtils.get(url,args,isWholeUrl);
                handleResult(context,strGet,code,clazz);
            }
        });
    }

    /**
     * 执行网络请求 Get
     *
     * @param context  当前正在运行的Activity
     * @param code  请求码
     * @param url  WebUrlConfig配置的url
     * @param args 参数列表
     * @param type 结果解析对应的bean  主要用于解析bean之外还带有list
     * @param isWholeUrl 传进来的url是否为完整的url
     */
    public static void executGet(final Context context, final int code, final String url
            , final Map<String,Object> args, final Type type, final boolean isWholeUrl){
        if (!isNetWork(context)){//判断网络情况
            LogUtil.logE("Get请求无无网络");
            handleResult(context,null,code,null);
            return;
        }
        executorServer.execute(new Runnable() {
            @Override
            public void run() {
                // Parsing uses the Type, so handleResult's Type overload is chosen here.
                String strGet=NetUtils.get(url,args,isWholeUrl);
                handleResult(context,strGet,code,type);
            }
        });
    }

    /**
     * 执行网络请求 Post
     * 
     * @param context
     * @param url
     * @param parameters
     */
    public static void executPost(final Context context,final String url
            ,final Map<String, Object> parameters){
        // Code 0 and a null clazz: with a null clazz the async branch sends no broadcast, so this
        // is fire and forget once online. The offline path still broadcasts code 0.
        executPost(context,0,url,parameters,null);
    }

    /**
     * 执行网络请求 Post
     * 
     * @param context
     * @param code 请求码
     * @param url
     * @param parameters
     */
    public   static void executPost(final Context context,final int code,final String url
            ,final Map<String, Object> parameters,final Class<? extends BaseBean> clazz){
        executPost(context,code,url,parameters,clazz,false);
    }

    /**
     * 执行网络请求 Post  结果数据带List时建议使用
     *
     * @param context
     * @param code 请求码
     * @param url
     * @param parameters
     */
    public   static void executPost(final Context context,final int code,final String url
            ,final Map<String, Object> parameters,final Type type){
        executPost(context,code,url,parameters,type,false);
    }

    /**
     * 执行网络请求Post    结果数据带List时建议使用
     * @param context
     * @param code
     * @param url
     * @param parameters
     * @param type
     * @param isWholeUrl
     */
    public   static void executPost(final Context context,final int code,final String url
            ,final Map<String, Object> parameters,final Type type, final boolean isWholeUrl){
        // The offline reply is broadcast even when type is null, while the online path below
        // broadcasts only when type is set.
        if (!isNetWork(context)){//判断网络情况
            handleResult(context,null,code,null);
            return;
        }
        executorServer.execute(new Runnable() {
            @Override
            public void run() {
                String result=NetUtils.post(url,parameters,isWholeUrl);
                // A null type means the caller wants no reply, so no broadcast is sent after the
                // POST.
                if (type!=null) {
                    handleResult(context, result, code, type);
                }
            }
        });
    }

    /**
     * 执行网络请求Post
     *
     * @param context
     * @param code
     * @param url
     * @param parameters
     * @param clazz
     * @param isWholeUrl
     */
    public   static void executPost(final Context context,final int code,final String url
            ,final Map<String, Object> parameters,final Class<? extends BaseBean> clazz,final boolean isWholeUrl){
        if (!isNetWork(context)){//判断网络情况
            handleResult(context,null,code,null);
            return;
        }
        executorServer.execute(new Runnable() {
            @Override
            public void run() {
                String result=NetUtils.post(url,parameters,isWholeUrl);
                // As in the Type variant, a null clazz skips the broadcast after a completed
                // request.
                if (clazz!=null) {
                    handleResult(context, result, code, clazz);
                }
            }
        });
    }

    /**
     * 同步执行网络请求Post
     * @param context
     * @param code
     * @param url
     * @param parameters
     * @param clazz
     * @param isWholeUrl
     */
    public   static void executPostSyn(final Context context,final int code,final String url
            ,final Map<String, Object> parameters,final Class<? extends BaseBean> clazz,final boolean isWholeUrl){
        // The offline check and its dialog run on the caller's thread, so this path expects a
        // thread that can show the tip.
        if (!isNetWork(context)){//判断网络不可用
            handleResult(context,null,code,null);
            return;
        }
        // Runs on the calling thread and blocks for up to the connect and read timeouts. Android
        // rejects network calls on the main thread, so callers are expected to use a worker
        // thread.
        String result=NetUtils.post(url,parameters,isWholeUrl);
        if (clazz!=null) {
            handleResult(context, result, code, clazz);
        }
    }

    /**
     * 获取验证码
     * @param phone
     * @param smsTemplateId
     */
    public static void getVerificationCode(String phone,String smsTemplateId){
        // Sends the phone number and template id as form fields on the caller's thread; the server
        // reply is discarded.
        Map<String,Object> parameters=new HashMap<>();
        parameters.put("username", phone);
        parameters.put("type", smsTemplateId);
        NetUtils.post("/pro/account/user/code/search", parameters,false);
    }

    /**
     * 处理网络请求结果，构造广播传给对应Activity
     * @param context
     * @param result
     * @param code
     * @param clazz
     */
    private static void handleResult(Context context, String result, int code, Class<? extends BaseBean> clazz){
        // Every result, success or failure, goes out under the same action. Receivers must check
        // BROCAST_EXTRA_CODE and allow for a missing model.
        Intent intent=new Intent(BROCAST_DATA_CALLBACK);
        intent.putExtra(BROCAST_EXTRA_CODE,code);
        if (clazz!=null) {
            try {
                // json解析
                Gson gson=new Gson();
                // A parse failure is caught and logged with the raw body, and the broadcast is
                // still sent with the code alone.
                BaseBean baseBean = gson.fromJson(result, clazz);
                intent.putExtra(BROCAST_EXTRA_MODEL, baseBean);
            }catch (Exception ex){
                LogUtil.logE(TAG+"  解析Gson出错："+result);
                ex.printStackTrace();
            }
        }
        // sendBroadcast returns at once. Delivery to receivers happens asynchronously on their own
        // threads.
        context.sendBroadcast(intent);
    }

    /**
     * 处理网络请求结果，构造广播传给对应Activity
     * @param context
     * @param result
     * @param code
     * @param type
     */
    private static void handleResult(Context context, String result, int code, Type type){
        Intent intent=new Intent(BROCAST_DATA_CALLBACK);
        intent.putExtra(BROCAST_EXTRA_CODE,code);
        if (type!=null) {
            try {
                // json解析
                Gson gson=new Gson();
                // Unlike the Class overload, Gson resolves the full generic Type here, so list
                // fields inside the bean get their element types.
                BaseBean baseBean = gson.fromJson(result, type);
                intent.putExtra(BROCAST_EXTRA_MODEL, baseBean);
            }catch (Exception ex){
                LogUtil.logE(TAG+"  解析Gson出错："+result);
                ex.printStackTrace();
            }
        }
        context.sendBroadcast(intent);
    }

    /**
     * 设置HttpUrlConnection请求头
     * @param con
     * @param url
     */
    private static void setConnectionParam(HttpURLConnection con,String url){
        // A null connection is ignored.
        if (con==null){
            return;
        }
        LogUtil.logTemp(TAG+"setConnectionParam========== url:"+url+"SESSION_ID:"+SESSION_ID+"SID:"+SID);
        // The Cookie header is sent only once a session has been captured; the first request
        // before login goes without it.
        if (!TextUtils.isEmpty(SESSION_ID)) {
            con.setRequestProperty("Cookie", SESSION_ID);
        }
        // 语言未设置时，重新设置语言
        SleepaceApplication app=SleepaceApplication.getInstance();
        // If no language is assigned yet, LanguageUtil.restartAppWhenLanguageChange is called
        // before the header value is read.
        if(TextUtils.isEmpty(LanguageUtil.languageAssign)){
            LanguageUtil.restartAppWhenLanguageChange(app);
        }
        con.setRequestProperty("Accept-Language", LanguageUtil.languageAssign);
        // 用户id、设备版本号与app版本号，三方登录请求不带用户id
        if(GlobalInfo.user!=null&&GlobalInfo.user.getUserId()!=0&&!url.equals(WebUrlConfig.URL_THIRD_PART_LOGIN)) {
            con.setRequestProperty("S-userId", String.valueOf(GlobalInfo.user.getUserId()));
        }
        if(GlobalInfo.appVerInfo.curVerCode!=0){
            // The version code is cast to int before being turned into text, for example 123.0
            // becomes "123".
            String appVer=String.valueOf((int)GlobalInfo.appVerInfo.curVerCode);
            con.setRequestProperty("S-appVer",appVer);
        }
        // The device version header is added only when the user has a bound BLE device whose
        // stored version code is above 0.
        if(GlobalInfo.user.getBleDevice()!=null) {
            VersionInfo deviceVersionInfo = GlobalInfo.getDeviceVersion(GlobalInfo.user.getBleDevice().deviceType);
            if(deviceVersionInfo.curVerCode>0){
                String deviceVer=String.valueOf((int)deviceVersionInfo.curVerCode);
                con.setRequestProperty("S-deviceVer",deviceVer);
            }
        }
        con.setRequestProperty("S-plat","android");
        con.setRequestProperty("S-osVer",Build.VERSION.RELEASE);
        // The time zone value is multiplied by 3600 and truncated, so 5.5 becomes "19800" and -3
        // becomes "-10800".
        String timeZone=String.valueOf((int)(3600*TimeUtill.getTimeZone()));
        con.setRequestProperty("S-timezone",timeZone);
        con.setRequestProperty("S-model",Build.MODEL);
        con.setRequestProperty("S-status", "3");
        con.setRequestProperty("S-channelId", "10800");
        // Every type other than Wi-Fi, including no network, is reported as "g".
        String netWork=NetUtils.getNetworkType(app)== NetUtils.NetworkType.NETTYPE_WIFI?"wifi":"g";
        con.setRequestProperty("S-netWork", netWork);

    }

    /**
     * 执行post 网络请求
     * @param url
     * @param parameters
     * @return
     */
    public static String post(String url,Map<String, Object> parameters){
        // The url is treated as a path on SERVER_HOST.
        return post(url,parameters,false);
    }


    /**
     * 执行post 网络请求 根据result得到的bean
     * @param url
     * @param parameters
     * @param clazz
     * @return
     */
    public static <T> T post(String url,Map<String, Object> parameters, Class<T> clazz){
        // 发送请求
        String strPost = post(url, parameters,false);

        // json解析
        if(clazz!=null&&strPost!=null) {
            Gson gson=new Gson();
            T result=gson.fromJson(strPost, clazz);
            return result;
        }
        return null;
    }

    /**
     * Three mutually exclusive header schemes are tried in order: the verification list, the login
     * and register list, then the statistics URL. Matching is exact equality on the url as passed.
     * In get the query string is already appended, so only a GET without arguments can match.
     */
    public static void addHeaderForVerficationUrl(String url,Map<String, Object> parameters,HttpURLConnection con){
        boolean needVerfyMD5=false;
        for (String verificationUrl:verficationUrls){
            if (verificationUrl.equals(url)){
                needVerfyMD5=true;
                break;
            }
        }
        boolean isRegister=false;//注册与登录
        for (String registerUrl:loginRegitserUrls){
            if (registerUrl.equals(url)){
                isRegister=true;
                break;
            }
        }
        boolean reportStatisticsUrl=url.equals(WebUrlConfig.URL_STATISTICS_LOG);//是否为上报
        if (needVerfyMD5){
            String serverCode="";
            // Verification URLs first fetch a server code with a nested synchronous GET. That call
            // runs its own cookie check and auto-login and can capture cookies before the outer
            // request is sent.
            String resultStr=get(WebUrlConfig.URL_REQUEST_CODE,null,false);
            if (!TextUtils.isEmpty(resultStr)){
                try {
                    JSONObject jsonObject=new JSONObject(resultStr);
                    // Only status 0 with a non-empty servercode leads to signing. Any other reply,
                    // an empty body or a parse exception leaves the request unsigned, and it is
                    // still sent.
                    if(jsonObject.optInt("status")==0) {
                        JSONObject data=jsonObject.optJSONObject("data");
                        serverCode=data.optString("servercode");
                        if (serverCode!=null&&!serverCode.equals("")) {
                            long currentTime=System.currentTimeMillis();
                            // The time is sent as base64 of its decimal text, for example 12345
                            // becomes "MTIzNDU=". The signature is md5(PASSWORD + serverCode +
                            // "12345" + PASSWORD), so the server can rebuild it from these
                            // headers.
                            String base64Time=getBase64(String.valueOf(currentTime));
                            String sQJXIQ=NetUtils.md5(NetUtils.PASSWORD+serverCode+currentTime+NetUtils.PASSWORD);
                            // The third header carries the server code itself, base64-encoded,
                            // alongside the time and the signature.
                            String base64Code=getBase64(serverCode);
                            if (con!=null) {
                                if (!TextUtils.isEmpty(base64Time))
                                    con.setRequestProperty("S-MNJZI", base64Time);
                                if (!TextUtils.isEmpty(sQJXIQ)) {
                                    con.setRequestProperty("S-QJXIQ", sQJXIQ);
                                }
                                if (!TextUtils.isEmpty(base64Code)) {
                                    con.setRequestProperty("S-CTXOQ", base64Code);
                                }
                            }
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }else if (isRegister){
            SharedPreferences sp=SleepaceApplication.getInstance().mSp;
            // The account comes from "username", with "uid" as the fallback for third-party
            // logins. Both values are cast to String, so a non-String value throws
            // ClassCastException.
            String account=(String)parameters.get("username");//获取注册帐号
            LogUtil.logTemp(TAG+"添加头部认证: account1:"+account);
            if (TextUtils.isEmpty(account)){
                account=(String)parameters.get("uid");//三方登录
            }
            LogUtil.logTemp(TAG+"添加头部认证: account2:"+account);
            // When neither key is present no signing headers are added, and the request goes out
            // unsigned.
            if (!TextUtils.isEmpty(account)){
                long currentTime=System.currentTimeMillis();
                LogUtil.logTemp(TAG+"添加头部认证: currentTime:"+currentTime);
                String base64Time=getBase64(String.valueOf(currentTime));
                // Same shape as the verification signature, with the account in place of the
                // server code: md5(PASSWORD + account + millis + PASSWORD).
                String sQJXIQ=NetUtils.md5(NetUtils.PASSWORD+account+currentTime+NetUtils.PASSWORD);
                LogUtil.logTemp(TAG+"添加头部认证: SMNJZI:"+base64Time);
                LogUtil.logTemp(TAG+"添加头部认证: SQJXIQ:"+sQJXIQ);
                if (con!=null) {
                    if (!TextUtils.isEmpty(base64Time))
                        con.setRequestProperty("S-MNJZI", base64Time);
                    if (!TextUtils.isEmpty(sQJXIQ)) {
                        con.setRequestProperty("S-QJXIQ", sQJXIQ);
                    }
                }
            }
        }else if(reportStatisticsUrl){//上报统计事件
            //日志上报合法性验证
            long currentTime=System.currentTimeMillis();
            String base64Time=getBase64(String.valueOf(currentTime));
            // The statistics upload signs the current StatisticsLog user id instead of an account.
            String sQJXIQ=NetUtils.md5(NetUtils.PASSWORD+ StatisticsLog.getUserId()+currentTime+NetUtils.PASSWORD);
            if (!TextUtils.isEmpty(base64Time)) {
                con.setRequestProperty("S-MNJZI", base64Time);
            }
            if(!TextUtils.isEmpty(sQJXIQ)) {
                con.setRequestProperty("S-QJXIQ", sQJXIQ);
            }
            LogUtil.e(TAG,"===合法性验证SMNJZI===:"+base64Time+"=====SQJXIQ===:"+sQJXIQ);
        }
    }

    /**
     * Paths that need a server code fetched before sending. Adding a path here adds an extra GET
     * to every request to it.
     */
    public static final String[] verficationUrls={"/pro/account/register/code",
                                                    "/pro/account/pwd/forget/setp1",
                                                    WebUrlConfig.URL_ACCOUNT_BIND_STEP1};
    /**
     * Paths signed with the account or uid taken from the request parameters.
     */
    public static final String[] loginRegitserUrls={"/pro/account/register",
                                                        WebUrlConfig.URL_LOGIN,
                                                        WebUrlConfig.URL_THIRD_PART_LOGIN};

    /**
     * Fixed order: expire the session if stale, log in if needed, open the connection, add
     * headers, write the body, then read the reply and capture cookies. Any failure returns null.
     */
    public static String post(String url,Map<String, Object> parameters,boolean isWholeUrl){
        LogUtil.e(TAG,"-------post WebUrlConfig.SERVER_HOST:"+WebUrlConfig.SERVER_HOST);
        LogUtil.logTemp(TAG+"-------post url:"+url+",args:"+parameters+"SESSION_ID:"+SESSION_ID);
        // 检查COOKIE有效期，是否重新登陆
        checkCookieTimeout();
        // If auto-login fails the request is not sent. The login POST made inside checkAndLogin
        // calls this method again, but checkAndLogin skips login URLs, so this goes only one level
        // deep.
        if(!checkAndLogin(url)){
            return null;
        }
        String strPost=null;
        try {
            HttpURLConnection con = getConnection(url,isWholeUrl);
            if (con!=null) {
                // The body is built before the headers so that Content-Length can be set from it.
                // Values are percent-encoded, so for ASCII keys the byte count equals the
                // character count.
                String params=getParams(parameters);
                con.setRequestMethod("POST");
                con.setConnectTimeout(3000);
                con.setReadTimeout(8000);
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                con.setRequestProperty("Content-Length", String.valueOf(params.getBytes().length));
                // All headers must be set before getOutputStream, because writing the body starts
                // the connection.
                addHeaderForVerficationUrl(url,parameters,con);
                setConnectionParam(con,url);

                OutputStream os = con.getOutputStream();
                os.write(params.getBytes());
                os.flush();
                os.close();

                if (con.getResponseCode() == 200) {
                    // Cookies are captured only while no session exists. After that, new
                    // Set-Cookie values are ignored until clearCookie empties the session.
                    if(TextUtils.isEmpty(SESSION_ID)){
                        for(int i=0;;i++){
                            String mine=con.getHeaderFieldKey(i);
                            // Header fields are walked by index until a null key at an index above
                            // 0. Index 0 may be the status line, whose key is null.
                            if(mine==null&&i>0){// 0号字段可能是状态行(键为null)，跳过
                                break;
                            }

                            if("Set-Cookie".equalsIgnoreCase(mine)){
                                String cookie=con.getHeaderField(i);
                                // Only the first token of each Set-Cookie header can match, since
                                // later tokens start with a space. For example, "sid=abc; Path=/"
                                // then "remember=xyz; Path=/" gives SESSION_ID
                                // "sid=abc;remember=xyz" and SID "abc".
                                for(String tokenCookie:cookie.split(";")){
                                    if(tokenCookie.startsWith("sid")){
                                        SESSION_ID=tokenCookie+";";
                                        SID=tokenCookie.replace("sid=","");
                                        // 保存sid
                                        SPUtils.save(SID_KEY,SID);
                                    }
                                    if(tokenCookie.startsWith("remember")){
                                        SESSION_ID+=tokenCookie;
                                    }
                                }
                            }
                        }

                        LogUtil.log(TAG+" post url:"+url+",session:"+SESSION_ID+",sid:"+SID);
                        // A session needs both tokens. If either is missing everything is cleared,
                        // so the next request logs in again instead of sending a partial cookie.
                        if(SESSION_ID.indexOf("remember") == -1
                                || SESSION_ID.indexOf("sid") == -1){
                            // 没有获取到COOKIE，自动登陆不会成功的
                            clearCookie();
                        }
                    }
                    // The whole body is read before parsing; see readStream2 for the decoding.
                    strPost = readStream2(con.getInputStream());

                    // 更新与服务器交互的时间戳
                    HttpResult baseResult=HttpResult.parse(strPost);
                    // Only a SUCCESS status refreshes the eight-hour timestamp, and 2001 drops the
                    // session. Any other status leaves both unchanged.
                    if(baseResult!=null&&baseResult.getStatus()==NetUtils.SUCCESS) {
                        updateCookieTimeStamp();
                    }else if (baseResult!=null&&baseResult.getStatus()==NetUtils.STATUS_COOKIE_INVALID){//cookie过期失效
                        LogUtil.logTemp(TAG+"cookie失效======");
                        clearCookie();
                    }
                } else {
                    // A non-200 reply is reported through StatisticsLog with the HTTP code
                    // appended to the server_fail text, and null is returned.
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(),-1,StatisticsLog.getCurrentPlayTime(),1,StatisticsLog.getSleepHelpDeviceType(),
                            SleepaceApplication.getInstance().getString(R.string.server_fail)+con.getResponseCode());
                    LogUtil.logTemp("请求网络失败，服务端返回码："+con.getResponseCode());
                }

                // Only reached without an exception. On an exception the catch block below reports
                // the failure and the connection is not disconnected here.
                con.disconnect();
            }else {
                StatisticsLog.statisticsOperationAction(7,StatisticsLog.getUserId(),-1,StatisticsLog.getCurrentPlayTime(),1,StatisticsLog.getSleepHelpDeviceType(),
                        SleepaceApplication.getInstance().getString(R.string.server_connect_fail));
                LogUtil.logTemp("获取HttpConnectTion失败");
            }
        }catch (Exception ex){
            ex.printStackTrace();
            StatisticsLog.statisticsOperationAction(7,StatisticsLog.getUserId(),-1,StatisticsLog.getCurrentPlayTime(),1,StatisticsLog.getSleepHelpDeviceType(),
                    SleepaceApplication.getInstance().getString(R.string.server_request_fail));
            LogUtil.logTemp("请求网络失败，异常信息："+ex.toString());
        }
        LogUtil.logTemp("请求url："+url+"----请求结果："+strPost);
        return strPost;
    }

    /**
     * 检测登陆
     * @param url
     * @return
     */
    public static boolean checkAndLogin(String url) {
        // Requests to update-check, login, register and third-party login skip auto-login. These
        // use startsWith, so any path beginning with one of them is skipped too. This keeps the
        // login POSTs below from calling themselves.
        if(!url.startsWith(WebUrlConfig.URL_CHECK_UPDATE)&&!url.startsWith(WebUrlConfig.URL_LOGIN)
                &&!url.startsWith(WebUrlConfig.URL_REGIST)&&!url.startsWith(WebUrlConfig.URL_THIRD_PART_LOGIN)) {
            SharedPreferences sp = SleepaceApplication.getInstance().mSp;
            // cookie是否过期重新自动登陆
            if (TextUtils.isEmpty(NetUtils.SESSION_ID) || TextUtils.isEmpty(NetUtils.SID)){
                String mAccount=sp.getString("account", "");
                String mPwd=sp.getString("password", "");
                LogUtil.logTemp(TAG+" checkAndLogin sessionId:"+NetUtils.SESSION_ID+",sid:"+SID+",account:"+mAccount);
                // Stored account and password take priority. A successful login POST captures the
                // new cookies inside post.
                if (!TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mPwd)) {
                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("username", mAccount);
                        parameters.put("password", mPwd);
                        ResultCommon resultCommon = NetUtils.post(WebUrlConfig.URL_LOGIN, parameters, ResultCommon.class);
                        // A success branch with no body falls through to return true at the end.
                        if (resultCommon != null && resultCommon.isSuccess()) {
                        } else {
                            return false;
                        }

                } else {
                    // 尝试三方登录自动登录
                    int loginType=sp.getInt("third_login_type", 0);
                    LogUtil.logTemp(TAG+" checkAndLogin loginType:"+loginType);
                    if (loginType==100){
                        String uid=sp.getString("third_login_uid", "");
                        String openId=sp.getString("third_login_openId", "");
                        String wechatName=sp.getString("third_login_nickname", "");
                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("uid", uid);
                        parameters.put("thirdPlatform", 100);
                        // otherInfo is a JSON text holding the stored openId, for example
                        // {"openId":"o1"} for an openId of o1.
                        String otherInfor="{\"openId\":\""+openId+"\"}";
                        parameters.put("otherInfo",otherInfor);
                        parameters.put("nickname",wechatName);
                        ResultCommon resultCommon = NetUtils.post(WebUrlConfig.URL_THIRD_PART_LOGIN, parameters, ResultCommon.class);
                        if (resultCommon!=null&&resultCommon.isSuccess()){
                        }else {
                            return false;
                        }
                    }else if(loginType==103){//facebook账号自动登录
                        String uid=sp.getString("facebook_login_uid", "");
                        String facebookName=sp.getString("facebook_login_name","");
                        LogUtil.logTemp(TAG+"checkAndLogin "
                                +"====faceBook账号自动登录 uid===："+uid+"====用户名===："+facebookName);
                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("uid", uid);
                        parameters.put("thirdPlatform", 103);
                        parameters.put("nickname",facebookName);
                        // Same third-party login call as the 100 branch, but with thirdPlatform
                        // 103 and no otherInfo field.
                        ResultCommon resultCommon = NetUtils.post(WebUrlConfig.URL_THIRD_PART_LOGIN, parameters, ResultCommon.class);
                        if (resultCommon!=null&&resultCommon.isSuccess()){
                        }else {
                            return false;
                        }
                    }else if (loginType==105){//google账号自动登录
                        String uid=sp.getString("google_login_uid", "");
                        String googleName=sp.getString("google_login_name","");
                        LogUtil.logTemp(TAG+"checkAndLogin==========google账号自动登录 uid===："+uid+"====用户名===："+googleName);
                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("uid", uid);
                        parameters.put("thirdPlatform", 105);
                        parameters.put("nickname",googleName);
                        // Same call again, with thirdPlatform 105.
                        ResultCommon resultCommon = NetUtils.post(WebUrlConfig.URL_THIRD_PART_LOGIN, parameters, ResultCommon.class);
                        if (resultCommon!=null&&resultCommon.isSuccess()){
                        }else {
                            return false;
                        }
                    }
                }
            }
        }
        // true means the request may go ahead, either because a session already existed or because
        // login succeeded.
        return true;
    }

    /**
     * 执行get 网络请求 根据result得到的bean
     * @param url
     * @param args
     * @param clazz
     * @return
     */
    public static <T> T get(String url,Map<String, Object> args, Class<T> clazz){
        // 发送请求
        String strPost = get(url, args,false);
        // The url is a path on SERVER_HOST, and a null body returns null without parsing.
        LogUtil.eThrowable(TAG,"get=============== strPost:"+strPost);
        // json解析
        if(clazz!=null&&strPost!=null) {
            Gson gson=new Gson();
            // Parse errors are not caught here and reach the caller.
            T result=gson.fromJson(strPost, clazz);
            return result;
        }
        return null;
    }


    /**
     * 执行get 网络请求
     * @param url
     * @param args
     * @return
     */
    public static String get(String url,Map<String, Object> args,boolean isWholeUrl){

        // 检查COOKIE有效期，是否重新登陆
        checkCookieTimeout();

        // 判断是否需要先登陆才能继续请求
        checkAndLogin(url);
        // 请求WWEB前准备
        String strGet=null;
        try {
            if(args!=null){
                // The arguments go into the query string before the connection is opened. An empty
                // map still adds "?" followed by nothing.
                url+="?"+getParams(args);
            }
            // An empty url gives a null connection, which ends in the catch block below and
            // returns null.
            HttpURLConnection conn = getConnection(url,isWholeUrl);

            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(8000);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // By this point url includes the query string, so verification URLs match only when
            // called without arguments.
            addHeaderForVerficationUrl(url,args,conn);
            setConnectionParam(conn,url);

            // Only a 200 reply yields a body. Other codes return null and, unlike post, report
            // nothing to StatisticsLog.
            if (conn.getResponseCode() == 200) {
                if(TextUtils.isEmpty(SESSION_ID)){
                    for(int i=0;;i++){
                        String mine=conn.getHeaderFieldKey(i);
                        if(mine==null&&i>0){// 0号字段可能是状态行(键为null)，跳过
                            break;
                        }

                        if("Set-Cookie".equalsIgnoreCase(mine)){
                            String cookie=conn.getHeaderField(i);

                            for(String tokenCookie:cookie.split(";")){

                                // Unlike post, a SID captured here is not saved through SPUtils.
                                if(tokenCookie.startsWith("sid")){
                                    SESSION_ID=tokenCookie+";";
                                    SID=tokenCookie.replace("sid=","");
                                }

                                if(tokenCookie.startsWith("remember")){
                                    SESSION_ID+=tokenCookie;
                                }
                            }

                        }
                    }

                    LogUtil.log(TAG+" get url:"+url+",session:"+SESSION_ID+",sid:"+SID);

                    if(SESSION_ID.indexOf("remember") == -1
                            || SESSION_ID.indexOf("sid") == -1){
                        // 没有获取到COOKIE，自动登陆不会成功的
                        clearCookie();
                    }
                }

                strGet = readStream2(conn.getInputStream());
                // 更新与服务器交互的时间戳
                updateCookieTimeStamp();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG+" get exception------------");
        }

        return strGet;
    }

    /**
     * 根据url网址，构建HttpURLConnection
     * @param url
     * @return
     * @throws IOException
     */
    public static HttpURLConnection getConnection(String url) throws IOException {
        // The url is treated as a path on SERVER_HOST.
        return getConnection(url,false);
    }

    public static HttpURLConnection getConnection(Context context,String url,boolean isWholeUrl) throws IOException {
        // An empty url returns null and opens nothing.
        if (!TextUtils.isEmpty(url)) {
            if (isWholeUrl) {
                return (HttpURLConnection) new URL(url).openConnection();
            } else {
                return (HttpURLConnection) new URL(WebUrlConfig.SERVER_HOST + url).openConnection();
            }
        }
        return null;
    }

    /**
     * 根据url网址，构建HttpURLConnection
     * @param url
     * @param isWholeUrl url是否为完整网址
     * @return
     * @throws IOException
     */
    public static HttpURLConnection getConnection(String url,boolean isWholeUrl) throws IOException {
        // isWholeUrl true uses the url as given, as downloadFile does. Otherwise it is appended to
        // SERVER_HOST. openConnection does not connect yet, so headers can still be set.
        if (!TextUtils.isEmpty(url)) {
            if (isWholeUrl) {
                return (HttpURLConnection) new URL(url).openConnection();
            } else {
                return (HttpURLConnection) new URL(WebUrlConfig.SERVER_HOST + url).openConnection();
            }
        }
        return null;
    }


    /**
     * 参数转换的主方法
     * @param args
     * @return
     */
    private static String getParams(Map<String, Object> args){
        // For example, {"username":"a b","type":"1"} becomes "username=a+b&type=1". Keys are
        // written as given, and the order follows the map's own iteration.
        String params="";

        if(args!=null&&args.size()>0){
            StringBuilder sb=new StringBuilder();
            Iterator<Map.Entry<String, Object>> it=args.entrySet().iterator();;
            while(it.hasNext()){
                Map.Entry<String, Object> entry=it.next();

                sb.append(entry.getKey()).append("=");
                Object o=entry.getValue();
                String paramValue="";
                // A null value is sent as an empty value, for example "key=".
                if(o!=null){
                    paramValue=o.toString();
                }
                sb.append(toURLEncoded(paramValue));

                sb.append("&");
            }
            // Removes the "&" left after the last pair.
            sb.deleteCharAt(sb.lastIndexOf("&"));

            params=sb.toString();
        }

        return params;
    }

    private static String readStream(InputStream is) throws IOException{
        StringBuilder sb = new StringBuilder();
        if (is!=null) {
            byte[] buf = new byte[1024*10];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                // Each chunk is decoded with the platform charset as soon as it is read.
                String s=new String(buf,0,len);
                sb.append(s);
            }
            is.close();
        }
        return sb.toString();
    }

    /**
     * All bytes are collected before decoding, so a multi-byte UTF-8 character that spans two 10
     * KB reads is decoded whole.
     */
    private static String readStream2(InputStream is) throws IOException{
        ArrayList<Byte> arrayList=new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        if (is!=null) {
            byte[] buf = new byte[1024*10];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                for (int i=0;i<len;i++){
                    arrayList.add(buf[i]);
                }
            }
            is.close();
            byte[] newBuffer=new byte[arrayList.size()];
            for(int i=0;i<arrayList.size();i++){
                newBuffer[i]=arrayList.get(i);
            }
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String result=new String(newBuffer,0,newBuffer.length);
            return result;
        }
        // A null stream gives an empty string, not null.
        return "";
    }

    /**
     * Only the in-memory session is dropped. The SID saved under SID_KEY and the interaction
     * timestamp are left unchanged.
     */
    public static void clearCookie(){
        SESSION_ID="";
        SID="";
    }

    /**
     * 检测当前是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network returns false. The no-network case is also reported
        // to StatisticsLog.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Returns availability, not connection; a network can be available and still not
                // connected.
                return networkInfo.isAvailable();
            }else {
                StatisticsLog.statisticsOperationAction(7,StatisticsLog.getUserId(),-1,StatisticsLog.getCurrentPlayTime(),0,StatisticsLog.getSleepHelpDeviceType(),context.getString(R.string.net_no_open));
            }
        }
        return false;
    }

    /**
     * 上传文件
     * @param strUrl
     * @param file
     * @param parameters
     */
    public static String uploadFile(String strUrl,File file,Map<String, String> parameters) throws IOException{

        // 检测登录
        NetUtils.checkAndLogin(strUrl);

        // A random boundary per upload, so it is unlikely to appear inside the file bytes.
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识
        // 参数头
        StringBuilder sp_before=new StringBuilder();
        // Each text field is written as "--boundary", a Content-Disposition line, a Content-Type
        // line, a blank line and the value, with CRLF after each.
        if(parameters!=null&&!parameters.isEmpty()){
            for(Map.Entry<String, String> entry : parameters.entrySet()) {
                sp_before.append("--");
                sp_before.append(BOUNDARY);
                sp_before.append("\r\n");
                sp_before.append("Content-Disposition: form-data; name=\""+entry.getKey()+"\"\r\n");
                sp_before.append("Content-Type: text/plain; charset=UTF-8"+"\r\n");
                sp_before.append("\r\n");
                sp_before.append(entry.getValue());
                sp_before.append("\r\n");
            }
        }

        String fileType="image/jpg";
        // Names ending in "png" in any case are sent as image/png. Everything else is labelled
        // image/jpg.
        if(file.getName().toLowerCase().endsWith("png")){
            fileType="image/png";
        }

        StringBuffer strBuf = new StringBuffer();
        strBuf.append("--").append(BOUNDARY).append("\r\n");
        strBuf.append("Content-Disposition: form-data; name=\"file\"; " + "filename=\""
                + file.getName() + "\"\r\n");
        strBuf.append("Content-Type: " + fileType + "; charset=UTF-8" + "\r\n");
        strBuf.append("\r\n");

        // The closing boundary has a trailing "--" to mark the end of the multipart body.
        final byte[] endData = ("--" + BOUNDARY + "--\r\n").getBytes();

        String strResult=null;

        HttpURLConnection con = getConnection(strUrl,false);
        if (con!=null) {
            con.setConnectTimeout(3000);
            con.setReadTimeout(8000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "keep-alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            // 设置公共请求头
            setConnectionParam(con,strUrl);

            InputStream is = new FileInputStream(file);
            // 计算长度
            int content_length = 0;
            // Content-Length is the sum of the pieces written below. strBuf is counted in
            // characters, which equals bytes when the file name is ASCII, and available() on a
            // fresh FileInputStream gives the file size.
            content_length += strBuf.length();
            content_length += is.available();
            content_length += endData.length;
            content_length += "\r\n".length();
            // header加上params部分
            content_length += sp_before.toString().getBytes().length;

            con.setRequestProperty("Content-Length", String.valueOf(content_length));

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            // The write order must match the counted pieces: fields, file part header, file bytes,
            // CRLF, closing boundary.
            ds.write(sp_before.toString().getBytes());
            ds.write(strBuf.toString().getBytes());

            byte[] buf = new byte[1024*10];
            int len = 0;
            while((len = is.read(buf))!=-1) {
                ds.write(buf, 0, len);
            }
            is.close();

            ds.write("\r\n".getBytes());
            ds.write(endData);
            ds.flush();
            ds.close();

            // Only a 200 reply returns a body. Otherwise the result stays null.
            if (con.getResponseCode() == 200) {
                strResult = readStream2(con.getInputStream());
            }

            con.disconnect();
        }

        return strResult;
    }

    /**
     * Null or empty input gives "". Otherwise the text is percent-encoded as UTF-8, for example
     * "a&b" becomes "a%26b" and "a b" becomes "a+b".
     */
    public static String toURLEncoded(String paramString) {
        if (paramString == null || paramString.equals(""))
        {
            return "";
        }

        try
        {
            // Encodes with the platform charset and decodes as UTF-8. On Android both are UTF-8,
            // so the text is unchanged.
            String str = new String(paramString.getBytes(), "UTF-8");
            str = URLEncoder.encode(str,"UTF-8");
            return str;
        }
        catch (Exception localException)
        {
        }

        return "";
    }

    /**
     * 下载文件
     * @param url
     * @param fileName
     * @param filePath
     * @param listener
     * @throws MalformedURLException
     * @throws IOException
     */
    public static void downloadFile(String url,String fileName,String filePath,IProgressListener listener)
            throws MalformedURLException,IOException{
        // The url is used as given and no session or app headers are added, so downloads go out
        // without cookies.
        HttpURLConnection con = getConnection(url,true);
        if (con!=null) {
            con.setConnectTimeout(3000);
            con.setReadTimeout(8000);

            if (con.getResponseCode() == 200) {
                if(fileName==null){
                    // Without a given name, the file name is taken from the url by StringUtil.
                    fileName=StringUtil.getFileNameFromUrl(url);
                }
                File file=FileUtil.createFile(filePath, fileName);

                FileOutputStream fos=new FileOutputStream(file);

                InputStream is=con.getInputStream();
                // getContentLength returns -1 when the server sends no length.
                int totalLen=con.getContentLength();	// 文件总长度
                int tempProgress=-1,lastProgress=-1,readLen=0,downloadLen=0;
                byte[] buf=new byte[1024*10];
                while((readLen=is.read(buf))!=-1){
                    fos.write(buf, 0, readLen);

                    downloadLen+=readLen;
                    // For example, 5120 of 10240 bytes gives 50. The listener hears a value only
                    // when it rises, so each percentage is sent at most once.
                    tempProgress=(int)(((float)downloadLen/totalLen)*100);
                    if(tempProgress>lastProgress){
                        if(listener!=null){
                            listener.onProgressChanged(tempProgress);
                        }
                        lastProgress=tempProgress;
                    }
                }
                // With an unknown length the ratio is negative and never rises above -1, so the
                // listener only gets a single 100 here at the end.
                if(totalLen<=0&&listener!=null){
                    listener.onProgressChanged(100);
                }

                fos.flush();

                is.close();
                fos.close();
            }else{
                if(listener!=null){
                    // -1 tells the listener the download failed, both for a non-200 reply and for
                    // a null connection.
                    listener.onProgressChanged(-1);
                }
            }

            con.disconnect();
        }else{
            if(listener!=null){
                listener.onProgressChanged(-1);
            }
        }
    }



    /**
     * Tests if wifi is connected
     */
    public static boolean isWifiConnected(Context context) {

        if (context == null) {
            return false;
        }

        // Checks the Wi-Fi network itself, not the active network, so this can be true while
        // mobile data is the active route.
        NetworkInfo wifiInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnected();
    }

    /**
     * Tests if wifi is enabled
     */
    public static boolean isWifiEnabled(Context context) {
        // Reports whether the Wi-Fi radio is switched on, not whether it is connected.
        return ((WifiManager) context
                .getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    // MD5加密，32位
    public static String md5(String string) {
        byte[] hash;
        try {
            // Hashes the UTF-8 bytes. Both checked exceptions are turned into RuntimeException,
            // since MD5 and UTF-8 are required on the platform.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Bytes below 0x10 get a leading zero, so 0x0a becomes "0a". The result is always 32
            // lowercase hex characters.
            if ((b & 0xFF) < 0x10){
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    // 字节数组逐个转为字符串
    private static String getString(byte[] b){
        StringBuffer sb=new StringBuffer();
        for (int i=0;i<b.length;i++){
            // Appends each byte as a signed decimal, so {1, -2} gives "1-2".
            sb.append(b[i]);
        }
        return sb.toString();
    }

/**
 * 对字符串进行base64编码
 * @param str
 * @return
 */
    public static String getBase64(String str){
        LogUtil.logTemp(TAG+"getBase64: str:"+str);
        String base64=null;
        byte[] bt = null;
        try {
            bt = str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (bt!=null){
            // NO_WRAP leaves out line breaks, which matters because the result is used as an HTTP
            // header value. For example "12345" gives "MTIzNDU=".
            base64 = Base64.encodeToString(bt, Base64.NO_WRAP);
        }
        return base64;
    }

    /**
     * 每次请求url地址的时候判断cookie是否过期
     * 判断方式：判断当前时间与cookie上次更新的差值是否大于8小时
     */
    public static void checkCookieTimeout(){
        SharedPreferences sp = SleepaceApplication.getInstance().mSp;
        long tempTime=new Timestamp(System.currentTimeMillis()).getTime();
        // A missing timestamp reads as 0, so the first check always finds a very large gap. For
        // example, a stored 1,000 and a current 28,801,001 give a gap of 28,800,001, which is over
        // the limit, so the session is cleared.
        long timeDiffer=tempTime-sp.getLong(SP_KEY_LAST_INTERACTION_TIME,0);
        LogUtil.logTemp(TAG+"checkCookieTimeout=========diff:"+timeDiffer);
        if (timeDiffer>COOKIE_TIME_OUT) {//8小时,cookie过期
            LogUtil.logTemp(TAG+"checkCookieTimeout=========cookie超时,清除cookie重新获取");

            // Clearing makes the following checkAndLogin log in again before the request is sent.
            NetUtils.clearCookie();
        }
    }

    private static void updateCookieTimeStamp(){
        SharedPreferences.Editor sp = SleepaceApplication.getInstance().mSp.edit();
        long tempTime=new Timestamp(System.currentTimeMillis()).getTime();
        sp.putLong(SP_KEY_LAST_INTERACTION_TIME, tempTime);
        // commit writes synchronously, so the timestamp is stored before the request thread goes
        // on.
        sp.commit();
    }
    /**
     * 获取Phone的wifi是否打开
     * @param context
     * @return
     */
    public static boolean getPhoneWifiIconSwitch(Context context){
        WifiManager wifiManager = (WifiManager)context.getSystemService(context.WIFI_SERVICE);

        // Same check as isWifiEnabled: whether the radio is on, not whether it is connected.
        return wifiManager.isWifiEnabled();
    }
}
