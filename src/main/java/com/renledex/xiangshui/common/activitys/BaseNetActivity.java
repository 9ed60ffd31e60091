/*
 * Subclasses implement onHttpCallback. The receiver stays registered for the activity's whole life
 * but drops broadcasts while mBehind is true, which is between onPause and the next onResume. On
 * destroy the receiver is unregistered and queued handler work is cleared, so no callback runs
 * after the screen is gone.
 */
package com.renledex.xiangshui.common.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.utils.NetUtils;

/**
 * Activity that gets the answers of NetUtils.execut* requests: NetUtils broadcasts each answer with
 * its request code, and the activity in front hands it to onHttpCallback (bean null = no answer).
 */
public abstract class BaseNetActivity extends BaseActivity {
	/**
	 * Created while the activity is built on the UI thread, so it posts there; everything queued
	 * on it is removed in onDestroy.
	 */
	public Handler mHandler = new Handler();
	/** set through handler message 6002 by the screens that use it */
	public int count;

	private final BroadcastReceiver mHttpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mBehind) return;
			// Reads as -1 when the broadcast carries no code.
			int code = intent.getIntExtra(NetUtils.BROCAST_EXTRA_CODE, -1);
			onHttpCallback(code, (BaseBean) intent.getSerializableExtra(NetUtils.BROCAST_EXTRA_MODEL));
		}
	};

	/** Runs on the UI thread with the request code given to NetUtils and the parsed answer. */
	protected abstract void onHttpCallback(int code, BaseBean bean);

	// 只有前台界面接收：请求码在各界面间会重复；注册在 init 发出第一个请求之前，onResume 前到的回答也不丢
	private boolean mBehind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		registerReceiver(mHttpReceiver, new IntentFilter(NetUtils.BROCAST_DATA_CALLBACK));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBehind = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBehind = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mHttpReceiver);
		mHandler.removeCallbacksAndMessages(null);
	}
}
