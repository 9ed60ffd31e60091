/*
 * Binds SynDataActivity's views. The base injector runs first for the fields SynDataActivity
 * inherits. Each view id is then looked up and cast to its field's type, and the retry and next
 * buttons both forward their clicks to the activity's onClick. reset() clears the same fields,
 * again after the base reset.
 */
package com.renledex.xiangshui.common.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.scenes.view.CircleProgressView;

// Butter Knife 5 injector, written by hand in the form the processor generates.
public class SynDataActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.common.activitys.SynDataActivity target, Object source) {
    // Inherited bindings come first, so a failure there stops injection before any of these fields
    // is set.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView throws when the id is missing from source, and the quoted text names the
    // field in that error. If the layout holds a view of another type, the cast that follows
    // throws.
    view = finder.findRequiredView(source, R.id.activity_syn_data, "field 'activitySynData'");
    target.activitySynData = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.web_net_no_use, "field 'synDataFaile'");
    target.synDataFaile = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.syn_data_success, "field 'synDataSuccess'");
    target.synDataSuccess = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.syn_data_tv_error, "field 'synDataTvError'");
    target.synDataTvError = (TextView) view;
    view = finder.findRequiredView(source, R.id.syn_data_tips, "field 'synDataTips'");
    target.synDataTips = (TextView) view;
    view = finder.findRequiredView(source, R.id.syn_data_iv_error, "field 'synDataIvError'");
    target.synDataIvError = (ImageView) view;
    view = finder.findRequiredView(source, R.id.syn_data_circle, "field 'synDataCircle'");
    target.synDataCircle = (CircleProgressView) view;
    // The two buttons are not kept in fields; both call the same onClick, which receives the
    // tapped view as p0.
    view = finder.findRequiredView(source, R.id.syn_data_bt_retry, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.syn_data_next, "method 'onClick'");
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

  /**
   * Clears only the view fields; the click listeners stay set on the views.
   */
  public static void reset(com.renledex.xiangshui.common.activitys.SynDataActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.activitySynData = null;
    target.synDataFaile = null;
    target.synDataSuccess = null;
    target.synDataTvError = null;
    target.synDataTips = null;
    target.synDataIvError = null;
    target.synDataCircle = null;
  }
}
