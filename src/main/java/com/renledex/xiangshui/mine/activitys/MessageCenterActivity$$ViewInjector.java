/*
 * Binds the message center layout's views into MessageCenterActivity fields and wires one click.
 * It calls the base activity's injector first, so inherited bindings are set before these; reset
 * undoes them in the same order.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;

public class MessageCenterActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageCenterActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.message_center_lv_message, "field 'lv_messages'");
    target.lv_messages = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.message_center_ll_no_message, "field 'rl_nomessage'");
    target.rl_nomessage = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.message_center_im_newrequest, "field 'im_newRequest'");
    target.im_newRequest = (ImageView) view;
    // The friend-request row gets no field, only a click listener that forwards to target.onClick,
    // whose switch matches this same view id.
    view = finder.findRequiredView(source, R.id.message_center_rl_tofriendrequest, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(MessageCenterActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    // Only the three fields bound above are cleared; the click listener stays attached to its
    // view.
    target.lv_messages = null;
    target.rl_nomessage = null;
    target.im_newRequest = null;
  }
}
