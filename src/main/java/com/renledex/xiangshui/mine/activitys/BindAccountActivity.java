/*
 * Lets the user bind an email or phone number to the signed-in account, or unbind one already
 * bound. The type comes from the launching intent in init and picks which text watcher guards the
 * input. onResume then redraws the screen from GlobalInfo.user: it shows the bind form when no
 * account of that type is stored and the unbind panel otherwise. Tapping next validates the input
 * and posts an account-exists request under code 1012, and tapping unbind confirms in a dialog and
 * posts an unbind request under code 1008. Both replies arrive in onHttpCallback, which either
 * opens BindAccountStep2Activity or clears the bound value, updates saved login settings and
 * stored user JSON, and closes.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.mine.bean.ResultAccountExist;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.splash.utils.LoginUtils;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

public class BindAccountActivity extends BaseNetActivity {

	public static final String EXTRA_TYPE = "extra_type";
	public static final int TYPE_BIND_PARAM_EMAIL = 1;
	public static final int TYPE_BIND_PARAM_PHONE = 2;


	/**
	 * Email input longer than this is cut back to this many characters by mEmailWatch.
	 */
	private static final int MAX_EMAIL_ACCOUNT_LENGHT = 64; //email账号最大长度
	@InjectView(R.id.bind_account_et_account)
	EditText et_account;//输入绑定的手机号或邮箱框
	@InjectView(R.id.bind_account_ll_bind)
	LinearLayout rl_bind;  //绑定布局
	@InjectView(R.id.bind_account_rl_unbind)
	RelativeLayout rl_unbind;  //解绑布局
	@InjectView(R.id.bind_account_tv_cannot_unbind)
	TextView tv_cannotUnbind;
	@InjectView(R.id.bind_account_tv_account)
	TextView tv_bindedAccount;// 已绑定
	@InjectView(R.id.bind_account_lb_binded_account)
	TextView tv_bindType; // 已绑定手机或邮箱：
	@InjectView(R.id.bind_account_tv_unbind)
	TextView tv_unbind; //解绑
	@InjectView(R.id.bind_account_im_icon)
	ImageView im_icon; //图标
	@InjectView(R.id.rl_phone_user_container)
	RelativeLayout tv_lbAccout; //   +86
	@InjectView(R.id.bind_account_btn_getcode)
	Button btn_getCode; //下一步按钮

	/**
	 * Bound account of the current type, filled by refressView; unbind shows it in the dialog and
	 * compares it against the saved login account.
	 */
	String mAccount;


	private int mType; // 绑定类型


	@Override
	protected void onResume() {
		// Refreshing on every resume fills the screen the first time and also picks up changes to
		// GlobalInfo.user when the user comes back to this screen.
		super.onResume();
		// 刷新数据
		refressView();
	}

	/**
	 * 刷新布局数据
	 */
	private void refressView() {

		// 更新输入框
		if(mType == TYPE_BIND_PARAM_EMAIL){
			mAccount = GlobalInfo.user.getEmail();
			GlobalInfo.user.getEmailStatus();
			tv_bindType.setText(R.string.binded_email);
			im_icon.setImageResource(R.drawable.me_pic_binding_email);
			tv_lbAccout.setVisibility(View.GONE);
			et_account.setHint(R.string.input_email);
			et_account.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// Only the email branch prefills the input with the stored email.
			if(GlobalInfo.user.email != null){
				et_account.setText(GlobalInfo.user.email);
				et_account.setSelection(et_account.length());
			}
			mHeaderView.setTitle(getString(R.string.bind_email));

			if (TextUtils.isEmpty(mAccount)) {//未绑定
				showBindView();
			} else { //已经绑定过
				showUnbindView(mAccount);
			}
		}else{
			mAccount = GlobalInfo.user.getMobile();
			GlobalInfo.user.getMobileStatus();
			tv_bindType.setText(R.string.binded_phone);
			im_icon.setImageResource(R.drawable.me_pic_binding_phone);
			tv_lbAccout.setVisibility(View.VISIBLE);
			et_account.setHint(R.string.regist_input_phone_num);
			et_account.setInputType(InputType.TYPE_CLASS_PHONE);
			mHeaderView.setTitle(getString(R.string.bind_phone));

			if (TextUtils.isEmpty(mAccount)) {//未绑定
				showBindView();
			} else { //已经绑定过
				showUnbindView(mAccount);
			}

		}
		// Disables next when the box is empty, since the watchers only react to edits.
		if(et_account.length() <= 0){
			unableBtnGetCode();
		}
	}

	private void showUnbindView(String account) {
		rl_bind.setVisibility(View.GONE);
		rl_unbind.setVisibility(View.VISIBLE);
		tv_bindedAccount.setText(account);
		// Unbinding is disabled when the other account type is empty, so the only bound account
		// cannot be removed.
		if (isSingleBind()) {
			tv_cannotUnbind.setVisibility(View.VISIBLE);
			tv_unbind.setEnabled(false);
		} else {
			tv_cannotUnbind.setVisibility(View.GONE);
			tv_unbind.setEnabled(true);
		}
		// Outside the "zh-cn" language setting, both the hint and the unbind control are hidden,
		// so unbinding is only offered there.
		if (!LanguageUtil.languageAssign.equals("zh-cn")) {
			tv_cannotUnbind.setVisibility(View.GONE);
			tv_unbind.setVisibility(View.GONE);
		}

	}

	private void showBindView() {
		rl_bind.setVisibility(View.VISIBLE);
		rl_unbind.setVisibility(View.GONE);
	}

	public boolean isSingleBind() {
		// For example, email type with no mobile stored returns true, and phone type with an email
		// stored returns false.
		return (mType == TYPE_BIND_PARAM_EMAIL && TextUtils.isEmpty(GlobalInfo.user.getMobile())) ||
				(mType == TYPE_BIND_PARAM_PHONE && TextUtils.isEmpty(GlobalInfo.user.getEmail()));
	}

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_bind_account);
		ButterKnife.inject(this);
		// Defaults to phone when the extra is missing.
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_BIND_PARAM_PHONE);
		LogUtil.logE(TAG + ":" + GlobalInfo.user);
		if (mType == TYPE_BIND_PARAM_EMAIL) {
			// Email input gets a length cap and a non-empty check; phone input gets an
			// 11-character check.
			et_account.addTextChangedListener(mEmailWatch);
		} else {
			et_account.addTextChangedListener(mTextWatcher);
		}

	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Enables next only at exactly 11 characters; typing a 12th character leaves the
			// button enabled from the 11th.
			if (et_account.length() < 11) { //<11不验证
				unableBtnGetCode();
			} else if (et_account.length() == 11) {
				btn_getCode.setEnabled(true);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private TextWatcher mEmailWatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Editable editable = et_account.getText();
			// Over-long text is replaced by its first 64 characters and the cursor is clamped, so
			// a cursor at 66 in 66 characters lands at 64. setText re-enters this watcher, but the
			// shorter text skips this branch.
			if(editable.length() > MAX_EMAIL_ACCOUNT_LENGHT){
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				String newStr = str.substring(0, MAX_EMAIL_ACCOUNT_LENGHT);
				et_account.setText(newStr);
				editable = et_account.getText();
				int newLen = editable.length();
				newLen = selEndIndex > newLen ? newLen : selEndIndex;
				Selection.setSelection(editable, newLen);
				Toast.makeText(BindAccountActivity.this, getString(R.string.max_email_account_lenght), Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Any non-empty email enables next; its format is checked only when next is tapped, in
			// validate.
			if(et_account.length() > 0){
				btn_getCode.setEnabled(true);
			}else{
				unableBtnGetCode();
			}
		}
	};

	private void unableBtnGetCode(){
		btn_getCode.setEnabled(false);
	}


	@Override
	@OnClick({R.id.bind_account_btn_getcode, R.id.bind_account_tv_unbind})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bind_account_btn_getcode:
				validate();
				break;
			case R.id.bind_account_tv_unbind:  //解绑
				unbind();
				break;
			default:
				break;
		}
	}

	private void unbind() {
		DialogBean bean = new DialogBean();
		bean.setTitle(getString(R.string.confirm_to_unbind));
		bean.setContent(SleepUtil.appNamePlaceHolder(this,getString(R.string.phone_email_unbind_hint, mAccount)));
		bean.setBtnLeftName(getString(R.string.unbind));
		DialogUtil.showUnifiedDialog(mContext, bean, new UnifiedButtonListender() {
			@Override
			public void leftButton(CommonDialog dialog) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The request sends only the type code, 1 for email or 2 for phone, and its reply
				// comes back under code 1008.
				params.put("type", mType);
				showLoading();
				NetUtils.executPost(mContext, 1008, WebUrlConfig.URL_ACCOUNT_UNBIND, params, ResultCommon.class);
			}
			@Override
			public void rightButton(CommonDialog dialog) {
			}
		});
	}

	@Override
	public void onHttpCallback(int what, BaseBean bean) {
		// Request codes match those passed to NetUtils.executPost: 1012 from validate and 1008
		// from unbind. Each branch first hides the loading indicator shown before its request.
		if (what == 1012) {//该手机号是否注册过
			hideLoading();
			ResultAccountExist exist = (ResultAccountExist) bean;
			if (exist != null) {
				if (exist.getStatus() == 0) { //提交数据成功
					String account = et_account.getText().toString().trim();
					// Status 0 with an existing account means the value is already taken, so
					// binding stops; otherwise the trimmed input goes on to the second step
					// without the "+86 " prefix that validate sent.
					if (exist.getData().isExist()) {
						if(mType == TYPE_BIND_PARAM_PHONE){
							DialogUtil.showTips(mContext, getString(R.string.phone_is_registed));
						}else{
							DialogUtil.showTips(mContext,  getString(R.string.email_is_registed));
						}
					} else {//不存在该用户，可进入下一步
						Bundle bundle = new Bundle();
						bundle.putString("extra_phone", account);
						bundle.putInt(EXTRA_TYPE, mType);
						startActivityWithBundle(BindAccountStep2Activity.class, bundle);
					}
				} else {//执行操作失败,保存数据失败
					DialogUtil.showTips(mContext, exist.getMsg());
				}
			} else {
				LogUtil.logE("服务器返回是空的");
			}

		} else if (what == 1008) {// 解绑
			hideLoading();
			ResultCommon result = (ResultCommon) bean;
			if (result != null) {
				if (result.getStatus() == 0) {//设置成功
					DialogUtil.showTips(mContext, getString(R.string.unbind_success));
					// The saved login account is read here; for phone it is passed through
					// LoginUtils.removePrefix before comparing with the bare number in mAccount.
					String account = mSp.getString("account", "");
					if (mType == TYPE_BIND_PARAM_EMAIL) {
						GlobalInfo.user.setEmail(null);
						GlobalInfo.user.setEmailStatus(0);
						// When the removed account was the login account, login moves to the other
						// bound account, or auto-login is turned off if none remains.
						if (mAccount.equals(account)) { //如果邮箱是该账户登录的账号则设置登录自动登录和登录账号
							setLoginConfig(GlobalInfo.user.getMobile());
						}
					} else {
						GlobalInfo.user.setMobile(null);
						GlobalInfo.user.setMobileStatus(0);
						String loggedAccount = LoginUtils.removePrefix(account);
						if (mAccount.equals(loggedAccount)) {//如果手机号是该账户登录的账号则设置登录自动登录和登录账号
							setLoginConfig(GlobalInfo.user.getEmail());
						}
					}
					// The updated user is saved as JSON so the cleared field persists; commit
					// writes synchronously before finish closes the screen.
					SharedPreferences.Editor editor = mSp.edit();
					Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
					editor.putString("userInfo", gson.toJson(GlobalInfo.user));
					editor.commit();
					finish();
				} else {
					DialogUtil.showTips(mContext, result.getMsg());
				}
			} else {
				DialogUtil.showTips(mContext, getString(R.string.unbind_fail));
			}
		}
	}

	private void setLoginConfig(String account) {
		SharedPreferences.Editor editor = mSp.edit();

		// An empty or null account clears the stored credentials and disables auto-login, since
		// nothing is left to log in with.
		if (!TextUtils.isEmpty(account)) {
			editor.putString("account", account);
		} else {
			editor.putBoolean("autoLogin", false);
			editor.putString("account", "");
			editor.putString("password", "");
		}
		editor.commit();
	}

	/**
	 * 校验手机号或邮箱是否合理
	 */
	public void validate() {
		// Checks run in order and stop at the first failure: empty input, then phone format, then
		// email format.
		String account = et_account.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			DialogUtil.showTips(mContext, getString(R.string.account_cannot_null));
			return;
		}
		// 检查号码正确性
		if (mType == TYPE_BIND_PARAM_PHONE && !CheckInvalidUtils.checkPhoneNumber(account)) {
			DialogUtil.showTips(mContext, getString(R.string.phone_format_error));
			return;
		}
		// 检查邮箱正确性
		if(mType == TYPE_BIND_PARAM_EMAIL && !StringUtil.validateEmail(account)){
			DialogUtil.showTips(mContext, getString(R.string.email_address_error));
			return;
		}
		String phone = account;
		if (mType == TYPE_BIND_PARAM_PHONE) {
			// Phones are sent as "+86 " followed by the typed digits; emails are sent unchanged.
			phone = "+86 " + account;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", phone);
		params.put("type", mType);
		showLoading();
		NetUtils.executPost(mContext, 1012, WebUrlConfig.URL_ACCOUNT_EXIST, params, ResultAccountExist.class);
	}
}
