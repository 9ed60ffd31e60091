/*
 * Shows the user's own page: avatar and name, a list of the user's devices, entrances that open
 * other screens, and a friend icon that flags unread messages. onCreateView inflates the layout,
 * binds views and installs the adapter; every onResume re-reads the devices from GlobalInfo.user,
 * refreshes the adapter, then updates visibility from the adapter count. A broadcast receiver is
 * registered in onResume and removed in onPause, so it only runs while the page is resumed. Taps
 * go through onClick by view id, and a list row opens a detail screen picked by device type.
 * Shared state lives in GlobalInfo static fields.
 */
package com.renledex.xiangshui.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.control.view.RoundTransform;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devices.activitys.NoneFriendActivity;
import com.renledex.xiangshui.devices.activitys.Nox2IntroduceActivity;
import com.renledex.xiangshui.devices.activitys.NoxBleDetalActivity;
import com.renledex.xiangshui.devices.activitys.NoxWifiDetailActivity;
import com.renledex.xiangshui.devices.activitys.RestOnDetailActivity;
import com.renledex.xiangshui.devices.activitys.SelectDeviceActivity2;
import com.renledex.xiangshui.devices.activitys.SleepDotDetailActivity;
import com.renledex.xiangshui.devices.activitys.mattress_base.MattressOrBaseDetailActivity;
import com.renledex.xiangshui.mine.activitys.FriendCenterActivity;
import com.renledex.xiangshui.mine.activitys.SettingActivity;
import com.renledex.xiangshui.mine.activitys.SleepRemindActivity;
import com.renledex.xiangshui.mine.activitys.SleepTargetActivity;
import com.renledex.xiangshui.mine.activitys.SuggestionFeedbackActivity;
import com.renledex.xiangshui.mine.activitys.UserInfoActivity;
import com.renledex.xiangshui.scenes.activitys.SmartModeSettingActivity;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickListener so taps on device rows arrive in onItemClick; initData registers
 * it.
 */
