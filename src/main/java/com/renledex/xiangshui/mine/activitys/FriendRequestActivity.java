/*
 * Shows the friend requests sent to the current user and lets each waiting one be agreed to or
 * ignored. init either fetches the list or redraws the cached static mRequests. A button click
 * records that row's request in mAnswering and posts its seqid. onHttpCallback, keyed by request
 * code, then either fills the list or marks that request answered and replaces the shared friend
 * list and its saved copy. refresh is the one place that redraws rows and toggles the empty label,
 * and every path through the callback ends there.
 */
package com.renledex.xiangshui.mine.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.control.view.RoundTransform;
import com.renledex.xiangshui.mine.bean.ResultFriendList;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 好友请求：列表取自 URL_FRIEND_REQUEST，保留在 mRequests 中（为空或有新请求时再取）；
 * 等待中的请求可同意(URL_AGREE_REQUEST)或忽略(URL_IGNORE_REQUEST)，应答中的好友列表替换好友缓存。
 */
public class FriendRequestActivity extends BaseNetActivity {
    /**
     * Request codes that tag each call so onHttpCallback can tell which answer arrived; a callback
     * with any other code is left alone.
     */
    private static final int REQ_LIST = 1101;
    private static final int REQ_AGREE = 1102;
    private static final int REQ_IGNORE = 1103;

    /**
     * Static, so the fetched requests outlive this screen and a reopened one can show them without
     * a new call. The adapter reads this list directly, so any change needs a refresh to show.
     */
    public static List<ResultFriendList.Request> mRequests = new ArrayList<ResultFriendList.Request>();

    private RequestAdapter mAdapter;
    private TextView mTvEmpty;
    /**
     * The request whose button was tapped last, read back when the agree or ignore answer comes
     * in.
     */
    private ResultFriendList.Request mAnswering;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_friend_request);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setTitle(R.string.friend_request);
        mTvEmpty = (TextView) findViewById(R.id.friend_request_tv_empty);
        mAdapter = new RequestAdapter();
        ((ListView) findViewById(R.id.friend_request_lv)).setAdapter(mAdapter);
        // Fetches when nothing is cached or a new request has been flagged; otherwise the cached
        // list is shown as it is.
        if (mRequests.isEmpty() || GlobalInfo.mHaveNewFriendRequest) {
            showLoading(R.string.waiting);
            NetUtils.executGet(this, REQ_LIST, WebUrlConfig.URL_FRIEND_REQUEST, ResultFriendList.class);
        } else {
            refresh();
        }
    }

    private void refresh() {
        mAdapter.notifyDataSetChanged();
        mTvEmpty.setVisibility(mRequests.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        mAnswering = (ResultFriendList.Request) v.getTag();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("seqid", mAnswering.seqid);
        // Both buttons share this handler; any view other than the agree button counts as ignore.
        boolean agree = v.getId() == R.id.friend_request_item_btn_agree;
        showLoading(R.string.waiting);
        NetUtils.executPost(this, agree ? REQ_AGREE : REQ_IGNORE, agree ? WebUrlConfig.URL_AGREE_REQUEST : WebUrlConfig.URL_IGNORE_REQUEST,
                params, ResultFriendList.class);
    }

    @Override
    protected void onHttpCallback(int code, BaseBean bean) {
        if (code != REQ_LIST && code != REQ_AGREE && code != REQ_IGNORE) {
            return;
        }
        hideLoading();
        ResultFriendList result = (ResultFriendList) bean;
        // A missing answer, a failed status or an absent data object all show a tip, preferring
        // the server's message. The list is still redrawn so the empty label matches it.
        if (result == null || !result.isSuccess() || result.getData() == null) {
            DialogUtil.showTips(mContext, result == null || TextUtils.isEmpty(result.getMsg()) ? getString(R.string.net_failed_try_layter) : result.getMsg());
            refresh();
            return;
        }
        if (code == REQ_LIST) {
            // Replaces rather than appends; an answer without a requests list leaves the list
            // empty and the empty label shown.
            mRequests.clear();
            if (result.getData().getRequests() != null) {
                mRequests.addAll(result.getData().getRequests());
            }
            GlobalInfo.mHaveNewFriendRequest = false;
        } else {
            // The status is set locally (agree gives 1, ignore gives 2) so the row swaps its
            // buttons for a status label without a refetch.
            mAnswering.status = code == REQ_AGREE ? 1 : 2;
            // When the answer carries friends, both the shared list in FriendCenterActivity and
            // the per-user saved JSON under friends are replaced, keeping the two in step.
            if (result.getData().getFriends() != null) {
                FriendCenterActivity.mFriendList.clear();
                FriendCenterActivity.mFriendList.addAll(result.getData().getFriends());
                SPUtils.saveWithUserId("friends", new Gson().toJson(result.getData().getFriends()));
            }
        }
        refresh();
    }

    class RequestAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRequests.size();
        }

        @Override
        public Object getItem(int position) {
            return mRequests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below is set again on each call, including tags and
            // listeners.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.activity_mine_friend_request_item, null);
            }
            ResultFriendList.Request request = mRequests.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.friend_request_item_im_icon);
            if (TextUtils.isEmpty(request.getAvatar())) {
                icon.setImageResource(request.getDefaultAvatarResId());
            } else {
                Picasso.with(mContext).load(request.getAvatar()).error(request.getDefaultAvatarResId()).transform(new RoundTransform()).into(icon);
            }
            ((TextView) convertView.findViewById(R.id.friend_request_item_tv_name)).setText(request.getNickname());
            TextView status = (TextView) convertView.findViewById(R.id.friend_request_item_tv_status);
            status.setText(request.status == 1 ? R.string.friend_request_agreed : R.string.friend_request_ignored);
            // Status 0 hides the label and shows both buttons; any other status shows the label,
            // reading agreed for 1 and ignored otherwise.
            status.setVisibility(request.status == 0 ? View.GONE : View.VISIBLE);
            for (int id : new int[]{R.id.friend_request_item_btn_agree, R.id.friend_request_item_btn_ignore}) {
                Button button = (Button) convertView.findViewById(id);
                button.setVisibility(request.status == 0 ? View.VISIBLE : View.GONE);
                // The tag carries the request to onClick, which needs it to know which seqid to
                // answer.
                button.setTag(request);
                button.setOnClickListener(FriendRequestActivity.this);
            }
            return convertView;
        }
    }
}
