/*
 * Connects CheckoutActivity's annotated view fields to the views in its layout, and clears them
 * again. inject runs BaseActivity's injector first and then looks up each id with
 * findRequiredView, which fails when a required view is missing. The string passed with each id
 * names the field for that error message. reset nulls the same eight fields after the base reset,
 * so the activity no longer holds these view references.
 */
package com.renledex.xiangshui.splash.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class CheckoutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CheckoutActivity target, Object source) {
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.head_iv_back, "field 'headIvBack'");
    target.headIvBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.head_tv_title, "field 'headTvTitle'");
    target.headTvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkout_code, "field 'checkoutCode'");
    target.checkoutCode = (EditText) view;
    view = finder.findRequiredView(source, R.id.checkout_recode, "field 'checkoutRecode'");
    target.checkoutRecode = (Button) view;
    view = finder.findRequiredView(source, R.id.checkout_get_code, "field 'checkoutGetCode'");
    target.checkoutGetCode = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.checkout_instruction, "field 'checkoutInstruction'");
    target.checkoutInstruction = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkout_confirm, "field 'checkoutConfirm'");
    target.checkoutConfirm = (Button) view;
    view = finder.findRequiredView(source, R.id.activity_checkout, "field 'activityCheckout'");
    target.activityCheckout = (RelativeLayout) view;
  }

  public static void reset(CheckoutActivity target) {
    com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector.reset(target);
    target.headIvBack = null;
    target.headTvTitle = null;
    target.checkoutCode = null;
    target.checkoutRecode = null;
    target.checkoutGetCode = null;
    target.checkoutInstruction = null;
    target.checkoutConfirm = null;
    target.activityCheckout = null;
  }
}
