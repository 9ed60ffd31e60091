/*
 * Shows the control screen for the user's sleep-helper and AHB devices: it picks one current
 * device type and hosts that type's settings fragment in a container. initData builds the device
 * list and chooses the type, first from setCurrentDeviceType, then from the saved preference, then
 * from the first listed device. initHeader then sets up the header: tabs when there are exactly
 * two devices, otherwise a single title whose tap opens a popup list when there are three or more.
 * The initial load, tab taps and popup picks all end in fillFragment with a fragment from
 * FragmentManager. currentDeviceType is the shared state: onDestroyView saves it and onDestroy
 * clears it.
 */
package com.renledex.xiangshui.control.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.control.utils.FragmentManager;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devices.activitys.Nox2IntroduceActivity;
import com.renledex.xiangshui.scenes.activitys.ClockListActivity;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;

public class ControlFragment extends BaseFragment {

    private TextView titleLeft;
    private TextView titleRight;
    private LinearLayout mLeftContainer;
    private LinearLayout mRightContainer;
    private LinearLayout doubleHeadView;
    private View divideLeft;
    private View divideRight;

    private LinearLayout showPop;
    /**
     * Preference key under which onDestroyView stores currentDeviceType as an unsigned int and
     * initData reads it back.
     */
    private final String KEY_CURRENT_TYPE = "current_type";
    private ArrayList<Device> sleepHelperDevices;
    private MoreDeviceItemAdatper adatper;
    private TextView tvDeviceName;
    private ImageView ivMoreIcon;
    private PopupWindow popWindow;
    /**
     * True while the popup list is open; onClick flips it and the popup's dismiss listener sets it
     * back to false.
     */
    private boolean moreLayoutClick = false;
    /**
     * True when exactly two devices are listed; the header then shows two tabs, and taps on the
     * single title are ignored.
     */
    private boolean doubleDevice = false;
    private LinearLayout singleMoreHeadView;
    /**
     * Fragment placed by initHeader; onDestroyView asks only this fragment to disconnect, since
     * tab and popup selections don't reassign it.
     */
    private ControlSettingBaseFragment singleFragment;

    private ImageView iv_clock;
    private ImageView iv_jiaocheng;
    private FragmentManager fragmentManager;
    /**
     * Zero means no type has been chosen yet, and initData then restores one;
     * setCurrentDeviceType, the tabs and the popup list all overwrite it.
     */
    private short currentDeviceType;


    public ControlFragment() {
        LogUtil.eThrowable(TAG, "重新创建控制对象=========");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.eThrowable(TAG, "onCrate============");
        LogUtil.log(TAG + " onCreate----------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the type makes the next initData choose again from the saved preference instead
        // of reusing this value.
        currentDeviceType = 0;
        LogUtil.eThrowable(TAG, "onDestroy============");
        LogUtil.log(TAG + " onDestroy----------");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_control, null);
        ButterKnife.inject(this, rootView);
        LogUtil.log(TAG + " onCreateView------------currentDeviceType:" + currentDeviceType);
        // initData must run before initHeader, which reads the sleepHelperDevices list and the
        // currentDeviceType that initData fills in.
        initData();
        initHeader(rootView);
        return rootView;
    }


    /**
     * Has an effect only when called before onCreateView, because initData keeps any non-zero type
     * and initHeader reads it only once.
     */
    public void setCurrentDeviceType(short deviceType) {
        this.currentDeviceType = deviceType;
        LogUtil.log(TAG + " setCurrentDeviceType " + deviceType + ",fragmentManager:" + (fragmentManager == null));
    }

