/*
 * Binds LoginActivity's view fields from its layout and later undoes the binding. inject first
 * lets the BaseActivity binder fill the inherited fields, then casts each view found by id into
 * the matching field and sends clicks on the environment-switch text to LoginActivity.onClick.
 * reset clears the inherited fields first and then nulls every field this class set. The quoted
 * descriptions name the field or method so that a missing id can be reported.
 */
package com.renledex.xiangshui.splash.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class LoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    // Each findRequiredView expects the id to exist in source, and the cast must match the field's
    // declared widget type or the assignment fails at runtime.
    target.headIvBack = (ImageView) finder.findRequiredView(source, R.id.head_iv_back, "field 'headIvBack'");
    target.headTvTitle = (TextView) finder.findRequiredView(source, R.id.head_tv_title, "field 'headTvTitle'");
    target.headRight = (TextView) finder.findRequiredView(source, R.id.head_right, "field 'headRight'");
    target.loginAccount = (EditText) finder.findRequiredView(source, R.id.login_account, "field 'loginAccount'");
    target.loginPassword = (EditText) finder.findRequiredView(source, R.id.login_password, "field 'loginPassword'");
    target.loginPasswordVisible = (ImageView) finder.findRequiredView(source, R.id.login_password_visible, "field 'loginPasswordVisible'");
    target.loginPasswordContainer = (FrameLayout) finder.findRequiredView(source, R.id.login_password_container, "field 'loginPasswordContainer'");
    target.login = (Button) finder.findRequiredView(source, R.id.login, "field 'login'");
    target.register_weixin_iv = (ImageView) finder.findRequiredView(source, R.id.register_weixin_iv, "field 'register_weixin_iv'");
    target.lv_test_environment = (ListView) finder.findRequiredView(source, R.id.test_id_lv_change_environment, "field 'lv_test_environment'");
    target.thirdLoginContainer = (LinearLayout) finder.findRequiredView(source, R.id.third_login_container, "field 'thirdLoginContainer'");
    target.googleLogin = (RelativeLayout) finder.findRequiredView(source, R.id.google_login, "field 'googleLogin'");
    target.facebookLogin = (RelativeLayout) finder.findRequiredView(source, R.id.facebook_login, "field 'facebookLogin'");
    target.weixinLogin = (RelativeLayout) finder.findRequiredView(source, R.id.wexin_login, "field 'weixinLogin'");
    // Only this click is wired here; the other buttons get LoginActivity as their listener in its
    // init method.
    finder.findRequiredView(source, R.id.test_id_tv_change_environment, "method 'onClick'").setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Drops the view references so a detached layout is no longer held through the activity's
   * fields; the fields must not be used again until inject runs.
   */
  public static void reset(LoginActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.headIvBack = null;
    target.headTvTitle = null;
    target.headRight = null;
    target.loginAccount = null;
    target.loginPassword = null;
    target.loginPasswordVisible = null;
    target.loginPasswordContainer = null;
    target.login = null;
    target.register_weixin_iv = null;
    target.lv_test_environment = null;
    target.thirdLoginContainer = null;
    target.googleLogin = null;
    target.facebookLogin = null;
    target.weixinLogin = null;
  }
}
