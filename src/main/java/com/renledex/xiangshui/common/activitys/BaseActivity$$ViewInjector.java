/*
 * Binds the optional header of any BaseActivity from the source, leaving it null when the layout
 * has no such view; reset clears it again.
 */
package com.renledex.xiangshui.common.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.HeaderView;

public class BaseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.common.activitys.BaseActivity target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.header);
    target.mHeaderView = (HeaderView) view;
  }

  public static void reset(com.renledex.xiangshui.common.activitys.BaseActivity target) {
    target.mHeaderView = null;
  }
}
