/*
 * Binds ReportFragment's view fields to views looked up by id in a source object, and sends clicks
 * on the title, sync, calendar, previous and next views to the fragment's one onClick(View), which
 * switches on the view id. ReportFragment calls ButterKnife.inject in onCreateView and
 * ButterKnife.reset in onDestroyView, which reach inject and reset here. After reset the fragment
 * holds no view references.
 */
package com.renledex.xiangshui.reports.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.CustomViewPager;

public class ReportFragment$$ViewInjector {
  /**
   * Every lookup is required: the third argument names the bound field and method, and is used in
   * the error message if the layout lacks that id. Each clickable view gets its own listener, but
   * all of them call target.onClick.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.reports.fragments.ReportFragment target, Object source) {
    View view;
    target.headerView = (RelativeLayout) finder.findRequiredView(source, R.id.header, "field 'headerView'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onClick'");
    target.tvTitle = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_sys_data, "field 'ivSysData' and method 'onClick'");
    target.ivSysData = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_calendar, "field 'ivCalendar' and method 'onClick'");
    target.ivCalendar = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_pre, "field 'ivPre' and method 'onClick'");
    target.ivPre = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The date label is bound without a click listener; only its text is set by setReportDate.
    target.tvDate = (TextView) finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.iv_next, "field 'ivNext' and method 'onClick'");
    target.ivNext = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    target.viewPager = (CustomViewPager) finder.findRequiredView(source, R.id.viewpage, "field 'viewPager'");
  }

  /**
   * Nulls the same eight fields that inject sets. This is why ReportFragment's result handler
   * checks viewPager for null before touching the views.
   */
  public static void reset(com.renledex.xiangshui.reports.fragments.ReportFragment target) {
    target.headerView = null;
    target.tvTitle = null;
    target.ivSysData = null;
    target.ivCalendar = null;
    target.ivPre = null;
    target.tvDate = null;
    target.ivNext = null;
    target.viewPager = null;
  }
}
