/*
 * Keeps a framed TCP link to a server for one device. connectDevice first connects to the
 * configured address, asks it with message type 1028 for the IP and port to use, then reconnects
 * there; when the helper reports CONNECTED, onSocketStateChange logs in by session id or by user
 * id and password before reporting CONNECTED. Requests are split into frames, the first frame is
 * registered with mReceiveQueue, and putMsg2Server polls that queue by serial number until a reply
 * arrives or time runs out. handleData turns incoming bytes into frames, checks a CRC32, merges
 * multi-frame messages, answers heartbeats and queues replies.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.socket.FrameBlockingQueue;
import com.renledex.xiangshui.devicemanager.socket.SocketFrame;
import com.renledex.xiangshui.devicemanager.socket.SocketHelper;
import com.renledex.xiangshui.devicemanager.socket.SocketListener;
import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * 基于TCP的连接类
 *
 */
public class SocketManager extends DeviceManager implements SocketListener {
    /**
     * Message being assembled from several frames; handleData alone writes it, and a frame
     * numbered 0 always starts a new one.
     */
    SocketFrame mFrame=null;
    /**
     * handleData compares the tail of receivedBytes against these bytes to find where a frame
     * ends.
     */
    private byte [] mEndValues = SocketFrame.FRAME_END.getBytes();
    /**
     * Owns the socket; this manager registers as its listener, so state changes and received bytes
     * come back through onSocketStateChange and handleData.
     */
    protected SocketHelper mHelper = new SocketHelper(2);
    /**
     * IP and port read from the lookup reply by getSocketAddress and used for the second connect
     * in connectDevice.
     */
    protected String mRealIP;
    protected int mRealPort;
    /**
     * Reply wait limits used by putMsg2Server, picked by mConnectType: 3 s for BLE, 40 s for TCP.
     */
    final static int sBleTimeoutMilsecond = 3000;
    final static int sTcpTimeoutMilsecond = 40000;
    /**
     * 1024-byte accumulation buffer, created lazily; replaced after a good frame, cleared on
     * overflow or CRC mismatch, and set to null after a too-short packet.
     */
    private ByteBuffer receivedBytes;
    /**
     * Pairs each sent first frame with its reply by serial number; handleData offers replies,
     * putMsg2Server peeks for them.
     */
    private FrameBlockingQueue mReceiveQueue;
    protected SocketManager(Context context) {
        // Registers before any connect so no state change or data from the helper is missed.
        mHelper.registCallback(this);
        mReceiveQueue=new FrameBlockingQueue(TAG);
    }
    /**
     * Resets the static SocketFrame.ChannelID shared by all frames, closes the socket, stops
     * listening and drops the receive queue; nothing in this class creates the queue again.
     */
    @Override
    public void release() {
        LogUtil.logE(TAG+"   通道号清空");
        SocketFrame.ChannelID=0;
        mHelper.disConnect(false);
        mHelper.unregistCallback(this);
        mReceiveQueue=null;
    }

    /**
     * Unlike release, keeps the listener and receive queue, so connectDevice can run again
     * afterwards.
     */
    @Override
    public void disconnect() {
        SocketFrame.ChannelID=0;
        mHelper.disConnect();
    }

