/*
 * Shows the user's friend list in a swipeable list, where swiping a row offers a delete button and
 * tapping a row opens that friend's page. On each resume, initData builds a fresh adapter and
 * getFriends loads the list. It fetches from the server under request code 1013 only when the
 * static mFriendList is empty. onHttpCallback then fills that shared list from the response, or
 * falls back to the per-user JSON cached in SPUtils under "friends". Deleting runs DoReqTask,
 * which posts the removal and replaces the list with the friends the server returns. Because
 * mFriendList is static, its contents outlive this activity, so later visits reuse them without a
 * network call.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenu;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuCreator;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuItem;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devices.activitys.NoneFriendActivity;
import com.renledex.xiangshui.mine.bean.ResultFriendList;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.ImageUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：我的好友窗口
 */
public class FriendCenterActivity extends BaseNetActivity implements SwipeMenuListView.OnMenuItemClickListener {

    SwipeMenuListView lv_friends;
    HeaderView mHeaderView;
    ImageView mIvNoticce;
    //页尾
    ImageView mNullFrindView;
    Button mBtAddDevice;
    /**
     * Replaced by a new adapter on every onResume through initData; all its methods read the
     * static mFriendList directly.
     */
    private FriendAdapter mAdapter;
    private RelativeLayout mRelayoutRank;


    //好友列表
    public static List<User> mFriendList = new ArrayList<>();
    //把是否有未读消息推送给前台
    ImageView mIvNewNotice;

    private TextView mTvTips;

    /**
     * findView must run first, because initUI and initEvent use the views it binds; the adapter is
     * only attached later, in onResume.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_friend_center);
        findView();
        initUI();
        initEvent();
    }


    private void initUI() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // A single delete item is added, so every swipe menu has one button and
                // onMenuItemClick never needs to check the index.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.COLOR_7)));
                deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.swiper_listview_menu_width));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(getResources().getColor(R.color.COLOR_9));
                menu.addMenuItem(deleteItem);
            }
        };
        lv_friends.setMenuCreator(creator);
    }

    private void findView() {
        lv_friends = (SwipeMenuListView) findViewById(R.id.friend_center_slv);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mIvNoticce = (ImageView) findViewById(R.id.mine_im_right_notices);
        mIvNewNotice = (ImageView) findViewById(R.id.mine_im_right_notices_dot);
        mRelayoutRank = (RelativeLayout) findViewById(R.id.rl_rank);
        // The footer holds the empty-list image, tips text and add button; it is attached here,
        // before initData sets the adapter in onResume.
        View footerView = getLayoutInflater().inflate(R.layout.view_friend_center_footer_view, null);
        mNullFrindView = (ImageView) footerView.findViewById(R.id.footer_iv_null);
        mBtAddDevice = (Button) footerView.findViewById(R.id.footer_bt_add);
        mTvTips = (TextView) footerView.findViewById(R.id.tv_tips);
        lv_friends.addFooterView(footerView);
    }

    private void initData() {
        mAdapter = new FriendAdapter();
        lv_friends.setAdapter(mAdapter);
        getFriends();
    }

    private void initEvent() {
        // The activity itself is the listener for these three views; onClick tells them apart by
        // view id.
        mBtAddDevice.setOnClickListener(this);
        mRelayoutRank.setOnClickListener(this);
        mIvNoticce.setOnClickListener(this);
        lv_friends.setOnMenuItemClickListener(this);
        lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer counts as the row after the last friend; with 3 friends it sits at
                // position 3, so 3 >= 3 returns before get() would go out of bounds.
                if (position >= mFriendList.size()) return;//页尾
                User user = mFriendList.get(position);
                toSyncData(user);
            }
        });
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });

    }

    /**
     * Decides from the cached JSON in SPUtils, not the in-memory list; a missing or empty cache
     * opens NoneFriendActivity instead of the ranking page.
     */
    private void go2FrindsRank() {
        String str = SPUtils.getWithUserId("friends","");
        List<User> friends = new ArrayList<User>();
        if(!TextUtils.isEmpty(str)){
            Gson gson = new Gson();
            friends = gson.fromJson(str,new TypeToken<ArrayList<User>>(){}.getType());
        }
        if(friends.size()==0){
                startActivity(new Intent(this, NoneFriendActivity.class));
        }else{
            String url= SleepUtil.getDescUrl("rank");
            // The extras tell WebViewActivity which title and URL to use; extra_show and
            // extra_need_host are both passed as false.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("extra_show",false);
            intent.putExtra("extra_need_host",false);
            intent.putExtra("extra_title",getString(R.string.ranking_list));
            if (SleepUtil.isSimpleChinese()){
                intent.putExtra("extra_url",url);
            }else{
                intent.putExtra("extra_url",url);
            }
            startActivity(intent);
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        unregisterReceiver(mReceiver);
    }

    /**
     * The add button stays visible in both cases; tips are made INVISIBLE rather than GONE when
     * friends exist, so the footer keeps its space.
     */
    private void ShowView(FriendAdapter mAdapter) {

        int count = mAdapter.getCount();
        LogUtil.e(TAG, "===count==:" + count);
        if (count == 0) {
            mNullFrindView.setVisibility(View.VISIBLE);
            mBtAddDevice.setVisibility(View.VISIBLE);
            mTvTips.setVisibility(View.VISIBLE);
        } else {
            mNullFrindView.setVisibility(View.GONE);
            mBtAddDevice.setVisibility(View.VISIBLE);
            mTvTips.setVisibility(View.INVISIBLE);
        }

    }

    private void toSyncData(User user) {
        Bundle bundle = new Bundle();
        // FriendHomeActivity receives the whole User object, serialized under the key extra_user.
        bundle.putSerializable("extra_user", user);
        startActivityWithBundle(FriendHomeActivity.class, bundle);
    }


    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter i = new IntentFilter("BROCAST_GET_NEW_MESSAGE");
        registerReceiver(mReceiver, i);
        // Runs on every resume, so each return to this screen rebuilds the adapter and rechecks
        // the friend list.
        initData();
        // The dot stays hidden only when the unread count is zero and no friend request is
        // pending; either one alone shows it.
        if (GlobalInfo.mUnReadMessage == 0 && !GlobalInfo.mHaveNewFriendRequest) {
            LogUtil.e(TAG, "隐藏红点");
            mIvNewNotice.setVisibility(View.GONE);
        } else {
            LogUtil.e(TAG, "是否有未读消息:" + GlobalInfo.mUnReadMessage + "是否有好友请求：" + GlobalInfo.mHaveNewFriendRequest);
            mIvNewNotice.setVisibility(View.VISIBLE);
            // Whenever the dot is shown, the request list held statically in FriendRequestActivity
            // is also emptied.
            FriendRequestActivity.mRequests.clear();
        }
    }

