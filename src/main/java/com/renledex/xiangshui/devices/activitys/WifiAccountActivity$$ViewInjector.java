/*
 * Binds four WifiAccountActivity views into its fields and sends clicks on the password-visibility
 * icon and the next button to the activity's onClick. reset sets the fields back to null. The
 * BaseActivity injector runs first in both methods for the inherited fields. A missing id makes
 * findRequiredView throw, with the quoted field name in the message.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

// Butter Knife 5 injector, written by hand in the form the processor generates.
public class WifiAccountActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.WifiAccountActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tv_cur_wifi, "field 'mTvCurWifi'");
    target.mTvCurWifi = (TextView) view;
    view = finder.findRequiredView(source, R.id.et_wifi_pwd, "field 'mEtWifiPwd'");
    target.mEtWifiPwd = (EditText) view;
    view = finder.findRequiredView(source, R.id.im_password_visible, "field 'mImPswVisable' and method 'onClick'");
    target.mImPswVisable = (ImageView) view;
    // Both listeners forward to the same onClick, so the activity must tell the two views apart by
    // the view it is given.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          // target is a final parameter, which lets this anonymous listener capture it.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtnSubmit' and method 'onClick'");
    target.mBtnSubmit = (Button) view;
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

  public static void reset(com.renledex.xiangshui.devices.activitys.WifiAccountActivity target) {
    // Base fields are cleared first, matching the order in inject.
    BaseActivity$$ViewInjector.reset(target);

    target.mTvCurWifi = null;
    target.mEtWifiPwd = null;
    target.mImPswVisable = null;
    // Only the fields are cleared; the click listeners set in inject stay on the views.
    target.mBtnSubmit = null;
  }
}
