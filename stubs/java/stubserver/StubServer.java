// Replacement server (stand-in): the two servers the app talks to can't be had here, so this one
// program plays both, with real state kept in memory and seeded from stubserver/seed.json:
// - the app's own backend (/?v=6&typ=... on every host but VK's) and the pages the app only opens
//   in a browser or WebView (help, payment pages, which answer unpaid, stats, promo pages);
// - the VK API (api.vk.com/method/...), VK's sign-in page (oauth.vk.com/authorize) and the small
//   placeholder images the photo, avatar and captcha URLs point at.
// It dispatches on the Host header and listens on 127.0.0.1, port 443 (TLS, with the key store the
// build writes, named by javax.net.ssl.trustStore) and port 80. The build's hosts file maps the
// app's hosts here. start() starts it once per JVM and lays the seed state anew.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static StubServer running;

    /** Starts the server once in this JVM, then lays the seed state anew. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer server = new StubServer();
            server.listen();
            running = server;
        }
        running.seed();
        return running;
    }

    // ---------------------------------------------------------------- state

    static class Item {
        long owner;
        long id;
        String type; // photo or post
        String text;
        Long photo; // post: id of its attached photo of the same owner
        long[] copyOf; // post: [owner, id] of the reposted post
        final Set<Long> likers = new HashSet<>();
    }

    static class Account {
        long id;
        String pass;
        String device = "";
        int key;
        int balance;
        long vipEnd; // unix seconds, 0 = none
        Long inviter;
        int likesGiven;
        final Set<String> promosUsed = new HashSet<>();
    }

    static class Order {
        int id;
        long user;
        String type;
        long owner;
        long item;
        int cost;
        int likes;
        int given;
        String img;
        String txt;
        final Set<Long> paid = new HashSet<>();
    }

    private JSONObject settings;
    private JSONObject promos;
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, JSONObject> groups = new LinkedHashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>(); // "type owner_id" -> item
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> lastLike = new HashMap<>(); // token -> ms
    private final Map<String, String> captchas = new HashMap<>(); // sid -> key
    private String lastCaptchaKey;
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Set<Long> leaderVoters = new HashSet<>();
    private long leaderId;
    private long leaderItem;
    private String leaderPhoto;
    private int nextOrder;
    private int nextKey;
    private final SecureRandom random = new SecureRandom();

    synchronized void seed() throws Exception {
        JSONObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        settings = seed.getJSONObject("settings");
        promos = seed.getJSONObject("promo");
        users.clear();
        groups.clear();
        items.clear();
        tokens.clear();
        lastLike.clear();
        captchas.clear();
        accounts.clear();
        orders.clear();
        leaderVoters.clear();
        nextOrder = 1;
        nextKey = 1;
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            users.put(user.getLong("id"), user);
            addItems(user.getLong("id"), user);
        }
        list = seed.getJSONArray("groups");
        for (int i = 0; i < list.length(); i++) {
            JSONObject group = list.getJSONObject(i);
            groups.put(group.getLong("id"), group);
            addItems(-group.getLong("id"), group);
        }
        list = seed.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            Account account = register(a.getLong("id"), a.getString("pass"), "");
            account.balance = a.getInt("balance");
            if (a.getInt("vip_days") > 0) account.vipEnd = now() + a.getInt("vip_days") * 86400L;
        }
        list = seed.getJSONArray("orders");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Item item = itemAt(o.getString("type"), o.getLong("owner"), o.getLong("item"));
            addOrder(o.getLong("user"), o.getString("type"), item.owner, item.id, o.getInt("cost"), o.getInt("likes"),
                    imageOf(item), o.getString("txt"));
        }
        leaderId = seed.getJSONObject("leader").getLong("id");
        leaderItem = seed.getJSONObject("leader").getLong("item");
        leaderPhoto = photoUrl(leaderId, leaderItem);
    }

    private void addItems(long owner, JSONObject source) throws JSONException {
        JSONArray photos = source.getJSONArray("photos");
        for (int i = 0; i < photos.length(); i++) {
            Item photo = item(owner, "photo", photos.getJSONObject(i));
            items.put(key("photo", owner, photo.id), photo);
        }
        JSONArray posts = source.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.getJSONObject(i);
            Item post = item(owner, "post", p);
            if (p.has("photo")) post.photo = p.getLong("photo");
            if (p.has("copy_of")) post.copyOf = new long[]{p.getJSONArray("copy_of").getLong(0), p.getJSONArray("copy_of").getLong(1)};
            items.put(key("post", owner, post.id), post);
        }
    }

    /** The key of items: "type owner_id". */
    private static String key(String type, Object owner, Object id) {
        return type + " " + owner + "_" + id;
    }

    private Item itemAt(String type, Object owner, Object id) {
        return items.get(key(type, owner, id));
    }

    private static Item item(long owner, String type, JSONObject source) throws JSONException {
        Item item = new Item();
        item.owner = owner;
        item.type = type;
        item.id = source.getLong("id");
        item.text = source.getString("text");
        return item;
    }

    private Account register(long id, String pass, String device) {
        Account account = accounts.get(id);
        if (account == null) {
            account = new Account();
            account.id = id;
            account.key = nextKey++;
            account.balance = settings.optInt("start_balance");
            accounts.put(id, account);
        }
        account.pass = pass;
        account.device = device;
        return account;
    }

    private Order addOrder(long user, String type, long owner, long item, int cost, int likes, String img, String txt) {
        Order order = new Order();
        order.id = nextOrder++;
        order.user = user;
        order.type = type;
        order.owner = owner;
        order.item = item;
        order.cost = cost;
        order.likes = likes;
        order.img = img;
        order.txt = txt;
        orders.put(order.id, order);
        return order;
    }

    /** The key the captcha issued last asks for (its image is only a placeholder). */
    public synchronized String captchaKey() {
        return lastCaptchaKey;
    }

    /** The account's balance, or null when the VK user has not registered with the backend. */
    public synchronized Integer balance(long userId) {
        Account account = accounts.get(userId);
        return account == null ? null : account.balance;
    }

    // ---------------------------------------------------------------- HTTP

    static class Answer {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String location;

        Answer(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    private void listen() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        KeyStore store = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::exchange);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    private void exchange(HttpExchange exchange) {
        try {
            // Parameters come only from the URL query and a request body is never read, whereas
            // VK's API also takes them from a POST form body.
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Answer answer;
            try {
                answer = answer(host, exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
            } catch (Exception e) {
                answer = new Answer("{\"error\":\"" + e + "\"}");
                answer.status = 500;
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            if (answer.location != null) exchange.getResponseHeaders().set("Location", answer.location);
            exchange.sendResponseHeaders(answer.status, answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    synchronized Answer answer(String host, String path, Map<String, String> q) throws Exception {
        // Every image path, whatever its extension, and every captcha comes back as the same kind
        // of 64-pixel solid PNG, where VK serves the real photo, avatar or captcha picture.
        if (path.matches(".*\\.(png|jpg|jpeg|gif)") || path.equals("/captcha.php")) return image(path);
        if (host.endsWith("vk.com")) {
            if (path.equals("/authorize")) return authorize(q);
            if (path.startsWith("/method/")) return new Answer(vk(path.substring(8), q).toString());
            return page("ВКонтакте", host + path);
        }
        if (q.containsKey("typ")) return backend(q.get("typ"), q);
        if (path.startsWith("/pay/") || path.endsWith(".php")) return page("Оплата", "Оплата не поступила. Платёж не найден.");
        if (path.startsWith("/stats")) {
            Account account = accounts.get(number(q.get("id")));
            return page("Статистика", account == null ? "Пользователь не найден" : "Баланс: " + account.balance
                    + " Like. Поставлено лайков: " + account.likesGiven);
        }
        if (path.equals("/help.html")) return page("Помощь", "Зарабатывайте лайки на экране «Заработать лайки» и тратьте их на накрутку своих фото и записей.");
        return page(host, host + path);
    }

    private static Answer page(String title, String text) {
        Answer answer = new Answer("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>");
        answer.type = "text/html; charset=utf-8";
        return answer;
    }

    private static Answer image(String path) throws Exception {
        // One solid placeholder colour per kind: avatars blue, captchas grey, photos green.
        int rgb = path.contains("avatar") ? 0x3F51B5 : path.contains("captcha") ? 0x9E9E9E : 0x4CAF50;
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) picture.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        Answer answer = new Answer("");
        answer.body = png.toByteArray();
        answer.type = "image/png";
        return answer;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    private static String photoUrl(long owner, long id) {
        return "https://m.vk.com/images/" + owner + "_" + id + ".png";
    }

    private String avatarUrl(long userId) {
        return "https://m.vk.com/images/avatar_" + userId + ".png";
    }

    private String imageOf(Item item) {
        if (item.type.equals("photo")) return photoUrl(item.owner, item.id);
        return item.photo == null ? "https://backend.example/images/no_img.jpg" : photoUrl(item.owner, item.photo);
    }

    // ---------------------------------------------------------------- VK sign-in and API

    private Answer authorize(Map<String, String> q) {
        String blank = q.getOrDefault("redirect_uri", "https://oauth.vk.com/blank.html");
        Answer answer = new Answer("");
        answer.status = 302;
        if (q.containsKey("cancel")) {
            answer.location = blank + "#error=access_denied&error_reason=user_denied&error_description=User denied your request";
            return answer;
        }
        // Sign-in takes only an id or screen name with no password, and client_id, scope and the
        // other OAuth parameters are ignored, unlike VK's own page, which asks for the account's
        // credentials and requires client_id.
        JSONObject user = q.containsKey("login") ? byIdOrName(users, q.get("login")) : null;
        if (user == null) {
            return page("Вход ВКонтакте", "<form action=\"/authorize\">" + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + blank + "\">"
                    + "id или короткое имя: <input name=\"login\"> <button>Разрешить</button></form>"
                    + "<a href=\"/authorize?cancel=1&redirect_uri=" + blank + "\">Отмена</a>"
                    + (q.containsKey("login") ? "<p>Пользователь не найден</p>" : ""));
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, user.optLong("id"));
        answer.location = blank + "#access_token=" + token + "&expires_in=0&user_id=" + user.optLong("id");
        return answer;
    }

    /** The user or group (from users or groups) with this id or screen name. */
    private static JSONObject byIdOrName(Map<Long, JSONObject> all, String idOrName) {
        for (JSONObject one : all.values()) {
            if (String.valueOf(one.optLong("id")).equals(idOrName) || one.optString("screen_name").equals(idOrName)) return one;
        }
        return null;
    }

    private static JSONObject vkError(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
    }

    private static JSONObject vkResponse(Object response) throws JSONException {
        return new JSONObject().put("response", response);
    }

    private JSONObject vk(String method, Map<String, String> q) throws Exception {
        String token = q.get("access_token");
        Long me = token == null ? null : tokens.get(token);
        if (token != null && me == null || token == null && !method.matches("users.get|groups.getById|utils.resolveScreenName")) {
            return vkError(5, "User authorization failed: invalid access_token (4).");
        }
        switch (method) {
            case "users.get": {
                JSONArray found = new JSONArray();
                String ids = q.containsKey("user_ids") ? q.get("user_ids") : String.valueOf(me);
                for (String id : ids.split(",")) {
                    JSONObject user = byIdOrName(users, id.trim());
                    if (user == null) return vkError(113, "Invalid user id");
                    found.put(userJson(user, q.getOrDefault("fields", "")));
                }
                return vkResponse(found);
            }
            case "friends.getAppUsers": {
                JSONArray friends = new JSONArray();
                JSONArray all = users.get(me).getJSONArray("friends");
                for (int i = 0; i < all.length(); i++) if (accounts.containsKey(all.getLong(i))) friends.put(all.getLong(i));
                return vkResponse(friends);
            }
            case "groups.getById": {
                JSONArray found = new JSONArray();
                for (String id : q.getOrDefault("group_ids", "").split(",")) {
                    JSONObject group = byIdOrName(groups, id.trim());
                    if (group == null) return vkError(100, "One of the parameters specified was missing or invalid: group_ids is undefined");
                    found.put(new JSONObject().put("id", group.getLong("id")).put("name", group.getString("name"))
                            .put("screen_name", group.getString("screen_name")).put("is_closed", 0).put("type", "group")
                            .put("photo_100", avatarUrl(-group.getLong("id"))));
                }
                return vkResponse(found);
            }
            case "utils.resolveScreenName": {
                String name = q.getOrDefault("screen_name", "");
                JSONObject user = users.values().stream().filter(u -> u.optString("screen_name").equals(name)).findFirst().orElse(null);
                JSONObject group = groups.values().stream().filter(g -> g.optString("screen_name").equals(name)).findFirst().orElse(null);
                if (user != null) return vkResponse(new JSONObject().put("type", "user").put("object_id", user.getLong("id")));
                if (group != null) return vkResponse(new JSONObject().put("type", "group").put("object_id", group.getLong("id")));
                return vkResponse(new JSONArray());
            }
            case "photos.getAll":
            case "wall.get": {
                long owner = number(q.get("owner_id"));
                if (owner > 0 ? !users.containsKey(owner) : !groups.containsKey(-owner)) {
                    return vkError(100, "One of the parameters specified was missing or invalid: owner_id is undefined");
                }
                String type = method.equals("wall.get") ? "post" : "photo";
                JSONArray list = new JSONArray();
                // All matching items come back in one answer because offset and count are ignored,
                // whereas VK's wall.get and photos.getAll return one page at a time.
                for (Item item : items.values()) {
                    if (item.owner == owner && item.type.equals(type)) {
                        list.put(type.equals("photo") ? photoJson(item, "1".equals(q.get("extended")), me) : postJson(item, me));
                    }
                }
                return vkResponse(new JSONObject().put("count", list.length()).put("items", list));
            }
            case "likes.add":
                return likesAdd(token, me, q);
            default:
                return vkError(3, "Unknown method passed");
        }
    }

    private JSONObject userJson(JSONObject user, String fields) throws JSONException {
        long id = user.getLong("id");
        JSONObject json = new JSONObject().put("id", id).put("first_name", user.getString("first_name"))
                .put("last_name", user.getString("last_name"));
        if (fields.contains("photo_100")) json.put("photo_100", avatarUrl(id));
        if (fields.contains("photo_200_orig")) json.put("photo_200_orig", avatarUrl(id));
        JSONArray photos = user.getJSONArray("photos");
        if (fields.contains("crop_photo") && photos.length() > 0) {
            json.put("crop_photo", new JSONObject().put("photo", photoJson(itemAt("photo", id, photos.getJSONObject(0).getLong("id")), false, null)));
        }
        return json;
    }

    private JSONObject photoJson(Item item, boolean extended, Long me) throws JSONException {
        JSONObject json = new JSONObject().put("id", item.id).put("owner_id", item.owner).put("text", item.text)
                .put("photo_130", photoUrl(item.owner, item.id)).put("photo_604", photoUrl(item.owner, item.id));
        if (extended) json.put("likes", likesJson(item, me));
        return json;
    }

    private JSONObject likesJson(Item item, Long me) throws JSONException {
        return new JSONObject().put("user_likes", item.likers.contains(me) ? 1 : 0).put("count", item.likers.size());
    }

    private JSONObject postJson(Item post, Long me) throws JSONException {
        JSONObject json = new JSONObject().put("id", post.id).put("owner_id", post.owner).put("from_id", post.owner)
                .put("text", post.text);
        if (me != null) json.put("likes", likesJson(post, me));
        if (post.photo != null) {
            json.put("attachments", new JSONArray().put(new JSONObject().put("type", "photo")
                    .put("photo", photoJson(itemAt("photo", post.owner, post.photo), false, null))));
        }
        if (post.copyOf != null) {
            Item original = itemAt("post", post.copyOf[0], post.copyOf[1]);
            json.put("copy_history", new JSONArray().put(postJson(original, null)));
        }
        return json;
    }

    /** Once per user an item; a like less than captcha_window_seconds after the last one asks for a captcha. */
    private JSONObject likesAdd(String token, long me, Map<String, String> q) throws JSONException {
        String type = q.getOrDefault("type", "");
        Item item = itemAt(type, q.get("owner_id"), q.get("item_id"));
        if (item == null) return vkError(100, "One of the parameters specified was missing or invalid: object not found");
        String sid = q.get("captcha_sid");
        boolean solved = sid != null && q.getOrDefault("captcha_key", "").equals(captchas.remove(sid));
        Long last = lastLike.get(token);
        if (!solved && last != null && System.currentTimeMillis() - last < settings.optInt("captcha_window_seconds") * 1000L) {
            String newSid = String.valueOf(100000 + random.nextInt(900000));
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 5; i++) key.append((char) ('a' + random.nextInt(26)));
            captchas.put(newSid, key.toString());
            lastCaptchaKey = key.toString();
            return new JSONObject().put("error", new JSONObject().put("error_code", 14).put("error_msg", "Captcha needed")
                    .put("captcha_sid", newSid).put("captcha_img", "https://api.vk.com/captcha.php?sid=" + newSid + "&s=1"));
        }
        lastLike.put(token, System.currentTimeMillis());
        item.likers.add(me);
        return vkResponse(new JSONObject().put("likes", item.likers.size()));
    }

    // ---------------------------------------------------------------- backend

    private JSONObject reklama() throws JSONException {
        JSONObject reklama = new JSONObject();
        for (String key : new String[]{"email_admin", "min_cost", "friend_flag", "cost_friend", "cost_ifriend", "ad_min",
                "ad_max", "costliderrub", "costliderlike", "banner_time", "urlSiteSmall", "banner", "banner_full", "priziv",
                "bonus_banner", "bonus_day"}) {
            reklama.put(key, settings.get(key));
        }
        return reklama;
    }

    private String withReklama(JSONObject response) throws JSONException {
        return new JSONObject().put("reklama", reklama()).put("response", response).toString();
    }

    private static JSONObject result(int result, Account account, String msg) throws JSONException {
        return new JSONObject().put("result", result).put("bal", account == null ? 0 : account.balance).put("msg", msg);
    }

    private Answer backend(String typ, Map<String, String> q) throws Exception {
        long id = number(q.get("id"));
        Account account = accounts.get(id);
        boolean signedIn = account != null && account.pass.equals(q.get("pass"));
        switch (typ) {
            case "reguser": {
                if (!users.containsKey(id) || q.getOrDefault("pass", "").isEmpty()) {
                    return new Answer(withReklama(new JSONObject().put("result", 0).put("my_key", 0)));
                }
                Account registered = register(id, q.get("pass"), q.getOrDefault("device", ""));
                return new Answer(withReklama(new JSONObject().put("result", 1).put("my_key", registered.key)));
            }
            case "version":
                return new Answer(new JSONObject().put("result", 1).put("url", settings.getString("urlSiteSmall")).toString());
            case "lider":
                return new Answer(new JSONObject().put("id", String.valueOf(leaderId)).put("photo", leaderPhoto)
                        .put("lider_item", String.valueOf(leaderItem))
                        .put("likes", String.valueOf(itemAt("photo", leaderId, leaderItem).likers.size())).toString());
            case "promo":
                return promo(account, q.getOrDefault("promo_id", ""));
            case "friend_scan":
                return friendScan(account, q.containsKey("pass") && !signedIn, number(q.get("friendId")));
        }
        if (!signedIn) {
            if (typ.equals("get_my_pass") || typ.equals("like_lider")) return new Answer("false");
            return new Answer(withReklama(result(0, null, "Ошибка авторизации")));
        }
        switch (typ) {
            case "get_my_pass": {
                JSONObject json = new JSONObject();
                for (String key : new String[]{"friend_flag", "cost_friend", "ad_min", "ad_max", "costliderrub", "costliderlike",
                        "urlSiteSmall", "bannerid", "bonus_day"}) {
                    json.put(key, String.valueOf(settings.get(key)));
                }
                json.put("email", String.valueOf(account.likesGiven)).put("balans", String.valueOf(account.balance))
                        .put("vip", account.vipEnd > now() ? String.valueOf(account.vipEnd) : "false");
                return new Answer(json.toString());
            }
            case "invite_scan":
                return new Answer(new JSONObject().put("response", new JSONObject().put("result", account.inviter == null ? 1 : 0)).toString());
            case "addUrl":
                return addUrl(account, q);
            case "mynews": {
                JSONArray news = new JSONArray();
                for (Order order : orders.values()) {
                    if (order.user == id) {
                        news.put(new JSONObject().put("id", String.valueOf(order.id))
                                .put("url", "https://vk.com/" + (order.type.equals("photo") ? "photo" : "wall") + order.owner + "_" + order.item)
                                .put("msg", "Поставлено " + order.given + " из " + order.likes + " лайков по " + order.cost));
                    }
                }
                return new Answer(withReklama(new JSONObject().put("result", 1).put("news", news)));
            }
            case "deletemynews": {
                Order order = orders.get((int) number(q.get("iddel")));
                if (order == null || order.user != id) return new Answer(withReklama(result(0, account, "Накрутка не найдена")));
                orders.remove(order.id);
                int refund = (order.likes - order.given) * order.cost;
                account.balance += refund;
                return new Answer(withReklama(result(1, account, "Возвращено " + refund + " Like")));
            }
            case "tasks": {
                JSONArray tasks = new JSONArray();
                for (Order order : orders.values()) {
                    if (order.user != id && order.given < order.likes && !order.paid.contains(id)) {
                        tasks.put(new JSONObject().put("id", order.id).put("owner_id", order.owner).put("item_id", order.item)
                                .put("type", order.type).put("img", order.img).put("txt", order.txt).put("cost", order.cost));
                    }
                }
                return new Answer(withReklama(new JSONObject().put("result", 1).put("tasks", tasks)));
            }
            case "like_task": {
                Order order = orders.get((int) number(q.get("task_id")));
                if (order == null || order.given >= order.likes || order.user == id) {
                    return new Answer(withReklama(result(0, account, "Задание уже выполнено")));
                }
                if (order.paid.contains(id)) return new Answer(withReklama(result(0, account, "Вы уже получили лайки за это задание")));
                if (!itemAt(order.type, order.owner, order.item).likers.contains(id)) {
                    return new Answer(withReklama(result(0, account, "Лайк не найден")));
                }
                order.paid.add(id);
                order.given++;
                account.balance += order.cost;
                account.likesGiven++;
                return new Answer(withReklama(result(1, account, "+" + order.cost + " Like")));
            }
            case "buyliderlikes": {
                int price = Integer.parseInt(settings.getString("costliderlike"));
                Item photo = itemAt("photo", id, q.get("lider_item"));
                if (account.balance < price || photo == null) {
                    return new Answer(result(0, account, account.balance < price ? "Недостаточно лайков" : "Фото не найдено").toString());
                }
                account.balance -= price;
                leaderId = id;
                leaderItem = photo.id;
                leaderPhoto = q.getOrDefault("user_photo", photoUrl(id, photo.id));
                leaderVoters.clear();
                return new Answer(new JSONObject().put("balans", String.valueOf(account.balance)).toString());
            }
            case "like_lider": {
                Item photo = itemAt("photo", q.get("lider_id"), q.get("lider_item"));
                boolean counted = photo != null && photo.owner == leaderId && photo.id == leaderItem
                        && photo.likers.contains(id) && leaderVoters.add(id);
                return new Answer(String.valueOf(counted));
            }
            default:
                return new Answer(withReklama(result(0, account, "Неизвестный запрос")));
        }
    }

    private Answer promo(Account account, String code) throws JSONException {
        String msg = null;
        if (account == null || !promos.has(code)) msg = "Промокод не найден";
        else if (!account.promosUsed.add(code)) msg = "Вы уже использовали этот промокод";
        else account.balance += promos.getInt(code);
        return new Answer(new JSONObject().put("response", new JSONObject().put("result", msg == null ? 1 : 0)
                .put("msg", msg == null ? String.valueOf(promos.getInt(code)) : msg)).toString());
    }

    private Answer friendScan(Account account, boolean wrongPass, long friendId) throws JSONException {
        String msg = null;
        Account inviter = accounts.get(friendId);
        if (account == null || wrongPass) msg = "Ошибка авторизации";
        else if (inviter == null) msg = "Пользователь с таким id не найден";
        else if (inviter == account) msg = "Нельзя указывать свой id";
        else if (account.inviter != null) msg = "Вы уже получили бонус за приглашение";
        if (msg != null) return new Answer(withReklama(result(0, account, msg)));
        account.inviter = friendId;
        account.balance += settings.getInt("cost_ifriend");
        inviter.balance += settings.getInt("cost_friend");
        return new Answer(withReklama(result(1, account, "Бонус зачислен")));
    }

    private Answer addUrl(Account account, Map<String, String> q) throws JSONException {
        int cost = (int) number(q.get("cost"));
        int likes = (int) number(q.get("likes"));
        String type = q.getOrDefault("type", "");
        Item item = itemAt(type, q.get("owner_id"), q.get("item_id"));
        String msg = null;
        if (item == null) msg = "Запись не найдена";
        else if (cost < settings.getInt("min_cost")) msg = "Минимальная цена " + settings.getInt("min_cost") + " Like";
        else if (likes <= 0) msg = "Укажите количество лайков";
        else if ((long) cost * likes > account.balance) msg = "Недостаточно лайков на балансе";
        if (msg != null) return new Answer(withReklama(result(0, account, msg)));
        account.balance -= cost * likes;
        addOrder(account.id, type, item.owner, item.id, cost, likes, q.getOrDefault("img", imageOf(item)), q.getOrDefault("txt", ""));
        return new Answer(withReklama(new JSONObject().put("result", 1).put("balans", account.balance)));
    }
}
