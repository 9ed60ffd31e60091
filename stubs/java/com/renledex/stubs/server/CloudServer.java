// Stand-in for the maker's cloud HTTP server (which can't be had): a small working replacement on 127.0.0.1, state in memory.
package com.renledex.stubs.server;

import com.renledex.xiangshui.jni.AlgorithmUtils;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves the endpoints the app calls through utils/NetUtils: form-encoded POST bodies or GET query strings in,
 * {status, msg, data} out. Status: 0 ok, 2001 no session, 2002 bad signature, 2003 no such account, 2004 wrong
 * verification code, 2005 missing parameter, 2006 not found, 2007 third-party account bound elsewhere, 2009 account
 * already registered, 2011 not allowed, 2014 code already sent, 2015 device already bound to you, 2016 device bound
 * to another account, 2017 wrong password. Start: {@code java -cp target/classes com.renledex.stubs.server.CloudServer 8089 [content.json]}.
 */
public class CloudServer {
    /** NetUtils.PASSWORD: the key of the S-QJXIQ request signature. */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final int PAGE_SIZE = 10;
    /** Default gesture settings a device gets when bound: device types | settingItem | settingValue. */
    static final String[] DEFAULT_SETTINGS = {"11,12|wave|music", "11,12|hover|music", "12|collectType|2",
            "23,24|centerButton|light,music,aroma", "12,23,24|r1|255,0,0,0", "12,23,24|r2|0,255,0,0",
            "12,23,24|r3|0,0,255,0", "12,23,24|r4|255,255,0,0", "12,23,24|r5|0,0,0,255"};
    /** Server content (texts, catalogue, versions, music): what an operator would have entered; a file can add to it. */
    static final String CONTENT = """
            {"system":{"sleepSystem":"false","chunyu3.0":"false","wenjuan":"","smplan":"false","xmly":"false"},
             "descVersion":"1","descriptions":[],"copyVersion":"1","copyinfo":{},"channelAds":[],"banners":[],
             "appVersions":[],"deviceVersions":[],"music":{"musicVersion":0,"allMusicClock":[],"allMusicSleep":[]},
             "albums":[],"commodities":[],"demo":[],"catalogVersion":"1",
             "brands":[{"id":1,"brandName":"Default","imagesUrl":"/res/icon.png","countries":[]}],
             "catalog":[
              {"channelId":"10800","name":"Sleep aid","deviceList":[
                {"name":"Sleep aid light","imageUrl":"/res/icon.png","brandId":"1","lang":"","deviceTypes":[2]},
                {"name":"Sleep aid light 2","imageUrl":"/res/icon.png","brandId":"1","lang":"","deviceTypes":[11,12]},
                {"name":"Aroma light","imageUrl":"/res/icon.png","brandId":"1","lang":"","deviceTypes":[23,24]},
                {"name":"Headphone","imageUrl":"/res/icon.png","brandId":"1","lang":"","deviceTypes":[18]}]},
              {"channelId":"10800","name":"Monitor","deviceList":[
                {"name":"Monitor belt","imageUrl":"/res/icon.png","brandId":"1","lang":"","deviceTypes":[1,9,22]},
                {"name":"Sleep dot","imageUrl":"/res/icon.png","brandId":"1","lang":"","deviceTypes":[10,16,17]},
                {"name":"Pillow","imageUrl":"/res/icon.png","brandId":"1","lang":"","deviceTypes":[3]}]},
              {"channelId":"10800","name":"Bed","deviceList":[
                {"name":"Mattress","imageUrl":"/res/icon.png","brandId":"1","lang":"","deviceTypes":[-32512,-32511]},
                {"name":"Bed base","imageUrl":"/res/icon.png","brandId":"1","lang":"","deviceTypes":[-32510]}]}]}
            """;

