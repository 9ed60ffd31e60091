/*
 * Connects the fields of MattressComfortDegreeFragment to the views in its inflated layout, and
 * clears them again. inject finds each view by id through the ButterKnife finder and casts it to
 * the field's type. reset sets the same ten fields back to null. The fragment calls inject right
 * after inflating and reset in onDestroy, so no view field is read before inject or after reset.
 */
package com.renledex.xiangshui.control.fragment.mattress;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.MattressControlBar;

public class MattressComfortDegreeFragment$$ViewInjector {
  /**
   * The text passed with each id names the target field, so a missing view's error says which
   * field failed. A cast fails if the layout holds a view of another type under that id.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.control.fragment.mattress.MattressComfortDegreeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.soflt_control_bar, "field 'mSolftControlBar'");
    target.mSolftControlBar = (MattressControlBar) view;
    view = finder.findRequiredView(source, R.id.control_mattress_conatiner, "field 'rgContainer'");
    target.rgContainer = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.control_mattress_left, "field 'rbLeft'");
    target.rbLeft = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.control_mattress_right, "field 'rbRight'");
    target.rbRight = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.lightset_top_set, "field 'mTopConnectContainer'");
    target.mTopConnectContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.ll_top_bottom_line, "field 'mLineContainer'");
    target.mLineContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.view_line_left, "field 'mLineLeft'");
    target.mLineLeft = view;
    view = finder.findRequiredView(source, R.id.view_line_right, "field 'mLineRight'");
    target.mLineRight = view;
    view = finder.findRequiredView(source, R.id.tv_soft_degren, "field 'mTvSoftDegree'");
    target.mTvSoftDegree = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_tips, "field 'mTvAdjustTips'");
    target.mTvAdjustTips = (TextView) view;
  }

  /**
   * Clears exactly the fields that inject set, so the fragment no longer holds on to its views.
   */
  public static void reset(com.renledex.xiangshui.control.fragment.mattress.MattressComfortDegreeFragment target) {
    target.mSolftControlBar = null;
    target.rgContainer = null;
    target.rbLeft = null;
    target.rbRight = null;
    target.mTopConnectContainer = null;
    target.mLineContainer = null;
    target.mLineLeft = null;
    target.mLineRight = null;
    target.mTvSoftDegree = null;
    target.mTvAdjustTips = null;
  }
}