    private void initData() {
        fragmentManager = FragmentManager.getInstance();
        sleepHelperDevices = new ArrayList<>();
        ArrayList<Device> mDevices = GlobalInfo.user.getDevices();
        // Keeps sleep-helper and AHB devices in the user's own order; every other device type is
        // skipped.
        for (int i = 0; i < mDevices.size(); i++) {
            Device device = mDevices.get(i);
            //如果是睡眠仪大分类
            if (SceneUtils.isSleepHelperDevice(device.deviceType) || DeviceType.isAHBDevice(device.deviceType))
                sleepHelperDevices.add(device);
        }
        // If the user owns types A and B and B was saved, B is chosen; a saved type the user no
        // longer owns falls back to A. With no matching devices the type stays 0.
        if (currentDeviceType == 0) {
            // onDestroyView masked the value to the range 0..65535, so casting back to short
            // restores the original, e.g. 65535 becomes -1.
            int savedType = SPUtils.get(KEY_CURRENT_TYPE, 0).intValue();
            if (sleepHelperDevices.size() > 0) {
                short savedDeviceType = (short) savedType;
                if (!GlobalInfo.user.hasDevice(savedDeviceType)) {
                    currentDeviceType = sleepHelperDevices.get(0).deviceType;
                } else {
                    currentDeviceType = savedDeviceType;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log(TAG + " onResume----------");
        // Exactly two devices set doubleDevice; an empty list leaves it unchanged; one device, or
        // three or more, clear it.
        if (sleepHelperDevices.size() != 1 && sleepHelperDevices.size() <= 2) {
            if (sleepHelperDevices.size() == 2) {
                doubleDevice = true;
            }
        } else {
            doubleDevice = false;
            // With a single device there is nothing to choose, so tapping the header does
            // nothing; three or more keep initHeader's listener that opens the drop-down.
            if (sleepHelperDevices.size() == 1) {
                showPop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    /**
     * Binds the header views and sets the clock and guide buttons for the current type. It then
     * builds the tab header or the single-title header, based on the number of devices, and places
     * the fragment for currentDeviceType.
     */
    private void initHeader(View rootView) {
        iv_jiaocheng = (ImageView) rootView.findViewById(R.id.iv_jiaocheng);
        iv_jiaocheng.setOnClickListener(this);
        iv_clock = (ImageView) rootView.findViewById(R.id.iv_clock);
        iv_clock.setOnClickListener(this);

        // AHB devices hide the clock shortcut and use the help icon; every other type shows the
        // clock and uses the course icon.
        if (DeviceType.isAHBDevice(currentDeviceType)) {
            iv_clock.setVisibility(View.INVISIBLE);
            iv_jiaocheng.setVisibility(View.INVISIBLE);
            iv_jiaocheng.setImageResource(R.drawable.nav_btn_help);
        } else {
            iv_clock.setVisibility(View.VISIBLE);
            iv_jiaocheng.setImageResource(R.drawable.nav_btn_course);
        }


        singleMoreHeadView = (LinearLayout) rootView.findViewById(R.id.ll_single_more_head);
        doubleHeadView = (LinearLayout) rootView.findViewById(R.id.double_title);
        mLeftContainer = (LinearLayout) rootView.findViewById(R.id.double_left);
        mRightContainer = (LinearLayout) rootView.findViewById(R.id.double_right);
        titleLeft = (TextView) rootView.findViewById(R.id.double_left_tv);
        titleRight = (TextView) rootView.findViewById(R.id.double_right_tv);

        divideLeft = rootView.findViewById(R.id.phone_line);
        divideRight = rootView.findViewById(R.id.email_line);
        showPop = (LinearLayout) rootView.findViewById(R.id.ll_more_devices_container);

        // With an empty list neither header's visibility is changed and showPop gets no listener.
        if (sleepHelperDevices.size() != 1 && sleepHelperDevices.size() <= 2) {
            if (sleepHelperDevices.size() == 2) {
                singleMoreHeadView.setVisibility(View.GONE);
                doubleHeadView.setVisibility(View.VISIBLE);
                titleLeft.setText(SleepUtil.getDeviceTypeName(sleepHelperDevices.get(0).deviceType));
                titleRight.setText(SleepUtil.getDeviceTypeName(sleepHelperDevices.get(1).deviceType));
                titleLeft.setOnClickListener(this);
                titleRight.setOnClickListener(this);
                mLeftContainer.setOnClickListener(this);
                mRightContainer.setOnClickListener(this);
                doubleDevice = true;
                // getIndex picks the tab whose device has the current type, and switchFragment
                // highlights that tab and places its fragment.
                switchFragment(getIndex());
            }
        } else {
            singleMoreHeadView.setVisibility(View.VISIBLE);
            doubleHeadView.setVisibility(View.GONE);
            showPop.setOnClickListener(this);
        }

        tvDeviceName = (TextView) rootView.findViewById(R.id.tv_more_devices);
        tvDeviceName.setText(SleepUtil.getDeviceTypeName(currentDeviceType));

        ivMoreIcon = (ImageView) rootView.findViewById(R.id.iv_more_devices);
        // The drop-down arrow appears only when there is more than one device to choose from.
        ivMoreIcon.setVisibility(sleepHelperDevices.size() > 1 ? View.VISIBLE : View.GONE);
        LogUtil.log(TAG + " initHeader currentDeviceType:" + currentDeviceType);
        // A null result places no fragment. Here the device comes from SceneUtils.getDevice by
        // type, not from the list.
        singleFragment = fragmentManager.getFragmentByDeviceType(currentDeviceType);
        if (singleFragment != null) {
            singleFragment.setDevice(getActivity(), SceneUtils.getDevice(currentDeviceType));
            fillFragment(singleFragment);
        }
    }

    /**
     * Returns the position of the first device of the current type, or 0 when none matches; e.g.
     * types [X, Y] with Y current gives 1.
     */
    private int getIndex() {
        for (int j = 0; j < sleepHelperDevices.size(); j++) {
            Device tempDevice = sleepHelperDevices.get(j);
            if (currentDeviceType == tempDevice.deviceType) {
                return j;
            }
        }
        return 0;
    }

    /**
     * Handles a pick from the popup list: closes the popup, makes the picked type current, updates
     * the header icons and name, then shows that type's fragment.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (popWindow != null) {
                popWindow.dismiss();
            }

            short deviceType = sleepHelperDevices.get(position).deviceType;
            currentDeviceType = deviceType;
            if (DeviceType.isAHBDevice(currentDeviceType)) {
                iv_clock.setVisibility(View.INVISIBLE);
                iv_jiaocheng.setImageResource(R.drawable.nav_btn_help);
            } else {
                iv_clock.setVisibility(View.VISIBLE);
                iv_jiaocheng.setImageResource(R.drawable.nav_btn_course);
            }

            ControlSettingBaseFragment fragment = fragmentManager.getFragmentByDeviceType(deviceType);
            fragment.setDevice(getActivity(), sleepHelperDevices.get(position));
            tvDeviceName.setText(SleepUtil.getDeviceTypeName(sleepHelperDevices.get(position).deviceType));
            fillFragment(fragment);

            // The dismiss above has already reset moreLayoutClick to false through the dismiss
            // listener, so the next tap on the title opens the list again.
            ivMoreIcon.setImageResource(R.drawable.nav_btn_dropdown_sel);
        }
    };

    /**
     * Adapter for the popup list: one row per device showing its type name, with the row of the
     * current type highlighted.
     */
    private class MoreDeviceItemAdatper extends BaseAdapter {

        /**
         * Shadows the outer field of the same name; getCount and getView read only this list,
         * which setData supplies.
         */
        private ArrayList<Device> sleepHelperDevices;

        public void setData(ArrayList<Device> sleepHelperDevices) {
            this.sleepHelperDevices = sleepHelperDevices;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero rows.
            return sleepHelperDevices != null && sleepHelperDevices.size() > 0 ? sleepHelperDevices.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return sleepHelperDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A recycled row reuses its tagged holder; only a new row is inflated and given a
            // holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.view_show_clocklist_helper_item, null);
                viewHolder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_clocklist_helper_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            short deviceType = sleepHelperDevices.get(position).deviceType;
            String deviceName = SleepUtil.getDeviceTypeName(deviceType);
            viewHolder.tvDeviceName.setText(deviceName);
            // Every row gets a background here, so a recycled row drops its old highlight: COLOR_8
            // for the current type, COLOR_5 otherwise.
            if (currentDeviceType == deviceType) {
                viewHolder.tvDeviceName.setBackgroundColor(getResources().getColor(R.color.COLOR_8));
            } else {
                viewHolder.tvDeviceName.setBackgroundColor(getResources().getColor(R.color.COLOR_5));
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvDeviceName;
        }

    }

    /**
     * Builds a new popup and adapter on every open and anchors the popup under showPop.
     */
    private void showMoreDevcies() {
        adatper = new MoreDeviceItemAdatper();
        // The adapter is given the list returned by SceneUtils.sort for sleepHelperDevices.
        adatper.setData(SceneUtils.sort(sleepHelperDevices));
        View popWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.view_show_clocklist_helper_list, null);
        Button bt_bottom = (Button) popWindowView.findViewById(R.id.bt_bottom);

        ListView lv_clock_list_helper = (ListView) popWindowView.findViewById(R.id.lv_clock_list_helper);
        lv_clock_list_helper.setAdapter(adatper);
        lv_clock_list_helper.setOnItemClickListener(listener);

        // 参数1：PopupWindow中香如的View，参数2：PopupWindow的宽度，参数3：PopupWindow的高度
        popWindow = new PopupWindow(popWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置popwindow出现和消失动画
        popWindow.setAnimationStyle(R.style.anim);

        // 设置PopupWindow的背景
        popWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置PopupWindow是否能响应外部点击事件
        popWindow.setOutsideTouchable(false);

        // 设置PopupWindow是否能响应点击事件
        popWindow.setFocusable(true);
        // Any dismissal, from a list pick, the bottom button or otherwise, marks the list closed
        // and restores the down arrow so the next tap opens it again.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreLayoutClick = false;
                ivMoreIcon.setImageResource(R.drawable.nav_btn_dropdown_sel);
            }
        });

        // The flag flip is followed by dismiss, whose listener sets moreLayoutClick to false, so
        // the popup ends up closed either way.
        bt_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreLayoutClick = !moreLayoutClick;
                ivMoreIcon.setImageResource(R.drawable.nav_btn_dropdown_sel);
                popWindow.dismiss();
            }
        });

        // On API level N the popup is placed at an absolute window y just below showPop: a top of
        // 200 and a height of 120 give y 320. Other levels use showAsDropDown under the anchor.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            showPop.getLocationInWindow(location);
            popWindow.showAtLocation(showPop, Gravity.NO_GRAVITY, 0, location[1] + showPop.getHeight());
        } else {
            // 点击按钮出现PopupWindow的位置
            popWindow.showAsDropDown(showPop, 0, 0);
        }
    }


