/*
 * Binds the sleep reminder screen's views from the layout onto the activity's fields, after the
 * base activity's own bindings, and sends clicks on the switch to the activity's onClick. reset
 * undoes the same bindings by clearing those fields, parent fields first.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;

public class SleepRemindActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.SleepRemindActivity target, Object source) {
    View view;
    BaseActivity$$ViewInjector.inject(finder, target, source);
    // findRequiredView fails when the id is absent from the layout, and the text names the field
    // and method so the error points at this binding.
    view = finder.findRequiredView(source, R.id.sleep_remind_sb_switch, "field 'sb_switch' and method 'onClick'");
    target.sb_switch = (SlipButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    target.wv_hour = (WheelView) finder.findRequiredView(source, R.id.sleep_remind_sb_wv_hour, "field 'wv_hour'");
    target.wv_min = (WheelView) finder.findRequiredView(source, R.id.sleep_remind_sb_wv_min, "field 'wv_min'");
    target.wv_am = (WheelView) finder.findRequiredView(source, R.id.sleep_remind_sb_wv_am, "field 'wv_am'");
    target.rl_wheels = (RelativeLayout) finder.findRequiredView(source, R.id.sleep_remind_rl_wheel, "field 'rl_wheels'");
    target.tvSleepTips = (TextView) finder.findRequiredView(source, R.id.textView9, "field 'tvSleepTips'");
  }

  public static void reset(com.renledex.xiangshui.mine.activitys.SleepRemindActivity target) {
    // Mirrors inject in the same order, so every field inject set is cleared here.
    BaseActivity$$ViewInjector.reset(target);
    target.sb_switch = null;
    target.wv_hour = null;
    target.wv_min = null;
    target.wv_am = null;
    target.rl_wheels = null;
    target.tvSleepTips = null;
  }
}
