/*
 * Binds the friend-detail screen's views to the activity's fields after the base activity's views
 * are bound, and routes clicks on the operation text view to the activity's onClick. reset clears
 * the same fields to null after the base reset runs. Each lookup is required, so a layout that
 * lacks one of these ids fails with a message that names the field.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class FriendDetailActivity$$ViewInjector {
  /**
   * This must run after the content view is set, because findRequiredView searches source for each
   * id; the base inject runs first so that inherited fields are bound too.
   */
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.mine.activitys.FriendDetailActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    target.item_nickname = (SettingItem) finder.findRequiredView(source, R.id.friend_detail_si_nickname, "field 'item_nickname'");
    target.item_remarkname = (SettingItem) finder.findRequiredView(source, R.id.friend_detail_si_remarkname, "field 'item_remarkname'");
    target.im_portrait = (ImageView) finder.findRequiredView(source, R.id.friend_detail_im_portrait, "field 'im_portrait'");
    View view;
    view = finder.findRequiredView(source, R.id.friend_detail_tv_operation, "field 'tv_operation' and method 'onClick'");
    target.tv_operation = (TextView) view;
    // The listener passes the clicked view through, so onClick can tell this button apart by its
    // id.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    target.rl_headPic = (RelativeLayout) finder.findRequiredView(source, R.id.rl_user_header_pic, "field 'rl_headPic'");
    target.dividView = finder.findRequiredView(source, R.id.divide_line, "field 'dividView'");
    target.addFriendDivider = finder.findRequiredView(source, R.id.view_add_friend_divider, "field 'addFriendDivider'");
  }

  public static void reset(com.renledex.xiangshui.mine.activitys.FriendDetailActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.item_nickname = null;
    target.item_remarkname = null;
    target.im_portrait = null;
    target.tv_operation = null;
    target.rl_headPic = null;
    target.dividView = null;
    target.addFriendDivider = null;
  }
}
