/*
 * Binds NoxFragment's annotated view fields to the views of its inflated layout, and clears them
 * again. ButterKnife.inject in NoxFragment.onCreateView leads to inject, and ButterKnife.reset in
 * onDestroyView leads to reset. The fields therefore hold views only between those two calls.
 */
package com.renledex.xiangshui.control.fragment.nox;

import android.support.v7.widget.CardView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class NoxFragment$$ViewInjector {
  /**
   * Each lookup searches source for the id and casts the view to the field's type. The string
   * names the field in the error ButterKnife reports when a required view is missing. The fields
   * are package-private so that this class can assign them directly.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.control.fragment.nox.NoxFragment target, Object source) {
    target.mNoxChangeContainer = (FrameLayout) finder.findRequiredView(source, R.id.nox_setting_rl_container, "field 'mNoxChangeContainer'");
    target.mRgroup = (RadioGroup) finder.findRequiredView(source, R.id.devices_center_rg_menus, "field 'mRgroup'");
    target.rbSleepHelper = (RadioButton) finder.findRequiredView(source, R.id.rb_sleephelp, "field 'rbSleepHelper'");
    target.rbWhite = (RadioButton) finder.findRequiredView(source, R.id.devices_center_white_light, "field 'rbWhite'");
    target.rbColorful = (RadioButton) finder.findRequiredView(source, R.id.devices_center_colorful, "field 'rbColorful'");
    target.rbStreamer = (RadioButton) finder.findRequiredView(source, R.id.devices_center_streamer, "field 'rbStreamer'");
    target.switchContainer = (RelativeLayout) finder.findRequiredView(source, R.id.rl_switch, "field 'switchContainer'");
    target.ivSwither = (ImageView) finder.findRequiredView(source, R.id.iv_switch, "field 'ivSwither'");
    target.tvTitle = (TextView) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.ivVolume = (ImageView) finder.findRequiredView(source, R.id.iv_volume, "field 'ivVolume'");
    target.ivBrightness = (ImageView) finder.findRequiredView(source, R.id.iv_brightness, "field 'ivBrightness'");
    target.mSb = (SeekBar) finder.findRequiredView(source, R.id.sb_brightness_progress, "field 'mSb'");
    target.mStatusContainer = (FrameLayout) finder.findRequiredView(source, R.id.lightset_top_set, "field 'mStatusContainer'");
    target.mBrightContainer = (LinearLayout) finder.findRequiredView(source, R.id.lightset_ll_brightness_container, "field 'mBrightContainer'");
    target.mWhiteSwitchContainer = (RelativeLayout) finder.findRequiredView(source, R.id.rl_head, "field 'mWhiteSwitchContainer'");
    target.cardView = (CardView) finder.findRequiredView(source, R.id.cardView, "field 'cardView'");
  }

  /**
   * Nulls all sixteen fields that inject sets. NoxFragment code that runs after this, such as
   * device callbacks, must check isAdded or null before it touches a view.
   */
  public static void reset(com.renledex.xiangshui.control.fragment.nox.NoxFragment target) {
    target.mNoxChangeContainer = null;
    target.mRgroup = null;
    target.rbSleepHelper = null;
    target.rbWhite = null;
    target.rbColorful = null;
    target.rbStreamer = null;
    target.switchContainer = null;
    target.ivSwither = null;
    target.tvTitle = null;
    target.ivVolume = null;
    target.ivBrightness = null;
    target.mSb = null;
    target.mStatusContainer = null;
    target.mBrightContainer = null;
    target.mWhiteSwitchContainer = null;
    target.cardView = null;
  }
}
