/*
 * Binds the three report type TextViews of ReportTypeDialog and forwards their clicks to the
 * dialog's onClick. inject must run after the dialog's views exist. reset only clears the fields.
 */
package com.renledex.xiangshui.reports.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

// Butter Knife 5 injector, written by hand in the form the processor generates.
public class ReportTypeDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.reports.view.ReportTypeDialog target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the description string names the field
    // and method in that error.
    view = finder.findRequiredView(source, R.id.tv_day_report, "field 'dayReport' and method 'onClick'");
    target.dayReport = (TextView) view;
    // All three views route to the same target.onClick, which tells them apart by the view passed
    // in.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_week_report, "field 'weekReport' and method 'onClick'");
    target.weekReport = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_month_report, "field 'monthReport' and method 'onClick'");
    target.monthReport = (TextView) view;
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

  public static void reset(com.renledex.xiangshui.reports.view.ReportTypeDialog target) {
    // The fields are nulled so the dialog holds no views after reset, and inject must run again
    // before they are used.
    target.dayReport = null;
    target.weekReport = null;
    target.monthReport = null;
  }
}
