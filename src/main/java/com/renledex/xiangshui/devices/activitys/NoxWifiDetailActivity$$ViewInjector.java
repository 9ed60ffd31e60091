/*
 * Binds the views of the Nox Wi-Fi detail screen to the activity's fields and sends their clicks
 * to its single onClick method, after first letting the base activity's injector bind the
 * inherited views. inject looks up each id through the given Finder, casts the view into the
 * matching field, and for clickable ids attaches a listener that forwards the clicked view. reset
 * runs the base reset and then sets the same eight fields to null so the activity stops holding
 * its views.
 */
package com.renledex.xiangshui.devices.activitys;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class NoxWifiDetailActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.devices.activitys.NoxWifiDetailActivity target, Object source) {
        // The base injector runs first so inherited fields are set before this screen's own views;
        // reset keeps the same order.
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        // A required lookup: if the layout lacks this id, ButterKnife raises an error whose
        // message includes this description, so the string only serves that message and should
        // name the real field and method.
        view = finder.findRequiredView(source, R.id.nox_setting_si_fireware_ver, "field 'mSiFirewareVer' and method 'onClick'");
        target.mSiFirewareVer = (SettingItem) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        // Every listener forwards to the same onClick, which tells the items apart
                        // by view id, so a new clickable id also needs a case there.
                        target.onClick(p0);
                    }
                });
        // Display-only items get a field but no listener.
        target.nox_setting_si_mac_address = (SettingItem) finder.findRequiredView(source, R.id.nox_setting_si_mac_address, "field 'nox_setting_si_mac_address'");
        target.mSiDeviceId = (SettingItem) finder.findRequiredView(source, R.id.nox_setting_si_device_id, "field 'mSiDeviceId'");
        view = finder.findRequiredView(source, R.id.nox_setting_si_clock_sleep, "field 'mSiClockSleep' and method 'onClick'");
        target.mSiClockSleep = (SettingItem) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.nox_setting_si_smalllight, "field 'mSiSmallLight' and method 'onClick'");
        target.mSiSmallLight = (SettingItem) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.nox_setting_switch_wifi, "field 'mSwitchWifi' and method 'onClick'");
        target.mSwitchWifi = (RelativeLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.nox_setting_tv_delete, "field 'mTvDelete' and method 'onClick'");
        target.mTvDelete = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        target.mTvWifi = (TextView) finder.findRequiredView(source, R.id.tv_wifi, "field 'mTvWifi'");
        // The questions item is bound only for its click, so it has no field and reset has nothing
        // to clear for it.
        view = finder.findRequiredView(source, R.id.nox_setting_si_questions, "method 'onClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
    }

    /**
     * After this runs, the view fields read null, so code that touches them must not run once the
     * activity's views are released.
     */
    public static void reset(com.renledex.xiangshui.devices.activitys.NoxWifiDetailActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.mSiFirewareVer = null;
        target.nox_setting_si_mac_address = null;
        target.mSiDeviceId = null;
        target.mSiClockSleep = null;
        target.mSiSmallLight = null;
        target.mSwitchWifi = null;
        target.mTvDelete = null;
        target.mTvWifi = null;
    }
}
