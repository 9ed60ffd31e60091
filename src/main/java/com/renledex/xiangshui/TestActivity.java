/*
 * Test screen for Bluetooth features. init is called from the base onCreate; it sets the layout,
 * binds the list and button with ButterKnife, and makes the button run testSleepDot. testSleepDot
 * logs the result of AlgorithmUtils.sleepdot called with fixed arguments. DeviceAdapter draws each
 * entry of mDevices as a plain TextView showing its deviceId, and uses the position as the id.
 */
package com.renledex.xiangshui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.manager.SleepDotManager;
import com.renledex.xiangshui.jni.AlgorithmUtils;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;

/**
 * 测试蓝牙界面
 */

public class TestActivity extends BaseNetActivity{	

	@InjectView(R.id.test_lv)
	ListView lv_devices;
	@InjectView(R.id.test_hello)
	Button btn_hello;
	DeviceAdapter mAdapter;
	
	SleepDotManager mManger;
	ArrayList<BleDevice> mDevices = new ArrayList<BleDevice>();
	@Override
	public void init(Bundle savedInstanceState) {	
		setContentView(R.layout.activity_test);
		// Must come after setContentView so the injected views exist; injection also fills the
		// base class's optional header.
		ButterKnife.inject(this);
		
		btn_hello.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				testSleepDot();
				
			}
		});
		
	}
	
	public void testSleepDot()
	{
		LogUtil.logE("");
		LogUtil.logE(AlgorithmUtils.sleepdot(2, 
				new char[]{}, new char[]{}, 
				new char[]{}, 4));
	}

	@Override
	protected void onHttpCallback(int actionid, BaseBean bean) {
				
	}
	
	@Override
	public void onClick(View v) {
	}
	
	class DeviceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads mDevices directly, so the list shows changes only after the adapter is
			// notified of them.
			return mDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(mContext);
			tv.setText(mDevices.get(position).deviceId);
			return tv;
		}		
		
	}	
	
}
