/*
 * Binds the about screen's four view fields from the given source by resource id, after first
 * running the base activity's bindings. It attaches click listeners to three of them, and all
 * three route to the activity's one onClick, which tells them apart by view id. reset undoes this
 * by nulling the same four fields after the base reset.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class AboutActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.AboutActivity target, Object source) {
    // Base bindings run first so the fields BaseActivity declares are set before this subclass's
    // own.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // The quoted text is only used in the error raised when the id is not found in the source.
    view = finder.findRequiredView(source, R.id.about_tv_app_version, "field 'tv_app_version'");
    target.tv_app_version = (TextView) view;
    view = finder.findRequiredView(source, R.id.about_item_update, "field 'item_update' and method 'onClick'");
    target.item_update = (SettingItem) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.clear_data, "field 'mBtnClearData' and method 'onClick'");
    target.mBtnClearData = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.about_item_terms, "field 'mSiUserTerms' and method 'onClick'");
    target.mSiUserTerms = (SettingItem) view;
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

  public static void reset(com.renledex.xiangshui.mine.activitys.AboutActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.tv_app_version = null;
    target.item_update = null;
    target.mBtnClearData = null;
    target.mSiUserTerms = null;
  }
}
