/*
 * Binds GuideActivity's welcome text and its two buttons by id, after the BaseActivity injector
 * has bound the inherited fields. reset clears the base fields and then these three.
 */
package com.renledex.xiangshui.splash.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

// Butter Knife 5 injector, written by hand in the form the processor generates.
public class GuideActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.splash.activities.GuideActivity target, Object source) {
    // Base bindings run first, so inherited fields are set before the subclass's own fields,
    // following the class hierarchy.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tv_welcome, "field 'tvWelcome'");
    target.tvWelcome = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_ignor, "field 'btIgnor'");
    target.btIgnor = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_add, "field 'btAdd'");
    target.btAdd = (Button) view;
  }

  public static void reset(com.renledex.xiangshui.splash.activities.GuideActivity target) {
    // Mirrors inject: the base fields are cleared too, so a reset target keeps no view references.
    BaseActivity$$ViewInjector.reset(target);

    target.tvWelcome = null;
    target.btIgnor = null;
    target.btAdd = null;
  }
}
