/*
 * Collects a Wi-Fi network name and a security type and returns them to the calling activity. The
 * OK button is enabled only while the name field is non-empty, enforced by a TextWatcher. Tapping
 * the security row opens a PopupOptionDialog built from the R.array.safe_way strings. OK returns
 * "ssid" and "safeWayIdx" with RESULT_OK and finishes.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.PopupOptionDialog;

/**
 * 添加网络界面
 */
public class AddNetworkActivity extends BaseActivity {
	private EditText etName;
	private TextView tvSafeWay;
	private Button btnOK;
	private String[] safeWay;
	/**
	 * This is an index into the safe_way string array, starting at its first entry. The caller
	 * receives the index, not the text.
	 */
	private int safeWayIdx = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
	}
	
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_network);
		ButterKnife.inject(this);
		findView();
		initListener();
		initUI();
	}

	public void findView() {
		etName = (EditText) findViewById(R.id.et_wifi_ssid);
		tvSafeWay = (TextView) findViewById(R.id.tv_safe_way);
		btnOK = (Button) findViewById(R.id.btn_ok);
	}

	public void initListener() {
		btnOK.setOnClickListener(this);
		tvSafeWay.setOnClickListener(this);
		etName.addTextChangedListener(textWatcher);
	}

	public void initUI() {
		mHeaderView.setTitle(R.string.other_network);
		safeWay = getResources().getStringArray(R.array.safe_way);
		tvSafeWay.setText(safeWay[safeWayIdx]);
		// The watcher is attached in initListener before this runs, so clearing the field fires
		// afterTextChanged and starts the OK button disabled.
		etName.setText(null);
	}

	@Override
	public void onClick(View v) {
		if (v == btnOK) {
			String ssid = etName.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("ssid", ssid);
			// The index is returned as the security choice, so it must stay aligned with the order
			// of R.array.safe_way.
			intent.putExtra("safeWayIdx", safeWayIdx);
			setResult(RESULT_OK, intent);
			finish();
		} else if (v == tvSafeWay) {
			PopupOptionDialog dialog = new PopupOptionDialog(mContext);
			dialog.setMenuItems(safeWay);
			dialog.setOnItemClickListener(new PopupOptionDialog.OnItemClickListener() {
				@Override
				public void onItemClick(PopupOptionDialog dialog, int idx) {
					// Picking the already selected entry changes nothing.
					if (safeWayIdx != idx) {
						safeWayIdx = idx;
						tvSafeWay.setText(safeWay[safeWayIdx]);
					}
				}
			});
			dialog.show();
		}
	}

	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// An empty name disables OK, so a blank SSID cannot be returned.
			if (TextUtils.isEmpty(s.toString())) {
				btnOK.setEnabled(false);
			} else {
				btnOK.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
}
