package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stub.backend.Backend.ApiError;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stub.backend.Backend.o;

/** All data, kept in memory; every method runs under the store's lock. */
final class Store {
    final Backend backend;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private long nextTicks = 0;

    Store(Backend backend) {
        this.backend = backend;
        for (String[] h : new String[][]{{"Sport", "Sport"}, {"Music", "Music"}, {"Reading", "Reading"},
                {"Travel", "Travel"}, {"Cooking", "Cooking"}, {"Photography", "Photography"},
                {"Games", "Games"}, {"Gardening", "Gardening"}, {"Dancing", "Dancing"}, {"Fishing", "Fishing"}}) {
            Hobby hobby = new Hobby();
            hobby.id = id();
            hobby.title = h[0];
            hobby.titleEn = h[1];
            hobbies.put(hobby.id, hobby);
        }
    }

    int id() {
        return nextId++;
    }

    // ---------------------------------------------------------------- entities

    static final class User {
        int id;
        String firstName, lastName, email, phone, fbUserId, password, birthday, city;
        boolean firstLogin = true, hideAge, inclEmail = true, inclPhone = true, draft;
        Integer gender, photoId;
        int currency, culture;
        List<Integer> likesVis = new ArrayList<>(List.of(64)), dislikesVis = new ArrayList<>(List.of(64));
        final Set<String> devices = new LinkedHashSet<>();
        final Set<Integer> hobbies = new LinkedHashSet<>();
    }

    static class Event {
        int id, type, recipientId, ownerId, state = 1, currency;
        String title, description, eventDate, creationDate, cancelMessage, payPal, venmo;
        boolean requiredInvitation, surprise, visible, directChipIn;
        Integer imageId, videoId, soundId;
        JsonObject monetary;
        /** user id to participant type (1 simple, 2 recipient, 3 owner). */
        final Map<Integer, Integer> participants = new LinkedHashMap<>();
        /** user id to join request state (1 sent). */
        final Map<Integer, Integer> requests = new LinkedHashMap<>();
    }

    static final class Invite {
        int id, eventId, userId, senderId, state = 1, type = 1;
    }

    static final class Gift {
        int id, eventId, reserved, type;
        String title, description, url;
        Double amount;
        Integer currency, imageId, userId, draftEventId;
    }

    static final class Greeting {
        int id, eventId, userId;
        String text, date, url;
        Integer contentId, contentType;
    }

    static final class Message {
        long id;
        int eventId, senderId;
        String text, date;
    }

    /** A draft event: an event form kept by its owner until DraftEvent/Run launches it (state 0 edited, 1 launched). */
    static final class Draft extends Event {
        Integer realEventId;
        final List<Integer> invites = new ArrayList<>();
    }

    static final class Pref {
        int id, userId, type;
        String title;
    }

    static final class Wish {
        int id, userId;
        String title, description, link;
        List<Integer> visibility;
        Integer imageId;
    }

    static final class Hobby {
        int id;
        String title, titleEn;
    }

    static final class MemDate {
        int id, userId;
        String title, description, date;
    }

    static final class Note {
        int id, userId;
        String date, comment;
    }

    static final class Media {
        int id, kind;
        byte[] data;
        String contentType, duration;
    }

    static final class Payment {
        int id, userId, currency;
        double amount;
        boolean paid, completed, refunded;
        String txId;
    }

    static final class Withdraw {
        String id, code;
        int userId, currency, confirmationType;
        double amount;
        boolean done;
    }

    static final class Tx {
        String id, date, cancellationDate;
        int userId, direction, state, currency;
        double amount;
        Integer eventId;
    }

    static final class Feed {
        long id, ticks;
        int ownerId, type;
        String date;
        Integer userId, eventId;
        Long articleId;
    }

    static final class Notice {
        long id;
        int ownerId, type;
        String date;
        boolean isNew = true;
        Integer userId, eventId;
        String txId;
    }

    static final class Article {
        long id;
        String title, description, text, date;
    }

