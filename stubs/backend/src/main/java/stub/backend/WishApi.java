package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stub.backend.Backend.ApiError;
import stub.backend.Backend.Req;
import stub.backend.Store.Hobby;
import stub.backend.Store.MemDate;
import stub.backend.Store.Pref;
import stub.backend.Store.User;
import stub.backend.Store.Wish;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.backend.Backend.o;
import static stub.backend.Store.page;

/** WishesService, HobbiesService, MemorableDateService. */
final class WishApi {
    private WishApi() {
    }

    /** Visibility bits: 2 contacts, 4 friends, 8 relatives, 16 family, 32 only me, 64 everyone. */
    static boolean visible(Store s, int ownerId, User viewer, List<Integer> visibility) {
        if (viewer.id == ownerId || visibility.contains(64)) return true;
        Map<Integer, Integer> m = s.friends.get(ownerId);
        Integer group = m == null ? null : m.get(viewer.id);
        if (group == null) return false;
        return visibility.contains(2) || (group == 1 && visibility.contains(4))
                || (group == 2 && visibility.contains(8)) || (group == 3 && visibility.contains(16));
    }

    static List<Integer> parseVisibility(String text) {
        List<Integer> list = new ArrayList<>();
        if (text == null) return list;
        for (String part : text.replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (part.isEmpty()) continue;
            try {
                list.add(Integer.parseInt(part));
            } catch (NumberFormatException e) {
                throw new ApiError(2, "Bad visibility " + text);
            }
        }
        return list;
    }

    static JsonObject wish(Store s, Wish w) {
        return o("id", w.id, "title", w.title, "description", w.description, "link", w.link,
                "visibilityArray", w.visibility, "image", s.image(w.imageId));
    }

    static JsonObject hobby(Hobby h, Integer userId) {
        return o("id", h.id, "title", h.title, "titleEn", h.titleEn, "userId", userId);
    }

    static JsonObject memDate(MemDate d) {
        return o("id", d.id, "title", d.title, "description", d.description, "date", d.date, "userId", d.userId);
    }

