// Stand-in for a Nox2 / NoxSA lamp on the LAN (Nox2WManager, SocketHelper type 12): UDP discovery and a TCP socket on 127.0.0.1 answering the app's own Nox2Packet frames.
package com.renledex.stubs.devices;

import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A request (type 2) gets a reply (type 3: command | status | content), a post (type 1, e.g. the heartbeat,
 * command 0) an ack (type 0); a change of light, music, sleep aid or aroma is followed by the work mode
 * (command 65) as a post. The same lamp answers over BLE (stubs/robolectric Nox2BleStandIn).
 * Its logs (a line per command to /stdout.log, refused commands and failed upgrades to /stderr.log) are served over
 * HTTP, where the device details' "sync log" fetches them.
 * Run: {@code java -cp target/classes com.renledex.stubs.devices.Nox2Lan [name] [tcpPort] [udpPort] [httpPort]}
 * (NOXW0000000001, 9110, 9111, 80); the app finds it through SP key_nox2w_ip when no broadcast answer comes.
 */
public class Nox2Lan {
    /** the firmware version; an upgrade (command 50, operation 1) puts the new one here when the lamp restarts */
    public volatile String version = "1.40";
    /** upgrade state (0 idle, 1 upgrading, 3 failed; this lamp restarts at once when done, so 2 is never read) and progress % */
    private volatile byte upState, upProgress;
    private final List<Socket> clients = new java.util.concurrent.CopyOnWriteArrayList<Socket>();
    private final String name;
    private final int tcpPort, udpPort;
    public final NoxLamp lamp = new NoxLamp();
    /** the last setting of each command (night light, scenes, play list, centre key, aroma timers, net, gestures) */
    public final Map<Integer, byte[]> settings = new ConcurrentHashMap<Integer, byte[]>();
    public volatile int userId;
    /** the port of the logs; 0 takes a free one */
    public int httpPort;
    private final StringBuffer stdout = new StringBuffer(), stderr = new StringBuffer();
    private ServerSocket server;
    private DatagramSocket udp;
    private com.sun.net.httpserver.HttpServer http;

    public Nox2Lan(String name, int tcpPort, int udpPort) {
        this.name = name;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
    }

    public static void main(String[] args) throws Exception {
        Nox2Lan lan = new Nox2Lan(args.length > 0 ? args[0] : "NOXW0000000001", args.length > 1 ? Integer.parseInt(args[1]) : 9110,
                args.length > 2 ? Integer.parseInt(args[2]) : 9111);
        lan.httpPort = args.length > 3 ? Integer.parseInt(args[3]) : 80;
        lan.start();
        System.out.println("Nox2 lamp " + lan.name + " on 127.0.0.1 tcp " + lan.server.getLocalPort() + ", udp " + lan.udp.getLocalPort()
                + ", logs on http " + lan.getHttpPort());
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        // Everything binds to loopback, so only this host reaches the lamp, unlike a lamp on the
        // LAN.
        InetAddress local = InetAddress.getByName("127.0.0.1");
        server = new ServerSocket();
        server.setReuseAddress(true); // the fixed port again right after a stop
        server.bind(new java.net.InetSocketAddress(local, tcpPort), 10);
        udp = new DatagramSocket(udpPort, local);
        http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(local, httpPort), 0);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(com.sun.net.httpserver.HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                StringBuffer log = "/stdout.log".equals(path) ? stdout : "/stderr.log".equals(path) ? stderr : null;
                byte[] body = log == null ? new byte[0] : log.toString().getBytes("GBK");
                ex.sendResponseHeaders(log == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        http.start();
        daemon(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        daemon(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        });
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        daemon(new Runnable() {
            public void run() {
                discovery();
            }
        });
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        if (udp != null) udp.close();
        if (http != null) http.stop(0);
    }

    public int getTcpPort() {
        return server.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "Nox2Lan");
        t.setDaemon(true);
        t.start();
    }

