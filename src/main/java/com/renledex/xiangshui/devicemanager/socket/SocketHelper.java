/*
 * Keeps a TCP link to a device, with one thread draining an outgoing queue and another reading
 * incoming bytes. connect() retries with a split timeout, then starts both threads; received bytes
 * go to every registered SocketListener on the read thread, and state changes are reported to them
 * when callbacks are enabled. The writer also acts as a watchdog: if the queue stays empty for 20
 * s it sends a heartbeat, and if no bytes have arrived for over 60 s it disconnects. disConnect()
 * stops both loops, empties the queues and drops the socket, so a later connect() starts fresh.
 */
package com.renledex.xiangshui.devicemanager.socket;

import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.StatisticsLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketHelper {
    /**
     * Suffixed with the constructor's device type; setDeviceType does not change it.
     */
    private String TAG = SocketHelper.class.getSimpleName();

    /** 发送消息间隔 */
    public static final long SEND_MSG_DURATION = 20;
    /** 最大连接次数*/
    public static final short MAX_CONNECT_COUNT = 10;
    /** 连接超时时间*/
    public static final short CONN_TIMEOUT = 10000;


    /**
     * Cleared at the start of connect(); setting it true from another thread stops the retry loop
     * before its next attempt.
     */
    public boolean connectStop = true;
    private Socket mSocket;

    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private volatile Thread mReadThread;
    private volatile Thread mWriteThread;
    private volatile boolean isWriting;
    private volatile boolean isReading;
    /**
     * Time of the last received bytes, or of the connect; any incoming data counts, not only
     * heartbeat frames.
     */
    private long lastHeartJumpTime;
    private CONNECTION_STATE mConnectionState;
    private boolean mNeedCallback = true;//是否自动回调状态

    public SocketHelper(int deviceType) {
        mDeviceType = deviceType;
        TAG += deviceType;
    }

    private Runnable mWriteRunnable = new Runnable() {

        @Override
        public void run() {
            // The thread identity check lets an old writer exit once a reconnect has replaced
            // mWriteThread; disConnect also ends the loop by clearing isWriting and nulling
            // mSocket.
            while (isWriting && isSocketConnected() && Thread.currentThread() == mWriteThread) {
                try {
                    // Waits up to SEND_MSG_DURATION seconds (20) for a frame; null means the link
                    // was idle that long.
                    ByteBuffer buffer = mSendMsgQueue.poll(SEND_MSG_DURATION, TimeUnit.SECONDS);

                    if (null == buffer) {
                        if (isSocketConnected()) {
                            long dif = System.currentTimeMillis() - lastHeartJumpTime;
                            LogUtil.logE("发送心跳包   线程：" + Thread.currentThread().getName() + "   距离上次收包时间：" + dif);
                            if (dif > 60 * 1000) {//超过60s未收到设备的心跳包
                                disConnect(true);
                            } else {//发送心跳包
                                // Device type 2 uses SocketFrame's heartbeat; every other type
                                // gets a Nox2Packet with an empty body, copied up to its limit.
                                if (mDeviceType == 2) {
                                    SocketFrame.sendHeartFrames(SocketHelper.this);
                                } else {
                                    byte sequence = DataPacket.PacketHead.getSenquence();
                                    Nox2Packet hearthPacket = new Nox2Packet();
                                    hearthPacket.msg = new Nox2Packet.Nox2PacketBody((byte) 0, new DataPacket.BasePacket());
                                    hearthPacket.fill((byte) 1, sequence);
                                    int limit = hearthPacket.buffer.limit();
                                    byte[] writeHeartByte = new byte[limit];
                                    System.arraycopy(hearthPacket.buffer.array(), 0, writeHeartByte, 0, limit);
                                    writeBytes(writeHeartByte);
                                }
                            }
                            // Pauses 1 s after each idle check before polling again.
                            Thread.sleep(1000);
                        }
                        continue;
                    }
                    byte[] mSend = new byte[buffer.limit()];
                    // Copies from index 0 of the backing array up to limit, so the buffer's
                    // position is ignored and only array-backed buffers work.
                    System.arraycopy(buffer.array(), 0, mSend, 0, buffer.limit());

                    writeBytes(mSend);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Runnable mReadRunnable = new Runnable() {

        @Override
        public void run() {
            // Reads at most 1024 bytes per call, so a longer message, or one split by TCP, reaches
            // listeners over several handleData calls.
            byte[] rawdata = new byte[1024];
            int numRead;
            while (isReading && Thread.currentThread() == mReadThread) {
                if (null != mInputStream) {
                    try {
                        // Blocks until data arrives. An IOException is logged and ends the loop,
                        // closing the connection if this reader is still the active one.
                        numRead = mInputStream.read(rawdata);
                        // -1 means the device closed its side of the stream.
                        if (numRead == -1) {
                            LogUtil.logTemp(TAG + " 断开TCP连接");
                            disConnect();
                            break;
                        }
                        byte[] readData = new byte[numRead];
                        System.arraycopy(rawdata, 0, readData, 0, numRead);
                        lastHeartJumpTime = System.currentTimeMillis();
                        onSocketCallback(readData);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.log(TAG + " mReadRunnable err:" + e.getMessage());
                        // Locking on the helper and rechecking keeps a reader left over from an
                        // earlier connection from tearing down the new one.
                        synchronized (SocketHelper.this) {
                            if (isReading && Thread.currentThread() == mReadThread) {
                                disConnect();
                            }
                        }
                        break;
                    }
                } else {
                    LogUtil.log(TAG + " mReadRunnable inputStream null");
                    disConnect();
                    break;
                }

            }
        }
    };

    private List<SocketListener> mListeners = new ArrayList<>();
    /**
     * Holds at most 20 frames; sendByteBuffer2Server uses offer, so a frame sent while the queue
     * is full is dropped without notice.
     */
    private BlockingQueue<ByteBuffer> mSendMsgQueue = new ArrayBlockingQueue<>(20);
    private BlockingQueue<ByteBuffer> mRecivedMsgQueue = new ArrayBlockingQueue<>(20);
    int mDeviceType;

    /**
     * Returns false for an already registered listener, so each listener is notified once.
     */
    public boolean registCallback(SocketListener listener) {
        if (!mListeners.contains(listener)) {
            return mListeners.add(listener);
        }
        return false;
    }

    public boolean unregistCallback(SocketListener listener) {
        return mListeners.remove(listener);
    }

    public void sendByteBuffer2Server(ByteBuffer byteBuffer) {
        mSendMsgQueue.offer(byteBuffer);
    }

    public void connect(String ip, int port) {
        connect(ip, port, true);
    }

    public void setNeedCallBack(boolean needCallBack) {
        mNeedCallback = needCallBack;
    }

    /**
     * @param ip 设备IP地址
     * @param port 端口
     * @param needCallback 是否回调
     */
    public synchronized void connect(String ip, int port, boolean needCallback) {
        connect(ip, port, needCallback, CONN_TIMEOUT);
    }

    /**
     * Blocks the caller for up to about connTimeOut ms. Returns at once if ip is empty or a socket
     * is already connected.
     */
    public synchronized void connect(String ip, int port, boolean needCallback, int connTimeOut) {
        LogUtil.logTemp("  连接地址：" + ip + "  端口：" + port + "  是否需要回调:" + needCallback + "   deviceType:"+mDeviceType);

        connectStop = false;
        mNeedCallback = needCallback;

        try {
            if (TextUtils.isEmpty(ip))
                return;

            if (null != mSocket && mSocket.isConnected()) {
                LogUtil.logTemp("Socket 还有缓存，不连接");
                return;
            }

            // Example: the default 10000 ms gives ten attempts of 1000 ms each.
            int perConnTime = connTimeOut / MAX_CONNECT_COUNT;//单次连接超时时间
            for (int i = 0; i < MAX_CONNECT_COUNT; i++) {
                if (connectStop)
                    break;

                try {
                    if (null != mSocket) {
                        // Each retry closes the previous socket and starts with a new one.
                        mSocket.close();
                    }
                    mSocket = new Socket();
                    InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
                    mSocket.connect(socketAddress, perConnTime);
                    if (mSocket.isConnected()) {
                        // For device type 12 the reached address is saved per user under
                        // key_nox2w_ip.
                        if (mDeviceType == 12) {
                            SPUtils.saveWithUserId("key_nox2w_ip", ip);
                        }
                        break;
                    }
                } catch (Exception e) {
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),0,StatisticsLog.getSleepHelpDeviceType(),SleepaceApplication.getInstance().getString(R.string.connect_time_out)+i);
                    LogUtil.logTemp(TAG + " 连接超时次数:" + i + "," + "Exception----------" + e.getMessage());
                    e.printStackTrace();
                }
            }

            if (mSocket.isConnected()) {
                mInputStream = mSocket.getInputStream();
                mOutputStream = mSocket.getOutputStream();

                isReading = true;
                isWriting = true;
                mWriteThread = new Thread(mWriteRunnable);
                mWriteThread.start();

                mReadThread = new Thread(mReadRunnable);
                mReadThread.start();

                // Resets the watchdog clock so the 60 s silence limit counts from this connect,
                // not from a previous session.
                lastHeartJumpTime = System.currentTimeMillis();
                if(mNeedCallback){
                    onStateChange(CONNECTION_STATE.CONNECTED);
                }
            } else {
                // All attempts failed or were stopped; disConnect reports DISCONNECT when
                // callbacks are enabled.
                disConnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logTemp(TAG + " connect ip:" + ip + ",port:" + port + "," + "Exception" + String.valueOf(e.getClass()) + "----------" + e.getMessage());
            // Unexpected errors tear down and report DISCONNECT only when callbacks are enabled.
            if(mNeedCallback) {
                disConnect(true);
            }
        }
    }

    public boolean isSocketConnected() {
        return mSocket != null ? mSocket.isConnected() : false;
    }

    /**
     * Last state passed to listeners; null until the first report, and unchanged while callbacks
     * are disabled.
     */
    public CONNECTION_STATE getConnectState() {
        return mConnectionState;
    }

    /**
     * Runs on whichever thread caused the change: the connect caller, or the read or write thread
     * on failure.
     */
    private void onStateChange(CONNECTION_STATE state) {
        mConnectionState = state;
        for (SocketListener l : mListeners) {
            l.onSocketStateChange(state);
        }
    }

    public void disConnect() {
        disConnect(mNeedCallback);
    }

    /**
     * Synchronized with connect so teardown and setup do not interleave. Threads are interrupted
     * rather than joined, so they may still be finishing when this returns.
     */
    public synchronized void disConnect(boolean needCallBack) {
        LogUtil.logTemp(TAG + "TCP断开");
        isReading = false;
        isWriting = false;
        mRecivedMsgQueue.clear();
        mSendMsgQueue.clear();
        if (null != mReadThread && mReadThread.isAlive()) {
            mReadThread.interrupt();
        }
        if (null != mWriteThread && mWriteThread.isAlive()) {
            mWriteThread.interrupt();
        }
        try {
            if (null != mSocket && mSocket.isConnected()) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Nulling the socket makes isSocketConnected false, which ends the writer loop.
        mSocket = null;
        LogUtil.log(TAG + " disConnect needCallback:" + needCallBack);
        if(needCallBack) {
            onStateChange(CONNECTION_STATE.DISCONNECT);
        }
    }

    /**
     * @param data socket返回的数据
     */
    public void onSocketCallback(byte[] data) {
        // Called on the read thread with a fresh copy of exactly the bytes read.
        for (SocketListener l : mListeners) {
            l.handleData(data);
        }
    }

    public void writeBytes(byte[] data) throws IOException {
        // With no output stream the helper disconnects instead of writing.
        if(null != mOutputStream){
            mOutputStream.write(data);
        }else{
            LogUtil.log(TAG+" writeBytes mOutputStream null-------");
            disConnect();
        }
    }

    public void setDeviceType(short type){
        mDeviceType = type;
    }
}
