/*
 * Binds the activity's list, empty-state and add-button views by resource id after the base
 * activity binds its own views, and clears those same fields on reset so the activity no longer
 * holds view references.
 */
package com.renledex.xiangshui.control.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuListView;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

/**
 * 注入类
 */
public class AromaLightTimingOpenActivity$$ViewInjector {
    /**
     * Each lookup uses findRequiredView, which fails with the quoted field description when the
     * inflated layout has no view with that id, so every id here must exist in the activity's
     * layout.
     */
    public static void inject(ButterKnife.Finder finder, final AromaLightTimingOpenActivity target, Object source) {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        target.mAromaTimingList = (SwipeMenuListView) finder.findRequiredView(source, R.id.aroma_timing_list, "field 'mAromaTimingList'");
        target.mNoNetPic = (ImageView) finder.findRequiredView(source, R.id.no_net_pic, "field 'mNoNetPic'");
        target.mNoNetTv = (TextView) finder.findRequiredView(source, R.id.no_net_tv, "field 'mNoNetTv'");
        target.mNoAromaTiming = (RelativeLayout) finder.findRequiredView(source, R.id.no_aroma_timing, "field 'mNoAromaTiming'");
        target.mBtnGo2Add = (Button) finder.findRequiredView(source, R.id.btn_add_clock_null, "field 'mBtnGo2Add'");
    }

    /**
     * Calls the base reset first, mirroring inject, then nulls only the fields this class bound.
     */
    public static void reset(AromaLightTimingOpenActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.mAromaTimingList = null;
        target.mNoNetPic = null;
        target.mNoNetTv = null;
        target.mNoAromaTiming = null;
        target.mBtnGo2Add = null;
    }
}