    /** {"func":"scan","param":{"devname":...}} with this name (without '-') is answered from this address */
    private void discovery() {
        byte[] buf = new byte[512];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String q = new String(p.getData(), 0, p.getLength(), "UTF-8");
                if (!q.contains("\"scan\"") || !q.contains("\"" + name.replace("-", "") + "\"")) continue;
                byte[] a = ("{\"func\":\"scan\",\"ret\":0,\"devname\":\"" + name + "\"}").getBytes("UTF-8");
                udp.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void serve(Socket s) {
        clients.add(s);
        byte[] buf = new byte[4096], pending = new byte[0];
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                pending = Arrays.copyOf(pending, pending.length + n);
                System.arraycopy(buf, 0, pending, pending.length - n, n);
                int p = 0;
                while (pending.length - p >= 6) {
                    int len = ByteBuffer.wrap(pending).getShort(p + 4) & 0xffff;
                    if (pending[p] != (byte) 0xa5 || pending[p + 1] != 0x5a || len < Nox2Packet.MIN_LENGTH) {
                        p++;
                        continue;
                    }
                    if (pending.length - p < len) break;
                    for (byte[] a : answer(Arrays.copyOfRange(pending, p, p + len))) out.write(a);
                    out.flush();
                    p += len;
                }
                pending = Arrays.copyOfRange(pending, p, pending.length);
            }
        } catch (IOException ignored) {
        }
        clients.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** The frames the lamp sends back for one frame it got (none if its CRC is wrong). */
    public synchronized List<byte[]> answer(byte[] frame) {
        List<byte[]> out = new ArrayList<byte[]>();
        if (!new Nox2Packet().check(ByteBuffer.wrap(frame))) return out;
        byte type = frame[2], seq = frame[3], cmd = frame[6], st = 0;
        ByteBuffer in = ByteBuffer.wrap(frame, 7, frame.length - 11), r = ByteBuffer.allocate(512);
        boolean changed = false;
        try {
            switch (cmd) {
                case 0: // heartbeat
                    break;
                case 1: // user id | language
                    userId = in.getInt();
                    break;
                case 2: // time | time-zone offset
                    // The time and offset are accepted and dropped; this lamp keeps no clock.
                    break;
                case 3:
                    // A fixed hardware address is always sent after the version, not one read from
                    // any device.
                    putString(putString(r, version), "00:11:22:33:44:55");
                    break;
                case 4:
                    // A fixed text: this lamp never reports a fault.
                    r.put("no faults".getBytes());
                    break;
                case 5: // factory reset
                    // The reset stops the sleep aid (light, music and aroma off) and clears the
                    // alarms and settings. It leaves the version, colour, brightness, volume and
                    // user id as they were.
                    lamp.sleepAid(2, (byte) 0, (byte) 0);
                    lamp.alarms.clear();
                    settings.clear();
                    changed = true;
                    break;
                case 32: // (mode << 4) | control | brightness | mode r g b w
                    lamp.light(in.get(), in);
                    changed = true;
                    break;
                case 36: // gesture albums: none
                    // This is always an empty album list, whatever was stored under the other
                    // commands.
                    r.put((byte) 0);
                    break;
                case 41: // op | count | alarms
                    NoxLamp.alarmList(lamp.alarms, in.get(), in);
                    break;
                case 42: { // control | long seqid
                    byte ctl = in.get();
                    int id = (int) in.getLong();
                    byte[] rec = lamp.alarms.get(id);
                    if ((ctl == (byte) 0xe7 || ctl == (byte) 0xe6) && rec != null) rec[4] = (byte) (ctl == (byte) 0xe7 ? 1 : 0);
                    else lamp.alarm(ctl);
                    changed = true;
                    break;
                }
                case 47: // (mode << 4) | control | volume | music
                    lamp.music(in.get(), in.hasRemaining() ? in.get() : (byte) -1);
                    changed = true;
                    break;
                case 48: // play state | position (s)
                    // The position is always 0: nothing plays; only the open flag changes.
                    r.put(lamp.musicOpen).putInt(0);
                    break;
                case 50: // operation 1 | short version ×100 | short length + firmware URL: start; no content: state | progress
                    if (in.hasRemaining() && in.get() == 1) {
                        short ver = in.getShort();
                        byte[] url = new byte[in.getShort()];
                        in.get(url);
                        upgrade(new String(url, java.nio.charset.StandardCharsets.UTF_8), ver);
                    } else {
                        r.put(upState).put(upProgress);
                    }
                    break;
                case 51: { // operation | light | music | aroma (FF none)
                    lamp.sleepAid(in.get(), in.get(), in.get());
                    byte aroma = in.hasRemaining() ? in.get() : (byte) -1;
                    if (aroma != (byte) -1) lamp.aroma = (byte) (aroma == 0 ? 0 : 2);
                    changed = true;
                    break;
                }
                case 55: { // (mode << 4) | on | speed
                    byte on = in.get(), speed = in.get();
                    lamp.aroma = (on & 1) == 1 ? speed : 0;
                    changed = true;
                    break;
                }
                case 56: { // (mode << 4) | start [| speed | brightness | mode r g b w]; mode 3 (light) is the atmosphere's one key
                    byte ctl = in.get();
                    boolean start = (ctl & 1) == 1;
                    if (ctl >> 4 != 3) lamp.sleepAid(start ? 0 : 2, (byte) 1, (byte) 1);
                    else if (!start) lamp.lightFlag = lamp.aroma = 0;
                    if (start && in.remaining() >= 7) {
                        lamp.aroma = in.get();
                        lamp.light(1, in);
                    }
                    changed = true;
                    break;
                }
                case 65:
                    r.put(lamp.workMode());
                    break;
                case 6: case 7: case 8: case 34: case 35: case 37: case 38: case 39: case 40: case 43: case 44: case 45: case 46: case 49:
                    // Stored as sent, without the header and CRC, and only kept in settings. These
                    // commands change nothing in the work mode and bring no post.
                    settings.put((int) cmd, Arrays.copyOfRange(frame, 7, frame.length - 4));
                    break;
                default:
                    st = 1;
            }
        } catch (RuntimeException e) { // content shorter than its layout: refused
            st = 1;
            changed = false;
            r.clear();
        }
        (st == 0 ? stdout : stderr).append(new java.util.Date()).append(st == 0 ? " command " : " refused command ").append(cmd).append('\n');
        out.add(frame(type == 1 ? (byte) 0 : 3, seq, cmd, st, Arrays.copyOf(r.array(), r.position())));
        if (changed) out.add(frame((byte) 1, seq, (byte) 65, (byte) 0, lamp.workMode()));
        return out;
    }

