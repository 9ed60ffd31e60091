/*
 * Binds the view fields of RegisterActivity to views in its layout, and later clears them again.
 * inject first runs the BaseActivity injector so that the inherited fields are bound. It then
 * looks up each id through the finder, passing a label that names the target field, and casts the
 * view to the field's declared type. reset mirrors this: it clears the base fields first and then
 * sets each field to null. Through ButterKnife's findRequiredView, a layout that lacks any of
 * these ids fails at once. A view of a different class fails the cast with a ClassCastException.
 */
package com.renledex.xiangshui.splash.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class RegisterActivity$$ViewInjector {
  /**
   * The source is the object whose views are searched; for an activity it is the activity itself.
   * The base binding must come first, so that the inherited fields are ready before this class's
   * fields.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.splash.activities.RegisterActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // Each lookup uses the same id as the field's @InjectView annotation. The quoted label is what
    // the finder reports when the view is missing. If you add a field, it needs a lookup here and
    // a null line in reset.
    view = finder.findRequiredView(source, R.id.regist_clause, "field 'registClause'");
    target.registClause = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.register_tv_clause, "field 'registerTvClause'");
    target.registerTvClause = (TextView) view;
    view = finder.findRequiredView(source, R.id.regist_eintragung, "field 'registEintragung'");
    target.registEintragung = (Button) view;
    view = finder.findRequiredView(source, R.id.regist_method, "field 'registMethod'");
    target.registMethod = (TextView) view;
    view = finder.findRequiredView(source, R.id.register_get_code, "field 'mGetVerificationCodeButton'");
    target.mGetVerificationCodeButton = (Button) view;
    view = finder.findRequiredView(source, R.id.register_phone_num, "field 'mPhoneNumberEditText'");
    target.mPhoneNumberEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.register_phone_code, "field 'mPhoneVerficationCodeEditText'");
    target.mPhoneVerficationCodeEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.login_password_visible, "field 'mShowOrHidePassword'");
    target.mShowOrHidePassword = (ImageView) view;
    view = finder.findRequiredView(source, R.id.register_email_psw, "field 'mEmailRegisterPasswordEditText'");
    target.mEmailRegisterPasswordEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.register_email_num, "field 'mEmailRegisterAccountEditText'");
    target.mEmailRegisterAccountEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.register_weixin_iv, "field 'icon_weixin'");
    target.icon_weixin = (ImageView) view;
    view = finder.findRequiredView(source, R.id.third_login_container, "field 'thirdLoginContainer'");
    target.thirdLoginContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.phone_way_regist, "field 'phoneRegisterContainer'");
    target.phoneRegisterContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.regist_phone_way, "field 'view_phone'");
    target.view_phone = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.regist_email_way, "field 'view_email'");
    target.view_email = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.google_login, "field 'googleLogin'");
    target.googleLogin = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.facebook_login, "field 'facebookLogin'");
    target.facebookLogin = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.wexin_login, "field 'weixinLogin'");
    target.weixinLogin = (RelativeLayout) view;
  }

  /**
   * Call this only after inject; afterwards the fields are null, and any listener that still reads
   * them would hit a NullPointerException.
   */
  public static void reset(com.renledex.xiangshui.splash.activities.RegisterActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.registClause = null;
    target.registerTvClause = null;
    target.registEintragung = null;
    target.registMethod = null;
    target.mGetVerificationCodeButton = null;
    target.mPhoneNumberEditText = null;
    target.mPhoneVerficationCodeEditText = null;
    target.mShowOrHidePassword = null;
    target.mEmailRegisterPasswordEditText = null;
    target.mEmailRegisterAccountEditText = null;
    target.icon_weixin = null;
    target.thirdLoginContainer = null;
    target.phoneRegisterContainer = null;
    target.view_phone = null;
    target.view_email = null;
    target.googleLogin = null;
    target.facebookLogin = null;
    target.weixinLogin = null;
  }
}
