/*
 * Shows a paged list of messages. Each page is loaded by GetMessageTask, from the server or, when
 * offline, from the local MessageDao cache, and unseen entries are appended to mMessages, which
 * MessageAdapter renders. The first request passes -1; later ones pass mMessageOffset, which each
 * load overwrites with the start of the next page. Once mNoMoreMessage is set, further requests
 * only reassert the end-of-list state, until a new-message broadcast received while the screen is
 * resumed clears it and fetches again. Tapping an item opens a detail or web screen chosen by its
 * content status, and a dot tracks pending friend requests.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.Message;
import com.renledex.xiangshui.common.db.MessageDao;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.mine.bean.ResultMessageList;
import com.renledex.xiangshui.mine.views.pull2refressview.PullToRefreshListView;
import com.renledex.xiangshui.mine.views.pull2refressview.RefreshableListView;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 消息中心页面
 */
public class MessageCenterActivity extends BaseActivity {
    /**
     * 系统消息
     */
    private static final int TYPE_MESSAGE_SYSTEM = 100;

    /**
     * 未知类型
     */
    private static final int CONTENTSTATUS_MESSAGE_NOTHING = 1;
    /**
     * 纯文本
     */
    private static final int CONTENTSTATUS_MESSAGE_TEXT = 2;
    /**
     * 富文本
     */
    private static final int CONTENTSTATUS_MESSAGE_RTF = 3;
    /**
     * 网页
     */
    private static final int CONTENTSTATUS_MESSAGE_H5 = 4;
    /**
     * app
     */
    private static final int CONTENTSTATUS_MESSAGE_APP = 5;

    /**
     * These fields are filled by MessageCenterActivity$$ViewInjector through ButterKnife.inject in
     * init, so they are null before that call.
     */
    @InjectView(R.id.message_center_lv_message)
    PullToRefreshListView lv_messages;

    @InjectView(R.id.message_center_ll_no_message)
    RelativeLayout rl_nomessage;

    @InjectView(R.id.message_center_im_newrequest)
    ImageView im_newRequest;

    /**
     * Backing list for MessageAdapter; loads only ever append to it, skipping messages it already
     * contains.
     */
    private List<Message> mMessages;
    private MessageAdapter mMessageAdapter;
    // 服务器的偏移量
    private int mMessageOffset = 0;
    // 每页数据，每次向服务器提交的数据
    private int mMessageLimit = 20;

    /**
     * Created lazily by GetMessageTask.getMessageDao and used both for offline reads and for
     * caching fetched messages.
     */
    private MessageDao mMessageDao;

