/*
 * Shows a page in an in-app WebView, or hands a shop link to an installed shop app. init builds
 * the final URL from the extras and decides whether to leave at once. Otherwise it enables
 * JavaScript and DOM storage and keeps link navigation inside the view. The back key walks the
 * page history before leaving, and the WebView is destroyed with the screen.
 */
package com.renledex.xiangshui.common.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

/**
 * A web page (terms, help, articles, device help) under the header. Extras: extra_url; with
 * extra_need_host (default true) a relative url is on the H5 host; extra_title (else the page's
 * title); tab and extra_category go to the page as query parameters; extra_contentStatus 4 opens
 * a shop link in the shop's app when that is installed.
 */
public class WebViewActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web_view);
		ButterKnife.inject(this);
		mWebView = (WebView) findViewById(R.id.web_view);
		Intent it = getIntent();
		final String title = it.getStringExtra("extra_title");
		if (!TextUtils.isEmpty(title)) {
			mHeaderView.setTitle(title);
		}
		String url = it.getStringExtra("extra_url");
		// A missing url becomes "", which with the host rule loads the bare H5 host address.
		if (url == null) {
			url = "";
		}
		if (it.getBooleanExtra("extra_need_host", true) && !url.startsWith("http")) {
			url = WebUrlConfig.HTML5_WEB + url;
		}
		// Example: "help.html?id=3" with tab "2" and category "a b" becomes
		// "help.html?id=3&tab=2&category=a%20b".
		url = addParam(addParam(url, "tab", it.getStringExtra("tab")), "category", it.getStringExtra("extra_category"));

		String pkg = getPacageName(url);
		// getLaunchIntentForPackage returns null when the app is not installed, and such links
		// stay in the WebView.
		Intent app = pkg.length() == 0 ? null : getPackageManager().getLaunchIntentForPackage(pkg);
		if (it.getIntExtra("extra_contentStatus", 0) == 4 && app != null) {
			startActivity(app.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url)));
			// Finishes before the WebView is configured; onDestroy still destroys the view found
			// above.
			finish();
			return;
		}
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());// 链接在本页内打开
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// Page titles are used only when no extra_title was given.
				if (TextUtils.isEmpty(title)) {
					mHeaderView.setTitle(pageTitle);
				}
			}
		});
		mWebView.loadUrl(url);
	}

	/**
	 * Null or empty values add nothing. Only the value is encoded, so the key must already be
	 * URL-safe.
	 */
	private static String addParam(String url, String key, String value) {
		if (TextUtils.isEmpty(value)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + key + "=" + Uri.encode(value);
	}

	/** package of the shop app a link belongs to (JD, Tmall, Taobao), "" for other links */
	public static String getPacageName(String url) {
		// A domain matches anywhere in the URL, including the query, and the checks run in the
		// order shown, so the first match wins.
		if (url == null) {
			return "";
		} else if (url.contains("jd.com")) {
			return "com.jingdong.app.mall";
		} else if (url.contains("tmall.com")) {
			return "com.tmall.wireless";
		} else if (url.contains("taobao.com")) {
			return "com.taobao.taobao";
		}
		return "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mWebView.destroy();
		}
	}
}