public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled by the view injector in onCreateView and set back to null in onDestroyView, so they
     * are only valid in between.
     */
    @InjectView(R.id.mine_entrance_friends) RelativeLayout mFriendEntrance;
    @InjectView(R.id.mine_entrance_rank) RelativeLayout mRankEntrance;
    @InjectView(R.id.mine_entrance_remind) RelativeLayout mRemindEntrance;
    @InjectView(R.id.mine_entrance_help) RelativeLayout mHelpCenterEntrance;
    @InjectView(R.id.btn_add_device) RelativeLayout mBtnAddDevice;
    @InjectView(R.id.si_device_interconnect) SettingItem mSiDeviceInterConnect;
    @InjectView(R.id.rl_user_header_pic) RelativeLayout mUserHeaderContainer;

    @InjectView(R.id.mine_tv_user_name) TextView mTvUserName;
    @InjectView(R.id.mine_user_header_pic) ImageView mIvUserHeaderIcon;
    @InjectView(R.id.mine_devices) ListView mLvDeviceList;
    @InjectView(R.id.empty_view) ImageView mEmptyView;
    @InjectView(R.id.mine_iv_question) ImageView mIvQuestion;
    @InjectView(R.id.iv_friend_pic) ImageView mIvFriend;
    @InjectView(R.id.cv_device_inter) CardView mCardViewDeviceInter;
    @InjectView(R.id.view_line_divide) View mViewLine;

    /**
     * Created once in initData; onResume and updateUI read it, so they rely on onCreateView having
     * run first.
     */
    private DeviceAdapter mDeviceAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes are not resolved against container.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        // Binding must come before initData, which uses mLvDeviceList.
        ButterKnife.inject(this, view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 刷新列表
        ArrayList<Device> devicelist = SceneUtils.sort(GlobalInfo.user.getDevices());
        // devicelist is only logged; the adapter receives its own newly sorted list below, which
        // refreshData copies.
        LogUtil.logDeviceDetailTemp(TAG + "===================查看当前设备信息====OnResum==================");
        for (int i = 0; i < devicelist.size(); i++) {
            LogUtil.logDeviceDetailTemp("设备信息==========" + devicelist.get(i));
        }
        LogUtil.logDeviceDetailTemp("=========================================");
        mDeviceAdapter.refreshData(SceneUtils.sort(GlobalInfo.user.getDevices()));
        // Must follow refreshData, since updateUI chooses visibility from the adapter's new count.
        updateUI();

        // 注册新消息广播
        mActivity.registerReceiver(mReceiver, new IntentFilter("BROCAST_GET_NEW_MESSAGE"));
        LogUtil.e(TAG, "===GlobalInfo.mUnReadMessage==:" + GlobalInfo.mUnReadMessage + "====GlobalInfo.mHaveNewFriendRequest==:" + GlobalInfo.mHaveNewFriendRequest);

        // The plain icon shows only when there are no unread messages and no friend request; for
        // example, mUnReadMessage of 2 selects the new-icon drawable.
        if (GlobalInfo.mUnReadMessage == 0 && !GlobalInfo.mHaveNewFriendRequest) {
            mIvFriend.setImageResource(R.drawable.icon_mine_friend);
        } else {
            mIvFriend.setImageResource(R.drawable.icon_mine_friend_new);
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one skips Picasso and shows the
     * default avatar. A failed load falls back to the same default resource.
     */
    private void updateUI() {
        if (!TextUtils.isEmpty(GlobalInfo.user.getAvatar())) {
            Picasso.with(mActivity).load(GlobalInfo.user.getAvatar()).error(GlobalInfo.user.getDefaultAvatarResId()).transform(new RoundTransform()).into(mIvUserHeaderIcon);
        } else {
            mIvUserHeaderIcon.setImageResource(GlobalInfo.user.getDefaultAvatarResId());
        }

        mTvUserName.setText(GlobalInfo.user.getDisplayName());
        int count = mDeviceAdapter.getCount();

        // Zero devices shows the empty image and divider and hides the list; one or more devices
        // reverses all three.
        if (mEmptyView != null && mLvDeviceList != null) {
            if (count == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mViewLine.setVisibility(View.VISIBLE);
                mLvDeviceList.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mViewLine.setVisibility(View.GONE);
                mLvDeviceList.setVisibility(View.VISIBLE);
            }
        }

        // The device-link item and its card are hidden when there are no devices.
        if (mSiDeviceInterConnect != null) {
            if (count == 0) {
                mSiDeviceInterConnect.setVisibility(View.GONE);
                mCardViewDeviceInter.setVisibility(View.GONE);
            } else {
                mCardViewDeviceInter.setVisibility(View.VISIBLE);
                mSiDeviceInterConnect.setVisibility(View.VISIBLE);
                // The subtitle joins the two type names with '&', sleep-help device first, e.g.
                // "A&B".
                short monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
                short sleepHelpDeviceType = SceneUtils.getSleepHelpDeviceType(100);
                mSiDeviceInterConnect.setSubTitle(SleepUtil.getDeviceTypeName(sleepHelpDeviceType) + "&" + SleepUtil.getDeviceTypeName(monitorDeviceType));
            }
        }
    }

    /**
     * Runs once from onCreateView after binding; the adapter's list is still null (count 0) until
     * onResume calls refreshData.
     */
    private void initData() {
        mDeviceAdapter = new DeviceAdapter();
        mLvDeviceList.setAdapter(mDeviceAdapter);
        mLvDeviceList.setOnItemClickListener(this);
    }

    /**
     * Each broadcast with the new-message action switches the friend icon and increments the
     * global unread count, so the next onResume finds the count above zero and keeps the new icon.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROCAST_GET_NEW_MESSAGE")) {
                // 收到新消息
                mIvFriend.setImageResource(R.drawable.icon_mine_friend_new);
                GlobalInfo.mUnReadMessage++;
            }
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume, so each resume/pause cycle registers and
        // removes it once.
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields once the view tree is destroyed; mDeviceAdapter is kept and
        // reattached only if onCreateView runs again.
        ButterKnife.reset(this);
    }

    /**
     * The ids here match the nine views that carry listeners; any other id falls through the
     * switch and does nothing.
     */
    @Override
    @OnClick({R.id.rl_user_header_pic, R.id.mine_entrance_friends, R.id.mine_entrance_rank, R.id.mine_entrance_remind, R.id.btn_add_device, R.id.mine_iv_question, R.id.mine_iv_setting, R.id.mine_entrance_help, R.id.si_device_interconnect})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_header_pic:
                startActivity(UserInfoActivity.class);
                break;
            case R.id.mine_entrance_friends:
                startActivity(FriendCenterActivity.class);
                break;

            case R.id.mine_entrance_rank:
                startActivity(SleepTargetActivity.class);
                break;
            case R.id.mine_entrance_help:
                go2HelpCenter();
                break;
            case R.id.mine_entrance_remind:
                startActivity(SleepRemindActivity.class);
                break;

            case R.id.btn_add_device:
                startActivity(SelectDeviceActivity2.class);
                break;

            case R.id.mine_iv_question:
                startActivity(SuggestionFeedbackActivity.class);
                break;

            case R.id.mine_iv_setting:
                startActivity(SettingActivity.class);
                break;

            case R.id.si_device_interconnect:
                go2SmartMode();
                break;
        }

    }

    /**
     * If a scene is active or music is playing, only an informational dialog appears (its confirm
     * does nothing) and the settings screen is not opened.
     */
    private void go2SmartMode() {
        boolean playing = SceneUtils.getCenteralManager(getActivity(), 100).musicIsPlaying(null);
        LogUtil.log(TAG + " onClick sceneStatus:" + GlobalInfo.getSceneStatus() + ",playing:" + playing);
        if (GlobalInfo.getSceneStatus() || playing) {
            DialogBean dialog = new DialogBean();
            dialog.setContent(getString(R.string.device_change_remind2));
            DialogUtil.showAlertDialog(getActivity(), dialog, new DialogUtil.AlertDialogListener() {
                @Override
                public void onConfirm() {
                }
            });
        } else {
            startActivity(SmartModeSettingActivity.class);
        }
    }

    /**
     * Loads the URL built from the "faqs" key in WebViewActivity with the help-center title and
     * both flags set to false.
     */
    private void go2HelpCenter() {
        String frind = "faqs";
        String url = SleepUtil.getDescUrl(frind);
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_need_host", false);
        intent.putExtra("extra_show", false);
        intent.putExtra("extra_title", getString(R.string.help_center));
        startActivity(intent);
    }

    /**
     * The friend list is stored as a JSON array under the per-user "friends" key; a missing or
     * empty value leaves the list empty and opens NoneFriendActivity instead of the web page.
     */
    private void go2FrindsRank() {
        String friendStr = SPUtils.getWithUserId("friends", "");
        List<User> friends = new ArrayList<User>();
        if (!TextUtils.isEmpty(friendStr)) {
            friends = new Gson().fromJson(friendStr, new TypeToken<ArrayList<User>>() {
            }.getType());
        }

        if (friends.size() == 0) {
            startActivity(new Intent(getActivity(), NoneFriendActivity.class));
        } else {
            String frind = "rank";
            String url = SleepUtil.getDescUrl(frind);
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("extra_show", false);
            intent.putExtra("extra_need_host", false);
            intent.putExtra("extra_title", getString(R.string.ranking_list));

            if (SleepUtil.isSimpleChinese()) {
                intent.putExtra("extra_url", url);
            } else {
                intent.putExtra("extra_url", url);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's device comes from the adapter, which holds the sorted copy it shows.
        Device device = (Device) mDeviceAdapter.getItem(position);
        // position indexes the adapter's current list, so it matches the row the user tapped.
        go2DeviceDetail(device);
    }

    /**
     * Branches are tested in order and the first match wins; a type matching none opens nothing.
     * The bundle carrying the serialized device is used only by the first two branches. Type 2 is
     * started for a result with request code 1020, while the other Intent branches use
     * startActivity4I.
     */
    private void go2DeviceDetail(Device device) {
        short deviceType;
        Bundle bundle = new Bundle();
        deviceType = device.deviceType;

        bundle.putSerializable("extra_device", device);

        LogUtil.logDeviceDetailTemp(TAG + "=====================================================");
        LogUtil.logDeviceDetailTemp("deviceType========" + deviceType);
        LogUtil.logDeviceDetailTemp("deviceName=============" + device.deviceName);
        LogUtil.logDeviceDetailTemp("getDeviceTypeName============" + SleepUtil.getDeviceTypeName(deviceType));
        LogUtil.logDeviceDetailTemp("=====================================================");

        // The DeviceType checks run before the literal type tests, so a type they accept never
        // reaches the later branches.
        if (DeviceType.isReston(deviceType) || deviceType == 3) {
            startActivityWithBundle(RestOnDetailActivity.class, bundle);
        } else if (DeviceType.isSleepDot(deviceType)) {
            startActivityWithBundle(SleepDotDetailActivity.class, bundle);
        } else if (deviceType == 2) {
            Intent intent = new Intent(getActivity(), NoxWifiDetailActivity.class);
            intent.putExtra("extra_device_type", deviceType);
            intent.putExtra("extra_device", device);
            startActivity4Result(intent, 1020);
        } else if (deviceType == 11 || deviceType == 12 || deviceType == 23 || deviceType == 24) {//单品NOX
            Intent intent = new Intent(getActivity(), NoxBleDetalActivity.class);
            intent.putExtra("extra_device_type", deviceType);
            intent.putExtra("extra_device", device);
            startActivity4I(intent);
        } else if (deviceType == 18) {
            Intent intent = new Intent(getActivity(), Nox2IntroduceActivity.class);
            intent.putExtra("the_way_jump", 1);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("from", TAG);
            startActivity4I(intent);
        } else if (DeviceType.isAHBDevice(deviceType)) {
            Intent intent = new Intent(getActivity(), MattressOrBaseDetailActivity.class);
            intent.putExtra("extra_device_type", deviceType);
            intent.putExtra("extra_from", TAG);
            startActivity4I(intent);
        }
    }

    /**
     * Holds a row's three child views in the row's tag so recycled rows skip findViewById.
     */
    final class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvVersion;
    }

    /**
     * Inner class: it uses the fragment's getActivity, getResources and getString, and its
     * inflater is fetched at construction, so it must be created while the fragment is attached.
     */
    private class DeviceAdapter extends BaseAdapter {
        private ArrayList<Device> list = null;
        private LayoutInflater inflater = getActivity().getLayoutInflater();

        DeviceAdapter() {
        }

        @Override
        public int getCount() {
            // A null list counts as empty so the ListView can render before the first refresh.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // position must be below getCount.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick ignores the id and uses position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row is inflated and its holder stored in the tag; a recycled row reuses the
            // holder, so every field below must be set again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_device_item, null);

                holder = new ViewHolder();
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvVersion = (TextView) convertView.findViewById(R.id.tv_version);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Device device = (Device) getItem(position);
            // version is only read in the last branch, for firmware text.
            VersionInfo version = GlobalInfo.getDeviceVersion(device.deviceType);
            // Sleep-dot rows show the update tip in COLOR_2; otherwise they show COLOR_4 text
            // saying either "monitoring" or the sleep-time range.
            if (DeviceType.isSleepDot(device.deviceType)) {
                holder.ivIcon.setImageResource(device.iconRes[0]);
                holder.tvName.setText(SleepUtil.getProductName(device.deviceType));
                if (CheckUpdateUtil.showUpdateTips(device.deviceType)) {
                    holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_2));
                    holder.tvVersion.setText(getString(R.string.dev_has_new_version));
                } else {
                    holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_4));
                    if (SceneUtils.isInSleepdotRange(device)) {
                        holder.tvVersion.setText(getString(R.string.monitoring));
                    } else
                        holder.tvVersion.setText(getString(R.string.set_sleep_time_time, SceneUtils.getSleepdotRange(device.deviceType)));
                }

            } else if (device.deviceType == 18) {//NOX2
                holder.ivIcon.setImageResource(device.iconRes[0]);
                holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_4));
                holder.tvName.setText(SleepUtil.getProductName(device.deviceType));
                holder.tvVersion.setText(getString(R.string.device_model));
            } else {
                holder.ivIcon.setImageResource(device.iconRes[0]);
                // Type 12 shows its device-type name; each other type in this branch shows its
                // product name.
                if (device.deviceType == 12) {
                    holder.tvName.setText(SleepUtil.getDeviceTypeName(device.deviceType));
                } else {
                    holder.tvName.setText(SleepUtil.getProductName(device.deviceType));
                }

                if (CheckUpdateUtil.showUpdateTips(device.deviceType)) {
                    holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_2));
                    holder.tvVersion.setText(getString(R.string.dev_has_new_version));
                } else {
                    holder.tvVersion.setTextColor(getResources().getColor(R.color.COLOR_4));
                    // curVerCode is turned into a string and formatted into the firmware label.
                    holder.tvVersion.setText(getString(R.string.firmware_version_, version.curVerCode + ""));
                }
            }
            // Visibility is set both ways because a recycled row may still be hidden from an
            // earlier device of one of these three types.
            if (device.deviceType == -32510 || device.deviceType == -32512 || device.deviceType == -32511) {
                holder.tvVersion.setVisibility(View.GONE);
            } else
                holder.tvVersion.setVisibility(View.VISIBLE);

            return convertView;
        }

        /**
         * Copies into a new list, so later changes to the caller's list do not reach the rows
         * until the next refresh; notifyDataSetChanged then redraws them.
         */
        public void refreshData(ArrayList<Device> list) {
            this.list = new ArrayList<Device>();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }
}
