/*
 * Binds the fragment's layout views to its fields and sets up click handling, then clears those
 * fields again. inject looks up each id through the ButterKnife Finder in source and casts the
 * view to the field's declared type before storing it on target. Clickable views also get a
 * listener that forwards every click to the one target.onClick, which then branches on the view
 * id. reset sets every field that inject filled back to null. inject must run after the layout
 * exists and before the fragment uses any of these fields, and reset only once the fragment no
 * longer uses them.
 */
package com.renledex.xiangshui.control.fragment.aroma;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.control.view.SmallCircleView;

/**
 * Holds only static methods; the fragment reaches them through ButterKnife.inject(this, view) and
 * ButterKnife.reset(this).
 */
public class SleepAromaLightAtmosphereFragment$$ViewInjector {
  /**
   * target is final so the anonymous listeners below can capture it, and source is the inflated
   * root view the fragment passes in. Each findRequiredView call throws, with a message naming the
   * quoted field and method, if the id is absent from the layout. Binding then stops at that point
   * and leaves the later fields unset.
   */
  public static void inject(ButterKnife.Finder finder, final SleepAromaLightAtmosphereFragment target, Object source) {
    // One local reused for each clickable view, so the same reference can be cast into a field and
    // also given a listener.
    View view;
    // The cast that follows throws ClassCastException if the layout declares this id as a view
    // that is not a SmallCircleView.
    view = finder.findRequiredView(source, R.id.scv_white, "field 'mScvWhite' and method 'onClick'");
    target.mScvWhite = (SmallCircleView) view;
    // Each of the nine colour circles, the colourful icon, both switch icons and the three speed
    // rows gets its own listener instance. All of them call the same target method, so the id
    // switch in the fragment decides what a click does.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          // Passes the clicked view itself, whose id the fragment's onClick switches on.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_cold_white, "field 'mScvColdWhite' and method 'onClick'");
    target.mScvColdWhite = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_red, "field 'mScvRed' and method 'onClick'");
    target.mScvRed = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_orange, "field 'mScvOrange' and method 'onClick'");
    target.mScvOrange = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_yellow, "field 'mScvYellow' and method 'onClick'");
    target.mScvYellow = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_green, "field 'mScvGreen' and method 'onClick'");
    target.mScvGreen = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_water_blue, "field 'mScvWaterBlue' and method 'onClick'");
    target.mScvWaterBlue = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_blue, "field 'mScvBlue' and method 'onClick'");
    target.mScvBlue = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.scv_purple, "field 'mScvPurple' and method 'onClick'");
    target.mScvPurple = (SmallCircleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The colourful icon is an ImageView, not a SmallCircleView, so it is kept out of the
    // fragment's circle list but still sends its clicks to onClick.
    view = finder.findRequiredView(source, R.id.iv_colorful, "field 'mIvColorful' and method 'onClick'");
    target.mIvColorful = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The light and aroma switch icons share the same forwarding listener; the fragment tells them
    // apart only by id.
    view = finder.findRequiredView(source, R.id.light_iv_pic, "field 'mLightSwitch' and method 'onClick'");
    target.mLightSwitch = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // These three spinner images are looked up but get no listener; the fragment only rotates them
    // and shows or hides them.
    target.mIvLoadingFast = (ImageView) finder.findRequiredView(source, R.id.iv_music_loading_fast, "field 'mIvLoadingFast'");
    target.mIvLoadingMiddle = (ImageView) finder.findRequiredView(source, R.id.iv_music_loading_middle, "field 'mIvLoadingMiddle'");
    target.mIvLoadingSlow = (ImageView) finder.findRequiredView(source, R.id.iv_music_loading_slow, "field 'mIvLoadingSlow'");
    view = finder.findRequiredView(source, R.id.aroma_iv_pic, "field 'mAromaSwitch' and method 'onClick'");
    target.mAromaSwitch = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The cards, seek bar, containers and the ten per-colour load images are bound as plain fields
    // with no click handling. The fragment sets the seek bar's listener itself later.
    target.mAromaLight = (CardView) finder.findRequiredView(source, R.id.aroma_cv_light, "field 'mAromaLight'");
    target.mAromaSpped = (CardView) finder.findRequiredView(source, R.id.aroma_cv_aroma, "field 'mAromaSpped'");
    target.ivVolume = (ImageView) finder.findRequiredView(source, R.id.sa_control_lightness_iv_volume, "field 'ivVolume'");
    target.ivBrightness = (ImageView) finder.findRequiredView(source, R.id.sa_control_lightness_iv_brightness, "field 'ivBrightness'");
    target.mSb = (SeekBar) finder.findRequiredView(source, R.id.sa_control_lightness_sb_brightness_progress, "field 'mSb'");
    target.mAromaLightTopContainer = (LinearLayout) finder.findRequiredView(source, R.id.light_container_top, "field 'mAromaLightTopContainer'");
    target.mAromaSpeedBottomContainer = (LinearLayout) finder.findRequiredView(source, R.id.ll_aroma_bottom_container, "field 'mAromaSpeedBottomContainer'");
    target.mIvLoadWhite = (ImageView) finder.findRequiredView(source, R.id.iv_load_white, "field 'mIvLoadWhite'");
    target.mIvLoadColdWhite = (ImageView) finder.findRequiredView(source, R.id.iv_load_cold_white, "field 'mIvLoadColdWhite'");
    target.mIvLoadRed = (ImageView) finder.findRequiredView(source, R.id.iv_load_red, "field 'mIvLoadRed'");
    target.mIvLoadOrange = (ImageView) finder.findRequiredView(source, R.id.iv_load_orange, "field 'mIvLoadOrange'");
    target.mIvLoadYellow = (ImageView) finder.findRequiredView(source, R.id.iv_load_yellow, "field 'mIvLoadYellow'");
    target.mIvLoadGreen = (ImageView) finder.findRequiredView(source, R.id.iv_load_green, "field 'mIvLoadGreen'");
    target.mIvLoadWaterBlue = (ImageView) finder.findRequiredView(source, R.id.iv_load_water_blue, "field 'mIvLoadWaterBlue'");
    target.mIvLoadBlue = (ImageView) finder.findRequiredView(source, R.id.iv_load_blue, "field 'mIvLoadBlue'");
    target.mIvLoadPurple = (ImageView) finder.findRequiredView(source, R.id.iv_load_purple, "field 'mIvLoadPurple'");
    target.mIvLoadColor = (ImageView) finder.findRequiredView(source, R.id.iv_load_color, "field 'mIvLoadColor'");
    // The three speed rows are clickable. The fragment turns their clickability on and off while a
    // speed change is pending, and that does not remove the listener set here.
    view = finder.findRequiredView(source, R.id.rl_music_loading_fast, "field 'mRlFast' and method 'onClick'");
    target.mRlFast = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_music_loading_middle, "field 'mRlMid' and method 'onClick'");
    target.mRlMid = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_music_loading_slow, "field 'mRlSlow' and method 'onClick'");
    target.mRlSlow = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The speed icons and labels are bound last; the fragment changes their images and text
    // colours as device replies arrive.
    target.mPicFast = (ImageView) finder.findRequiredView(source, R.id.pic_music_loading_fast, "field 'mPicFast'");
    target.mPicMid = (ImageView) finder.findRequiredView(source, R.id.pic_music_loading_middle, "field 'mPicMid'");
    target.mPicSlow = (ImageView) finder.findRequiredView(source, R.id.pic_music_loading_slow, "field 'mPicSlow'");
    target.mTvFast = (TextView) finder.findRequiredView(source, R.id.tv_aroma_fast, "field 'mTvFast'");
    target.mTvMid = (TextView) finder.findRequiredView(source, R.id.tv_aroma_middle, "field 'mTvMid'");
    target.mTvSlow = (TextView) finder.findRequiredView(source, R.id.tv_aroma_slow, "field 'mTvSlow'");
  }

  /**
   * Nulls every field inject set, in the same order, so the fragment stops holding the destroyed
   * views. Listeners already attached stay on the view objects themselves.
   */
  public static void reset(SleepAromaLightAtmosphereFragment target) {
    target.mScvWhite = null;
    target.mScvColdWhite = null;
    target.mScvRed = null;
    target.mScvOrange = null;
    target.mScvYellow = null;
    target.mScvGreen = null;
    target.mScvWaterBlue = null;
    target.mScvBlue = null;
    target.mScvPurple = null;
    target.mIvColorful = null;
    target.mLightSwitch = null;
    target.mIvLoadingFast = null;
    target.mIvLoadingMiddle = null;
    target.mIvLoadingSlow = null;
    target.mAromaSwitch = null;
    target.mAromaLight = null;
    target.mAromaSpped = null;
    target.ivVolume = null;
    target.ivBrightness = null;
    target.mSb = null;
    target.mAromaLightTopContainer = null;
    target.mAromaSpeedBottomContainer = null;
    target.mIvLoadWhite = null;
    target.mIvLoadColdWhite = null;
    target.mIvLoadRed = null;
    target.mIvLoadOrange = null;
    target.mIvLoadYellow = null;
    target.mIvLoadGreen = null;
    target.mIvLoadWaterBlue = null;
    target.mIvLoadBlue = null;
    target.mIvLoadPurple = null;
    target.mIvLoadColor = null;
    target.mRlFast = null;
    target.mRlMid = null;
    target.mRlSlow = null;
    target.mPicFast = null;
    target.mPicMid = null;
    target.mPicSlow = null;
    target.mTvFast = null;
    target.mTvMid = null;
    target.mTvSlow = null;
  }
}
