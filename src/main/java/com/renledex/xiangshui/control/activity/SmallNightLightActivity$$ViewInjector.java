/*
 * Binds the night-light activity's view fields to layout views by id, and clears them again.
 * inject first runs the base activity's binding, then finds each required view, casts it to the
 * field's type and stores it on the target. For the schedule row it also installs a click
 * listener. reset undoes the base binding and nulls the same eight fields, so the order of the two
 * methods mirrors each other.
 */
package com.renledex.xiangshui.control.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;

@SuppressWarnings("ALL")
public class SmallNightLightActivity$$ViewInjector {

  /**
   * Each lookup is required, so a missing id fails here rather than leaving a null field. The
   * quoted description names the field in that failure, and a view of another type fails at the
   * cast.
   */
  public static void inject(ButterKnife.Finder finder, final SmallNightLightActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.small_light_switch, "field 'sbOpenSmallLight'");
    target.sbOpenSmallLight = (SlipButton) view;
    view = finder.findRequiredView(source, R.id.small_light_time, "field 'mSISmallLightTime' and method 'onClick'");
    target.mSISmallLightTime = (SettingItem) view;
    // The anonymous listener captures target, so a tap on the schedule row reaches the activity's
    // onClick, which switches on the view id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.layout_small_light, "field 'vSmallLightLayout'");
    target.vSmallLightLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.sb_color_progress, "field 'mColorfulSeekbar'");
    target.mColorfulSeekbar = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.sb_w_progress, "field 'mWSeekbar'");
    target.mWSeekbar = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.sb_brightness_progress, "field 'mBrightnessSeekBar'");
    target.mBrightnessSeekBar = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.iv_volume, "field 'ivVolume'");
    target.ivVolume = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_brightness, "field 'ivBrightness'");
    target.ivBrightness = (ImageView) view;
  }

  /**
   * Reached through ButterKnife.reset from onDestroy; nulling the fields drops the activity's
   * references to its views.
   */
  public static void reset(SmallNightLightActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.sbOpenSmallLight = null;
    target.mSISmallLightTime = null;
    target.vSmallLightLayout = null;
    target.mColorfulSeekbar = null;
    target.mWSeekbar = null;
    target.mBrightnessSeekBar = null;
    target.ivVolume = null;
    target.ivBrightness = null;
  }
}
