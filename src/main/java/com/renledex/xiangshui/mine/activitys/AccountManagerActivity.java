/*
 * Shows which sign-in accounts the user has bound (email, phone, WeChat, Facebook, Google) and
 * lets the user bind, unbind, change the password or log out. initView runs on every resume and
 * after the successful server replies that change the user. It derives the bind flags and row
 * states from GlobalInfo.user, the shared state that every path reads and updates. A bind starts
 * in onClick, goes through a platform SDK (UMShareAPI for WeChat, FacebookHelper's login button,
 * or GooglePlusHelper via onActivityResult), then posts to the server under a request code.
 * onHttpCallback matches that code and changes local state only when the reply status is 0.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.AuthActivity;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.utils.FlowConfigUtils;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.splash.activities.LoginActivity;
import com.renledex.xiangshui.splash.utils.FacebookHelper;
import com.renledex.xiangshui.splash.utils.GooglePlusHelper;
import com.renledex.xiangshui.splash.utils.LoginUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述        ${帐号管理界面}
 */
public class AccountManagerActivity extends BaseNetActivity {
    @InjectView(R.id.accout_manager_item_email)
    SettingItem item_email;//邮箱
    @InjectView(R.id.accout_manager_item_phone)
    SettingItem item_phone;//电话
    @InjectView(R.id.accout_manager_item_edit_psw)
    RelativeLayout item_editPsw;//修改密码
    @InjectView(R.id.tv_third_party_login)
    TextView tv_third_party_login;
    @InjectView(R.id.accout_manager_item_wechat)
    SettingItem item_wechat;//微信
    @InjectView(R.id.accout_manager_tv_login_tips)
    TextView tv_login_tips;
    @InjectView(R.id.accout_manager_item_facebook)
    SettingItem item_facebook;//facebook
    @InjectView(R.id.accout_manager_item_google)
    SettingItem item_google;//google
    /**
     * These three flags are rebuilt from GlobalInfo.user.platforms on every initView call. In
     * onClick they decide whether a tap on a third-party row starts a bind or offers an unbind.
     */
    private boolean mIsWechatBind;//是否绑定了微信
    private boolean mIsFaceBookBind;//是否绑定了facebook
    private boolean mIsGoogleBind;//是否绑定了google
    /**
     * Platform code of the pending third-party unbind. onClick sets it to 100, 103 or 105 just
     * before calling unBindThirdACount.
     */
    private int platForm;


    /**
     * Created in init. bindWechat uses it both for the authorization check and for the profile
     * request.
     */
    private UMShareAPI mShareAPI = null;
    /**
     * Sent as extra_type to BindAccountActivity. The 1008 reply compares mType with
     * TYPE_BIND_PARAM_EMAIL, so the literals 1 and 2 that onClick writes into mType must keep
     * matching these values.
     */
    private static final int TYPE_BIND_PARAM_EMAIL = 1;//绑定账号类型
    private static final int TYPE_BIND_PARAM_PHONE = 2;//绑定账号类型

    /**
     * Set in onClick just before unbind(). The 1008 reply reads it back to tell whether the
     * removed account was the one saved for login.
     */
    private String mAccount;//当前操作账号
    private int mType;//当前操作类型(1邮箱2手机号)
    /**
     * Each holds the user's binding for one platform. It is either the list entry initView found
     * or a new object built when a bind is posted, before the server answers. Its uid is sent on
     * unbind, and onHttpCallback adds this object to, or removes it from,
     * GlobalInfo.user.platforms.
     */
    private User.ThirdPlatform mWechatPlatform;
    private User.ThirdPlatform mFaceBookPlatform;
    private User.ThirdPlatform mGooglePlatform;

