/*
 * Test-mode helper that lets the server addresses in WebUrlConfig be overridden and kept in a
 * private SharedPreferences file named "TestModel". initIp copies the stored values into
 * WebUrlConfig, and saveIP writes them. changeURLArgs and the dialog's save button both go through
 * saveIP. createDialog shows four edit fields, each paired with a dropdown list. A focus listener,
 * a single shared adapter and the urlArrayList field switch these lists between the fields. Saving
 * closes the dialog, finishes the activities through SleepaceApplication and starts SplashActivity
 * from the stored activity.
 */
package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.splash.activities.SplashActivity;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;

/**
 * 测试模式Util
 */
public class TestModelUtils {

    private static String TAG = "TestModelUtils";
    /**
     * Used as the context for the adapter's TextViews and to start SplashActivity after saving;
     * the save step is skipped when it is null.
     */
    Activity activity;
    EditText webURL, socket_url,socket_port,html5_web;
    ListView lv_url_detail1 , lv_url_detail2, lv_url_detail3, lv_url_detail4;
    /**
     * Field that currently has focus, with its dropdown list on the next field; both are set
     * together by the focus listener.
     */
    EditText et_current;
    ListView lv_current_url_detail;
    UrlAdapter urlAdapter;
    /**
     * Preference keys; the port is stored as an int under SocketPoint, and the other three as
     * strings.
     */
    private final String WebUrl = "WebUrl";
    private final String SocketIP = "SocketIP";
    private final String SocketPoint = "SocketPoint";
    private final String HTML5_WEB = "HTML5_WEB";
    private SharedPreferences sp;

    /**
     * Only the exact value 8.0F selects the China addresses, and any other value selects the fixed
     * service.example hosts. SOCKET_PORT is left unchanged in both cases but is still saved, so
     * initIp later restores all four values.
     */
    public void changeURLArgs(float eHostHouse) {
        // 当是国内版的宿主机地址时
        if (eHostHouse == 8.0F) {
            WebUrlConfig.SOCKET_ADRESS = WebUrlConfig.SOCKETADDRESS_CHINA;
            WebUrlConfig.SERVER_HOST = WebUrlConfig.SERVER_HOST_CHINA;
            WebUrlConfig.HTML5_WEB = WebUrlConfig.HTIM5_WEB_CHINA;
        } else {
            WebUrlConfig.SOCKET_ADRESS = "cce.service.example";
            WebUrlConfig.SERVER_HOST = "https://webapi2.service.example";
            WebUrlConfig.HTML5_WEB = "https://webapi2.service.example";
        }
        saveIP(WebUrlConfig.SERVER_HOST, WebUrlConfig.SOCKET_ADRESS
                ,String.valueOf(WebUrlConfig.SOCKET_PORT), WebUrlConfig.HTML5_WEB);
    }

    public TestModelUtils(Activity activity) {
        this.activity = activity;
        sp = SleepaceApplication.getInstance().getSharedPreferences("TestModel", Activity.MODE_PRIVATE);
    }

    /**
     * 初始化各个服务器 地址
     */
    public void initIp() {
        // Each stored value overrides WebUrlConfig only when present and non-empty, so an empty
        // store keeps the built-in defaults.
        String webUrl = sp.getString(WebUrl, "");
        if (!TextUtils.isEmpty(webUrl)) {
            WebUrlConfig.SERVER_HOST = webUrl;
            WebUrlConfig.SERVER_DISCOVERY_HOST = webUrl; // a test server answers the discovery paths too
            // Runs only when a web URL was stored, after SERVER_DISCOVERY_HOST has been changed.
            WebUrlConfig.resetDiscoveryUrl();
        }
        String socketIp = sp.getString(SocketIP, "");
        if (!TextUtils.isEmpty(socketIp)) {
            WebUrlConfig.SOCKET_ADRESS = socketIp;
        }
        // -1 is the "not stored" marker, because saveIP writes the port only when it is given.
        int socketPort = sp.getInt(SocketPoint,-1);
        if (socketPort != -1) {
            WebUrlConfig.SOCKET_PORT = socketPort;
        }
        String html5Web = sp.getString(HTML5_WEB, "");
        if (!TextUtils.isEmpty(html5Web)) {
            WebUrlConfig.HTML5_WEB = html5Web;
        }
    }

    /**
     * 保存服务器地址
     * @param url
     * @param ip
     * @param point
     * @param html5_web
     */
    public void saveIP(String url, String ip, String point, String html5_web) {
        // Empty arguments are skipped, so the value saved earlier under that key stays.
        SharedPreferences.Editor editor = sp.edit();
        if (!TextUtils.isEmpty(url)) {
            editor.putString(WebUrl, url);
        }
        if (!TextUtils.isEmpty(ip)) {
            editor.putString(SocketIP, ip);
        }
        if (!TextUtils.isEmpty(point)) {
            // A non-numeric port throws NumberFormatException before commit, so none of the four
            // values is written.
            editor.putInt(SocketPoint, Integer.parseInt(point));
        }
        if (!TextUtils.isEmpty(html5_web)) {
            editor.putString(HTML5_WEB, html5_web);
        }
        // commit writes synchronously, so initIp or readSharedPreferences called right after sees
        // the new values.
        editor.commit();
    }