    /**
     * Replaces the container's content through the activity's fragment manager. A fragment that is
     * already added is skipped, so picking the device already shown changes nothing;
     * commitAllowingStateLoss lets the commit go ahead after state has been saved instead of
     * throwing.
     */
    public void fillFragment(ControlSettingBaseFragment fragment) {
        if (!fragment.isAdded()) {
            getActivity().getFragmentManager().beginTransaction().replace(R.id.control_fl_contrainer, fragment).commitAllowingStateLoss();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_more_devices_container:
                // Ignored in two-device mode; the first tap builds and shows the popup with the up
                // arrow, and a tap while it is open dismisses it.
                if (!doubleDevice) {
                    if (!moreLayoutClick) {
                        showMoreDevcies();
                        ivMoreIcon.setImageResource(R.drawable.nav_btn_up_sel);
                    } else {
                        if (popWindow != null)
                            popWindow.dismiss();
                        ivMoreIcon.setImageResource(R.drawable.nav_btn_dropdown_sel);
                    }
                    moreLayoutClick = !moreLayoutClick;
                }
                break;
            case R.id.double_left_tv:
            case R.id.double_left:
                // The left tab selects sleepHelperDevices position 0 and the right tab position 1.
                switchFragment(0);
                divideLeft.setVisibility(View.VISIBLE);
                divideRight.setVisibility(View.INVISIBLE);
                break;
            case R.id.double_right_tv:
            case R.id.double_right:
                switchFragment(1);
                divideLeft.setVisibility(View.INVISIBLE);
                divideRight.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_clock:
                startActivity(ClockListActivity.class);
                break;
            case R.id.iv_jiaocheng:
                toUserGuide();
                break;
        }
    }


