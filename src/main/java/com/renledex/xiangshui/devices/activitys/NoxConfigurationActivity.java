/*
 * Completes Nox Wi-Fi setup in two phases that share the done flag and one 60 second deadline.
 * First a worker thread builds the configuration frame and sends it over TCP or UDP, yielding the
 * Nox's id or null. Then joined builds a Nox for that id, registers callback with its NoxManager
 * and runs step, which connects and then asks whether the Nox is online; disconnects and negative
 * answers reschedule step every 3 seconds until the deadline. online binds or records the new
 * network, fail offers a retry, and both set done so only the first outcome counts.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.SocketFrame;
import com.renledex.xiangshui.devicemanager.socket.SocketHelper;
import com.renledex.xiangshui.devicemanager.socket.SocketListener;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devices.util.BindDeviceTask;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Nox Wi-Fi setup, last step: the Nox is given the home network (extras ssid, psw), then once it
 * is online at the cloud socket (NoxManager, query 1025) it is bound, or for a Wi-Fi change
 * (AddNoxActivity.CHANGE_WIFI) its new network is saved.
 * To the Nox goes a SocketFrame request MSG_NET_CONFIG with content ssid | psw | socket host (each
 * a length byte and UTF-8) | short socket port; its reply holds short status (0 ok) | 14-byte id.
 * Manual setup (type hand, the phone on the Nox's hotspot) sends it over TCP (SocketHelper) to the
 * hotspot's gateway; quick setup (oneKey) broadcasts it by UDP on the home network; both to port
 * SOCKET_PORT.
 */
public class NoxConfigurationActivity extends BaseActivity {
    /**
     * The same message type marks the request frame and is required of the Nox's reply in
     * parseReply.
     */
    static final short MSG_NET_CONFIG = 1030;
    private static final int TIMEOUT = 60000;
    /**
     * Bytes of the frame terminator; a buffer ending with them holds a complete frame.
     */
    private static final byte[] END = SocketFrame.FRAME_END.getBytes();

