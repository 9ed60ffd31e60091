/*
 * Fills and clears the two views of a FriendCenterActivity list row holder. inject looks up the
 * icon and name views in source and assigns them to the holder, and reset sets both fields back to
 * null.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

// Butter Knife 5 injector, written by hand in the form the processor generates.
public class FriendCenterActivity$FriendAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.FriendCenterActivity.FriendAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, naming the quoted field in its message.
    view = finder.findRequiredView(source, R.id.friend_request_item_im_icon, "field 'im_icon'");
    target.im_icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.friend_request_item_tv_name, "field 'tv_name'");
    target.tv_name = (TextView) view;
  }

  public static void reset(com.renledex.xiangshui.mine.activitys.FriendCenterActivity.FriendAdapter.ViewHolder target) {
    target.im_icon = null;
    target.tv_name = null;
  }
}