    /** Fetches the firmware, writes it (progress in steps), then restarts on the new version: the app's links drop and it logs in again. */
    private void upgrade(final String url, final short ver) {
        upState = 1;
        upProgress = 0;
        daemon(new Runnable() {
            public void run() {
                try (InputStream in = new java.net.URL(url).openStream()) {
                    // The firmware is downloaded only to check that it is not empty, then dropped.
                    // The progress steps below are timed and not tied to any write.
                    if (in.readAllBytes().length == 0) throw new IOException("empty firmware");
                    for (int p = 25; p <= 100; p += 25) {
                        Thread.sleep(500);
                        upProgress = (byte) p;
                    }
                    Thread.sleep(2500); // 100 % stays readable past the app's 2 s poll
                    version = String.format(java.util.Locale.US, "%.2f", ver / 100f);
                    for (Socket s : clients) s.close(); // restart: the app sees the link drop after 100 %
                    upState = 0;
                } catch (Exception e) {
                    stderr.append(new java.util.Date()).append(" upgrade failed: ").append(e).append('\n');
                    upState = 3;
                }
            }
        });
    }

    private static ByteBuffer putString(ByteBuffer b, String s) {
        return b.put((byte) s.length()).put(s.getBytes());
    }

    private static byte[] frame(byte type, byte seq, byte cmd, byte status, byte[] content) {
        Nox2Packet p = new Nox2Packet();
        p.msg = new Nox2Packet.Nox2PacketBody(cmd, new Nox2Packet.BytesPacket(content));
        p.msg.status = status;
        p.fill(type, seq);
        return p.buffer.array();
    }
}
