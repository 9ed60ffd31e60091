/*
 * Lets the user pick one brand from the shared static SelectCountryActivity.brandList and bind it
 * to their account. Tapping a row stores its position in selectPos and redraws the list so only
 * that row shows the check mark. The confirm button first checks the network and then runs
 * BindBrandToServer. That task posts the user and brand ids, and on status 0 it requests the
 * brand's device list and hands the reply to JsonParser before GuideActivity opens. The list must
 * already be filled before this screen is shown, because getCount reads it directly.
 */
package com.renledex.xiangshui.splash.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BrandSelectActivity extends BaseActivity {
	private Button mBtnConfirm;
	private ListView mListView;
	/**
	 * Index into SelectCountryActivity.brandList of the chosen brand; it starts at 0, so the first
	 * row is marked and sent unless the user taps another.
	 */
	private int selectPos = 0;
	private BrandAdapter mBrandAdapter;
	private Button mBtnRetry;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_brand_select);
		findView();
		initUi();
		initListener();
	}

	private void initUi() {
		mBrandAdapter = new BrandAdapter();
		mListView.setAdapter(mBrandAdapter);
		mListView.setOnItemClickListener(onItemClickListener);
	}

	private void initListener() {
		mBtnConfirm.setOnClickListener(this);
		mBtnRetry.setOnClickListener(this);
	}

	private void findView() {
		mBtnConfirm = ((Button) findViewById(R.id.brand_select_bt_confirm));
		this.mListView = ((ListView) findViewById(R.id.list_brand));
		this.mBtnRetry = ((Button) findViewById(R.id.album_detail_bt_retry));
		// A null divider removes the separator lines between brand rows.
		this.mListView.setDivider(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.brand_select_bt_confirm:
			bindBrand();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so pressing back never leaves this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectPos = position;
			// Redrawing the list reruns getView for the visible rows, which moves the check mark
			// to the new selectPos.
			mBrandAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Reads SelectCountryActivity.brandList on every call and keeps no copy, so the rows always
	 * match the static list's current contents.
	 */
	private class BrandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return SelectCountryActivity.brandList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return SelectCountryActivity.brandList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder mHolder;
			// Rows are recycled: a new row is inflated and its child views are cached in a
			// ViewHolder tag, while a reused row just reads that tag back.
			if (null == convertView) {
				convertView = mContext.getLayoutInflater().inflate(R.layout.list_brand_item, null);
				mHolder = new ViewHolder();
				mHolder.ivSelectBrand = (ImageView) convertView.findViewById(R.id.iv_brand_select);
				mHolder.tvSelectBrand = (TextView) convertView.findViewById(R.id.tv_item_brand);
				mHolder.ivBrandIcon = (ImageView) convertView.findViewById(R.id.iv_brand_icon);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			String brandName = SelectCountryActivity.brandList.get(position).getBrandName();
			String imageUrl = SelectCountryActivity.brandList.get(position).getImagesUrl();

			if (!TextUtils.isEmpty(brandName)) {
				mHolder.tvSelectBrand.setText(brandName);
			}
			if (!TextUtils.isEmpty(imageUrl)) {
				ImageLoader.getInstance().displayImage(imageUrl, mHolder.ivBrandIcon);
			}

			// Exactly one row, the one at selectPos, shows the selection image; every other row
			// hides it with GONE.
			if (position == selectPos) {
				mHolder.ivSelectBrand.setVisibility(View.VISIBLE);
			} else {
				mHolder.ivSelectBrand.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	private class ViewHolder {
		public ImageView ivBrandIcon;
		public TextView tvSelectBrand;
		public ImageView ivSelectBrand;
	}

	/** 绑定用户与品牌关系 */
	private void bindBrand() {
		// Without a connection, the tip dialog is shown and no task starts.
		if (!NetUtils.NetWorkConnect(this)) {
			DialogUtil.showTips(this, R.string.net_failed_try_layter);
			return;
		}
		new BindBrandToServer().execute();
	}

	private class BindBrandToServer extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// If the activity is no longer alive, the loading dialog is not shown.
			if (!ActivityUtil.isActivityAlive(mContext)) {
				return;
			}
			showLoading(R.string.waiting);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// An empty brand list returns false, so the user sees the network-failed tip and
				// stays on this screen.
				if (SelectCountryActivity.brandList.size() == 0) {
					return false;
				}
				Map<String, Object> httpParams = new HashMap<>();
				httpParams.put("userId", GlobalInfo.user.getUserId());
				httpParams.put("brandId", SelectCountryActivity.brandList.get(selectPos).getId());

				// 请求连接
				String resultUrl = NetUtils.post(WebUrlConfig.Bind_BRAND_USER, httpParams, false);
				LogUtil.e(TAG, "===版本品牌id==:" + resultUrl);
				if (!TextUtils.isEmpty(resultUrl)) {
					JSONObject jsonObject = new JSONObject(resultUrl);
					// Only status 0 from the bind call leads on to the device-list request. Any
					// other status, an empty reply, or a parse error falls through to return
					// false.
					if (jsonObject.optInt("status") == 0) {
						Map<String, Object> httpParam = new HashMap<>();

						httpParam.put("channelId", "10800");
						httpParam.put("brandId", SelectCountryActivity.brandList.get(selectPos).getId());
						String result = NetUtils.post(WebUrlConfig.GET_CATEGORY_DEVICELIST, httpParam);
						LogUtil.eThrowable(TAG, "===result==:" + result);
						if (result != null) {
							JsonParser.parseSelectDevicesInfos(result);
						}
						// True is returned even when the device-list reply is null, as long as the
						// bind succeeded.
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.log(TAG + " GetBrandTask err:" + e.getMessage());
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideLoading();
			// True opens GuideActivity; false shows the same network-failed tip that the offline
			// check uses.
			if (result) {
				startActivity(GuideActivity.class);
			} else {
				DialogUtil.showTips(BrandSelectActivity.this, R.string.net_failed_try_layter);
			}
		}
	}

}
