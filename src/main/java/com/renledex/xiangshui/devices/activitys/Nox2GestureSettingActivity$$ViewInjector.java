/*
 * Binds the gesture settings screen's views. inject first runs the base class injector for the
 * shared fields, then looks up the two required SettingItem views, stores them on the target and
 * forwards both rows' clicks to the target's single onClick. reset undoes the base binding and
 * nulls both fields, so the order of base call and own fields mirrors inject.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

// Butter Knife 5 injector, written by hand in the form the processor generates.
public class Nox2GestureSettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.Nox2GestureSettingActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description when the id is missing from the inflated
    // layout, so both ids must stay in the gesture control layout.
    view = finder.findRequiredView(source, R.id.gesture_control_si_wake_hand, "field 'mSiWakeHand' and method 'onClick'");
    target.mSiWakeHand = (SettingItem) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.gesture_control_si_float_stop, "field 'mSiFloatStop' and method 'onClick'");
    target.mSiFloatStop = (SettingItem) view;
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

  public static void reset(com.renledex.xiangshui.devices.activitys.Nox2GestureSettingActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.mSiWakeHand = null;
    target.mSiFloatStop = null;
  }
}