    /**
     * Synchronized together with the DISCONNECT check, so repeated calls, such as the retry loop
     * in putMsg2Server, start at most one attempt; the caller returns at once with state
     * CONNECTING while the work runs on sTheadExecutor.
     */
    @Override
    public synchronized void connectDevice() {
        mConnectType = ConnectType.TCP;
        // mConnectType is already TCP at this point, so putMsg2Server keeps retrying through here
        // even while the network is down.
        if(!NetUtils.isNetworkConnected(mContext)){
            LogUtil.log(TAG+" connectDevice network not connected");
            onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
            return;
        }
        // CONNECTING or CONNECTED returns silently; only a disconnected manager starts a new
        // attempt.
        if(CONNECTION_STATE.DISCONNECT != mConnectionState){
            return ;
        }
        onStateChangeCallBack(CONNECTION_STATE.CONNECTING);
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Registered again before each attempt; release is the only place here that
                // removes the callback.
                mHelper.registCallback(SocketManager.this);
                // This first link only serves the address lookup in getSocketAddress.
                mHelper.connect(WebUrlConfig.SOCKET_ADRESS, WebUrlConfig.SOCKET_PORT, false);
                LogUtil.log(TAG+" connectDevice address:"+WebUrlConfig.SOCKET_ADRESS
                        +",port:"+WebUrlConfig.SOCKET_PORT+",connS:"+mHelper.isSocketConnected());
                if(mHelper.isSocketConnected()){
                    // On a good lookup the lookup link is closed, one second passes, and the link
                    // to the returned address is opened; its state then arrives through the
                    // helper's callback.
                    if(getSocketAddress() ){
                        LogUtil.log(TAG+" connectDevice 1----------:"+mRealIP+",mRealPort:"+mRealPort);
                        mHelper.disConnect(false);
                        SystemClock.sleep(1000);
                        mHelper.connect(mRealIP, mRealPort);
                    }else{
                        onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
                    }
                }else{
                    onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
                }

            }
        });
    }

    public boolean getSocketAddress() {
        ByteBuffer result2 = ByteBuffer.allocate(1024);
        boolean success = true;
        result2.put((byte) 0x01);
        if (null == device) {
            LogUtil.log(TAG+" getSocketAddress device null");
            return false;
        }
        result2.put(ByteUtils.str2Byte(device.deviceId));
        for (int i = 0; i < 3; i++) {
            // requestServer blocks until reply or timeout; 1028 is a login command, so it skips
            // the reconnect loop and is sent whatever isConnected says.
            CallbackData result = requestServer(toArray(result2), (short) 1028);
            if (result.isSuccess()) {
                result2 = ByteBuffer.wrap((byte[]) result.getResult());
                int serverAvailable = result2.getShort();
                if(serverAvailable ==0) {
                    // The & 0xff mask makes each signed byte 0..255, so a byte read as -64 prints
                    // as 192.
                    mRealIP = new StringBuffer()
                            .append(result2.get() & 0xff).append(".")
                            .append(result2.get() & 0xff).append(".")
                            .append(result2.get() & 0xff).append(".")
                            .append(result2.get() & 0xff).toString();
                    // 端口按无符号读取
                    mRealPort = result2.getShort() & 0xffff;
                    LogUtil.log(TAG+" getSocketAddress ip:"+mRealIP+",port:"+mRealPort);
                    return success;
                }
            } else {
                // A failed request (timeout, not connected, or non-zero reply status) records a
                // statistic and moves on to the next attempt.
                StatisticsLog.statisticsOperationAction(7,
                        StatisticsLog.getUserId(),-1, StatisticsLog.getCurrentPlayTime(), 0,
                        device.deviceType, mContext.getString(R.string.get_server_address_fail));
                LogUtil.log(TAG+" getSocketAddress fail");
            }
        }
        return false;
    }

    /**
     * Fallback login when no session id exists: 0x00, the user id as a 4-byte big-endian int, then
     * the password bytes in the platform charset, sent as message type 512. GlobalInfo.user must
     * be non-null; it is read before anything else.
     */
    public boolean loginByUser() {
        String password = GlobalInfo.user.password;
        LogUtil.log(TAG+" loginByUser userInfo:"+GlobalInfo.user);
        try {
            // After the two-second pause a null password is replaced by an empty string.
            Thread.sleep(2000);
            password = password == null ? "" : password;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] pwd = password.getBytes();
        ByteBuffer sendBuffer = ByteBuffer.allocate(1024);
        sendBuffer.put((byte) 0x00);
        sendBuffer.putInt(GlobalInfo.user.getUserId());
        sendBuffer.put(pwd);

        CallbackData state = requestServer(toArray(sendBuffer), (short) 512);
        LogUtil.log(TAG+" loginByUser cd:"+state);
        return state.isSuccess();
    }


    /**
     * Refreshes the cookie, tries to obtain a session id over the network if it is empty, and then
     * logs in with it (0x00 plus its bytes, type 517, after a one-second pause) or falls back to
     * loginByUser. Both 512 and 517 bypass the connection check in putMsg2Server.
     */
    @Override
    public boolean login() {
        LogUtil.log(TAG+" login sid:"+NetUtils.SID);
        NetUtils.checkCookieTimeout();
        if(TextUtils.isEmpty(NetUtils.SID)){
            LogUtil.log(TAG+" login ssid null net state:"+NetUtils.isNetworkConnected(mContext));
            if(NetUtils.isNetworkConnected(mContext)){
                NetUtils.checkAndLogin(WebUrlConfig.URL_UPDATE_TIMEZONE);
            }
        }
        if(TextUtils.isEmpty(NetUtils.SID)){
            return loginByUser();
        }else{
            SystemClock.sleep(1000);
            ByteBuffer sendBuffer = ByteBuffer.allocate(1024);
            sendBuffer.put((byte) 0x00);
            sendBuffer.put(NetUtils.SID.getBytes());
            CallbackData state = requestServer(toArray(sendBuffer), (short) 517);
            LogUtil.log(TAG+" login by sid cd:"+state);
            return state.isSuccess();
        }
    }

    /**
     * Copies bytes 0..position out of the backing array; e.g. after put(byte) and putInt the
     * position is 5, giving a 5-byte array. The limit is moved to the position first. Relies on a
     * heap buffer starting at array offset 0, as from allocate or wrap.
     */
    byte[] toArray(ByteBuffer buffer) {
        buffer.limit(buffer.position());
        byte[] bs = new byte[buffer.limit()];
        System.arraycopy(buffer.array(), 0, bs, 0, bs.length);
        return bs;
    }

    @Override
    public CONNECTION_STATE getConnectionState() {
        // Downgrades a stale CONNECTED to DISCONNECT when the socket is gone, without firing a
        // callback, so connectDevice's guard lets a new attempt start.
        if(!mHelper.isSocketConnected() && mConnectionState == CONNECTION_STATE.CONNECTED){
            mConnectionState = CONNECTION_STATE.DISCONNECT;
        }
        return mConnectionState;
    }

    /**
     * On CONNECTED, login runs on the thread that delivered the callback and may block for
     * seconds; listeners only see CONNECTED after login succeeds, while mConnectionState stays
     * CONNECTING until then. A failed login closes the socket and reports DISCONNECT. Any other
     * state is recorded and passed through unchanged.
     */
    @Override
    public void onSocketStateChange(CONNECTION_STATE st) {
        if (st == CONNECTION_STATE.CONNECTED) {
            boolean state = login();
            if (state) {
                LogUtil.log(TAG+" onSocketStateChange connect login ok");
                StatisticsLog.statisticsOperationAction(7,
                        StatisticsLog.getUserId(),-1, StatisticsLog.getCurrentPlayTime(), 4,
                        StatisticsLog.getSleepHelpDeviceType(), mContext.getString(R.string.login_device_success));
                onStateChangeCallBack(CONNECTION_STATE.CONNECTED);
            } else {
                StatisticsLog.statisticsOperationAction(7,
                        StatisticsLog.getUserId(),-1, StatisticsLog.getCurrentPlayTime(), 4,
                        StatisticsLog.getSleepHelpDeviceType(), mContext.getString(R.string.login_device_fail));
                LogUtil.log(TAG+" onSocketStateChange connect login fail");
                disconnect();
                onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
            }
        } else {
            StatisticsLog.statisticsOperationAction(7,
                    StatisticsLog.getUserId(),-1, StatisticsLog.getCurrentPlayTime(), 4,
                    StatisticsLog.getSleepHelpDeviceType(), mContext.getString(R.string.login_device_fai3));
            onStateChangeCallBack(st);
        }
    }

    /**
     * Serializes and writes each frame in list order.
     */
    protected void sendFrameList(List<SocketFrame> lt) {
        for (SocketFrame sf : lt) {
            mHelper.sendByteBuffer2Server(ByteBuffer.wrap(SocketFrame.frame2Byte(sf)));
        }
    }

    /**
     * Fire-and-forget requests: message class 2, notify type 0 unless given; the result arrives
     * later through dataCallback.
     */
    public void requestServerAync(byte[] bData,short msgType) {
        requestServerAync(bData, msgType, (short)0);
    }

    public void requestServerAync(short msgType) {
        requestServerAync(new byte[0], msgType, (short)0);
    }

    public void requestServerAync(byte[] bData, short msgType,short deviceType) {
        putMsg2ServerSync(bData, (byte) 2, msgType, (short) 0, deviceType);
    }

    /**
     * Blocking requests: message class 2 and notify type 0; they return putMsg2Server's
     * CallbackData.
     */
    public CallbackData requestServer(byte[] bData,short msgType) {
        return requestServer(bData, msgType, (short)0);
    }

    public CallbackData requestServer(short msgType) {
        return requestServer(new byte[0], msgType, (short)0);
    }
    public CallbackData requestServer(short msgType,short deviceType) {
        return requestServer(new byte[0], msgType, deviceType);
    }
    public CallbackData requestServer(byte[] bData, short msgType, short deviceType) {
        return putMsg2Server(bData, (byte) 2, msgType, (short) 0, deviceType);
    }

    /**
     * Posts use message class 1 and the fixed message type 256; the notify type carries the actual
     * code.
     */
    public void postServerAync(byte[] bData, short notifyType) {
        postServerAync(bData, notifyType, (short)0);
    }

    public void postServerAync(byte[] bData,short notifyType, short deviceType) {
        putMsg2ServerSync(bData, (byte) 1, (short) 256, notifyType, deviceType);
    }

    public CallbackData postServer(byte[] bData, short notifyType) {
        return postServer(bData, notifyType, (short)0);
    }

    public CallbackData postServer(byte[] bData,short notifyType, short deviceType) {
        return putMsg2Server(bData, (byte) 1, (short) 256, notifyType, deviceType);
    }

    /**
     * Runs asynchronously despite the name: putMsg2Server is queued on sTheadExecutor and its
     * CallbackData goes to dataCallback, so the caller never waits.
     */
    public void putMsg2ServerSync(final byte[] msg, final byte t, final short mt,
                                  final short nt,final short dt) {
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                CallbackData cd=putMsg2Server(msg, t, mt, nt, dt);
                dataCallback(cd);
            }
        });
    }

    /**
     * Reflects only the socket, not login, so non-login requests may be sent while
     * onSocketStateChange is still logging in.
     */
    @Override
    public boolean isConnected(){
        return mHelper.isSocketConnected();
    }

    /**
     * 发送数据包并解析返回的数据包
     * @param msg	发送的数据内容
     * @param t	消息类型
     * @param mt	业务类型
     * @param nt    通知类型
     * @param dt    设备类型
     */
    public CallbackData putMsg2Server(byte[] msg, byte t, final short mt,
                                      final short nt,final short dt) {
        // Status values set below: the reply's leading short (0 on success), 1 on timeout, 2 when
        // not connected; if an exception is thrown it is printed and cd is returned as far as it
        // was filled.
        CallbackData cd=new CallbackData();
        cd.setType(mt);
        cd.setSender(sender);
        cd.setNotifyType(nt);
        int connectId=0;
        // For non-login commands over TCP, calls connectDevice up to 40 times a second apart,
        // about 40 s at most; while an attempt is CONNECTING those calls return at once, so this
        // mostly waits.
        while(!isLoginCmd(mt)&&!isConnected()&&connectId<40 && mConnectType==ConnectType.TCP){
            connectDevice();
            connectId++;
            LogUtil.logTemp(TAG+"   TCP尝试重连："+connectId);
            SystemClock.sleep(1000);
        }
        try {
            if(isLoginCmd(mt) || isConnected()){
                short serialNo = 0;
                // Splits msg into frames; the device id is empty when no device is set, and
                // needDeviceIdCode decides whether it is encoded.
                List<SocketFrame> lt = SocketFrame.createFrames(msg, t, mt,dt,getDeviceType(),
                        device!=null? device.deviceId : "", SocketFrame.needDeviceIdCode(mt, nt));
                if(lt.size() > 0){
                    SocketFrame sf=lt.get(0);
                    // Only the first frame is registered, and its serial number is the key for the
                    // reply; with no frames serialNo stays 0.
                    mReceiveQueue.addSendPack(sf);
                    serialNo=sf.getSerailNo();
                }
                sendFrameList(lt);
                long time = System.currentTimeMillis();
                // 阻塞效果
                for (;;){
                    SocketFrame sf=mReceiveQueue.peek(serialNo);
                    if(sf!=null){
                        LogUtil.logE(TAG+"  分析包："+sf);
                        // The first two bytes of the reply content are a status; only 0 leads to
                        // parseAck for frame type 0 or parseRespone for type 3, other types keep
                        // just the raw content.
                        int c = ByteUtils.byte2short(sf.getMsgContent(), 0);
                        if(c== 0){
                            cd.setStatus(c);
                            cd.setResult(sf.getMsgContent());
                            switch (sf.getType()){
                                case 0:
                                    parseAck(cd, sf);
                                    break;
                                case 3:
                                    parseRespone(cd, sf);
                                    break;
                                default:
                            }
                        }else{
                            cd.setStatus(c);
                        }
                        break;
                    }
                    // && binds tighter than ||, so each limit applies only to its own connection
                    // type; for TCP, 40000 ms is roughly 4000 polls.
                    if ((System.currentTimeMillis() - time) >= sTcpTimeoutMilsecond && mConnectType==ConnectType.TCP
                            || (System.currentTimeMillis() - time) >= sBleTimeoutMilsecond && mConnectType==ConnectType.BLE ) {
                        cd.setStatus(1);
                        break;
                    }
                    SystemClock.sleep(10);
                }
            }else{
                cd.setStatus(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cd;
    }

    /**
     * Builds an 18-byte body: short 66, the device id bytes, then wifiId as a short, and posts it
     * asynchronously as notify type 66; the id must encode to at most 14 bytes or arraycopy
     * throws. When the socket is down a status-2 callback is sent instead.
     */
    public void attendDeviceNetWork(String deviceId, short wifiId){
        if(checkSocketIsNotLive(256,66)){
            return;
        }
        byte[] data = new byte[18];
        byte[] deviceIdBytes = ByteUtils.str2Byte(deviceId);
        System.arraycopy(ByteUtils.short2byte((short) 66), 0, data, 0, 2);
        System.arraycopy(deviceIdBytes, 0, data, 2, deviceIdBytes.length);
        int dataIndex = 2 + deviceIdBytes.length;
        System.arraycopy(ByteUtils.short2byte(wifiId), 0, data, dataIndex, 2);
        postServerAync(
                data,
                (short) 66);
    }

    /**
     * Builds a 21-byte body: short 32, file name bytes, updateTpye short, one channel byte,
     * version short, so the name must encode to at most 14 bytes; unused tail bytes stay zero.
     * Channel keeps only its low 8 bits, e.g. 300 becomes 44.
     */
    public void updateFireware(String fileName, short version, short updateTpye, int channel) {

        if (checkSocketIsNotLive(256, 32)) {
            StatisticsLog.statisticsOperationAction(7,
                    StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7,
                    updateTpye, mContext.getString(R.string.update_connect_fail));
            return;
        }
        byte[] data = new byte[21];
        System.arraycopy(ByteUtils.short2byte((short) 32), 0, data, 0, 2);
        byte[] fileNameBytes = ByteUtils.str2Byte(fileName);
        System.arraycopy(fileNameBytes, 0, data, 2, fileNameBytes.length);
        int dataIndex = 2 + fileNameBytes.length;
        System.arraycopy(ByteUtils.short2byte(updateTpye), 0, data, dataIndex, 2);
        dataIndex +=2;
        data[dataIndex]  = (byte) channel;
        dataIndex ++;
        System.arraycopy(ByteUtils.short2byte(version), 0, data, dataIndex, 2);
        postServerAync(
                data,
                (short) 32);
    }

    @Override
    public void connectDevice(Device me) {

    }

    /**
     * Hooks for subclasses: parseAck and parseRespone run from putMsg2Server on a status-0 reply,
     * parsePost from handleData for server-initiated frames other than heartbeats.
     */
    protected void parseAck(CallbackData cd, SocketFrame sf){
    }

    protected void parseRespone(CallbackData cd, SocketFrame sf){
    }
    protected void parsePost(SocketFrame sf){
    }

    @Override
    public void configDeviceAfterBindSync() {
    }

    /**
     * Appends bytes one at a time; each time a byte equals the last end-marker byte, the preceding
     * bytes are compared with the rest of the marker. The four bytes at length-8 hold the CRC32 of
     * everything before them, e.g. for a 40-byte frame the CRC covers bytes 0..31 and is read from
     * bytes 32..35.
     */
    @Override
    public void handleData(byte[] data){
        int dataLength = null == data?0:data.length;
        if(receivedBytes == null){
            receivedBytes = ByteBuffer.allocate(1024);
        }
        for (int i = 0; i < dataLength; i++) {
            byte socketByte = data[i];
            // A full 1024-byte buffer without an end marker is cleared, dropping that partial
            // frame.
            if (!receivedBytes.hasRemaining()) {
                LogUtil.log(TAG+" 缓冲区已满，丢弃未结束的数据，长度："+receivedBytes.position());
                receivedBytes.clear();
            }
            receivedBytes.put(socketByte);
            if (socketByte == mEndValues[mEndValues.length - 1]) {
                boolean matched = true;
                if (receivedBytes.position() >= mEndValues.length) {
                    for (int k = 1; k < mEndValues.length; k++) {
                        if (receivedBytes.get(receivedBytes.position() - 1 - k) != mEndValues[mEndValues.length - 1 - k]) {
                            matched = false;
                            break;
                        }
                    }
                } else {
                    matched = false;
                }

                if (matched) {
                    // 表示帧结束
                    byte[] resultBuffer = new byte[receivedBytes.position()];
                    System.arraycopy(receivedBytes.array(), 0,
                            resultBuffer, 0, resultBuffer.length);
                    CRC32 crc = new CRC32();
                    // A frame this short has no room for the trailer; the buffer is set to null
                    // and the loop breaks, so the rest of this chunk is dropped and the next call
                    // starts fresh.
                    if (resultBuffer.length <= 8) {
                        LogUtil.log(TAG+" 无效的包，包长度："+resultBuffer.length+",包内容："+ Arrays.toString(resultBuffer));
                        receivedBytes = null;
                        break;
                    }
                    crc.update(resultBuffer, 0, resultBuffer.length - 8);
                    long v1 = crc.getValue();
                    // The mask turns the signed int into the unsigned range that CRC32.getValue
                    // returns, so the two compare correctly.
                    long v2 = ByteUtils.byte2Int(resultBuffer, resultBuffer.length - 8) & 0xFFFFFFFFL;
                    if (v1 == v2) {
                        // 校验码成功
                        receivedBytes = ByteBuffer.allocate(1024);
                        SocketFrame sf = SocketFrame.byte2Frame(resultBuffer);
                        // Example with frame count 3: frame 0 starts mFrame, frames 1 and 2 append
                        // their content while it is incomplete, and after frame 2 the number is 2,
                        // so 2+1 == 3 marks it complete.
                        if (mFrame == null || sf.getFrameNum() == 0) {
                            mFrame = sf;
                        } else {
                            if (mFrame != null
                                    && mFrame.getFrameNum() < mFrame.getFrameCount() - 1) {
                                byte[] mergedContent = new byte[mFrame.getMsgContent().length
                                        + sf.getMsgContent().length];
                                System.arraycopy(mFrame.getMsgContent(), 0, mergedContent, 0,
                                        mFrame.getMsgContent().length);
                                System.arraycopy(sf.getMsgContent(), 0,
                                        mergedContent, mFrame.getMsgContent().length,
                                        sf.getMsgContent().length);
                                mFrame.setFrameNum(sf.getFrameNum());
                                mFrame.setMsgContent(mergedContent);
                            } else {
                                mFrame = sf;
                            }
                        }
                        // 表示完整帧
                        if ((mFrame.getFrameNum()+1) == mFrame.getFrameCount()) {
                            // Type 1 frames come from the server unasked: message type 0 is a
                            // heartbeat, answered with the same serial number; everything else
                            // goes to parsePost. Other types are replies for putMsg2Server.
                            if (mFrame.getType() == 1) {
                                if (mFrame.getMsgType() == 0) {
                                    // 收到服务端发来的心跳包, 需要回复
                                    LogUtil.logE("服务器端发送心跳包,回应心跳包");
                                    List<SocketFrame> list = SocketFrame.getResponeHeartFrames(mFrame.getSerailNo());
                                    sendFrameList(list);
                                }else{
                                    parsePost(mFrame);
                                }
                            }else {
                                mReceiveQueue.offer(mFrame);
                            }
                        }
                    }else{
                        LogUtil.logTemp(TAG+" 校验码错误,校验码："+v1+"   计算码："+v2+",原始数据："+Arrays.toString(data));
                        // A CRC mismatch drops the frame; the log shows the whole input chunk, not
                        // only the frame.
                        receivedBytes.clear();
                    }
                }
            }
        }
    }

    /**
     * When the socket is down, reports status 2 through dataCallback right away, with content as
     * the result, and returns true so the caller stops.
     */
    public boolean checkSocketIsNotLive(int type, int notifyType, Object content){
        if(!mHelper.isSocketConnected()){
            CallbackData cb=new CallbackData();
            cb.setSender(sender);
            cb.setType(type);
            cb.setNotifyType(notifyType);
            cb.setResult(content);
            cb.setStatus(2);
            dataCallback(cb);
            return true;
        }
        return false;
    }

    public boolean checkSocketIsNotLive(int type, int notifyType){
        if(!mHelper.isSocketConnected()){
            CallbackData cb=new CallbackData();
            cb.setSender(sender);
            cb.setType(type);
            cb.setNotifyType(notifyType);
            cb.setStatus(2);
            dataCallback(cb);
            LogUtil.log(TAG+" checkSocketIsNotLive not connect---------msgType:"+type+",notifyType:"+notifyType );
            return true;
        }
        return false;
    }

    /**
     * Same check with notify type 0.
     */
    public boolean checkSocketIsNotLive(int type){
        return checkSocketIsNotLive(type,0);
    }


    /**
     * 发送数据包，不等待回复，不用于需要回调操作的方法
     * @param msg	发送的数据内容
     * @param t	消息类型
     * @param mt	业务类型
     * @param nt    通知类型
     * @param dt    设备类型
     */
    public void putPureMsg2Server(byte[] msg, byte t, final short mt,
                                  final short nt,final short dt) {
        // Same reconnect and framing as putMsg2Server, but returns right after writing, with no
        // wait and no callback.
        int connectId=0;
        while(!isLoginCmd(mt)&&!isConnected()&&connectId<40 && mConnectType==ConnectType.TCP){
            connectDevice();
            connectId++;
            LogUtil.logTemp(TAG+"   TCP尝试重连："+connectId);
            SystemClock.sleep(1000);
        }
        try {
            if(isLoginCmd(mt) || isConnected()){
                short serialNo = 0;
                List<SocketFrame> lt = SocketFrame.createFrames(msg, t, mt,dt,getDeviceType(),
                        device!=null? device.deviceId : "", SocketFrame.needDeviceIdCode(mt, nt));
                if(lt.size() > 0){
                    SocketFrame sf=lt.get(0);
                    mReceiveQueue.addSendPack(sf);
                    serialNo=sf.getSerailNo();
                }
                sendFrameList(lt);
                long time = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * These message types skip the reconnect loop and go out even when isConnected is false; 1028,
     * 512 and 517 are sent by getSocketAddress, loginByUser and login, and 928 is not sent in this
     * class.
     */
    private boolean isLoginCmd(short cmd){
        if(cmd==1028 || cmd==512 || cmd==517 || cmd==928){
            return true;
        }
        return false;
    }
}
