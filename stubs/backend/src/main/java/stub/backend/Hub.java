/*
 * Each connection holds the chat ids it joined and its own event queue; push fills every queue
 * whose connection joined the chat, and poll drains one queue, waiting up to POLL_SECONDS for the
 * first event.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import stub.backend.Backend.Req;
import stub.backend.Store.Message;
import stub.backend.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static stub.backend.Backend.o;

/**
 * Chat hub over long polling (see CHAT-PROTOCOL.md): signalr/connect, invoke (JoinChat), poll,
 * disconnect. A sent chat message reaches every connection that joined its chat as onNewMessage
 * (args: one string holding the BaseResponse JSON of the message, as ChatSignalRManager parses it);
 * a removed one as onRemoveMessage (args: the message id).
 */
final class Hub {
    static final long POLL_SECONDS = 25;

    private static final class Conn {
        final String id = UUID.randomUUID().toString();
        final String hub;
        final Integer userId;
        final Set<Integer> chats = ConcurrentHashMap.newKeySet();
        final LinkedBlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();

        Conn(String hub, Integer userId) {
            this.hub = hub;
            this.userId = userId;
        }
    }

    private final Backend backend;
    private final Map<String, Conn> conns = new ConcurrentHashMap<>();

    Hub(Backend backend) {
        this.backend = backend;
    }

    /** How many connections have joined the chat {@code chatId} and so receive its messages. */
    int listeners(int chatId) {
        return (int) conns.values().stream().filter(c -> c.chats.contains(chatId)).count();
    }

    void register(Backend.Router r) {
        r.raw("signalr/connect", q -> {
            JsonObject body = body(q);
            Integer userId;
            synchronized (backend.store) {
                User u = backend.store.sessionUser(q.cookies(Backend.COOKIE));
                userId = u == null ? null : u.id;
            }
            Conn c = new Conn(body.has("hub") ? body.get("hub").getAsString() : "ChatHub", userId);
            conns.put(c.id, c);
            return o("connectionId", c.id);
        });
        r.raw("signalr/invoke", q -> {
            JsonObject body = body(q);
            Conn c = conns.get(str(body, "connectionId"));
            if (c == null) return o("error", "Unknown connection");
            String method = str(body, "method");
            JsonArray args = body.has("args") && body.get("args").isJsonArray() ? body.getAsJsonArray("args") : new JsonArray();
            if ("JoinChat".equalsIgnoreCase(method)) {
                if (args.size() < 1 || args.get(0).isJsonNull()) return o("error", "JoinChat needs a chat id");
                c.chats.add(args.get(0).getAsInt());
                return o("result", JsonNull.INSTANCE);
            }
            if ("LeaveChat".equalsIgnoreCase(method) && args.size() > 0 && !args.get(0).isJsonNull()) {
                c.chats.remove(args.get(0).getAsInt());
                return o("result", JsonNull.INSTANCE);
            }
            return o("error", "Unknown hub method " + method);
        });
        r.raw("signalr/poll", q -> {
            Conn c = conns.get(q.s("connectionId"));
            JsonArray events = new JsonArray();
            if (c == null) {
                Thread.sleep(1000);
                return events;
            }
            JsonObject first = c.queue.poll(POLL_SECONDS, TimeUnit.SECONDS);
            if (first != null) {
                events.add(first);
                JsonObject next;
                while ((next = c.queue.poll()) != null) events.add(next);
            }
            return events;
        });
        r.raw("signalr/disconnect", q -> {
            conns.remove(str(body(q), "connectionId"));
            return new JsonObject();
        });
    }

    private static JsonObject body(Req q) {
        if (q.json != null) return q.json;
        String text = new String(q.body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void push(int chatId, String event, java.util.function.Function<Conn, JsonElement> arg) {
        for (Conn c : conns.values()) {
            if (!c.chats.contains(chatId)) continue;
            JsonArray args = new JsonArray();
            args.add(arg.apply(c));
            c.queue.add(o("hub", c.hub, "event", event, "args", args));
        }
    }

    /** Called under the store's lock when chat/send stored a message. */
    void messageSent(Message m) {
        Store s = backend.store;
        push(m.eventId, "onNewMessage", c -> {
            User viewer = c.userId == null ? null : s.users.get(c.userId);
            JsonObject response = o("result", s.message(viewer == null ? s.users.get(m.senderId) : viewer, m), "error", null);
            return new JsonPrimitive(Backend.GSON.toJson(response));
        });
    }

    /** Called under the store's lock when chat/Remove removed a message. */
    void messageRemoved(Message m) {
        push(m.eventId, "onRemoveMessage", c -> new JsonPrimitive(m.id));
    }

    void close() {
        conns.clear();
    }
}
