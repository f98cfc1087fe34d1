/*
 * Stand-in for the servers the app talks to, which can't be had here: the config server
 * (R.string.config_url), the content API (categories and questions per language) and the push
 * app server (the "tokens" endpoints of FcmApi.UrlHelper). One HTTP server on localhost, on the
 * port and paths the shipped config plist names, over the data file stubs/content.json.
 */
package ch.nth.saq.stubs;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalServer {

    static final File CONFIG = new File("src/main/assets/plist/application-settings.plist");
    static final File CONTENT = new File("stubs/content.json");

    /** A device registered with the push server. */
    public static class Registration {
        public String deviceId;
        public String language;
        public final Map<String, Integer> categoryBadges = new LinkedHashMap<>();
        public int totalBadge;
    }

    private static LocalServer sInstance;

    private final Map<String, Registration> mRegistrations = new ConcurrentHashMap<>();
    private final JsonObject mContent;
    private final String mApiKey;
    private final String mPushApiKey;

    private LocalServer() throws Exception {
        NSDictionary config = (NSDictionary) PropertyListParser.parse(CONFIG);
        mApiKey = "ApiKey " + config.get("accessCode") + ":" + config.get("accessKey");
        mPushApiKey = "ApiKey " + config.get("push_api_key_android");
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(CONTENT), StandardCharsets.UTF_8)) {
            mContent = new JsonParser().parse(reader).getAsJsonObject();
        }

        URI api = URI.create(config.get("baseUrl").toString());
        URI push = URI.create(((NSDictionary) ((NSDictionary) config.get("addons"))
                .get("pushnotification")).get("url").toString());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", api.getPort()), 0);
        server.createContext("/config/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.UTF_8));
            }
        });
        server.createContext(api.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleContent(exchange);
            }
        });
        server.createContext(push.getPath() + "tokens", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handlePush(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts the server once per process; later calls return the running one.
     */
    public static synchronized LocalServer start() throws Exception {
        if (sInstance == null) {
            sInstance = new LocalServer();
        }
        return sInstance;
    }

    public Map<String, Registration> getRegistrations() {
        return mRegistrations;
    }

    private void handleContent(HttpExchange exchange) throws IOException {
        if (!mApiKey.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "{\"error\":\"unauthorized\"}");
            return;
        }
        Map<String, String> query = query(exchange);
        String path = exchange.getRequestURI().getPath();
        String kind = path.substring(path.lastIndexOf('/') + 1);
        String lang = query.containsKey("lang") ? query.get("lang").toLowerCase(Locale.US) : "";
        JsonObject language = mContent.getAsJsonObject(lang);
        if (!"categories".equals(kind) && !"questions".equals(kind)) {
            send(exchange, 404, "{\"error\":\"not found\"}");
        } else {
            send(exchange, 200, language != null ? language.get(kind).toString() : "[]");
        }
    }

    private void handlePush(HttpExchange exchange) throws IOException {
        if (!mPushApiKey.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "{\"error\":\"unauthorized\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange);

        if ("tokens".equals(action) && "POST".equals(method)) {
            JsonObject body = new JsonParser().parse(new InputStreamReader(
                    exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!body.has("token")) {
                send(exchange, 400, "{\"error\":\"token missing\"}");
                return;
            }
            Registration registration = new Registration();
            registration.deviceId = string(body, "deviceId");
            registration.language = string(body, "lang");
            if (body.has("categories")) {
                for (JsonElement category : body.getAsJsonArray("categories")) {
                    registration.categoryBadges.put(category.getAsString(), 0);
                }
            }
            mRegistrations.put(body.get("token").getAsString(), registration);
            send(exchange, 200, "{\"status\":\"registered\"}");
            return;
        }

        Registration registration = query.containsKey("token") ? mRegistrations.get(query.get("token")) : null;
        if (registration == null) {
            send(exchange, 404, "{\"error\":\"unknown token\"}");
            return;
        }
        String category = query.get("category");
        int badge = query.containsKey("badgeValue") ? Integer.parseInt(query.get("badgeValue")) : 0;
        if ("changeTokenLang".equals(action) && "PUT".equals(method)) {
            registration.language = query.get("lang");
        } else if ("addCategory".equals(action) && "POST".equals(method) && category != null) {
            registration.categoryBadges.put(category, 0);
        } else if ("deleteCategory".equals(action) && "DELETE".equals(method) && category != null) {
            registration.categoryBadges.remove(category);
        } else if ("resetBadge".equals(action) && "PUT".equals(method)) {
            registration.totalBadge = badge;
        } else if ("resetCategoryBadge".equals(action) && "PUT".equals(method)
                && registration.categoryBadges.containsKey(category)) {
            registration.categoryBadges.put(category, badge);
        } else if ("getCategoryBadges".equals(action) && "GET".equals(method)) {
            JsonObject badges = new JsonObject();
            for (Map.Entry<String, Integer> entry : registration.categoryBadges.entrySet()) {
                badges.addProperty(entry.getKey(), entry.getValue());
            }
            badges.addProperty("badge_total_count", registration.totalBadge);
            send(exchange, 200, badges.toString());
            return;
        } else {
            send(exchange, 400, "{\"error\":\"bad request\"}");
            return;
        }
        send(exchange, 200, "{\"status\":\"ok\"}");
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                exchange.getRequestURI().getPath().endsWith(".plist") ? "application/xml" : "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
