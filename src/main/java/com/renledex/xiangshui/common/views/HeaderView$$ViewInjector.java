/*
 * Binds HeaderView's four header widgets into its fields by resource id, and reset clears them
 * again. inject must run before the fields are used. reset nulls the fields so the views are not
 * held after the header is released.
 */
package com.renledex.xiangshui.common.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

// Butter Knife 5 injector, written by hand in the form the processor generates.
public class HeaderView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.common.views.HeaderView target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is absent from source,
    // so every one of these ids must exist in the header layout.
    view = finder.findRequiredView(source, R.id.header_tv_left, "field 'tv_left'");
    target.tv_left = (TextView) view;
    view = finder.findRequiredView(source, R.id.header_im_right, "field 'im_right'");
    target.im_right = (ImageView) view;
    view = finder.findRequiredView(source, R.id.header_tv_right, "field 'tv_right'");
    target.tv_right = (TextView) view;
    view = finder.findRequiredView(source, R.id.header_tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
  }

  public static void reset(com.renledex.xiangshui.common.views.HeaderView target) {
    target.tv_left = null;
    target.im_right = null;
    target.tv_right = null;
    target.tv_title = null;
  }
}
