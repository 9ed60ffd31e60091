/*
 * Binds the firmware-update screen's views into FirmwareUpdateActivity's fields and clears them
 * again. inject first runs the base activity's injector, then finds each view by id with
 * findRequiredView and casts it to its field's type; the last argument names the field for the
 * error raised when a view is missing. reset does the same in reverse: base fields first, then it
 * nulls every field set here. Both methods must list the same fields, and those fields must be
 * visible to this class.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;

// Butter Knife 5 injector, written by hand in the form the processor generates.
public class FirmwareUpdateActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.activitys.FirmwareUpdateActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.firmwar_update_iv, "field 'mIvFirmwar'");
    target.mIvFirmwar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.firmwar_update_tv_title, "field 'mTvTitle'");
    target.mTvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.firmwar_update_tv_desc, "field 'mTvDesc'");
    target.mTvDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.firmear_update_content, "field 'mTvContent'");
    target.mTvContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.bt_update, "field 'mBtUpdate'");
    target.mBtUpdate = (Button) view;
  }

  public static void reset(com.renledex.xiangshui.scenes.activitys.FirmwareUpdateActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    target.mIvFirmwar = null;
    target.mTvTitle = null;
    target.mTvDesc = null;
    target.mTvContent = null;
    target.mBtUpdate = null;
  }
}
