/*
 * Serves the app's feed, in-app notice, badge, article, geocoding and upload routes from the
 * in-memory Store, turning feeds, notices and transactions into the JSON the app reads.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stub.backend.Backend.ApiError;
import stub.backend.Backend.Req;
import stub.backend.Store.Event;
import stub.backend.Store.Feed;
import stub.backend.Store.Invite;
import stub.backend.Store.Notice;
import stub.backend.Store.Tx;
import stub.backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stub.backend.Backend.o;

/** FeedService, NotificationsService, InAppFeedService, BadgeService, ArticleService, UploadService. */
final class FeedApi {
    private FeedApi() {
    }

    static JsonObject feed(Store s, User viewer, Feed f) {
        Event e = f.eventId == null ? null : s.events.get(f.eventId);
        User u = f.userId == null ? null : s.users.get(f.userId);
        return o("id", f.id, "feedType", f.type, "feedDate", f.date, "user", u == null ? null : s.other(viewer, u, e),
                "event", e == null ? null : s.event(viewer, e), "feedTicksUtc", f.ticks,
                "article", f.articleId == null ? null : s.article(s.articles.get(f.articleId)));
    }

    /** Keys that are null are left out: the app's deserializers read some of them without a null check. */
    static JsonObject notice(Store s, User viewer, Notice n) {
        JsonObject o = o("id", n.id, "feedDate", n.date, "isNew", n.isNew, "feedType", n.type);
        Event e = n.eventId == null ? null : s.events.get(n.eventId);
        if (e != null) o.add("event", s.event(viewer, e));
        User u = n.userId == null ? null : s.users.get(n.userId);
        if (u != null) o.add("user", s.other(viewer, u, e));
        Tx t = null;
        for (Tx x : s.txs) if (x.id.equals(n.txId)) t = x;
        if (t != null) {
            JsonObject tx = o("id", t.id, "transactionDate", t.date, "amount", t.amount, "currency", t.currency, "state", t.state);
            if (t.cancellationDate != null) tx.addProperty("cancellationDate", t.cancellationDate);
            o.add("transaction", tx);
        }
        return o;
    }

    static List<Long> ids(Req q) {
        List<Long> ids = new ArrayList<>();
        List<String> values = new ArrayList<>(q.all("FeedIds"));
        q.params.forEach((k, v) -> {
            if (k.startsWith("feedids[")) values.addAll(v);
        });
        for (String v : values) {
            for (String part : v.replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (part.isEmpty()) continue;
                try {
                    ids.add(Long.parseLong(part));
                } catch (NumberFormatException e) {
                    throw new ApiError(2, "Bad id " + part);
                }
            }
        }
        return ids;
    }

