/*
 * Binds the fragment's brightness seek bar from the inflated view in inject, and clears that field
 * again in reset.
 */
package com.renledex.xiangshui.control.fragment.nox;

import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class NoxWhiteFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.control.fragment.nox.NoxWhiteFragment target, Object source) {
    // findRequiredView throws if the id is missing from source, so the field is never left null
    // after inject.
    target.mSubSeekbar = (SeekBar) finder.findRequiredView(source, R.id.sb_brightness_progress_sub, "field 'mSubSeekbar'");
  }

  public static void reset(com.renledex.xiangshui.control.fragment.nox.NoxWhiteFragment target) {
    target.mSubSeekbar = null;
  }
}
