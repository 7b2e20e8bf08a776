/*
 * 苹果农场游戏服务器的替身 (stand-in): 全部数据在内存中, 只供本机运行和测试客户端使用.
 * A stand-in for the game's server, in memory, for runs and tests on this machine:
 * HTTP endpoints of notes/server-api.md (JDK httpserver, org.json) plus the line-based push socket.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServer {
    static final String IMAGES = "http://203.0.113.10/applefarm/Public/goods/";
    static final int PAGE = 10;          // 好友列表和交易市场每页条数
    static final int MAX_PLACES = 12;
    static final double PLACE_PRICE = 100;
    // 物品 id, 名称, 单价, 描述 (官方商店按这个顺序, 商店条目 id = 下标 + 1)
    static final String[][] GOODS = {
            {"2", "苹果种子", "1", "种在空地上, 会长成苹果树"},
            {"3", "小狗", "100", "看家护院的小狗"},
            {"1", "苹果", "2", "自家果园的苹果"},
            {"4", "狗粮", "5", "喂狗, 饥饿度 +10"},
            {"5", "化肥", "10", "治理土地灾害"},
            {"6", "改名卡", "20", "修改昵称"},
            {"7", "喇叭", "10", "向所有玩家喊话"}};
    static final int APPLE = 1, SEED = 2, DOG_FOOD = 4, FERTILISER = 5, HORN = 7;
    /** 客户端背包认得的几样 (种子不算背包里的东西, 只在商店和种植时用到) */
    static final List<Integer> PACK_KINDS = Arrays.asList(APPLE, DOG_FOOD, FERTILISER, 6, HORN);

    static class User {
        String id, username, psw, nickname, sex = "0", headimg = "", farmName, share = "", pid = "0";
        String createTime, lastTime, ip;
        double cash = 1000;
        final TreeMap<Integer, int[]> pack = new TreeMap<>();   // things_id -> {行 id, 数量}
        final List<Place> places = new ArrayList<>();
        final Set<String> friends = new LinkedHashSet<>();
        int petId, hunger = 50;
        String petName = "旺财";
    }

    static class Place {
        int id, num;
        String farm, status = "0", growth = "0", getStatus = "0", plantTime = "0", lastGet = "0";
        int getNum;
        final Set<String> thieves = new HashSet<>();   // 本次结果后已偷过的人
    }

    static class Event {            // 灾害, endTime == null 表示未结束
        int id, placeId, eventId = 4, day;
        String uid, endTime;
    }

    static class Listing {          // 交易市场上架的一批苹果
        int id, num;
        double price;
        User seller;
    }

    static class Order {            // lot != null: 购买市场上的整批
        int id, thing, num;
        double total;
        User buyer;
        Listing lot;
        boolean paid;
    }

    static class Chat {
        int id;
        String from, to, content, time;
        boolean sent;
    }

    static class Conn {             // 一条推送连接
        Socket socket;
        Writer out;
        String cid;
    }

    final Map<String, User> users = new LinkedHashMap<>();        // user id -> user
    final Map<String, String> sessions = new HashMap<>();         // PHPSESSID -> user id ("" 未登录)
    final Map<String, Set<String>> verified = new HashMap<>();    // PHPSESSID -> 已验证手机号
    final Map<String, String> codes = new HashMap<>();            // 手机号 -> 最近的验证码
    final Map<String, String> clients = new HashMap<>();          // client_id -> PHPSESSID
    final Map<String, byte[]> uploads = new HashMap<>();          // 上传的头像
    final Map<Integer, Place> placeById = new HashMap<>();
    final List<Event> events = new ArrayList<>();
    final TreeMap<Integer, Listing> market = new TreeMap<>();
    final Map<Integer, Order> orders = new HashMap<>();
    final List<Chat> chats = new ArrayList<>();
    final List<String> system = new ArrayList<>();
    final List<Conn> conns = new ArrayList<>();
    final Random rnd = new Random();
    int userSeq, placeSeq, rowSeq, petSeq, eventSeq, mjSeq, orderSeq, chatSeq, tradeSeq, day;

    HttpServer http;
    ServerSocket push;
    ExecutorService pool;

    // ---------------------------------------------------------------- 启动 / 停止

    public GameServer start(int httpPort, int pushPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        push = new ServerSocket(pushPort);
        Thread t = new Thread(this::acceptLoop, "stub-push");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int pushPort() {
        return push.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            push.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (Conn c : new ArrayList<>(conns)) close(c);
        }
    }

    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    // 测试用: 往某个用户的背包里放东西
    public synchronized void give(String username, String thingsId, int num) {
        User u = byName(username);
        if (u == null) throw new IllegalArgumentException("no user " + username);
        add(u, Integer.parseInt(thingsId), num);
    }

    public static void main(String[] args) throws IOException {
        int hp = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int pp = args.length > 1 ? Integer.parseInt(args[1]) : 8282;
        final GameServer g = new GameServer().start(hp, pp);
        long sec = Math.max(1, Long.getLong("tick.seconds", 60L));
        System.out.println("applefarm stand-in: http " + g.httpPort() + ", push " + g.pushPort()
                + ", tick every " + sec + " s");
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(g::tick, sec, sec, TimeUnit.SECONDS);
    }

    // ---------------------------------------------------------------- 时间推进

    public synchronized void tick() {
        day++;
        int died = 0, grown = 0, ripe = 0, struck = 0;
        // 1. 灾害两天未治理 → 枯死
        for (Event e : events) {
            if (e.endTime == null && day - e.day >= 2) {
                e.endTime = now();
                Place pl = placeById.get(e.placeId);
                if (pl != null && living(pl)) {
                    pl.growth = "0";
                    pl.getStatus = "0";
                    died++;
                    pushUser(pl.farm, o("type", "mes_die", "message", "你的苹果树受灾枯死了",
                            "place_id", pl.id, "isDie", 0));
                }
            }
        }
        // 2. 活着的树长一个阶段
        for (User u : users.values()) {
            for (Place pl : u.places) {
                if (!living(pl)) continue;
                if ("1".equals(pl.growth)) {
                    pl.growth = "2";
                    grown++;
                    pushUser(u.id, o("type", "mes_growp", "message", "你的苹果树开花了", "place_id", pl.id));
                } else if ("0".equals(pl.getStatus)) {
                    pl.getStatus = "1";
                    pl.thieves.clear();
                    ripe++;
                    pushUser(u.id, o("type", "mes_apple", "message", "你的苹果成熟了, 快去摘取吧", "place_id", pl.id));
                }
            }
        }
        // 3. 每三天: 每个用户 id 最小的、没有灾害的活树受灾
        if (day % 3 == 0) {
            for (User u : users.values()) {
                Place hit = null;
                for (Place pl : u.places) {
                    if (living(pl) && activeEvent(pl.id) == null && (hit == null || pl.id < hit.id)) hit = pl;
                }
                if (hit != null) {
                    Event e = new Event();
                    e.id = ++eventSeq;
                    e.uid = u.id;
                    e.placeId = hit.id;
                    e.day = day;
                    events.add(e);
                    struck++;
                    pushUser(u.id, o("type", "mes_event", "message", "你的土地受灾了, 快去施肥",
                            "place_id", hit.id, "event_id", e.eventId));
                }
            }
        }
        // 4. 系统消息
        String msg = "农场第" + day + "天: 开花" + grown + "棵, 结果" + ripe + "棵, 受灾" + struck + "块, 枯死" + died + "棵";
        system.add(msg);
        if (system.size() > 100) system.remove(0);
        for (Conn c : new ArrayList<>(conns)) {
            if (connUser(c) != null) send(c, o("type", "system", "message", msg));
        }
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            Map<String, String> p = new HashMap<>();
            form(uri.getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Object[] file = null;
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                file = multipart(body, ct, p);
            } else if (body.length > 0) {
                form(new String(body, UTF_8), p);
            }
            String low = path.toLowerCase();
            int i = low.indexOf("/applefarm/");
            String rest = i < 0 ? low.replaceFirst("^/", "") : low.substring(i + 11);
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            if (rest.startsWith("index.php/home/")) {
                String[] ma = rest.substring(15).split("/");
                String act = ma.length >= 2 ? ma[0] + "/" + ma[1] : rest;
                json(ex, api(act, p, file, ip));
            } else if (rest.equals("app/dopay")) {
                json(ex, dopay(p));
            } else if (rest.equals("home/index/team")) {
                reply(ex, 200, "text/html; charset=utf-8", team(p.get("PHPSESSID")).getBytes(UTF_8));
            } else if (rest.startsWith("public/uploads/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] img;
                synchronized (this) {
                    img = uploads.get(name);
                }
                String type = name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
                reply(ex, img == null ? 404 : 200, type, img == null ? new byte[0] : img);
            } else {
                reply(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, res(0, "服务器错误", ""));
        } finally {
            ex.close();
        }
    }

    synchronized JSONObject api(String act, Map<String, String> p, Object[] file, String ip) {
        String sid = p.getOrDefault("PHPSESSID", "");
        User me = users.get(sessions.get(sid));
        // 不需要登录的接口
        switch (act) {
            case "index/client": return client(p.get("client_id"));
            case "user/sendmes": return sendmes(p.get("mobile"));
            case "user/isverify": return isverify(sid, p.get("phonenum"), p.get("verify"));
            case "user/adduser": return addUser(p.get("username"), p.get("psw"), p.get("share"), p.get("verify"), ip);
            case "user/login": return login(sid, p.get("username"), p.get("psw"));
            case "user/getuser": return getUser(p.get("uid"), p.get("username"));
            case "system/sendsystem":
                JSONArray a = new JSONArray();
                for (String s : system) a.put(o("content", s));
                return res(1, "系统消息", a);
            case "gfgoods/getshops": return shops();
            case "mjgoods/getgoods": return getGoods(p);
            case "user/updateuser":
                if (file == null && p.containsKey("phonenum")) return resetPsw(sid, p.get("phonenum"), p.get("psw"));
                break;
            default:
        }
        if (me == null) return res(0, "请先登录", "");
        switch (act) {
            case "user/updateuser": return updateUser(me, p, file);
            case "user/addfriend": return addFriend(me, p.get("friend_id"));
            case "user/getfriend": return friends(me, p, false);
            case "user/getdownfriend": return friends(me, p, true);
            case "place/getplace": return getPlace(me, p.get("uid"));
            case "place/addplace": return addPlace(me);
            case "place/updateplace": return updatePlace(me, p);
            case "place/del_appletree": return digOut(me, p.get("place_id"));
            case "place/stealapple": return steal(me, p.get("oid"));
            case "event/getplaceevent": return getEvents(me);
            case "event/updateevent": return cure(me, p.get("place_id"));
            case "pet/getpet":
                return res(1, "", new JSONArray().put(o("id", str(me.petId), "name", me.petName,
                        "hunger_status", str(me.hunger))));
            case "pet/updatepet": return feed(me, p.get("pet_id"), p.get("num"));
            case "pack/getpack": return getPack(me, p.get("things_id"));
            case "pack/updatepack": return gift(me, p.get("to_user"), p.get("things_num"));
            case "order/addorder": return addOrder(me, p);
            case "order/updateorder": return payOrder(me, p.get("order_id"));
            case "mjgoods/goodssale": return sell(me, p);
            case "mjgoods/del_mjgoods": return unlist(me, p.get("mj_id"));
            case "horn/addhorn": return horn(me, p.get("content"));
            case "chat/getchat": return getChat(me, p.get("to_user"));
            default: return res(0, "未知接口: " + act, "");
        }
    }

    // ---------------------------------------------------------------- 用户

    JSONObject client(String cid) {
        if (empty(cid)) return res(0, "client_id 为空", "");
        String sid = token(26);
        sessions.put(sid, "");
        clients.put(cid, sid);
        return res(1, "绑定成功", sid);
    }

    JSONObject sendmes(String mobile) {
        if (empty(mobile)) return res(0, "手机号不能为空", new JSONObject());
        String code = String.format("%04d", rnd.nextInt(10000));
        codes.put(mobile, code);
        // No SMS goes out, although the reply says the code was sent. The code is only printed and
        // kept in codes, where smsCode, isverify and addUser read it.
        System.out.println("[sms] " + mobile + " 验证码 " + code);
        return res(1, "验证码已发送", new JSONObject());
    }

    JSONObject isverify(String sid, String phone, String code) {
        if (empty(phone) || empty(code) || !code.equals(codes.get(phone))) return res(0, "验证码错误", "");
        verified.computeIfAbsent(sid, k -> new HashSet<>()).add(phone);
        return res(1, "验证成功", "");
    }

    JSONObject resetPsw(String sid, String phone, String psw) {
        Set<String> ok = verified.get(sid);
        if (ok == null || !ok.contains(phone)) return res(0, "请先验证手机号", "");
        User u = byName(phone);
        if (u == null) return res(0, "用户不存在", "");
        if (empty(psw)) return res(0, "密码不能为空", "");
        u.psw = psw;
        return res(1, "密码修改成功", "");
    }

    JSONObject addUser(String name, String psw, String share, String verify, String ip) {
        if (empty(name) || empty(psw)) return res(0, "用户名或密码不能为空", "");
        if (empty(verify) || !verify.equals(codes.get(name))) return res(0, "验证码错误", "");
        if (byName(name) != null) return res(0, "用户已存在", "");
        User u = new User();
        u.id = str(++userSeq);
        u.username = name;
        u.psw = psw;
        u.nickname = "农场主" + u.id;
        u.farmName = u.nickname + "的农场";
        User inviter = empty(share) ? null : byName(share);
        if (inviter != null) {       // 邀请人不存在时不记录
            u.share = inviter.username;
            u.pid = inviter.id;
        }
        u.createTime = u.lastTime = now();
        u.ip = ip;
        u.petId = ++petSeq;
        users.put(u.id, u);
        newPlace(u);
        return res(1, "注册成功", u.id);
    }

    JSONObject login(String sid, String name, String psw) {
        if (empty(sid)) return res(0, "请先获取会话", "");
        User u = byName(name);
        if (u == null || !u.psw.equals(psw)) return res(0, "用户名或密码错误", "");
        sessions.put(sid, u.id);
        u.lastTime = now();
        return res(1, "登录成功", u.id);
    }

    JSONObject getUser(String uid, String name) {
        User u = !empty(uid) ? users.get(uid) : empty(name) ? null : byName(name);
        if (u == null) return res(0, "用户不存在", "");
        return res(1, "", new JSONArray().put(userJson(u, false)));
    }

    JSONObject updateUser(User me, Map<String, String> p, Object[] file) {
        if (file != null) {
            String clean = ((String) file[0]).replaceAll("[^A-Za-z0-9._-]", "");
            String name = me.id + "_" + (clean.isEmpty() ? "head.jpg" : clean);
            uploads.put(name, (byte[]) file[1]);
            me.headimg = name;
            return res(1, "上传成功", name);
        }
        if (p.containsKey("nickname")) {
            String nick = p.get("nickname").trim();
            if (nick.isEmpty()) return res(0, "昵称不能为空", "");
            me.nickname = nick;
            return res(1, "修改成功", "");
        }
        return res(0, "参数错误", "");
    }

    JSONObject addFriend(User me, String fid) {
        User f = users.get(fid);
        if (f == null) return res(0, "用户不存在", "");
        if (f == me) return res(0, "不能添加自己为好友", "");
        if (me.friends.contains(f.id)) return res(0, "已经是好友了", "");
        me.friends.add(f.id);
        f.friends.add(me.id);
        return res(1, "添加成功", "");
    }

    // 好友 (status 1 = 已是好友) 或 下线 (以我为邀请人注册的用户), 每页 PAGE 条
    JSONObject friends(User me, Map<String, String> p, boolean down) {
        List<User> all = new ArrayList<>();
        if (down) {
            for (User u : users.values()) {
                if (me.username.equals(u.share)) all.add(u);
            }
        } else if (empty(p.get("status")) || "1".equals(p.get("status"))) {
            for (String id : me.friends) all.add(users.get(id));
        }
        JSONArray a = new JSONArray();
        for (User u : page(all, p.get("p"))) {
            a.put(o("id", u.id, "username", u.username, "nickname", u.nickname, "sex", u.sex,
                    "headimg", u.headimg, "farm_name", u.farmName, "level", "1", "last_time", u.lastTime));
        }
        return res(1, "", a);
    }

    // 战友 (好友) 或亲友 (邀请关系)
    static boolean knows(User a, User b) {
        return a.friends.contains(b.id) || a.id.equals(b.pid) || b.id.equals(a.pid);
    }

    // ---------------------------------------------------------------- 农场

    JSONObject getPlace(User me, String uid) {
        User u = me;
        if (!empty(uid) && !uid.equals(me.id)) {
            u = users.get(uid);
            if (u == null) return res(0, "用户不存在", "");
            if (!knows(me, u)) return res(0, "不是好友", "");
        }
        JSONArray a = new JSONArray();
        for (Place pl : u.places) {
            a.put(o("id", str(pl.id), "place_num", str(pl.num), "farm_id", pl.farm, "status", pl.status,
                    "growth", pl.growth, "get_status", pl.getStatus, "get_num", str(pl.getNum),
                    "plant_time", pl.plantTime, "last_get_time", pl.lastGet));
        }
        return res(1, "", a);
    }

    JSONObject addPlace(User me) {
        if (me.places.size() >= MAX_PLACES) return res(0, "土地已全部解锁", "");
        if (me.cash < PLACE_PRICE) return res(0, "金币不足", "");
        me.cash -= PLACE_PRICE;
        return res(1, "解锁成功", str(newPlace(me).id));
    }

    JSONObject updatePlace(User me, Map<String, String> p) {
        Place pl = own(me, p.get("place_id"));
        if (pl == null) return res(0, "土地不存在", "");
        if ("1".equals(p.get("place_status"))) {
            if (!"0".equals(pl.status)) return res(0, "这块土地已经种了", "");
            if (!take(me, SEED, 1)) return res(0, "种子不足，请到商店购买", "");
            reset(pl);
            pl.status = "1";
            pl.growth = "1";
            pl.plantTime = now();
            return res(1, "种植成功", "");
        }
        if ("2".equals(p.get("gain"))) {
            if (!living(pl) || !"1".equals(pl.getStatus)) return res(0, "苹果还没有成熟", "");
            add(me, APPLE, 10);
            pl.getStatus = "0";
            pl.getNum += 10;
            pl.lastGet = now();
            return res(1, "摘取10个苹果", o("get_num", 10));
        }
        return res(0, "参数错误", "");
    }

    JSONObject digOut(User me, String placeId) {
        Place pl = own(me, placeId);
        if (pl == null) return res(0, "土地不存在", "");
        if ("0".equals(pl.status)) return res(0, "这块土地没有果树", "");
        reset(pl);
        Event e = activeEvent(pl.id);
        if (e != null) e.endTime = now();
        return res(1, "铲除成功", "");
    }

    JSONObject steal(User me, String oid) {
        User o = users.get(oid);
        if (o == null) return res(0, "用户不存在", "");
        if (o == me || !knows(me, o)) return res(0, "只能偷好友的苹果", "");
        boolean ripe = false;
        for (Place pl : o.places) {
            if (living(pl) && "1".equals(pl.getStatus)) {
                ripe = true;
                if (pl.thieves.add(me.id)) {
                    add(me, APPLE, 2);
                    return res(1, "偷到2个苹果", "");
                }
            }
        }
        return ripe ? res(2, "已经偷过了", "") : res(0, "没有成熟的苹果", "");
    }

    JSONObject getEvents(User me) {
        JSONArray a = new JSONArray();
        for (Event e : events) {
            if (e.endTime == null && e.uid.equals(me.id)) {
                a.put(o("id", str(e.id), "uid", e.uid, "place_id", str(e.placeId), "event_id", str(e.eventId),
                        "end_time", JSONObject.NULL));
            }
        }
        return a.length() == 0 ? res(0, "土地健康", "") : res(1, "", a);
    }

    JSONObject cure(User me, String placeId) {
        Place pl = own(me, placeId);
        Event e = pl == null ? null : activeEvent(pl.id);
        if (e == null) return res(0, "这块土地没有灾害", "");
        if (!take(me, FERTILISER, 1)) return res(0, "化肥数量不足", "");
        e.endTime = now();
        return res(1, "施肥成功", true);
    }

    JSONObject feed(User me, String petId, String num) {
        if (!empty(petId) && !petId.equals(str(me.petId))) return res(0, "宠物不存在", "");
        int n = empty(num) ? 1 : toInt(num);
        if (n <= 0) return res(0, "数量错误", "");
        if (!take(me, DOG_FOOD, n)) return res(0, "狗粮不足", "");
        me.hunger += 10 * n;
        return res(1, "喂食成功", "");
    }

    // ---------------------------------------------------------------- 背包 / 商店 / 订单

    JSONObject getPack(User me, String thingsId) {
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, int[]> e : me.pack.entrySet()) {
            if (e.getValue()[1] > 0 && (empty(thingsId) ? PACK_KINDS.contains(e.getKey()) : thingsId.equals(str(e.getKey())))) {
                a.put(o("id", str(e.getValue()[0]), "uid", me.id, "things_id", str(e.getKey()),
                        "things_num", str(e.getValue()[1])));
            }
        }
        return res(1, "", a);
    }

    JSONObject gift(User me, String to, String num) {
        User u = users.get(to);
        if (u == null || u == me || !knows(me, u)) return res(0, "只能赠送给好友", "");
        int n = toInt(num);
        if (n <= 0) return res(0, "数量错误", "");
        if (!take(me, APPLE, n)) return res(0, "苹果数量不足", "");
        add(u, APPLE, n);
        return res(1, "赠送成功", "");
    }

    JSONObject shops() {
        JSONArray a = new JSONArray();
        for (int i = 0; i < GOODS.length; i++) {
            a.put(o("id", str(i + 1), "goods_status", "1", "price", GOODS[i][2], "things_id", thing(GOODS[i])));
        }
        return res(1, "", a);
    }

    JSONObject addOrder(User me, Map<String, String> p) {
        Order od = new Order();
        String mj = p.get("mj_id");
        if (!empty(mj)) {
            Listing l = market.get(toInt(mj));
            if (l == null) return res(0, "商品不存在或已售出", "");
            od.lot = l;
            od.thing = APPLE;
            od.num = l.num;
            od.total = round(l.num * l.price);
        } else {
            String[] g = goods(p.get("things_id"));
            if (g == null) return res(0, "商品不存在", "");
            od.num = toInt(p.get("goods_num"));
            if (od.num <= 0) return res(0, "购买数量错误", "");
            od.thing = Integer.parseInt(g[0]);
            od.total = round(od.num * Double.parseDouble(g[2]));
        }
        od.id = ++orderSeq;
        od.buyer = me;
        orders.put(od.id, od);
        return res(1, "已生成订单", str(od.id));
    }

    JSONObject payOrder(User me, String orderId) {
        Order od = orders.get(toInt(orderId));
        if (od == null || od.buyer != me) return res(0, "订单不存在", "");
        if (od.paid) return res(0, "订单已支付", "");
        if (od.lot != null && market.get(od.lot.id) != od.lot) return res(0, "商品已售出或已下架", "");
        if (me.cash < od.total) return res(0, "金币不足", "");
        me.cash = round(me.cash - od.total);
        if (od.lot != null) {
            od.lot.seller.cash = round(od.lot.seller.cash + od.total);
            market.remove(od.lot.id);
        }
        add(me, od.thing, od.num);
        od.paid = true;
        return res(1, "购买成功", "");
    }

    // ---------------------------------------------------------------- 交易市场

    JSONObject sell(User me, Map<String, String> p) {
        if (!"1".equals(p.getOrDefault("things_id", "1"))) return res(0, "只能出售苹果", "");
        double price = toDouble(p.get("price"));
        int n = toInt(p.get("num"));
        if (price <= 0) return res(0, "价格错误", "");
        if (n <= 0) return res(0, "数量错误", "");
        if (!take(me, APPLE, n)) return res(0, "苹果数量不足", "");
        Listing l = new Listing();
        l.id = ++mjSeq;
        l.seller = me;
        l.price = price;
        l.num = n;
        market.put(l.id, l);
        return res(1, "上架成功", str(l.id));
    }

    JSONObject getGoods(Map<String, String> p) {
        String seller = p.get("user_id");
        List<Listing> all = new ArrayList<>();
        for (Listing l : market.values()) {
            if (empty(seller) || l.seller.id.equals(seller)) all.add(l);
        }
        JSONArray a = new JSONArray();
        for (Listing l : page(all, p.get("p"))) {
            a.put(o("id", str(l.id), "price", plain(l.price), "num", str(l.num), "status", "1",
                    "things_id", thing(goods("1")), "uid", userJson(l.seller, true)));
        }
        return res(1, "", a);
    }

    JSONObject unlist(User me, String mjId) {
        Listing l = market.get(toInt(mjId));
        if (l == null || l.seller != me) return res(0, "商品不存在", "");
        market.remove(l.id);
        add(me, APPLE, l.num);
        return res(1, "下架成功", "");
    }

    // ---------------------------------------------------------------- 喇叭 / 聊天 / 支付 / 邀请

    JSONObject horn(User me, String content) {
        if (empty(content)) return res(0, "内容不能为空", "");
        if (!take(me, HORN, 1)) return res(0, "喇叭数量不足", "");
        JSONObject msg = o("type", "laba", "content", content, "from_user", me.username);
        for (Conn c : new ArrayList<>(conns)) {
            if (connUser(c) != null) send(c, msg);
        }
        return res(1, "发送成功", "");
    }

    JSONObject getChat(User me, String to) {
        if (users.get(to) == null) return res(0, "用户不存在", "");
        JSONArray a = new JSONArray();
        for (Chat c : chats) {
            if (c.from.equals(me.id) && c.to.equals(to) || c.from.equals(to) && c.to.equals(me.id)) {
                a.put(o("id", str(c.id), "from_user", c.from, "to_user", c.to, "content", c.content,
                        "create_time", c.time, "is_send", c.sent ? "1" : "0"));
            }
        }
        return res(1, "", a);
    }

    synchronized JSONObject dopay(Map<String, String> p) {
        User me = users.get(sessions.get(p.getOrDefault("PHPSESSID", "")));
        if (me == null) return res(0, "请先登录", "");
        String tid = p.getOrDefault("things_id", "");
        String[] g = "8".equals(tid) ? new String[]{"8", "充值", "1"} : goods(tid);   // 8 = 充值, 每份 1 元
        int n = toInt(p.get("goods_num"));
        if (g == null || n <= 0) return res(0, "商品或数量错误", "");
        String trade = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + me.id + "n" + (++tradeSeq);
        String biz = o("out_trade_no", trade, "subject", g[1], "body", g[1] + " x" + n,
                "total_amount", plain(n * Double.parseDouble(g[2])), "product_code", "QUICK_MSECURITY_PAY",
                "pay_type", p.getOrDefault("alipay", "")).toString();
        // Alipay checks the sign of an app pay order string and expects a registered app_id. This
        // string has sign=none, so it has the shape of an order string but cannot complete a
        // payment.
        String info = "app_id=stand-in&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=none&timestamp=" + enc(now()) + "&version=1.0&sign=none";
        return res(1, info, trade);
    }

    synchronized String team(String sid) {
        User me = users.get(sessions.get(sid == null ? "" : sid));
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的团队</title>"
                + "</head><body><h1>我的团队</h1>");
        if (me == null) return b.append("<p>请先登录</p></body></html>").toString();
        b.append("<p>邀请码 (我的账号): ").append(esc(me.username)).append("</p><table border=\"1\">")
                .append("<tr><th>昵称</th><th>账号</th><th>等级</th><th>注册时间</th></tr>");
        int n = 0;
        for (User u : users.values()) {
            if (me.username.equals(u.share)) {
                n++;
                b.append("<tr><td>").append(esc(u.nickname)).append("</td><td>").append(esc(u.username))
                        .append("</td><td>1</td><td>").append(esc(u.createTime)).append("</td></tr>");
            }
        }
        return b.append("</table><p>共 ").append(n).append(" 人</p></body></html>").toString();
    }

    // ---------------------------------------------------------------- 推送 socket

    void acceptLoop() {
        while (!push.isClosed()) {
            try {
                Socket s = push.accept();
                Thread t = new Thread(() -> serve(s), "stub-push-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void serve(Socket s) {
        Conn c = new Conn();
        c.socket = s;
        try {
            c.out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), UTF_8));
            synchronized (this) {
                c.cid = token(20);
                conns.add(c);
                send(c, o("type", "init", "client_id", c.cid));
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
            String line;
            while ((line = in.readLine()) != null) onLine(c, line.trim());
        } catch (IOException ignored) {
        } finally {
            synchronized (this) {
                close(c);
            }
        }
    }

    synchronized void onLine(Conn c, String line) {
        JSONObject j;
        try {
            j = new JSONObject(line);
        } catch (JSONException e) {
            return;
        }
        User from = connUser(c);
        User to = users.get(j.optString("to_uid"));
        String content = j.optString("content");
        if (!"say".equals(j.optString("type")) || from == null || to == null || content.isEmpty()) return;
        Chat ch = new Chat();
        ch.id = ++chatSeq;
        ch.from = from.id;
        ch.to = to.id;
        ch.content = content;
        ch.time = now();
        ch.sent = pushUser(to.id, o("type", "say", "from_uid", from.id, "content", content)) > 0;
        chats.add(ch);
    }

    User connUser(Conn c) {
        String sid = clients.get(c.cid);
        return sid == null ? null : users.get(sessions.get(sid));
    }

    int pushUser(String uid, JSONObject msg) {
        int n = 0;
        for (Conn c : new ArrayList<>(conns)) {
            User u = connUser(c);
            if (u != null && u.id.equals(uid)) {
                send(c, msg);
                n++;
            }
        }
        return n;
    }

    void send(Conn c, JSONObject msg) {
        try {
            c.out.write(msg.toString() + "\n");
            c.out.flush();
        } catch (IOException e) {
            close(c);
        }
    }

    void close(Conn c) {
        conns.remove(c);
        if (c.cid != null) clients.remove(c.cid);
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- 小工具

    User byName(String name) {
        for (User u : users.values()) {
            if (u.username.equals(name)) return u;
        }
        return null;
    }

    Place newPlace(User u) {
        Place pl = new Place();
        pl.id = ++placeSeq;
        pl.num = u.places.size() + 1;
        pl.farm = u.id;
        u.places.add(pl);
        placeById.put(pl.id, pl);
        return pl;
    }

    Place own(User me, String placeId) {
        Place pl = placeById.get(toInt(placeId));
        return pl != null && pl.farm.equals(me.id) ? pl : null;
    }

    static void reset(Place pl) {
        pl.status = "0";
        pl.growth = "0";
        pl.getStatus = "0";
        pl.getNum = 0;
        pl.plantTime = "0";
        pl.lastGet = "0";
        pl.thieves.clear();
    }

    static boolean living(Place pl) {
        return "1".equals(pl.status) && !"0".equals(pl.growth);
    }

    Event activeEvent(int placeId) {
        for (Event e : events) {
            if (e.endTime == null && e.placeId == placeId) return e;
        }
        return null;
    }

    static int count(User u, int thing) {
        int[] r = u.pack.get(thing);
        return r == null ? 0 : r[1];
    }

    void add(User u, int thing, int n) {
        int[] r = u.pack.computeIfAbsent(thing, k -> new int[]{++rowSeq, 0});
        r[1] = Math.max(0, r[1] + n);
    }

    boolean take(User u, int thing, int n) {
        if (count(u, thing) < n) return false;
        add(u, thing, -n);
        return true;
    }

    static String[] goods(String thingsId) {
        for (String[] g : GOODS) {
            if (g[0].equals(thingsId)) return g;
        }
        return null;
    }

    static JSONObject thing(String[] g) {
        return o("id", g[0], "goods_name", g[1], "goods_image", IMAGES + g[0] + ".png", "goods_describe", g[3], "sex", "0");
    }

    JSONObject userJson(User u, boolean withPsw) {
        JSONObject j = o("id", u.id, "username", u.username);
        if (withPsw) put(j, "password", u.psw);
        Object[] kv = {"nickname", u.nickname, "sex", u.sex, "headimg", u.headimg, "pid", u.pid,
                "farm_name", u.farmName, "cash", String.valueOf(round(u.cash)), "level", "1", "is_fock", "0",
                "names", "", "blank_num", "0", "status", "1", "last_time", u.lastTime, "create_time", u.createTime,
                "ip", u.ip, "exp", "0", "share", u.share, "appleNum", str(count(u, APPLE))};
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static <T> List<T> page(List<T> all, String p) {
        int pg = empty(p) ? 1 : toInt(p);
        int from = (pg - 1) * PAGE;
        if (pg < 1 || from >= all.size()) return Collections.emptyList();
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static JSONObject res(int status, String info, Object data) {
        return o("status", status, "info", info, "data", data);
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static void put(JSONObject j, String k, Object v) {
        try {
            j.put(k, v == null ? "" : v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // 极简 multipart 解析: 文本字段放进 p, 返回文件部分 "key" 的 {文件名, 内容}
    static Object[] multipart(byte[] body, String ct, Map<String, String> p) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return null;
        String sep = "--" + bm.group(1).trim();
        String s = new String(body, ISO_8859_1);
        Object[] file = null;
        int i = s.indexOf(sep);
        while (i >= 0 && !s.startsWith("--", i + sep.length())) {
            int next = s.indexOf(sep, i + sep.length());
            if (next < 0) break;
            String part = s.substring(i + sep.length(), next);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                String head = part.substring(0, h);
                String data = part.substring(h + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                String name = attr(head, "name"), fn = attr(head, "filename");
                byte[] bytes = data.getBytes(ISO_8859_1);
                if (fn != null) {
                    if ("key".equals(name)) file = new Object[]{fn, bytes};
                } else if (name != null) {
                    p.put(name, new String(bytes, UTF_8));
                }
            }
            i = next;
        }
        return file;
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(ISO_8859_1), UTF_8) : null;
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = dec(e < 0 ? kv : kv.substring(0, e));
            if (!k.isEmpty()) p.put(k, e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void json(HttpExchange ex, JSONObject j) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", j.toString().getBytes(UTF_8));
    }

    static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    String token(int len) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(rnd.nextInt(36)));
        return b.toString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String str(int i) {
        return String.valueOf(i);
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static double toDouble(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String plain(double d) {
        return java.math.BigDecimal.valueOf(round(d)).stripTrailingZeros().toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
