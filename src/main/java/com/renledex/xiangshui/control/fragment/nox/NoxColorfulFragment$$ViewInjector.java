/*
 * Binds NoxColorfulFragment's gradient view and circular seek bar by resource id, failing if
 * either is missing, and nulls both fields in reset.
 */
package com.renledex.xiangshui.control.fragment.nox;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.CircleSeekBar;
import com.renledex.xiangshui.scenes.view.GradientView;

public class NoxColorfulFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NoxColorfulFragment target, Object source) {
    target.noxGv = (GradientView) finder.findRequiredView(source, R.id.nox_gv, "field 'noxGv'");
    target.circleSeekBar = (CircleSeekBar) finder.findRequiredView(source, R.id.circle_seekbar, "field 'circleSeekBar'");
  }

  /**
   * Reached through ButterKnife.reset from the fragment's onDestroyView.
   */
  public static void reset(NoxColorfulFragment target) {
    target.noxGv = null;
    target.circleSeekBar = null;
  }
}