    static final class Pending {
        String token, login, code, purpose;
        Integer userId;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Pending> pending = new HashMap<>();
    final Map<Integer, Map<Integer, Integer>> friends = new HashMap<>();
    final Set<Long> friendRequests = new LinkedHashSet<>();
    final Set<Long> blocks = new LinkedHashSet<>();
    final Set<Long> mutes = new LinkedHashSet<>();
    final Set<Integer> bannedUsers = new HashSet<>();
    final Set<Integer> bannedEvents = new HashSet<>();
    final Map<Integer, Event> events = new LinkedHashMap<>();
    final Map<Integer, Invite> invites = new LinkedHashMap<>();
    final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    final Map<Integer, Greeting> greetings = new LinkedHashMap<>();
    final Map<Long, Message> messages = new LinkedHashMap<>();
    final Map<Integer, Draft> drafts = new LinkedHashMap<>();
    final Map<Integer, Gift> draftGifts = new LinkedHashMap<>();
    final Map<Integer, Pref> prefs = new LinkedHashMap<>();
    final Map<Integer, Wish> wishes = new LinkedHashMap<>();
    final Map<Integer, Hobby> hobbies = new LinkedHashMap<>();
    final Map<Integer, MemDate> memDates = new LinkedHashMap<>();
    final Map<Integer, Note> notes = new LinkedHashMap<>();
    final Map<Integer, Media> media = new LinkedHashMap<>();
    final Map<Integer, Payment> payments = new LinkedHashMap<>();
    int lastPaymentId;
    final Map<String, Withdraw> withdraws = new LinkedHashMap<>();
    final Map<String, Double> balances = new LinkedHashMap<>();
    final Map<String, Long> balanceIds = new HashMap<>();
    final List<Tx> txs = new ArrayList<>();
    final List<Feed> feeds = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<Long, Article> articles = new LinkedHashMap<>();
    final Map<String, String> fbTokens = new HashMap<>();

    // ---------------------------------------------------------------- helpers

    static long pair(int a, int b) {
        return ((long) a << 32) | (b & 0xffffffffL);
    }

    static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** Any date form the app sends, as an ISO offset date-time. */
    static String iso(String in) {
        if (in == null || in.isEmpty()) return null;
        return odt(in).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    static OffsetDateTime odt(String in) {
        String s = in.trim();
        try {
            return OffsetDateTime.parse(s);
        } catch (Exception ignored) {
        }
        try {
            return ZonedDateTime.parse(s).toOffsetDateTime();
        } catch (Exception ignored) {
        }
        try {
            return LocalDateTime.parse(s).atOffset(ZoneOffset.UTC);
        } catch (Exception ignored) {
        }
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s).atStartOfDay().atOffset(ZoneOffset.UTC);
        } catch (Exception ignored) {
        }
        for (String pattern : new String[]{"dd.MM.yyyy", "MM/dd/yyyy", "dd-MM-yyyy"}) {
            try {
                return LocalDate.parse(s, DateTimeFormatter.ofPattern(pattern)).atStartOfDay().atOffset(ZoneOffset.UTC);
            } catch (Exception ignored) {
            }
        }
        throw new ApiError(2, "Bad date " + in);
    }

    /** E-mail addresses in lower case, phone numbers as + and digits. */
    static String norm(String login) {
        if (login == null) return null;
        String s = login.trim().toLowerCase(Locale.ROOT);
        return s.contains("@") ? s : s.replaceAll("[^+0-9]", "");
    }

    static boolean isEmail(String login) {
        return login.contains("@");
    }

    /** An e-mail address (name@host.domain) or a phone number (digits, an optional leading +). */
    static boolean isLogin(String login) {
        String s = login.trim();
        return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || s.replaceAll("[\\s()-]", "").matches("\\+?[0-9]{5,15}");
    }

    static <T> List<T> page(List<T> list, Integer offset, Integer count) {
        int from = Math.max(0, offset == null ? 0 : offset);
        if (from >= list.size()) return new ArrayList<>();
        int to = count == null || count <= 0 ? list.size() : Math.min(list.size(), from + count);
        return new ArrayList<>(list.subList(from, to));
    }

