/*
 * Stand-in for the SDK's ad server (the hosts vdo.adnetwork.example, video-api.example and www.adnetwork.example): a
 * small HTTP server on 127.0.0.1 that answers every path the SDK calls, computed from the request and from a data file
 * of networks, campaigns, offerwall campaigns, registration coins and notifications (stubs/adserver/adserver.json, or
 * the file named by the system property tellalin.adserver.data). It serves the campaigns' video and banner bytes itself
 * and keeps every request it received, per endpoint.
 *
 * A run points the SDK at it with:
 *     AdServer server = AdServer.start();
 *     System.setProperty("tellalin.server", server.origin());
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AdServer {

    /** The decoded query and form parameters of every request received, per endpoint. */
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>(), // userInfo/register
            networkRequests = new CopyOnWriteArrayList<>(),      // NetworkList
            campaignRequests = new CopyOnWriteArrayList<>(),     // NetworkServlet
            completions = new CopyOnWriteArrayList<>(),          // getVideoStatus
            offerwallRequests = new CopyOnWriteArrayList<>(),    // mobile/userInfo (json and page)
            offerwallCompletions = new CopyOnWriteArrayList<>(), // mobile/complete
            transactionRequests = new CopyOnWriteArrayList<>(),  // getTransactions
            events = new CopyOnWriteArrayList<>(),               // sendEvent
            purchases = new CopyOnWriteArrayList<>(),            // trackIAP
            adRequests = new CopyOnWriteArrayList<>(),           // adLifeCycle
            sessions = new CopyOnWriteArrayList<>(),             // sessionDetails
            trackers = new CopyOnWriteArrayList<>(),             // networkTracker
            notificationRequests = new CopyOnWriteArrayList<>(); // getNotifications

    /** A registered user: one per (app_id, third_party_user_id). */
    private static final class User {
        final String key = UUID.randomUUID().toString().replace("-", "");
        final List<JSONObject> pending = new ArrayList<>(); // transactions not yet delivered
        final Set<String> credited = new HashSet<>();       // completions and offerwall campaigns already paid
    }

    private record Reply(int code, String type, byte[] body) {
    }

    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, User> usersByKey = new HashMap<>();
    private final Map<String, User> usersByAppAndId = new HashMap<>();
    private int lastId = 1000;

    /** Reads the data file and starts the server on a free port of 127.0.0.1. */
    public static AdServer start() {
        String file = System.getProperty("tellalin.adserver.data", "stubs/adserver/adserver.json");
        try {
            return new AdServer(new JSONObject(Files.readString(Path.of(file))));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("ad server could not start with " + file, e);
        }
    }

    private AdServer(JSONObject data) throws IOException {
        this.data = data;
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle); // the default executor: one thread, so no locking is needed
        server.start();
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> p = params(exchange);
            String path = exchange.getRequestURI().getPath();
            reply = switch (path) {
                case "/index.php/api/userInfo/register" -> register(p);
                case "/index.php/api/NetworkList" -> networkList(p);
                case "/index.php/api/NetworkServlet" -> nextCampaign(p);
                case "/index.php/api/getVideoStatus" -> completion(p);
                case "/mobile/userInfo" -> offerwall(p);
                case "/mobile/complete" -> offerwallCompletion(p);
                case "/index.php/api/getTransactions" -> transactions(p);
                case "/index.php/api/sendEvent" -> taken(events, p);
                case "/index.php/api/trackIAP" -> taken(purchases, p);
                case "/index.php/api/adLifeCycle" -> taken(adRequests, p);
                case "/index.php/api/sessionDetails" -> taken(sessions, p);
                case "/index.php/api/networkTracker" -> taken(trackers, p);
                case "/index.php/api/getNotifications" -> notifications(p);
                default -> media(path);
            };
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /** Query and form body parameters together, URL-decoded. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return p;
    }

    // ---- endpoints ----

    private Reply register(Map<String, String> p) throws JSONException {
        registrations.add(p);
        String appId = p.getOrDefault("app_id", "");
        if (appId.isEmpty()) {
            return json(new JSONObject().put("status", "0").put("message", "app_id missing"));
        }
        String appAndId = appId + "\n" + p.getOrDefault("third_party_user_id", "");
        User user = usersByAppAndId.get(appAndId);
        if (user == null) {
            user = new User();
            usersByAppAndId.put(appAndId, user);
            usersByKey.put(user.key, user);
            JSONArray coins = data.optJSONArray("registration_coins");
            for (int i = 0; coins != null && i < coins.length(); i++) {
                credit(user, coins.optString(i));
            }
        }
        return json(new JSONObject().put("status", "1").put("message", "")
                .put("others", new JSONObject().put("accesskey", user.key).toString()));
    }

    private Reply networkList(Map<String, String> p) throws JSONException {
        networkRequests.add(p);
        if (user(p) == null) {
            return json(invalidKey().put("others", ""));
        }
        JSONArray networks = new JSONArray();
        JSONArray configured = data.optJSONArray("networks");
        for (int i = 0; configured != null && i < configured.length(); i++) {
            JSONObject n = configured.getJSONObject(i);
            Object customData = n.opt("custom_data");
            networks.put(new JSONObject().put(n.getString("name"), new JSONObject()
                    .put("className", n.optString("className"))
                    .put("integration_type", n.optString("integration_type"))
                    .put("id", n.optString("id"))
                    .put("custom_data", customData == null ? "{}" : customData.toString())
                    .put("timeout", n.optString("timeout"))));
        }
        return json(new JSONObject().put("status", "1").put("message", "")
                .put("retry_duration", settings().optString("retry_duration", "30"))
                .put("others", new JSONObject().put("Networks", networks).toString()));
    }

    /** The first campaign of the network whose offer the SDK does not hold yet, else the held one it used least lately. */
    private Reply nextCampaign(Map<String, String> p) throws JSONException {
        campaignRequests.add(p);
        if (user(p) == null) {
            return json(invalidKey().put("others", new JSONArray()));
        }
        Set<String> held = new LinkedHashSet<>();
        List<String> unknown = new ArrayList<>();
        for (String id : p.getOrDefault("offerids", "0").split(",")) {
            id = id.trim();
            if (!id.isEmpty() && !id.equals("0")) {
                held.add(id);
                if (offer(id) == null) {
                    unknown.add(id);
                }
            }
        }
        JSONObject chosen = null;
        JSONObject perNetwork = data.optJSONObject("campaigns");
        JSONArray list = perNetwork == null ? null : perNetwork.optJSONArray(p.getOrDefault("network_id", ""));
        for (int i = 0; list != null && i < list.length() && chosen == null; i++) {
            if (!held.contains(list.getJSONObject(i).optString("offer_id"))) {
                chosen = list.getJSONObject(i);
            }
        }
        // None new: the held one of this network that comes first in offerids (played longest ago).
        for (String id : held) {
            for (int i = 0; list != null && i < list.length() && chosen == null; i++) {
                if (list.getJSONObject(i).optString("offer_id").equals(id)) {
                    chosen = list.getJSONObject(i);
                }
            }
        }
        if (chosen == null) {
            return json(new JSONObject().put("status", "0").put("message", "No Campaign Available")
                    .put("others", new JSONArray().put(new JSONObject())));
        }
        String offerId = chosen.optString("offer_id");
        String banner = origin() + "/media/banner/" + offerId + ".png";
        JSONObject c = new JSONObject()
                .put("campaign_form_url", origin() + "/media/video/" + offerId + ".mp4")
                .put("offer_id", offerId)
                .put("campaign_id", chosen.optString("campaign_id"))
                .put("campaign_description", chosen.optString("description"))
                .put("track_id", nextId())
                .put("video_banner_src", banner)
                .put("video_banner_click_thru", chosen.optString("click_thru"))
                .put("back_disable_flag", chosen.optInt("back_disable_flag", 0))
                .put("offer_title", chosen.optString("title"))
                .put("video_time", chosen.optString("video_time"))
                .put("skip", chosen.optString("skip"))
                .put("vc", chosen.optString("vc", "0"))
                .put("video_click_thru", chosen.optString("click_thru"));
        JSONObject followUp = chosen.optJSONObject("follow_up");
        if (followUp != null) {
            followUp = new JSONObject(followUp.toString());
            if (!followUp.has("banner_src")) {
                followUp.put("banner_src", banner);
            }
            c.put("follow_up", followUp.toString());
        }
        JSONObject s = settings();
        return json(new JSONObject().put("status", "1").put("message", "")
                .put("custom_skip_message", s.optString("custom_skip_message"))
                .put("incentivise_option", s.optString("incentivise_option"))
                .put("branding", s.optString("branding"))
                .put("video_cache_ttl", s.optString("video_cache_ttl", "3"))
                .put("max_cached_videos", s.optString("max_cached_videos", "3"))
                .put("invalid_cached_offerids", String.join(",", unknown))
                .put("notification_pull_frequency", s.optString("notification_pull_frequency", "60"))
                .put("others", new JSONArray().put(c)));
    }

    /** Grants the campaign's vc once per (user, offer, track id). */
    private Reply completion(Map<String, String> p) throws JSONException {
        completions.add(p);
        User user = user(p);
        JSONObject c = offer(p.getOrDefault("offer_id", ""));
        if (user == null || c == null) {
            return json(user == null ? invalidKey() : new JSONObject().put("status", "0").put("message", "unknown offer"));
        }
        if (!user.credited.add("video\n" + p.get("offer_id") + "\n" + p.getOrDefault("track_id", ""))) {
            return json(new JSONObject().put("status", "0").put("message", "completion already credited"));
        }
        return json(new JSONObject().put("status", "1").put("coins", c.optString("vc", "0")).put("transaction_id", nextId()));
    }

    /** res_type=json: the campaign check; otherwise the offerwall page of the user named by key. */
    private Reply offerwall(Map<String, String> p) throws JSONException {
        offerwallRequests.add(p);
        JSONObject wall = data.optJSONObject("offerwall");
        JSONArray all = wall == null ? null : wall.optJSONArray("campaigns");
        if ("json".equals(p.get("res_type"))) {
            User user = usersByAppAndId.get(p.getOrDefault("app_id", "") + "\n" + p.getOrDefault("third_party_user_id", ""));
            JSONArray open = new JSONArray();
            for (int i = 0; all != null && i < all.length(); i++) {
                if (user == null || !user.credited.contains("offerwall\n" + all.getJSONObject(i).optString("campaign_id"))) {
                    open.put(all.getJSONObject(i));
                }
            }
            return json(new JSONObject().put("campaigns", open)
                    .put("close_on_success", wall == null ? "0" : wall.optString("close_on_success", "0"))
                    .put("coin_value_limit", wall == null ? "" : wall.optString("coin_value_limit")));
        }
        User user = user(p);
        if (user == null) {
            return html(200, "<p>invalid access key</p>");
        }
        String complete = origin() + "/mobile/complete?key=" + user.key + "&campaign_id=";
        StringBuilder items = new StringBuilder();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            items.append("<li><a href=\"").append(complete).append(c.optString("campaign_id")).append("\">")
                    .append(c.optString("title")).append(" - ").append(c.optString("coins")).append(" coins</a></li>\n");
        }
        return html(200, "<h3>Earn coins</h3>\n<ul id=\"list\">\n" + items + "</ul>\n"
                + "<button onclick=\"window.TellalinOfferwall && TellalinOfferwall.close()\">close</button>\n"
                + "<script>\n"
                + "var text = window.TellalinOfferwall && TellalinOfferwall.getCampaigns();\n"
                + "if (text) {\n"
                + "  var c = JSON.parse(text).campaigns, h = '';\n"
                + "  for (var i = 0; i < c.length; i++) h += '<li><a href=\"" + complete + "' + c[i].campaign_id + '\">'\n"
                + "      + c[i].title + ' - ' + c[i].coins + ' coins</a></li>';\n"
                + "  document.getElementById('list').innerHTML = h;\n"
                + "}\n"
                + "</script>");
    }

    /** Credits an offerwall campaign's coins to the user as a pending transaction, once per campaign. */
    private Reply offerwallCompletion(Map<String, String> p) throws JSONException {
        offerwallCompletions.add(p);
        User user = user(p);
        if (user == null) {
            return html(200, "<p>invalid access key</p>");
        }
        JSONObject wall = data.optJSONObject("offerwall");
        JSONArray all = wall == null ? null : wall.optJSONArray("campaigns");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optString("campaign_id").equals(p.get("campaign_id"))) {
                if (!user.credited.add("offerwall\n" + c.optString("campaign_id"))) {
                    return html(200, "<p>already completed</p>");
                }
                credit(user, c.optString("coins"));
                return html(200, "<p>" + c.optString("coins") + " coins credited</p>");
            }
        }
        return html(404, "<p>unknown campaign</p>");
    }

    /** The user's pending transactions, Base64 of a JSON array; each is delivered once. */
    private Reply transactions(Map<String, String> p) throws JSONException {
        transactionRequests.add(p);
        User user = user(p);
        if (user == null) {
            return json(invalidKey());
        }
        String pending = new JSONArray(user.pending).toString();
        user.pending.clear();
        return new Reply(200, "text/plain", Base64.getEncoder().encode(pending.getBytes(UTF_8)));
    }

    private Reply notifications(Map<String, String> p) throws JSONException {
        notificationRequests.add(p);
        if (user(p) == null) {
            return json(invalidKey());
        }
        JSONArray out = new JSONArray();
        JSONArray all = data.optJSONArray("notifications");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = new JSONObject(all.getJSONObject(i).toString());
            if (!n.has("app_id")) {
                n.put("app_id", p.getOrDefault("app_id", ""));
            }
            if (n.optBoolean("image")) {
                n.put("image", origin() + "/media/notification/" + n.optString("id") + ".png");
            } else {
                n.remove("image");
            }
            out.put(n);
        }
        return new Reply(200, "application/json", out.toString().getBytes(UTF_8));
    }

    /** Events, purchases, ad requests, sessions and trackers: kept, and taken when the key is known. */
    private Reply taken(List<Map<String, String>> kept, Map<String, String> p) throws JSONException {
        kept.add(p);
        return json(user(p) == null ? invalidKey() : new JSONObject().put("status", "1"));
    }

    /** Video, banner and notification image bytes for the offers and notifications of the data file. */
    private Reply media(String path) throws IOException, JSONException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (path.equals("/media/video/" + id + ".mp4") && offer(id) != null) {
            byte[] video = new byte[16 * 1024];
            byte[] head = ("\0\0\0\24ftypisom\0\0\0\0mp41" + id).getBytes(UTF_8);
            for (int i = 0; i < video.length; i++) {
                video[i] = i < head.length ? head[i] : (byte) (i * 31 + id.hashCode());
            }
            return new Reply(200, "video/mp4", video);
        }
        if (path.equals("/media/banner/" + id + ".png") && offer(id) != null) {
            return new Reply(200, "image/png", png(320, 50, id));
        }
        JSONArray all = data.optJSONArray("notifications");
        for (int i = 0; path.equals("/media/notification/" + id + ".png") && all != null && i < all.length(); i++) {
            if (id.equals(all.getJSONObject(i).optString("id"))) {
                return new Reply(200, "image/png", png(64, 64, id));
            }
        }
        return html(404, "<p>not found</p>");
    }

    // ---- helpers ----

    private User user(Map<String, String> p) {
        return usersByKey.get(p.getOrDefault("key", ""));
    }

    private void credit(User user, String points) throws JSONException {
        user.pending.add(new JSONObject().put("status", "1").put("points", points).put("t_id", nextId()));
    }

    /** The data file's campaign with that offer id, in any network. */
    private JSONObject offer(String offerId) throws JSONException {
        JSONObject perNetwork = data.optJSONObject("campaigns");
        JSONArray networkIds = perNetwork == null ? null : perNetwork.names();
        for (int n = 0; networkIds != null && n < networkIds.length(); n++) {
            JSONArray list = perNetwork.getJSONArray(networkIds.getString(n));
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).optString("offer_id").equals(offerId)) {
                    return list.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private JSONObject settings() {
        JSONObject s = data.optJSONObject("settings");
        return s == null ? new JSONObject() : s;
    }

    private String nextId() {
        return Integer.toString(++lastId);
    }

    private static JSONObject invalidKey() throws JSONException {
        return new JSONObject().put("status", "0").put("message", "invalid access key");
    }

    private static Reply json(JSONObject o) {
        return new Reply(200, "application/json", o.toString().getBytes(UTF_8));
    }

    private static Reply html(int code, String content) {
        return new Reply(code, "text/html; charset=utf-8",
                ("<!DOCTYPE html>\n<html><body>\n" + content + "\n</body></html>\n").getBytes(UTF_8));
    }

    /** A PNG in one solid colour chosen by the id. */
    private static byte[] png(int width, int height, String id) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
