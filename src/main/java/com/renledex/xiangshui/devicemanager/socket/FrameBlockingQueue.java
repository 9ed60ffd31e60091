/*
 * Keeps the serials of sent requests and holds their answers until the waiting request takes them.
 * The sender calls addSendPack before the answer can arrive, the receive path calls offer, and the
 * waiting request polls peek. Both collections are thread-safe, so these calls may come from
 * different threads.
 */
package com.renledex.xiangshui.devicemanager.socket;

import com.renledex.xiangshui.utils.LogUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers waiting for their requests: a request registers its serial (addSendPack), the receive
 * path offers every answer, and the waiting request takes the one with its serial (peek).
 * Answers nobody waits for are dropped.
 */
public class FrameBlockingQueue {
    private final String TAG;
    private final Set<Short> mWaiting = Collections.synchronizedSet(new HashSet<Short>());
    private final Map<Short, SocketFrame> mReceived = new ConcurrentHashMap<Short, SocketFrame>();

    public FrameBlockingQueue(String tag) {
        TAG = tag;
    }

    public void addSendPack(SocketFrame frame) {
        // A serial may be issued again, so any answer still stored under it is dropped before the
        // serial is marked as waiting.
        mReceived.remove(frame.getSerailNo());
        mWaiting.add(frame.getSerailNo());
    }

    public boolean offer(SocketFrame frame) {
        if (!mWaiting.contains(frame.getSerailNo())) {
            LogUtil.log(TAG + " no request waits for " + frame);
            return false;
        }
        // If a second answer with the same serial comes before peek, it replaces the first.
        mReceived.put(frame.getSerailNo(), frame);
        return true;
    }

    /** the answer to the request with this serial, taken out, or null if none came yet */
    public SocketFrame peek(short serial) {
        SocketFrame f = mReceived.remove(serial);
        // The serial stays registered until an answer is actually taken, so a null result keeps it
        // waiting for later offers.
        if (f != null) mWaiting.remove(serial);
        return f;
    }
}
