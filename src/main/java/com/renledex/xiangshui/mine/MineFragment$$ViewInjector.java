/*
 * Binds a MineFragment's view fields to views found by id in a source object and sends taps on
 * chosen views to the fragment's single onClick method. inject must run before the fragment reads
 * any bound field. reset later nulls those same fields so the fragment stops holding the views.
 * The Finder decides how lookup is done inside source; MineFragment passes its freshly inflated
 * layout.
 */
package com.renledex.xiangshui.mine;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.SettingItem;

public class MineFragment$$ViewInjector {

    /**
     * Each findRequiredView fails if the id is absent from source, and the quoted text names the
     * field and method so the error says which binding broke. Nine views get a listener that
     * forwards the tapped view to target.onClick, which tells them apart by v.getId(). Fifteen
     * fields are assigned in all.
     */
    public static void inject(ButterKnife.Finder finder, final MineFragment target, Object source) {
        // Reused as a temporary for each entry that needs both a field assignment and a click
        // listener.
        View view;

        view = (View) finder.findRequiredView(source, R.id.mine_entrance_friends, "field 'mFriendEntrance' and method 'onClick'");
        target.mFriendEntrance = (RelativeLayout) view;
        // target is final so each anonymous listener can capture it; the listener keeps the
        // fragment reachable from the view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onClick(v);
            }

        });
        view = (View) finder.findRequiredView(source, R.id.mine_entrance_rank, "field 'mRankEntrance' and method 'onClick'");
        target.mRankEntrance = (RelativeLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onClick(v);
            }

        });
        view = (View) finder.findRequiredView(source, R.id.mine_entrance_remind, "field 'mRemindEntrance' and method 'onClick'");
        target.mRemindEntrance = (RelativeLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onClick(v);
            }

        });
        view = (View) finder.findRequiredView(source, R.id.mine_entrance_help, "field 'mHelpCenterEntrance' and method 'onClick'");
        target.mHelpCenterEntrance = (RelativeLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onClick(v);
            }

        });
        view = (View) finder.findRequiredView(source, R.id.btn_add_device, "field 'mBtnAddDevice' and method 'onClick'");
        target.mBtnAddDevice = (RelativeLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onClick(v);
            }

        });
        view = (View) finder.findRequiredView(source, R.id.si_device_interconnect, "field 'mSiDeviceInterConnect' and method 'onClick'");
        target.mSiDeviceInterConnect = (SettingItem) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onClick(v);
            }

        });
        view = (View) finder.findRequiredView(source, R.id.rl_user_header_pic, "field 'mUserHeaderContainer' and method 'onClick'");
        target.mUserHeaderContainer = (RelativeLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onClick(v);
            }

        });
        // These four views are only bound to fields; they get no click handling here.
        target.mTvUserName = (TextView) finder.findRequiredView(source, R.id.mine_tv_user_name, "field 'mTvUserName'");
        target.mIvUserHeaderIcon = (ImageView) finder.findRequiredView(source, R.id.mine_user_header_pic, "field 'mIvUserHeaderIcon'");
        target.mLvDeviceList = (ListView) finder.findRequiredView(source, R.id.mine_devices, "field 'mLvDeviceList'");
        target.mEmptyView = (ImageView) finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
        view = (View) finder.findRequiredView(source, R.id.mine_iv_question, "field 'mIvQuestion' and method 'onClick'");
        target.mIvQuestion = (ImageView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onClick(v);
            }

        });
        // Friend icon, device-link card and divider are bound without listeners; the fragment
        // changes their image or visibility directly.
        target.mIvFriend = (ImageView) finder.findRequiredView(source, R.id.iv_friend_pic, "field 'mIvFriend'");
        target.mCardViewDeviceInter = (CardView) finder.findRequiredView(source, R.id.cv_device_inter, "field 'mCardViewDeviceInter'");
        target.mViewLine = (View) finder.findRequiredView(source, R.id.view_line_divide, "field 'mViewLine'");
        // The settings icon gets a listener but no field, so reset has nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.mine_iv_setting, "method 'onClick'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onClick(v);
            }

        });
    }

    /**
     * Clears exactly the fifteen fields inject assigned; listeners set by inject stay on the views
     * and still point at target.
     */
    public static void reset(MineFragment target) {
        target.mFriendEntrance = null;
        target.mRankEntrance = null;
        target.mRemindEntrance = null;
        target.mHelpCenterEntrance = null;
        target.mBtnAddDevice = null;
        target.mSiDeviceInterConnect = null;
        target.mUserHeaderContainer = null;
        target.mTvUserName = null;
        target.mIvUserHeaderIcon = null;
        target.mLvDeviceList = null;
        target.mEmptyView = null;
        target.mIvQuestion = null;
        target.mIvFriend = null;
        target.mCardViewDeviceInter = null;
        target.mViewLine = null;
    }
}
