/*
 * Shows one friend's profile, received as a serialized User under EXTRA_FRIEND, and lets the user
 * add that person, delete them or edit the remark name, depending on which screen opened it
 * (mFrom). From the add-friend screen the button sends a follow request; otherwise it asks for
 * confirmation and sends an unfollow request, both under request code 1003. onHttpCallback handles
 * that code by replacing the shared friend list and the cached "friends" JSON with the server's
 * list, then shows a success dialog or returns to the friend list. Leaving the screen goes through
 * finish(), which uploads a changed remark name first or offers a retry when offline.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.mine.bean.ResultFriendList;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.ImageUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Title:好友详细<br>
 */
public class FriendDetailActivity extends BaseNetActivity {
    /**
     * The key under which the caller puts the friend's User; uploadRemarName reuses it to return
     * the updated User in the result Intent.
     */
    public static final String EXTRA_FRIEND = "extra_friend";// 好友详细信息
    private User               mFriend;                     // 好友信息
    private Target             mAvatarTarget;               // 头像加载目标

    @InjectView(R.id.friend_detail_si_nickname)
    SettingItem                item_nickname;               // 昵称

    @InjectView(R.id.friend_detail_si_remarkname)
    SettingItem                item_remarkname;             // 备注名

    @InjectView(R.id.friend_detail_im_portrait)
    ImageView                  im_portrait;                 // 好友头像

    @InjectView(R.id.friend_detail_tv_operation)
    TextView                   tv_operation;                // 添加/删除按钮

    @InjectView(R.id.rl_user_header_pic)
    RelativeLayout             rl_headPic;                  // 更换头像

    @InjectView(R.id.divide_line)
    View                       dividView;                   // 分隔线

