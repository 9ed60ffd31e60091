/*
 * Binds the add-device screen's views. inject runs the parent screen's binding first. It then
 * looks up the picture, both buttons and the tips text, and sends clicks on either button to the
 * screen's single onClick. reset runs the parent's reset and then clears the same four fields, so
 * nothing keeps a view after the screen is torn down.
 */
package com.renledex.xiangshui.devices.activitys.mattress_base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class AddMattressOrBase$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.mattress_base.AddMattressOrBase target, Object source) {
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.inject(finder, target, source);
    // The description string is used only in the error raised when the id is missing from the
    // layout.
    target.resPic = (ImageView) finder.findRequiredView(source, R.id.iv_pic, "field 'resPic'");
    View view;
    view = finder.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'onClick'");
    target.btnLeft = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_right, "field 'btnRight' and method 'onClick'");
    target.btnRight = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    target.tvTips = (TextView) finder.findRequiredView(source, R.id.tv_tips, "field 'tvTips'");
  }

  public static void reset(com.renledex.xiangshui.devices.activitys.mattress_base.AddMattressOrBase target) {
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.reset(target);
    target.resPic = null;
    target.btnLeft = null;
    target.btnRight = null;
    target.tvTips = null;
  }
}