    static <T> List<T> filter(Collection<T> items, Predicate<T> p) {
        return items.stream().filter(p).collect(Collectors.toList());
    }

    static boolean matches(User u, String search) {
        if (search == null || search.isBlank()) return true;
        String s = search.trim().toLowerCase(Locale.ROOT);
        String name = (nz(u.firstName) + " " + nz(u.lastName)).toLowerCase(Locale.ROOT);
        return name.contains(s) || (u.inclEmail && u.email != null && u.email.equals(norm(search)))
                || (u.inclPhone && u.phone != null && !norm(search).isEmpty() && u.phone.endsWith(norm(search)));
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    // ---------------------------------------------------------------- users and sessions

    User byLogin(String login) {
        String n = norm(login);
        if (n == null || n.isEmpty()) return null;
        for (User u : users.values()) {
            if (n.equals(u.email) || n.equals(u.phone)) return u;
        }
        return null;
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) throw new ApiError(2, "No user " + id);
        if (bannedUsers.contains(id)) throw new ApiError(15001, "User is banned");
        return u;
    }

    /** The user of the newest live session among the tokens. */
    User sessionUser(List<String> tokens) {
        User found = null;
        for (Map.Entry<String, Integer> e : sessions.entrySet()) {
            if (tokens.contains(e.getKey())) found = users.get(e.getValue());
        }
        return found;
    }

    String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    User newUser(String login) {
        User u = new User();
        u.id = id();
        if (login != null) {
            if (isEmail(login)) u.email = norm(login);
            else u.phone = norm(login);
        }
        users.put(u.id, u);
        return u;
    }

    /** "Sends" a code: prints it and keeps it for lastCode; returns the confirmation token. */
    String sendCode(String login, String purpose, Integer userId) {
        Pending p = new Pending();
        p.token = UUID.randomUUID().toString();
        p.login = norm(login);
        p.code = String.valueOf(1000 + random.nextInt(9000));
        p.purpose = purpose;
        p.userId = userId;
        pending.put(p.token, p);
        codes.put(p.login, p.code);
        backend.out.println("[stub-backend] code for " + p.login + " (" + purpose + "): " + p.code
                + "  link: " + backend.url() + (purpose.equals("email") ? "auth/ConfirmUpdateEmail" : "auth/completeEnter")
                + "?code=" + p.code + "&token=" + p.token);
        backend.out.flush();
        return p.token;
    }

    Pending checkCode(String code, String token, String purpose) {
        Pending p = token == null ? null : pending.get(token);
        if (p == null || !p.purpose.equals(purpose) || code == null || !p.code.equals(code.trim())) {
            throw new ApiError(23, "Invalid confirmation code");
        }
        pending.remove(token);
        return p;
    }

    // ---------------------------------------------------------------- relations

    boolean isFriend(int a, int b) {
        Map<Integer, Integer> m = friends.get(a);
        return m != null && m.containsKey(b);
    }

    List<Integer> friendIds(int a) {
        Map<Integer, Integer> m = friends.get(a);
        return m == null ? new ArrayList<>() : new ArrayList<>(m.keySet());
    }

    void makeFriends(int a, int b) {
        friends.computeIfAbsent(a, x -> new LinkedHashMap<>()).put(b, 1);
        friends.computeIfAbsent(b, x -> new LinkedHashMap<>()).put(a, 1);
        friendRequests.remove(pair(a, b));
        friendRequests.remove(pair(b, a));
    }

    void unfriend(int a, int b) {
        Map<Integer, Integer> m = friends.get(a);
        if (m != null) m.remove(b);
        m = friends.get(b);
        if (m != null) m.remove(a);
        friendRequests.remove(pair(a, b));
        friendRequests.remove(pair(b, a));
    }

    // ---------------------------------------------------------------- JSON views

    JsonObject image(Integer mediaId) {
        Media m = mediaId == null ? null : media.get(mediaId);
        if (m == null) return null;
        String url = backend.url() + "content/file/" + m.id;
        if (m.kind != 0) url += "/preview.png";
        return o("id", m.id, "original", url, "small", url + "?size=small",
                "middle", url + "?size=middle", "large", url + "?size=large");
    }

