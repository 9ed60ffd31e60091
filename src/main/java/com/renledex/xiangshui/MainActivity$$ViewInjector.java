/*
 * Binds MainActivity's tab RadioGroup and its three RadioButtons to the activity's fields, and
 * clears them again. inject binds the BaseActivity views first and then looks up each id in
 * source, failing with the quoted field name if that id is missing. reset clears the parent's
 * fields and then these four.
 */
package com.renledex.xiangshui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

public class MainActivity$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {

        BaseActivity$$ViewInjector.inject(finder, target, source);

        target.rg_menus = (RadioGroup) finder.findRequiredView(source, R.id.main_rg_menus, "field 'rg_menus'");
        target.rbScene = (RadioButton) finder.findRequiredView(source, R.id.main_menu_dt_scene, "field 'rbScene'");
        target.rbControl = (RadioButton) finder.findRequiredView(source, R.id.main_menu_dt_control, "field 'rbControl'");
        target.rbMine = (RadioButton) finder.findRequiredView(source, R.id.main_menu_dt_mine, "field 'rbMine'");

    }

    public static void reset(MainActivity target) {
        BaseActivity$$ViewInjector.reset(target);


        target.rg_menus = null;
        target.rbScene = null;
        target.rbControl = null;
        target.rbMine = null;
    }

}
