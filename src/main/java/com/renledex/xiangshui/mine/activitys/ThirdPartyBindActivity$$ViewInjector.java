/*
 * Binds ThirdPartyBindActivity's view fields to the views found in source, and clears them again.
 * inject first lets the base activity bind its own fields, then looks up each id and casts the
 * view to the field's type. reset undoes both steps in the same order.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

// Butter Knife 5 injector, written by hand in the form the processor generates.
public class ThirdPartyBindActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.ThirdPartyBindActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails when the id is missing, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.iv_third_party_icon, "field 'mIvThirdPartyIcon'");
    target.mIvThirdPartyIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_bind_user, "field 'mTvBindUser'");
    target.mTvBindUser = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_bind_warms, "field 'mTvBindWarms'");
    target.mTvBindWarms = (TextView) view;
    view = finder.findRequiredView(source, R.id.bt_opt, "field 'mBtOpt' and method 'onClick'");
    target.mBtOpt = (Button) view;
    // The button is both stored and wired: a tap is passed on to the activity's onClick together
    // with the tapped view.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_bind_title_tips, "field 'mTvBindTitleTips'");
    target.mTvBindTitleTips = (TextView) view;
  }

  public static void reset(com.renledex.xiangshui.mine.activitys.ThirdPartyBindActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    // Nulling the fields drops this object's hold on the views once the activity no longer needs
    // them.
    target.mIvThirdPartyIcon = null;
    target.mTvBindUser = null;
    target.mTvBindWarms = null;
    target.mBtOpt = null;
    target.mTvBindTitleTips = null;
  }
}
