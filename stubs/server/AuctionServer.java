/*
 * Stand-in auction server, for the app's tests and local runs; it is not the real game server.
 *
 * One port (system property stub.port, default 8765) plays both servers the app talks to:
 *  - the auction server's REST API under /api/v1/ (site_url), answering from a state read from
 *    stubs/server/data.json at start (kept in memory, the file is never written), and changing that
 *    state as the calls ask: bids placed and removed, claims, chat messages, tokens converted,
 *    credits bought;
 *  - the messaging server as the Pubnub 3.7.10 client speaks it (subscribe long polls, presence
 *    leave, publish), reached through the JVM proxy properties http.proxyHost/http.proxyPort, so
 *    requests may come with absolute URLs (http://pubsub.pubnub.com/v2/subscribe/...).
 * The server publishes its own events (updateAuction when a precap fills, someoneClaimed, chat
 * messages) through publish(); a test or a run pushes others with
 * GET /publish/<pub>/<sub>/0/<channel>/0/<url-encoded JSON>. updateAuction, appendAuction and
 * someoneClaimed messages published on topic_main* also change the state, so later calls agree
 * with them. It runs no auction clock: an auction only moves when a call or a message moves it.
 *
 * For tests: start(port, dataFile), stop(), setMessagingDown(true) (subscribe and presence calls
 * are then cut without an answer, as when the messaging server drops), update(id, fields) to
 * change an auction, auction(id) and member(id) to read the state.
 * Run: java -cp <android-all jar (org.json)>:<classes> stubs.server.AuctionServer [data.json]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the REST calls and the long-poll messaging from one HttpServer. handle sends each request
 * by path prefix; rest() runs every REST call under the object's lock against the in-memory maps,
 * and login hands out a random sessionid cookie that later calls look up. publish() and
 * subscribe() share per-uuid client queues, and wait/notifyAll wakes a held poll when something is
 * published, when a newer poll from the same client arrives or when messaging goes down. Filling a
 * precap, claiming and chatting publish events, and follow() feeds topic_main events back into the
 * state, so later REST answers match the messages.
 */
