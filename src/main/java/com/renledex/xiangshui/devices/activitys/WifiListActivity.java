/*
 * Lists nearby Wi-Fi networks, strongest first, followed by one extra "other network" row, and
 * returns the chosen network to the caller. init runs findView, initListener and initUI in that
 * order. initUI turns Wi-Fi on, fills the list from the cached scan results, registers
 * wifiReceiver and starts a scan, and each scan broadcast refills the adapter. Tapping a network
 * returns its SSID and a security index. Tapping the extra row opens AddNetworkActivity, whose OK
 * result is passed on unchanged.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 显示周边Wifi列表
 */
public class WifiListActivity extends BaseActivity {

    private static final int REQCODE_ADD_WIFI = 100;
    private ListView listView;

    private LayoutInflater inflater;
    private WifiManager wifiManager;
    private WiFiAdapter wifiAdapter;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        // Pairs with the registerReceiver call in initUI.
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wifilist);
        ButterKnife.inject(this);
        
        // findView must run before initListener, because the listener is attached to listView.
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        listView = (ListView)findViewById(R.id.list);
    }

    public void initListener() {
       listView.setOnItemClickListener(itemClickListener);

    }

    public void initUI() {
        mHeaderView.setTitle(getResources().getString(R.string.title_select_wifi, "Nox"));
        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        inflater = getLayoutInflater();
        
        // 打开Wifi
        if (!wifiManager.isWifiEnabled()) {
            // The adapter below is built from whatever scan results are cached now. Results from
            // the scan started later arrive through wifiReceiver.
            wifiManager.setWifiEnabled(true);
        }
        
        // 获取周边wifi列表
        List<ScanResult> infos = removeHideWiFiAndSort(wifiManager.getScanResults());
        wifiAdapter = new WiFiAdapter(infos);
        listView.setAdapter(wifiAdapter);
        
        // 注册接收扫描结果，以及 触发Wi-Fi扫描
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }

    @Override
    public void onClick(View v) {
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row type, not the position alone, decides between returning a network and
            // opening the add-network screen.
            int type = wifiAdapter.getItemViewType(position);
            if (type == WiFiAdapter.ITEM_TYPE_SR) {
                ScanResult ret = wifiAdapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("ssid", ret.SSID);
                // safeWayIdx is 1 for WPA or WEP networks and 0 otherwise.
                data.putExtra("safeWayIdx", getSafeWayIdx(ret));
                setResult(RESULT_OK, data);
                finish();

            } else if (type == WiFiAdapter.ITEM_TYPE_MENU) {// 添加网络
                startActivity4Result(AddNetworkActivity.class, REQCODE_ADD_WIFI);
            }
        }
    };

    /**
     * Sorts by signal level in descending order. Levels are negative dBm, so -40 comes before -70.
     */
    private Comparator<ScanResult> comparator = new Comparator<ScanResult>() {

        @Override
        public int compare(ScanResult s1, ScanResult s2) {
            if (s1.level < s2.level) {
                return 1;
            } else if (s1.level > s2.level) {
                return -1;
            }

            return 0;
        }

    };

    /**
     * Adapts the filtered scan list plus one trailing menu row. Both row types share one layout,
     * so getView sets text, icon and margin every time.
     */
    class WiFiAdapter extends BaseAdapter {

        final static int ITEM_TYPE_SR = 0;
        final static int ITEM_TYPE_MENU = 1;
        private List<ScanResult> list;
        int itemRightMargin = 0;
        /**
         * Network rows get no right margin on the icon, and the menu row gets dp10.
         */
        int menuRightMargin = 0;

        WiFiAdapter(List<ScanResult> list) {
            this.list = list;
            this.itemRightMargin = 0;
            this.menuRightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.dp10);
        }

        public void setData(List<ScanResult> infos) {
            this.list = infos;
        }

        /**
         * The count is the list size plus 1, so a null or empty list still shows the menu row.
         */
        @Override
        public int getCount() {
            // 扫描结果之后多一行“添加网络”
            return (list == null ? 0 : list.size()) + 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 networks, positions 0–2 are scan rows and position 3 is the menu row.
            if (position == getCount() - 1) {// 最后一条显示“添加网络”的视图
                return ITEM_TYPE_MENU;
            } else {
                return ITEM_TYPE_SR;
            }
        }

        @Override
        public ScanResult getItem(int position) {
            // Callers use this only for scan rows. The menu position equals list.size(), which is
            // past the end of the list.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_wifi_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int type = getItemViewType(position);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.ivIcon.getLayoutParams();
            switch (type) {
            case ITEM_TYPE_SR: // 扫描到的SSID列表
                ScanResult info = getItem(position);
                holder.tvName.setText(info.SSID);
                // The absolute value turns -50 dBm into 50, so a smaller number means a stronger
                // signal.
                int level = Math.abs(info.level);
                setWifiIcon(holder.ivIcon, level, isEncrypted(info.capabilities));
                lp.rightMargin = this.itemRightMargin;
                break;
            case ITEM_TYPE_MENU: // 将 “添加网络”放在最后一行
                holder.tvName.setText(R.string.other_network);
                holder.ivIcon.setImageResource(R.drawable.icon_more);
                lp.rightMargin = this.menuRightMargin;

                break;

            }
            holder.ivIcon.setLayoutParams(lp);
            
            return convertView;
        }

        private boolean isEncrypted(String encEnum) {
            // Matches "wpa" or "wep" in any case. For example, "[WPA2-PSK-CCMP][ESS]" counts as
            // encrypted and "[ESS]" does not.
            return !TextUtils.isEmpty(encEnum) && (encEnum.toLowerCase().contains("wpa") || encEnum.toLowerCase().contains("wep"));
        }

        private void setWifiIcon(ImageView v, int level, boolean isUnLock) {
            // isUnLock receives isEncrypted, so true selects the lock icons. With level as the
            // absolute value, 90 gives _01, 70 gives _02 and 50 gives _03.
            if (isUnLock) {
                if (level > 80) {
                    v.setImageResource(R.drawable.device_icon_wifi_lock_01);
                } else if (level > 60) {
                    v.setImageResource(R.drawable.device_icon_wifi_lock_02);
                } else {
                    v.setImageResource(R.drawable.device_icon_wifi_lock_03);
                }
            } else {
                if (level > 80) {
                    v.setImageResource(R.drawable.device_icon_wifi_01);
                } else if (level > 60) {
                    v.setImageResource(R.drawable.device_icon_wifi_02);
                } else {
                    v.setImageResource(R.drawable.device_icon_wifi_03);
                }
            }
        }

        class ViewHolder {
            TextView tvName;
            ImageView ivIcon;
        }
    }

    
    
    
    /**
     * Changes the given list in place: it removes entries with an empty SSID and entries whose
     * SSID contains the fixed substring, then sorts by signal. A null input is returned as null,
     * and the adapter counts it as empty.
     */
    private List<ScanResult> removeHideWiFiAndSort(List<ScanResult> res) {
	int size = res == null ? 0 : res.size(); 
	LogUtil.log(TAG + " removeHideWiFiAndSort size:" + size);
	if(size > 0) {
	    Iterator<ScanResult> iter = res.iterator();
	    while(iter.hasNext()) {
		ScanResult one = iter.next();
		if(TextUtils.isEmpty(one.SSID) || one.SSID.indexOf("Sleepace Nox") != -1) {//Sleepace Nox Wifi
		    iter.remove();
		}
	    }
	    
	    Collections.sort(res, comparator);
	}
	
	return res;
    }
    
    /**
     * Returns 1 when the capabilities string contains WPA or WEP, and 0 when it is open or empty.
     */
    private int getSafeWayIdx(ScanResult info) {
        String enc = info.capabilities;
        if (!TextUtils.isEmpty(enc)) {
            enc = enc.toLowerCase();
            if (enc.contains("wpa"))
        	return 1;
            else if (enc.contains("wep"))
        	return 1;
            else
                return 0;
        }
        
        return 0;
    }

    /**
     * On each scan-results broadcast, reads the list again, filters and sorts it, and refreshes
     * the adapter.
     */
    private final BroadcastReceiver wifiReceiver =new BroadcastReceiver() {
           
           @Override
           public void onReceive(Context context, Intent intent) {
               List<ScanResult> infos = removeHideWiFiAndSort(wifiManager.getScanResults());
               wifiAdapter.setData(infos);
               wifiAdapter.notifyDataSetChanged();
           }
   };

    
    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled add-network screen leaves this list open. On OK, its data intent is returned
        // as this activity's own result.
        if (requestCode == REQCODE_ADD_WIFI && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
            
        }
    }
    
}
