/*
 * Hosts a full-size WebView that loads the "url" argument, exposes a Bluetooth helper to page
 * scripts and swaps to a failure layout when loading fails, times out or the network drops. Setup
 * runs in onCreateView through initData, then initView, initService and setWebView, and ends in
 * loadWebView, which either loads the page or hands the link to an installed app through openPlat.
 * The page client, the 20 s timeout runnable and the handler share the loadErr, loadOver and
 * mHasRetryed flags, and all view changes go through the handler. A network broadcast receiver
 * lives from onCreateView to onDestroyView, and the WebView is torn down in onDestroy.
 */
package com.renledex.xiangshui.control.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.server.NetWorkConnectService;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.scenes.activitys.RawDataActivity;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BleHelper4WebView;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.ImageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;

import java.io.File;

public class WebViewFragment extends ControlSettingBaseFragment {
    public static final String EXTRA_URL    = "extra_url";
    public static final String EXTRA_PARAMS = "extra_params";
    public static final String EXTRA_DEVICE = "extra_device";
    public static final String EXTRA_TITLE  = "extra_title";
    public static final String EXTRA_CATEGORY = "extra_category";
    public static final String EXTRA_NEED_HOST = "extra_need_host";
    public static final String EXTRA_SHOW_HEAD = "extra_show";
    public static final String EXTRA_TUTORIAL_ID = "extra_tutorial_id";
    public static final String EXTRA_ARTICLE_ID = "extra_article_id";
    public static final String EXTRA_DESCRIBE_URL   = "extra_describe_url";
    public static final String EXTRA_CONTENTSTATUS  = "extra_contentStatus";
    public static final String EXTRA_URL_OUTSIDE    = "extra_outside_url";
    public static final String EXTRA_LINK_TYPE      = "extra_link_type";
    /**
     * Values for contentStatus; of these, loadWebView only compares against MSG_STATE_H5.
     */
    public static final int MSG_STATE_HTTP = 3;
    public static final int MSG_STATE_APP  = 5;
    public static final int MSG_STATE_NONE = 1;
    public static final int MSG_STATE_TXT  = 2;
    public static final int MSG_STATE_H5   = 4;
    public static final int MSG_STATE_HEAD_H5   = 6;
    public static final int MSG_STATUS_DEFAILT = -1;
    /**
     * Broadcast action that NetConnectReceiver listens for; a true "connectedInfos" boolean extra
     * on it triggers a reload.
     */
    public static final String NET_CONNECTED = "NETWORKCONNECTED";
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    private static final int MSG_DISMISS_DIALOG = 4099;
    /**
     * Milliseconds the loading dialog may stay up before mHideLoadingDialogRunnable decides the
     * load has failed.
     */
    private static final int LOADING_TIME_OUT = 20000;
    private static final int MSG_WHAT_SHOW_LOADING = 12346;
    private static final int POST_DELAY_TIME = 200;
    private static final int LOAD_ERROR = 1002;
    private static final int NET_CONNECT = 1000;
    private static final int NO_NET_WORK = 999;

    private WebView webView;
    private RelativeLayout mWebFialed;
    private BluetoothAdapter mBluetoothAdapter;
    private BlueToothStateReceiver mReceiver;

    /**
     * Set on the first main-frame error and not reset anywhere in this class, so each fragment
     * instance retries a failed load at most once.
     */
    private boolean mHasRetryed = false; // 判断是否已经重试过,重试一次还是打不开就弹出错误框
    private boolean hasShowedSSlDialog = false;//ssl错误弹窗只记录弹出一次,否则用户点击后仍然有弹框
    private String mUrl;
    private boolean mNeedJoinParams;
    /**
     * loadErr and loadOver are reset in onPageStarted and read by the timeout runnable and
     * onPageFinished to decide whether to show the failure layout.
     */
    private boolean loadErr = false;
    private boolean loadOver = false;
    private BleHelper4WebView bleHelper4WebView;
    private String mThirdAppUrl;
    private int contentStatus;
    private String articleId;
    private long tempCurrentMillis;
    private String tempStartTime;
    private String tutorialId;
    private LinearLayout webviewLayout;
    private NetConnectReceiver netConnectReceiver;
    private NetWorkConnectServiceConnection conn;
    private int linkType;

