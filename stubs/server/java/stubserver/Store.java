// Stand-in for the app's backend server (can't be had): the data it holds and its rules — users,
// login codes and tokens, messages, passengers, coupons, city configs, fares, drivers and orders.
// Dispatch is a stand-in with a fixed rule: at the 15th dispatch poll the nearest free driver
// takes a waiting order (state 1); every second status poll moves it one state on (1..5); only
// markPaid (a test's call, as billing is a stand-in) moves it from 5 (unpaid) to 6 (done).
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Store {

    static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    static final String[] STATUS_TEXT = {"已取消", "等待接单", "司机正在赶来", "司机已到达", "行程中", "行程结束", "待支付", "已完成"};
    private static final long CODE_TTL = 10 * 60_000L;
    private static final int WAIT_SECONDS = 600;
    /** The result poll at which a free driver takes a waiting order (the app polls every 2 s). */
    public static final int DISPATCH_POLL = 15;
    /** The status polls an accepted order takes to move one state on (the order screen polls every 10 s). */
    public static final int STATUS_POLLS = 2;

    /** One answer: {"result","message","data"}. */
    static final class Reply {
        final boolean result;
        final String message;
        final Object data;

        Reply(boolean result, String message, Object data) {
            this.result = result;
            this.message = message;
            this.data = data;
        }
    }

    static Reply ok(String message, Object data) {
        return new Reply(true, message, data);
    }

    static Reply fail(String message) {
        return new Reply(false, message, null);
    }

    // ---------------------------------------------------------------- seed

    static final class Seed {
        List<SeedCity> cities;
        Map<String, CityConfig> configs;
        Map<String, String> biz_types;
        List<Driver> drivers;
        List<Transit.Site> sites;
        List<Transit.Line> lines;
        List<Transit.Place> places;
        List<CouponTpl> coupons;
        List<Map<String, String>> messages;
        Version version;
        Map<String, String> pages;
    }

    static final class SeedCity {
        String name, letter;
        boolean hot;
        List<String> districts;
    }

    static final class CityConfig {
        String alarm;
        boolean metered;
        double startfee, startkm, perkm, permin;
        List<String> ordercancelreason;
        List<Map<String, String>> index_top_ads;
        String buslines;
    }

    static final class Version {
        int versioncode;
        String versionname, url, description;
    }

    static final class CouponTpl {
        String name, content;
        double money, min_amount;
        int days;
    }

    /** A driver (seeded). Position is its home point until an order moves it. */
    public static final class Driver {
        public int user_id;
        public String sn, nickname, mobile, avatar, carnumber, chexing, im_username;
        public int ordercount;
        public double lat, lng;
        transient int orderId;
        transient boolean placed;
        transient double curLat, curLng;
    }

    // ---------------------------------------------------------------- state

    public static final class User {
        public int userid;
        public String mobile, nickname = "", avatar, grade = "普通会员", token, password = "";
        public int sex;
        public double amount, frozen_amount, score;
        public String deviceToken, chatWith;
        public double lat, lng;
        final List<Map<String, Object>> passengers = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
    }

    static final class Message {
        int id, is_read;
        String title, content, create_time;
    }

    static final class Coupon {
        int id;
        String name, content;
        double money, minAmount;
        long expires;
        boolean used;
    }

    public static final class Order {
        public int id, userid, bizType, status, exptime, isreservation, passengerCount, driverId;
        public String sn, scity, saddress, startaddress, ecity, eaddress, endaddress, reservationtime;
        public String passengerName, passengerMobile, cancelreason, comment;
        public double slat, slng, elat, elng, expdistance, expectprice, xiaofei;
        public double fare, discount, paid, tripKm;
        public int tripMinutes, paymentId, couponId, dispatchPolls, statusPolls;
        public float servicescore, driverscore, vehiclescore;
        public long created;
        public final List<String> complaints = new ArrayList<>();
        public final List<String> alarms = new ArrayList<>();
    }

    final Seed seed;
    final Transit transit;
    String base = "";
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> loginCodes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Map<String, User> usersByMobile = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private int nextUserid = 1000, nextOrder = 1, nextMessage = 1, nextPassenger = 1, nextCoupon = 1;

    Store(Path seedFile) throws IOException {
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        transit = new Transit(seed.sites, seed.lines, seed.places);
    }

    String url(String path) {
        return path == null || path.startsWith("http") ? path : base + path;
    }

    static String time(long ms, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(ZONE);
        return f.format(new Date(ms));
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String plain(double v) {
        return new BigDecimal(String.valueOf(v)).stripTrailingZeros().toPlainString();
    }

    // ---------------------------------------------------------------- codes, login, profile

    private String issue(Map<String, String> store, String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) return null;
        String code = String.format("%06d", random.nextInt(1_000_000));
        store.put(mobile, code);
        codeTimes.put(store == loginCodes ? "L" + mobile : "C" + mobile, System.currentTimeMillis());
        System.out.println("SMS code for " + mobile + ": " + code);
        return code;
    }

    private boolean check(Map<String, String> store, String mobile, String code) {
        Long at = codeTimes.get((store == loginCodes ? "L" : "C") + mobile);
        String want = store.get(mobile);
        if (want == null || at == null || System.currentTimeMillis() - at > CODE_TTL || !want.equals(code)) return false;
        store.remove(mobile);
        return true;
    }

    synchronized String lastLoginCode(String mobile) {
        return loginCodes.get(mobile);
    }

    synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    synchronized Reply getLoginCode(String mobile) {
        return issue(loginCodes, mobile) == null ? fail("请输入正确的手机号码") : ok("验证码已发送", "");
    }

    synchronized Reply getCode(String mobile) {
        return issue(codes, mobile) == null ? fail("请输入正确的手机号码") : ok("验证码已发送", "");
    }

    synchronized Reply mobileLogin(String mobile, String code) {
        if (mobile == null || mobile.isEmpty()) return fail("请填写手机号码");
        if (code == null || code.isEmpty()) return fail("请填写验证码");
        if (!check(loginCodes, mobile, code)) return fail("验证码错误或已过期");
        User u = usersByMobile.get(mobile);
        if (u == null) u = newUser(mobile);
        if (u.token != null) usersByToken.remove(u.token);
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        usersByToken.put(u.token, u);
        return ok("登录成功", userJson(u));
    }

    private User newUser(String mobile) {
        User u = new User();
        u.userid = ++nextUserid;
        u.mobile = mobile;
        u.avatar = "/static/avatar.png";
        usersByMobile.put(mobile, u);
        for (Map<String, String> m : seed.messages) addMessage(u, m.get("title"), m.get("content"));
        long now = System.currentTimeMillis();
        for (CouponTpl t : seed.coupons) {
            Coupon c = new Coupon();
            c.id = nextCoupon++;
            c.name = t.name;
            c.content = t.content;
            c.money = t.money;
            c.minAmount = t.min_amount;
            c.expires = now + t.days * 86_400_000L;
            u.coupons.add(c);
        }
        return u;
    }

    synchronized User userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    synchronized User user(String mobile) {
        return usersByMobile.get(mobile);
    }

    Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", u.userid);
        m.put("username", u.mobile);
        m.put("nickname", u.nickname);
        m.put("avatar", url(u.avatar));
        m.put("grade", u.grade);
        m.put("sharecode", u.mobile);
        m.put("sex", u.sex);
        m.put("token", u.token);
        return m;
    }

    synchronized Reply logout(User u) {
        usersByToken.remove(u.token);
        u.token = null;
        return ok("已退出登录", "");
    }

    synchronized Reply editUserinfo(User u, String nickname, String sex) {
        if (nickname == null || nickname.trim().isEmpty()) return fail("请填写昵称");
        u.nickname = nickname.trim();
        u.sex = "2".equals(sex) ? 2 : 1;
        return ok("修改成功", userJson(u));
    }

    synchronized Reply editAvatar(User u, String path) {
        u.avatar = path;
        return ok("头像已更新", url(path));
    }

    synchronized Reply editPassword(User u, String code, String pass, String confirm) {
        if (code == null || code.isEmpty()) return fail("请填写验证码");
        if (pass == null || pass.isEmpty()) return fail("请填写新密码");
        if (pass.length() < 6) return fail("密码至少6位");
        if (!pass.equals(confirm)) return fail("两次填写的密码不一致");
        if (!check(codes, u.mobile, code)) return fail("验证码错误或已过期");
        u.password = pass;
        return ok("密码修改成功", "");
    }

    synchronized Reply account(User u) {
        long now = System.currentTimeMillis();
        int count = 0;
        for (Coupon c : u.coupons) if (!c.used && c.expires > now) count++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("amount", u.amount);
        m.put("frozen_amount", u.frozen_amount);
        m.put("score", u.score);
        m.put("coupon_count", count);
        m.put("account_url", url("/page/account"));
        m.put("score_url", url("/page/score"));
        m.put("coupon_url", url("/page/coupon"));
        m.put("invoice_url", url("/page/invoice"));
        return ok("", m);
    }

    synchronized Reply deviceToken(User u, Map<String, String> p) {
        String id = p.getOrDefault("ali_device_id", "");
        devices.put(id, p.getOrDefault("device_token", ""));
        if (u != null) u.deviceToken = id;
        return ok("", "");
    }

    synchronized Reply userLocation(User u, double lat, double lng) {
        u.lat = lat;
        u.lng = lng;
        return ok("", "");
    }

    // ---------------------------------------------------------------- messages, passengers, chat

    synchronized void addMessage(User u, String title, String content) {
        Message m = new Message();
        m.id = nextMessage++;
        m.title = title;
        m.content = content;
        m.create_time = time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
        u.messages.add(0, m);
    }

    synchronized Reply messages(User u, int page) {
        List<Message> out = new ArrayList<>();
        for (int i = Math.max(page - 1, 0) * 10; i < u.messages.size() && out.size() < 10; i++) out.add(u.messages.get(i));
        return ok("", out);
    }

    private Message message(User u, int id) {
        for (Message m : u.messages) if (m.id == id) return m;
        return null;
    }

    synchronized Reply readMessage(User u, int id) {
        Message m = message(u, id);
        if (m == null) return fail("消息不存在");
        m.is_read = 1;
        return ok("已读", "");
    }

    synchronized Reply readAll(User u) {
        for (Message m : u.messages) m.is_read = 1;
        return ok("全部已读", "");
    }

    synchronized Reply deleteMessage(User u, int id) {
        Message m = message(u, id);
        if (m == null) return fail("消息不存在");
        u.messages.remove(m);
        return ok("已删除", "");
    }

    synchronized Reply passengers(User u) {
        return ok("", new ArrayList<>(u.passengers));
    }

    synchronized Reply savePassenger(User u, String name, String mobile) {
        if (mobile == null || mobile.trim().isEmpty()) return fail("请填写乘车人手机号码");
        if (name == null || name.trim().isEmpty()) return fail("请填写乘车人姓名");
        for (Map<String, Object> p : u.passengers) {
            if (p.get("passenger_mobile").equals(mobile.trim())) {
                p.put("passenger_name", name.trim());
                return ok("已保存", p);
            }
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", nextPassenger++);
        p.put("passenger_name", name.trim());
        p.put("passenger_mobile", mobile.trim());
        u.passengers.add(0, p);
        return ok("已保存", p);
    }

    synchronized Reply deletePassenger(User u, int id) {
        boolean removed = u.passengers.removeIf(p -> (int) p.get("id") == id);
        return removed ? ok("已删除", "") : fail("乘车人不存在");
    }

    synchronized Reply chatInfo(String im) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Driver d : seed.drivers) {
            if (d.im_username.equals(im)) {
                m.put("im_username", im);
                m.put("nickname", d.nickname);
                m.put("avatar", url(d.avatar));
                return ok("", m);
            }
        }
        User u = usersByMobile.get(im);
        if (u == null) return fail("用户不存在");
        m.put("im_username", im);
        m.put("nickname", u.nickname.isEmpty() ? u.mobile : u.nickname);
        m.put("avatar", url(u.avatar));
        return ok("", m);
    }

    synchronized Reply chatLogin(User u, String im) {
        u.chatWith = im;
        return ok("", "");
    }

    // ---------------------------------------------------------------- regions, config, fares

    synchronized Reply regions() {
        List<Map<String, String>> hot = new ArrayList<>();
        Map<String, List<Map<String, String>>> regions = new java.util.TreeMap<>();
        for (SeedCity c : seed.cities) {
            Map<String, String> city = new LinkedHashMap<>();
            city.put("name", c.name);
            if (c.hot) hot.add(city);
            regions.computeIfAbsent(c.letter, k -> new ArrayList<>()).add(city);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("hot", hot);
        m.put("regions", regions);
        return ok("", m);
    }

    CityConfig config(String city) {
        return city == null ? null : seed.configs.get(city);
    }

    synchronized Reply chuxingConfig(String city) {
        CityConfig c = config(city);
        if (c == null) return fail("当前城市暂未开通服务");
        List<Map<String, String>> ads = new ArrayList<>();
        for (Map<String, String> a : c.index_top_ads) {
            Map<String, String> ad = new LinkedHashMap<>(a);
            ad.put("thumb", url(a.get("thumb")));
            if ("url".equals(a.get("type"))) ad.put("data", url(a.get("data")));
            ads.add(ad);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ordercancelreason", c.ordercancelreason);
        m.put("index_top_ads", ads);
        m.put("buslines", c.buslines);
        m.put("metered", c.metered);
        return ok("", m);
    }

    static double fare(CityConfig c, double km, double minutes) {
        double f = c.startfee + c.perkm * Math.max(0, km - c.startkm) + c.permin * Math.max(0, minutes);
        return Math.round(f * 100) / 100.0;
    }

    synchronized Reply estimate(String city, double km, int minutes) {
        CityConfig c = config(city);
        if (c == null) return fail("当前城市暂未开通服务");
        if (c.metered) return fail("计价器计费");
        if (!(km > 0)) return fail("无法估算费用");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cost", fare(c, km, minutes));
        return ok("", m);
    }

    synchronized Reply police(String city) {
        CityConfig c = config(city);
        return ok(c != null && c.alarm != null ? c.alarm : "110", "");
    }

    // ---------------------------------------------------------------- drivers

    /** Where a free driver is now: a slow circle (about 150 m) around its home point. */
    double[] driverPosition(Driver d, long ms) {
        if (d.placed) return new double[]{d.curLat, d.curLng};
        double a = (ms / 600_000.0 + d.user_id * 0.37) * 2 * Math.PI;
        return new double[]{d.lat + 0.00135 * Math.sin(a), d.lng + 0.00175 * Math.cos(a)};
    }

    synchronized Reply drivers(double lat, double lng) {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Driver d : seed.drivers) {
            if (d.orderId != 0) continue;
            double[] p = driverPosition(d, now);
            if (Transit.distance(lat, lng, p[0], p[1]) > 3000) continue;
            double[] before = driverPosition(d, now - 10_000);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sn", d.sn);
            m.put("lat", p[0]);
            m.put("lng", p[1]);
            m.put("points", List.of(point(before), point(p)));
            out.add(m);
        }
        return ok("", out);
    }

    private static Map<String, Double> point(double[] p) {
        Map<String, Double> m = new LinkedHashMap<>();
        m.put("latitude", p[0]);
        m.put("longitude", p[1]);
        return m;
    }

    private Driver driver(int userId) {
        for (Driver d : seed.drivers) if (d.user_id == userId) return d;
        return null;
    }

    // ---------------------------------------------------------------- orders

    synchronized Order order(int id) {
        return orders.get(id);
    }

    private Order own(User u, int id) {
        Order o = orders.get(id);
        return o != null && o.userid == u.userid ? o : null;
    }

    static String statusText(int status) {
        return STATUS_TEXT[status + 1];
    }

    synchronized Reply addOrder(User u, Map<String, String> p) {
        for (Order o : orders.values()) {
            if (o.userid == u.userid && o.status >= 0 && o.status <= 4) return fail("您有进行中的订单，请先完成");
        }
        Order o = new Order();
        o.scity = p.get("scity");
        if (config(o.scity) == null) return fail("当前城市暂未开通服务");
        o.slat = BackendServer.num(p.get("slat"));
        o.slng = BackendServer.num(p.get("slng"));
        o.elat = BackendServer.num(p.get("elat"));
        o.elng = BackendServer.num(p.get("elng"));
        if (!(o.slat > 0 && o.slng > 0)) return fail("请选择出发地");
        if (!(o.elat > 0 && o.elng > 0)) return fail("请选择目的地");
        o.id = nextOrder++;
        o.created = System.currentTimeMillis();
        o.sn = time(o.created, "yyyyMMdd") + String.format("%06d", o.id);
        o.userid = u.userid;
        o.bizType = (int) BackendServer.num(p.get("biz_type"));
        o.saddress = p.getOrDefault("saddress", "");
        o.startaddress = p.getOrDefault("startaddress", "");
        o.ecity = p.get("ecity");
        o.eaddress = p.getOrDefault("eaddress", "");
        o.endaddress = p.getOrDefault("endaddress", "");
        o.passengerCount = (int) BackendServer.num(p.get("passenger_count"));
        o.passengerName = p.getOrDefault("passenger_name", "");
        o.passengerMobile = p.getOrDefault("passenger_mobile", "");
        o.xiaofei = BackendServer.num(p.get("xiaofei"));
        o.expdistance = BackendServer.num(p.get("expdistance"));
        o.exptime = (int) BackendServer.num(p.get("exptime"));
        o.expectprice = BackendServer.num(p.get("expectprice"));
        o.isreservation = (int) BackendServer.num(p.get("isreservation"));
        o.reservationtime = p.getOrDefault("reservationtime", "");
        orders.put(o.id, o);
        return ok(String.valueOf(o.id), "");
    }

    synchronized Reply addLocation(User u, int id) {
        Order o = own(u, id);
        if (o == null) return fail("订单不存在");
        int left = WAIT_SECONDS - (int) ((System.currentTimeMillis() - o.created) / 1000);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("times", Math.max(left, 0));
        m.put("lat", o.slat);
        m.put("lng", o.slng);
        m.put("address", o.saddress);
        return ok("", m);
    }

    /** Dispatch rule: a waiting order is taken by the nearest free driver at its 15th poll. */
    synchronized Reply dispatch(User u, int id) {
        Order o = own(u, id);
        if (o == null) return fail("订单不存在");
        if (o.status < 0) return fail("订单已取消");
        if (o.status == 0 && ++o.dispatchPolls >= DISPATCH_POLL) {
            long now = System.currentTimeMillis();
            Driver best = null;
            double bestDist = Double.MAX_VALUE;
            for (Driver d : seed.drivers) {
                if (d.orderId != 0) continue;
                double[] p = driverPosition(d, now);
                double dist = Transit.distance(o.slat, o.slng, p[0], p[1]);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = d;
                }
            }
            if (best != null) {
                double[] p = driverPosition(best, now);
                best.orderId = o.id;
                best.placed = true;
                best.curLat = p[0];
                best.curLng = p[1];
                o.driverId = best.user_id;
                o.status = 1;
                addMessage(u, "订单消息", String.format("%s（%s）已接单，正在赶来", best.nickname, best.carnumber));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (o.status > 0) {
            m.put("wait_status", "已接单");
            m.put("wait_count", 0);
        } else {
            int ahead = 0;
            for (Order x : orders.values()) if (x.status == 0 && x.id < o.id) ahead++;
            m.put("wait_status", "等待接单");
            m.put("wait_count", ahead);
        }
        return ok("", m);
    }

    synchronized Reply unfinished(User u) {
        Order last = null;
        for (Order o : orders.values()) if (o.userid == u.userid && o.status >= 0 && o.status <= 5) last = o;
        return last == null ? fail("没有未完成的订单") : ok(String.valueOf(last.id), "");
    }

    /** status filter: 0 all, 1 unfinished (0..5), 2 finished or cancelled; newest first, 10 a page. */
    synchronized Reply orderList(User u, int page, int status) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userid != u.userid) continue;
            boolean open = o.status >= 0 && o.status <= 5;
            if (status == 0 || (status == 1 && open) || (status == 2 && !open)) mine.add(0, o);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = Math.max(page - 1, 0) * 10; i < mine.size() && out.size() < 10; i++) out.add(orderJson(mine.get(i)));
        return ok("", out);
    }

    Map<String, Object> orderJson(Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("sn", o.sn);
        m.put("status", o.status);
        m.put("format_status", statusText(o.status));
        m.put("biz_type", o.bizType);
        m.put("biz_type_text", seed.biz_types.getOrDefault(String.valueOf(o.bizType), "出行"));
        m.put("addtime", time(o.created, "yyyy-MM-dd HH:mm"));
        m.put("saddress", o.saddress);
        m.put("eaddress", o.eaddress);
        m.put("slat", o.slat);
        m.put("slng", o.slng);
        m.put("elat", o.elat);
        m.put("elng", o.elng);
        m.put("duser_id", o.driverId);
        Driver d = driver(o.driverId);
        if (d != null) {
            Map<String, Object> dj = new LinkedHashMap<>();
            dj.put("user_id", d.user_id);
            dj.put("nickname", d.nickname);
            dj.put("avatar", url(d.avatar));
            dj.put("carnumber", d.carnumber);
            dj.put("chexing", d.chexing);
            dj.put("ordercount", d.ordercount);
            dj.put("im_username", d.im_username);
            m.put("driver", dj);
        }
        if (o.status >= 5) {
            m.put("fare", money(o.fare));
            m.put("distance", o.tripKm);
            m.put("duration", o.tripMinutes);
        }
        return m;
    }

    synchronized Reply currentOrder(User u, int id) {
        Order o = own(u, id);
        if (o == null) return fail("订单不存在");
        if (o.driverId == 0) return fail("司机尚未接单");
        return ok("", orderJson(o));
    }

    synchronized Reply cancel(User u, int id, String reason) {
        Order o = own(u, id);
        if (o == null) return fail("订单不存在");
        if (reason == null || reason.isEmpty()) return fail("请选择取消原因");
        if (o.status < 0) return fail("订单已取消");
        if (o.status > 2) return fail("行程已开始，无法取消");
        o.status = -1;
        o.cancelreason = reason;
        free(o);
        return ok("订单已取消", "");
    }

    private void free(Order o) {
        Driver d = driver(o.driverId);
        if (d != null && d.orderId == o.id) {
            d.orderId = 0;
            d.placed = false;
        }
    }

    /** Every second poll moves an accepted order one state on (1 → 2 → 3 → 4 → 5), then answers it. */
    synchronized Reply status(User u, int id) {
        Order o = own(u, id);
        if (o == null) return fail("订单不存在");
        Driver d = driver(o.driverId);
        if (o.status >= 1 && o.status <= 4 && ++o.statusPolls % STATUS_POLLS == 0) {
            o.status++;
            if (o.status == 2) place(d, o.slat, o.slng);
            if (o.status == 3) place(d, (o.slat + o.elat) / 2, (o.slng + o.elng) / 2);
            if (o.status == 4) place(d, o.elat, o.elng);
            if (o.status == 5) finishTrip(u, o, d);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", o.status);
        m.put("status_format", statusText(o.status));
        m.put("driverlat", d == null ? 0 : d.placed && d.orderId == o.id ? d.curLat : o.elat);
        m.put("driverlng", d == null ? 0 : d.placed && d.orderId == o.id ? d.curLng : o.elng);
        return ok("", m);
    }

    private static void place(Driver d, double lat, double lng) {
        d.curLat = lat;
        d.curLng = lng;
    }

    private void finishTrip(User u, Order o, Driver d) {
        o.tripKm = o.expdistance > 0 ? o.expdistance
                : Math.round(Transit.distance(o.slat, o.slng, o.elat, o.elng) * 1.3 / 10) / 100.0;
        o.tripMinutes = o.exptime > 0 ? o.exptime : (int) Math.ceil(o.tripKm / 25 * 60);
        o.fare = fare(config(o.scity), o.tripKm, o.tripMinutes) + o.xiaofei;
        // The driver stays at the destination and is free again.
        d.orderId = 0;
        d.lat = o.elat;
        d.lng = o.elng;
        d.placed = false;
        d.ordercount++;
        addMessage(u, "订单消息", String.format("行程已结束，费用%s元，请及时支付", money(o.fare)));
    }

    synchronized Reply driverPhone(User u, int id) {
        Order o = own(u, id);
        if (o == null) return fail("订单不存在");
        Driver d = driver(o.driverId);
        if (d == null || o.status < 1 || o.status > 5) return fail("当前无法联系司机");
        return ok(d.mobile, "");
    }

    private Coupon usableCoupon(User u, int couponId, double amount) {
        for (Coupon c : u.coupons) {
            if (c.id == couponId && !c.used && c.expires > System.currentTimeMillis() && c.minAmount <= amount) return c;
        }
        return null;
    }

    synchronized Reply payInfo(User u, int id, int paymentId, int couponId) {
        Order o = own(u, id);
        if (o == null) return fail("订单不存在");
        if (o.status == 6) return fail("订单已支付");
        if (o.status != 5) return fail("订单当前无需支付");
        Coupon c = usableCoupon(u, couponId, o.fare);
        o.paymentId = paymentId;
        o.couponId = c == null ? 0 : c.id;
        o.discount = c == null ? 0 : Math.min(c.money, o.fare);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sn", o.sn);
        m.put("title", String.format("%s：%s - %s", seed.biz_types.getOrDefault(String.valueOf(o.bizType), "出行"), o.saddress, o.eaddress));
        m.put("goods_amount", money(o.fare));
        m.put("discount", money(o.discount));
        m.put("amount", money(o.fare - o.discount));
        m.put("payment_id", paymentId);
        m.put("coupon_id", o.couponId);
        return ok("", m);
    }

    synchronized Reply coupons(User u, int id) {
        Order o = own(u, id);
        if (o == null) return fail("订单不存在");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Coupon c : u.coupons) {
            if (c.used || c.expires <= System.currentTimeMillis() || (o.status == 5 && c.minAmount > o.fare)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("name", c.name);
            m.put("content", c.content);
            m.put("money", plain(c.money));
            m.put("exp_time", time(c.expires, "yyyy-MM-dd"));
            out.add(m);
        }
        return ok("", out);
    }

    /** Billing stand-in: only a test's own call marks an order paid (5 → 6). */
    synchronized boolean markPaid(int id) {
        Order o = orders.get(id);
        if (o == null || o.status != 5) return false;
        User u = null;
        for (User x : usersByMobile.values()) if (x.userid == o.userid) u = x;
        Coupon c = usableCoupon(u, o.couponId, o.fare);
        if (c == null) o.discount = 0;
        else c.used = true;
        o.paid = o.fare - o.discount;
        o.status = 6;
        u.score += Math.floor(o.paid);
        addMessage(u, "支付消息", String.format("订单%s已支付%s元", o.sn, money(o.paid)));
        return true;
    }

    synchronized Reply comment(User u, int id, float service, float driverScore, float vehicle, String content) {
        Order o = own(u, id);
        if (o == null) return fail("订单不存在");
        if (o.status != 6) return fail("订单完成后才能评价");
        if (o.comment != null) return fail("订单已评价");
        if (service <= 0 || driverScore <= 0 || vehicle <= 0) return fail("请为本次服务打分");
        o.servicescore = service;
        o.driverscore = driverScore;
        o.vehiclescore = vehicle;
        o.comment = content == null ? "" : content;
        return ok("评价成功", "");
    }

    synchronized Reply complain(User u, int id, String content) {
        Order o = own(u, id);
        if (o == null) return fail("订单不存在");
        if (content == null || content.trim().isEmpty()) return fail("请填写投诉内容");
        o.complaints.add(content.trim());
        return ok("投诉已提交，我们会尽快处理", "");
    }

    synchronized Reply alarm(User u, String city, String address) {
        for (Order o : orders.values()) {
            if (o.userid == u.userid && o.status >= 1 && o.status <= 4) o.alarms.add(address);
        }
        return police(city);
    }

    synchronized Reply version() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("versioncode", seed.version.versioncode);
        m.put("versionname", seed.version.versionname);
        m.put("url", url(seed.version.url));
        m.put("description", seed.version.description);
        return ok("", m);
    }
}