    static void register(Backend.Router r, Store s) {
        r.add("Wishes/AddPreference", q -> {
            Pref p = new Pref();
            p.id = s.id();
            p.userId = q.me.id;
            p.type = q.ri("PreferenceType");
            p.title = q.req("Title");
            s.prefs.put(p.id, p);
            return o("id", p.id, "title", p.title, "userId", p.userId, "type", p.type);
        });
        r.add("Wishes/GetPreferences", q -> {
            int type = q.ri("Type");
            User u = q.i("UserId") == null ? q.me : s.user(q.i("UserId"));
            String search = q.text("SearchValue");
            JsonArray a = new JsonArray();
            if (!visible(s, u.id, q.me, type == 0 ? u.likesVis : u.dislikesVis)) return a;
            List<Pref> list = Store.filter(s.prefs.values(), p -> p.userId == u.id && p.type == type
                    && (search == null || Store.nz(p.title).toLowerCase().contains(search.toLowerCase())));
            for (Pref p : page(list, q.i("Offset"), q.i("Count"))) {
                a.add(o("id", p.id, "title", p.title, "userId", p.userId, "type", p.type));
            }
            return a;
        });
        r.add("Wishes/RemovePreference", q -> {
            Pref p = s.prefs.get(q.ri("Id"));
            if (p == null || p.userId != q.me.id) throw new ApiError(2, "No preference");
            s.prefs.remove(p.id);
            return true;
        });
        r.add("Wishes/GetPreferencesVisibility", q ->
                o("likesVisibilityArray", q.me.likesVis, "dislikesVisibilityArray", q.me.dislikesVis));
        r.add("Wishes/SetPreferencesVisibility", q -> {
            List<Integer> v = parseVisibility(q.s("visibilityArray"));
            if (q.ri("PreferenceType") == 0) q.me.likesVis = v;
            else q.me.dislikesVis = v;
            return true;
        });
        r.add("Wishes/GetWishesGifts", q -> {
            User u = q.i("UserId") == null ? q.me : s.user(q.i("UserId"));
            List<Wish> list = Store.filter(s.wishes.values(), w -> w.userId == u.id && visible(s, u.id, q.me, w.visibility));
            JsonArray a = new JsonArray();
            for (Wish w : page(list, q.i("Offset"), q.i("Count"))) a.add(wish(s, w));
            return a;
        });
        r.add("Wishes/AddWishesGift", q -> {
            Wish w = new Wish();
            w.id = s.id();
            w.userId = q.me.id;
            editWish(q, w);
            s.wishes.put(w.id, w);
            return wish(s, w);
        });
        r.add("Wishes/EditWishesGift", q -> {
            Wish w = ownWish(s, q, "Id");
            editWish(q, w);
            return wish(s, w);
        });
        r.add("Wishes/RemoveWishesGift", q -> {
            s.wishes.remove(ownWish(s, q, "id").id);
            return true;
        });

        r.add("Hobbies/List", q -> {
            User u = q.i("UserId") == null ? q.me : s.user(q.i("UserId"));
            List<Integer> ids = new ArrayList<>(u.hobbies);
            JsonArray a = new JsonArray();
            for (Integer id : page(ids, q.i("Offset"), q.i("Count"))) a.add(hobby(s.hobbies.get(id), u.id));
            return a;
        });
        r.add("Hobbies/all", q -> {
            JsonArray a = new JsonArray();
            for (Hobby h : page(new ArrayList<>(s.hobbies.values()), q.i("Offset"), q.i("Count"))) a.add(hobby(h, null));
            return a;
        });
        r.add("Hobbies/Create", q -> {
            Hobby h = s.hobbies.get(q.ri("hobbieId"));
            if (h == null) throw new ApiError(2, "No hobby");
            if (!q.me.hobbies.add(h.id)) throw new ApiError(5, "Hobby already added");
            return hobby(h, q.me.id);
        });
        r.add("Hobbies/Delete", q -> {
            if (!q.me.hobbies.remove(q.ri("Id"))) throw new ApiError(2, "No hobby");
            return true;
        });

        r.add("MemorableDates/List", q -> {
            int userId = q.i("UserId") == null ? q.me.id : s.user(q.i("UserId")).id;
            List<MemDate> list = Store.filter(s.memDates.values(), d -> d.userId == userId);
            JsonArray a = new JsonArray();
            for (MemDate d : page(list, q.i("Offset"), q.i("Count"))) a.add(memDate(d));
            return a;
        });
        r.add("MemorableDates/Create", q -> {
            MemDate d = new MemDate();
            d.id = s.id();
            d.userId = q.me.id;
            editDate(q, d);
            s.memDates.put(d.id, d);
            return memDate(d);
        });
        r.add("MemorableDates/Edit", q -> {
            MemDate d = ownDate(s, q);
            editDate(q, d);
            return memDate(d);
        });
        r.add("MemorableDates/Delete", q -> {
            s.memDates.remove(ownDate(s, q).id);
            return true;
        });
    }

    private static Wish ownWish(Store s, Req q, String key) {
        Wish w = s.wishes.get(q.ri(key));
        if (w == null || w.userId != q.me.id) throw new ApiError(2, "No wish");
        return w;
    }

    private static void editWish(Req q, Wish w) {
        w.title = q.req("Title");
        w.description = q.s("Description");
        w.link = q.s("Link");
        w.visibility = parseVisibility(q.s("visibilityArray"));
        w.imageId = q.i("ImageId");
    }

    private static MemDate ownDate(Store s, Req q) {
        MemDate d = s.memDates.get(q.ri("Id"));
        if (d == null || d.userId != q.me.id) throw new ApiError(2, "No memorable date");
        return d;
    }

    private static void editDate(Req q, MemDate d) {
        d.title = q.req("Title");
        d.description = Store.nz(q.s("Description"));
        d.date = Store.iso(q.req("Date"));
    }
}
