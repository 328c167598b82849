// Stand-in for the app's backend server (can't be had): the city-bus part — stops, lines and their
// two directions (1 = seeded stop order, 2 = reversed), search, and vehicles whose positions are
// computed from the clock (a departure every `interval` minutes within service hours, moving at
// `speed` km/h along the straight legs between stops).
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Transit {

    static final class Site {
        int id;
        String sitename, remark;
        double latitude, longitude;
    }

    static final class Line {
        int lineid, interval, fleet;
        double speed;
        String linename, starttime, endtime, remark, plate;
        List<Integer> sites;
    }

    static final class Place {
        String name, address;
        double latitude, longitude;
    }

    private final List<Site> sites;
    private final List<Line> lines;
    private final List<Place> places;

    Transit(List<Site> sites, List<Line> lines, List<Place> places) {
        this.sites = sites;
        this.lines = lines;
        this.places = places;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String friendly(double metres) {
        return metres < 1000 ? String.format("%d米", Math.round(metres)) : String.format("%.1f公里", metres / 1000);
    }

    private Site site(int id) {
        for (Site s : sites) if (s.id == id) return s;
        return null;
    }

    private Line line(int id) {
        for (Line l : lines) if (l.lineid == id) return l;
        return null;
    }

    /** The line's stops in the given direction (2 = reversed, anything else = as seeded). */
    private List<Site> stops(Line l, int direction) {
        List<Site> out = new ArrayList<>();
        for (int id : l.sites) out.add(site(id));
        if (direction == 2) Collections.reverse(out);
        return out;
    }

    private static double[] cumulative(List<Site> stops) {
        double[] cum = new double[stops.size()];
        for (int i = 1; i < stops.size(); i++) {
            Site a = stops.get(i - 1), b = stops.get(i);
            cum[i] = cum[i - 1] + distance(a.latitude, a.longitude, b.latitude, b.longitude);
        }
        return cum;
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    private static double nowMinutes() {
        Calendar c = Calendar.getInstance(Store.ZONE);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) / 60.0;
    }

    /** Distance travelled (m) by each running vehicle now, keyed by departure number. */
    private Map<Integer, Double> running(Line l, double length) {
        Map<Integer, Double> out = new LinkedHashMap<>();
        double now = nowMinutes(), start = minutes(l.starttime), end = minutes(l.endtime);
        double perMinute = l.speed * 1000 / 60;
        for (int k = 0; start + k * l.interval <= end; k++) {
            double travelled = (now - start - k * l.interval) * perMinute;
            if (travelled >= 0 && travelled <= length) out.put(k, travelled);
        }
        return out;
    }

    private static double[] along(List<Site> stops, double[] cum, double travelled) {
        for (int i = 1; i < stops.size(); i++) {
            if (travelled <= cum[i]) {
                double f = cum[i] == cum[i - 1] ? 0 : (travelled - cum[i - 1]) / (cum[i] - cum[i - 1]);
                Site a = stops.get(i - 1), b = stops.get(i);
                return new double[]{a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f};
            }
        }
        Site last = stops.get(stops.size() - 1);
        return new double[]{last.latitude, last.longitude};
    }

    private Map<String, Object> lineInfo(Line l, int direction) {
        List<Site> stops = stops(l, direction);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lineid", l.lineid);
        m.put("direction", direction);
        m.put("linename", l.linename);
        m.put("endsitename", stops.get(stops.size() - 1).sitename);
        m.put("linestatus", "");
        m.put("vehicledesc", "");
        return m;
    }

    /** The lines (both directions) that stop here and go on from here. */
    private List<Map<String, Object>> linesAt(Site s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Line l : lines) {
            for (int direction = 1; direction <= 2; direction++) {
                List<Site> stops = stops(l, direction);
                int i = stops.indexOf(s);
                if (i >= 0 && i < stops.size() - 1) out.add(lineInfo(l, direction));
            }
        }
        return out;
    }

    private int sameNameCount(Site s) {
        int n = 0;
        for (Site x : sites) if (x.sitename.equals(s.sitename)) n++;
        return n;
    }

    private Map<String, Object> siteJson(Site s, double lat, double lng, boolean nearest) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("sitename", s.sitename);
        m.put("gt_distance", friendly(distance(lat, lng, s.latitude, s.longitude)));
        m.put("same_name_number", sameNameCount(s));
        m.put("lineinfolists", linesAt(s));
        m.put("isnearest", nearest ? 1 : 0);
        m.put("latitude", s.latitude);
        m.put("longitude", s.longitude);
        return m;
    }

    private List<Site> byDistance(double lat, double lng, double within) {
        List<Site> out = new ArrayList<>();
        for (Site s : sites) if (distance(lat, lng, s.latitude, s.longitude) <= within) out.add(s);
        out.sort(Comparator.comparingDouble(s -> distance(lat, lng, s.latitude, s.longitude)));
        return out;
    }

    Store.Reply nearSites(double lat, double lng) {
        List<Site> near = byDistance(lat, lng, 1000);
        if (near.isEmpty()) return Store.fail("附近1公里内没有公交站点");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Site s : near) out.add(siteJson(s, lat, lng, out.isEmpty()));
        return Store.ok("", out);
    }

    Store.Reply siteLists(double lat, double lng) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Site s : byDistance(lat, lng, 3000)) out.add(siteJson(s, lat, lng, out.isEmpty()));
        return Store.ok("", out);
    }

    Store.Reply siteInfo(int id, double lat, double lng) {
        Site s = site(id);
        if (s == null) return Store.fail("站点不存在");
        List<Map<String, Object>> same = new ArrayList<>();
        int sameId = s.id;
        for (Site x : sites) {
            if (x != s && x.sitename.equals(s.sitename)) {
                if (same.isEmpty()) sameId = x.id;
                same.add(siteJson(x, lat, lng, false));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sitename", s.sitename);
        m.put("remark", s.remark);
        m.put("gt_distance", friendly(distance(lat, lng, s.latitude, s.longitude)));
        m.put("same_name_number", same.size() + 1);
        m.put("same_site_id", sameId);
        m.put("latitude", s.latitude);
        m.put("longitude", s.longitude);
        m.put("lineinfolists", linesAt(s));
        m.put("same_name_sites", same);
        return Store.ok("", m);
    }

    private Map<String, Object> lineJson(Line l, int direction, double lat, double lng) {
        List<Site> stops = stops(l, direction);
        Site nearest = null;
        for (Site s : stops) {
            if (nearest == null || distance(lat, lng, s.latitude, s.longitude) < distance(lat, lng, nearest.latitude, nearest.longitude)) nearest = s;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Site s : stops) list.add(siteJson(s, lat, lng, s == nearest));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", l.lineid);
        m.put("lineid", l.lineid);
        m.put("linename", l.linename);
        m.put("direction", direction);
        m.put("sites", list);
        m.put("starttime", l.starttime);
        m.put("endtime", l.endtime);
        m.put("remark", l.remark);
        return m;
    }

    Store.Reply lineInfo(int lineid, int direction, double lat, double lng) {
        Line l = line(lineid);
        return l == null ? Store.fail("线路不存在") : Store.ok("", lineJson(l, direction == 2 ? 2 : 1, lat, lng));
    }

    Store.Reply search(String keyword, double lat, double lng) {
        if (keyword == null || keyword.trim().isEmpty()) return Store.fail("请输入要搜索的站点、线路或地点");
        String k = keyword.trim();
        List<Map<String, Object>> foundSites = new ArrayList<>(), foundLines = new ArrayList<>(), foundPois = new ArrayList<>();
        for (Site s : byDistance(lat, lng, Double.MAX_VALUE)) if (s.sitename.contains(k)) foundSites.add(siteJson(s, lat, lng, false));
        for (Line l : lines) if (l.linename.contains(k)) foundLines.add(lineJson(l, 1, lat, lng));
        for (Place p : places) {
            if (p.name.contains(k) || p.address.contains(k)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", p.name);
                m.put("address", p.address);
                m.put("latitude", p.latitude);
                m.put("longitude", p.longitude);
                foundPois.add(m);
            }
        }
        if (foundSites.isEmpty() && foundLines.isEmpty() && foundPois.isEmpty()) return Store.fail("没有找到相关结果");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sites", foundSites);
        m.put("lines", foundLines);
        m.put("pois", foundPois);
        return Store.ok("", m);
    }

    /** Status of the next vehicle of a line (one direction) coming to the stop named sitename. */
    Map<String, Object> arrival(int lineid, int direction, String sitename) {
        Line l = line(lineid);
        if (l == null) return null;
        List<Site> stops = stops(l, direction);
        int at = -1;
        for (int i = 0; i < stops.size(); i++) if (stops.get(i).sitename.equals(sitename)) at = i;
        if (at < 0) return null;
        double[] cum = cumulative(stops);
        String status, desc;
        double best = -1;
        for (double travelled : running(l, cum[cum.length - 1]).values()) {
            if (travelled <= cum[at] + 30 && travelled > best) best = travelled;
        }
        if (minutes(l.starttime) > nowMinutes()) {
            status = "首班未发";
            desc = "首班 " + l.starttime;
        } else if (best >= 0) {
            double gap = Math.max(cum[at] - best, 0);
            int between = 0;
            for (int i = 0; i <= at; i++) if (cum[i] > best) between++;
            status = gap <= 30 ? "已到站" : between <= 1 ? "即将到站" : String.format("%d站", between);
            desc = gap <= 30 ? "" : String.format("%s 约%d分钟", friendly(gap), (int) Math.ceil(gap / (l.speed * 1000 / 60)));
        } else if (nowMinutes() > minutes(l.endtime)) {
            status = "已过末班";
            desc = "末班 " + l.endtime;
        } else {
            status = "等待发车";
            desc = "";
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("site_name", sitename);
        m.put("lineid", lineid);
        m.put("direction", direction);
        m.put("linestatus", status);
        m.put("vehicledesc", desc);
        return m;
    }

    /** lineids: "lineid||direction" entries joined by commas. */
    Store.Reply statusInfo(String lineids, String sitename) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (lineids != null) {
            for (String entry : lineids.split(",")) {
                String[] p = entry.split("\\|\\|");
                if (p.length != 2) continue;
                Map<String, Object> m = arrival((int) BackendServer.num(p[0]), (int) BackendServer.num(p[1]), sitename);
                if (m != null) out.add(m);
            }
        }
        return Store.ok("", out);
    }

    /** json_data: [{"site_name":..,"lines":[{"line_id":..,"direction":..}]}], as the app builds it. */
    Store.Reply statusBatch(List<Map<String, Object>> items) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Object ls = item.get("lines");
            if (!(ls instanceof List)) continue;
            for (Object o : (List<?>) ls) {
                Map<?, ?> line = (Map<?, ?>) o;
                Map<String, Object> m = arrival(((Number) line.get("line_id")).intValue(), ((Number) line.get("direction")).intValue(), (String) item.get("site_name"));
                if (m != null) out.add(m);
            }
        }
        return Store.ok("", out);
    }

    Store.Reply vehicles(int lineid, int direction) {
        Line l = line(lineid);
        if (l == null) return Store.fail("线路不存在");
        List<Site> stops = stops(l, direction == 2 ? 2 : 1);
        double[] cum = cumulative(stops);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Integer, Double> v : running(l, cum[cum.length - 1]).entrySet()) {
            double[] p = along(stops, cum, v.getValue());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("latitude", p[0]);
            m.put("longitude", p[1]);
            m.put("vehiclelicense", String.format("%s%02d", l.plate, (v.getKey() * 2 + (direction == 2 ? 1 : 0)) % l.fleet + 1));
            out.add(m);
        }
        return Store.ok("", out);
    }
}
