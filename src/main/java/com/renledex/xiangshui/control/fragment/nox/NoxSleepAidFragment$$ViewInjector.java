/*
 * Binds fourteen views of NoxSleepAidFragment by resource id and nulls the same fourteen fields in
 * reset. The views form three matching sets for fast, middle and slow, each with a container
 * layout, a picture, a loading image and a text view, plus a center-key tip text and its
 * container. findRequiredView fails when an id is missing from the inflated layout, and its last
 * argument names the field in that failure.
 */
package com.renledex.xiangshui.control.fragment.nox;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class NoxSleepAidFragment$$ViewInjector {
  /**
   * Needs the inflated layout as source; the three text views use ids from the aroma group, while
   * the other views in each set use music-loading ids.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.control.fragment.nox.NoxSleepAidFragment target, Object source) {
    target.mRlFast = (RelativeLayout) finder.findRequiredView(source, R.id.rl_music_loading_fast, "field 'mRlFast'");
    target.mRlMid = (RelativeLayout) finder.findRequiredView(source, R.id.rl_music_loading_middle, "field 'mRlMid'");
    target.mRlSlow = (RelativeLayout) finder.findRequiredView(source, R.id.rl_music_loading_slow, "field 'mRlSlow'");
    target.mPicFast = (ImageView) finder.findRequiredView(source, R.id.pic_music_loading_fast, "field 'mPicFast'");
    target.mPicMid = (ImageView) finder.findRequiredView(source, R.id.pic_music_loading_middle, "field 'mPicMid'");
    target.mPicSlow = (ImageView) finder.findRequiredView(source, R.id.pic_music_loading_slow, "field 'mPicSlow'");
    target.mIvLoadingFast = (ImageView) finder.findRequiredView(source, R.id.iv_music_loading_fast, "field 'mIvLoadingFast'");
    target.mIvLoadingMiddle = (ImageView) finder.findRequiredView(source, R.id.iv_music_loading_middle, "field 'mIvLoadingMiddle'");
    target.mIvLoadingSlow = (ImageView) finder.findRequiredView(source, R.id.iv_music_loading_slow, "field 'mIvLoadingSlow'");
    target.mTvFast = (TextView) finder.findRequiredView(source, R.id.tv_aroma_fast, "field 'mTvFast'");
    target.mTvMid = (TextView) finder.findRequiredView(source, R.id.tv_aroma_middle, "field 'mTvMid'");
    target.mTvSlow = (TextView) finder.findRequiredView(source, R.id.tv_aroma_slow, "field 'mTvSlow'");
    target.tvCenterKey = (TextView) finder.findRequiredView(source, R.id.center_key_set_tips, "field 'tvCenterKey'");
    target.mRlCenterKeyContainer = (RelativeLayout) finder.findRequiredView(source, R.id.rl_center_key_setting_container, "field 'mRlCenterKeyContainer'");
  }

  /**
   * Mirrors inject field for field, so the fragment holds none of these views once its view is
   * gone.
   */
  public static void reset(com.renledex.xiangshui.control.fragment.nox.NoxSleepAidFragment target) {
    target.mRlFast = null;
    target.mRlMid = null;
    target.mRlSlow = null;
    target.mPicFast = null;
    target.mPicMid = null;
    target.mPicSlow = null;
    target.mIvLoadingFast = null;
    target.mIvLoadingMiddle = null;
    target.mIvLoadingSlow = null;
    target.mTvFast = null;
    target.mTvMid = null;
    target.mTvSlow = null;
    target.tvCenterKey = null;
    target.mRlCenterKeyContainer = null;
  }
}