    /**
     * Each broadcast bumps the global unread count as well as showing the dot, so the next
     * onResume keeps the dot visible.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROCAST_GET_NEW_MESSAGE")) {
                mIvNewNotice.setVisibility(View.VISIBLE);
                GlobalInfo.mUnReadMessage++;
            }
        }
    };

    private void getFriends() {
        // The server is asked only when the shared list is empty; once filled, the list is just
        // redrawn and is not refetched, and the footer state is not recomputed in that branch.
        if (mFriendList == null || mFriendList.size() == 0) {
            LogUtil.e(TAG, "===mFriendList size为0==");
            showLoading();
            NetUtils.executGet(mContext, 1013,
                    WebUrlConfig.URL_FRIEND_LIST, ResultFriendList.class);
        } else {
            LogUtil.e(TAG, "===mFriendList==:" + mFriendList.size());
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onHttpCallback(int requestCode, BaseBean baseBean) {
        switch (requestCode) {
            // Matches the request code passed to NetUtils.executGet in getFriends.
            case 1013:
                hideLoading();

                ResultFriendList result_friendList = (ResultFriendList) baseBean;
                Gson gson = new Gson();
                // A null result or missing data counts as a failed request and triggers the cache
                // fallback below.
                if (result_friendList != null && result_friendList.getData() != null) {
                    // 正常获取到数据
                    List<User> friends = result_friendList.getData().getFriends();
                    // Clearing and refilling keeps the same static list instance that the adapter
                    // reads, instead of replacing it.
                    mFriendList.clear();
                    mFriendList.addAll(friends);
                    String friendsStr = gson.toJson(mFriendList);
                    LogUtil.logE("好友串：" + friendsStr);
                    // Saving the list per user means the failure path and go2FrindsRank can read
                    // it back after a later failed request.
                    SPUtils.saveWithUserId("friends", friendsStr);
                } else {
                    // 网络请求失败，加载缓存好友串
                    String friendsStr = SPUtils.getWithUserId("friends", "");
                    LogUtil.logE("缓存好友串：" + friendsStr);
                    // With no cache the list is left untouched; since requests are only sent when
                    // it is empty, it stays empty and the footer shows the empty state.
                    if (!TextUtils.isEmpty(friendsStr)) {
                        // 存在缓存好友串
                        List<User> cachedFriends = gson.fromJson(friendsStr,new TypeToken<ArrayList<User>>(){}.getType());
                        mFriendList.clear();
                        mFriendList.addAll(cachedFriends);
                    } else {
                        // 不存在缓存好友串
                        LogUtil.logE("缓存的好友串是空的");
                    }
                }
                // The adapter is refreshed before ShowView, because ShowView decides the footer
                // state from getCount.
                mAdapter.notifyDataSetChanged();

                ShowView(mAdapter);

                break;
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_bt_add:
                startActivity(FriendAddActivity.class);
                break;

            case R.id.mine_im_right_notices:// 红点标示未读消息或好友请求：进消息中心，其首行进好友请求
                startActivity(MessageCenterActivity.class);
                break;
            case R.id.rl_rank:
                go2FrindsRank();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        User friend = (User) mAdapter.getItem(position);
        // Connectivity is checked before starting DoReqTask; offline, only a tip is shown and the
        // row stays in the list.
        if(NetUtils.isNetworkConnected(mContext)){
            deleteRequest(friend);
        }else{
            DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
        }
        // Returning true reports the menu click as handled.
        return true;
    }

    private void deleteRequest(User friend) {
        new DoReqTask(friend.getUserId()).execute();
    }


    class FriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The null check only guards the count; getItem and getView still call get() on the
            // list directly.
            return mFriendList == null ? 0 : mFriendList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFriendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new view and holder are created only when the list offers no
            // convertView, and the holder is reused otherwise.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.activity_mine_friend_center_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            User user = mFriendList.get(position);

            // Gender 1 picks the male default, and 2 or any other value keeps the female default.
            int gender = user.gender;
            int defaultIcon = R.drawable.me_pic_defaulthead_women;
            User currentUser = GlobalInfo.user;
            if (gender == 1) {
                defaultIcon = R.drawable.me_pic_defaulthead_men;
            }else if(gender == 2){
                defaultIcon = R.drawable.me_pic_defaulthead_women;
            }

            final ViewHolder finalHolder = holder;
            // A recycled row may still have a pending avatar load from an earlier position;
            // cancelling it stops that old image from landing on the reused row.
            if (finalHolder.target != null) {
                Picasso.with(mContext).cancelRequest(finalHolder.target);
                finalHolder.target = null;
            }
            if (TextUtils.isEmpty(user.getAvatar())) {
                // 没有头像URL
                holder.im_icon.setImageResource(defaultIcon);
            } else {
                // 有头像URL
                holder.im_icon.setImageResource(defaultIcon);
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Each loaded avatar is cropped to a circle by ImageUtils.toRoundBitmap
                        // before it is shown.
                        finalHolder.im_icon.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));//裁切成圆形
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                // Picasso keeps only a weak reference to a Target, so the holder keeps this one
                // alive until the load finishes or is cancelled.
                finalHolder.target = target;
                Picasso.with(mContext)
                        .load(user.getAvatar())
                        .error(defaultIcon)
                        .into(target);
            }

            holder.tv_name.setText(user.getDisplayName());
            return convertView;
        }

        class ViewHolder {
            @InjectView(R.id.friend_request_item_im_icon)
            ImageView im_icon;
            @InjectView(R.id.friend_request_item_tv_name)
            TextView tv_name;
            Target target;

            ViewHolder(View v) {
                ButterKnife.inject(this, v);
            }
        }
    }

    /**
     * Removes one friend on a background thread and hands the server's updated friend list to
     * onPostExecute, or null on any failure.
     */
    class DoReqTask extends AsyncTask<Void, Void, List<User>> {

        int userId;

        public DoReqTask(int userId) {
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected List<User> doInBackground(Void... voids) {
            try {
                HashMap<String, Object> map = new HashMap<String, Object>();

                // The friend's id is sent as a string in the form field friendUserId.
                map.put("friendUserId", String.valueOf(userId));
                String result = NetUtils.post(WebUrlConfig.URL_CANCEL_ATTENTION, map, false);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    ResultFriendList response = gson.fromJson(result, ResultFriendList.class);
                    // Status 0 means success; the response carries the friends that remain after
                    // the removal, and these are cached under the same "friends" key.
                    if (response.getStatus() == 0) {
                        List<User> data = response.getData().getFriends();
                        if (data != null) {
                            // 存数据
                            SPUtils.saveWithUserId("friends", gson.toJson(data));
                        }
                        // A success with no friend data still returns null, which onPostExecute
                        // treats the same as a failure.
                        return data;
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<User> result) {
            hideLoading();
            // On failure the current list is kept unchanged, but ShowView still runs, so the
            // footer matches whatever the list now holds.
            if (result != null) {
                mFriendList.clear();
                mFriendList.addAll(result);
                mAdapter.notifyDataSetChanged();
            }
            ShowView(mAdapter);
        }
    }
}
