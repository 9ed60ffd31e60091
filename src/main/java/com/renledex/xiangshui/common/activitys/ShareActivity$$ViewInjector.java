/*
 * Binds ShareActivity's views once its layout is set. inject first runs the base activity's
 * binding, then stores the content layout and platform grid in the target's fields, and sends
 * clicks on the outside area and the cancel text to target.onClick. reset clears the bindings in
 * the same base-then-own order.
 */
package com.renledex.xiangshui.common.activitys;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

public class ShareActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, ShareActivity target, Object source)
  {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    target.mLlContent = ((LinearLayout)finder.findRequiredView(source, R.id.dialog_share_ll_content, "field 'mLlContent'"));
    target.mGdShares = ((GridView)finder.findRequiredView(source, R.id.dialog_share_gd, "field 'mGdShares'"));
    // Both click listeners forward to the same target.onClick, which tells the views apart by the
    // View passed in.
    finder.findRequiredView(source, R.id.dialog_share__outsize, "method 'onClick'").setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.onClick(v);
      }
    });
    finder.findRequiredView(source, R.id.dialog_share_tv_cancel, "method 'onClick'").setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        target.onClick(v);
      }
    });
  }

  public static void reset(ShareActivity target)
  {
    BaseActivity$$ViewInjector.reset(target);
    target.mLlContent = null;
    target.mGdShares = null;
  }
}