    JsonObject video(Integer mediaId) {
        Media m = mediaId == null ? null : media.get(mediaId);
        if (m == null) return null;
        String url = backend.url() + "content/file/" + m.id;
        JsonArray formats = new JsonArray();
        formats.add(o("videoFormat", 0, "state", 1, "path", url));
        return o("id", m.id, "original", url, "formats", formats, "duration", m.duration, "preview", image(m.id));
    }

    JsonObject audio(Integer mediaId) {
        Media m = mediaId == null ? null : media.get(mediaId);
        if (m == null) return null;
        String url = backend.url() + "content/file/" + m.id;
        return o("id", m.id, "original", url, "pathMp3", url, "duration", m.duration);
    }

    JsonObject my(User u) {
        return o("id", u.id, "firstName", u.firstName, "lastName", u.lastName, "phone", u.phone, "email", u.email,
                "fbUserId", u.fbUserId, "firstLogin", u.firstLogin, "gender", u.gender, "birthday", u.birthday,
                "hideAge", u.hideAge, "photo", image(u.photoId), "defaultCurrency", u.currency,
                "defaultCulture", u.culture, "includeInEmailSearch", u.inclEmail,
                "includeInPhoneSearch", u.inclPhone, "hasPassword", u.password != null, "city", u.city);
    }

    JsonObject relation(User viewer, User u) {
        Map<Integer, Integer> m = friends.get(viewer.id);
        Integer group = m == null ? null : m.get(u.id);
        return o("incomingRequest", friendRequests.contains(pair(u.id, viewer.id)),
                "outgoingRequest", friendRequests.contains(pair(viewer.id, u.id)),
                "friend", group != null, "blackList", blocks.contains(pair(viewer.id, u.id)),
                "ignoreList", mutes.contains(pair(viewer.id, u.id)), "friendsGroupType", group);
    }

    /** OtherUserResponse as the viewer sees u, with u's relation to event e when given. */
    JsonObject other(User viewer, User u, Event e) {
        JsonObject birthday = null;
        if (u.birthday != null) {
            OffsetDateTime b = odt(u.birthday);
            birthday = o("ageHidden", u.hideAge, "day", b.getDayOfMonth(), "month", b.getMonthValue(),
                    "year", u.hideAge && viewer.id != u.id ? null : b.getYear());
        }
        return o("id", u.id, "firstName", u.firstName, "lastName", u.lastName, "photo", image(u.photoId),
                "gender", u.gender, "relation", viewer == null ? null : relation(viewer, u),
                "eventRelation", e == null ? null : eventRelation(u, e), "city", u.city, "userBirthday", birthday);
    }

    JsonArray others(User viewer, Collection<User> list, Event e) {
        JsonArray a = new JsonArray();
        for (User u : list) a.add(other(viewer, u, e));
        return a;
    }

    Invite openInvite(int eventId, int userId) {
        for (Invite i : invites.values()) {
            if (i.eventId == eventId && i.userId == userId && i.state == 1) return i;
        }
        return null;
    }

    JsonObject eventRelation(User u, Event e) {
        Invite inv = openInvite(e.id, u.id);
        boolean sentMoney = false, reserved = false;
        for (Gift g : gifts.values()) {
            if (g.eventId != e.id || g.userId == null || g.userId != u.id) continue;
            if (g.type == 0 && g.reserved != 0) reserved = true;
            if (g.type != 0) sentMoney = true;
        }
        int ptype = e.participants.getOrDefault(u.id, 0);
        if (u.id == e.ownerId) ptype = 3;
        else if (u.id == e.recipientId && ptype == 0 && !e.surprise) ptype = 2;
        return o("key", o("userId", u.id, "eventId", e.id), "participated", e.participants.containsKey(u.id),
                "invited", inv != null, "inviteType", inv == null ? 0 : inv.type, "participantType", ptype,
                "requested", Integer.valueOf(1).equals(e.requests.get(u.id)), "sentMoney", sentMoney,
                "reservedGift", reserved);
    }

