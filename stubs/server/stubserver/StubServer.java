/*
 * A stand-in for the app's backend, for the tests and the start command. It serves the endpoints
 * the app calls (see "The server contract" in the project notes) on the JDK's HttpServer, bound to
 * 127.0.0.1 only, and computes every answer from data held in memory. Each started server loads
 * a fresh copy of the seed, /stub-data.json, from the class path. It sends no mail: an "email"
 * is only recorded in outbox.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.*;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    /** The offered version (ZONE apk/vstzsk/ver.json) and the bytes served as apk/vstzsk/apk/&lt;apkName&gt;. */
    public volatile int verCode;
    public volatile String verName;
    public volatile String apkName;
    public volatile byte[] apk;
    /** One entry per email "sent": the request's parameters plus the article title (and body or note text). */
    public final List<Map<String, String>> outbox = Collections.synchronizedList(new ArrayList<>());

    private static final String JSON = "application/json; charset=utf-8";

    static class Label { String id, name, img, type, org; }
    static class Article { String id, title, body, date; int reads; boolean rec; List<String> labels; }
    static class User { String id, name, nick, org, phone, cns209; List<String> labels; }
    /** A favourite (ANV06) or a note (ANV09): both belong to a user and an article and carry a date. */
    static class Item { String id, user, article, date, text; List<String> labels = new ArrayList<>(); }

    private String orgId, orgName;
    private List<String> defaults;
    private final Map<String, Label> labels = new LinkedHashMap<>();
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> hot = new LinkedHashMap<>();
    private final Map<String, Item> favs = new LinkedHashMap<>();
    private final Map<String, Item> notes = new LinkedHashMap<>();

    private final HttpServer http;
    private final ExecutorService pool;

    /** Binds 127.0.0.1 on a free port, with fresh data from the seed. */
    public static StubServer start() throws IOException {
        return new StubServer();
    }

    private StubServer() throws IOException {
        try {
            load();
        } catch (JSONException e) {
            throw new IOException("bad stub-data.json", e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/vstapp/", this::handle);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public String baseUrl() { return zoneUrl() + "vsd/"; }

    public String zoneUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/vstapp/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- seed ----

    private void load() throws IOException, JSONException {
        JSONObject d;
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            if (in == null) throw new IOException("/stub-data.json is not on the class path");
            d = new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
        JSONObject o = d.getJSONObject("org");
        orgId = o.getString("id");
        orgName = o.getString("name");
        JSONObject v = d.getJSONObject("version");
        verCode = v.getInt("verCode");
        verName = v.getString("verName");
        apkName = v.getString("apkName");
        apk = v.getString("apk").getBytes(UTF_8);
        defaults = strings(d.getJSONArray("defaultChannels"));
        for (JSONObject j : objects(d, "labels")) {
            Label l = new Label();
            l.id = j.getString("id"); l.name = j.getString("name"); l.img = j.getString("img");
            l.type = j.getString("type"); l.org = j.optString("org", null);
            labels.put(l.id, l);
        }
        for (JSONObject j : objects(d, "hotWords")) hot.put(j.getString("id"), j.getString("word"));
        for (JSONObject j : objects(d, "articles")) {
            Article a = new Article();
            a.id = j.getString("id"); a.title = j.getString("title"); a.body = j.getString("body");
            a.date = j.getString("date"); a.reads = j.optInt("reads"); a.rec = j.optBoolean("rec");
            a.labels = strings(j.getJSONArray("labels"));
            articles.put(a.id, a);
        }
        for (JSONObject j : objects(d, "users")) {
            User u = new User();
            u.id = j.getString("id"); u.name = j.getString("name"); u.nick = j.optString("nick");
            u.org = j.optString("org", orgId); u.phone = j.optString("phone"); u.cns209 = j.optString("cns209");
            u.labels = strings(j.getJSONArray("labels"));
            users.put(u.id, u);
        }
        for (JSONObject j : objects(d, "favourites")) {
            Item f = item(j.getString("id"), j.getString("user"), j.getString("article"), j.getString("date"), null);
            f.labels = strings(j.optJSONArray("labels"));
            favs.put(f.id, f);
        }
        for (JSONObject j : objects(d, "notes")) {
            Item n = item(j.getString("id"), j.getString("user"), j.getString("article"), j.getString("date"), j.getString("text"));
            notes.put(n.id, n);
        }
    }

    private static List<JSONObject> objects(JSONObject d, String key) throws JSONException {
        JSONArray a = d.getJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getString(i));
        return out;
    }

    private static Item item(String id, String user, String article, String date, String text) {
        Item i = new Item();
        i.id = id; i.user = user; i.article = article; i.date = date; i.text = text;
        return i;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            p.remove("Atime");
            p.remove("_time");
            String path = ex.getRequestURI().getPath().substring("/vstapp/".length());
            Object out;
            synchronized (this) {
                out = route(path, p);
            }
            if (out == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
            else if (out instanceof byte[]) send(ex, 200, "application/vnd.android.package-archive", (byte[]) out);
            else if (out instanceof String) send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(UTF_8));
            else send(ex, 200, JSON, out.toString().getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    private static void parse(String q, Map<String, String> p) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The answer for one request: a JSONObject/JSONArray, an HTML String, apk bytes, or null for 404. */
    private Object route(String path, Map<String, String> p) {
        if (path.equals("apk/vstzsk/ver.json"))
            return new JSONArray().put(obj("verCode", String.valueOf(verCode), "verName", verName, "apkname", apkName));
        if (path.startsWith("apk/vstzsk/apk/")) return path.substring(15).equals(apkName) ? apk : null;
        if (!path.startsWith("vsd/")) return null;
        User u = users.get(arg(p, "ans02id"));
        switch (path.substring(4)) {
            case "yhgl/ans02Action_login":
            case "yhgl/ans02Action_regsiterLogin":
                return login(arg(p, "cns201"), arg(p, "cns205"));
            case "yhgl/yhglAction_login":
                if (u == null) u = byName(arg(p, "loginID"));
                return u == null ? result(false) : account(u);
            case "zsgl/anv03Action_selectAnv03Cache":
                return articles(u, p, false);
            case "yhgl/ans02Action_selectRecommendAnv03":
                return articles(u, p, true);
            case "zsgl/anv03Action_searchAnv03CacheLabel":
            case "zsgl/zsglAction_searchAnv03CacheLabel": {
                JSONArray a = new JSONArray();
                if (u != null) for (String id : u.labels) a.put(obj("ANV02ID", id, "CNV201", labels.get(id).name));
                return obj("labels", a);
            }
            case "zsgl/anv03Action_searchAnv03AllTypeDetail":
                return detail(articles.get(arg(p, "anv03id")));
            case "zsgl/anv06Action_insertAnv06": {
                Article a = articles.get(arg(p, "anv03id"));
                if (u == null || a == null) return result(false);
                if (fav(u.id, a.id) == null) {
                    Item f = item(next(favs.keySet()), u.id, a.id, LocalDate.now().toString(), null);
                    favs.put(f.id, f);
                }
                return result(true);
            }
            case "zsgl/anv06Action_deleteAnv06": {
                Item f = u == null ? null : fav(u.id, arg(p, "anv03id"));
                return result(f != null && favs.remove(f.id) != null);
            }
            case "zsgl/anv06Action_selectMyAnv06":
                return grouped("anv06s", "anv06", mine(favs.values(), u, null), true);
            case "zsgl/anv09Action_selectMyAnv09s":
                return grouped("anv09s", "anv09", mine(notes.values(), u, null), false);
            case "zsgl/anv09Action_selectAnv09sByAnv03id":
                return grouped("anv09s", "anv09", mine(notes.values(), u, arg(p, "anv03id")), false);
            case "zsgl/anv09Action_insertAnv09Selective": {
                Article a = articles.get(arg(p, "anv03id"));
                String text = arg(p, "cnv901").trim();
                if (u == null || a == null || text.isEmpty()) return result(false);
                Item n = item(next(notes.keySet()), u.id, a.id, LocalDate.now().toString(), text);
                notes.put(n.id, n);
                return result(true);
            }
            case "zsgl/anv09Action_deleteAnv09ByAnv09id":
                return result(notes.remove(arg(p, "anv09id")) != null);
            case "zsgl/anv03Action_sendEmailAnv03": {
                Article a = articles.get(arg(p, "anv03id"));
                return mail(p, a, a == null ? null : a.body, "body");
            }
            case "zsgl/anv09Action_sendEmailAnv09": {
                Item n = notes.get(arg(p, "anv09id"));
                return mail(p, n == null ? null : articles.get(n.article), n == null ? null : n.text, "text");
            }
            case "zsgl/anv02Action_selectMyAnv02":
                return myLabels(u);
            case "zsgl/anv02Action_insertAnv02": {
                String name = arg(p, "cnv201").trim();
                if (name.isEmpty() || !orgId.equals(arg(p, "ans01id"))) return result(false);
                Label l = new Label();
                l.id = next(labels.keySet()); l.name = name; l.img = "sy_wdbq"; l.type = "01"; l.org = orgId;
                labels.put(l.id, l);
                return obj("anv02", obj("anv02id", l.id, "cnv202", labels.size()));
            }
            case "zsgl/anv02Action_updateAnv11Cnv1101":
                return result(u != null && reorder(u, arg(p, "anv02idAcnv1101")));
            case "zsgl/anv02Action_seletePerAnv02": {
                Item f = favs.get(arg(p, "anv06id"));
                String org = u != null ? u.org : arg(p, "ans01id");
                JSONArray a = new JSONArray();
                for (Label l : labels.values())
                    if ("01".equals(l.type) && org.equals(l.org))
                        a.put(obj("CNV201", l.name, "ANV02ID", l.id, "ANV06COUNT", f != null && f.labels.contains(l.id) ? 1 : 0));
                return obj("anv02s", a);
            }
            case "zsgl/anv02Action_markPerAnv02": {
                Item f = favs.get(arg(p, "anv06id"));
                String a = arg(p, "anv03id");
                List<String> ids = ids(arg(p, "anv02ids"));
                if (f == null || !(a.isEmpty() || a.equals(f.article)) || !labels.keySet().containsAll(ids))
                    return result(false);
                f.labels = ids;
                return result(true);
            }
            case "zsgl/anv05Action_selectHotAnv05": {
                JSONArray a = new JSONArray();
                hot.forEach((id, w) -> a.put(obj("CNV501", w, "ANV05ID", id)));
                return obj("anv05s", a);
            }
            case "zsgl/anv05Action_selectAnv05List": {
                String like = lower(arg(p, "cnv501Like"));
                JSONArray a = new JSONArray();
                for (String w : hot.values()) if (lower(w).contains(like)) a.put(obj("cnv501", w));
                return obj("anv05s", a);
            }
            default:
                return null;
        }
    }

    // ---- endpoint helpers ----

    private JSONObject login(String name, String nick) {
        User u = byName(name);
        if (u == null) {
            u = new User();
            u.id = next(users.keySet());
            u.name = name.isEmpty() ? "user" + u.id : name;
            while (name.isEmpty() && byName(u.name) != null) u.name += "_";
            u.nick = nick.isEmpty() ? "新用户" : nick;
            u.org = orgId; u.phone = ""; u.cns209 = "";
            u.labels = new ArrayList<>(defaults);
            users.put(u.id, u);
        }
        return account(u);
    }

    private JSONObject account(User u) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < u.labels.size(); i++) {
            Label l = labels.get(u.labels.get(i));
            a.put(obj("ANV02ID", l.id, "CNV201", l.name, "CNV101", l.img, "CNV202", i, "CNV204", l.type));
        }
        JSONObject app = obj("CNS201", u.name, "ANS02ID", u.id, "ANS01ID", u.org, "CNS209", u.cns209,
                "CNS205", u.nick, "ANS01S", u.org, "PHONE", u.phone);
        return obj("rows", obj("appData", app, "ans01", obj("cns102", orgName), "anv02s", a));
    }

    private JSONObject articles(User u, Map<String, String> p, boolean recommended) {
        List<String> lab = ids(arg(p, "anv02ids")), words = ids(arg(p, "anv05ids"));
        String word = arg(p, "searchWord");
        List<Article> hits = new ArrayList<>();
        for (Article a : articles.values()) {
            if (recommended && !a.rec) continue;
            if (!lab.isEmpty() && Collections.disjoint(lab, a.labels)) continue;
            if (!words.isEmpty() && words.stream().noneMatch(w -> hot.containsKey(w) && matches(a, hot.get(w)))) continue;
            if (!word.isEmpty() && !matches(a, word)) continue;
            hits.add(a);
        }
        hits.sort(Comparator.comparing((Article a) -> a.date).thenComparing(a -> num(a.id, 0)).reversed());
        int limit = num(arg(p, "limit"), 10), page = num(arg(p, "page"), 1);
        if (limit <= 0) limit = 10;
        if (page <= 0) page = 1;
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(hits.size(), page * limit); i++) {
            Article a = hits.get(i);
            rows.put(obj("ANV03ID", a.id, "CNV301", a.title, "CNV308", a.date, "CNV313", a.reads,
                    "ANV06COUNT", u != null && fav(u.id, a.id) != null ? 1 : 0,
                    "ANV09COUNT", u == null ? 0 : mine(notes.values(), u, a.id).size()));
        }
        return obj("anv03s", rows, "total", hits.size());
    }

    private static boolean matches(Article a, String w) {
        return lower(a.title).contains(lower(w)) || lower(a.body).contains(lower(w));
    }

    private String detail(Article a) {
        if (a == null) return null;
        a.reads++;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(a.title) + "</title></head><body>"
                + "<h3>" + esc(a.title) + "</h3><p class=\"date\">" + a.date + "　阅读 " + a.reads + "</p>"
                + "<div class=\"content\"><p>" + esc(a.body) + "</p></div></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Item fav(String user, String article) {
        for (Item f : favs.values()) if (f.user.equals(user) && f.article.equals(article)) return f;
        return null;
    }

    /** The user's items (on one article when article is not null), newest first. */
    private static List<Item> mine(Collection<Item> all, User u, String article) {
        List<Item> out = new ArrayList<>();
        for (Item i : all)
            if (u != null && i.user.equals(u.id) && (article == null || i.article.equals(article))) out.add(i);
        out.sort(Comparator.comparing((Item i) -> i.date).thenComparing(i -> num(i.id, 0)).reversed());
        return out;
    }

    /** {key:[{"ny":{"YM"},rowKey:[...]}],"total":N}, one group per month, newest month first. */
    private JSONObject grouped(String key, String rowKey, List<Item> items, boolean favourites) {
        Map<String, JSONArray> months = new LinkedHashMap<>();
        for (Item i : items) {
            String dd = String.valueOf(Integer.parseInt(i.date.substring(8, 10)));
            JSONObject row = favourites
                    ? obj("ANV03ID", i.article, "CNV301", articles.get(i.article).title, "DD", dd, "ANV06ID", i.id,
                          "ANV09COUNT", mine(notes.values(), users.get(i.user), i.article).size())
                    : obj("ANV09ID", i.id, "DD", dd, "CNV901", i.text);
            months.computeIfAbsent(i.date.substring(0, 7), m -> new JSONArray()).put(row);
        }
        JSONArray groups = new JSONArray();
        months.forEach((ym, rows) -> groups.put(obj("ny", obj("YM", ym), rowKey, rows)));
        return obj(key, groups, "total", items.size());
    }

    private JSONObject mail(Map<String, String> p, Article a, String text, String textKey) {
        if (a == null || arg(p, "toAddress").trim().isEmpty()) return result(false);
        Map<String, String> m = new LinkedHashMap<>(p);
        m.put("title", a.title);
        m.put(textKey, text);
        outbox.add(m);
        return result(true);
    }

    private JSONObject myLabels(User u) {
        if (u == null) return result(false);
        JSONArray up = new JSONArray(), down = new JSONArray();
        for (int i = 0; i < u.labels.size(); i++) {
            Label l = labels.get(u.labels.get(i));
            up.put(obj("ANV02ID", l.id, "CNV201", l.name, "CNV101", l.img, "CNV204", l.type,
                    "CNV1101", i, "ANV11ID", String.valueOf(num(u.id, 0) * 1000 + num(l.id, 0))));
        }
        for (Label l : labels.values())
            if (visible(l, u) && !u.labels.contains(l.id))
                down.put(obj("ANV02ID", l.id, "CNV201", l.name, "CNV101", l.img, "CNV204", l.type));
        return obj("upanv02s", up, "downanv02s", down);
    }

    private static boolean visible(Label l, User u) {
        return l != null && (l.org == null || l.org.equals(u.org));
    }

    /** "12A0,7A1": label id, "A", position. Stores exactly those labels in position order. */
    private boolean reorder(User u, String spec) {
        List<String> ids = ids(spec);
        List<int[]> order = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            String[] s = ids.get(i).split("A");
            if (s.length != 2 || !visible(labels.get(s[0]), u) || num(s[1], -1) < 0) return false;
            order.add(new int[] {num(s[1], 0), i});
        }
        order.sort(Comparator.comparingInt((int[] o) -> o[0]).thenComparingInt(o -> o[1]));
        List<String> out = new ArrayList<>();
        for (int[] o : order) {
            String id = ids.get(o[1]).split("A")[0];
            if (!out.contains(id)) out.add(id);
        }
        u.labels = out;
        return true;
    }

    // ---- small helpers ----

    private User byName(String name) {
        for (User u : users.values()) if (!name.isEmpty() && u.name.equals(name)) return u;
        return null;
    }

    private static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.equals("null") ? "" : v;
    }

    /** A comma list without blanks. */
    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static String next(Collection<String> ids) {
        int max = 0;
        for (String id : ids) max = Math.max(max, num(id, 0));
        return String.valueOf(max + 1);
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    private static JSONObject result(boolean ok) {
        return obj("result", ok ? "1" : "0");
    }

    private static JSONObject obj(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
