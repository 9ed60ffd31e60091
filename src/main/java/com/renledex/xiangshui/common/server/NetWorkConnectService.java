/*
 * Bound service that re-broadcasts connectivity changes. While the service exists, every
 * CONNECTIVITY_ACTION becomes a NETWORKCONNECTED broadcast carrying NetUtils' current connected
 * flag.
 */
package com.renledex.xiangshui.common.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.renledex.xiangshui.utils.NetUtils;

/**
 * 网络连接监听服务：网络变化时发出 ACTION_NET_CONNECT 广播，extra "connectedInfos" 为是否已联网。
 */
public class NetWorkConnectService extends Service {
    public static final String ACTION_NET_CONNECT = "NETWORKCONNECTED";

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent info = new Intent(ACTION_NET_CONNECT);
            info.putExtra("connectedInfos", NetUtils.isNetworkConnected(context));
            // sendBroadcast here is the service's own method. App components listen for
            // ACTION_NET_CONNECT instead of the system action.
            sendBroadcast(info);
        }
    };

    /**
     * Carries nothing; binding only keeps the service alive.
     */
    public class MyBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered in onCreate and removed in onDestroy, so it lives exactly as
        // long as the service.
        registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
