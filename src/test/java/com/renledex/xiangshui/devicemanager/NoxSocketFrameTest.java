/*
 * Feeds Nox cloud socket bytes into NoxManager.handleData and checks what reaches the registered
 * callback. Frames are built with SocketFrame.createFrames and turned into bytes with frame2Byte,
 * exactly as they would travel. The tests cover a push split across many frames and partial reads,
 * a frame whose CRC byte is flipped, and a small notice whose value becomes the result.
 */
package com.renledex.xiangshui.devicemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.SocketFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Frames of the Nox cloud socket go through NoxManager's own receive path. */
@RunWith(RobolectricTestRunner.class)
public class NoxSocketFrameTest {
    /**
     * Plain list: every assertion follows handleData directly, so the tests rely on delivery
     * happening on the calling thread.
     */
    private final List<CallbackData> received = new ArrayList<CallbackData>();
    private NoxManager nox;

    /**
     * Takes the NoxManager singleton, registers a recording callback and remembers the instance so
     * tearDown can release it.
     */
    private NoxManager nox() {
        nox = NoxManager.getInstance(RuntimeEnvironment.getApplication());
        nox.registCallBack(new BaseCallback() {
            @Override
            public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
            }

            @Override
            public void onDataCallback(CallbackData cd) {
                received.add(cd);
            }
        }, "test");
        return nox;
    }

    @After
    public void tearDown() {
        if (nox != null) nox.release();
    }

    /** a notice 33 push (its frame is the result) whose content needs several frames */
    private static byte[] bigNotice() {
        ByteBuffer b = ByteBuffer.allocate(2500);
        b.putShort((short) 33);
        for (int i = 2; i < 2500; i++) b.put((byte) i);
        return b.array();
    }

    /**
     * Concatenates the serialized frames in list order, giving the byte stream a socket would
     * carry.
     */
    private static byte[] wire(List<SocketFrame> frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (SocketFrame f : frames) {
            byte[] bytes = SocketFrame.frame2Byte(f);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    @Test
    public void multiFramePushComesOutWhole() {
        byte[] content = bigNotice();
        List<SocketFrame> frames = SocketFrame.createFrames(content, (byte) 1, (short) 256, (short) 2, (short) 2, "NOX1234567890", true);
        // 2500 bytes of content must not fit in one frame, otherwise the test would not exercise
        // reassembly.
        assertTrue(frames.size() > 1);
        byte[] bytes = wire(frames);
        NoxManager m = nox();
        // the reader hands over what each read gave: here every frame in two pieces
        for (SocketFrame f : frames) {
            byte[] one = SocketFrame.frame2Byte(f);
            // A frame of length L is fed as its first L/2 bytes and then the rest, so every frame
            // boundary falls mid-read.
            int half = one.length / 2;
            m.handleData(java.util.Arrays.copyOfRange(one, 0, half));
            m.handleData(java.util.Arrays.copyOfRange(one, half, one.length));
        }
        // All the pieces yield exactly one callback, so partial frames are held back until the
        // message is complete.
        assertEquals(1, received.size());
        CallbackData cd = received.get(0);
        // 256 is the value passed to createFrames, and it comes back as the callback type.
        assertEquals(256, cd.getType());
        assertEquals(33, cd.getNotifyType());
        assertArrayEquals(content, ((SocketFrame) cd.getResult()).getMsgContent());
        // Each frame adds 38 bytes around its slice of content, so the stream length is frames ×
        // 38 + 2500.
        assertEquals(bytes.length, frames.size() * 38 + content.length);
    }

    @Test
    public void corruptedCrcIsRefused() {
        // Six bytes of content: notice type 34, then the int 7. This fits in one frame.
        ByteBuffer b = ByteBuffer.allocate(6).putShort((short) 34).putInt(7);
        byte[] bytes = wire(SocketFrame.createFrames(b.array(), (byte) 1, (short) 256, (short) 2, (short) 2, "NOX1", true));
        // The XOR with 0x5a changes the byte, so the frame's CRC no longer matches its contents.
        bytes[bytes.length - 6] ^= 0x5a; // a byte of the CRC
        nox().handleData(bytes);
        // A frame with a bad CRC produces no callback at all.
        assertEquals(0, received.size());
    }

    @Test
    public void noticeWithGoodCrcIsParsed() {
        ByteBuffer b = ByteBuffer.allocate(6).putShort((short) 34).putInt(7);
        nox().handleData(wire(SocketFrame.createFrames(b.array(), (byte) 1, (short) 256, (short) 2, (short) 2, "NOX1", true)));
        assertEquals(1, received.size());
        // For notice 34 the result is the int that follows the type, not the frame as with notice
        // 33.
        assertEquals(7, received.get(0).getResult());
    }
}
