// Stand-in for the app's backend server (can't be had): the HTTP side — a JDK HttpServer on
// 127.0.0.1 that answers every endpoint the app posts to (routed on the last path segment, e.g.
// /api/user/mobilelogin, /v1/line/near_sites) with {"result","message","data"}, and serves the
// pages, avatars and files whose urls it hands out. Seeded from stubs/server/seed.json (or the
// file named by the system property beidouchonguser.seed).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** Endpoints that answer only for a known token ("未登录" otherwise; police says "尚未登录"). */
    private static final Set<String> USER_ENDPOINTS = new HashSet<>(Arrays.asList(
            "logout", "getuserinfo", "edituserinfo", "editavatar", "editpassword", "get_user_account",
            "updateuserlocation", "mymessagelists", "readmessage", "readallmessage", "deletemessage",
            "user_passenger", "save_user_passenger", "delete_user_passenger", "getUserChatInfo",
            "updateChatLogin", "read_message", "police", "AddOrder", "getAddLocation", "getAddOrderResultV2",
            "getUnfinishedOrder", "getUserOrderLists", "getCurrentOrderInfo", "ChuxingCancelOrder",
            "getOrderStatus", "TeltoDriver", "getOrderPayInfo", "user_coupons", "ChuxingOrderComment",
            "ordertousu"));
    /** A 1x1 PNG for the seeded avatar and ad images. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Path uploads;
    private int uploadCount;

    private BackendServer(int port) throws IOException {
        store = new Store(Paths.get(System.getProperty("beidouchonguser.seed", "stubs/server/seed.json")));
        uploads = Files.createTempDirectory("beidouchonguser-uploads");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        store.base = "http://127.0.0.1:" + port();
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + s.port());
    }

    // ---------------------------------------------------------------- test hooks

    /** The last login code (getlogincode) issued for a mobile and not yet used, or null. */
    public String lastLoginCode(String mobile) {
        return store.lastLoginCode(mobile);
    }

    /** The last code from getcode (used by editpassword) for a mobile and not yet used, or null. */
    public String lastCode(String mobile) {
        return store.lastCode(mobile);
    }

    public Store.User user(String mobile) {
        return store.user(mobile);
    }

    public Store.Order order(int id) {
        return store.order(id);
    }

    /** Test-only: the server sends the user a message (newest first in the list). */
    public void addMessage(String mobile, String title, String content) {
        store.addMessage(store.user(mobile), title, content);
    }

    /** Test-only (billing stand-in): moves an order waiting for payment (5) to paid (6). */
    public boolean markPaid(int orderId) {
        return store.markPaid(orderId);
    }

    // ---------------------------------------------------------------- plumbing

    static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int integer(Map<String, String> p, String name) {
        return (int) num(p.get(name));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                code = serveFile(ex, path);
            } else {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                readBody(ex, params, files);
                String name = path.substring(path.lastIndexOf('/') + 1);
                Store.Reply r = route(name, params, files);
                if (r == null) {
                    code = 404;
                    r = Store.fail("接口不存在");
                }
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("result", r.result);
                body.put("message", r.message);
                body.put("data", r.data);
                send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            code = 500;
            e.printStackTrace();
            send(ex, code, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println(ex.getRequestMethod() + " " + path + " " + code);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private int serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/page/") && store.seed.pages.containsKey(name)) {
            String title = store.seed.pages.get(name);
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3><p>" + title + "页面（服务端页面）</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return 200;
        }
        if (path.startsWith("/uploads/") && !name.isEmpty() && Files.isRegularFile(uploads.resolve(name))) {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(uploads.resolve(name)));
            return 200;
        }
        if (path.startsWith("/static/") && name.endsWith(".png")) {
            send(ex, 200, "image/png", PNG);
            return 200;
        }
        if (path.equals(store.seed.version.url)) {
            send(ex, 200, "application/vnd.android.package-archive", ("apk " + store.seed.version.versionname).getBytes(StandardCharsets.UTF_8));
            return 200;
        }
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        return 404;
    }

    private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            readMultipart(body, boundary, params, files);
            return;
        }
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params; parts with a filename go to files (name → bytes, plus name + ".filename"). */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = raw.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (raw.startsWith("--", start)) break;
            int headersEnd = raw.indexOf("\r\n\r\n", start);
            int next = raw.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = raw.substring(start, headersEnd);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (name != null && filename != null) {
                files.put(name, content);
                params.put(name + ".filename", filename);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return new String(headers.substring(from, headers.indexOf('"', from)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- routing

    private Store.Reply route(String name, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        Store.User u = store.userByToken(p.get("token"));
        double lat = num(p.get("lat")), lng = num(p.get("lng"));
        Transit bus = store.transit;
        switch (name) {
            case "regions": return store.regions();
            case "getlogincode": return store.getLoginCode(p.get("mobile"));
            case "getcode": return store.getCode(p.get("mobile"));
            case "mobilelogin": return store.mobileLogin(p.get("mobile"), p.get("code"));
            case "getversion": return store.version();
            case "updatedevicetoken": return store.deviceToken(u, p);
            case "chuxingconfig": return store.chuxingConfig(p.get("city"));
            case "getDriverLists": return store.drivers(lat, lng);
            case "estimatecost": return store.estimate(p.get("scity"), num(p.get("distance")), integer(p, "duration"));
            case "near_sites": return bus.nearSites(lat, lng);
            case "site_lists": return bus.siteLists(lat, lng);
            case "site_info": return bus.siteInfo(integer(p, "site_id"), lat, lng);
            case "line_info": return bus.lineInfo(integer(p, "lineid"), integer(p, "direction"), lat, lng);
            case "bus_search": return bus.search(p.get("keyword"), lat, lng);
            case "line_vehicle_status_info": return bus.statusInfo(p.get("lineids"), p.get("sitename"));
            case "line_vehicles": return bus.vehicles(integer(p, "lineid"), integer(p, "direction"));
            case "line_vehicle_info_batch":
                List<Map<String, Object>> items = gson.fromJson(p.getOrDefault("json_data", "[]"), new TypeToken<List<Map<String, Object>>>() {}.getType());
                return bus.statusBatch(items == null ? List.of() : items);
            default:
                break;
        }
        if (!USER_ENDPOINTS.contains(name)) return null;
        if (u == null) return Store.fail("police".equals(name) ? "尚未登录" : "未登录");
        int orderId = integer(p, "order_id");
        switch (name) {
            case "logout": return store.logout(u);
            case "getuserinfo": return Store.ok("", store.userJson(u));
            case "edituserinfo": return store.editUserinfo(u, p.get("user_nickname"), p.get("sex"));
            case "editavatar":
                byte[] file = files.get("file");
                if (file == null || file.length == 0) return Store.fail("请选择图片");
                String fn = p.getOrDefault("file.filename", "");
                String ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".jpg";
                String saved;
                synchronized (this) {
                    saved = u.userid + "_" + (++uploadCount) + ext;
                }
                Files.write(uploads.resolve(saved), file);
                return store.editAvatar(u, "/uploads/" + saved);
            case "editpassword": return store.editPassword(u, p.get("code"), p.get("user_pass"), p.get("confirm_password"));
            case "get_user_account": return store.account(u);
            case "updateuserlocation": return store.userLocation(u, lat, lng);
            case "mymessagelists": return store.messages(u, integer(p, "page"));
            case "readmessage": return store.readMessage(u, integer(p, "id"));
            case "readallmessage": return store.readAll(u);
            case "deletemessage": return store.deleteMessage(u, integer(p, "id"));
            case "user_passenger": return store.passengers(u);
            case "save_user_passenger": return store.savePassenger(u, p.get("passenger_name"), p.get("passenger_mobile"));
            case "delete_user_passenger": return store.deletePassenger(u, integer(p, "id"));
            case "getUserChatInfo": return store.chatInfo(p.get("im_username"));
            case "updateChatLogin": return store.chatLogin(u, p.get("im_username"));
            case "read_message": return Store.ok("", "");
            case "police": return store.alarm(u, p.get("city"), p.get("address"));
            case "AddOrder": return store.addOrder(u, p);
            case "getAddLocation": return store.addLocation(u, orderId);
            case "getAddOrderResultV2": return store.dispatch(u, orderId);
            case "getUnfinishedOrder": return store.unfinished(u);
            case "getUserOrderLists": return store.orderList(u, integer(p, "page"), integer(p, "status"));
            case "getCurrentOrderInfo": return store.currentOrder(u, orderId);
            case "ChuxingCancelOrder": return store.cancel(u, orderId, p.get("cancelreason"));
            case "getOrderStatus": return store.status(u, orderId);
            case "TeltoDriver": return store.driverPhone(u, orderId);
            case "getOrderPayInfo": return store.payInfo(u, orderId, integer(p, "payment_id"), integer(p, "coupon_id"));
            case "user_coupons": return store.coupons(u, orderId);
            case "ChuxingOrderComment":
                return store.comment(u, orderId, (float) num(p.get("servicescore")), (float) num(p.get("driverscore")),
                        (float) num(p.get("vehiclescore")), p.get("content"));
            case "ordertousu": return store.complain(u, orderId, p.get("content"));
            default: return null;
        }
    }
}
