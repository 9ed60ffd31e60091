/*
 * Binds the detail activity's views after the parent class bindings. It looks up the device-type
 * item, the change item and the delete button by id in the source and assigns them to the target's
 * fields. Clicks on the change item and the delete button go to the target's onClick. reset clears
 * the same fields after the parent's.
 */
package com.renledex.xiangshui.devices.activitys.mattress_base;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class MattressOrBaseDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MattressOrBaseDetailActivity target, Object source) {
    // Parent bindings run first, then this class's own, so both layers are filled from the same
    // source.
    BaseActivity$$ViewInjector.inject(finder, target, source);
        target.mDeviceType = (SettingItem) finder.findRequiredView(source, R.id.device_type, "field 'mDeviceType'");
    View view;
    view = finder.findRequiredView(source, R.id.device_change, "field 'mChangeDevice' and method 'onClick'");
    target.mChangeDevice = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    // findRequiredView is given a description naming the field and method, for use when the id is
    // absent from the source.
    view = finder.findRequiredView(source, R.id.btn_device_delete, "field 'mBtnDelte' and method 'onClick'");
    target.mBtnDelte = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
  }

  public static void reset(MattressOrBaseDetailActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mDeviceType = null;
    target.mChangeDevice = null;
    target.mBtnDelte = null;
  }
}