    Event event(int id) {
        Event e = events.get(id);
        if (e == null) throw new ApiError(2, "No event " + id);
        if (bannedEvents.contains(id)) throw new ApiError(15002, "Event is banned");
        return e;
    }

    JsonObject event(User viewer, Event e) {
        int giftsCount = 0, greetingsCount = 0, messagesCount = 0;
        for (Gift g : gifts.values()) if (g.eventId == e.id) giftsCount++;
        for (Greeting g : greetings.values()) if (g.eventId == e.id) greetingsCount++;
        for (Message m : messages.values()) if (m.eventId == e.id) messagesCount++;
        int requests = (int) e.requests.values().stream().filter(s -> s == 1).count();
        User recipient = users.get(e.recipientId), owner = users.get(e.ownerId);
        return o("id", e.id, "title", e.title, "description", nz(e.description), "image", image(e.imageId),
                "eventDate", e.eventDate, "type", e.type, "creationDate", e.creationDate, "currency", e.currency,
                "isRequiredInvitation", e.requiredInvitation, "isSurprise", e.surprise, "recipientId", e.recipientId,
                "recipient", recipient == null ? null : other(viewer, recipient, e), "ownerId", e.ownerId,
                "owner", owner == null ? null : other(viewer, owner, e), "isVisibleToEveryone", e.visible,
                "state", e.state, "cancelMessage", e.cancelMessage,
                "userRelation", viewer == null ? null : eventRelation(viewer, e),
                "calculatedFields", o("participantsCount", e.participants.size(), "giftsCount", giftsCount,
                        "greetingsCount", greetingsCount, "messagesCount", messagesCount, "requestsCount", requests),
                "monetaryEventSettings", e.monetary, "isDirectChipIn", e.directChipIn,
                "payPalAccount", e.payPal, "venmoAccount", e.venmo);
    }

    JsonArray eventList(User viewer, Collection<Event> list) {
        JsonArray a = new JsonArray();
        for (Event e : list) a.add(event(viewer, e));
        return a;
    }

    /** Whether the event is one of the user's own: owner, participant, or a recipient who may know. */
    boolean involved(User u, Event e) {
        return e.ownerId == u.id || e.participants.containsKey(u.id) || (e.recipientId == u.id && !e.surprise);
    }

    /** Whether the viewer may see the event in lists of another user's events. */
    boolean visibleTo(User viewer, Event e) {
        if (involved(viewer, e) || openInvite(e.id, viewer.id) != null) return true;
        if (e.recipientId == viewer.id && e.surprise) return false;
        return e.visible || isFriend(viewer.id, e.ownerId);
    }

    JsonObject gift(User viewer, Gift g) {
        User giver = g.userId == null ? null : users.get(g.userId);
        boolean showGiver = giver != null && (g.type != 0 || g.reserved == 2 || giver.id == viewer.id);
        return o("id", g.id, "title", g.title, "description", g.description, "amount", g.amount, "url", g.url,
                "currency", g.currency, "reserved", g.reserved, "image", image(g.imageId),
                "user", showGiver ? other(viewer, giver, null) : null, "type", g.type, "draftEventId", g.draftEventId);
    }

    JsonObject message(User viewer, Message m) {
        return o("id", m.id, "chatId", m.eventId, "messageText", m.text, "messageDate", m.date,
                "sender", other(viewer, users.get(m.senderId), null), "senderId", m.senderId);
    }

    JsonObject greeting(User viewer, Greeting g) {
        Integer type = g.contentType;
        return o("id", g.id, "text", nz(g.text), "date", g.date, "user", other(viewer, users.get(g.userId), null),
                "image", type != null && type == 0 ? image(g.contentId) : null,
                "video", type != null && type == 1 ? video(g.contentId) : null,
                "sound", type != null && type == 2 ? audio(g.contentId) : null, "contentType", type);
    }