    @InjectView(R.id.view_add_friend_divider)
    View                       addFriendDivider;            // 添加好友分隔线

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_friend_detail);
        // ButterKnife.inject must follow setContentView so that the layout's ids exist when the
        // fields are bound.
        ButterKnife.inject(this);
        // mFriend is read without a null check and every later step dereferences it, so the caller
        // must supply EXTRA_FRIEND.
        mFriend = (User) getIntent().getSerializableExtra(EXTRA_FRIEND);
        // 来自好友主页时,隐藏头像栏与分隔线
        if (mFrom.equals(FriendHomeActivity.class.getSimpleName())) {
            mHeaderView.setTitle(getString(R.string.friends_information));
            rl_headPic.setVisibility(View.GONE);
            dividView.setVisibility(View.GONE);
            addFriendDivider.setVisibility(View.GONE);
        }
        // The header's left button also closes through finish(), so a changed remark name is still
        // checked on the way out.
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        // 头像
        if (!TextUtils.isEmpty(mFriend.getAvatar())) {
            // The Target is kept in a field so it is not collected before the callbacks fire; on
            // failure the view keeps its layout image.
            Picasso.with(mContext).load(mFriend.getAvatar()).into(mAvatarTarget = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                    im_portrait.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }
            });
        } else {
            // With no avatar URL, a default head is chosen by gender: 1 gets the men image, and
            // any other value, 0 included, gets the women image.
            int gender = mFriend.gender;
            User user = GlobalInfo.user;
            if (gender == 1) {
                im_portrait.setImageResource(R.drawable.me_pic_defaulthead_men);
            } else {
                im_portrait.setImageResource(R.drawable.me_pic_defaulthead_women);
            }
        }
        // 昵称与备注名
        if (FriendAddActivity.class.getSimpleName().equals(mFrom)) {
            // From the add screen the person is not a friend yet, so only the display name is
            // shown, the remark row is hidden and the button reads add.
            item_nickname.setSubTitle(mFriend.getDisplayName());
            item_remarkname.setVisibility(View.GONE);
            tv_operation.setText(R.string.add);
        } else {
            item_nickname.setSubTitle(mFriend.getNickname());
            item_remarkname.setVisibility(View.VISIBLE);
            item_remarkname.setSubTitle(mFriend.getRemarkName());
            // For an existing friend the remark row is shown with a limit of 16; finish() later
            // compares this subtitle with the stored remark name.
            item_remarkname.setSubTitleTextLimit(16);
            tv_operation.setText(R.string.delete);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs finish() so an edited remark name is saved or confirmed, and is consumed so
        // the default back handling does not finish a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    };

    @Override
    public void finish() {
        // The remark name is checked only for an existing friend; from the add screen the row is
        // hidden, so the activity closes directly.
        if (!FriendAddActivity.class.getSimpleName().equals(mFrom)) {
            LogUtil.d("       finish()          ");
            LogUtil.d("       item_remarkname.getSubTitle()          " + item_remarkname.getSubTitle());
            LogUtil.d("       mFriend.getRemarkName()       " + mFriend.getRemarkName());
            // A change means a non-null subtitle that differs from mFriend's remark name, for
            // example a stored "Tom" edited to "Tommy"; an unchanged or null subtitle closes at
            // once.
            if (item_remarkname.getSubTitle() != null && !item_remarkname.getSubTitle().equals(mFriend.getRemarkName())) {
                if (NetUtils.isNetworkConnected(mContext)) {
                    LogUtil.d("       isNetworkConnected()          ");
                    // The activity closes right after the upload starts, not after a reply
                    // arrives.
                    uploadRemarName();
                    super.finish();
                } else {
                    // Offline, a dialog offers two buttons: the right one calls this finish()
                    // again, so the network check is repeated, and the left one calls the
                    // superclass finish directly, closing without sending the edit.
                    DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.net_failed_try_layter), getString(R.string.try_next_time), getString(R.string.retry),
                            new DialogUtil.AlertDialogListener() {
                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void rightButton(CommonDialog dialog) {
                                    super.rightButton(dialog);
                                    finish();
                                }

                                @Override
                                public void leftButton(CommonDialog dialog) {
                                    super.leftButton(dialog);
                                    // FriendDetailActivity.super is needed because a plain super
                                    // inside the anonymous listener would refer to the listener's
                                    // own superclass.
                                    FriendDetailActivity.super.finish();
                                }
                            });
                }
            } else {
                super.finish();
            }
        } else {
            super.finish();
        }
    }

    /**
     * 上传更改备注名
     */
    private void uploadRemarName() {
        // Posts the new remark name, then writes it into the locally cached friend list and into
        // mFriend.
        HashMap<String, Object> mParamsMap = new HashMap<String, Object>();
        mParamsMap.put("friendUserId", String.valueOf(mFriend.getUserId()));
        mParamsMap.put("remarkName", item_remarkname.getSubTitle());
        NetUtils.executPost(mContext, WebUrlConfig.URL_EDIT_REMARKNAME, mParamsMap);
        // The cache is the friend list as JSON, stored per user under "friends"; when it is empty,
        // nothing local is updated and no result is set.
        String friendsJson = SPUtils.getWithUserId("friends", "");
        if (!TextUtils.isEmpty(friendsJson)) {
            Gson gson = new Gson();
            ArrayList<User> mFriendList = gson.fromJson(friendsJson, new TypeToken<ArrayList<User>>() { }.getType());
            for (int i = 0; i < mFriendList.size(); i++) {
                // Friends are matched by user id and only the first match is updated; the cache is
                // then rewritten and RESULT_OK with the updated User goes back to the caller. If
                // no entry matches, the result stays unset.
                if (mFriendList.get(i).getUserId() == mFriend.getUserId()) {
                    mFriendList.get(i).setRemarkName(item_remarkname.getSubTitle());
                    SPUtils.saveWithUserId("friends", gson.toJson(mFriendList));
                    mFriend.setRemarkName(item_remarkname.getSubTitle());
                    Intent intent = new Intent();
                    intent.putExtra(FriendDetailActivity.EXTRA_FRIEND, mFriend);
                    setResult(RESULT_OK, intent);
                    break;
                }
            }
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    @OnClick(R.id.friend_detail_tv_operation)
    public void onClick(View v) {
        if (v.getId() == R.id.friend_detail_tv_operation) {
            // 加好友
            if (FriendAddActivity.class.getSimpleName().equals(mFrom)) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                if (!TextUtils.isEmpty(mFriend.getMobile())) {
                    // The add request names the person by mobile with a "+86 " prefix, so mobile
                    // "123" is sent as "+86 123", and falls back to email when there is no mobile.
                    params.put("username", "+86 " + mFriend.getMobile());
                } else {
                    params.put("username", mFriend.getEmail());
                }
                // Request code 1003 routes the reply to the friend-list branch of onHttpCallback;
                // the loading view stays up until that callback hides it.
                NetUtils.executPost(mContext, 1003, WebUrlConfig.URL_ATTENTION_USER, params, ResultFriendList.class);
                showLoading();
            } else {
                // A delete needs confirmation: the left button, labelled confirm, sends the
                // unfollow, while the right one, labelled cancel, does nothing.
                DialogBean diaBean = new DialogBean();
                diaBean.setContent(getString(R.string.delete_friend_hint));
                diaBean.setBtnLeftName(getString(R.string.confirm));
                diaBean.setBtnRightName(getString(R.string.cancel));
                DialogUtil.showUnifiedDialog(mContext, diaBean, new UnifiedButtonListender() {
                    @Override
                    public void rightButton(CommonDialog dialog) {
                    }

                    @Override
                    public void leftButton(CommonDialog dialog) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        // The id is put as a raw value here, whereas uploadRemarName sends it as a
                        // string.
                        params.put("friendUserId", mFriend.getUserId());
                        NetUtils.executPost(mContext, 1003, WebUrlConfig.URL_CANCEL_ATTENTION, params, ResultFriendList.class);
                        showLoading();
                    }
                });
            }
        }
    }

    @Override
    public void onHttpCallback(int code, BaseBean result) {
        // Loading is hidden first, so it ends on every reply, including empty ones and codes other
        // than 1003.
        hideLoading();
        if (result == null) {
            LogUtil.logE(TAG + "----code:" + code + "---数据返回是空的");
            return;
        }
        if (code == 1003) {
            ResultFriendList resultBean = (ResultFriendList) result;
            // Status 0 is treated as success; only then is the returned friend list applied and
            // the follow-up shown.
            if (resultBean != null && resultBean.getStatus() == 0) {
                if (resultBean.getData() != null) {
                    List<User> friendList = resultBean.getData().getFriends();
                    // 保存返回的好友列表
                    if (friendList != null) {
                        // The shared static list on FriendCenterActivity is cleared and refilled
                        // in place, so it stays the same object, and the same list is cached as
                        // JSON for the current user.
                        FriendCenterActivity.mFriendList.clear();
                        FriendCenterActivity.mFriendList.addAll(friendList);
                        String friendsJson = new Gson().toJson(friendList);
                        SPUtils.saveWithUserId("friends", friendsJson);
                    } else {
                        LogUtil.logE("好友详细操作后活得好友数据为空");
                    }
                }
                // 提交成功
                if (FriendAddActivity.class.getSimpleName().equals(mFrom)) {
                    // After an add, confirming the success dialog closes this screen; finish()
                    // skips the remark check when opened from the add screen.
                    DialogBean diaBean = new DialogBean();
                    diaBean.setTitle(getString(R.string.send_success));
                    diaBean.setContent(getString(R.string.attention_friend_success_hint));
                    DialogUtil.showAlertDialog(mContext, diaBean, new DialogUtil.AlertDialogListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
                } else {
                    // After a delete, returns to the friend list, closing screens above it;
                    // finish() then runs the remark-name check too.
                    mApp.backToActivity(FriendCenterActivity.class);
                    finish();
                }
            } else {
                // Any nonzero status shows the server's message as a tip and leaves the screen
                // open.
                DialogUtil.showTips(mContext, resultBean.getMsg());
            }
        }
    }
}
