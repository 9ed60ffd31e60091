/*
 * Binds the annotated view fields of PasswordSetActivity to views found in the given source, and
 * clears them again on reset. The base class's fields are handled first by
 * BaseActivity$$ViewInjector. Each required lookup fails with an error naming the field if its
 * view is absent. head_right is optional and may end up null, which is why the activity checks it
 * before use.
 */
package com.renledex.xiangshui.splash.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

// Generated code from Butter Knife. Do not modify!
public class PasswordSetActivity$$ViewInjector {
  /**
   * Called by ButterKnife.inject. Each lookup result is cast to the field's declared widget type,
   * so a layout view of a different class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.splash.activities.PasswordSetActivity target, Object source) {
    // Inherited fields are bound before this class's own fields.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // The quoted text only describes the field in the error raised when the id is missing.
    view = finder.findRequiredView(source, R.id.head_iv_back, "field 'headIvBack'");
    target.headIvBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.head_tv_title, "field 'headTvTitle'");
    target.headTvTitle = (TextView) view;
    // Optional lookup matching the @Optional annotation: no error is raised, and a missing view
    // leaves headRight null.
    view = finder.findOptionalView(source, R.id.head_right);
    target.headRight = (TextView) view;
    view = finder.findRequiredView(source, R.id.password_set_password, "field 'passwordSetPassword'");
    target.passwordSetPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.password_visible, "field 'passwordVisible'");
    target.passwordVisible = (ImageView) view;
    view = finder.findRequiredView(source, R.id.password_set_input, "field 'passwordSetInput'");
    target.passwordSetInput = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.password_set_confirm, "field 'passwordSetConfirm'");
    target.passwordSetConfirm = (Button) view;
    view = finder.findRequiredView(source, R.id.activity_password_set, "field 'activityPasswordSet'");
    target.activityPasswordSet = (RelativeLayout) view;
  }

  /**
   * Called by ButterKnife.reset. Clears base fields first, then nulls every field set by inject so
   * the views are no longer referenced.
   */
  public static void reset(com.renledex.xiangshui.splash.activities.PasswordSetActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.headIvBack = null;
    target.headTvTitle = null;
    target.headRight = null;
    target.passwordSetPassword = null;
    target.passwordVisible = null;
    target.passwordSetInput = null;
    target.passwordSetConfirm = null;
    target.activityPasswordSet = null;
  }
}