    /**
     * 创建弹窗
     * @param context
     */
    public void createDialog(Context context) {
        final Dialog buidler = new Dialog(context, R.style.myDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_test_model, null);
        webURL = (EditText) view.findViewById(R.id.et_webUrl);
        // The fields start out showing the addresses in effect now, so saving them unedited stores
        // the current configuration.
        webURL.setText(WebUrlConfig.SERVER_HOST);
        socket_url = (EditText) view.findViewById(R.id.et_socket_url);
        socket_url.setText(WebUrlConfig.SOCKET_ADRESS);
        socket_port = (EditText) view.findViewById(R.id.et_socket_port);
        socket_port.setText(String.valueOf(WebUrlConfig.SOCKET_PORT));
        html5_web = (EditText) view.findViewById(R.id.et_html5_web);
        html5_web.setText(String.valueOf(WebUrlConfig.HTML5_WEB));
        webURL.setOnFocusChangeListener(onFocusChangeListenerImpl);
        socket_url.setOnFocusChangeListener(onFocusChangeListenerImpl);
        socket_port.setOnFocusChangeListener(onFocusChangeListenerImpl);
        html5_web.setOnFocusChangeListener(onFocusChangeListenerImpl);
        Button btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text is saved, and an empty field keeps its earlier stored value because
                // saveIP skips it.
                saveIP(webURL.getText().toString().trim(), socket_url.getText().toString().trim(),
                        socket_port.getText().toString().trim(), html5_web.getText().toString().trim());
                buidler.cancel();
                SleepaceApplication.getInstance().readSharedPreferences();
                if (null != activity) {
                    SleepaceApplication.getInstance().finishAllExceptOne(null);
                    Intent intent = new Intent(activity, SplashActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
        lv_url_detail1 = (ListView) view.findViewById(R.id.lv_url_detail1);
        lv_url_detail2 = (ListView) view.findViewById(R.id.lv_url_detail2);
        lv_url_detail3 = (ListView) view.findViewById(R.id.lv_url_detail3);
        lv_url_detail4 = (ListView) view.findViewById(R.id.lv_url_detail4);
        // Default so that lv_current_url_detail is not null before any field gains focus.
        lv_current_url_detail = lv_url_detail1;
        // One adapter serves all four lists, and its content is whatever initList last built for
        // the focused field.
        urlAdapter=new UrlAdapter();
        buidler.setContentView(view);
        buidler.show();
    }

    /**
     * On focus gain, maps the field to its list, shows the list and refills the shared
     * suggestions. On focus loss, hides only the list belonging to the view that lost focus.
     */
    View.OnFocusChangeListener onFocusChangeListenerImpl = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            LogUtil.log(TAG + " onFocusChange hasFocus:" + hasFocus);
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.et_webUrl:
                        et_current = webURL;
                        lv_current_url_detail = lv_url_detail1;
                        break;
                    case R.id.et_socket_url:
                        et_current = socket_url;
                        lv_current_url_detail = lv_url_detail2;
                        break;
                    case R.id.et_socket_port:
                        et_current = socket_port;
                        lv_current_url_detail = lv_url_detail3;
                        break;
                    case R.id.et_html5_web:
                        et_current = html5_web;
                        lv_current_url_detail = lv_url_detail4;
                        break;
                }
                lv_current_url_detail.setVisibility(View.VISIBLE);
                lv_current_url_detail.setAdapter(urlAdapter);
                lv_current_url_detail.setOnItemClickListener(onItemClickListenerImpl);
                initList(et_current.getText().toString());
                urlAdapter.notifyDataSetChanged();
            } else {
                switch (v.getId()) {
                    case R.id.et_webUrl:
                        lv_url_detail1.setVisibility(View.GONE);
                        break;
                    case R.id.et_socket_url:
                        lv_url_detail2.setVisibility(View.GONE);
                        break;
                    case R.id.et_socket_port:
                        lv_url_detail3.setVisibility(View.GONE);
                        break;
                    case R.id.et_html5_web:
                        lv_url_detail4.setVisibility(View.GONE);
                        break;
                }
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListenerImpl = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes urlArrayList, which matches the rows because the adapter reads the
            // same list.
            et_current.setText(urlArrayList.get(position));
            lv_current_url_detail.setVisibility(View.GONE);
        }
    };
    ArrayList<String> urlArrayList=new ArrayList<String>();
    /**
     * Index 0 is always the field's current text, followed by fixed candidates for that field.
     * Example: with "9010" in the port field, the list is built as ["9010", "8071", "9010"], and
     * the loop then removes index 2, leaving 2 rows.
     */
    private void initList(String edString) {
        urlArrayList.clear();
        urlArrayList.add(edString);
        // With no focused field, only the typed text is listed.
        if (et_current == null) {
            return;
        }
        switch (et_current.getId()) {
            case R.id.et_webUrl:
                urlArrayList.add("http://webapi.service.example");
                urlArrayList.add("http://webapi.test.service.example");
                urlArrayList.add("http://203.0.113.10:9080");
                urlArrayList.add("http://127.14.0.74:9080");

                break;
            case R.id.et_socket_url:
                urlArrayList.add("203.0.113.20");
                urlArrayList.add("203.0.113.11");
                urlArrayList.add("203.0.113.10");
                urlArrayList.add("ccc.service.example");
                break;
            case R.id.et_socket_port:
                urlArrayList.add("8071");
                urlArrayList.add("9010");
                break;
            case R.id.et_html5_web:
                urlArrayList.add("http://apph5.service.example");
                urlArrayList.add("http://203.0.113.10:89");
                break;
        }
        // 去掉与当前输入相同的候选地址
        for (int i = 1; i < urlArrayList.size(); i++) {
            if (edString.equals(urlArrayList.get(i))) {
                urlArrayList.remove(i);
            }
        }
    }

    class UrlAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return urlArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the string; rows are read straight from urlArrayList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built for every row and convertView is ignored, so row appearance
            // is set only here.
            TextView textView = new TextView(activity);
            textView.setTextColor(Color.BLUE);
            textView.setTextSize(23);
            textView.setText(urlArrayList.get(position));
            return textView;
        }
    }
}