    JsonObject draft(User viewer, Draft d) {
        User recipient = users.get(d.recipientId);
        return o("id", d.id, "title", d.title, "description", d.description, "eventDate", d.eventDate,
                "creationDate", d.creationDate, "type", d.type, "isRequiredInvitation", d.requiredInvitation,
                "isSurprise", d.surprise, "isVisibleToEveryone", d.visible,
                "recipient", recipient == null ? null : other(viewer, recipient, null),
                "owner", other(viewer, users.get(d.ownerId), null), "image", image(d.imageId),
                "monetaryEventSettings", d.monetary, "realEventId", d.realEventId, "state", d.state);
    }

    JsonObject draftGift(Gift g) {
        return o("id", g.id, "title", g.title, "description", g.description, "amount", g.amount,
                "currency", g.currency, "type", g.type, "url", g.url, "reserved", g.reserved, "image", image(g.imageId));
    }

    // ---------------------------------------------------------------- money

    double balance(int userId, int currency) {
        return balances.getOrDefault(userId + ":" + currency, 0.0);
    }

    long balanceId(int userId, int currency) {
        return balanceIds.computeIfAbsent(userId + ":" + currency, k -> (long) id());
    }

    void addBalance(int userId, int currency, double delta) {
        double v = Math.round((balance(userId, currency) + delta) * 100) / 100.0;
        if (v < 0) throw new ApiError(12002, "Not enough money");
        balanceId(userId, currency);
        balances.put(userId + ":" + currency, v);
    }

    Tx tx(int userId, int direction, int state, int currency, double amount, Integer eventId) {
        Tx t = new Tx();
        t.id = UUID.randomUUID().toString();
        t.date = now();
        t.userId = userId;
        t.direction = direction;
        t.state = state;
        t.currency = currency;
        t.amount = amount;
        t.eventId = eventId;
        txs.add(t);
        return t;
    }

    // ---------------------------------------------------------------- feeds and notifications

    private long ticks() {
        long t = System.currentTimeMillis() * 10_000L + 621_355_968_000_000_000L;
        nextTicks = Math.max(nextTicks + 1, t);
        return nextTicks;
    }

    void feed(Collection<Integer> to, int type, Integer userId, Integer eventId, Long articleId) {
        long ticks = ticks();
        for (Integer owner : new LinkedHashSet<>(to)) {
            if (owner == null || (userId != null && mutes.contains(pair(owner, userId)))) continue;
            Feed f = new Feed();
            f.id = id();
            f.ticks = ticks;
            f.ownerId = owner;
            f.type = type;
            f.date = now();
            f.userId = userId;
            f.eventId = eventId;
            f.articleId = articleId;
            feeds.add(f);
        }
    }

    /** Friends of the actor and people in the event, except the actor. */
    List<Integer> audience(int actor, Event e) {
        Set<Integer> to = new LinkedHashSet<>(friendIds(actor));
        if (e != null) {
            to.addAll(e.participants.keySet());
            to.add(e.ownerId);
            if (!e.surprise) to.add(e.recipientId);
        }
        to.remove(actor);
        return new ArrayList<>(to);
    }

    Notice notify(int to, int type, Integer userId, Integer eventId, String txId) {
        if (userId != null && userId == to) return null;
        Notice n = new Notice();
        n.id = id();
        n.ownerId = to;
        n.type = type;
        n.date = now();
        n.userId = userId;
        n.eventId = eventId;
        n.txId = txId;
        notices.add(n);
        return n;
    }

    void notifyEvent(Event e, int type, int actor) {
        Set<Integer> to = new LinkedHashSet<>(e.participants.keySet());
        to.add(e.ownerId);
        to.remove(actor);
        for (Integer u : to) notify(u, type, actor, e.id, null);
    }

    long addArticle(String title, String description, String text) {
        Article a = new Article();
        a.id = id();
        a.title = title;
        a.description = description;
        a.text = text;
        a.date = now();
        articles.put(a.id, a);
        feed(users.keySet(), 7, null, null, a.id);
        return a.id;
    }

    JsonObject article(Article a) {
        return a == null ? null : o("id", a.id, "title", a.title, "description", nz(a.description),
                "publishDate", a.date, "creationDate", a.date, "preview", null, "adminId", 0,
                "plainText", a.text, "eventId", null);
    }
}