    /**
     * pos must be 0 or 1 and inside the list. The chosen title is drawn in COLOR_5 and the other
     * in COLOR_5_50, the underline moves, and the device at pos becomes current and has its
     * fragment shown.
     */
    private void switchFragment(int pos) {
        if (pos == 0) {
            titleLeft.setTextColor(getResources().getColor(R.color.COLOR_5));
            titleRight.setTextColor(getResources().getColor(R.color.COLOR_5_50));
            divideLeft.setVisibility(View.VISIBLE);
            divideRight.setVisibility(View.INVISIBLE);
        } else if (pos == 1) {
            titleLeft.setTextColor(getResources().getColor(R.color.COLOR_5_50));
            titleRight.setTextColor(getResources().getColor(R.color.COLOR_5));
            divideLeft.setVisibility(View.INVISIBLE);
            divideRight.setVisibility(View.VISIBLE);
        }

        short deviceType = sleepHelperDevices.get(pos).deviceType;
        currentDeviceType = deviceType;
        if (DeviceType.isAHBDevice(currentDeviceType)) {
            iv_clock.setVisibility(View.INVISIBLE);
            iv_jiaocheng.setImageResource(R.drawable.nav_btn_help);
        } else {
            iv_clock.setVisibility(View.VISIBLE);
            iv_jiaocheng.setImageResource(R.drawable.nav_btn_course);
        }

        ControlSettingBaseFragment fragment = fragmentManager.getFragmentByDeviceType(deviceType);
        fragment.setDevice(getActivity(), sleepHelperDevices.get(pos));
        fillFragment(fragment);
    }

    /**
     * Non-AHB types open the introduction screen with the_way_jump set to 1 and the device type;
     * AHB types open the common-questions web page instead.
     */
    private void toUserGuide() {
        if (!DeviceType.isAHBDevice(currentDeviceType)) {
            Intent intent = new Intent(getActivity(), Nox2IntroduceActivity.class);
            intent.putExtra("the_way_jump", 1);
            intent.putExtra("deviceType", currentDeviceType);
            startActivity(intent);
        } else {
            SleepUtil.go2CommonQuestionWeb(getActivity(), currentDeviceType);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.log(TAG + " onDestroyView----------");
        // Masking stores the short as a non-negative int, e.g. -1 becomes 65535, which initData
        // casts back.
        SPUtils.save(KEY_CURRENT_TYPE, currentDeviceType & 0xffff);
        ButterKnife.reset(this);
        if (singleFragment != null) {
            // Lets the fragment placed at startup drop its device connection when this view goes
            // away.
            singleFragment.disconnectIfNeed();
        }
    }

}
