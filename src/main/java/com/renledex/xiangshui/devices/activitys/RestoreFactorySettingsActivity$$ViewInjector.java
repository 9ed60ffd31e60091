/*
 * Binds three RestoreFactorySettingsActivity views into its fields and clears them in reset. In
 * both methods the BaseActivity injector runs first for the inherited fields. A missing id makes
 * findRequiredView throw, with the quoted field name in the message.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

// Butter Knife 5 injector, written by hand in the form the processor generates.
public class RestoreFactorySettingsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.RestoreFactorySettingsActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.restore_tv_warms, "field 'mTvWarms'");
    target.mTvWarms = (TextView) view;
    view = finder.findRequiredView(source, R.id.restore_bt_reset, "field 'btRes'");
    target.btRes = (Button) view;
    // The tips field is bound from tv_restore_tips, whose id has a different prefix from the other
    // two.
    view = finder.findRequiredView(source, R.id.tv_restore_tips, "field 'mTvUnRestoreTips'");
    target.mTvUnRestoreTips = (TextView) view;
  }

  public static void reset(com.renledex.xiangshui.devices.activitys.RestoreFactorySettingsActivity target) {
    // Clears base fields first, then these three, so the views can be released with the activity.
    BaseActivity$$ViewInjector.reset(target);

    target.mTvWarms = null;
    target.btRes = null;
    target.mTvUnRestoreTips = null;
  }
}
