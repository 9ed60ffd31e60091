/*
 * Binds the edit-clock screen's seven view fields from the layout and clears them again. inject
 * first lets the base activity's injector bind its own views, then looks up each required view by
 * id and casts it into the matching field of the target. reset follows the same order: it clears
 * the base fields first, then sets each of this screen's fields to null.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class PhoneEditClockActivity$$ViewInjector {
  /**
   * Each lookup carries a text naming the field, so a missing view can be reported by field name.
   * A view of another type fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.activitys.PhoneEditClockActivity target, Object source) {
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.hour, "field 'mHour'");
    target.mHour = (com.renledex.xiangshui.common.views.replaceWheelView.WheelView) view;
    view = finder.findRequiredView(source, R.id.minute, "field 'mMin'");
    target.mMin = (com.renledex.xiangshui.common.views.replaceWheelView.WheelView) view;
    view = finder.findRequiredView(source, R.id.apm, "field 'mAPM'");
    target.mAPM = (com.renledex.xiangshui.common.views.replaceWheelView.WheelView) view;
    view = finder.findRequiredView(source, R.id.phone_edit_clock_music, "field 'mSIMusic'");
    target.mSIMusic = (com.renledex.xiangshui.common.views.SettingItem) view;
    view = finder.findRequiredView(source, R.id.phone_edit_clock_wake_up_time_range, "field 'mSITime'");
    target.mSITime = (com.renledex.xiangshui.common.views.SettingItem) view;
    view = finder.findRequiredView(source, R.id.sb_wake_up_later, "field 'mWake'");
    target.mWake = (com.renledex.xiangshui.common.views.SlipButton) view;
    view = finder.findRequiredView(source, R.id.sb_wake_up_smart_awake, "field 'mSmartWakeUp'");
    target.mSmartWakeUp = (com.renledex.xiangshui.common.views.SlipButton) view;
  }

  /**
   * Nulling the fields drops the activity's references to its views once they are no longer bound.
   */
  public static void reset(com.renledex.xiangshui.scenes.activitys.PhoneEditClockActivity target) {
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.reset(target);
    target.mHour = null;
    target.mMin = null;
    target.mAPM = null;
    target.mSIMusic = null;
    target.mSITime = null;
    target.mWake = null;
    target.mSmartWakeUp = null;
  }
}
