/*
 * Binds TestActivity's views: the base class's header first, then the list and the button, each
 * looked up in the source as a required view and cast to its field's type; reset clears the same
 * fields in the same order.
 */
package com.renledex.xiangshui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class TestActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.TestActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // The description string names the field in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.test_lv, "field 'lv_devices'");
    target.lv_devices = (ListView) view;
    view = finder.findRequiredView(source, R.id.test_hello, "field 'btn_hello'");
    target.btn_hello = (Button) view;
  }

  public static void reset(com.renledex.xiangshui.TestActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.lv_devices = null;
    target.btn_hello = null;
  }
}