    /**
     * Posted 20 s after each page start. onPageFinished does not remove it, so it still runs; it
     * only reports an error when the page errored or has not finished by then.
     */
    private Runnable mHideLoadingDialogRunnable = new Runnable() {

        @Override
        public void run() {
            // hide
            hideLoading();
            if (loadErr || !loadOver) {// 自己处理
                // A delay of 0 still goes through the handler, so the view swap runs on the
                // handler's thread after this run returns.
                handler.sendEmptyMessageDelayed(LOAD_ERROR, 0);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reads the plain "url" key, not EXTRA_URL, so callers must put the address under "url".
        // getArguments() must not be null here.
        View view = inflater.inflate(R.layout.fragment_webview,null);
        mUrl = getArguments().getString("url");
        LogUtil.log(TAG + " onCreateView----------url:" + mUrl);
        initData(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initData; both happen exactly once per view lifetime.
        getActivity().unregisterReceiver(netConnectReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log(TAG + " onDestroy-------------");
        if (!TextUtils.isEmpty(mUrl)) {
        }

        // The WebView is detached from its parent before destroy(), because it was added to
        // webviewLayout by hand in initView.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        // Loading is stopped and JavaScript is turned off before the history and child views are
        // cleared, so no script runs against a WebView that is being destroyed.
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    protected void disconnectIfNeed() {
        super.disconnectIfNeed();
    }

    /**
     * Order matters: initView creates webView and mWebFialed, which setWebView and checkNet use.
     * The loading dialog is shown first so it covers the whole setup.
     */
    private void initData(View view) {
        showLoading(R.string.waiting);
        initView(view);
        initService();
        setWebView();
        netConnectReceiver = new NetConnectReceiver();
        getActivity().registerReceiver(netConnectReceiver, new IntentFilter(NET_CONNECTED));
    }

    /**
     * Listens for discovered devices, the end of discovery and pairing requests. Only the first of
     * these does any work in BlueToothStateReceiver.
     */
    private void registerRec() {
        mReceiver = new BlueToothStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Also called again from onReceivedError as the single retry, which reruns the network check,
     * reapplies every setting and reloads mUrl.
     */
    private void setWebView() {
        checkNet();
        bleHelper4WebView = BleHelper4WebView.getInstance(webView);
        WebSettings settings = webView.getSettings();
        // Fixes text at 100 % so the system font scale does not change the page layout.
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);// 建议JavaScript开启
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);// 解决图片不显示(webView加载网络图片)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, mixed-content mode lets an HTTPS page load HTTP images; older versions
            // allow it by default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //Android 5.0解决图片不显示
        }
        // Page scripts reach the Bluetooth helper through the global name "medica"; renaming it
        // breaks every page that calls it.
        webView.addJavascriptInterface(bleHelper4WebView, "medica");
        webView.setBackgroundColor(0); // 支持透明

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        // Makes sure the image directory exists before any page can ask the helper to save or pick
        // images.
        fixDirPath();
        loadWebView(mUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bleHelper4WebView != null) {
            bleHelper4WebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * An empty URL skips loading and shows the failure layout at once. Otherwise, when
     * contentStatus is MSG_STATE_H5 the stored third-party URL goes to openPlat; for any other
     * status mUrl is loaded directly.
     */
    private void loadWebView(String url) {
        if (TextUtils.isEmpty(url)) {
            handler.sendEmptyMessageDelayed(LOAD_ERROR, 0);
            return;
        }
        String pacageName = WebViewActivity.getPacageName(url);
        if (contentStatus == MSG_STATE_H5) {
            openPlat(pacageName, mThirdAppUrl);
        }else {
            webView.loadUrl(mUrl);
        }
    }

    /**
     * 检查App是否被安装
     */
    public boolean checkPackage(String packageName) {
        // Null or empty names count as not installed, so openPlat then falls back to loading the
        // URL in the WebView.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is unknown; that
            // exception is the "not installed" result.
            getActivity().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开第三方APP
     * @param pacageName  App的应用名称
     * @param url  跳转ID
     */
    public void openPlat(String pacageName,String url){
        // Three hard-coded package names get their own intents. For those three the WebView also
        // loads the URL after the app is launched; any other installed package, and any package
        // that is not installed, only has the URL loaded in the WebView.
        Intent intent;
        Uri addUrl;
        if (checkPackage(pacageName)) {
            if (pacageName.equals("com.jingdong.app.mall")){
                // The target URL is wrapped into that app's own deep-link scheme as the "url"
                // field of a JSON params string.
                addUrl =  Uri.parse("openApp.jdMobile://virtual?params={\"category\":\"jump\",\"des\":\"m\",\"sourceValue\":\"sourceValue_gtDQ\",\"sourceType\":\"sourceType_gtDQ\",\"url\":\""+url+"\"}");
                intent = new Intent(Intent.ACTION_VIEW, addUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity guards startActivity: if no component can handle the intent,
                // nothing is started and only the WebView load below happens.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }else if (pacageName.equals("com.taobao.taobao")) {
                if (url.contains("shop")){
                    intent= new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    LogUtil.logTemp("打开淘宝店铺====链接=======Url======="+url);
                    String shopUrl = "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id="+url.split(":")[1].split("\\.")[0].split("p")[1];
                    LogUtil.logTemp("打开淘宝店铺====链接=======newUrl======="+shopUrl);
                    intent.setData(Uri.parse(shopUrl));
                }else if (url.contains("search")){
                    //taobao://s.taobao.com/search?q=关键词
                    intent = getActivity().getPackageManager().getLaunchIntentForPackage(pacageName);
                    addUrl =  Uri.parse(url);
                    intent.setData(addUrl);
                    intent.setAction(Intent.ACTION_VIEW);//通用action  如果吊不起来去掉该行
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(addUrl);
                    // Setting an explicit class name sends the intent to one activity inside the
                    // package instead of the launcher entry.
                    intent.setClassName("com.taobao.taobao", "com.taobao.search.searchdoor.SearchDoorActivity");
                }else if (url.contains("detail")){
                    //taobao://www.taobao.com/product/%s.htm
                    intent = getActivity().getPackageManager().getLaunchIntentForPackage(pacageName);
                    addUrl =  Uri.parse(url);
                    intent.setData(addUrl);  //send to app
                    intent.setAction(Intent.ACTION_VIEW);//通用action  如果吊不起来去掉该行
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(addUrl);
                    intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
                }else if (url.equals("https://m.taobao.com")){
                    // For this exact home address the app is simply launched with no data.
                    intent = getActivity().getPackageManager().getLaunchIntentForPackage(pacageName);
                }else{
                    intent= new Intent();
                    url = "taobao"+":"+url.split(":")[1];
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                }
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }else if (pacageName.equals("com.tmall.wireless")) {
                intent = getActivity().getPackageManager().getLaunchIntentForPackage(pacageName);
                addUrl =  Uri.parse(url);
                intent.setData(addUrl);  //send to app
                intent.setAction(Intent.ACTION_VIEW);//通用action  如果吊不起来去掉该行
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(addUrl);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }else{
                // Installed packages other than the three handled above are shown in the WebView,
                // and the return skips the shared load below.
                webView.loadUrl(url);
                return;
            }
            LogUtil.logTemp("打开第三方时APP的URL====链接=======1111111======="+url);
            webView.loadUrl(url);
        } else {
            LogUtil.logTemp("打开第三方时APP的URL====链接=======2222222======="+url);
            webView.loadUrl(url);
        }
    }

    private void fixDirPath() {
        String dirPath = ImageUtil.getDirPath();
        File file = new File(dirPath);
        if (!file.exists())
            file.mkdirs();
    }

    /**
     * Only sets which of the two views is visible; the page is still loaded afterwards even when
     * there is no network.
     */
    private void checkNet(){
        boolean isNetWork = NetUtils.isNetworkConnected(getActivity());
        if (!isNetWork) {
            webView.setVisibility(View.GONE);
            mWebFialed.setVisibility(View.VISIBLE);
        } else {
            mWebFialed.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 网络状态监听
     */
    public class NetConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a true extra produces NET_CONNECT; otherwise the message keeps what 0, which no
            // handler case matches, so it is ignored.
            boolean connectedInfos = intent.getBooleanExtra("connectedInfos",false);
            Message message = new Message();
            if(connectedInfos){
                message.what = NET_CONNECT;
            }
            handler.sendMessage(message);
        }
    }

    private void initService(){
        Intent intent = new Intent(getActivity(), NetWorkConnectService.class);
        conn = new NetWorkConnectServiceConnection();
        // BIND_AUTO_CREATE creates the service if it is not already running.
        getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    public class NetWorkConnectServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NetWorkConnectService.MyBinder myBinder = (NetWorkConnectService.MyBinder) service;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    private void initView(View view) {
        webviewLayout = (LinearLayout) view.findViewById(R.id.layout_webview);
        LinearLayout.LayoutParams viewsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The WebView is built from the application context and added to the layout in code, which
        // is why onDestroy has to remove it by hand.
        webView = new WebView(getActivity().getApplicationContext());
        webView.setLayoutParams(viewsParams);
        webviewLayout.addView(webView);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebFialed = (RelativeLayout) view.findViewById(R.id.web_no_net);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every navigation, including redirects and the retry, shows the dialog again and
            // resets both flags.
            showLoading(getString(R.string.waiting));
            loadErr = false;
            loadOver = false;
            // Removing the old callback first keeps a single pending timeout, measured from the
            // latest page start.
            handler.removeCallbacks(mHideLoadingDialogRunnable);
            handler.postDelayed(mHideLoadingDialogRunnable, LOADING_TIME_OUT);// 20s关闭等待提示
            LogUtil.log("onPageStarted:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
            loadOver = true;
            // An error was recorded before the page finished, so the failure layout is shown
            // shortly after the dialog is hidden.
            if (loadErr) {
                LogUtil.eThrowable(TAG,"loadError=======333333333333333");
                handler.sendEmptyMessageDelayed(LOAD_ERROR, POST_DELAY_TIME);
            }
            LogUtil.log("onPageFinished:" + url + "loadErr:" + loadErr);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On API 23 and above the request-based overload below handles errors, so this older
            // callback does nothing there and errors are not handled twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            if (!mHasRetryed) {
                mHasRetryed = true;
                // First failure: rebuild the settings and load again. Second failure: show the
                // failure layout and mark the load as failed.
                setWebView();
            } else {
                handler.sendEmptyMessageDelayed(LOAD_ERROR, POST_DELAY_TIME);// 显示加载错误页面
                loadErr = true;
            }
            LogUtil.log("onReceivedError code:" + errorCode + ",url:" + failingUrl);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures count; a failing image or script on the page does not
            // trigger the retry or the failure layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                if (!mHasRetryed) {
                    mHasRetryed = true;
                    setWebView();
                } else {
                    handler.sendEmptyMessageDelayed(LOAD_ERROR, POST_DELAY_TIME);// 显示加载错误页面
                    loadErr = true;
                }
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler sslErrorHandler, SslError error) {
            // A dialog cannot be built for a dead activity, so the error is left unanswered in
            // that case.
            if (!ActivityUtil.isActivityAlive(getActivity())) {
                return;
            }
            // Only the first SSL error in the fragment's life asks the user; every later one is
            // cancelled at once, whatever the user chose before.
            if (!hasShowedSSlDialog) {
                hasShowedSSlDialog = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.ssl_error);
                builder.setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sslErrorHandler.proceed();
                    }
                });
                builder.setNegativeButton(R.string.give_up, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sslErrorHandler.cancel();
                        // Giving up returns to RawDataActivity when mFrom names it, then closes
                        // the hosting activity in every case.
                        if (mFrom != null && mFrom.equals("RawDataActivity")) {
                            startActivity(RawDataActivity.class);
                        }
                        getActivity().finish();
                    }
                });
                AlertDialog dialog = builder.create();
                // Dismissing the dialog with back or a touch outside counts as giving up.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sslErrorHandler.cancel();
                        getActivity().finish();
                    }
                });
                dialog.show();
            } else {
                sslErrorHandler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.logTemp("shouldOverrideUrlLoading=============="+url);
            // Returning false lets the WebView load the URL itself. Links containing these two
            // markers, and plain http or https links, stay in the WebView; any other scheme
            // returns true and is neither loaded nor forwarded.
            if (url.contains("taobao") || url.contains("tmall")){
                return false;
            }
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            return true;
        }
    };
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_ERROR:
                    // Messages may arrive after the activity is gone, so view changes are skipped
                    // then.
                    if (!ActivityUtil.isActivityAlive(getActivity())) {
                        return;
                    }
                    webView.setVisibility(View.GONE);
                    mWebFialed.setVisibility(View.VISIBLE);
                    break;
                case MSG_DISMISS_DIALOG:// 关闭等待框
                    hideLoading();
                    break;
                case MSG_WHAT_SHOW_LOADING:
                    showLoading(R.string.waiting);
                    break;
                case NO_NET_WORK:
                    webView.setVisibility(View.GONE);
                    mWebFialed.setVisibility(View.VISIBLE);
                    break;
                case NET_CONNECT:
                    mWebFialed.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // Reloads the current page once the network is back, then clears history so
                    // back navigation does not return to the failed attempt.
                    webView.reload();
                    webView.clearHistory();
                    break;
            }
        }
    };

    class BlueToothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtil.log(TAG + " bt device found:" + device.getName() + ",mac:" + device.getAddress());
                    // Only devices whose advertised name passes the DeviceManager check are
                    // handled; discovery stops as soon as one is found.
                    if (DeviceManager.checkAHBEnlivenInvigorate(device.getName())) {
                        mBluetoothAdapter.cancelDiscovery();
                        BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(device.getAddress());
                        // Already bonded devices are left alone. A device in the middle of bonding
                        // is not bonded again either, because createBond runs only from BOND_NONE.
                        if (remoteDevice != null && remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {//已配对的不再配对
                            try {
                                boolean bondRes = false;
                                if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                    bondRes = BluetoothUtil.createBond(remoteDevice);
                                }
                                LogUtil.log(TAG + " bound----------bondRes:" + bondRes);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.log(TAG + " bound fail----------" + e.getMessage());
                            }

                        }
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    break;
            }
        }
    }
}
