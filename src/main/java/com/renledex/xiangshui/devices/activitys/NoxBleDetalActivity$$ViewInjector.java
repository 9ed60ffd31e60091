/*
 * Binds the detail activity's views. `inject` first runs the base activity's binding. It then
 * looks up each required view by id and casts it into the matching activity field. For clickable
 * rows it installs a listener that sends every click to the activity's single `onClick`. `reset`
 * clears the same fields after the base reset, so the activity stops holding view references after
 * teardown.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class NoxBleDetalActivity$$ViewInjector {
  /**
   * The base bindings run first, so inherited views are ready before this class's own.
   * `findRequiredView` throws when an id is missing from the inflated layout. The description
   * string passed with each id names the field or method in that error message.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.NoxBleDetalActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    // `view` is reused for every lookup that also needs a listener. Lookups that only fill a field
    // cast the result directly instead.
    View view;
    view = finder.findRequiredView(source, R.id.nox_setting2_si_fireware_ver, "field 'mSiFirewareVer' and method 'onClick'");
    target.mSiFirewareVer = (SettingItem) view;
    // Each anonymous listener only delegates to `target.onClick`. Which action runs is decided by
    // the view-id switch in the activity, so a new clickable row needs both a listener here and a
    // case there.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The device-id row is bound as a field only and gets no click listener.
    target.mSiDeviceId = (SettingItem) finder.findRequiredView(source, R.id.nox_setting2_si_device_id, "field 'mSiDeviceId'");
    view = finder.findRequiredView(source, R.id.nox_setting2_si_alarm, "field 'mSiAlarm' and method 'onClick'");
    target.mSiAlarm = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting2_si_changewifi, "field 'mSiChangeWifi' and method 'onClick'");
    // The Wi-Fi change row is cast to `RelativeLayout` to match its field type. A layout element
    // of another type would fail this cast at bind time.
    target.mSiChangeWifi = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting2_si_wireless_auto, "field 'mWirelessAuto' and method 'onClick'");
    target.mWirelessAuto = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting2_si_restore_factory, "field 'mRestoreFactory' and method 'onClick'");
    target.mRestoreFactory = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The MAC address row is display-only: it gets a field but no listener.
    target.mMacID = (SettingItem) finder.findRequiredView(source, R.id.nox_setting2_si_mac_address, "field 'mMacID'");
    view = finder.findRequiredView(source, R.id.sa_last_time, "field 'mSaLastTime' and method 'onClick'");
    target.mSaLastTime = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sa_timing_open, "field 'mSaTimingOpen' and method 'onClick'");
    target.mSaTimingOpen = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting_si_smalllight, "field 'mSiSmallLight' and method 'onClick'");
    target.mSiSmallLight = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting_si_gesture_control, "field 'mSiGestureControl' and method 'onClick'");
    target.mSiGestureControl = (SettingItem) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_setting2_tv_delete, "field 'mTvDelete' and method 'onClick'");
    target.mTvDelete = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // `mTvWifi` is a plain label that shows the Wi-Fi name. `onResume` fills it in.
    target.mTvWifi = (TextView) finder.findRequiredView(source, R.id.tv_wifi, "field 'mTvWifi'");
    // The questions row and the log-sync row have click handlers but no field. Nothing is assigned
    // for them, and `reset` has nothing to clear.
    view = finder.findRequiredView(source, R.id.nox_setting2_si_questions, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.nox_sync_log, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears the thirteen fields that `inject` assigned, after running the base reset. Listeners
   * stay attached to the views; only the activity's references are dropped.
   */
  public static void reset(com.renledex.xiangshui.devices.activitys.NoxBleDetalActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mSiFirewareVer = null;
    target.mSiDeviceId = null;
    target.mSiAlarm = null;
    target.mSiChangeWifi = null;
    target.mWirelessAuto = null;
    target.mRestoreFactory = null;
    target.mMacID = null;
    target.mSaLastTime = null;
    target.mSaTimingOpen = null;
    target.mSiSmallLight = null;
    target.mSiGestureControl = null;
    target.mTvDelete = null;
    target.mTvWifi = null;
  }
}
