/*
 * Lists addable device categories, each with a grid of device cells, and starts the matching
 * add-device screen when a cell is tapped. init inflates the layout and injects views, then runs
 * initData before initUI, because initData builds the adapter that initUI attaches. The category
 * list comes from a per-language JSON string cached in the shared preferences mSp, seeded from a
 * local data file when empty, and parsed once with Gson into SelectDevices, which both adapters
 * read. A tap tries the cell's device types in order through go2AddDevcie. Leaving goes through
 * back2Up and the finish override, which may route to another screen based on stored preference
 * flags.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.DeviceListBean;
import com.renledex.xiangshui.common.bean.SelectDeviceBean;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devices.activitys.mattress_base.AddMattressOrBase;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.devices.views.HeaderFooterGridView;
import com.renledex.xiangshui.devices.views.ListViewInScrollview;
import com.renledex.xiangshui.splash.activities.GuideActivity;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDeviceActivity2 extends BaseActivity {
    /**
     * Base of the preference key that records whether a remote icon load has completed; TAG is
     * appended to it wherever the key is built.
     */
    private final String KEY_CATCH_STATUS = "select_device_is_first";
    @InjectView(R.id.lv_devices)
    ListViewInScrollview mListView;
    @InjectView(R.id.layout_no_netWork)
    View mNoNetLayout;
    @InjectView(R.id.album_detail_bt_retry)
    Button mBtRetry;
    /**
     * Parsed category list shared by DevicesAdapter (one row per category) and GridViewAdapter
     * (through each row's device list); it is filled only in initData.
     */
    private ArrayList<SelectDeviceBean> SelectDevices;
    private DevicesAdapter mDeviceAdapter;
    /**
     * True until a remote icon has loaded once, and while true cells show the local icon first. It
     * is read only at startup, so the stored false takes effect on the next launch.
     */
    boolean isFirst;
    private String deviceServerInfos;
    private ImageLoader instance;
    private DisplayImageOptions options;
    /**
     * Stored image size from preferences, 315 when unset; each cell's image height is this value
     * minus 13.
     */
    int iconWidth;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_device);
        ButterKnife.inject(this);
        initData();
        initUI();
    }

    /**
     * Starts with the list shown and the no-network layout hidden, and only loadDeviceListData
     * swaps them. The left header button goes through back2Up, the same as the back key.
     */
    private void initUI() {
        mListView.setAdapter(mDeviceAdapter);
        mListView.setVisibility(View.VISIBLE);
        mNoNetLayout.setVisibility(View.GONE);
        if (mHeaderView != null) {
            mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
                @Override
                public void onLeftClick(View view) {
                    back2Up();
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 返回
     */
    private void back2Up() {
        // When opened from the guide flow, back goes to MainActivity instead of only closing; any
        // other origin calls finish, whose override may still redirect.
        if (GuideActivity.class.getSimpleName().equals(mFrom)) {
            startActivity(MainActivity.class);
        } else {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the system never finishes the screen directly, which keeps
        // back2Up's routing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            back2Up();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run before initUI: it loads the category JSON, sets up the image loader state and
     * creates mDeviceAdapter.
     */
    private void initData() {
        isFirst = mSp.getBoolean((KEY_CATCH_STATUS + TAG), true);
        //初始化图片缓存
        instance = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        // The cache key carries a language suffix, so each language keeps its own copy; an empty
        // string means nothing has been cached yet.
        deviceServerInfos = mSp.getString("server_devices_info" + LanguageUtil.getLanguage(mContext), "");
        iconWidth = mSp.getInt("key_image_size", 315);
        // On an empty cache, the local list for Chinese or for other languages is loaded and
        // written back under the language key, so later launches skip this step.
        if (TextUtils.isEmpty(deviceServerInfos)) {
            if (LanguageUtil.isChiness()) {
                deviceServerInfos = JsonParser.getLocalData("select_devices_list.txt");
                mSp.edit().putString("server_devices_info" + LanguageUtil.getLanguage(SleepaceApplication.getInstance()), deviceServerInfos).commit();
            } else {
                deviceServerInfos = JsonParser.getLocalData("select_devices_list_en.txt");
                mSp.edit().putString("server_devices_info" + LanguageUtil.getLanguage(SleepaceApplication.getInstance()), deviceServerInfos).commit();
            }
        }
        Gson gson = new Gson();
        SelectDevices = gson.fromJson(deviceServerInfos, new TypeToken<ArrayList<SelectDeviceBean>>() {
        }.getType());
        // Records where the add flow started, so finish here and the set-up screens can choose
        // between the main screen and the device list. mFrom must be non-null, because equals is
        // called on it.
        if (mFrom.equals(GuideActivity.class.getSimpleName())) {
            mSp.edit().putString("add_device_from_key", "add_device_from_register").commit();
        } else {
            mSp.edit().putString("add_device_from_key", "add_device_from_add_device_list").commit();
        }

        mDeviceAdapter = new DevicesAdapter();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry re-runs the fetch, which checks connectivity first.
            case R.id.album_detail_bt_retry:
                loadDeviceListData();
                break;
        }
    }

    /**
     * Without a connection the list is hidden and the no-network layout shown; with one, the fetch
     * runs on a background task.
     */
    private void loadDeviceListData() {
        if (NetUtils.isNetworkConnected(this)) {
            new SelectDevicesGetTask().execute();
        } else {
            mListView.setVisibility(View.GONE);
            mNoNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private class SelectDevicesGetTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            // Posts with no body and passes the reply to JsonParser.parseSelectDevicesInfos on the
            // worker thread, then hands the raw reply to onPostExecute.
            String json = NetUtils.post(WebUrlConfig.URL_SELECT_DEVICE_LIST, null);
            JsonParser.parseSelectDevicesInfos(json);
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            boolean isSuccess = false;
            try {
                // Only status 0 counts as success, and a missing status also reads as 0 through
                // optInt. Text that cannot be parsed counts as failure.
                JSONObject jObject = new JSONObject(json);
                int state = jObject.optInt("status");
                if (state == 0) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess = false;
            }
            // On success the adapter is re-attached and the list shown again; the mListView check
            // skips this once ButterKnife.reset in onDestroy has nulled the views. Failure leaves
            // the screen as it was.
            if (isSuccess && mListView != null) {
                mListView.setAdapter(mDeviceAdapter);
                mListView.setVisibility(View.VISIBLE);
                mNoNetLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the injected views after the base teardown, which is why onPostExecute checks
        // mListView for null.
        ButterKnife.reset(this);
    }

    private class DevicesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per category; getItem and getItemId return fixed values, and rows read
            // SelectDevices by position instead.
            return SelectDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SelectDeviceBean selectDeviceBean = SelectDevices.get(position);
            GridViewAdapter adapter;
            ViewHolder holder;
            // A new row caches its title and grid in a ViewHolder tag, and a recycled row reads
            // them back.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_select_device, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.select_device_title);
                holder.gridView = (HeaderFooterGridView) convertView.findViewById(R.id.select_device_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(selectDeviceBean.name);
            // A fresh GridViewAdapter is built on each bind, since a recycled row may have shown
            // another category.
            adapter = new GridViewAdapter(selectDeviceBean.getDeviceList());
            holder.gridView.setAdapter(adapter);
            return convertView;
        }

    }

    private class GridViewAdapter extends BaseAdapter {
        private ArrayList<DeviceListBean> deviceList;

        public GridViewAdapter(ArrayList<DeviceListBean> deviceList) {
            this.deviceList = deviceList;
        }

        @Override
        public int getCount() {
            // The cell count is the size of the category's device list passed in by
            // DevicesAdapter.
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, and convertView is not reused.
            final View view = getLayoutInflater().inflate(R.layout.view_select_device, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.device_select_title);
            final ImageView iv = (ImageView) view.findViewById(R.id.device_select_iv);
            final DeviceListBean deviceListBean = deviceList.get(position);
            int iconResId = 0;

            // The first device type picks the icon, so each entry's deviceTypeList needs at least
            // one element; the full list is walked only on click.
            int deviceType = deviceListBean.deviceTypeList.get(0);

            iconResId = SleepUtil.getSelectDeviceIconByType((short) deviceType);
            // For type 12 in the first grid position, the icon is replaced by a fixed drawable.
            if (deviceType == 12 && position == 0) {
                iconResId = R.drawable.device_pic_add_nox2_jianya;
            }

            int width = SleepaceApplication.getInstance().getWindowsWandH(mContext)[0];
            // Three cells per row across the screen width less 10 dp. For example, a 1080 px
            // screen where dp2px(10) gives 30 yields (1080 - 30) / 3 = 350 px.
            int itemWidth = (width - DensityUtil.dp2px(10)) / 3;//设置添加设备界面item的宽度
            ViewGroup.LayoutParams mLayoutParams = iv.getLayoutParams();
            // With the default iconWidth of 315, the image is 302 px tall.
            mLayoutParams.height = iconWidth - 13;
            mLayoutParams.width = itemWidth;
            iv.setLayoutParams(mLayoutParams);
            LogUtil.eThrowable(TAG, "====图片信息==：" + deviceListBean.imageUrl);
            // On a first run, the local icon is shown at once if the type has one, and the remote
            // image is loaded only when online; onLoadingStarted swaps in a placeholder and
            // onLoadingComplete stores the flag as false. Later runs load the remote image
            // directly, with memory and disc caching.
            if (isFirst) {
                if (iconResId != 0) {
                    iv.setImageResource(iconResId);
                }
                if (NetUtils.NetWorkConnect(SelectDeviceActivity2.this)) {
                    instance.displayImage(deviceListBean.imageUrl, iv, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            iv.setImageResource(R.drawable.select_device_icon_bg_color_x);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            mSp.edit().putBoolean((KEY_CATCH_STATUS + TAG), false).commit();
                        }
                    });
                }
            } else {
                instance.displayImage(deviceListBean.imageUrl, iv, options);
            }

            tvTitle.setText(deviceListBean.name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 依次尝试该项的设备类型，直到有一个被处理
                    ArrayList<Integer> deviceTypeList = deviceListBean.deviceTypeList;
                    for (int i = 0; i < deviceTypeList.size(); i++) {
                        int deviceType = deviceTypeList.get(i);
                        // go2AddDevcie returns true once it shows the already-owned tip or starts
                        // a screen, which stops the loop. A type it does not handle returns false,
                        // and the next type is tried: for [a, b] with a unhandled, b decides.
                        if (go2AddDevcie((short) deviceType))return;
                    }
                }
            });
            return view;
        }


    }

    class ViewHolder {
        TextView tvName;
        HeaderFooterGridView gridView;
    }

    /**
     * Z1 and Z2 count as one family, so owning either blocks adding both. Sleep dots use their own
     * check, and other types use a per-type lookup on GlobalInfo.user.
     */
    private boolean hasDevice(short deviceType) {
        if (DeviceType.isZ1(deviceType) || DeviceType.isZ2(deviceType)) {
            return GlobalInfo.user.hasZ1() || GlobalInfo.user.hasZ2();
        } else if (DeviceType.isSleepDot(deviceType)) {
            return GlobalInfo.user.hasSleepDot();
        } else {
            return GlobalInfo.user.hasDevice(deviceType);
        }
    }

    /**
     * Returns true when the type was handled, either by the already-owned tip or by starting an
     * add screen. Returns false when no branch matches, so the caller tries the next type.
     */
    private boolean go2AddDevcie(short deviceType) {
        LogUtil.log(TAG + " go2AddDevcie deviceType:" + deviceType);
        if (hasDevice(deviceType)) {
            DialogUtil.showTips(this, R.string.tips_has_common_device);
            return true;
        }
        Intent intent = null;
        // Reston, pillow, Nox2, NoxSa and sleep dot types all open AddBleDeviceActivity, through
        // separate branches per family.
        if (DeviceType.isReston(deviceType) || DeviceType.isPillow(deviceType)) {
            intent = new Intent(mContext, AddBleDeviceActivity.class);
        } else if (DeviceType.isNox2(deviceType) || DeviceType.isNoxSa(deviceType)) {
            intent = new Intent(mContext, AddBleDeviceActivity.class);
        } else if (DeviceType.isSleepDot(deviceType)) {
            intent = new Intent(mContext, AddBleDeviceActivity.class);
        } else if (deviceType == 2) {
            intent = new Intent(mContext, AddNoxActivity.class);
            intent.putExtra("extra_from", "addDevice");
        } else if (deviceType == 18) {
            intent = new Intent(mContext, PatchActivity.class);
        } else if (DeviceType.isAHBBase(deviceType)) {
            intent = new Intent(mContext, AddMattressOrBase.class);
            intent.putExtra("extra_single_button", true);
            intent.putExtra("extra_step", 1);
        } else if (DeviceType.isAHBMattress(deviceType)) {
            intent = new Intent(mContext, AddMattressOrBase.class);
            intent.putExtra("extra_single_button", true);
            intent.putExtra("extra_step", 1);
        }
        if (intent != null) {
            // Every started screen receives the device type as a short extra.
            intent.putExtra("extra_device_type", deviceType);
            startActivity4I(intent);
            return true;
        }
        return false;
    }


    @Override
    public void finish() {
        // Defaults to the add-device-list origin when the key was never written.
        String add_device_from = mSp.getString("add_device_from_key", "add_device_from_add_device_list");
        // Only when opened from a bind flow does finishing first route away: to the device screen
        // if the flow began at the device list, otherwise to the main screen. Every finish,
        // including back2Up's, passes through here.
        if (mFrom.equals("from_bind_device")) {
            if (add_device_from.equals("add_device_from_add_device_list")) {
                BindResultDialog.goDeviceActivity(this, true);
            } else {
                BindResultDialog.goMainActivity(this);
            }
        }
        super.finish();
    }
}
