package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory stand-in for the app's REST backend (every path of its service interfaces) and its
 * chat hub. Every answer is BaseResponse-shaped: {"result": ..., "error": null} or
 * {"result": null, "error": {"code": N, "originalMessage": "..."}}; calls that need a session and
 * come without one get HTTP 401.
 */
public final class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final String COOKIE = "session";

    /** Error that the app reads as an ApiException with this code. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Route {
        final boolean auth;
        final boolean raw;
        final Handler handler;

        Route(boolean auth, boolean raw, Handler handler) {
            this.auth = auth;
            this.raw = raw;
            this.handler = handler;
        }
    }

    /** Path (case-insensitive, no leading slash) to handler. */
    final class Router {
        void add(String path, Handler h) {
            routes.put(path.toLowerCase(Locale.ROOT), new Route(true, false, h));
        }

        void open(String path, Handler h) {
            routes.put(path.toLowerCase(Locale.ROOT), new Route(false, false, h));
        }

        void raw(String path, Handler h) {
            routes.put(path.toLowerCase(Locale.ROOT), new Route(false, true, h));
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;
    final Store store;
    final Hub hub;
    final PrintStream out;

    private Backend(int port, PrintStream out) throws IOException {
        this.out = out;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(this);
        hub = new Hub(this);
        Router r = new Router();
        AuthApi.register(r, store);
        PeopleApi.register(r, store);
        EventApi.register(r, store);
        DraftApi.register(r, store);
        WishApi.register(r, store);
        MoneyApi.register(r, store);
        FeedApi.register(r, store);
        hub.register(r);
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the backend on 127.0.0.1:port (0 picks a free port); codes it sends go to stdout. */
    public static Backend start(int port) {
        return start(port, System.out);
    }

    public static Backend start(int port, PrintStream out) {
        try {
            return new Backend(port, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:8080/ */
    public String url() {
        InetSocketAddress a = server.getAddress();
        String host = a.getAddress().getHostAddress();
        return "http://" + (a.getAddress() instanceof Inet6Address ? "[" + host + "]" : host) + ":" + a.getPort() + "/";
    }

    public void stop() {
        hub.close();
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last code sent to this e-mail address or phone number (null if none). */
    public String lastCode(String login) {
        synchronized (store) {
            return store.codes.get(Store.norm(login));
        }
    }

    /** Id of the last PayPal payment started by Paypal/AppendMoney (null if none). */
    public Integer lastPaymentId() {
        synchronized (store) {
            return store.payments.isEmpty() ? null : store.lastPaymentId;
        }
    }

    /** Marks a PayPal payment as paid by the payer; its approval then completes it. */
    public void setPaymentPaid(int paymentId) {
        synchronized (store) {
            Store.Payment p = store.payments.get(paymentId);
            if (p == null) throw new IllegalArgumentException("no payment " + paymentId);
            p.paid = true;
        }
    }

    /** Publishes a news article to every user's feed; returns its id. */
    public long addArticle(String title, String description, String text) {
        synchronized (store) {
            return store.addArticle(title, description, text);
        }
    }

    /** Bans a user: their own calls answer 15003 and others viewing them get 15001. */
    public void banUser(int userId) {
        synchronized (store) {
            store.bannedUsers.add(userId);
        }
    }

    /** Bans an event: loading it answers 15002. */
    public void banEvent(int eventId) {
        synchronized (store) {
            store.bannedEvents.add(eventId);
        }
    }

    /** Rejects an event as a moderator would (state 2): its owner may then edit it after the rejection. */
    public void rejectEvent(int eventId) {
        synchronized (store) {
            store.events.get(eventId).state = 2;
        }
    }

    /** How many hub connections have joined the chat of this event. */
    public int chatListeners(int eventId) {
        return hub.listeners(eventId);
    }

    /** Id of the user signed up with this e-mail address or phone number (null if none). */
    public Integer userId(String login) {
        synchronized (store) {
            Store.User u = store.byLogin(login);
            return u == null ? null : u.id;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = start(port);
        System.out.println("Backend stand-in listening on " + b.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            while (path.startsWith("/")) path = path.substring(1);
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String key = URLDecoder.decode(path, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            if (key.startsWith("content/file/")) {
                serveFile(ex, key.substring("content/file/".length()));
                return;
            }
            Route route = routes.get(key);
            if (route == null) {
                send(ex, 404, "application/json", errorJson(2, "Unknown method " + path), null);
                return;
            }
            Req r = new Req(ex, readAll(ex.getRequestBody()));
            if (route.raw) {
                Object res = route.handler.handle(r);
                send(ex, 200, "application/json", GSON.toJson(tree(res)), null);
                return;
            }
            JsonElement result;
            try {
                synchronized (store) {
                    r.me = store.sessionUser(r.cookies(COOKIE));
                    if (route.auth && r.me == null) {
                        send(ex, 401, "application/json", "", null);
                        return;
                    }
                    if (route.auth && store.bannedUsers.contains(r.me.id)) throw new ApiError(15003, "You are banned");
                    result = tree(route.handler.handle(r));
                }
            } catch (ApiError e) {
                send(ex, 200, "application/json", errorJson(e.code, e.getMessage()), r.setCookie);
                return;
            }
            JsonObject body = new JsonObject();
            body.add("result", result);
            body.add("error", JsonNull.INSTANCE);
            send(ex, 200, "application/json", GSON.toJson(body), r.setCookie);
        } catch (Exception e) {
            e.printStackTrace(out);
            send(ex, 500, "application/json", errorJson(-1, String.valueOf(e)), null);
        }
    }

    private void serveFile(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        Store.Media m;
        synchronized (store) {
            m = store.media.get(Integer.parseInt(parts[0]));
        }
        if (m == null) {
            send(ex, 404, "text/plain", "not found", null);
            return;
        }
        boolean preview = parts.length > 1 && parts[1].startsWith("preview");
        byte[] data = preview ? Media.previewPng() : m.data;
        ex.getResponseHeaders().set("Content-Type", preview ? "image/png" : m.contentType);
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static String errorJson(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("originalMessage", message);
        JsonObject body = new JsonObject();
        body.add("result", JsonNull.INSTANCE);
        body.add("error", error);
        return GSON.toJson(body);
    }

    private static void send(HttpExchange ex, int status, String type, String body, String setCookie) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        if (setCookie != null) ex.getResponseHeaders().add("Set-Cookie", setCookie);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toByteArray();
    }

    static JsonElement tree(Object o) {
        if (o == null) return JsonNull.INSTANCE;
        if (o instanceof JsonElement) return (JsonElement) o;
        return GSON.toJsonTree(o);
    }

    /** JSON object from key/value pairs; null values are written as null. */
    static JsonObject o(Object... kv) {
        JsonObject obj = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) obj.add((String) kv[i], tree(kv[i + 1]));
        return obj;
    }

    // ---------------------------------------------------------------- request

    /** One call: query and form fields (names case-insensitive), JSON body, multipart parts. */
    static final class Req {
        final HttpExchange ex;
        final byte[] body;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        JsonObject json;
        Store.User me;
        String setCookie;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.body = body;
            parseQuery(ex.getRequestURI().getRawQuery());
            String type = contentType();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("application/json") && body.length > 0) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    json = e.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> en : json.entrySet()) {
                        if (!en.getValue().isJsonNull()) {
                            JsonElement v = en.getValue();
                            put(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                        }
                    }
                }
            }
        }

        String contentType() {
            String t = ex.getRequestHeaders().getFirst("Content-Type");
            return t == null ? "" : t.toLowerCase(Locale.ROOT);
        }

        private void parseQuery(String q) {
            if (q == null || q.isEmpty()) return;
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                put(k, v);
            }
        }

        void put(String k, String v) {
            params.computeIfAbsent(k.toLowerCase(Locale.ROOT), x -> new ArrayList<>()).add(v);
        }

        List<String> all(String k) {
            List<String> l = params.get(k.toLowerCase(Locale.ROOT));
            return l == null ? new ArrayList<>() : l;
        }

        /** Field value, or null when absent. */
        String s(String k) {
            List<String> l = params.get(k.toLowerCase(Locale.ROOT));
            return l == null || l.isEmpty() ? null : l.get(0);
        }

        /** Non-empty field value, or null. */
        String text(String k) {
            String v = s(k);
            return v == null || v.isEmpty() ? null : v;
        }

        String req(String k) {
            String v = text(k);
            if (v == null) throw new ApiError(2, "Field " + k + " is required");
            return v;
        }

        Integer i(String k) {
            String v = text(k);
            if (v == null) return null;
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError(2, "Field " + k + " is not a number");
            }
        }

        int i(String k, int def) {
            Integer v = i(k);
            return v == null ? def : v;
        }

        int ri(String k) {
            Integer v = i(k);
            if (v == null) throw new ApiError(2, "Field " + k + " is required");
            return v;
        }

        Long l(String k) {
            String v = text(k);
            if (v == null) return null;
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw new ApiError(2, "Field " + k + " is not a number");
            }
        }

        Double d(String k) {
            String v = text(k);
            if (v == null) return null;
            try {
                return Double.parseDouble(v.replace(',', '.'));
            } catch (NumberFormatException e) {
                throw new ApiError(2, "Field " + k + " is not a number");
            }
        }

        Boolean b(String k) {
            String v = text(k);
            return v == null ? null : Boolean.valueOf(v.equalsIgnoreCase("true") || v.equals("1"));
        }

        /** Values of a cookie in every Cookie header (the app may send back whole Set-Cookie strings). */
        List<String> cookies(String name) {
            List<String> found = new ArrayList<>();
            List<String> headers = ex.getRequestHeaders().get("Cookie");
            if (headers == null) return found;
            for (String h : headers) {
                for (String part : h.split("[;,]")) {
                    String p = part.trim();
                    if (p.startsWith(name + "=")) found.add(p.substring(name.length() + 1));
                }
            }
            return found;
        }

        /** Session cookie that the app keeps and sends back. */
        void startSession(String token) {
            setCookie = COOKIE + "=" + token + "; Path=/; HttpOnly";
        }

        void endSession() {
            setCookie = COOKIE + "=; Path=/; Max-Age=0";
        }
    }

    /** Push device tokens registered by the user with this e-mail address or phone number. */
    public List<String> devices(String login) {
        synchronized (store) {
            Store.User u = store.byLogin(login);
            return u == null ? new ArrayList<>() : new ArrayList<>(u.devices);
        }
    }
}