    private TextView tvTips;
    private String ssid, psw;
    private boolean hand, changeWifi;
    /**
     * volatile because the worker thread reads it in the UDP loop while the UI thread sets it in
     * online, fail and onDestroy; once true, no later outcome is acted on.
     */
    private volatile boolean done;
    /**
     * Set once in init, it bounds both the UDP broadcast and the online polling; the TCP path has
     * its own 10 second wait.
     */
    private long deadline;
    private final Handler handler = new Handler();
    private final Nox nox = new Nox();
    private NoxManager mManager;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nox_configuration);
        ButterKnife.inject(this);
        ssid = getIntent().getStringExtra("ssid");
        psw = getIntent().getStringExtra("psw");
        hand = "hand".equals(getIntent().getStringExtra("type"));
        changeWifi = getIntent().getBooleanExtra(AddNoxActivity.CHANGE_WIFI, false);
        mHeaderView.setTitle(getString(changeWifi ? R.string.switch_wifi : R.string.configure_wifi));
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvTips.setText(R.string.nox_config_sending);
        deadline = System.currentTimeMillis() + TIMEOUT;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String id = sendConfig();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (id == null) fail();
                        else joined(id);
                    }
                });
            }
        }).start();
    }

    /** Gives the Nox the home network; returns its id, or null. */
    private String sendConfig() {
        Charset utf8 = Charset.forName("UTF-8");
        // Each field is a one-byte length and its UTF-8 bytes, so each length must fit 0 to 255
        // and everything must fit 300 bytes. Example: ssid Home and psw 12345678 with a host of h
        // bytes take 1+4 + 1+8 + 1+h + 2 = 17+h bytes.
        ByteBuffer b = ByteBuffer.allocate(300);
        for (String s : new String[]{ssid, psw, WebUrlConfig.SOCKET_ADRESS}) {
            // A null field is sent as length 0 with no bytes.
            byte[] bs = (s == null ? "" : s).getBytes(utf8);
            b.put((byte) bs.length).put(bs);
        }
        b.putShort((short) WebUrlConfig.SOCKET_PORT);
        // Only the position() bytes actually written are framed, and only the first frame returned
        // by createFrames is sent.
        byte[] frame = SocketFrame.frame2Byte(SocketFrame.createFrames(Arrays.copyOf(b.array(), b.position()),
                (byte) 2, MSG_NET_CONFIG, (short) 2, (short) -1, null, false).get(0));
        try {
            // Any failure in either transport is logged and turned into null, which init reports
            // through fail.
            return hand ? sendByTcp(frame) : sendByUdp(frame);
        } catch (Exception e) {
            LogUtil.log(TAG + " sendConfig err:" + e);
            return null;
        }
    }

    private String sendByTcp(byte[] frame) throws Exception {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // In manual setup the phone is on the Nox's hotspot, so the DHCP gateway is the Nox;
        // formatIpAddress turns the int address into dotted form.
        String ip = Formatter.formatIpAddress(wm.getDhcpInfo().gateway);
        // Reply bytes from the helper's callback accumulate here, and the same buffer is the lock
        // the waiting thread sleeps on.
        final ByteArrayOutputStream in = new ByteArrayOutputStream();
        SocketHelper helper = new SocketHelper(2);
        helper.registCallback(new SocketListener() {
            @Override
            public void handleData(byte[] data) {
                synchronized (in) {
                    in.write(data, 0, data.length);
                    in.notifyAll();
                }
            }

            @Override
            public void onSocketStateChange(CONNECTION_STATE state) {
            }
        });
        helper.connect(ip, WebUrlConfig.SOCKET_PORT, false);
        // A failed connect returns null without writing anything.
        if (!helper.isSocketConnected()) return null;
        try {
            helper.writeBytes(frame);
            long end = System.currentTimeMillis() + 10000;
            // Waits in steps of 500 ms until a full frame has arrived or 10 seconds pass;
            // notifyAll in handleData wakes it early.
            synchronized (in) {
                while (!endsWithFrameEnd(in.toByteArray()) && System.currentTimeMillis() < end) in.wait(500);
            }
            // parseReply gives null for a partial or wrong reply, so a timeout also ends in null.
            return parseReply(in.toByteArray());
        } finally {
            // The helper is disconnected on every exit, exceptions included.
            helper.disConnect(false);
        }
    }

    /** Repeats the broadcast until a Nox in quick-setup mode answers. */
    private String sendByUdp(byte[] frame) throws Exception {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setBroadcast(true);
            // Each receive waits at most 3 seconds and a timeout loops back to resend, so the
            // broadcast repeats about every 3 seconds until an answer, done or the deadline.
            socket.setSoTimeout(3000);
            InetAddress all = InetAddress.getByName("255.255.255.255");
            // done lets onDestroy stop the loop before the deadline.
            while (!done && System.currentTimeMillis() < deadline) {
                socket.send(new DatagramPacket(frame, frame.length, all, WebUrlConfig.SOCKET_PORT));
                DatagramPacket p = new DatagramPacket(new byte[256], 256);
                try {
                    socket.receive(p);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // Packets that are not a valid MSG_NET_CONFIG answer are skipped and the loop goes
                // on.
                String id = parseReply(Arrays.copyOf(p.getData(), p.getLength()));
                if (id != null) return id;
            }
            return null;
        } finally {
            socket.close();
        }
    }

    private static boolean endsWithFrameEnd(byte[] b) {
        // Needs more bytes than the terminator itself, so a buffer holding only END does not count
        // as a frame.
        return b.length > END.length && Arrays.equals(Arrays.copyOfRange(b, b.length - END.length, b.length), END);
    }

    private static String parseReply(byte[] b) {
        SocketFrame f = endsWithFrameEnd(b) ? SocketFrame.byte2Frame(b) : null;
        // Content shorter than 16 bytes could not hold the 14-byte id after the 2-byte status, so
        // it is rejected along with other types, message types and non-zero statuses.
        if (f == null || f.getType() != 3 || f.getMsgType() != MSG_NET_CONFIG || f.getMsgStatus() != 0
                || f.getMsgContent().length < 16) return null;
        // Bytes 2 to 15 are decoded with the default charset; trim also strips trailing NUL
        // padding, since it removes every character up to the space.
        return new String(f.getMsgContent(), 2, 14).trim();
    }

    /** The Nox took the network: the phone goes back to it, then waits for the Nox at the cloud. */
    private void joined(String id) {
        // The worker thread's result may arrive after onDestroy or fail has already set done.
        if (done) return;
        LogUtil.log(TAG + " joined id:" + id);
        // Only manual setup left the home network, so only it switches back.
        if (hand) backToHomeWifi();
        tvTips.setText(R.string.nox_config_waiting);
        // Device type 2 matches one of the types the 1025 filter in callback lets through.
        nox.deviceType = 2;
        nox.deviceId = id;
        nox.deviceName = id;
        nox.wifiName = ssid;
        mManager = (NoxManager) DeviceManager.getManager(this, nox);
        mManager.registCallBack(callback, TAG);
        step.run();
    }

    private void backToHomeWifi() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        List<WifiConfiguration> list = wm.getConfiguredNetworks();
        if (list == null) return;
        for (WifiConfiguration c : list) {
            // Configured SSIDs are stored in quotes, so the home SSID is compared with quotes
            // added and enabled with disableOthers true, while saved networks matching the hotspot
            // prefix are removed.
            if (("\"" + ssid + "\"").equals(c.SSID)) wm.enableNetwork(c.networkId, true);
            else if (c.SSID != null && c.SSID.startsWith("\"Sleepace Nox")) wm.removeNetwork(c.networkId);
        }
    }

    /** connects to the cloud socket, or asks it whether the Nox is online */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // A step posted before the outcome does nothing once done is set.
            if (done) return;
            // When connected it sends the query; otherwise it connects, and the CONNECTED state
            // change runs step again to send the query.
            if (mManager.isConnected()) mManager.queryDeviceLine(nox.deviceId, nox.deviceType);
            else mManager.connectDevice();
        }
    };

    private void retryLater() {
        // Past the deadline the polling gives up; otherwise any pending step is dropped before the
        // new one is posted, so at most one is queued.
        if (System.currentTimeMillis() > deadline) fail();
        else {
            handler.removeCallbacks(step);
            handler.postDelayed(step, 3000);
        }
    }

    private final BaseCallback callback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, final CONNECTION_STATE state) {
            // Both callbacks post to handler, so the polling state is changed only on the main
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == CONNECTION_STATE.CONNECTED) step.run();
                    else if (state == CONNECTION_STATE.DISCONNECT) retryLater();
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData cd) {
            // 1025: the answer to the query, or the server's notice of a device going on or off line
            if (cd.getType() != 1025 || (cd.getDeviceType() != 0 && cd.getDeviceType() != 2)) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Object r = cd.getResult();
                    // Only a successful answer whose result is the Byte 1 counts as online; any
                    // other answer keeps polling until the deadline.
                    if (cd.isSuccess() && r instanceof Byte && (Byte) r == 1) online();
                    else retryLater();
                }
            });
        }
    };

    private void online() {
        // done makes online and fail exclusive: whichever runs first wins.
        if (done || !ActivityUtil.isActivityAlive(this)) return;
        done = true;
        SPUtils.saveWithUserId("wifi_name" + nox.deviceType, ssid);
        if (!changeWifi) {
            // For a first setup BindDeviceTask binds the Nox with its Wi-Fi name, and this method
            // returns without finishing the page.
            new BindDeviceTask(this, nox, mManager).put("wifiName", ssid).execute();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> args = new HashMap<>();
                args.put("deviceId", nox.deviceId);
                args.put("deviceType", nox.deviceType);
                args.put("wifiName", ssid);
                // The server's Wi-Fi name is updated off the main thread and the result is not
                // checked.
                NetUtils.post(WebUrlConfig.URL_EDIT_DEVICE_WIFI_NAME, args);
            }
        }).start();
        DialogUtil.showTips(this, getString(R.string.nox_wifi_changed, ssid));
        Intent intent = new Intent(this, NoxWifiDetailActivity.class);
        // CLEAR_TOP returns to an existing NoxWifiDetailActivity and closes the setup pages above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The detail page gets the user's stored Nox rather than the locally built nox.
        intent.putExtra("extra_device", GlobalInfo.user.getNox1());
        startActivity(intent);
        finish();
    }

    private void fail() {
        if (done || !ActivityUtil.isActivityAlive(this)) return;
        done = true;
        // this is passed as the dialog's listener, and onClick below handles the retry.
        DialogUtil.showWarningTips(this, getString(R.string.nox_config_fail, ssid), getString(R.string.retry), this);
    }

    /** retry after a failure: back to the choice of setup; after a Wi-Fi change its back leads to the Nox's settings */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, AddNoxActivity.class);
        // The original extras, ssid, psw, type and CHANGE_WIFI among them, are passed on so setup
        // can start again with them.
        intent.putExtras(getIntent().getExtras());
        if (changeWifi) intent.putExtra(EXTRA_FROM, TAG);
        startActivity4I(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // done stops the UDP loop and turns any late outcome into a no-op; removing all handler
        // posts cancels pending steps.
        done = true;
        handler.removeCallbacksAndMessages(null);
        if (mManager != null) mManager.unRegistCallBack(callback);
    }
}
