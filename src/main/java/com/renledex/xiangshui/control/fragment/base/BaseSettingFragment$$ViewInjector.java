/*
 * Copies views from an inflated layout into the fields of a BaseSettingFragment and gives many of
 * them a click listener that calls the fragment's one onClick method. inject must run once the
 * layout exists and before the fragment reads any of these fields. reset later sets the same
 * fields back to null. For each required id, ButterKnife's findRequiredView fails with the quoted
 * description when the view is absent, so a layout missing any of these ids stops injection at
 * that view.
 */
package com.renledex.xiangshui.control.fragment.base;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

/**
 * Holds two static methods and no state. Each call works only on the target and source it is
 * given.
 */
public class BaseSettingFragment$$ViewInjector {
  /**
   * Works through the ids in a fixed order. Each result is cast to the field's declared type, so a
   * layout that uses a different widget class for an id fails at that cast. The final modifier on
   * target lets every anonymous listener below keep a reference to the fragment.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.control.fragment.base.BaseSettingFragment target, Object source) {
    View view;
    // Views bound with no listener, like this one, are only read or changed by the fragment's own
    // code.
    target.mTopSideContainer = (LinearLayout) finder.findRequiredView(source, R.id.ll_top, "field 'mTopSideContainer'");
    // The description names both the field and the method. It is the text the finder reports if
    // tv_left is missing.
    view = finder.findRequiredView(source, R.id.tv_left, "field 'mTvLeftSide' and method 'onClick'");
    target.mTvLeftSide = (TextView) view;
    // Every listener in this method forwards the tapped view to target.onClick, and the fragment
    // picks the action by switching on the view's id. A new clickable id therefore also needs a
    // case in that switch, or the tap falls to its default branch and does nothing.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_right, "field 'mTvRightSide' and method 'onClick'");
    target.mTvRightSide = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // Both line views are plain View references with no listener.
    target.mTopLeftLine = (View) finder.findRequiredView(source, R.id.view_Line_left, "field 'mTopLeftLine'");
    target.mTopRightLine = (View) finder.findRequiredView(source, R.id.view_line_right, "field 'mTopRightLine'");
    view = finder.findRequiredView(source, R.id.btn_massage, "field 'mBtnMassage' and method 'onClick'");
    target.mBtnMassage = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_add, "field 'mBtnMassageAdd' and method 'onClick'");
    target.mBtnMassageAdd = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_minus, "field 'mBtnMassageMinus' and method 'onClick'");
    target.mBtnMassageMinus = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_timer, "field 'mBtnTimer' and method 'onClick'");
    target.mBtnTimer = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_light, "field 'mIvLight' and method 'onClick'");
    target.mIvLight = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // Only the group itself is bound here. The four radio buttons inside it get their own
    // listeners below, so a preset is sent on each tap and not on a checked-state change of the
    // group.
    target.mMidFunctionRg = (RadioGroup) finder.findRequiredView(source, R.id.rg_mid_function, "field 'mMidFunctionRg'");
    view = finder.findRequiredView(source, R.id.rb_function1, "field 'mRbFunction1' and method 'onClick'");
    target.mRbFunction1 = (RadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_function2, "field 'mRbFunction2' and method 'onClick'");
    target.mRbFunction2 = (RadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_function3, "field 'mRbFunction3' and method 'onClick'");
    target.mRbFunction3 = (RadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_function4, "field 'mRbFunction4' and method 'onClick'");
    target.mRbFunction4 = (RadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.foot_btn_plus, "field 'mBtnBottomPlus' and method 'onClick'");
    target.mBtnBottomPlus = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.foot_btn_minus, "field 'mBtnBottomMinus' and method 'onClick'");
    target.mBtnBottomMinus = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // These labels and icons are display only. The fragment groups them into four-entry lists
    // (massage off to high, timer off to 30) and turns them on or off by index.
    target.mTvMassageOff = (TextView) finder.findRequiredView(source, R.id.tv_massage_off, "field 'mTvMassageOff'");
    target.mTvMassageLow = (TextView) finder.findRequiredView(source, R.id.tv_massage_low, "field 'mTvMassageLow'");
    target.mTvMassageMed = (TextView) finder.findRequiredView(source, R.id.tv_massage_med, "field 'mTvMassageMed'");
    target.mTvMassageHight = (TextView) finder.findRequiredView(source, R.id.tv_massage_high, "field 'mTvMassageHight'");
    target.mTvTimerOff = (TextView) finder.findRequiredView(source, R.id.timer_off, "field 'mTvTimerOff'");
    target.mTvTimer10 = (TextView) finder.findRequiredView(source, R.id.timer_10, "field 'mTvTimer10'");
    target.mTvTimer20 = (TextView) finder.findRequiredView(source, R.id.timer_20, "field 'mTvTimer20'");
    target.mTvTimer30 = (TextView) finder.findRequiredView(source, R.id.timer_30, "field 'mTvTimer30'");
    target.mIvMassageOff = (ImageView) finder.findRequiredView(source, R.id.iv_massage_off, "field 'mIvMassageOff'");
    target.mIvMassageLow = (ImageView) finder.findRequiredView(source, R.id.iv_massage_low, "field 'mIvMassageLow'");
    target.mIvMassageMed = (ImageView) finder.findRequiredView(source, R.id.iv_massage_med, "field 'mIvMassageMed'");
    target.mIvMassageHight = (ImageView) finder.findRequiredView(source, R.id.iv_massage_high, "field 'mIvMassageHight'");
    target.mIvTimerOff = (ImageView) finder.findRequiredView(source, R.id.iv_timer_off, "field 'mIvTimerOff'");
    target.mIvTimer10 = (ImageView) finder.findRequiredView(source, R.id.iv_timer_10, "field 'mIvTimer10'");
    target.mIvTimer20 = (ImageView) finder.findRequiredView(source, R.id.iv_timer_20, "field 'mIvTimer20'");
    target.mIvTimer30 = (ImageView) finder.findRequiredView(source, R.id.iv_timer_30, "field 'mIvTimer30'");
    // This container takes no listener here. The fragment swaps the connection banner into it.
    target.mTopConnectContainer = (FrameLayout) finder.findRequiredView(source, R.id.lightset_top_set, "field 'mTopConnectContainer'");
    view = finder.findRequiredView(source, R.id.tv_massage_head, "field 'mTvMsgHead' and method 'onClick'");
    target.mTvMsgHead = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_massage_foot, "field 'mTvMsgFoot' and method 'onClick'");
    target.mTvMsgFoot = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_position_head, "field 'mTvPositionHead' and method 'onClick'");
    target.mTvPositionHead = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_position_foot, "field 'mTvPositionFoot' and method 'onClick'");
    target.mTvPositionFoot = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The rl_foot_btn_plus layout is stored as mPositionHead and rl_foot_btn_minus as
    // mPositionFoot. In the fragment's onClick these ids run the same position plus and minus
    // steps as the foot_btn buttons.
    view = finder.findRequiredView(source, R.id.rl_foot_btn_plus, "field 'mPositionHead' and method 'onClick'");
    target.mPositionHead = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_foot_btn_minus, "field 'mPositionFoot' and method 'onClick'");
    target.mPositionFoot = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // Together, iv_add and iv_minus share the massage increase and decrease cases with btn_add and
    // btn_minus in the fragment's onClick.
    view = finder.findRequiredView(source, R.id.iv_add, "field 'mIvAdd' and method 'onClick'");
    target.mIvAdd = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_minus, "field 'mIvMinus' and method 'onClick'");
    target.mIvMinus = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls every field that inject assigned, in the same order. It does not remove the click
   * listeners from the views, and any fragment code that runs after this and reads one of these
   * fields gets null.
   */
  public static void reset(com.renledex.xiangshui.control.fragment.base.BaseSettingFragment target) {
    target.mTopSideContainer = null;
    target.mTvLeftSide = null;
    target.mTvRightSide = null;
    target.mTopLeftLine = null;
    target.mTopRightLine = null;
    target.mBtnMassage = null;
    target.mBtnMassageAdd = null;
    target.mBtnMassageMinus = null;
    target.mBtnTimer = null;
    target.mIvLight = null;
    target.mMidFunctionRg = null;
    target.mRbFunction1 = null;
    target.mRbFunction2 = null;
    target.mRbFunction3 = null;
    target.mRbFunction4 = null;
    target.mBtnBottomPlus = null;
    target.mBtnBottomMinus = null;
    target.mTvMassageOff = null;
    target.mTvMassageLow = null;
    target.mTvMassageMed = null;
    target.mTvMassageHight = null;
    target.mTvTimerOff = null;
    target.mTvTimer10 = null;
    target.mTvTimer20 = null;
    target.mTvTimer30 = null;
    target.mIvMassageOff = null;
    target.mIvMassageLow = null;
    target.mIvMassageMed = null;
    target.mIvMassageHight = null;
    target.mIvTimerOff = null;
    target.mIvTimer10 = null;
    target.mIvTimer20 = null;
    target.mIvTimer30 = null;
    target.mTopConnectContainer = null;
    target.mTvMsgHead = null;
    target.mTvMsgFoot = null;
    target.mTvPositionHead = null;
    target.mTvPositionFoot = null;
    target.mPositionHead = null;
    target.mPositionFoot = null;
    target.mIvAdd = null;
    target.mIvMinus = null;
  }
}
