/*
 * Shows the app version, whether a newer version is known, and a terms-of-use entry, all read from
 * GlobalInfo.appVerInfo and resources during init. Taps on the update item, the clear-data button
 * and the terms item arrive in one onClick that switches on view id. The update item opens
 * UpgradeActivity only when a newer version code is known. The button deletes the files under the
 * crash log directory, and the terms item opens WebViewActivity with a URL from SleepUtil.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.utils.CrashHandler;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.SleepUtil;

import java.io.File;

public class AboutActivity extends BaseActivity {

	@InjectView(R.id.about_tv_app_version)
	TextView tv_app_version;//版本号
	@InjectView(R.id.about_item_update)
	SettingItem item_update;//版本更新
	@InjectView(R.id.clear_data)
	Button mBtnClearData;// 删除数据
	@InjectView(R.id.about_item_terms)
	SettingItem mSiUserTerms;  

	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.activity_mine_about);
		// Injection must follow setContentView because the views are looked up in the inflated
		// layout; until then the fields are null.
		ButterKnife.inject(this);
		tv_app_version.setText(getString(R.string.cur_app_version,
				GlobalInfo.appVerInfo.curVerName));

		// With no cached version name, the name is read from the installed package instead; if
		// that lookup fails, the text set just above stays.
		if (GlobalInfo.appVerInfo.curVerName == null) {  //版本号

			PackageInfo packageInfo;
			try {
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				tv_app_version.setText(getString(R.string.cur_app_version, packageInfo.versionName));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		} else {
			tv_app_version.setText(getString(R.string.cur_app_version,GlobalInfo.appVerInfo.curVerName));
		}

		// Compares numeric version codes, not names: newVerCode 12 against curVerCode 10 shows the
		// update-to text with newVerName, while equal or lower codes show the newest-version
		// label.
		if (GlobalInfo.appVerInfo.newVerCode > GlobalInfo.appVerInfo.curVerCode) {//最新版本检查
			item_update.setSubTitle(getString(
					R.string.update_to, GlobalInfo.appVerInfo.newVerName));
		} else {
			item_update.setSubTitle(getString(R.string.newest_version));
		}
		String title = SleepUtil.appNamePlaceHolder(this, getString(R.string.sleepace_terms_of_use));
		mSiUserTerms.setTitle(title);
	}

	@Override
	@OnClick({ R.id.about_item_update, R.id.clear_data, R.id.about_item_terms })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.about_item_update://点击版本更新，检查是否有新版本
				// Same code comparison as in init, so tapping does nothing while the subtitle says
				// the version is newest.
				if (GlobalInfo.appVerInfo.newVerCode > GlobalInfo.appVerInfo.curVerCode) {
					Intent intent = new Intent(mContext, UpgradeActivity.class);
					intent.putExtra("from", "login1");
					startActivity(intent);
				}
				break;
			case R.id.clear_data:
				CrashHandler.deleteAllFiles(new File(CrashHandler.LOG_DIR));
				break;
			case R.id.about_item_terms:
				String url = SleepUtil.getDescUrl("terms");
				Intent i=new Intent(this,WebViewActivity.class);
				i.putExtra("extra_show",false);
				i.putExtra("extra_from",TAG);
				i.putExtra("extra_need_host",false);
				i.putExtra("extra_title", SleepUtil.appNamePlaceHolder(this,getString(R.string.sleepace_terms_of_use)));
				if(SleepUtil.isSimpleChinese()){
					i.putExtra("extra_url",url);
				}else{
					i.putExtra("extra_url",url);
				}
				startActivity(i);
				break;
		}
	}
}
