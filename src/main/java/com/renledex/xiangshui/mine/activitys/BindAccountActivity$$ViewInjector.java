/*
 * Binds ten view fields of the bind-account screen by resource id after the base activity's
 * bindings, casting each to the type its field declares. Only the unbind text and the get-code
 * button get click listeners. Both forward to the activity's onClick, which branches on the view
 * id. reset nulls the same ten fields after the base reset.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class BindAccountActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.BindAccountActivity target, Object source) {
    // Base fields are bound first, so the base class's views are in place before the subclass
    // fields.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.bind_account_et_account, "field 'et_account'");
    // Each cast assumes the layout element at that id matches the field type; a different widget
    // fails here with a ClassCastException during injection.
    target.et_account = (EditText) view;
    view = finder.findRequiredView(source, R.id.bind_account_ll_bind, "field 'rl_bind'");
    target.rl_bind = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.bind_account_rl_unbind, "field 'rl_unbind'");
    target.rl_unbind = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.bind_account_tv_cannot_unbind, "field 'tv_cannotUnbind'");
    target.tv_cannotUnbind = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_account_tv_account, "field 'tv_bindedAccount'");
    target.tv_bindedAccount = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_account_lb_binded_account, "field 'tv_bindType'");
    target.tv_bindType = (TextView) view;
    view = finder.findRequiredView(source, R.id.bind_account_tv_unbind, "field 'tv_unbind' and method 'onClick'");
    target.tv_unbind = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bind_account_im_icon, "field 'im_icon'");
    target.im_icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rl_phone_user_container, "field 'tv_lbAccout'");
    // The field named tv_lbAccout is a RelativeLayout bound from rl_phone_user_container, not a
    // TextView; the activity shows or hides it as a whole.
    target.tv_lbAccout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.bind_account_btn_getcode, "field 'btn_getCode' and method 'onClick'");
    target.btn_getCode = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(com.renledex.xiangshui.mine.activitys.BindAccountActivity target) {
    // Calls the base reset, then clears each field bound in inject; a field added there needs a
    // matching line here.
    BaseActivity$$ViewInjector.reset(target);
    target.et_account = null;
    target.rl_bind = null;
    target.rl_unbind = null;
    target.tv_cannotUnbind = null;
    target.tv_bindedAccount = null;
    target.tv_bindType = null;
    target.tv_unbind = null;
    target.im_icon = null;
    target.tv_lbAccout = null;
    target.btn_getCode = null;
  }
}
