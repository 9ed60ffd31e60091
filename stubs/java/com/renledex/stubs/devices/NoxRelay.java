// Stand-in for the Nox cloud socket relay (device type 2) and the Nox behind it: a plain TCP server on 127.0.0.1 that speaks the app's own SocketFrame.
package com.renledex.stubs.devices;

import com.renledex.xiangshui.devicemanager.socket.SocketFrame;
import com.renledex.xiangshui.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * One port is both the dispatcher (1028 names this relay) and the server: login (512 user id and password,
 * 517 session id) gives a channel; requests get a reply (type 3, content short status | data), posts
 * (msgType 256, content short notice | data) an ack (type 0, short status), heartbeats (msgType 0) an ack.
 * The relay sends heartbeats every 20 s, real-time data (1280) each second while a view is on, the work
 * mode (1044) when the lamp changes and the history notice (256/80, 6 = done) after a collection stops.
 * The app reaches it through the TestModel preferences SocketIP and SocketPoint. The Nox in quick-setup mode:
 * the same port number over UDP on all addresses takes the broadcast Wi-Fi setup (1030) and answers the sender.
 * Run: {@code java -cp target/classes com.renledex.stubs.devices.NoxRelay [port] [noxId]} (9010, NOX00000000001).
 */
public class NoxRelay {
    /** the firmware version ×100; a firmware post (notice 32) puts the new one here once the Nox restarts */
    public volatile short version = 130;
    private final int wantedPort;
    private final String noxId;
    public final NoxLamp lamp = new NoxLamp();
    /** Nox ids that are online: this one and any the app looked up */
    private final Set<String> online = Collections.synchronizedSet(new HashSet<String>());
    /** start time (s) of the collection of each monitor id */
    private final Map<String, Integer> collecting = new ConcurrentHashMap<String, Integer>();
    /** the last setting of each kind (auto start, clock sleep, day mode, night light, music list, scenes) */
    public final Map<Integer, byte[]> settings = new ConcurrentHashMap<Integer, byte[]>();
    private final List<Link> links = new CopyOnWriteArrayList<Link>();
    private ServerSocket server;
    private DatagramSocket udp;
    private ScheduledExecutorService timer;
    private short channels;
    /**
     * Fixed unless a caller sets it: nothing here drains or charges it, and 1027 always reports
     * not charging.
     */
    public byte battery = 80;

    private static class Link {
        final Socket socket;
        /** what is sent to a link without a socket (one UDP request) */
        final ByteArrayOutputStream reply = new ByteArrayOutputStream();
        short channel;
        byte[] realTimeId;
        short realTimeType;
        final Map<Short, ByteArrayOutputStream> parts = new HashMap<Short, ByteArrayOutputStream>();

        Link(Socket s) {
            socket = s;
        }
    }

    public NoxRelay(int port, String noxId) {
        wantedPort = port;
        this.noxId = noxId;
        online.add(noxId);
    }

