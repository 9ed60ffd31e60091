/*
 * Binds ClockListActivity's four injected view fields from the inflated layout and clears them
 * again. inject lets the base activity's injector bind its own views first. It then looks up each
 * id as a required view, so a missing id fails at once instead of leaving a field null. reset
 * clears the base fields, then these four.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.MedicaSwipMenuListView;

public class ClockListActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.activitys.ClockListActivity target, Object source) {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.clock_list_head_view, "field 'mHeadView'");
        // Each cast follows the field's declared type, so a layout view of another class throws
        // ClassCastException here.
        target.mHeadView = (HeaderView) view;
        view = finder.findRequiredView(source, R.id.clock_list_lv, "field 'mList'");
        target.mList = (MedicaSwipMenuListView) view;
        view = finder.findRequiredView(source, R.id.btn_add_clock_null, "field 'mNullBtnAddClock'");
        target.mNullBtnAddClock = (Button) view;
        view = finder.findRequiredView(source, R.id.no_alarm, "field 'rlNoAlarm'");
        target.rlNoAlarm = (RelativeLayout) view;
    }

    /**
     * Runs in the same order as inject, base injector first, so the subclass fields are nulled
     * after the base ones.
     */
    public static void reset(com.renledex.xiangshui.scenes.activitys.ClockListActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.mHeadView = null;
        target.mList = null;
        target.mNullBtnAddClock = null;
        target.rlNoAlarm = null;
    }
}