    interface Handler { Object run(Req r) throws Exception; }

    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    /** One request: decoded form/query parameters, cookies, the session user, and the cookies to set. */
    static final class Req {
        String path, host;
        final Map<String, String> p = new LinkedHashMap<>(), cookies = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();
        HttpExchange x;
        byte[] body;
        Integer uid;

        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        String need(String k) {
            if (s(k).isEmpty()) throw new Fail(2005, "missing parameter " + k);
            return s(k);
        }
        int i(String k, int def) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return def; } }
        String hdr(String k) { String v = x.getRequestHeaders().getFirst(k); return v == null ? "" : v; }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
    /** Rows per user and kind ("uid/kind"); "0/kind" holds server-wide rows. */
    final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();
    final Set<String> serverCodes = new HashSet<>();
    final Map<String, byte[]> blobs = new HashMap<>();
    @SuppressWarnings("unchecked")
    final Map<String, Object> content = (Map<String, Object>) Json.parse(CONTENT);
    private final SecureRandom rnd = new SecureRandom();
    private long seq = 1000;
    private int nextUid = 10001;
    private HttpServer http;
    private ExecutorService pool;

    public static void main(String[] args) throws Exception {
        CloudServer s = new CloudServer();
        if (args.length > 1) s.addContent(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("cloud server listening on http://127.0.0.1:" + port);
    }

    @SuppressWarnings("unchecked")
    public synchronized void addContent(String json) {
        content.putAll((Map<String, Object>) Json.parse(json));
        // "files": path -> base64 bytes (firmware an operator uploads), served under /res/
        for (Map.Entry<String, Object> f : cast(content.getOrDefault("files", new HashMap<>())).entrySet()) blobs.put(f.getKey(), Base64.getDecoder().decode(str(f.getValue())));
    }

    /** A file the operator puts up (an app package, say), served at path (under /res/). */
    public synchronized void addFile(String path, byte[] data) { blobs.put(path, data); }

    /** Starts listening on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool = Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    // ---------------------------------------------------------------- routes

    private void on(String path, Handler h) { routes.put(path, h); }
    private void pub(String path, Handler h) { routes.put(path, h); open.add(path); }

    private void routes() {
        // accounts, codes and sessions
        pub("/pro/account/servercode", r -> { String c = token().substring(0, 12); serverCodes.add(c); return map("servercode", c); });
        pub("/pro/account/register/code", r -> { signServerCode(r); if (account(r.need("username")) != null) throw new Fail(2009, "account already registered"); return sendCode(r, "registration"); });
        pub("/pro/account/user/code/search", r -> sendCode(r, "verification"));
        pub("/pro/account/user/code/check", r -> { checkCode(r, false); return null; });
        pub("/pro/account/user/exist", r -> map("exist", account(r.need("username")) != null));
        pub("/pro/account/register", this::register);
        pub("/pro/account/newLogin", this::login);
        pub("/pro/account/third/newLogin", this::thirdLogin);
        pub("/pro/account/pwd/forget/setp1", r -> { signServerCode(r); if (account(r.need("username")) == null) throw new Fail(2003, "account does not exist"); return sendCode(r, "password reset"); });
        pub("/pro/account/pwd/forget/setp2", r -> {
            Map<String, Object> u = account(r.need("username"));
            if (u == null) throw new Fail(2003, "account does not exist");
            checkCode(r, true);
            u.put("password", r.need("password"));
            return null;
        });
        on("/pro/account/pwd/reset", r -> {
            Map<String, Object> u = me(r);
            if (!r.s("oldPassword").isEmpty() && !r.s("oldPassword").equals(u.get("password"))) throw new Fail(2017, "wrong password");
            u.put("password", r.s("newPassword").isEmpty() ? r.need("password") : r.s("newPassword"));
            return null;
        });
        on("/pro/account/user/edit", r -> {
            Map<String, Object> u = me(r);
            for (String k : new String[]{"nickname", "gender", "height", "weight", "birthday"}) if (r.p.containsKey(k)) u.put(k, r.s(k));
            return view(u, null);
        });
        on("/pro/account/user/avator", this::avatar);
        on("/pro/account/user/ext", r -> ext(me(r)));
        on("/pro/account/user/ext/edit", r -> { ext(me(r)).putAll(r.p); return ext(me(r)); });
        on("/pro/account/timezone", r -> { ext(me(r)).putAll(r.p); return null; });
        on("/pro/account/user/unbind", r -> {
            Map<String, Object> u = me(r);
            String f = r.i("type", 0) == 1 ? "email" : "mobile";
            u.put(f, "");
            u.put(f + "Status", 0);
            return view(u, null);
        });
        on("/pro/account/user/bind/step1", r -> {
            signServerCode(r);
            Map<String, Object> o = account(r.need("username"));
            if (o != null && o != me(r)) throw new Fail(2009, "account already registered");
            return sendCode(r, "account binding");
        });
        on("/pro/account/user/bind/step2", r -> {
            Map<String, Object> u = me(r), o = account(r.need("username"));
            if (o != null && o != u) throw new Fail(2009, "account already registered");
            checkCode(r, true);
            String a = acct(r.s("username")), f = a.contains("@") ? "email" : "mobile";
            u.put(f, a);
            u.put(f + "Status", 1);
            if (!r.s("password").isEmpty()) u.put("password", r.s("password"));
            return view(u, null);
        });
        on("/pro/account/third/bind", r -> {
            Map<String, Object> o = platformOwner(r.need("uid"), r.need("thirdPlatform"));
            if (o != null && o != me(r)) throw new Fail(2007, "this third-party account is bound to another account");
            if (o == null) addPlatform(r.uid, r);
            return tab(r.uid, "platforms");
        });
        on("/pro/account/third/unbind", r -> {
            if (!tab(r.uid, "platforms").removeIf(m -> r.need("uid").equals(m.get("uid")) && r.need("thirdPlatform").equals(str(m.get("platform")))))
                throw new Fail(2006, "not bound");
            return tab(r.uid, "platforms");
        });
        on("/pro/brand/userBindBrand", r -> {
            if (list("brands").stream().noneMatch(b -> str(((Map<?, ?>) b).get("id")).equals(r.need("brandId").trim()))) throw new Fail(2006, "no such brand");
            me(r).put("brandId", Long.valueOf(r.s("brandId")));
            return null;
        });
        // friends and messages
        on("/pro/account/user/search", r -> {
            Map<String, Object> u = account(r.need("username"));
            if (u == null) throw new Fail(2003, "account does not exist");
            return view(u, null);
        });
        on("/pro/account/friend/list", r -> friends(r.uid));
        on("/pro/account/friend/request/v2", this::friendRequest);
        on("/pro/account/friend/request/list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> q : tab(0, "requests"))
                if (q.get("toUserId").equals(r.uid)) {
                    Map<String, Object> v = view(users.get((Integer) q.get("fromUserId")), null);
                    v.put("seqid", q.get("seqid"));
                    v.put("status", q.get("status"));
                    v.put("createTime", q.get("createTime"));
                    out.add(v);
                }
            return map("requests", out);
        });
        on("/pro/account/friend/agree", r -> answerRequest(r, 1));
        on("/pro/account/friend/ignore", r -> answerRequest(r, 2));
        on("/pro/account/friend/del", r -> {
            int f = friendId(r);
            unfriend(r.uid, f);
            unfriend(f, r.uid);
            return friends(r.uid);
        });
        on("/pro/account/friend/remark", r -> {
            Map<String, Object> f = match(tab(r.uid, "friends"), "userId", String.valueOf(friendId(r)));
            if (f == null) throw new Fail(2006, "not a friend");
            f.put("remarkName", r.s("remarkName"));
            return friends(r.uid);
        });
        on("/pro/message/list", r -> {
            List<Map<String, Object>> all = new ArrayList<>(tab(r.uid, "messages"));
            Collections.reverse(all);
            int off = Math.max(0, r.i("offset", 0)), end = Math.min(all.size(), off + Math.max(1, r.i("limit", 20)));
            List<Map<String, Object>> page = off < end ? all.subList(off, end) : new ArrayList<>();
            return map("offset", off + page.size(), "list", page);
        });
        on("/pro/feedback/upload", r -> {
            Map<String, Object> f = save(r, "0/feedback", "seqid", true);
            System.out.println("[feedback from user " + r.uid + " <" + r.s("email") + ">] " + r.s("message"));
            return f.get("seqid");
        });
        pub("/pro/other/log", r -> { save(r, "0/logs", "seqid", true); return null; });
        // devices
        on("/pro/account/device/info", r -> tab(r.uid, "devices"));
        on("/pro/account/device/bind", this::bindDevice);
        on("/pro/account/device/unbind", r -> {
            String id = r.need("deviceId");
            if (!tab(r.uid, "devices").removeIf(d -> id.equals(d.get("deviceId")))) throw new Fail(2006, "device not bound");
            for (String t : new String[]{"settings", "nightlight", "aroma", "sceneconfig", "clocks"})
                tab(r.uid, t).removeIf(d -> id.equals(d.get("deviceId")));
            return null;
        });
        Handler deviceEdit = r -> {
            Map<String, Object> d = match(tab(r.uid, "devices"), "deviceId", r.need("deviceId"));
            if (d == null) throw new Fail(2006, "device not bound");
            d.putAll(r.p);
            return d;
        };
        on("/pro/account/device/update", deviceEdit);
        on("/pro/account/device/wifi", deviceEdit);
        on("/pro/account/device/version", deviceEdit);
        on("/pro/config/device/setting/info/v2", this::settings);
        on("/pro/config/device/setting/update", r -> save(r, "settings", "seqid", true, "deviceId", "settingItem"));
        on("/pro/scene/nightlight/get", r -> {
            Map<String, Object> l = match(tab(r.uid, "nightlight"), "deviceId", r.need("deviceId"));
            return map("nightLight", l != null ? l : save(r, "nightlight", "seqId", true, "deviceId"));
        });
        on("/pro/scene/nightlight/update", r -> save(r, "nightlight", "seqId", true, "deviceId"));
        on("/pro/device/aromaOpenSetting", r -> filter(tab(r.uid, "aroma"), r, "deviceId"));
        on("/pro/device/aromaOpenSetting/insert", r -> save(r, "aroma", "seqId", true));
        on("/pro/device/aromaOpenSetting/update", r -> save(r, "aroma", "seqId", true, "deviceId", "seqId"));
        on("/pro/device/aromaOpenSetting/del", r -> del(r, "aroma", "seqId"));
        // scenes, alarms and timers
        on("/pro/scene/info", r -> tab(r.uid, "scenes"));
        on("/pro/scene/update", this::sceneUpdate);
        on("/pro/other/multi", r -> map("scenes", tab(r.uid, "scenes"), "clocks", tab(r.uid, "clocks"),
                "configs", tab(r.uid, "sceneconfig"), "remind", one(r.uid, "remind")));
        on("/pro/scene/clock/add", r -> save(r, "clocks", "seqid", true));
        on("/pro/scene/clock/update", r -> save(r, "clocks", "seqid", false, "seqid"));
        on("/pro/scene/clock/del", r -> del(r, "clocks", "seqid"));
        on("/pro/scene/clock/get", r -> filter(tab(r.uid, "clocks"), r, "sceneId", "deviceType", "deviceId"));
        on("/pro/scene/config/info", r -> map("config", match(tab(r.uid, "sceneconfig"), r, "sceneId", "deviceId")));
        on("/pro/scene/device/config", r -> filter(tab(r.uid, "sceneconfig"), r, "sceneId", "deviceId"));
        for (String kind : new String[]{"reston", "milky", "nox", "aroma", "mobile"})
            on("/pro/scene/config/" + kind, r -> save(r, "sceneconfig", "seqid", true, "sceneId", "deviceId"));
        on("/pro/account/sleep/remind", r -> map("remind", one(r.uid, "remind")));
        on("/pro/account/sleep/remind/replace", r -> replace(r, "remind"));
        on("/pro/account/sleep/timing/se/replace", r -> replace(r, "timing"));
        on("/pro/account/sleep/aiding/replace", r -> replace(r, "aiding"));
        on("/pro/account/sleep/clock/repalce", r -> save(r, "smartclock", "seqid", true, "seqid"));
        on("/pro/account/sleep/clock/del", r -> del(r, "smartclock", "seqid"));
        // history
        on("/pro/data/history/upload", this::uploadHistory);
        on("/pro/data/history", this::history);
        on("/pro/data/history/count", r -> map("count", records(r, readable(r)).size()));
        on("/pro/data/history/lastReport", r -> {
            List<Map<String, Object>> h = sorted(r.uid);
            if (h.isEmpty()) return null;
            Map<?, ?> s = (Map<?, ?>) h.get(h.size() - 1).get("summary");
            return map("startTime", s.get("startTime"), "recordCount", s.get("recordCount"), "timeStep", s.get("timeStep"), "userId", r.uid);
        });
        on("/pro/data/history/demo", r -> map("recordCount", list("demo").size(), "totalPages", list("demo").isEmpty() ? 0 : 1, "recordList", list("demo")));
        on("/pro/flow/configFlowApp/newGet", this::flow);
        on("/pro/data/dataShare/add", r -> save(r, "shares", "seqid", true));
        on("/pro/data/remark/upload", r -> save(r, "remarks", "seqid", true, "startTime"));
        on("/pro/data/remark", r -> tab(r.uid, "remarks"));
        // content: texts, catalogue, versions, music
        pub("/pro/version/update/v2", this::checkUpdate);
        pub("/pro/other/description", r -> map("version", content.get("descVersion"), "descriptions", list("descriptions")));
        pub("/pro/other/description/copyinfo", r -> map("version", content.get("copyVersion"), "copyinfo", content.get("copyinfo")));
        pub("/pro/account/channel/ad", r -> map("channelAds", list("channelAds")));
        pub("/pro/other/banner", r -> list("banners"));
        pub("/pro/device/devicelist", r -> list("catalog"));
        pub("/pro/brand/getBrand", r -> {
            List<Object> out = new ArrayList<>();
            for (Object b : list("brands")) {
                List<?> c = (List<?>) ((Map<?, ?>) b).get("countries");
                if (c == null || c.isEmpty() || c.contains(r.s("country"))) out.add(b);
            }
            return out;
        });
        pub("/pro/brand/getCategoryDeviceList", r -> {
            List<Object> out = new ArrayList<>();
            for (Object o : list("catalog")) {
                Map<String, Object> c = new LinkedHashMap<>(cast(o));
                List<Object> devs = new ArrayList<>();
                for (Object d : (List<?>) c.get("deviceList")) if (r.s("brandId").equals(str(((Map<?, ?>) d).get("brandId")))) devs.add(d);
                c.put("deviceList", devs);
                if (!devs.isEmpty()) out.add(c);
            }
            return out;
        });
        pub("/pro/config/music", r -> {
            Map<String, Object> m = new LinkedHashMap<>(cast(content.get("music")));
            if (r.i("musicVersion", 0) >= ((Number) m.get("musicVersion")).intValue()) {
                m.put("allMusicClock", new ArrayList<>());
                m.put("allMusicSleep", new ArrayList<>());
            }
            return m;
        });
        pub("/pro/commodity/commodityList", r -> filterContent("commodities", r, "deviceType", "type"));
        for (String a : new String[]{"albumsPtoB", "albums", "albums2"}) pub("/appvendor-discovery/musicAlbum/" + a, this::albums);
        on("/appvendor-discovery/musicAlbum/updateSelectedAlbum", r -> replace(r, "album"));
    }

    // ---------------------------------------------------------------- accounts

    private Object register(Req r) {
        sign(r, r.need("username"));
        String a = acct(r.s("username"));
        if (account(a) != null) throw new Fail(2009, "account already registered");
        boolean email = a.contains("@");
        if (!email || !r.s("code").isEmpty()) checkCode(r, true);
        Map<String, Object> u = newUser(r.s("nickname").isEmpty() ? (email ? a.substring(0, a.indexOf('@')) : "user" + a.substring(Math.max(0, a.length() - 4))) : r.s("nickname"));
        u.put(email ? "email" : "mobile", a);
        u.put(email ? "emailStatus" : "mobileStatus", r.s("code").isEmpty() ? 0 : 1);
        u.put("password", r.need("password"));
        startSession(r, (Integer) u.get("userId"));
        return loginData(r, u, true);
    }

    private Object login(Req r) {
        sign(r, r.need("username"));
        Map<String, Object> u = account(r.s("username"));
        if (u == null) throw new Fail(2003, "account does not exist");
        if ("".equals(u.get("password")) || !r.s("password").equals(u.get("password"))) throw new Fail(2017, "wrong password");
        startSession(r, (Integer) u.get("userId"));
        return loginData(r, u, false);
    }

    private Object thirdLogin(Req r) {
        sign(r, r.need("uid"));
        Map<String, Object> u = platformOwner(r.s("uid"), r.need("thirdPlatform"));
        boolean first = u == null;
        if (first) {
            u = newUser(r.s("nickname").isEmpty() ? "user" : r.s("nickname"));
            addPlatform((Integer) u.get("userId"), r);
        }
        startSession(r, (Integer) u.get("userId"));
        return loginData(r, u, first);
    }

    private Map<String, Object> newUser(String nickname) {
        int uid = nextUid++;
        Map<String, Object> u = map("userId", uid, "email", "", "emailStatus", 0, "mobile", "", "mobileStatus", 0,
                "nickname", nickname, "gender", 0, "height", 0, "weight", 0, "birthday", "", "avatar", "", "brandId", 0,
                "createTime", now(), "password", "");
        u.put("ext", map("temperatureType", 1, "heightType", 0, "weightType", 0, "targetOfSleep", 480));
        users.put(uid, u);
        // every account starts with the sleep scene (100), its devices being the phone (type -1, id = user id)
        String me = String.valueOf(uid);
        tab(uid, "scenes").add(map("sceneId", 100, "userId", uid, "monitorDeviceId", me, "monitorDeviceType", -1,
                "sleepAidDeviceId", me, "sleepAidDeviceType", -1, "alarmDeviceId", me, "alarmDeviceType", -1));
        return u;
    }

    private Map<String, Object> loginData(Req r, Map<String, Object> u, boolean first) {
        int uid = (Integer) u.get("userId");
        Map<String, Object> sys = new LinkedHashMap<>(cast(content.get("system")));
        sys.put("describe", content.get("descVersion"));
        sys.put("deviceListVersion", content.get("catalogVersion"));
        Set<String> types = new HashSet<>();
        for (Map<String, Object> d : tab(uid, "devices")) types.add(str(d.get("deviceType")));
        int unread = 0, newest = r.i("newestMsgId", 0), requests = 0;
        for (Map<String, Object> m : tab(uid, "messages")) if (((Number) m.get("id")).intValue() > newest) unread++;
        for (Map<String, Object> q : tab(0, "requests")) if (q.get("toUserId").equals(uid) && q.get("status").equals(0)) requests++;
        return map("user", view(u, null), "userExt", ext(u), "system", sys, "serverInfo", map("api", "http://" + r.host),
                "deviceVersions", versions(types), "friends", friends(uid).get("friends"), "members", new ArrayList<>(),
                "thirdPlatform", tab(uid, "platforms"), "unReadMessage", unread, "unReadFriendRequest", requests,
                "firstLogin", first, "fistLogin2", false, "userBind", map("brandId", u.get("brandId")));
    }

    private void startSession(Req r, int uid) {
        // a sid the client already holds is kept (NetUtils takes Set-Cookie only while it has none)
        String sid = r.cookies.getOrDefault("sid", token()), rem = token();
        sessions.put("sid:" + sid, uid);
        sessions.put("rem:" + rem, uid);
        r.setCookies.add("sid=" + sid + "; Path=/; HttpOnly");
        r.setCookies.add("remember=" + rem + "; Path=/; Max-Age=2592000");
    }

    private Integer session(Req r) {
        String sid = r.cookies.get("sid"), rem = r.cookies.get("remember");
        Integer uid = sid == null ? null : sessions.get("sid:" + sid);
        if (uid == null && sid != null && rem != null && (uid = sessions.get("rem:" + rem)) != null) sessions.put("sid:" + sid, uid);
        return uid != null && users.containsKey(uid) ? uid : null;
    }

    static String acct(String username) {
        String a = username.trim();
        if (a.startsWith("+86")) a = a.substring(3).trim();
        return a.contains("@") ? a.toLowerCase(Locale.ROOT) : a;
    }

    private Map<String, Object> account(String username) {
        String a = acct(username);
        for (Map<String, Object> u : users.values()) if (!a.isEmpty() && (a.equals(u.get("email")) || a.equals(u.get("mobile")))) return u;
        return null;
    }

    private Map<String, Object> me(Req r) { return users.get(r.uid); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> ext(Map<String, Object> u) { return (Map<String, Object>) u.get("ext"); }

    private Map<String, Object> view(Map<String, Object> u, String remark) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : new String[]{"userId", "email", "emailStatus", "mobile", "mobileStatus", "nickname", "gender", "height", "weight", "birthday", "avatar"})
            v.put(k, u.get(k));
        if (remark != null) v.put("remarkName", remark);
        return v;
    }

    private Map<String, Object> platformOwner(String uid, String platform) {
        for (Map<String, Object> u : users.values())
            for (Map<String, Object> p : tab((Integer) u.get("userId"), "platforms"))
                if (uid.equals(p.get("uid")) && platform.equals(str(p.get("platform")))) return u;
        return null;
    }

    private void addPlatform(int uid, Req r) {
        tab(uid, "platforms").add(map("account", r.s("nickname"), "createTime", now(), "nickname", r.s("nickname"),
                "otherInfo", r.s("otherInfo"), "platform", Long.valueOf(r.s("thirdPlatform").trim()), "uid", r.s("uid"), "userId", uid));
    }

    private Object avatar(Req r) {
        // multipart/form-data from NetUtils.uploadFile: the bytes of the part named "file"
        String b = new String(r.body, StandardCharsets.ISO_8859_1);
        int f = b.indexOf("name=\"file\""), s = b.indexOf("\r\n\r\n", f) + 4, e = b.indexOf("\r\n--", s);
        if (f < 0 || e < s) throw new Fail(2005, "missing parameter file");
        String path = "/res/avatar-" + r.uid + "-" + (++seq) + ".jpg";
        blobs.put(path, Arrays.copyOfRange(r.body, s, e));
        me(r).put("avatar", path);
        return map("avatar", path);
    }

    // ---------------------------------------------------------------- verification codes and signatures

    private Object sendCode(Req r, String purpose) {
        String a = acct(r.need("username"));
        String[] old = codes.get(a);
        if (old != null && System.currentTimeMillis() - Long.parseLong(old[1]) < 60_000)
            throw new Fail(2014, "A verification code was sent less than a minute ago");
        String code = String.format("%04d", rnd.nextInt(10000));
        codes.put(a, new String[]{code, String.valueOf(System.currentTimeMillis())});
        // The code is only printed to this process's console instead of being delivered by text
        // message or mail, so in a run it has to be read from the console output. It is a random
        // four-digit number with leading zeros kept: for example, a draw of 42 prints as 0042.
        // checkCode accepts it for ten minutes. sendCode refuses a new code for the same account
        // for one minute after the last one.
        System.out.println((a.contains("@") ? "[mail to " : "[SMS to +86 ") + a + "] Your " + purpose + " verification code is " + code + " (valid 10 minutes)");
        return null;
    }

    private void checkCode(Req r, boolean consume) {
        String a = acct(r.need("username"));
        String[] c = codes.get(a);
        if (c == null || !c[0].equals(r.s("code").trim()) || System.currentTimeMillis() - Long.parseLong(c[1]) > 600_000)
            throw new Fail(2004, "wrong or expired verification code");
        if (consume) codes.remove(a);
    }

    /** S-QJXIQ = md5(KEY + x + ts + KEY), ts = base64-decoded S-MNJZI (NetUtils.addHeaderForVerficationUrl). */
    private void sign(Req r, String x) {
        String ts = unbase64(r.hdr("S-MNJZI"));
        if (ts.isEmpty() || !md5(SIGN_KEY + x + ts + SIGN_KEY).equals(r.hdr("S-QJXIQ"))) throw new Fail(2002, "request signature check failed");
    }

    private void signServerCode(Req r) {
        String code = unbase64(r.hdr("S-CTXOQ"));
        if (!serverCodes.remove(code)) throw new Fail(2002, "request signature check failed");
        sign(r, code);
    }

    // ---------------------------------------------------------------- friends

    private Map<String, Object> friends(int uid) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : tab(uid, "friends")) {
            Map<String, Object> u = users.get((Integer) f.get("userId"));
            if (u != null) out.add(view(u, str(f.get("remarkName"))));
        }
        return map("friends", out);
    }

    private int friendId(Req r) {
        String v = r.s("friendUserId").isEmpty() ? r.need("userId") : r.s("friendUserId");
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new Fail(2005, "bad friendUserId"); }
    }

    private void unfriend(int a, int b) { tab(a, "friends").removeIf(f -> f.get("userId").equals(b)); }

    private Object friendRequest(Req r) {
        Map<String, Object> t = account(r.need("username")), u = me(r);
        if (t == null) throw new Fail(2003, "account does not exist");
        int to = (Integer) t.get("userId");
        if (to == r.uid) throw new Fail(2011, "you cannot add yourself");
        if (match(tab(r.uid, "friends"), "userId", String.valueOf(to)) == null) {
            tab(0, "requests").removeIf(q -> q.get("fromUserId").equals(r.uid) && q.get("toUserId").equals(to));
            tab(0, "requests").add(map("seqid", ++seq, "fromUserId", r.uid, "toUserId", to, "status", 0, "createTime", now()));
            message(to, u.get("nickname") + " asked to be your friend");
        }
        return friends(r.uid);
    }

    private Object answerRequest(Req r, int status) {
        Map<String, Object> q = null;
        for (Map<String, Object> x : tab(0, "requests"))
            if (x.get("toUserId").equals(r.uid) && x.get("status").equals(0)
                    && (str(x.get("seqid")).equals(r.s("seqid")) || str(x.get("fromUserId")).equals(r.s("friendUserId")) || str(x.get("fromUserId")).equals(r.s("userId"))))
                q = x;
        if (q == null) throw new Fail(2006, "no such friend request");
        q.put("status", status);
        int from = (Integer) q.get("fromUserId");
        if (status == 1) {
            tab(r.uid, "friends").add(map("userId", from, "remarkName", ""));
            if (match(tab(from, "friends"), "userId", String.valueOf(r.uid)) == null) tab(from, "friends").add(map("userId", r.uid, "remarkName", ""));
            message(from, me(r).get("nickname") + " accepted your friend request");
        }
        return friends(r.uid);
    }

    private void message(int to, String text) {
        tab(to, "messages").add(map("id", (int) ++seq, "type", 1, "contentStatus", 2, "content", "", "description", text, "pic", "", "createTime", now()));
    }

    // ---------------------------------------------------------------- devices and scenes

    private Object bindDevice(Req r) {
        String id = r.need("deviceId");
        for (Integer other : users.keySet())
            if (match(tab(other, "devices"), "deviceId", id) != null) {
                if (!other.equals(r.uid)) throw new Fail(2016, "device is bound to another account");
                match(tab(other, "devices"), "deviceId", id).putAll(r.p);
                throw new Fail(2015, "device already bound to this account");
            }
        save(r, "devices", "seqid", true, "deviceId");
        for (String d : DEFAULT_SETTINGS) {
            String[] f = d.split("\\|");
            if (Arrays.asList(f[0].split(",")).contains(r.s("deviceType").trim()))
                tab(r.uid, "settings").add(map("seqid", ++seq, "userId", r.uid, "deviceId", id, "deviceType", r.s("deviceType"), "settingItem", f[1], "settingValue", f[2]));
        }
        return map("deviceVersions", versions(Collections.singleton(r.s("deviceType").trim())));
    }

    private Object settings(Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> colors = new ArrayList<>();
        for (Map<String, Object> s : filter(tab(r.uid, "settings"), r, "deviceId")) {
            String item = str(s.get("settingItem"));
            if (item.matches("r\\d+")) colors.add(s);
            else out.put(item, s);
        }
        if (!colors.isEmpty()) out.put("color", colors);
        return out.isEmpty() ? null : out;
    }

    @SuppressWarnings("unchecked")
    private Object sceneUpdate(Req r) {
        Object o;
        try { o = Json.parse(r.need("scene")); } catch (IllegalArgumentException | IndexOutOfBoundsException e) { throw new Fail(2005, "scene is not JSON"); }
        if (!(o instanceof Map) || ((Map<String, Object>) o).get("sceneId") == null) throw new Fail(2005, "missing parameter sceneId");
        Map<String, Object> s = (Map<String, Object>) o;
        s.put("userId", r.uid);
        List<Map<String, Object>> rows = tab(r.uid, "scenes");
        rows.removeIf(x -> str(x.get("sceneId")).equals(str(s.get("sceneId"))));
        rows.add(s);
        return s;
    }

    // ---------------------------------------------------------------- history

    @SuppressWarnings("unchecked")
    private Object uploadHistory(Req r) {
        Object o;
        try { o = Json.parse(r.need("historyList")); } catch (IllegalArgumentException | IndexOutOfBoundsException e) { throw new Fail(2005, "historyList is not JSON"); }
        if (!(o instanceof List)) throw new Fail(2005, "historyList is not a list");
        List<Map<String, Object>> rows = tab(r.uid, "history");
        for (Object e : (List<Object>) o) {
            Map<String, Object> rec = (Map<String, Object>) e;
            if (!(rec.get("summary") instanceof Map)) throw new Fail(2005, "record without summary");
            String start = str(((Map<?, ?>) rec.get("summary")).get("startTime"));
            rows.removeIf(x -> str(((Map<?, ?>) x.get("summary")).get("startTime")).equals(start));
            if (!(rec.get("analysis") instanceof Map) && rec.get("detail") instanceof Map) rec.put("analysis", analyze(rec, r.uid));
            // HistoryDataServer reads a page only when every analysis has both motion arrays (it turns them into strings)
            if (rec.get("analysis") instanceof Map) for (String k : new String[]{"motionDensityArray", "motionIntensityArray"}) ((Map<String, Object>) rec.get("analysis")).putIfAbsent(k, new ArrayList<>());
            rows.add(rec);
        }
        return map("count", ((List<?>) o).size());
    }

    /** The analysis of a monitor record uploaded without one: the app's sleep algorithm on the detail's per-minute arrays, mapped as ClientAnalyzeData maps it. */
    private Map<String, Object> analyze(Map<String, Object> rec, int uid) {
        Map<?, ?> s = (Map<?, ?>) rec.get("summary"), d = (Map<?, ?>) rec.get("detail");
        byte[] breath = bytes(d.get("breathRate")), heart = bytes(d.get("heartRate"));
        int n = Math.min(breath.length, heart.length), start = (int) num(s.get("startTime")), source = (int) num(s.get("source"));
        if (n == 0) return null;
        RestonAlgorithmOut o = AlgorithmUtils.reston(start, (int) num(s.get("timezone")), (byte) num(users.get(uid).get("gender")), (byte) 60, n,
                breath, heart, Arrays.copyOf(bytes(d.get("status")), n), Arrays.copyOf(bytes(d.get("statusValue")), n), (byte) source);
        List<Object> stages = new ArrayList<>(), curve = new ArrayList<>(), events = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            stages.add(o.SleepStages[i]);
            curve.add(o.SleepCycle_plot[i]);
            events.add(o.SleepFlag_array[i]);
        }
        return map("startTime", start, "analyVersion", o.major + "." + o.minor + "." + o.minor_2, "scale", o.sleepScore, "duration", o.mdSleepAllTime,
                "asleepTime", o.MdFallasleepTime, "mdWakeUpTime", o.MdWakeUpTime, "deepSleepDuration", o.MdDeepAllTime, "lightSleepDuration", o.MdLightAllTime,
                "remSleepDuration", o.MdRemAllTime, "wake", o.MdWakeAllTime, "wakeTimes", o.MdWakeAllTimes, "mdDeepSleepPerc", o.MdDeepSleepPerc,
                "mdLightSleepPerc", o.MdLightSleepPerc, "mdRemSleepPerc", o.MdRemSleepPerc, "mdWakeSleepPerc", o.MdWakeSleepPerc,
                "avgBreathRate", o.MdAverBreathRate, "maxBreathRate", o.MdBreathRateMax, "minBreathRate", o.MdBreathRateMin,
                "avgHeartRate", o.MdAverHeartRate, "maxHeartRate", o.MdHeartRateMax, "minHeartRate", o.MdHeartRateMin,
                "apneaCount", o.MdBreathStopCnt, "apneaDuration", o.MdBreathStopAllTime, "heartbeatPauseCount", o.MdHeartStopCnt,
                "heartbeatPauseDuration", o.MdHeartStopAllTime, "bradycardiaDuration", o.MdHeartRateLowAllTime, "tachycardiaDuration", o.MdHeartRateHigthAllTime,
                "bradypneaDuration", o.MdBreathRateLowAllTime, "tachypneaDuration", o.MdBreathRateHigthAllTime, "bodyMoveCount", o.MdBodyMoveCnt,
                "turningOverCount", o.MdTurnOverCnt, "outOfBedCount", o.MdLeaveBedCnt, "outOfBedDuration", o.MdLeaveBedAllTime,
                "sleepState", stages, "sleepCurveArray", source == 3 ? null : curve, "sleepEventArray", events, "motionIntensityArray", d.get("statusValue"));
    }

    private static byte[] bytes(Object list) {
        List<?> l = list instanceof List ? (List<?>) list : new ArrayList<>();
        byte[] b = new byte[l.size()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) num(l.get(i));
        return b;
    }

    /** The user whose history is asked for: oneself or a friend. */
    private int readable(Req r) {
        int u = r.i("userId", r.uid);
        if (u != r.uid && match(tab(r.uid, "friends"), "userId", String.valueOf(u)) == null) throw new Fail(2011, "not allowed to read this user's data");
        return u;
    }

    private List<Map<String, Object>> sorted(int uid) {
        List<Map<String, Object>> l = new ArrayList<>(tab(uid, "history"));
        l.sort(Comparator.comparingLong(m -> startOf(m)));
        return l;
    }

    private static long startOf(Map<String, Object> rec) { return num(((Map<?, ?>) rec.get("summary")).get("startTime")); }

    private List<Map<String, Object>> records(Req r, int uid) {
        long from = r.i("startTime", 0), to = r.s("endTime").isEmpty() ? Long.MAX_VALUE : r.i("endTime", Integer.MAX_VALUE);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : sorted(uid)) if (startOf(m) >= from && startOf(m) <= to) out.add(m);
        return out;
    }

    private Object history(Req r) {
        List<Map<String, Object>> all = records(r, readable(r));
        if (r.i("order", 1) != 1) Collections.reverse(all);
        int page = Math.max(1, r.i("page", 1)), from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return map("recordCount", all.size(), "totalPages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE,
                "recordList", all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** Report cards of a user: 1 the last night, 2 this week per day, 3 this month per day. */
    private Object flow(Req r) {
        int uid = readable(r);
        List<Map<String, Object>> h = sorted(uid);
        List<Object> out = new ArrayList<>();
        if (h.isEmpty()) return out;
        Map<String, Object> last = h.get(h.size() - 1);
        Map<?, ?> a = last.get("analysis") instanceof Map ? (Map<?, ?>) last.get("analysis") : new HashMap<>();
        long st = startOf(last);
        out.add(map("type", 1, "data", map("duration", a.get("duration"), "scale", a.get("scale"), "asleepTime", a.get("asleepTime"),
                "startTime", st, "createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(st * 1000)))));
        LocalDate today = LocalDate.now();
        Map<LocalDate, Map<String, Object>> days = new TreeMap<>();
        for (Map<String, Object> m : h) {
            Map<?, ?> s = (Map<?, ?>) m.get("summary");
            double tz = s.get("timezone") instanceof Number ? ((Number) s.get("timezone")).doubleValue() : 0;
            LocalDate d = Instant.ofEpochSecond(startOf(m) + (long) (Math.abs(tz) < 100 ? tz * 3600 : tz)).atOffset(ZoneOffset.UTC).toLocalDate();
            Map<String, Object> day = days.computeIfAbsent(d, k -> map("weekDay", String.valueOf(k.getDayOfWeek().getValue()),
                    "month", String.valueOf(k.getMonthValue()), "day", String.valueOf(k.getDayOfMonth()), "date", k.toString(), "recordCount", 0, "scale", 0));
            day.put("recordCount", (Integer) day.get("recordCount") + 1);
            if (m.get("analysis") instanceof Map && ((Map<?, ?>) m.get("analysis")).get("scale") != null) day.put("scale", ((Map<?, ?>) m.get("analysis")).get("scale"));
        }
        List<Object> week = new ArrayList<>(), month = new ArrayList<>();
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        for (Map.Entry<LocalDate, Map<String, Object>> e : days.entrySet()) {
            if (!e.getKey().isBefore(monday) && !e.getKey().isAfter(monday.plusDays(6))) week.add(e.getValue());
            if (e.getKey().getYear() == today.getYear() && e.getKey().getMonth() == today.getMonth()) month.add(e.getValue());
        }
        out.add(map("type", 2, "data", week));
        out.add(map("type", 3, "data", month));
        return out;
    }

    // ---------------------------------------------------------------- content

    private Object checkUpdate(Req r) {
        Map<?, ?> newest = null;
        for (Object o : list("appVersions")) {
            Map<?, ?> v = (Map<?, ?>) o;
            if (str(v.get("platform")).equals(r.s("platform")) && (newest == null || num(v.get("appVerCode")) > num(newest.get("appVerCode")))) newest = v;
        }
        int cur = r.i("appVer", 0), type = 0;
        if (newest != null && num(newest.get("appVerCode")) > cur) type = cur < num(newest.get("forcedVerCode")) ? 2 : 1;
        return map("newestApp", newest, "upgradeType", type, "deviceVersions", list("deviceVersions"));
    }

    private List<Object> versions(Set<String> types) {
        List<Object> out = new ArrayList<>();
        for (Object v : list("deviceVersions")) if (types.contains(str(((Map<?, ?>) v).get("devType")))) out.add(v);
        return out;
    }

    private Object albums(Req r) {
        List<Object> all = new ArrayList<>();
        Map<String, Object> sel = r.uid == null ? null : one(r.uid, "album");
        for (Object o : filterContent("albums", r, "deviceType")) {
            Map<String, Object> a = new LinkedHashMap<>(cast(o));
            if (sel != null) a.put("selectedAlbumStatus", str(a.get("albumId")).equals(str(sel.get("albumId"))) ? 1 : 0);
            all.add(a);
        }
        int from = Math.min(all.size(), Math.max(0, r.i("startNum", 0))), to = Math.min(all.size(), Math.max(from, r.i("endNum", all.size() - 1) + 1));
        return map("recordCount", all.size(), "recordList", new ArrayList<>(all.subList(from, to)));
    }

    /** Content rows whose given fields (a value, or a list of values) admit the request's value. */
    private List<Object> filterContent(String key, Req r, String... fields) {
        List<Object> out = new ArrayList<>();
        next:
        for (Object o : list(key)) {
            for (String f : fields) {
                Object v = ((Map<?, ?>) o).get(f.equals("deviceType") && ((Map<?, ?>) o).containsKey("deviceTypes") ? "deviceTypes" : f);
                String want = r.s(f).trim();
                if (v == null || want.isEmpty()) continue;
                if (v instanceof List ? !((List<?>) v).stream().map(CloudServer::str).toList().contains(want) : !str(v).equals(want)) continue next;
            }
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- generic store

    List<Map<String, Object>> tab(int uid, String kind) { return tables.computeIfAbsent(uid + "/" + kind, k -> new ArrayList<>()); }

    private List<Map<String, Object>> rows(Req r, String kind) { return kind.contains("/") ? tables.computeIfAbsent(kind, k -> new ArrayList<>()) : tab(r.uid, kind); }

    @SuppressWarnings("unchecked")
    private List<Object> list(String key) { return (List<Object>) content.getOrDefault(key, new ArrayList<>()); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) { return (Map<String, Object>) o; }

    private static Map<String, Object> match(List<Map<String, Object>> rows, String k, String v) {
        for (Map<String, Object> m : rows) if (str(m.get(k)).equals(v.trim())) return m;
        return null;
    }

    /** The first row whose fields equal all the given request parameters (null if one is absent). */
    private static Map<String, Object> match(List<Map<String, Object>> rows, Req r, String... keys) {
        for (String k : keys) if (r.s(k).isEmpty()) return null;
        for (Map<String, Object> m : rows) {
            boolean ok = true;
            for (String k : keys) ok &= str(m.get(k)).equals(r.s(k).trim());
            if (ok) return m;
        }
        return null;
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> rows, Req r, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : rows) {
            boolean ok = true;
            for (String k : keys) ok &= r.s(k).isEmpty() || str(m.get(k)).equals(r.s(k).trim());
            if (ok) out.add(m);
        }
        return out;
    }

    /** Updates the row matching the key parameters with the request's fields, or adds one with a new (or the given) id. */
    private Map<String, Object> save(Req r, String kind, String idKey, boolean create, String... keys) {
        List<Map<String, Object>> rows = rows(r, kind);
        Map<String, Object> row = keys.length == 0 ? null : match(rows, r, keys);
        if (row == null) {
            if (!create) throw new Fail(2006, "no such " + idKey + " " + r.s(idKey));
            row = new LinkedHashMap<>();
            row.put(idKey, r.s(idKey).trim().matches("[1-9]\\d{0,8}") ? Long.parseLong(r.s(idKey).trim()) : ++seq);
            row.put("userId", r.uid);
            rows.add(row);
        }
        for (Map.Entry<String, String> e : r.p.entrySet()) if (!e.getKey().equals(idKey)) row.put(e.getKey(), e.getValue());
        row.put("updateDate", now());
        row.put("updateTimestamp", System.currentTimeMillis() / 1000);
        return row;
    }

    private Object del(Req r, String kind, String idKey) {
        String id = r.need(idKey).trim();
        if (!rows(r, kind).removeIf(m -> str(m.get(idKey)).equals(id))) throw new Fail(2006, "no such " + idKey + " " + id);
        return null;
    }

    /** A per-user single record (remind, timing, aiding, album): replaced as a whole. */
    private Map<String, Object> replace(Req r, String kind) {
        tab(r.uid, kind).clear();
        return save(r, kind, "seqid", true);
    }

    private Map<String, Object> one(int uid, String kind) { return tab(uid, kind).isEmpty() ? null : tab(uid, kind).get(0); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        try {
            Req r = new Req();
            r.x = x;
            r.path = x.getRequestURI().getRawPath();
            r.host = x.getRequestHeaders().getFirst("Host");
            r.body = x.getRequestBody().readAllBytes();
            form(x.getRequestURI().getRawQuery(), r.p);
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) form(new String(r.body, StandardCharsets.UTF_8), r.p);
            for (String c : r.hdr("Cookie").split(";")) if (c.contains("=")) r.cookies.put(c.substring(0, c.indexOf('=')).trim(), c.substring(c.indexOf('=') + 1).trim());
            if (r.path.startsWith("/res/")) { blob(x, r.path); return; }
            Handler h = routes.get(r.path);
            if (h == null) { send(x, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8)); return; }
            Map<String, Object> env = new LinkedHashMap<>();
            synchronized (this) {
                r.uid = session(r);
                try {
                    if (!open.contains(r.path) && r.uid == null) throw new Fail(2001, "session invalid, please log in again");
                    Object data = h.run(r);
                    env.put("status", 0);
                    env.put("msg", "");
                    env.put("data", data);
                } catch (Fail f) {
                    env.put("status", f.status);
                    env.put("msg", f.getMessage());
                }
                for (String c : r.setCookies) x.getResponseHeaders().add("Set-Cookie", c);
                send(x, 200, "application/json; charset=utf-8", Json.write(env, "http://" + r.host).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized void blob(HttpExchange x, String path) throws IOException {
        if (path.equals("/res/icon.png") && !blobs.containsKey(path)) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 96; y++) for (int i = 0; i < 96; i++) img.setRGB(i, y, (i - 48) * (i - 48) + (y - 48) * (y - 48) < 1600 ? 0x4a90e2 : 0xffffff);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            blobs.put(path, bos.toByteArray());
        }
        byte[] b = blobs.get(path);
        if (b == null) send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(x, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) into.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String str(Object o) { return o == null ? "" : o instanceof Double && (Double) o % 1 == 0 ? String.valueOf(((Double) o).longValue()) : o.toString().trim(); }

    private static long num(Object o) { try { return Long.parseLong(str(o)); } catch (NumberFormatException e) { return 0; } }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private String token() { return UUID.randomUUID().toString().replace("-", ""); }

    private static String unbase64(String s) {
        try { return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return ""; }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