    public static void main(String[] args) throws Exception {
        NoxRelay r = new NoxRelay(args.length > 0 ? Integer.parseInt(args[0]) : 9010, args.length > 1 ? args[1] : "NOX00000000001");
        r.start();
        System.out.println("Nox relay on 127.0.0.1:" + r.getPort() + ", Nox " + r.noxId);
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        server = new ServerSocket(wantedPort, 50, InetAddress.getByName("127.0.0.1"));
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(new Runnable() {
            public void run() {
                realTime();
            }
        }, 1, 1, TimeUnit.SECONDS);
        timer.scheduleAtFixedRate(new Runnable() {
            public void run() {
                for (Link l : links) if (l.channel != 0) send(l, (byte) 1, (short) 0, (short) 0, new byte[0]);
            }
        }, 20, 20, TimeUnit.SECONDS);
        Thread t = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "NoxRelay");
        t.setDaemon(true);
        t.start();
        udp = new DatagramSocket(new InetSocketAddress("0.0.0.0", getPort()));
        t = new Thread(new Runnable() {
            public void run() {
                quickSetup();
            }
        }, "NoxRelay-udp");
        t.setDaemon(true);
        t.start();
    }

    private void quickSetup() {
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                udp.receive(p);
                SocketFrame f = SocketFrame.byte2Frame(Arrays.copyOf(p.getData(), p.getLength()));
                if (f == null || f.getMsgType() != 1030) continue;
                Link l = new Link(null);
                onFrame(l, f);
                udp.send(new DatagramPacket(l.reply.toByteArray(), l.reply.size(), p.getSocketAddress()));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        if (udp != null) udp.close();
        if (timer != null) timer.shutdownNow();
        for (Link l : links) close(l);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        try {
            while (true) {
                final Link l = new Link(server.accept());
                links.add(l);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        read(l);
                    }
                }, "NoxRelay-link");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void close(Link l) {
        links.remove(l);
        try {
            l.socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Cuts the stream at each end mark whose frame has a good CRC (an end mark inside a frame reads on). */
    private void read(Link l) {
        byte[] end = SocketFrame.FRAME_END.getBytes(), buf = new byte[4096], pending = new byte[0];
        try {
            InputStream in = l.socket.getInputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                pending = Arrays.copyOf(pending, pending.length + n);
                System.arraycopy(buf, 0, pending, pending.length - n, n);
                int start = 0;
                for (int e = start + end.length; e <= pending.length; e++) {
                    if (!Arrays.equals(Arrays.copyOfRange(pending, e - end.length, e), end) || e - start <= 8) continue;
                    CRC32 crc = new CRC32();
                    crc.update(pending, start, e - start - 8);
                    if ((int) crc.getValue() != ByteUtils.byte2Int(pending, e - 8)) continue;
                    SocketFrame f = SocketFrame.byte2Frame(Arrays.copyOfRange(pending, start, e));
                    if (f != null) onFrame(l, f);
                    start = e;
                }
                pending = pending.length - start > 65536 ? new byte[0] : Arrays.copyOfRange(pending, start, pending.length);
            }
        } catch (IOException ignored) {
        }
        close(l);
    }

    private void onFrame(Link l, SocketFrame f) {
        byte[] c = f.getMsgContent();
        if (f.getFrameCount() > 1) {
            ByteArrayOutputStream part = l.parts.get(f.getSerailNo());
            if (f.getFrameNum() == 0 || part == null) l.parts.put(f.getSerailNo(), part = new ByteArrayOutputStream());
            part.write(c, 0, c.length);
            if (f.getFrameNum() + 1 < f.getFrameCount()) return;
            c = l.parts.remove(f.getSerailNo()).toByteArray();
        }
        try {
            if (f.getType() == 2) request(l, f, c);
            else if (f.getType() == 1 && f.getMsgType() == 0) send(l, (byte) 0, (short) 0, f.getSerailNo(), new byte[2]);
            else if (f.getType() == 1) post(l, f, c);
        } catch (RuntimeException e) { // content shorter than its layout: refused
            send(l, (byte) (f.getType() == 2 ? 3 : 0), f.getMsgType(), f.getSerailNo(), ByteUtils.short2byte((short) 1));
        }
    }

    private void request(Link l, SocketFrame f, byte[] c) {
        short mt = f.getMsgType(), st = 0;
        ByteBuffer in = ByteBuffer.wrap(c), out = ByteBuffer.allocate(2048);
        out.putShort((short) 0);
        if (l.channel == 0 && mt != 1028 && mt != 512 && mt != 517 && mt != 1030) {
            st = 2;
        } else {
            switch (mt) {
                case 1028: // 01 | Nox id: the server that serves it is this one
                    // Whatever Nox id is asked, it is marked online and this relay's own address
                    // and port are answered; there is no other server to hand out.
                    online.add(new String(c, 1, c.length - 1).trim());
                    out.put(server.getInetAddress().getAddress()).putShort((short) getPort());
                    break;
                case 512: // 00 | int user id | password
                    // Any positive user id passes with any password; there is no account check.
                    st = (short) (c.length >= 5 && in.getInt(1) > 0 ? 0 : 3);
                    break;
                case 517: // 00 | session id
                    // Any non-empty session id is accepted.
                    st = (short) (c.length > 1 ? 0 : 3);
                    break;
                case 514: // id | short 2: the Nox's version
                    out.put(ByteUtils.to14Bytes(id(c).getBytes())).putShort((short) 2).putShort(version);
                    break;
                case 1025: { // id | short type: online; id alone (type in the frame): the monitor's battery
                    String id = id(c);
                    out.put(ByteUtils.to14Bytes(id.getBytes()));
                    if (c.length < 16) {
                        out.put(battery);
                    } else {
                        short type = type(c, f);
                        out.putShort(type).put((byte) (isOnline(id, type) ? 1 : 0));
                    }
                    break;
                }
                case 1026: // id [| short type]: collecting
                    out.put(ByteUtils.to14Bytes(id(c).getBytes())).putShort(type(c, f)).put((byte) (collecting.containsKey(id(c)) ? 1 : 0));
                    break;
                case 1027: // id: charging flag, battery
                    out.put(ByteUtils.to14Bytes(id(c).getBytes())).put((byte) 0).put(battery);
                    break;
                case 1044:
                    out.put(lamp.workMode());
                    break;
                case 819: // count | alarms: added or updated
                    NoxLamp.alarmList(lamp.alarms, 5, in);
                    break;
                case 820:
                    out.put(lamp.alarmRecords());
                    break;
                case 1030: // Wi-Fi setup: ssid | psw | host (each length byte and bytes) | short port; answered with the id
                    // The SSID, password, host and port are never read; the Nox simply counts as
                    // online and answers with its id.
                    online.add(noxId);
                    out.put(ByteUtils.to14Bytes(noxId.getBytes()));
                    break;
                case 770: case 802: case 804: case 806: case 813: case 815: case 817:
                    // Stored as sent; these settings change neither the lamp nor the work mode.
                    settings.put((int) mt, c);
                    break;
                default:
                    st = 1;
            }
            if (st == 0 && (mt == 512 || mt == 517)) l.channel = nextChannel();
        }
        out.putShort(0, st);
        send(l, (byte) 3, mt, f.getSerailNo(), st == 0 ? Arrays.copyOf(out.array(), out.position()) : ByteUtils.short2byte(st));
    }

    private synchronized short nextChannel() {
        if (++channels <= 0) channels = 1;
        return channels;
    }

    private void post(Link l, SocketFrame f, byte[] c) {
        ByteBuffer in = ByteBuffer.wrap(c);
        short nt = c.length >= 2 ? in.getShort() : -1;
        boolean changed = true;
        switch (nt) {
            case 7: // id | short type: real-time data on
                l.realTimeId = Arrays.copyOfRange(c, 2, 16);
                l.realTimeType = in.getShort(16);
                break;
            case 8:
                l.realTimeId = null;
                break;
            case 9: // id | short type | user id | time: collection starts
                collecting.put(id(Arrays.copyOfRange(c, 2, 16)), in.getInt(c.length - 4));
                break;
            case 10: case 3: // collection stops (3: the sleep dot's form); the Nox uploads the night and tells so
                // The upload itself is not simulated. The done notice is sent at once, and only to
                // the link that stopped the collection.
                if (collecting.remove(id(Arrays.copyOfRange(c, 2, 16))) != null) send(l, (byte) 1, (short) 256, (short) 0, new byte[]{0, 80, 6});
                break;
            case 55: // control | light | music
                lamp.sleepAid(in.get(), in.get(), in.get());
                break;
            case 82: // (mode << 4) | control | brightness | mode r g b w
                lamp.light(in.get(), in);
                break;
            case 83: { // control | long seqid
                byte ctl = in.get();
                int id = (int) in.getLong();
                synchronized (lamp) {
                    byte[] rec = lamp.alarms.get(id);
                    if (ctl == (byte) 0xe5) lamp.alarms.remove(id);
                    else if ((ctl == (byte) 0xe7 || ctl == (byte) 0xe6) && rec != null) rec[4] = (byte) (ctl == (byte) 0xe7 ? 1 : 0);
                    else lamp.alarm(ctl);
                }
                break;
            }
            case 84: // (mode << 4) | control | volume | music
                lamp.music(in.get(), in.get());
                break;
            case 32: { // id | short type | channel | short version ×100: the Nox fetches it, reports progress (notice 33), restarts, comes back online (1025)
                final byte[] id = ByteUtils.to14Bytes(id(Arrays.copyOfRange(c, 2, 16)).getBytes());
                int at = 2 + id(Arrays.copyOfRange(c, 2, 16)).length();
                final short type = in.getShort(at), ver = in.getShort(at + 3);
                for (int i = 1; i <= 5; i++) {
                    final int step = i;
                    timer.schedule(new Runnable() {
                        public void run() {
                            byte[] m = step <= 4 ? ByteBuffer.allocate(20).putShort((short) 33).put(id).putShort(type).put((byte) 0).put((byte) (step * 25)).array()
                                    : ByteBuffer.allocate(17).put(id).putShort(type).put((byte) 1).array();
                            // Nothing is downloaded. The version changes only at the last step,
                            // the same moment the device is reported back online, and no link is
                            // dropped, unlike Nox2Lan.
                            if (step > 4) version = ver;
                            for (Link o : links) if (o.channel != 0) send(o, (byte) 1, (short) (step <= 4 ? 256 : 1025), (short) 0, m);
                        }
                    }, 400 * i, TimeUnit.MILLISECONDS);
                }
                changed = false;
                break;
            }
            default: // user online, raw view, light level, preview, colour, register, upload, music op, scene
                changed = false;
        }
        send(l, (byte) 0, (short) 256, f.getSerailNo(), new byte[2]);
        if (changed && nt >= 55) for (Link o : links) if (o.channel != 0) send(o, (byte) 1, (short) 1044, (short) 0, lamp.workMode());
    }

    private void realTime() {
        int t = (int) (System.currentTimeMillis() / 1000);
        for (Link l : links) {
            if (l.realTimeId == null) continue;
            ByteBuffer b = ByteBuffer.allocate(21).put(l.realTimeId).putShort(l.realTimeType).put((byte) 1);
            // These values come only from the clock and vary a little each second; nothing is
            // measured.
            b.put((byte) 1).put((byte) 0).put((byte) (58 + t % 7)).put((byte) (14 + t % 3));
            send(l, (byte) 1, (short) 1280, (short) 0, b.array());
        }
    }

    private boolean isOnline(String id, short type) {
        return type == 2 ? online.contains(id) : online.contains(noxId);
    }

    /** the device id at the start of a content: up to 14 bytes, ending at the first 0 */
    private static String id(byte[] c) {
        int n = 0;
        while (n < 14 && n < c.length && c[n] != 0) n++;
        return new String(c, 0, n);
    }

    /** the device type after the id: at 14, or right after a shorter id; else the frame's */
    private static short type(byte[] c, SocketFrame f) {
        int n = id(c).length();
        if (c.length >= 16 && ByteUtils.byte2short(c, 14) != 0) return ByteUtils.byte2short(c, 14);
        return c.length >= n + 2 && ByteUtils.byte2short(c, n) != 0 ? ByteUtils.byte2short(c, n) : f.getDeviceType();
    }

    private void send(Link l, byte type, short msgType, short serial, byte[] content) {
        try {
            List<SocketFrame> frames = SocketFrame.createFrames(content, type, msgType, (short) 2, (short) 0, null,
                    serial != 0 ? serial : (short) (System.nanoTime() & 0x7fff | 1));
            synchronized (l) {
                OutputStream out = l.socket == null ? l.reply : l.socket.getOutputStream();
                for (SocketFrame f : frames) {
                    f.setGallery(l.channel);
                    out.write(SocketFrame.frame2Byte(f));
                }
                out.flush();
            }
        } catch (IOException e) {
            close(l);
        }
    }
}