    //第三方登录
    SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN;
    /**
     * Created in init and kept so that onActivityResult can forward results to its callback
     * manager.
     */
    private FacebookHelper facebookHelper;
    @Override
    public void init(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.inject, because the injector looks up the
        // views in it and fails on any missing id.
        setContentView(R.layout.activity_mine_account_manager);
        ButterKnife.inject(this);
        mShareAPI = UMShareAPI.get(this);//初始化对象
        facebookHelper = new FacebookHelper();
        // The tips text goes through SleepUtil.appNamePlaceHolder, as do the dialog texts built
        // later in this class.
        String login_tips = getString(R.string.can_use_third_party_login);
        String name = SleepUtil.appNamePlaceHolder(this,login_tips);
        tv_login_tips.setText(name);
    }
    @Override
    protected void onResume() {
        // initView runs on every resume, so bindings that other screens changed in GlobalInfo.user
        // appear when this screen comes back to the front.
        initView();
        super.onResume();
    }
    //=================================================================初始化视图============================================
    private void initView() {

        User user = GlobalInfo.user;
        // 绑定标志按当前 platforms 重算（在 BindWechatActivity 解绑的平台已不在其中）
        mIsWechatBind = mIsFaceBookBind = mIsGoogleBind = false;

        // Platform codes follow the mapping noted in this class: 100 WeChat, 103 Facebook, 105
        // Google. Other codes are ignored. If a platform appears twice, the last entry sets both
        // the subtitle and the stored object.
        if(user.platforms.size() > 0){
            for(User.ThirdPlatform platform: user.platforms){
                if(platform.platform == 100){
                    item_wechat.setSubTitle(platform.nickname);
                    mIsWechatBind = true;
                    mWechatPlatform = platform;
                }else if(platform.platform == 103){
                    item_facebook.setSubTitle(platform.nickname);
                    mIsFaceBookBind = true;
                    mFaceBookPlatform = platform;
                }else if(platform.platform == 105){
                    item_google.setSubTitle(platform.nickname);
                    mIsGoogleBind = true;
                    mGooglePlatform = platform;

                }


            }
        }

        // With no email, the row offers a bind. With an email, the row is deletable only when a
        // mobile number also exists, because isSingleBind is true whenever either one is empty.
        // Example: email set and mobile empty gives isSingleBind true, so the row becomes
        // unclickable and shows no accessory icon.
        if (TextUtils.isEmpty(user.getEmail())) {//未绑定邮箱
            item_email.setAccessory(R.drawable.icon_more);
            item_email.setSubTitle(getString(R.string.no_bind));
        } else {//绑定邮箱
            if (isSingleBind()) {//单独邮箱，无法删除
                item_email.setClickable(false);
                item_email.setAccessory(0);
                item_email.setSubTitle(user.getEmail());
            } else {//多项绑定，可以删除
                item_email.setSubTitle(user.getEmail());
                item_email.setClickable(true);
                item_email.setAccessory(R.drawable.d_delete_account);
            }
        }

        // Same rules as the email row, applied to the mobile number.
        if (TextUtils.isEmpty(user.getMobile())) {//未绑定电话
            item_phone.setAccessory(R.drawable.icon_more);
            item_phone.setSubTitle(getString(R.string.no_bind));
        } else {//绑定电话
            if (isSingleBind()) {//单独电话，无法删除
                item_phone.setClickable(false);
                item_phone.setAccessory(0);
                item_phone.setSubTitle(user.getMobile());
            } else {//多项绑定，可以删除
                item_phone.setSubTitle(user.getMobile());
                item_phone.setClickable(true);
                item_phone.setAccessory(R.drawable.d_delete_account);
            }
        }




        // For a bound platform only the accessory and clickability change here; the loop above
        // already set the subtitle to the nickname. Deletion is blocked when no email or mobile is
        // bound and this is the user's only platform.
        if (!mIsWechatBind) {// 未绑定微信
            item_wechat.setSubTitle(getString(R.string.no_bind));
            item_wechat.setAccessory(R.drawable.icon_more);
        } else {//绑定微信
            if (isThirdPlatSingleBind()){//第三方平台单独绑定,无法删除
                item_wechat.setClickable(false);
                item_wechat.setAccessory(0);
            }else{  //第三方平台多项绑定,可以删除
                item_wechat.setClickable(true);
                item_wechat.setAccessory(R.drawable.d_delete_account);

            }
        }

        if (!mIsFaceBookBind) {// 未绑定facebook
            item_facebook.setSubTitle(getString(R.string.no_bind));
            item_facebook.setAccessory(R.drawable.icon_more);
        } else {//绑定facebook
            if (isThirdPlatSingleBind()){//第三方平台单独绑定,无法删除
                item_facebook.setClickable(false);
                item_facebook.setAccessory(0);
            }else{  //第三方平台多项绑定,可以删除
                item_facebook.setClickable(true);
                item_facebook.setAccessory(R.drawable.d_delete_account);

            }
        }

        if (!mIsGoogleBind) {// 未绑定google
            item_google.setSubTitle(getString(R.string.no_bind));
            item_google.setAccessory(R.drawable.icon_more);
        } else {//绑定google
            if (isThirdPlatSingleBind()){//第三方平台单独绑定,无法删除
                item_google.setClickable(false);
                item_google.setAccessory(0);
            }else{  //第三方平台多项绑定,可以删除
                item_google.setClickable(true);
                item_google.setAccessory(R.drawable.d_delete_account);

            }
        }


        // The password row is hidden only when neither email nor mobile is bound and at least one
        // of the three platforms is. A user with nothing bound at all still sees the row.
        if(TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getMobile()) && mIsWechatBind){
            item_editPsw.setVisibility(View.GONE);
        }else if(TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getMobile()) && mIsFaceBookBind){
            item_editPsw.setVisibility(View.GONE);
        }else if(TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getMobile()) && mIsGoogleBind){
            item_editPsw.setVisibility(View.GONE);
        }else{
            item_editPsw.setVisibility(View.VISIBLE);
        }


        // Any language other than "zh-cn" shows Facebook and Google and hides WeChat; "zh-cn" does
        // the reverse. Email and the third-party header are visible in both cases.
        String country = LanguageUtil.getLanguageFromAssign(this);

        if(!country.equals("zh-cn")){
            item_phone.setVisibility(View.GONE);
            tv_third_party_login.setVisibility(View.VISIBLE);
            item_wechat.setVisibility(View.GONE);
            item_facebook.setVisibility(View.VISIBLE);
            item_email.setVisibility(View.VISIBLE);
            item_google.setVisibility(View.VISIBLE);
        }else{
            item_phone.setVisibility(View.VISIBLE);
            tv_third_party_login.setVisibility(View.VISIBLE);
            item_wechat.setVisibility(View.VISIBLE);
            item_email.setVisibility(View.VISIBLE);
            item_facebook.setVisibility(View.GONE);
            item_google.setVisibility(View.GONE);

        }

        // This runs after the language branch, so the phone row ends up hidden whichever branch
        // made it visible.
        item_phone.setVisibility(View.GONE);//隐藏电话绑定

    }

    /**
     * 当前是否单独绑定邮箱or电话,不允许删除
     *
     * @return
     */
    public boolean isSingleBind() {
        // True when at least one of email and mobile is empty, that is, when at most one of the
        // two is bound. Third-party platforms are not counted. initView and onClick both use it to
        // stop the last of the two from being removed.
        return TextUtils.isEmpty(GlobalInfo.user.getEmail()) || TextUtils.isEmpty(GlobalInfo.user.getMobile());
    }

    /**
     * 当前是否单独绑定第三方,不允许删除
     *
     * @return
     */
    public boolean isThirdPlatSingleBind() {
        // True only when email and mobile are both empty and the user has at most one platform.
        // Example: no email, no mobile and WeChat only gives true, so WeChat cannot be unbound.
        // Binding Google as well makes the size 2, and both become removable.
        return TextUtils.isEmpty(GlobalInfo.user.getEmail()) && TextUtils.isEmpty(GlobalInfo.user
                .getMobile()) && GlobalInfo.user.platforms.size() <= 1;
    }
    //=================================================================事件处理============================================

    @OnClick({R.id.accout_manager_item_email, R.id.accout_manager_item_edit_psw, R.id.accout_manager_tv_logout,
            R.id.accout_manager_item_phone, R.id.accout_manager_item_wechat,R.id.accout_manager_item_facebook,R.id.accout_manager_item_google})
    @Override
    public void onClick(View view) {
        // Each unbind branch repeats the same single-bind rule that initView uses to disable the
        // row. The decision therefore does not rest on the row's clickable state alone.
        switch (view.getId()) {
            case R.id.accout_manager_item_email://绑定邮箱
                if (TextUtils.isEmpty(GlobalInfo.user.getEmail())) {//未绑定
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_type", TYPE_BIND_PARAM_EMAIL);
                    startActivityWithBundle(BindAccountActivity.class, bundle);
                } else {//绑定过，解绑邮箱
                    if (!isSingleBind()) {//非单独邮箱,可解绑
                        // mAccount and mType are stored before the dialog opens, because both the
                        // confirm callback and the later 1008 reply read them.
                        mAccount = GlobalInfo.user.getEmail();
                        mType = 1;//解绑类型
                        unbind();
                    }
                }
                break;
            case R.id.accout_manager_item_phone://绑定电话
                if (TextUtils.isEmpty(GlobalInfo.user.getMobile())) {//未绑定

                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_type", TYPE_BIND_PARAM_PHONE);
                    startActivityWithBundle(BindAccountActivity.class, bundle);
                } else {//绑定，解绑电话
                    if (!isSingleBind()) {//非单独电话,可解绑
                        mAccount = GlobalInfo.user.getMobile();
                        mType = 2;
                        unbind();
                    }

                }

                break;
            case R.id.accout_manager_item_edit_psw://修改密码
                startActivity(EditPswActivity.class);
                break;

            case R.id.accout_manager_tv_logout://退出登录
                logout();
                break;
            case R.id.accout_manager_item_wechat://绑定微信
                if(!mIsWechatBind){//未绑定

                    // Without a network this tap does nothing. NetUtils.isNetWork is checked
                    // before each of the three third-party binds.
                    if(NetUtils.isNetWork(mContext)){
                        bindWechat();
                    }
                }else{//绑定过

                    if (!isThirdPlatSingleBind()){ //非单独绑定微信, 可以删除
                    // The code is stored in the platForm field and also passed as the argument;
                    // unBindThirdACount picks its dialog by this value.
                    platForm = 100;
                    unBindThirdACount(platForm);
                    }



                }

                break;
            case R.id.accout_manager_item_facebook://绑定facebook
                if(!mIsFaceBookBind){//未绑定
                    LogUtil.d("网络状态===="+ NetUtils.isNetWork(mContext));
                    if(NetUtils.isNetWork(mContext)){
                        bindFaceBook();
                    }
                }else{//绑定过


                    if (!isThirdPlatSingleBind()){ //非单独绑定fb, 可以删除
                        platForm = 103;
                        unBindThirdACount(platForm);
                    }



                }

                break;

            case R.id.accout_manager_item_google://绑定google
                if(!mIsGoogleBind){//未绑定

                    if(NetUtils.isNetWork(mContext)){
                        bindGoogle();
                    }
                }else{//绑定过

                    if (!isThirdPlatSingleBind()){ //非单独绑定google, 可以删除
                        platForm = 105;
                        unBindThirdACount(platForm);
                    }
                }
                break;

            default:
                break;
        }
    }

    // **************************************** 第三方绑定 ****************************************************/
    private void unBindThirdACount(int platForm) {
        // A WeChat unbind first goes through AuthActivity (extra_operation 1, request code 100),
        // and onActivityResult then posts it as request 1010. Google and Facebook skip that step
        // and post straight from the dialog's left button, as 1040 and 1041. Any other code shows
        // no dialog.
        DialogBean bean = new DialogBean();
        if(platForm == 100){
        bean.setTitle(getString(R.string.confirm_to_unbind));
        bean.setBtnLeftName(getString(R.string.unbind));
        String count = getString(R.string.unbind_wechat_hint);
        String content = SleepUtil.appNamePlaceHolder(this,count);
        bean.setContent(content);
        DialogUtil.showUnifiedDialog(mContext,bean, new UnifiedButtonListender() {

            @Override
            public void leftButton(CommonDialog dialog) {// 去解绑

                Intent intent = new Intent(mContext,AuthActivity.class);
                intent.putExtra("extra_operation",1);
                startActivityForResult(intent,100);

            }

            @Override
            public void rightButton(CommonDialog dialog) {

            }
        });
        }else if(platForm == 105){
            bean.setTitle(getString(R.string.confirm_to_unbind));
            bean.setBtnLeftName(getString(R.string.unbind));
            String count = getString(R.string.phone_email_unbind_hint);
            String content = SleepUtil.appNamePlaceHolder(this,count);
            bean.setContent(content);
            DialogUtil.showUnifiedDialog(mContext,bean, new UnifiedButtonListender() {

                @Override
                public void leftButton(CommonDialog dialog) {// 去解绑

                    // Nothing is sent when mGooglePlatform is null. The uid sent is the one stored
                    // with the binding, not the uid of a fresh Google sign-in.
                    if (mGooglePlatform != null) {
                        HashMap<String,Object> map3 = new HashMap<String,Object>();
                        map3.put("uid",mGooglePlatform.uid);
                        map3.put("thirdPlatform", 105);//100微信 103facebook 105google
                        // onHttpCallback matches request code 1040 to remove mGooglePlatform from
                        // the list and clear the saved Google login keys.
                        NetUtils.executPost(mContext,1040,
                                 WebUrlConfig.URL_ACCOUNT_THIRD_UNBIND,
                                map3,
                                ResultCommon.class);

                    }

                }

                @Override
                public void rightButton(CommonDialog dialog) {

                }
            });
        }
        else if(platForm == 103){
            bean.setTitle(getString(R.string.confirm_to_unbind));
            bean.setBtnLeftName(getString(R.string.unbind));
            String count = getString(R.string.phone_email_unbind_hint);
            LogUtil.eThrowable(TAG,"11111111111111111 count:" + count);
            String content = SleepUtil.appNamePlaceHolder(this,count);
            LogUtil.eThrowable(TAG,"xxxxxxxxxxxxxxxxxx count:" + content);
            bean.setContent(content);
            DialogUtil.showUnifiedDialog(mContext,bean, new UnifiedButtonListender() {

                @Override
                public void leftButton(CommonDialog dialog) {// 去解绑

                    if (mFaceBookPlatform != null) {
                        HashMap<String,Object> map2 = new HashMap<String,Object>();
                        map2.put("uid",mFaceBookPlatform.uid);
                        map2.put("thirdPlatform", 103);//100微信 103facebook 105google
                        // onHttpCallback matches request code 1041 to remove mFaceBookPlatform
                        // from the list and clear the saved Facebook login keys.
                        NetUtils.executPost(mContext,1041,
                                WebUrlConfig.URL_ACCOUNT_THIRD_UNBIND,
                                map2,
                                ResultCommon.class);
                    }

                }

                @Override
                public void rightButton(CommonDialog dialog) {

                }
            });
        }


    }

    // 绑定faceBook
    private void bindFaceBook() {
        // Each bind attempt builds a fresh LoginButton for the row before the click, so repeated
        // attempts do not reuse an earlier button.
        initFacebook(findViewById(R.id.accout_manager_item_facebook));
        findViewById(R.id.accout_manager_item_facebook).performClick();// 上面只接管了这一项的点击，这次点击即开始登录
    }


    public void initFacebook(View view) {
        LoginButton faceBookBtn = new LoginButton(this);
        // A successful login leads to getFacebookUserBasicInfo and then to bindFaceBook2Server. A
        // null result stops silently, a cancel shows a tip and an error shows a toast.
        // onActivityResult forwards every activity result to facebookHelper's callback manager.
        facebookHelper.initFBLoginButton(view,faceBookBtn,null, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (loginResult == null) {
                            return;
                        }

                        for (String str : loginResult.getRecentlyGrantedPermissions()) {
                        }
                        getFacebookUserBasicInfo();
                    }

                    @Override
                    public void onCancel() {
                    DialogUtil.showTips(AccountManagerActivity.this,getString(R.string.login_canceled,getString(R.string.Facebook)));
                    }

                    @Override
                    public void onError(FacebookException e) {
                        LogUtil.logTemp("DEV====facebook登录出现异常:" + e);
                        Toast.makeText(AccountManagerActivity.this,getString(R.string.get_author_failed),Toast.LENGTH_LONG).show();

                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                }
        );
    }
    private void getFacebookUserBasicInfo() {
        // On failure the Facebook session is signed out and nothing is sent. On success the
        // profile goes straight to the server bind.
        FacebookHelper.getUserFacebookBasicInfo(new FacebookHelper.FacebookUserInfoCallback() {
            @Override
            public void onCompleted(FacebookHelper.FaceBookUserInfo user) {
                LogUtil.e(TAG, "==获取到用户信息===：" + user);

                bindFaceBook2Server(user);
            }

            @Override
            public void onFailed(String error) {
                LogUtil.e(TAG, "==获取到用户失败===");
                FacebookHelper.signOut();
            }
        });
    }

    /**
     * 绑定facebook
     */
    private void bindFaceBook2Server(FacebookHelper.FaceBookUserInfo user) {
        // A null profile sends nothing. mFaceBookPlatform is built right after request 1039 is
        // posted, and it is added to GlobalInfo.user.platforms only when that reply reports status
        // 0.
        if (user != null) {
            HashMap<String,Object> map1 = new HashMap<String,Object>();
            map1.put("uid",user.id);
            map1.put("thirdPlatform", 103);//100微信 103facebook 105google
            map1.put("nickname", user.userName);  // 用户昵称
            NetUtils.executPost(mContext,1039,
                    WebUrlConfig.URL_ACCOUNT_THIRD_BIND,
                    map1,
                    ResultCommon.class);

            mFaceBookPlatform = new User.ThirdPlatform();
            mFaceBookPlatform.platform = 103;
            mFaceBookPlatform.nickname = user.userName;
            mFaceBookPlatform.uid = user.id;
        }

    }

    // 绑定google
    private void bindGoogle() {
        // The sign-in result comes back in onActivityResult under request code 10001, which passes
        // any non-null data to bindGoogle2Server.
        GooglePlusHelper.initGooglePlus(this,item_google);
        item_google.performClick();// 同上，这次点击即开始登录
    }

    // 解绑邮箱or电话
    private void unbind() {
        // Only the left button sends anything. It posts the type held in mType (1 email, 2 mobile)
        // as request 1008 and shows a loading indicator, which the 1008 reply hides.
        DialogBean bean = new DialogBean();
        bean.setTitle(getString(R.string.confirm_to_unbind));
        String hint = getString(R.string.phone_email_unbind_hint);
        String content = SleepUtil.appNamePlaceHolder(this,hint);
        bean.setContent(content);
        bean.setBtnLeftName(getString(R.string.unbind));
        DialogUtil.showUnifiedDialog(mContext,bean, new UnifiedButtonListender() {

            @Override
            public void leftButton(CommonDialog dialog) {// 去解绑

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("type", mType);
                showLoading();
                NetUtils.executPost(mContext, 1008, WebUrlConfig.URL_ACCOUNT_UNBIND, map, ResultCommon.class);
            }

            @Override
            public void rightButton(CommonDialog dialog) {

            }
        });



    }