    /**
     * Server creation times are parsed with the first pattern and displayed with the second, both
     * in the default locale.
     */
    SimpleDateFormat mServerDateFormat;
    SimpleDateFormat mLocalDateFormat;
    /**
     * Once true, pull-up loading shows the end-of-list state instead of fetching; only the
     * new-message broadcast sets it back to false.
     */
    private boolean mNoMoreMessage;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_message_center);
        ButterKnife.inject(this);
        mLocalDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        mServerDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        mMessages = new ArrayList<Message>();
        // Pulling up past the end requests the page that starts at the offset recorded by the
        // previous load.
        lv_messages.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
            @Override
            public void onUpdateStart() {
                queryMessage(mMessageOffset);
            }
        });
        mMessageAdapter = new MessageAdapter();
        lv_messages.setAdapter(mMessageAdapter);
        lv_messages.setOnItemClickListener(mOnItemClickListener);
        lv_messages.setBottomVisableHeight(100);
        // -1 marks the first load: online it omits the offset parameter and records the newest
        // message id; offline it reads from row 0.
        queryMessage(-1);
    }

    /**
     * 获取消息列表
     *
     * @param offset 服务器消息偏移量
     */
    private void queryMessage(int offset) {
        // When pages are exhausted, no task is started; setting the flag again keeps the list
        // view's end state in step.
        if (!mNoMoreMessage) {
            new GetMessageTask(mContext).execute(offset);
        } else {
            setNomoreMessage();
        }
    }

    /**
     * 根据列表是否为空，检测是否需要显示无消息界面
     */
    private void checkAndSetNoMessage() {
        // Called after every load, including failed ones, so an empty list shows the placeholder
        // layout instead of the list.
        if (mMessages.size() == 0) {
            lv_messages.setVisibility(View.GONE);
            rl_nomessage.setVisibility(View.VISIBLE);
        } else {
            lv_messages.setVisibility(View.VISIBLE);
            rl_nomessage.setVisibility(View.GONE);
        }
    }

    /**
     * 停止查询消息，禁止再向下滑动
     */
    private void setNomoreMessage() {
        mNoMoreMessage = true;
        lv_messages.setNomoreMessage(true);
    }

    @Override
    @OnClick(R.id.message_center_rl_tofriendrequest)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_center_rl_tofriendrequest:
                startActivity(FriendRequestActivity.class);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregisterReceiver throws if the receiver is
        // not registered, so the two calls must stay balanced.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registBrocast();
        // Rechecked on every resume, so the dot follows GlobalInfo's flag each time the screen
        // returns to the foreground.
        refressView();
    }

    /**
     * 根据是否有新的好友请求刷新界面红点显示
     */
    private void refressView() {
        if (GlobalInfo.mHaveNewFriendRequest) {
            im_newRequest.setVisibility(View.VISIBLE);
        } else {
            im_newRequest.setVisibility(View.GONE);
        }
    }

    private void registBrocast() {
        IntentFilter intentFilter = new IntentFilter();
        // The action string must match the sender's exactly; onReceive compares against the same
        // literal.
        intentFilter.addAction("BROCAST_GET_NEW_MESSAGE");
        registerReceiver(mReceiver, intentFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROCAST_GET_NEW_MESSAGE")) {
                // A new message may extend a list that had reached its end, so paging is
                // re-enabled before fetching from the current offset.
                mNoMoreMessage = false;
                queryMessage(mMessageOffset);
            }
        }
    };

    /**
     * 获取消息任务
     */
    class GetMessageTask extends AsyncTask<Integer, Void, List<Message>> {

        /**
         * This non-cancelable dialog is shown in onPreExecute and dismissed in onPostExecute on
         * every outcome, since doInBackground catches all exceptions and returns null.
         */
        LoadingDialog loadingDialog;

        private Context mContext;

        public static final int DIALOG_SHOW_TIME = 2000;

        public GetMessageTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            NetUtils.isNetWork(mContext);
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setMessage(R.string.waiting);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected List<Message> doInBackground(Integer... params) {
            try {
                // -1 is never sent to the server or the database; it only selects first-load
                // behavior.
                int offset = params[0];
                if (!NetUtils.isNetworkConnected(mContext)) {
                    // 没有网络去缓存数据库
                    if (offset == -1)
                        offset = 0;
                    // Offline, a first load turns -1 into 0; with 7 cached rows this returns 7,
                    // which is below the limit of 20, so onPostExecute then stops paging.
                    List<Message> list = getMessageDao().queryData(offset, mMessageLimit);
                    // Offline, the next page starts after the rows read so far.
                    mMessageOffset = offset + list.size();
                    return list;
                }

                Map<String, Object> map = new HashMap<String, Object>();
                // Parameters are sent as strings, and the first load sends only the limit, so the
                // server chooses where to start.
                if (offset != -1)
                    map.put("offset", offset + "");
                map.put("limit", mMessageLimit + "");

                String result = NetUtils.post(WebUrlConfig.URL_GET_MESSAGE_LIST, map, false);
                if (!TextUtils.isEmpty(result)) {
                    ResultMessageList resultMessageList = new Gson().fromJson(result, ResultMessageList.class);
                    // A missing body or data object is reported as null, which onPostExecute
                    // treats as the end of the list.
                    if (resultMessageList == null || resultMessageList.getData() == null)
                        return null;
                    // 这个offset是最新的服务器给的偏移量
                    mMessageOffset = resultMessageList.getData().getOffset();
                    if (resultMessageList.getData() != null) {
                        List<Message> list = resultMessageList.getData().getList();

                        // Only the first online load stores the id of list element 0 under
                        // sp_key_newest_msg_id; later pages leave it unchanged.
                        if (list != null && list.size() > 0 && offset == -1) {
                            // 保留最新一条消息的id
                            Message lastMessage = list.get(0);
                            if (lastMessage != null) {
                                SharedPreferences.Editor editor = mSp.edit();
                                editor.putInt("sp_key_newest_msg_id", lastMessage.getId());
                                editor.commit();
                            }
                        }

                        return list;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * 获取本地消息缓存的消息dao
         *
         * @return 数据库管理类
         */
        private MessageDao getMessageDao() {
            // The DAO is created on first use and then shared by the background read and the
            // caching thread.
            if (mMessageDao == null) {
                mMessageDao = new MessageDao();
            }
            return mMessageDao;
        }

        @Override
        protected void onPostExecute(final List<Message> messages) {
            super.onPostExecute(messages);
            loadingDialog.dismiss();
            // Null covers a network failure, an empty response, missing data and any caught
            // exception; each of these ends paging.
            if (messages == null) {
                LogUtil.logE(TAG + "服务器消息返回是空的");
                setNomoreMessage();
                checkAndSetNoMessage();
                return;
            }

            // A short page means the source has nothing further; for example, 12 messages against
            // a limit of 20 stops later pull-up loads once these are shown.
            if (messages.size() < mMessageLimit) {
                setNomoreMessage();
            }

            for (int i = 0; i < messages.size(); i++) {
                Message m = messages.get(i);
                // Duplicates are detected through Message's equality, so a refetch after the
                // broadcast does not repeat entries already listed.
                if (!mMessages.contains(m)) {
                    mMessages.add(m);
                }
            }
            mMessageAdapter.notifyDataSetChanged();

            checkAndSetNoMessage();

            // With fewer than four messages the list's hint is hidden; from four onward it is
            // shown.
            if (mMessages.size() < 4) {
                lv_messages.setHintVisibility(View.GONE);
            } else {
                lv_messages.setHintVisibility(View.VISIBLE);
            }

            // 缓存消息
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Every message returned, including ones skipped above as duplicates, is
                    // written to the cache on a separate thread; a failed insert is logged and the
                    // loop continues with the rest.
                    for (Message message : messages) {
                        try {
                            getMessageDao().create(message);
                        } catch (SQLException e) {
                            LogUtil.logE(TAG + "缓存消息出错");
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 消息列表界面的点击事件
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Items come from the adapter's getItem, so the position indexes straight into
            // mMessages.
            Message message = (Message) parent.getItemAtPosition(position);
            LogUtil.logE(TAG + "点击Message：" + message);
            // Status 1 does nothing and plain text opens the detail screen. Rich text or web
            // content opens its content in a web view, falling back to the detail screen when that
            // content is empty.
            switch (message.getContentStatus()) {
                case CONTENTSTATUS_MESSAGE_NOTHING:
                    break;
                case CONTENTSTATUS_MESSAGE_TEXT:
                    toMsgDetail(message);
                    break;
                case CONTENTSTATUS_MESSAGE_RTF:
                case CONTENTSTATUS_MESSAGE_H5:
                    if (message.getContent() == null || "".equals(message.getContent())) {
                        toMsgDetail(message);
                    } else {
                        toWebUI(message);
                    }
                    break;
                case CONTENTSTATUS_MESSAGE_APP:
                    String action = message.getContent();
                    if ("1".equals(action)) {
                    }
                    break;
            }
        }
    };

    /**
     * 转到消息内容界面
     *
     * @param message 消息封装类
     */
    private void toMsgDetail(Message message) {
        Bundle bundle = new Bundle();
        // The whole message is passed as a Serializable extra under extra_message for
        // MessageDetailActivity.
        bundle.putSerializable("extra_message", message);
        startActivityWithBundle(MessageDetailActivity.class, bundle);
    }

    /**
     * 跳转到Webpage界面
     *
     * @param message 消息封装类
     */
    private void toWebUI(Message message) {
        // The message content is used as the page address, with the message detail string as the
        // title.
        startWebviewActivity(message.getContent(), getString(R.string.message_detail), false);
    }

    /**
     * 消息适配器。
     */
    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since loads only append to the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Recycled rows reuse the Holder stored in their tag, so child views are looked up
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.activity_mine_message_center_item, null);
                holder = new Holder();
                holder.im_icon = (ImageView) convertView.findViewById(R.id.message_center_item_im_icon);
                holder.tv_message = (TextView) convertView.findViewById(R.id.message_center_item_tv_message);
                holder.tv_time = (TextView) convertView.findViewById(R.id.message_center_item_tv_time);
                holder.tv_title = (TextView) convertView.findViewById(R.id.message_center_item_tv_title);
                convertView.setTag(holder);
            } else {
                holder = (MessageAdapter.Holder) convertView.getTag();
            }

            Message message = mMessages.get(position);
            // 设置时间
            if (message.getCreateTime() != null && !message.getCreateTime().equals("")) {
                // The creation time is converted from the server pattern to yyyy.MM.dd; if it is
                // empty or fails to parse, no time text is set.
                try {
                    String time = mLocalDateFormat.format(mServerDateFormat.parse(message.getCreateTime()));
                    holder.tv_time.setText(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // 设置标题
            if (TYPE_MESSAGE_SYSTEM == message.getType()) {
                // Type 100 is labeled as a system message; any other type gets the knowledge
                // label.
                holder.tv_title.setText(R.string.message_type_system);
            } else {
                holder.tv_title.setText(R.string.message_type_knowledge);
            }

            // 设置消息内容
            holder.tv_message.setText(message.getDescription());
            // The image view is hidden when there is no picture URL; otherwise Picasso loads the
            // picture into the row asynchronously.
            if (message.getPic() != null && !"".equals(message.getPic())) {
                holder.im_icon.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(message.getPic()).into(holder.im_icon);
            } else {
                holder.im_icon.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holds the row's four child views, so each is found once per inflated row.
         */
        class Holder {
            public TextView tv_title;
            public ImageView im_icon;
            public TextView tv_message;
            public TextView tv_time;
        }
    }
}
