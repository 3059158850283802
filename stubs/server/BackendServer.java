/*
 * Stand-in for the app's backend. The real server cannot be had, so this small HTTP server on
 * this machine answers the twelve calls of the app's backend with the same fields the app reads.
 * Churches, favour categories/templates and message-board posts come from the classpath resource
 * /server/data.json; users, friends and journal entries are made through the calls and kept in
 * memory while the server runs.
 *
 * Start it from a test JVM with BackendServer.start() (idempotent, daemon threads), or on its own:
 *   java -cp <classes>:gson-2.11.0.jar server.BackendServer
 * It listens on http://127.0.0.1:18765/cidyaf/<call>, e.g. /cidyaf/login.
 */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int PORT = 18765;
    public static final String BASE = "/cidyaf/";
    static final int JOURNAL_PAGE_SIZE = 5;
    static final int MESSAGE_PAGE_SIZE = 5;
    static final String[] FRIEND_FIELDS = {"FirstName", "LastName", "MobileNo", "Email", "Gender", "PhaseOfLife"};

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;

    static class User { String id, name, password; int loginType; Integer churchId; }
    static class Friend { String id, owner, cdate; Map<String, String> fields = new LinkedHashMap<>(); List<String[]> entries = new ArrayList<>(); }

    // server data (from data.json) and state (made through the calls)
    private final JsonObject data;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Friend> friends = new LinkedHashMap<>();
    private int nextUserId = 1, nextFriendId = 1;

    BackendServer(JsonObject data) { this.data = data; }

    public static synchronized void start() {
        if (server != null) return;
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return; // another instance already serves this port
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        BackendServer backend = new BackendServer(loadData());
        s.createContext(BASE, backend::handle);
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        }));
        // the dispatcher thread inherits daemon status from the thread that starts the server
        Thread starter = new Thread(s::start, "backend-server-start");
        starter.setDaemon(true);
        starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        server = s;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + PORT + BASE);
        new CountDownLatch(1).await();
    }

    static JsonObject loadData() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/server/data.json")) {
            if (in == null) throw new IllegalStateException("resource /server/data.json not found");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject answer;
        try {
            String name = ex.getRequestURI().getPath().substring(BASE.length());
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            answer = dispatch(name, p);
            if (answer == null) { code = 404; answer = result("404", "Unknown call: " + name); }
        } catch (RuntimeException e) {
            code = 500;
            answer = result("500", "Server error: " + e);
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    synchronized JsonObject dispatch(String name, Map<String, String> p) {
        switch (name) {
            case "login": return login(p);
            case "registration": return registration(p);
            case "forgot_password": return forgotPassword(p);
            case "church_list": return churchList();
            case "update_church": return updateChurch(p);
            case "category": return category();
            case "friend_record": return friendRecord(p);
            case "friend_record_new": return friendRecordNew(p);
            case "journal": return journal(p);
            case "update_journal_list": return updateJournalList(p);
            case "summarize": return summarize(p);
            case "message_board": return messageBoard(p);
            default: return null;
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            map.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return map;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- small helpers ----

    static JsonObject result(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject withUser(JsonObject o, String userId) { o.addProperty("UserId", userId); return o; }

    static String arg(Map<String, String> p, String key) { String v = p.get(key); return v == null ? "" : v.trim(); }

    static int intArg(Map<String, String> p, String key, int def) {
        try { return Integer.parseInt(arg(p, key)); } catch (NumberFormatException e) { return def; }
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    User findUser(String name, int loginType) {
        for (User u : users.values()) if (u.loginType == loginType && u.name.equalsIgnoreCase(name)) return u;
        return null;
    }

    User addUser(String name, String password, int loginType, Integer churchId) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.name = name; u.password = password; u.loginType = loginType; u.churchId = churchId;
        users.put(u.id, u);
        return u;
    }

    Integer church(String id) {
        for (JsonElement e : data.getAsJsonArray("churches")) {
            int cid = e.getAsJsonObject().get("ChurchId").getAsInt();
            if (String.valueOf(cid).equals(id)) return cid;
        }
        return null;
    }

    String templateText(String templateId) {
        for (JsonElement c : data.getAsJsonArray("categories"))
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("subcategories"))
                if (s.getAsJsonObject().get("TemplateId").getAsString().equals(templateId))
                    return s.getAsJsonObject().get("TemplateText").getAsString();
        return null;
    }

    Friend ownFriend(Map<String, String> p) {
        Friend f = friends.get(arg(p, "FriendId"));
        return f != null && f.owner.equals(arg(p, "UserId")) ? f : null;
    }

    List<Friend> friendsOf(String userId) {
        List<Friend> list = new ArrayList<>();
        for (Friend f : friends.values()) if (f.owner.equals(userId)) list.add(f);
        Collections.reverse(list); // newest first
        return list;
    }

    void setFields(Friend f, Map<String, String> p) {
        for (String k : FRIEND_FIELDS) f.fields.put(k, arg(p, k));
        f.fields.put("ContactbyCall", arg(p, "contactbyCall"));
    }

    // ---- the calls ----

    JsonObject login(Map<String, String> p) {
        User u = findUser(arg(p, "UserName"), 0);
        if (u == null || !u.password.equals(p.getOrDefault("Password", "")))
            return result("201", "Invalid email or password");
        return withUser(result("200", "Login successful"), u.id);
    }

    JsonObject registration(Map<String, String> p) {
        String name = arg(p, "UserName");
        if (name.isEmpty()) return withUser(result("201", "Please enter your email"), "");
        if ("1".equals(arg(p, "LoginType"))) {
            User u = findUser(name, 1);
            if (u == null) u = addUser(name, "", 1, null);
            else if (u.churchId != null) return withUser(result("300", "Login successful"), u.id);
            return withUser(result("400", "Please select your church"), u.id);
        }
        if (findUser(name, 0) != null) return withUser(result("201", "User already registered"), "");
        Integer churchId = church(arg(p, "ChurchId"));
        if (churchId == null) return withUser(result("201", "Please select a valid church"), "");
        return withUser(result("200", "Registration successful"), addUser(name, p.getOrDefault("Password", ""), 0, churchId).id);
    }

    JsonObject forgotPassword(Map<String, String> p) {
        String name = arg(p, "UserName");
        if (findUser(name, 0) == null) return result("201", "Email not registered");
        return result("200", "Your password has been sent to " + name);
    }

    JsonObject churchList() {
        JsonObject o = result("200", "Church list");
        o.add("ChurchList", data.getAsJsonArray("churches").deepCopy());
        return o;
    }

    JsonObject updateChurch(Map<String, String> p) {
        User u = users.get(arg(p, "UserId"));
        Integer churchId = church(arg(p, "ChurchId"));
        if (u == null || churchId == null) return result("201", "Invalid user or church");
        u.churchId = churchId;
        return withUser(result("200", "Church updated"), u.id);
    }

    JsonObject category() {
        JsonArray rows = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject cat = c.getAsJsonObject();
            for (JsonElement s : cat.getAsJsonArray("subcategories")) {
                JsonObject row = new JsonObject();
                row.add("CategoryId", cat.get("CategoryId"));
                row.add("CategoryName", cat.get("CategoryName"));
                for (Map.Entry<String, JsonElement> e : s.getAsJsonObject().entrySet()) row.add(e.getKey(), e.getValue());
                rows.add(row);
            }
        }
        JsonObject o = result("200", "Category list");
        o.add("data", rows);
        return o;
    }

    JsonObject friendRecord(Map<String, String> p) {
        String userId = arg(p, "UserId");
        String text = templateText(arg(p, "TemplateId"));
        if (!users.containsKey(userId) || text == null) return result("201", "Invalid user or template");
        Friend f = new Friend();
        f.id = String.valueOf(nextFriendId++);
        f.owner = userId;
        f.cdate = now();
        setFields(f, p);
        f.entries.add(new String[]{text, f.cdate});
        friends.put(f.id, f);
        return result("200", "Favour recorded");
    }

    JsonObject friendRecordNew(Map<String, String> p) {
        Friend f = ownFriend(p);
        if (f == null) return result("201", "Contact not found");
        setFields(f, p);
        return result("200", "Contact updated");
    }

    JsonObject journal(Map<String, String> p) {
        List<Friend> all = friendsOf(arg(p, "UserId"));
        int from = Math.max(0, intArg(p, "offset", 0)) * JOURNAL_PAGE_SIZE;
        JsonArray records = new JsonArray();
        for (Friend f : all.subList(Math.min(from, all.size()), Math.min(from + JOURNAL_PAGE_SIZE, all.size()))) {
            JsonObject r = new JsonObject();
            r.addProperty("friendId", f.id);
            r.addProperty("contactName", (f.fields.get("FirstName") + " " + f.fields.get("LastName")).trim());
            for (Map.Entry<String, String> e : f.fields.entrySet()) r.addProperty(e.getKey(), e.getValue());
            r.addProperty("cdate", f.entries.get(f.entries.size() - 1)[1]);
            JsonArray details = new JsonArray();
            for (String[] entry : f.entries) {
                JsonObject d = new JsonObject();
                d.addProperty("templateText", entry[0]);
                d.addProperty("cdate", entry[1]);
                details.add(d);
            }
            r.add("templateDetails", details);
            records.add(r);
        }
        JsonObject o = records.size() > 0 ? result("200", "Journal list") : result("201", "Please try again");
        o.addProperty("count", all.size());
        o.add("records", records);
        return o;
    }

    JsonObject updateJournalList(Map<String, String> p) {
        Friend f = ownFriend(p);
        String text = arg(p, "TemplateText");
        if (f == null) return result("201", "Contact not found");
        if (text.isEmpty()) return result("201", "Please enter a journal entry");
        f.entries.add(new String[]{text, now()});
        return result("200", "Journal updated");
    }

    JsonObject summarize(Map<String, String> p) {
        String userId = arg(p, "UserId");
        if (!users.containsKey(userId)) return result("201", "User not found");
        List<Friend> all = friendsOf(userId);
        int entries = 0;
        for (Friend f : all) entries += f.entries.size();
        JsonObject o = result("200", "Summary");
        o.addProperty("Favours completed", String.valueOf(all.size()));
        o.addProperty("Journal Entries", String.valueOf(entries));
        return o;
    }

    JsonObject messageBoard(Map<String, String> p) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("messages")) posts.add(e.getAsJsonObject());
        posts.sort((a, b) -> b.get("CreatedDate").getAsString().compareTo(a.get("CreatedDate").getAsString()));
        int from = (Math.max(1, intArg(p, "pageno", 1)) - 1) * MESSAGE_PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (JsonObject post : posts.subList(Math.min(from, posts.size()), Math.min(from + MESSAGE_PAGE_SIZE, posts.size())))
            list.add(post.deepCopy());
        JsonObject o = list.size() > 0 ? result("200", "Message list") : result("201", "No more messages");
        o.addProperty("count", posts.size());
        o.add("MessageBoardList", list);
        return o;
    }
}
