/*
 * Keeps a service running that listens on the current scene manager. It turns a successful
 * scene-stop result (type 6003) into a stored flag and a broadcast. onCreate makes the service
 * foreground on API 26 and up. onStartCommand attaches the one callback to whatever manager
 * SceneUtils returns and moves it when that manager changes. onDestroy detaches the callback.
 */
package com.renledex.xiangshui.devicemanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;

/**
 * 设备服务：应用运行期间保持场景设备的管理与回调（API 26 起为前台服务）。
 * 场景结束（6003 成功，不论从哪里发起）时记下场景已关闭，并广播 action_brocast_sevice_scene_stop。
 */
public class DeviceService extends Service {
    private static final String TAG = "DeviceService";
    /**
     * Manager the callback is currently registered on; null until the first start command.
     */
    private CentralManager mManager;

    private final BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
            LogUtil.log(TAG + " onStateChange sender:" + sender + ",state:" + state);
        }

        @Override
        public void onDataCallback(CallbackData cd) {
            // Other result types and failed stops are ignored, and the state hook only logs.
            if (cd.getType() == 6003 && cd.isSuccess()) {
                LogUtil.log(TAG + " scene stop " + cd.getResult());
                GlobalInfo.setSceneStatus(false);
                // The broadcast carries no extras; receivers learn only that a scene stopped.
                sendBroadcast(new Intent("action_brocast_sevice_scene_stop"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, so only there does the service go
        // foreground; below that, no notification is shown.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("device_service", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, "device_service")
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build();
            // The notification id passed to startForeground must not be 0.
            startForeground(1, notification);
        }
    }

    /** 每次启动（如重新登录后）都跟随当前的场景管理器 */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CentralManager manager = SceneUtils.getCenteralManager(this, 100);
        // Compares by identity, so repeated starts with the same manager never register the
        // callback twice, and a new manager first takes it off the old one.
        if (manager != mManager) {
            if (mManager != null) {
                mManager.unRegistCallBack(mCallback);
            }
            mManager = manager;
            mManager.registCallBack(mCallback, TAG);
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mManager != null) {
            mManager.unRegistCallBack(mCallback);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; clients only start the service.
        return null;
    }
}
