/*
 * Binds LightColorEditActivity's views to its fields and routes clicks on the five color circles
 * to the activity's single onClick. reset undoes the binding, so inject must run before the
 * activity touches these fields.
 */
package com.renledex.xiangshui.control.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.control.view.SmallCircleView;

public class LightColorEditActivity$$ViewInjector {
  /**
   * The base class binds its views first. Each id is then looked up in source and cast to the
   * field's type. findRequiredView fails with the quoted description when an id is missing, so
   * every listed id must exist in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final LightColorEditActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.lightset_top_set, "field 'mStatusContainer'");
    target.mStatusContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.scv_color_1, "field 'scvColor1' and method 'onClick'");
    target.scvColor1 = (SmallCircleView) view;
    // All five circles share one handler target, and the activity's onClick tells them apart by
    // view id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_color_2, "field 'scvColor2' and method 'onClick'");
    target.scvColor2 = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_color_3, "field 'scvColor3' and method 'onClick'");
    target.scvColor3 = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_color_4, "field 'scvColor4' and method 'onClick'");
    target.scvColor4 = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_color_5, "field 'scvColor5' and method 'onClick'");
    target.scvColor5 = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The two seek bars are only bound here; the activity attaches their change listeners itself
    // in initProgress.
    view = finder.findRequiredView(source, R.id.sb_brightness_progress, "field 'mColorfulSeekbar'");
    target.mColorfulSeekbar = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.sb_brightness_progress_sub, "field 'mSubSeekbar'");
    target.mSubSeekbar = (SeekBar) view;
  }

  /**
   * Nulls exactly the fields set by inject, after the base class clears its own. After this the
   * activity holds no view references once onDestroy resets ButterKnife.
   */
  public static void reset(LightColorEditActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mStatusContainer = null;
    target.scvColor1 = null;
    target.scvColor2 = null;
    target.scvColor3 = null;
    target.scvColor4 = null;
    target.scvColor5 = null;
    target.mColorfulSeekbar = null;
    target.mSubSeekbar = null;
  }
}
