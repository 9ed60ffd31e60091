/*
 * Keeps at most one instance, bound to one WebView. Asking with another WebView replaces the
 * instance. The owning screen passes its activity results on, and a successful answer to the
 * enable-Bluetooth request reloads the page.
 */
package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

/**
 * 网页控制页的蓝牙助手, 以 "medica" 挂在 WebView 上; 一个页面一个, 换了 WebView 就换一个。
 */
public class BleHelper4WebView {
    /** 各界面请求打开蓝牙用的 requestCode */
    private static final int REQUEST_ENABLE_BT = 2457;
    private static BleHelper4WebView sInstance;
    private final WebView webView;

    private BleHelper4WebView(WebView webView) {
        this.webView = webView;
    }

    public static synchronized BleHelper4WebView getInstance(WebView webView) {
        // Comparison is by reference, so a new WebView, even for the same page, gets a new helper,
        // and the old one is dropped.
        if (sInstance == null || sInstance.webView != webView) {
            sInstance = new BleHelper4WebView(webView);
        }
        return sInstance;
    }

    /** 蓝牙打开后重新载入页面, 让页面重新连它的设备 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused or cancelled request leaves the page as it is. Other request codes are
        // ignored, so a screen can forward all of its results.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            webView.reload();
        }
    }
}
