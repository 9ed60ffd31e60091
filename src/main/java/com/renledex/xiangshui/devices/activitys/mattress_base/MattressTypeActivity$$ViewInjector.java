/*
 * Binds the mattress size screen's seven SettingItem views into MattressTypeActivity, routes their
 * taps to its onClick, and clears those fields again on reset. inject first runs the BaseActivity
 * binder so inherited views are bound too. It then looks each id up, casts the view into its field
 * and attaches a click listener. reset undoes the parent binding and nulls the seven fields.
 */
package com.renledex.xiangshui.devices.activitys.mattress_base;

import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class MattressTypeActivity$$ViewInjector {
  /**
   * The target is final so the anonymous listeners can call back into it; source is the object
   * whose views are searched, and finder decides how that lookup is done.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.mattress_base.MattressTypeActivity target, Object source) {
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted text
    // names the field and method for that error. The cast needs the layout to use a SettingItem
    // for this id.
    view = finder.findRequiredView(source, R.id.mattress_single_01, "field 'mSiSingle01' and method 'onClick'");
    target.mSiSingle01 = (com.renledex.xiangshui.common.views.SettingItem) view;
    // All seven listeners forward to the same onClick, which tells the buttons apart by view id.
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View clicked
      ) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mattress_single_02, "field 'mSiSingle02' and method 'onClick'");
    target.mSiSingle02 = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View clicked
      ) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mattress_standard, "field 'mSiStandard' and method 'onClick'");
    target.mSiStandard = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View clicked
      ) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mattress_cp_01, "field 'mSiCp01' and method 'onClick'");
    target.mSiCp01 = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View clicked
      ) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mattress_cp_02, "field 'mSiCp02' and method 'onClick'");
    target.mSiCp02 = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View clicked
      ) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mattress_cp_03, "field 'mSiCp03' and method 'onClick'");
    target.mSiCp03 = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View clicked
      ) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mattress_cp_04, "field 'mSiCp04' and method 'onClick'");
    target.mSiCp04 = (com.renledex.xiangshui.common.views.SettingItem) view;
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(
        android.view.View clicked
      ) {
        target.onClick(clicked);
      }
    });
  }
  public static void reset(com.renledex.xiangshui.devices.activitys.mattress_base.MattressTypeActivity target) {
    // Clears the parent's bindings first, then drops the seven view references so the activity no
    // longer holds them after teardown.
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.reset(target);
    target.mSiSingle01 = null;
    target.mSiSingle02 = null;
    target.mSiStandard = null;
    target.mSiCp01 = null;
    target.mSiCp02 = null;
    target.mSiCp03 = null;
    target.mSiCp04 = null;
  }
}