public class AuctionServer {
    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    /** How long a subscribe long poll is held open when nothing is due. */
    static final long HOLD_MS = 5000;
    static final String JSON = "application/json; charset=utf-8";
    /**
     * Every /static/ request gets this one fixed image, whatever file the path names, so item,
     * category and member pictures all look the same here.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAAAAACPAi4CAAAAKklEQVR42u3MQREAAAwCIPs3sK0h9ttBANKjCAQCgUAgEAgEAoFAIPgeDJ3qkIjwmdT+AAAAAElFTkSuQmCC");
    static final Pattern AUCTION = Pattern.compile("/api/v1/auction/(\\d+)/?(?:(\\w+)/?)?");
    static final Pattern CONVERT = Pattern.compile("/api/v1/member/convertTokens/(\\d+)/?");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String base;

    // State (guarded by this)
    private final JSONObject settings;
    private final Map<Integer, JSONObject> members = new TreeMap<>();
    private final Map<Integer, JSONObject> auctions = new TreeMap<>();
    private final Map<Integer, JSONObject> categories = new TreeMap<>();
    private final JSONArray packages;
    private final Map<String, Integer> sessions = new HashMap<>();

    // Messaging (guarded by this): one client per uuid, holding what was published since its last
    // poll; each poll takes what is on the channels it names (the client's requests may arrive out
    // of order, so no channel set is kept between them)
    private final Map<String, Client> clients = new HashMap<>();
    private long lastTimetoken;
    private boolean messagingDown;

    private static class Msg {
        final long tt; final String channel; final Object data;
        Msg(long tt, String channel, Object data) { this.tt = tt; this.channel = channel; this.data = data; }
    }

    private static class Client {
        final List<Msg> queue = new ArrayList<>();
        long cursor;   // the timetoken of its last poll: what it has surely received
        int request;   // the newest subscribe request; an older one still held is stale
    }

    /** Thrown by a call to answer with an error status and a text body. */
    @SuppressWarnings("serial")
    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String text) { super(text); this.code = code; }
    }

    private AuctionServer(int port, Path dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        settings = data.getJSONObject("settings");
        for (JSONObject m : list(data.getJSONArray("members"))) members.put(m.getInt("id"), m);
        for (JSONObject c : list(data.getJSONArray("categories"))) categories.put(c.getInt("id"), c);
        for (JSONObject a : list(data.getJSONArray("auctions"))) auctions.put(a.getInt("id"), withDefaults(a));
        packages = data.getJSONArray("bid_packages");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static AuctionServer start(int port, Path dataFile) throws IOException {
        try {
            AuctionServer s = new AuctionServer(port, dataFile);
            s.http.start();
            return s;
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    /** Starts on stub.port (default 8765) with stubs/server/data.json under the working directory. */
    public static AuctionServer start() throws IOException {
        return start(Integer.getInteger("stub.port", DEFAULT_PORT), Paths.get(DEFAULT_DATA));
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        AuctionServer s = start(Integer.getInteger("stub.port", DEFAULT_PORT), Paths.get(args.length > 0 ? args[0] : DEFAULT_DATA));
        System.out.println("Stand-in auction server on " + s.base + " (Ctrl-C to stop)");
    }

    /** While down, subscribe and presence calls are cut without an answer; REST and publish still work. */
    public synchronized void setMessagingDown(boolean down) {
        messagingDown = down;
        notifyAll();
    }

    /** Merges fields into an auction's state (the data file's form), e.g. {"status":"processing"}. */
    public synchronized void update(int auctionId, JSONObject fields) throws JSONException {
        JSONObject a = auctions.get(auctionId);
        for (String k : keys(fields)) a.put(k, fields.get(k));
    }

    public synchronized JSONObject auction(int id) throws JSONException {
        return new JSONObject(auctions.get(id).toString());
    }

    public synchronized JSONObject member(int id) throws JSONException {
        return new JSONObject(members.get(id).toString());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/v1/")) {
                rest(ex, path);
            } else if (path.startsWith("/v2/subscribe/")) {
                // The subscribe key in p[3] is never checked, so any key is accepted, whereas
                // PubNub answers a key it does not know with an error.
                String[] p = path.split("/"); // "", v2, subscribe, sub_key, channels, 0
                String answer = subscribe(new HashSet<>(Arrays.asList(decode(p[4]).split(","))),
                        Long.parseLong(first(query(ex), "tt", "0")), first(query(ex), "uuid", "anonymous"));
                if (answer != null) send(ex, 200, answer, JSON);
            } else if (path.startsWith("/v2/presence/")) {
                String answer = presence(path);
                if (answer != null) send(ex, 200, answer, JSON);
            } else if (path.startsWith("/publish/")) {
                // The publish and subscribe keys in p[2] and p[3] are ignored in the same way,
                // unlike PubNub, which refuses unknown keys.
                String[] p = path.split("/", 8); // "", publish, pub, sub, 0, channel, 0, message
                long tt = publish(decode(p[5]), new JSONTokener(decode(p[7])).nextValue());
                send(ex, 200, new JSONArray().put(1).put("Sent").put(String.valueOf(tt)).toString(), JSON);
            } else if (path.startsWith("/time/")) {
                send(ex, 200, "[" + nextTimetoken() + "]", JSON);
            } else if (path.startsWith("/static/")) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, PNG.length);
                ex.getResponseBody().write(PNG);
            } else {
                send(ex, 404, "Not found", "text/plain; charset=utf-8");
            }
        } catch (Fail f) {
            send(ex, f.code, f.getMessage(), "text/plain; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e), "text/plain; charset=utf-8");
        } finally {
            ex.close(); // without an answer sent, this cuts the connection
        }
    }

    private static void send(HttpExchange ex, int code, String body, String type) {
        try {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            OutputStream out = ex.getResponseBody();
            out.write(b);
        } catch (IOException e) {
            // the client went away
        }
    }

    // ---------------------------------------------------------------- REST

    private void rest(HttpExchange ex, String path) throws IOException, JSONException {
        String body = read(ex.getRequestBody()).trim();
        JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        Map<String, List<String>> q = query(ex);
        String out;
        try {
            synchronized (this) {
                if (path.matches("/api/v1/member/login/?")) {
                    JSONObject m = null;
                    for (JSONObject x : members.values())
                        if (x.getString("access_token").equals(in.optString("access_token"))) m = x;
                    if (m == null) throw new Fail(401, "Unknown access token.");
                    String sid = UUID.randomUUID().toString().replace("-", "");
                    sessions.put(sid, m.getInt("id"));
                    ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + sid + "; Path=/");
                    out = memberJson(m, true).toString();
                } else {
                    out = call(path, q, in, signedIn(ex)).toString();
                }
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 200");
        } catch (Fail f) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + f.code + " " + f.getMessage());
            throw f;
        }
        send(ex, 200, out, JSON);
    }

    private JSONObject signedIn(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>()))
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sessionid") && sessions.containsKey(kv[1]))
                    return members.get(sessions.get(kv[1]));
            }
        throw new Fail(401, "Not signed in.");
    }

    private Object call(String path, Map<String, List<String>> q, JSONObject in, JSONObject me) throws JSONException {
        Matcher m;
        if (path.matches("/api/v1/auction/?")) return auctionList(path, q, me);
        if (path.matches("/api/v1/member/my_auction/?")) {
            // {"auctions":[...]}: the app reads a plain array into its first map
            boolean playing = "playing".equals(first(q, "status", "precap"));
            JSONArray list = new JSONArray();
            for (JSONObject a : auctions.values()) {
                String s = a.getString("status");
                boolean fits = playing ? s.equals("waiting") || s.equals("processing") || s.equals("pause") : s.equals("precap");
                if (fits && placed(a).has(me.getString("id"))) list.put(view(a, me));
            }
            return new JSONObject().put("auctions", list);
        }
        if ((m = AUCTION.matcher(path)).matches()) {
            JSONObject a = auctions.get(Integer.valueOf(m.group(1)));
            if (a == null) throw new Fail(404, "No such auction.");
            String action = m.group(2) == null ? "" : m.group(2);
            switch (action) {
                case "": return view(a, me);
                case "add_bids": return addBids(a, me, 1);
                case "rem_bids": return addBids(a, me, -1);
                case "claim": return claim(a, me, in.optInt("bidNumber", -1));
                case "messages": return chat(a, me, in.optString("text"));
                default: throw new Fail(404, "Not found");
            }
        }
        if (path.matches("/api/v1/category/?")) {
            JSONArray list = new JSONArray();
            for (JSONObject c : categories.values()) list.put(categoryJson(c));
            return new JSONObject().put("categories", list);
        }
        if (path.matches("/api/v1/bid_package/?")) {
            List<JSONObject> list = list(packages);
            if (first(q, "order_by", "").equals("price"))
                list.sort((x, y) -> Double.compare(x.optDouble("price"), y.optDouble("price")));
            return new JSONObject().put("meta", meta(list.size(), 0, list.size(), null)).put("objects", new JSONArray(list));
        }
        if (path.matches("/api/v1/paypal_purchase/?")) {
            for (JSONObject p : list(packages))
                if (p.getInt("id") == in.optInt("package_id", -1)) {
                    me.put("bids_left", me.getInt("bids_left") + p.getInt("credits"));
                    return new JSONObject().put("bids_left", me.getInt("bids_left"));
                }
            throw new Fail(400, "Unknown bid package.");
        }
        if ((m = CONVERT.matcher(path)).matches()) {
            if (Integer.parseInt(m.group(1)) != me.getInt("id")) throw new Fail(403, "You can only convert your own tokens.");
            int rate = settings.getInt("convert_rate"), credits = me.getInt("tokens_left") / rate;
            me.put("tokens_left", me.getInt("tokens_left") - credits * rate).put("bids_left", me.getInt("bids_left") + credits);
            return memberJson(me, true);
        }
        throw new Fail(404, "Not found");
    }

    /** /api/v1/auction/?status=&categories=&winner__isnull=&offset=, a page of page_size. */
    private JSONObject auctionList(String path, Map<String, List<String>> q, JSONObject me) throws JSONException {
        String status = first(q, "status", null), winnerIsNull = first(q, "winner__isnull", null);
        List<String> cats = q.getOrDefault("categories", new ArrayList<String>());
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : auctions.values()) {
            if (status != null && !status.equals(a.getString("status"))) continue;
            if (winnerIsNull != null && winnerIsNull.equals("true") != a.isNull("winner")) continue;
            boolean inCategory = cats.isEmpty();
            JSONArray ac = a.getJSONArray("categories");
            for (int i = 0; i < ac.length(); i++) inCategory |= cats.contains(String.valueOf(categoryId(ac.get(i))));
            if (inCategory) found.add(a);
        }
        int size = settings.getInt("page_size"), offset = Integer.parseInt(first(q, "offset", "0"));
        List<JSONObject> page = found.subList(Math.min(offset, found.size()), Math.min(offset + size, found.size()));
        JSONObject lists = new JSONObject();
        if ("finished".equals(status)) {
            JSONArray finished = new JSONArray();
            for (JSONObject a : page) finished.put(view(a, me));
            lists.put("finished", finished);
        } else {
            JSONArray credit = new JSONArray(), token = new JSONArray();
            for (JSONObject a : page) (a.getString("bid_type").equals("token") ? token : credit).put(view(a, me));
            lists.put("credit", new JSONObject().put("available", credit)).put("token", new JSONObject().put("available", token));
        }
        String next = null;
        if (offset + size < found.size()) { // a path: the app puts site_url in front of it
            StringBuilder sb = new StringBuilder(path).append('?');
            for (Map.Entry<String, List<String>> e : q.entrySet())
                if (!e.getKey().equals("offset"))
                    for (String v : e.getValue()) sb.append(e.getKey()).append('=').append(v).append('&');
            next = sb.append("offset=").append(offset + size).toString();
        }
        return new JSONObject().put("auctions", lists).put("meta", meta(size, offset, found.size(), next));
    }

    private static JSONObject meta(int limit, int offset, int total, String next) throws JSONException {
        return new JSONObject().put("limit", limit).put("offset", offset).put("total_count", total)
                .put("next", next == null ? JSONObject.NULL : next);
    }

    /** add_bids (sign 1) or rem_bids (sign -1): minimum_precap at a time, from bids_left or tokens_left. */
    private JSONObject addBids(JSONObject a, JSONObject me, int sign) throws JSONException {
        if (!a.getString("status").equals("precap")) throw new Fail(403, "This auction is no longer taking bids.");
        boolean tokens = a.getString("bid_type").equals("token");
        String balance = tokens ? "tokens_left" : "bids_left", id = me.getString("id");
        int cost = a.getInt("minimum_precap"), had = placed(a).optInt(id, 0);
        if (sign > 0 && me.getInt(balance) < cost)
            throw new Fail(403, tokens ? "You don't have enough tokens for this auction." : "You don't have enough PlayCredits for this auction.");
        if (sign < 0 && had < cost) throw new Fail(403, "You have no bids placed in this auction.");
        me.put(balance, me.getInt(balance) - sign * cost);
        if (had + sign * cost > 0) placed(a).put(id, had + sign * cost); else placed(a).remove(id);
        if (had == 0 || had + sign * cost == 0) me.put("actual_auctions", me.getInt("actual_auctions") + sign);
        if (completion(a) >= 100) { // the last place is filled: the auction waits for its start
            a.put("status", "waiting").put("timeleft", a.getInt("bidding_time"))
                    .put("start_date", date(System.currentTimeMillis() + 1000L * settings.getInt("start_delay_seconds")));
            event("topic_main", "updateAuction", new JSONObject().put("id", a.getInt("id")).put("status", "waiting")
                    .put("completion", 100).put("bidders", placed(a).length()).put("timeleft", a.getInt("timeleft"))
                    .put("startDate", a.get("start_date")));
        }
        return view(a, me);
    }

    /** A bid in a running auction: one more bid, a cent more, the clock reset; paid from what the member placed. */
    private JSONObject claim(JSONObject a, JSONObject me, int bidNumber) throws JSONException {
        if (!a.getString("status").equals("processing")) throw new Fail(403, "This auction is not running.");
        if (bidNumber < a.getInt("bidNumber")) throw new Fail(403, "Someone bid before you.");
        String id = me.getString("id");
        int cost = a.getInt("minimum_precap");
        if (placed(a).optInt(id, 0) < cost) throw new Fail(403, "You have no bids left in this auction.");
        placed(a).put(id, placed(a).getInt(id) - cost);
        a.put("bidNumber", a.getInt("bidNumber") + 1).put("timeleft", a.getInt("bidding_time"))
                .put("price", new BigDecimal(a.getString("price")).add(new BigDecimal("0.01")).toPlainString())
                .put("lastClaimer", me.getString("facebook_id"));
        event("topic_main_" + a.getInt("id"), "someoneClaimed", new JSONObject().put("id", a.getInt("id"))
                .put("bidNumber", a.getInt("bidNumber")).put("price", a.getString("price"))
                .put("facebook_id", me.getString("facebook_id")).put("timeleft", a.getInt("timeleft")));
        return view(a, me);
    }

    private JSONObject chat(JSONObject a, JSONObject me, String text) throws JSONException {
        if (text.trim().isEmpty()) throw new Fail(400, "Empty message.");
        JSONObject data = new JSONObject().put("id", a.getInt("id")).put("text", text)
                .put("user", new JSONObject().put("displayName", me.getString("display_name"))
                        .put("profileFotoLink", url(me.getString("image"))).put("facebookId", me.getString("facebook_id")))
                .put("date", date(System.currentTimeMillis()));
        event("topic_chat_" + a.getInt("id"), "receiveChatMessage", data);
        return data;
    }

    // ---------------------------------------------------------------- JSON as the app reads it

    private JSONObject view(JSONObject a, JSONObject me) throws JSONException {
        JSONObject v = new JSONObject(a.toString());
        String id = me.getString("id");
        v.put("placed", placed(a).optInt(id, 0)).put("mine", placed(a).has(id))
                .put("bidders", placed(a).length()).put("completion", completion(a));
        JSONObject it = a.optJSONObject("item");
        if (it != null) {
            String image = it.optString("image", it.optString("itemImage", ""));
            v.put("item", new JSONObject().put("name", it.getString("name")).put("description", it.getString("description"))
                    .put("retail_price", it.getDouble("retail_price")).put("itemImage", image.isEmpty() ? JSONObject.NULL : url(image))
                    .put("specification", it.optString("specification", "")).put("slug", it.optString("slug",
                            it.getString("name").toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-"))));
        }
        JSONArray cats = new JSONArray(), ac = a.getJSONArray("categories");
        for (int i = 0; i < ac.length(); i++) {
            JSONObject c = categories.get(categoryId(ac.get(i)));
            cats.put(c != null ? categoryJson(c) : ac.get(i));
        }
        for (String k : new String[]{"start_date", "won_date"}) if (a.isNull(k)) v.remove(k); // the app parses any it finds
        JSONObject winner = a.isNull("winner") ? null : members.get(a.getInt("winner"));
        return v.put("categories", cats).put("winner", winner == null ? JSONObject.NULL : memberJson(winner, false));
    }

    private JSONObject memberJson(JSONObject m, boolean own) throws JSONException {
        JSONObject j = new JSONObject(m.toString()).put("image", url(m.getString("image")))
                .put("image_thumb", url(m.getString("image")))
                .put("facebook_profile_url", "https://www.facebook.com/" + m.getString("facebook_id"));
        if (!own) j.remove("access_token");
        return j;
    }

    private JSONObject categoryJson(JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                .put("description", c.getString("description")).put("image", url(c.optString("image", "category.png")));
    }

    private static int categoryId(Object c) {
        return c instanceof JSONObject ? ((JSONObject) c).optInt("id") : Integer.parseInt(String.valueOf(c));
    }

    private static JSONObject placed(JSONObject a) throws JSONException {
        return a.getJSONObject("placed");
    }

    /** Percent of precap_bids reserved, while in precap; 100 after. */
    private static int completion(JSONObject a) throws JSONException {
        if (!a.getString("status").equals("precap")) return 100;
        int sum = 0;
        for (String k : keys(placed(a))) sum += placed(a).getInt(k);
        return Math.min(100, sum * 100 / a.getInt("precap_bids"));
    }

    private JSONObject withDefaults(JSONObject a) throws JSONException {
        if (!(a.opt("placed") instanceof JSONObject)) a.put("placed", new JSONObject());
        if (!a.has("categories")) a.put("categories", new JSONArray());
        if (!a.has("bidding_time")) a.put("bidding_time", 15);
        if (!a.has("timeleft")) a.put("timeleft", a.getInt("bidding_time"));
        if (!a.has("bidNumber")) a.put("bidNumber", 0);
        if (!a.has("price")) a.put("price", "0.00");
        if (!a.has("lastClaimer")) a.put("lastClaimer", "");
        for (String k : new String[]{"start_date", "winner", "won_price", "won_date"})
            if (!a.has(k)) a.put(k, JSONObject.NULL);
        return a;
    }

    private String url(String file) {
        return file.startsWith("http") ? file : base + "/static/" + file;
    }

    /** The app's first date format, "dd MMM yyyy HH:mm:ss Z" (Locale.US, UTC). */
    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    // ---------------------------------------------------------------- messaging

    /** Publishes message on channel to every client subscribed to it; answers its timetoken. */
    public synchronized long publish(String channel, Object message) throws JSONException {
        long tt = nextTimetoken();
        // Only clients that have already polled get the message. A uuid that subscribes for the
        // first time afterwards never sees it, even if it gives an older tt, whereas PubNub serves
        // buffered messages newer than the timetoken a subscriber gives.
        for (Client c : clients.values()) c.queue.add(new Msg(tt, channel, message));
        if (channel.startsWith("topic_main")) follow(message);
        System.out.println("publish " + channel + " " + message);
        notifyAll();
        return tt;
    }

    private void event(String channel, String method, JSONObject data) throws JSONException {
        publish(channel, new JSONArray().put(new JSONObject().put("method", method).put("data", data)
                .put("timestamp", date(System.currentTimeMillis()))));
    }

    /** Keeps the state in line with server events pushed from outside (and with its own). */
    private void follow(Object message) throws JSONException {
        JSONObject ev = message instanceof JSONArray ? ((JSONArray) message).optJSONObject(0) : null;
        JSONObject d = ev == null ? null : ev.optJSONObject("data");
        if (d == null) return;
        String method = ev.optString("method");
        JSONObject a = auctions.get(d.optInt("id"));
        if (method.equals("appendAuction") && a == null) {
            a = withDefaults(new JSONObject(d.toString()).put("winner", JSONObject.NULL));
            auctions.put(a.getInt("id"), a);
        } else if (method.equals("someoneClaimed") && a != null && d.optInt("bidNumber") >= a.getInt("bidNumber")) {
            a.put("bidNumber", d.getInt("bidNumber")).put("price", d.getString("price"))
                    .put("lastClaimer", d.getString("facebook_id")).put("timeleft", d.optInt("timeleft", a.getInt("timeleft")));
        } else if (method.equals("updateAuction") && a != null) {
            String old = a.getString("status");
            if (d.has("timeleft")) a.put("timeleft", d.getInt("timeleft"));
            if (d.has("startDate")) a.put("start_date", d.get("startDate"));
            if (d.has("status")) a.put("status", d.getString("status"));
            if (d.has("won_price")) a.put("won_price", d.get("won_price"));
            if (d.has("bid_amount")) a.put("bid_amount", d.get("bid_amount"));
            JSONObject w = d.optJSONObject("winner");
            if (w != null && members.containsKey(w.optInt("id"))) a.put("winner", w.getInt("id"));
            if (a.getString("status").equals("waiting_payment") && !old.equals("waiting_payment")) {
                a.put("won_date", ev.optString("timestamp", date(System.currentTimeMillis())));
                for (String k : keys(placed(a))) {
                    JSONObject m = members.get(Integer.valueOf(k));
                    if (m != null) m.put("actual_auctions", m.getInt("actual_auctions") - 1);
                }
                if (!a.isNull("winner")) {
                    JSONObject m = members.get(a.getInt("winner"));
                    m.put("won_auctions", m.getInt("won_auctions") + 1);
                }
            }
        }
    }

    /**
     * A subscribe call: tt=0 answers at once with the timetoken of the client's last poll (so a
     * client that changes its channels misses nothing published meanwhile); otherwise it answers with
     * what was published on these channels after tt, holding the call up to HOLD_MS for it.
     * Answers null when the call is to be cut (messaging down, server stopping).
     */
    private synchronized String subscribe(Set<String> channels, long tt, String uuid) throws JSONException {
        Client c = clients.get(uuid);
        if (c == null) clients.put(uuid, c = new Client());
        final int request = ++c.request;
        notifyAll(); // an older call of this client, still held, answers now
        c.queue.removeIf(m -> m.tt <= tt);
        if (messagingDown) return null;
        if (tt == 0) {
            if (c.cursor == 0) c.cursor = nextTimetoken();
            return poll(c.cursor, new JSONArray());
        }
        c.cursor = tt; // a poll that was held when the client moved on may have "delivered" to nobody
        long deadline = System.currentTimeMillis() + HOLD_MS;
        while (true) {
            if (messagingDown) return null;
            if (request != c.request) return poll(tt, new JSONArray());
            JSONArray m = new JSONArray();
            long last = tt;
            for (Msg x : c.queue)
                if (x.tt > tt && channels.contains(x.channel)) {
                    m.put(new JSONObject().put("c", x.channel).put("d", x.data).put("b", x.channel));
                    last = Math.max(last, x.tt);
                }
            long left = deadline - System.currentTimeMillis();
            if (m.length() > 0 || left <= 0) return poll(last, m);
            try {
                wait(left);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    private static String poll(long tt, JSONArray messages) throws JSONException {
        return new JSONObject().put("t", new JSONObject().put("t", String.valueOf(tt)).put("r", 1)).put("m", messages).toString();
    }

    /** /v2/presence/sub_key/<sub>/channel/<channels>/leave, and any other presence call. */
    private synchronized String presence(String path) throws JSONException {
        if (messagingDown) return null;
        String[] p = path.split("/");
        JSONObject answer = new JSONObject().put("status", 200).put("message", "OK").put("service", "Presence");
        if (path.endsWith("/leave") && p.length > 6) answer.put("action", "leave");
        return answer.toString();
    }

    private synchronized long nextTimetoken() {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10000L);
        return lastTimetoken;
    }

    // ---------------------------------------------------------------- small helpers

    private static Map<String, List<String>> query(HttpExchange ex) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                q.computeIfAbsent(unescape(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? unescape(kv[1]) : "");
            }
        return q;
    }

    private static String first(Map<String, List<String>> q, String key, String otherwise) {
        return q.containsKey(key) ? q.get(key).get(0) : otherwise;
    }

    /** Decodes a path segment ('+' stays '+'). */
    private static String decode(String s) {
        return unescape(s.replace("+", "%2B"));
    }

    private static String unescape(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) l.add(array.getJSONObject(i));
        return l;
    }

    private static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) l.add(it.next());
        return l;
    }
}
