/*
 * Binds and unbinds the view fields of SleepAromaLightFragment. inject looks up each of the eight
 * views by resource id through the ButterKnife finder and casts it to the field's widget type.
 * reset sets the same eight fields back to null. inject must run after the layout is inflated and
 * before the fragment touches these fields.
 */
package com.renledex.xiangshui.control.fragment.aroma;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class SleepAromaLightFragment$$ViewInjector
{
    /**
     * Each cast must match the widget type in the layout. The text naming the field is what
     * findRequiredView reports when the id is not in source.
     */
    public static void inject(ButterKnife.Finder finder, SleepAromaLightFragment target, Object source) {
        target.mFlContainerAroma = (FrameLayout)finder.findRequiredView(source, R.id.fl_container_aroma, "field 'mFlContainerAroma'");
        target.mAromaLightSleepHelp = (RadioButton)finder.findRequiredView(source, R.id.aroma_light_sleep_help, "field 'mAromaLightSleepHelp'");
        target.mAromaLightAtmosphere = (RadioButton)finder.findRequiredView(source, R.id.aroma_light_atmosphere, "field 'mAromaLightAtmosphere'");
        target.mAromaRgMenus = (RadioGroup)finder.findRequiredView(source, R.id.aroma_rg_menus, "field 'mAromaRgMenus'");
        target.switchContainer = (RelativeLayout)finder.findRequiredView(source, R.id.rl_switch, "field 'switchContainer'");
        target.ivSwither = (ImageView)finder.findRequiredView(source, R.id.iv_switch, "field 'ivSwither'");
        target.tvTitle = (TextView)finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.mStatusContainer = (FrameLayout)finder.findRequiredView(source, R.id.lightset_top_set, "field 'mStatusContainer'");
    }

    /**
     * Reached through ButterKnife.reset in the fragment's onDestroyView, so no destroyed views
     * stay referenced.
     */
    public static void reset(SleepAromaLightFragment target) {
        target.mFlContainerAroma = null;
        target.mAromaLightSleepHelp = null;
        target.mAromaLightAtmosphere = null;
        target.mAromaRgMenus = null;
        target.switchContainer = null;
        target.ivSwither = null;
        target.tvTitle = null;
        target.mStatusContainer = null;
    }
}
