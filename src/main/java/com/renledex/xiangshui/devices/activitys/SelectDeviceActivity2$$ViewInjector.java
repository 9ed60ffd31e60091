/*
 * Binds the three views of SelectDeviceActivity2 to its fields after BaseActivity$$ViewInjector
 * has bound the base class's views, and on reset clears them in the same base-then-subclass order.
 */
package com.renledex.xiangshui.devices.activitys;

import android.widget.Button;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.devices.views.ListViewInScrollview;

public class SelectDeviceActivity2$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.SelectDeviceActivity2 target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    // Each lookup is required by id, and the quoted text names the target field so a missing view
    // can be reported against it.
    target.mListView = (ListViewInScrollview) finder.findRequiredView(source, R.id.lv_devices, "field 'mListView'");
    target.mNoNetLayout = finder.findRequiredView(source, R.id.layout_no_netWork, "field 'mNoNetLayout'");
    target.mBtRetry = (Button) finder.findRequiredView(source, R.id.album_detail_bt_retry, "field 'mBtRetry'");
  }

  public static void reset(com.renledex.xiangshui.devices.activitys.SelectDeviceActivity2 target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mListView = null;
    target.mNoNetLayout = null;
    target.mBtRetry = null;
  }
}
