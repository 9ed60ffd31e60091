/*
 * Binds the fields of a SettingActivity to views found in source through a ButterKnife.Finder, and
 * routes clicks on five of those views to the activity's onClick. inject runs the base class
 * binder first, then looks up each view by id, casts it to its field's type and, where needed,
 * attaches a listener that forwards the clicked view. reset clears the nine bound fields after the
 * base reset, so it must follow an inject on the same target.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;

public class SettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SettingActivity target, Object source) {
    // The inherited fields are bound before this class's own fields, so every base view is in
    // place when the subclass fields are set.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails when the id is absent; the quoted text names the field and method
    // that needed it, for the error message.
    view = finder.findRequiredView(source, R.id.setting_item_clear_cache, "field 'mSiClearCache' and method 'onClick'");
    target.mSiClearCache = (SettingItem) view;
    // Each forwarding listener passes the clicked view on, so the activity's single onClick tells
    // the rows apart by view id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.mSbActivityFront = (SlipButton) finder.findRequiredView(source, R.id.setting_item_sb_activity_front, "field 'mSbActivityFront'");
    target.mRbUnitC = (RadioButton) finder.findRequiredView(source, R.id.setting_rb_unit_c, "field 'mRbUnitC'");
    target.mRbUnitF = (RadioButton) finder.findRequiredView(source, R.id.setting_rb_unit_f, "field 'mRbUnitF'");
    target.mTemContainer = (RelativeLayout) finder.findRequiredView(source, R.id.rl_tem_container, "field 'mTemContainer'");
    target.mRgUnit = (RadioGroup) finder.findRequiredView(source, R.id.setting_rg_unit, "field 'mRgUnit'");
    view = finder.findRequiredView(source, R.id.about_item_update, "field 'mSiUpdate' and method 'onClick'");
    target.mSiUpdate = (SettingItem) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.tv_app_version = (TextView) finder.findRequiredView(source, R.id.about_tv_app_version, "field 'tv_app_version'");
    view = finder.findRequiredView(source, R.id.about_item_terms, "field 'mSiUserTerms' and method 'onClick'");
    target.mSiUserTerms = (SettingItem) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The account and activity-front rows have listeners but no fields, so reset has nothing to
    // clear for them.
    finder.findRequiredView(source, R.id.setting_item_account, "method 'onClick'").setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    finder.findRequiredView(source, R.id.setting_item_activity_front, "method 'onClick'").setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(SettingActivity target) {
    // Only fields are cleared; the click listeners stay attached to their views.
    BaseActivity$$ViewInjector.reset(target);
    target.mSiClearCache = null;
    target.mSbActivityFront = null;
    target.mRbUnitC = null;
    target.mRbUnitF = null;
    target.mTemContainer = null;
    target.mRgUnit = null;
    target.mSiUpdate = null;
    target.tv_app_version = null;
    target.mSiUserTerms = null;
  }
}