    static void register(Backend.Router r, Store s) {
        r.add("feed/get", q -> {
            Long min = q.l("minTicks"), max = q.l("maxTicks");
            Set<Integer> types = new HashSet<>();
            for (String t : q.all("FeedTypes")) {
                for (String part : t.split(",")) if (!part.isBlank()) types.add(Integer.parseInt(part.trim()));
            }
            List<Feed> list = Store.filter(s.feeds, f -> f.ownerId == q.me.id && (types.isEmpty() || types.contains(f.type))
                    && (min == null || f.ticks > min) && (max == null || f.ticks < max));
            list.sort(Comparator.comparingLong((Feed f) -> f.ticks).thenComparingLong(f -> f.id).reversed());
            JsonArray a = new JsonArray();
            for (Feed f : Store.page(list, 0, q.i("count"))) a.add(feed(s, q.me, f));
            return a;
        });
        r.add("InAppFeed/Get", q -> {
            Long last = q.l("LastId");
            List<Notice> list = Store.filter(s.notices, n -> n.ownerId == q.me.id && (last == null || n.id < last));
            list.sort(Comparator.comparingLong((Notice n) -> n.id).reversed());
            JsonArray a = new JsonArray();
            for (Notice n : Store.page(list, 0, q.i("Count"))) a.add(notice(s, q.me, n));
            return a;
        });
        r.add("InAppFeed/GetNewFeedsCount", q -> (int) s.notices.stream().filter(n -> n.ownerId == q.me.id && n.isNew).count());
        r.add("InAppFeed/MarkAsRead", q -> {
            List<Long> ids = ids(q);
            for (Notice n : s.notices) if (n.ownerId == q.me.id && ids.contains(n.id)) n.isNew = false;
            return true;
        });
        r.add("badge/GetBadges", q -> {
            boolean friendRequests = s.friendRequests.stream().anyMatch(p -> (int) (long) p == q.me.id);
            boolean participantRequests = s.events.values().stream()
                    .anyMatch(e -> e.ownerId == q.me.id && e.requests.containsValue(1));
            boolean invites = false;
            for (Invite i : s.invites.values()) if (i.userId == q.me.id && i.state == 1) invites = true;
            return o("haveFriendshipRequests", friendRequests, "haveParticipantRequests", participantRequests, "haveInvites", invites);
        });
        r.add("Articles/Get", q -> {
            Store.Article a = s.articles.get(q.l("Id"));
            if (a == null) throw new ApiError(2, "No article");
            return s.article(a);
        });
        // AddressService's geocoder (Google's reverse geocoding): the nearest known city within 50 km.
        r.raw("maps/api/geocode/json", FeedApi::geocode);
        r.add("content/uploadImage", q -> s.image(upload(s, q, 0).id));
        r.add("content/UploadVideo", q -> s.video(upload(s, q, 1).id));
        r.add("content/UploadSound", q -> s.audio(upload(s, q, 2).id));
    }

    /** Cities the geocoder stand-in knows: name, country, latitude, longitude. */
    private static final Object[][] CITIES = {{"Moscow", "Russia", 55.7558, 37.6173},
            {"Saint Petersburg", "Russia", 59.9343, 30.3351}, {"Berlin", "Germany", 52.52, 13.405},
            {"London", "United Kingdom", 51.5074, -0.1278}, {"New York", "United States", 40.7128, -74.006}};

    private static JsonObject geocode(Req q) {
        String[] ll = Store.nz(q.s("latlng")).split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            return o("error_message", "Invalid request. Invalid 'latlng' parameter.", "status", "INVALID_REQUEST", "results", new JsonArray());
        }
        Object[] best = null;
        // Unlike Google's reverse geocoding, which resolves points anywhere and returns several
        // results carrying geometry and place ids, this code matches only the five CITIES entries.
        // It keeps the single city closest to the point by haversine distance on a 6371 km sphere,
        // and only if that city is under 50 km away. Every other point gets ZERO_RESULTS, and a
        // match yields just a formatted address and two components.
        double bestKm = 50;
        for (Object[] c : CITIES) {
            double dLat = Math.toRadians((double) c[2] - lat), dLng = Math.toRadians((double) c[3] - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians((double) c[2])) * Math.pow(Math.sin(dLng / 2), 2);
            double km = 6371 * 2 * Math.asin(Math.sqrt(a));
            if (km < bestKm) {
                bestKm = km;
                best = c;
            }
        }
        JsonArray results = new JsonArray();
        if (best != null) {
            JsonArray parts = new JsonArray();
            parts.add(o("long_name", best[0], "short_name", best[0], "types", List.of("locality", "political")));
            parts.add(o("long_name", best[1], "short_name", best[1], "types", List.of("country", "political")));
            results.add(o("formatted_address", best[0] + ", " + best[1], "address_components", parts));
        }
        return o("error_message", null, "status", results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results);
    }

    private static Store.Media upload(Store s, Req q, int kind) {
        String[] type = new String[1];
        String contentType = q.ex.getRequestHeaders().getFirst("Content-Type");
        byte[] data = Media.filePart(q.body, contentType == null ? "" : contentType, type);
        if (data.length == 0) throw new ApiError(2, "Empty file");
        Store.Media m = new Store.Media();
        m.id = s.id();
        m.kind = kind;
        m.data = data;
        m.contentType = type[0] != null ? type[0] : kind == 0 ? "image/jpeg" : kind == 1 ? "video/mp4" : "audio/aac";
        m.duration = kind == 0 ? null : Media.duration(data);
        s.media.put(m.id, m);
        return m;
    }
}
