/*
 * Binds three RestoreFactorySettings2Activity views by id into its fields, and reset sets those
 * fields back to null. inject first runs the BaseActivity injector, so inherited fields are bound
 * too. findRequiredView throws, naming the quoted field, when an id is missing from the inflated
 * layout.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

// Butter Knife 5 injector, written by hand in the form the processor generates.
public class RestoreFactorySettings2Activity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.RestoreFactorySettings2Activity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // The quoted text is used only in the error message when the view is missing.
    view = finder.findRequiredView(source, R.id.res_pic, "field 'resPic'");
    target.resPic = (ImageView) view;
    view = finder.findRequiredView(source, R.id.restore_bt_reset_next, "field 'btNext'");
    target.btNext = (Button) view;
    view = finder.findRequiredView(source, R.id.restore_tv_warms, "field 'restoreTvWarms'");
    target.restoreTvWarms = (TextView) view;
  }

  public static void reset(com.renledex.xiangshui.devices.activitys.RestoreFactorySettings2Activity target) {
    // reset mirrors inject: base fields first, then this class's three fields, so the activity no
    // longer holds those views.
    BaseActivity$$ViewInjector.reset(target);

    target.resPic = null;
    target.btNext = null;
    target.restoreTvWarms = null;
  }
}