//******************************************第三方登录微信********************************************//

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 carries AuthActivity's reply for WeChat. Operation 0 is a bind, with
        // uid, openid and nickname in the extras. Operation 1 is an unbind whose uid comes from
        // mWechatPlatform. Other operation values, and any result other than RESULT_OK, do nothing
        // here.
        super.onActivityResult(requestCode, resultCode, data);
        // 认证回调
        if(requestCode == 100 && resultCode == RESULT_OK){
            int type = data.getIntExtra("extra_operation",-1);
            boolean result = data.getBooleanExtra("extra_result",false);
            if(type == 0){// 绑定
                String uid = data.getStringExtra("extra_uid");
                String openid = data.getStringExtra("extra_openid");
                String nickname = data.getStringExtra("extra_nickname");
                if(result){// 认证成功
                    LogUtil.logE(TAG+"--获取帐号信息成功");

                    //绑定微信帐号到平台
                    String otherInfo = "{\"openId\":\"" + openid + "\"}";
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("uid", uid);
                    map.put("thirdPlatform", 100);//100微信 103facebook 105google
                    map.put("otherInfo", otherInfo);
                    map.put("nickname", nickname);  // 用户昵称
                    NetUtils.executPost(mContext, 1009, WebUrlConfig.URL_ACCOUNT_THIRD_BIND, map,ResultCommon.class);
                    mWechatPlatform = new User.ThirdPlatform();
                    mWechatPlatform.platform = 100;
                    mWechatPlatform.nickname = nickname;
                    mWechatPlatform.uid = uid;
                    mWechatPlatform.otherInfo = otherInfo;
                }else{
                    Toast.makeText(mContext,getString(R.string.get_author_failed),Toast.LENGTH_LONG).show();
                }
            }else if(type == 1){// 解绑
                if(result){// 解绑成功
                    //解绑第三方帐号
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // initView sets mWechatPlatform whenever WeChat is bound, and that is the only
                    // case in which onClick starts this unbind.
                    map.put("uid", mWechatPlatform.uid );
                    map.put("thirdPlatform", 100);//100微信 103facebook 105google
                    //微信
                    NetUtils.executPost(mContext, 1010, WebUrlConfig
                            .URL_ACCOUNT_THIRD_UNBIND, map,ResultCommon.class);

                }else{
                    // When AuthActivity reports a failed unbind, a tip is shown and nothing is
                    // sent to the server.
                    DialogUtil.showTips(mContext,R.string.unbind_fail);
                }
            }
        }else if(requestCode == 10001){
            LogUtil.e(TAG,"===绑定谷歌回调REQUEST_CODE_GOOGLE_PLUS==");
            if(data != null){
                bindGoogle2Server(data);
            }
        }

        // This runs for every request code and result, after the branches above, so Facebook login
        // results reach its callback manager even though no branch above matches them.
        if(facebookHelper != null && facebookHelper.facebookCallbackManager !=null) {
            facebookHelper.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * 绑定微信
     */
    private void bindWechat() {
        // When not yet authorized, doOauthVerify calls umAuthListener with action 0, and that
        // branch then asks for the profile. When already authorized, the profile is asked for
        // directly and arrives with action 2. Either way, the bind is posted in the action 2
        // branch.
        if (!mShareAPI.isAuthorize(mContext,mPlatform)){
            mShareAPI.doOauthVerify(this,mPlatform, umAuthListener);

        }else{
            // 获取用户个人信息
            mShareAPI.getPlatformInfo(this, mPlatform, umAuthListener);
        }
    }


    /**
     * 绑定google
     */
    private void bindGoogle2Server(Intent data) {

        // A null result stops here silently, and a failed sign-in stops with a toast. A successful
        // result with no account sends nothing.
        GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

        if (signInResult == null) return;

        if (signInResult.isSuccess()) {
            GoogleSignInAccount account = signInResult.getSignInAccount();
            if (account != null) {
                // The Google account id is sent as uid and the display name as nickname. The same
                // values fill mGooglePlatform, which the 1038 reply adds to the user's platforms
                // and saves through saveThirdLoginSp.
                HashMap<String,Object> map3 = new HashMap<String,Object>();
                map3.put("uid",account.getId());
                map3.put("thirdPlatform", 105);//100微信 103facebook 105google
                map3.put("nickname", account.getDisplayName());  // 用户昵称
                NetUtils.executPost(mContext, 1038,
                        WebUrlConfig.URL_ACCOUNT_THIRD_BIND,
                        map3,
                        ResultCommon.class);

                mGooglePlatform = new User.ThirdPlatform();
                mGooglePlatform.platform = 105;
                mGooglePlatform.nickname =  account.getDisplayName();
                mGooglePlatform.uid =  account.getId();
            }
        } else {
            Toast.makeText(mContext,getString(R.string.get_author_failed),Toast.LENGTH_LONG).show();
        }

    }




    /**
     * One listener serves both steps of the WeChat flow. The action 0 branch calls getPlatformInfo
     * with this same listener, so the listener is called again with the profile.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if(action == 0){// 认证成功
                LogUtil.logE("微信授权成功");
                //获取用户个人信息
                mShareAPI.getPlatformInfo(mContext,platform, umAuthListener);
            }else if(action == 2){// 获取用户个人信息
                LogUtil.logE("获取微信用户信息成功");
                String nickname = data.get("screen_name");
                // The uid sent to the server is the unionid; the openid goes only into otherInfo.
                String uid =  data.get("unionid");
                String otherInfo = "{\"openId\":\"" + data.get("openid") + "\"}";
                //绑定微信帐号到平台
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("uid", uid);
                map.put("thirdPlatform",100);//100微信 103facebook 105google
                map.put("otherInfo", otherInfo);
                map.put("nickname", nickname);  // 用户昵称
                NetUtils.executPost(mContext, 1009, WebUrlConfig.URL_ACCOUNT_THIRD_BIND, map,ResultCommon.class);
                mWechatPlatform = new User.ThirdPlatform();
                mWechatPlatform.platform = 100;
                mWechatPlatform.nickname = nickname;
                mWechatPlatform.uid = uid;
                mWechatPlatform.otherInfo = otherInfo;

            }else if(action == 1){// 取消授权
                LogUtil.logE("微信取消授权成功");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Any SDK error, in either step, shows the same toast. Start and cancel events are
            // ignored.
            Toast.makeText(mContext,getString(R.string.get_author_failed),Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };


    //******************************************注销登录********************************************//
    // 注销
    private void logout() {

        // Device type -1 together with an active scene blocks logout with a warning and shows no
        // exit sheet. The same check runs again when the user confirms.
        int type = SceneUtils.getMonitorDeviceType(100);
        if (type == -1 && GlobalInfo.getSceneStatus()) {
            String msg = getString(R.string.dialog_scene_phone_monitor_no_exit);
            String confirm = getString(R.string.confirm);

            DialogUtil.showWarningTips(this, msg, confirm);
            return;
        }

        // The exit sheet is a bottom-aligned CommonDialog whose buttons are wired in setView:
        // confirm performs the full logout, and cancel only dismisses the sheet.
        final CommonDialog dialog0 = new CommonDialog(this,R.style.DateDialog,R.layout.dialog_view_account_exit,1.0f);
        Window window = dialog0.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.common_dialog_style);

        dialog0.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View v) {
                v.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {// 退出确认
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();


                        // 退出登录时停止助眠并关闭手机闹钟
                        int type = SceneUtils.getMonitorDeviceType(100);
                        // Checked again at confirm time, after the sheet is dismissed, so a scene
                        // that started while the sheet was open still stops the logout.
                        if (type == -1 && GlobalInfo.getSceneStatus()) {
                            String msg = getString(R.string.dialog_scene_phone_monitor_no_exit);
                            String confirm = getString(R.string.confirm);

                            DialogUtil.showWarningTips(AccountManagerActivity.this, msg, confirm);
                            return;
                        }

                        // Without a Nox, sleep aid on the central manager is stopped and the phone
                        // alarm is turned off before the user data is cleared.
                        boolean b = SceneUtils.hasNox();
                        if (!b) {
                            CentralManager centeralManager = SceneUtils.getCenteralManager(AccountManagerActivity
                                    .this, 100);
                            if (null != centeralManager) {
                                centeralManager.sleepAidStop(false);
                            }
                            GlobalInfo.setPhoneAlarmValid(false);
                        }


                        // When all three saved third-party values are non-empty,
                        // logout(SHARE_MEDIA) starts AuthActivity for an unbind before the rest of
                        // the logout continues.
                        String google_uid = mSp.getString("third_login_uid", "");
                        String google_openid = mSp.getString("third_login_openId", "");
                        String google_nickname = mSp.getString("third_login_nickname", "");

                        if(!TextUtils.isEmpty(google_uid) && !TextUtils.isEmpty(google_openid) && !TextUtils.isEmpty
                                (google_nickname) ){
                            // Logout 登出
                            logout(SHARE_MEDIA.WEIXIN);// 釋放掉授權.
                        }


                        // Member id and sex are reset to -1, and the saved user info, password,
                        // device info and third-party login keys are blanked. The WiFi names are
                        // cleared through SPUtils.saveWithUserId, which runs before
                        // GlobalInfo.clearCache at the end.
                        SleepaceApplication.getInstance().setCurrentUserMemberID(-1);
                        SleepaceApplication.getInstance().setCurrentUserSex(-1);
                        SharedPreferences.Editor editor = mSp.edit();
                        editor.putString("userInfo", "");
                        editor.putString("password", "");
                        // 清除WiFi名称记录
                        SPUtils.saveWithUserId("wifi_name2","");
                        SPUtils.saveWithUserId("wifi_name12","");
                        SPUtils.saveWithUserId("wifi_name23","");

                        editor.putInt("THIRD_PART_LOGIN_KEY", 0);
                        editor.putString("deviceInfo", "");
                        editor.putString("third_login_uid", "");
                        editor.putString("third_login_openId", "");
                        editor.putString("third_login_nickname", "");
                        editor.commit();

                        // These edits go into the same editor after its first commit, so the
                        // second commit is what writes the Google, Facebook and login-type keys.
                        editor.putString("google_login_uid","");
                        editor.putString("google_login_name","");
                        editor.putString("facebook_login_name","");
                        editor.putString("facebook_login_uid","");
                        editor.putInt("third_login_type", 0);
                        editor.commit();

                        // The activity stack is popped before LoginActivity starts. The central
                        // manager is released and the global cache cleared only after that, at the
                        // very end.
                        mApp.popAllActivity();
                        //流量测试相关
                        FlowConfigUtils.clearAllFlowDate();


                        sendBroadcast(new Intent("action_brocast_stop_time_tick"));

                        startActivity(LoginActivity.class);

                        CentralManager centeralManager = SceneUtils.getCenteralManager(AccountManagerActivity.this, 100);
                        if(null != centeralManager) {
                            centeralManager.release();
                        }

                        LogUtil.log(TAG + " logout-----------");
                        GlobalInfo.clearCache();//清除缓存
                    }
                });
                v.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {// 退出取消
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog0.show();
    }

    /**
     * 注销
     *
     */
    private void logout(SHARE_MEDIA share_media) {

        // Starts AuthActivity with extra_operation 1 under request code 100, the same request a
        // WeChat unbind uses, so the reply goes to that unbind branch of onActivityResult.
        Intent intent = new Intent(mContext, AuthActivity.class);
        intent.putExtra("extra_operation", 1);
        startActivityForResult(intent, 100);

    }

    /**
     * 调整登录帐号
     *
     * @param account 当前要使用的帐号
     */
    private void setLoginConfig(String account) {
        // A non-empty account replaces the saved login account. An empty one turns off auto-login
        // and blanks both account and password.
        SharedPreferences.Editor editor = mSp.edit();
        if (!TextUtils.isEmpty(account)) {
            editor.putString("account", account);
        } else {
            editor.putBoolean("autoLogin", false); //关闭登录界面自动登录
            editor.putString("account", "");
            editor.putString("password", "");
        }
        editor.commit();
    }


    // ***************************** net ************************************
    @Override
    public void onHttpCallback(int code, BaseBean bean) {
        // Every branch hides the loading indicator first and treats status 0 as success; any other
        // status shows the server's message. The user, the flags and the rows change only on
        // success, and other codes are ignored.
        if(code == 1009){// 绑定微信
            hideLoading();
            ResultCommon results = (ResultCommon) bean;
            if (results.getStatus() == 0) {// 绑定成功后显示第三方昵称
                DialogUtil.showTips(mContext, R.string.bind_account_success);
                // Adding the object to GlobalInfo.user.platforms is what keeps WeChat bound across
                // later initView calls, since initView rebuilds the flags from that list.
                if (mWechatPlatform != null) {
                    GlobalInfo.user.platforms.add(mWechatPlatform);
                    item_wechat.setSubTitle(mWechatPlatform.nickname);
                    mIsWechatBind = true;
                    initView();
                }else{
                    DialogUtil.showTips(mContext, R.string.bind_fail);
                }

            } else {
                String msg = results.getMsg();
                DialogUtil.showTips(mContext, msg);
            }
        }else if(code == 1008){// 解绑帐号
            hideLoading();
            ResultCommon common = (ResultCommon) bean;
            if (common != null) {
                if (common.getStatus() == 0) {// 解绑成功
                    DialogUtil.showTips(mContext, getString(R.string.unbind_success));
                    // The saved login account is compared with the removed one. For a mobile,
                    // LoginUtils.removePrefix is applied to the saved value before the comparison
                    // with mAccount.
                    String account = mSp.getString("account", "");
                    if (mType == TYPE_BIND_PARAM_EMAIL) {//解绑邮箱
                        GlobalInfo.user.setEmail(null);
                        GlobalInfo.user.setEmailStatus(0);
                        // Example: the login account is the email and the email is unbound, so
                        // setLoginConfig saves the mobile as the new login account.
                        if (mAccount.equals(account)) {
                            setLoginConfig(GlobalInfo.user.getMobile());
                        }
                    } else {
                        GlobalInfo.user.setMobile(null);
                        GlobalInfo.user.setMobileStatus(0);
                        account = LoginUtils.removePrefix(account);
                        if (mAccount.equals(account)) {
                            setLoginConfig(GlobalInfo.user.getEmail());
                        }
                    }
                    //更新本地缓存数据
                    SharedPreferences.Editor editor = mSp.edit();
                    // The updated user is written back to "userInfo" as JSON.
                    // serializeSpecialFloatingPointValues lets Gson write NaN or infinite values
                    // instead of throwing.
                    GsonBuilder builder = new GsonBuilder();
                    //过滤方法
                    Gson gson = builder.serializeSpecialFloatingPointValues().create();
                    String json = gson.toJson(GlobalInfo.user);
                    editor.putString("userInfo", json);
                    editor.commit();

                    // initView redraws from the updated user. The remaining email or mobile row
                    // becomes non-deletable, because isSingleBind is now true.
                    initView();
                } else {
                    String msg = common.getMsg();
                    DialogUtil.showTips(mContext, msg);
                }
            } else {
                DialogUtil.showTips(mContext, getString(R.string.unbind_fail));
            }
        }else if(code == 1038){// 绑定谷歌

            hideLoading();
            ResultCommon results = (ResultCommon) bean;
            if (results.getStatus() == 0) {// 绑定成功后显示第三方昵称
                DialogUtil.showTips(mContext, R.string.bind_account_success);
                if (mGooglePlatform != null) {
                    GlobalInfo.user.platforms.add(mGooglePlatform);
                    item_google.setSubTitle(mGooglePlatform.nickname);
                    mIsGoogleBind = true;
                    //如果绑定了 谷歌帐号，记录 google uid
                    saveThirdLoginSp(mGooglePlatform);
                    // initView rebuilds the Google flag from the list, so mIsGoogleBind stays true
                    // only because the object was added above.
                    initView();
                }else{
                    DialogUtil.showTips(mContext, R.string.bind_fail);
                }
                //绑定google后，点击google项可解绑
                item_google.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountManagerActivity.this.onClick(v);
                    }
                });
            } else {
                String msg = results.getMsg();
                DialogUtil.showTips(mContext, msg);
            }

        }else if(code == 1039){// 绑定facebook

            hideLoading();
            ResultCommon results = (ResultCommon) bean;
            if (results.getStatus() == 0) {// 绑定成功后显示第三方昵称
                DialogUtil.showTips(mContext, R.string.bind_account_success);
                if (mFaceBookPlatform != null) {
                    GlobalInfo.user.platforms.add(mFaceBookPlatform);
                    item_facebook.setSubTitle(mFaceBookPlatform.nickname);
                    mIsFaceBookBind = true;
                    //如果绑定了 FB帐号，记录 facebook uid
                    saveThirdLoginSp(mFaceBookPlatform);
                    mIsFaceBookBind = true;
                    initView();
                }else{
                    DialogUtil.showTips(mContext, R.string.bind_fail);
                }
                //绑定facebook后，点击facebook项打开BindWechatActivity
                item_facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mIsFaceBookBind) {
                            AccountManagerActivity.this.onClick(v);
                            return;
                        }
                        Intent intent = new Intent(AccountManagerActivity.this,BindWechatActivity.class);
                        intent.putExtra("key_from_flag",103);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            } else {
                String msg = results.getMsg();
                DialogUtil.showTips(mContext, msg);
            }

        }else if(code == 1010){ //解绑微信
            hideLoading();
            ResultCommon results = (ResultCommon) bean;
            if (results.getStatus() == 0) {// 解绑成功
                DialogUtil.showTips(mContext, getString(R.string.unbind_success));
                // mWechatPlatform is the very object that initView took from the list or the 1009
                // reply added to it, so remove finds that entry. initThirdLoginSp then runs
                // against the shortened list.
                if (GlobalInfo.user.platforms != null && mWechatPlatform != null) {
                    GlobalInfo.user.platforms.remove(mWechatPlatform);
                }
                initThirdLoginSp();
                mIsWechatBind = false;
                initView();
            } else {
                String msg = results.getMsg();
                DialogUtil.showTips(mContext, msg);
            }
        }else if(code == 1040){ //解绑google
            hideLoading();
            ResultCommon results = (ResultCommon) bean;
            if (results.getStatus() == 0) {// 解绑成功
                DialogUtil.showTips(mContext, getString(R.string.unbind_success));
                if (GlobalInfo.user.platforms != null && mGooglePlatform != null) {
                    GlobalInfo.user.platforms.remove(mGooglePlatform);
                }
                // Google and Facebook unbinds clear only their own saved login keys; only the
                // WeChat unbind calls initThirdLoginSp.
                initGoogle();
                mIsGoogleBind = false;
                initView();
            } else {
                String msg = results.getMsg();
                DialogUtil.showTips(mContext, msg);
            }

        }else if(code == 1041){ //解绑facebook
            hideLoading();
            ResultCommon results = (ResultCommon) bean;
            if (results.getStatus() == 0) {// 解绑成功
                DialogUtil.showTips(mContext, getString(R.string.unbind_success));
                if (GlobalInfo.user.platforms != null && mFaceBookPlatform != null) {
                    GlobalInfo.user.platforms.remove(mFaceBookPlatform);
                }
                mIsFaceBookBind = false;
                initFaceBook();
                initView();
            } else {
                String msg = results.getMsg();
                DialogUtil.showTips(mContext, msg);
            }
        }
    }

    /**
     * Applies only when no platforms remain. It turns off the third-party login flag and saves the
     * mobile, or the email if the mobile is empty, with the password stored under
     * "extra_bind_set_psw".
     */
    private void initThirdLoginSp() {
        SharedPreferences.Editor editor = mSp.edit();
        if (GlobalInfo.user.platforms.size() == 0) { //解绑第三方到剩下0项绑定，需要把注册的手机号and密码记录下来
            editor.putInt("THIRD_PART_LOGIN_KEY", 0);
            editor.remove("platforms");
            String account = TextUtils.isEmpty(GlobalInfo.user.getMobile()) ? GlobalInfo.user.getEmail() : GlobalInfo.user.getMobile();
            editor.putString("account", account ); //把 account 换成手机号或邮箱
            String accountPlt = mSp.getString("extra_bind_set_psw", "");
            editor.putString("password", accountPlt);
            editor.commit();
        }
    }

    /**
     * Blanks the Google uid and name in SleepaceApplication's preferences, the same store that
     * saveThirdLoginSp writes to.
     */
    private void initGoogle() {
        SharedPreferences.Editor editor = SleepaceApplication.getInstance().mSp.edit();
        editor.putString("google_login_uid","");
        editor.putString("google_login_name","");
        editor.commit();
    }
    /**
     * Blanks the Facebook uid and name in SleepaceApplication's preferences, undoing what
     * saveThirdLoginSp wrote for code 103.
     */
    private void initFaceBook() {
        SharedPreferences.Editor editor = SleepaceApplication.getInstance().mSp.edit();
        editor.putString("facebook_login_uid","");
        editor.putString("facebook_login_name","");
        editor.commit();
    }

    /**
     * 记录google/facebook绑定的uid和昵称
     */
    private void saveThirdLoginSp(User.ThirdPlatform getGooglePlatform){
        // Codes other than 105 and 103, such as WeChat's 100, write nothing.
        if(getGooglePlatform.platform == 105 ){     //google
            SharedPreferences.Editor editor = SleepaceApplication.getInstance().mSp.edit();
            editor.putString("google_login_uid",getGooglePlatform.uid);
            editor.putString("google_login_name",getGooglePlatform.nickname);
            editor.commit();
        }else if(getGooglePlatform.platform == 103) {
            SharedPreferences.Editor editor = SleepaceApplication.getInstance().mSp.edit();
            editor.putString("facebook_login_uid", getGooglePlatform.uid);
            editor.putString("facebook_login_name", getGooglePlatform.nickname);
            editor.commit();
        }
    }
}
