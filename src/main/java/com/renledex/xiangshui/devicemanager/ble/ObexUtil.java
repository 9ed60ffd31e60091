/*
 * Pushes a whole file to the peer as one OBEX PUT. sendFile reads the file into memory and
 * connects. It then sends non-final PUTs: the first carries the Name and Length headers, and every
 * one carries a Body piece sized from the packet limit the CONNECT reply gave. It finishes with an
 * End-of-Body final PUT, then a DISCONNECT. request() frames each packet, reads the reply, and is
 * the only place that sets maxPacket and connectionId, which later requests reuse.
 */
package com.renledex.xiangshui.devicemanager.ble;

import com.renledex.xiangshui.common.interfs.IProgressListener;
import com.renledex.xiangshui.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Sends one file over an already open Bluetooth stream with OBEX: CONNECT, PUT (name, length,
 * body pieces), final PUT, DISCONNECT.
 */
public class ObexUtil {
    private final DataInputStream in;
    private final OutputStream out;
    private int maxPacket = 255;
    private byte[] connectionId;

    public ObexUtil(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = out;
    }

    /** True when the receiver took the whole file; progress is reported in percent. */
    public boolean sendFile(File file, IProgressListener listener) {
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            new DataInputStream(fis).readFully(data);
            fis.close();
            // CONNECT with OBEX version 1.0, no flags and a 65534-byte maximum packet; any
            // response other than Success (0xA0) stops the transfer.
            if (request(0x80, new byte[]{0x10, 0, (byte) 0xff, (byte) 0xfe}, true) != 0xA0) return false;
            ByteArrayOutputStream first = new ByteArrayOutputStream();
            // Name header: the file name, null-terminated, in UTF-16BE as OBEX requires.
            first.write(header(0x01, (file.getName() + "\0").getBytes("UTF-16BE")));
            // Length header (0xC3): the file size as four big-endian bytes.
            first.write(new byte[]{(byte) 0xC3, (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
            int off = 0;
            while (off < data.length) {
                // 16 bytes are kept for the packet head, the Connection Id header and the Body
                // header. For example, with maxPacket 255 and 20 bytes of Name and Length headers,
                // the first piece gets 219 bytes and later pieces 239.
                int n = Math.min(data.length - off, maxPacket - 16 - first.size());
                first.write(header(0x48, Arrays.copyOfRange(data, off, off + n)));
                // Each piece is a non-final PUT and must be answered with Continue (0x90).
                if (request(0x02, first.toByteArray(), false) != 0x90) return false;
                // Only the first PUT carries Name and Length; after the reset, later PUTs carry
                // just their Body header.
                first.reset();
                off += n;
                if (listener != null) listener.onProgressChanged(off * 100 / data.length);
            }
            // For an empty file the loop never runs, so Name and Length go out here together with
            // End-of-Body in the final PUT.
            first.write(header(0x49, new byte[0]));
            boolean ok = request(0x82, first.toByteArray(), false) == 0xA0;
            // The DISCONNECT response is ignored; the result rests on the final PUT alone.
            request(0x81, new byte[0], false);
            return ok;
        } catch (IOException e) {
            LogUtil.log("ObexUtil sendFile fail:" + e.getMessage());
            return false;
        }
    }

    private static byte[] header(int id, byte[] value) {
        byte[] h = new byte[value.length + 3];
        h[0] = (byte) id;
        // The two-byte header length counts the id byte and the length bytes themselves.
        h[1] = (byte) (h.length >> 8);
        h[2] = (byte) h.length;
        System.arraycopy(value, 0, h, 3, value.length);
        return h;
    }

    /** Sends one request and returns the response code; CONNECT also reads the packet size and connection id. */
    private int request(int opcode, byte[] headers, boolean connect) throws IOException {
        // Packet length counts the 3-byte opcode head, plus a 5-byte Connection Id header once one
        // is known; CONNECT never carries it.
        int len = 3 + headers.length + (connectionId != null && !connect ? 5 : 0);
        out.write(new byte[]{(byte) opcode, (byte) (len >> 8), (byte) len});
        if (connectionId != null && !connect) {
            out.write(0xCB);
            out.write(connectionId);
        }
        out.write(headers);
        out.flush();
        int code = in.readUnsignedByte();
        // The response length includes its own 3 head bytes.
        byte[] rest = new byte[in.readUnsignedShort() - 3];
        in.readFully(rest);
        if (connect && code == 0xA0 && rest.length >= 4) {
            // rest starts with version, flags and the two-byte maximum packet size; a size below
            // 255 is raised to 255.
            maxPacket = Math.max(255, ((rest[2] & 0xff) << 8) | (rest[3] & 0xff));
            for (int i = 4; i < rest.length; ) {
                int id = rest[i] & 0xff, kind = id >> 6;
                if (id == 0xCB && i + 5 <= rest.length) connectionId = Arrays.copyOfRange(rest, i + 1, i + 5);
                // The top two id bits set the header size. Kind 2 is a one-byte value (2 bytes in
                // all) and kind 3 a four-byte value (5). Other kinds carry their own two-byte
                // length, floored at 3 so the walk always advances, and a length cut off at the
                // end stops the walk.
                i += kind == 2 ? 2 : kind == 3 ? 5 : i + 2 < rest.length ? Math.max(3, ((rest[i + 1] & 0xff) << 8) | (rest[i + 2] & 0xff)) : rest.length;
            }
        }
        return code;
    }
}
