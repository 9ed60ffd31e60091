/*
 * Binds three image views of Nox2GestureHoverActivity and sends clicks on its two option rows to
 * the activity's onClick; reset nulls those same fields. Both first run the base activity's
 * injector. The last argument of findRequiredView names the field or method being bound.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class Nox2GestureHoverActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final Nox2GestureHoverActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    target.mImMusicControl = (ImageView) finder.findRequiredView(source, R.id.gesture_control_im_music_control, "field 'mImMusicControl'");
    target.mImDisable = (ImageView) finder.findRequiredView(source, R.id.gesture_control_im_disable, "field 'mImDisable'");
    target.mIvPic = (ImageView) finder.findRequiredView(source, R.id.iv_pic, "field 'mIvPic'");
    // Both rows share one listener shape that passes the clicked view, so the activity's onClick
    // tells them apart by view id.
    view = finder.findRequiredView(source, R.id.gesture_control_rl_music_control, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.gesture_control_rl_disable, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(Nox2GestureHoverActivity target) {
    // The base fields are cleared first, then this class's own image fields, mirroring the order
    // used in inject.
    BaseActivity$$ViewInjector.reset(target);
    target.mImMusicControl = null;
    target.mImDisable = null;
    target.mIvPic = null;
  }
}
